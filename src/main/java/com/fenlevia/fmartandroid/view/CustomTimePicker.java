package com.fenlevia.fmartandroid.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fenlevia.fmartandroid.R;

import java.util.List;

/**
 * Bottom dialog with two linked wheels (e.g. hour and minute) built with Builder. setPicker gives
 * the first wheel's items and, for each of them, the second wheel's items; confirming reports the
 * two chosen indexes to the OnOptionsSelectListener.
 */
public class CustomTimePicker extends Dialog {

    /**
     * options1 and options2 are the chosen indexes in the two lists given to setPicker; options3
     * is always 0 (there is no third wheel). v is the confirm button.
     */
    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    private final Builder builder;
    private NumberPicker wheel1;
    private NumberPicker wheel2;
    private List<? extends List<?>> options2Items;

    private CustomTimePicker(Builder builder) {
        super(builder.context);
        this.builder = builder;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(builder.context).inflate(R.layout.dialog_time_picker, null);
        setContentView(view);
        if (getWindow() != null) {
            getWindow().setGravity(Gravity.BOTTOM);
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        setCanceledOnTouchOutside(builder.outSideCancelable);

        wheel1 = (NumberPicker) view.findViewById(R.id.time_picker_options1);
        wheel2 = (NumberPicker) view.findViewById(R.id.time_picker_options2);
        wheel1.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        wheel2.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        ((TextView) view.findViewById(R.id.time_picker_label1)).setText(builder.label1);
        ((TextView) view.findViewById(R.id.time_picker_label2)).setText(builder.label2);
        view.findViewById(R.id.time_picker_divider_top).setBackgroundColor(builder.dividerColor);
        view.findViewById(R.id.time_picker_divider_bottom).setBackgroundColor(builder.dividerColor);
        wheel1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fillWheel2(newVal, wheel2.getValue());
            }
        });

        view.findViewById(R.id.time_picker_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.time_picker_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomTimePicker.this.builder.listener.onOptionsSelect(wheel1.getValue(), wheel2.getValue(), 0, v);
                dismiss();
            }
        });
    }

    /**
     * Must run before show. options1Items: the first wheel; options2Items.get(i): the second wheel
     * while item i of the first is chosen (no list may be empty). Items are shown with
     * String.valueOf. Starts at the indexes given to Builder.setSelectOptions.
     */
    public void setPicker(List<?> options1Items, List<? extends List<?>> options2Items) {
        this.options2Items = options2Items;
        setValues(wheel1, options1Items, builder.cyclic1);
        wheel1.setValue(builder.option1);
        fillWheel2(builder.option1, builder.option2);
    }

    private void fillWheel2(int index1, int selected) {
        setValues(wheel2, options2Items.get(index1), builder.cyclic2);
        wheel2.setValue(selected);
    }

    private static void setValues(NumberPicker wheel, List<?> items, boolean cyclic) {
        String[] values = new String[items.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = String.valueOf(items.get(i));
        }
        // The old texts must go before the range shrinks or grows, or NumberPicker rejects them.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(values.length - 1);
        wheel.setDisplayedValues(values);
        wheel.setWrapSelectorWheel(cyclic);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private int dividerColor;
        private int option1;
        private int option2;
        private boolean outSideCancelable = true;
        private String label1;
        private String label2;
        private boolean cyclic1;
        private boolean cyclic2;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /**
         * Colour of the lines above and below the wheels.
         */
        public Builder setDividerColor(int dividerColor) {
            this.dividerColor = dividerColor;
            return this;
        }

        /**
         * Indexes chosen when the picker opens; option3 is unused (two wheels).
         */
        public Builder setSelectOptions(int option1, int option2, int option3) {
            this.option1 = option1;
            this.option2 = option2;
            return this;
        }

        /**
         * Whether a touch outside the picker closes it (default true).
         */
        public Builder setOutSideCancelable(boolean cancelable) {
            this.outSideCancelable = cancelable;
            return this;
        }

        /**
         * Accepted for the builder API and not used: NumberPicker spaces its rows itself.
         */
        public Builder setLineSpacingMultiplier(float lineSpacingMultiplier) {
            return this;
        }

        /**
         * Accepted for the builder API and not used: the labels always sit beside the centre row.
         */
        public Builder isCenterLabel(boolean centerLabel) {
            return this;
        }

        /**
         * Units shown after each wheel, e.g. "时", "分". label3 is unused.
         */
        public Builder setLabels(String label1, String label2, String label3) {
            this.label1 = label1;
            this.label2 = label2;
            return this;
        }

        /**
         * Whether each wheel wraps around from its last item to its first; cyclic3 is unused.
         */
        public Builder setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
            this.cyclic1 = cyclic1;
            this.cyclic2 = cyclic2;
            return this;
        }

        public CustomTimePicker build() {
            return new CustomTimePicker(this);
        }
    }
}
