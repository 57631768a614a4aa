/*
 * Builds a message dialog from an inflated layout. Builder collects the texts and click listeners,
 * then create() fills the layout's TextViews and hides each one whose text was never set. It also
 * wires each shown button to call its listener with the dialog and that button's DialogInterface
 * constant. The result has no title bar and a transparent window background, so only the layout's
 * own background is drawn. A button press does not close the dialog unless the listener does.
 */
package com.fenlevia.fmartandroid.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fenlevia.fmartandroid.R;

/**
 * Dialog with an optional title, a message and up to two buttons, built with Builder.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    /**
     * Builds a CustomDialog from a layout: R.layout.dialog_custom, or the one given. The layout
     * holds the TextViews dialog_title, dialog_message, dialog_negative and dialog_positive. A part
     * that was not set is hidden.
     */
    public static class Builder {
        private Context context;
        /**
         * The layout to inflate; it must contain all four TextView ids, because create looks each
         * one up and casts it.
         */
        private int layoutRes;
        private String title;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this(context, R.layout.dialog_custom);
        }

        public Builder(Context context, int layoutRes) {
            this.context = context;
            this.layoutRes = layoutRes;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * The listener gets the dialog and DialogInterface.BUTTON_POSITIVE; it closes the dialog
         * itself.
         */
        public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * As setPositiveButton, with DialogInterface.BUTTON_NEGATIVE.
         */
        public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public CustomDialog create() {
            // Each create call makes a fresh dialog and a fresh inflated view, so one Builder can
            // produce several independent dialogs.
            final CustomDialog dialog = new CustomDialog(context);
            // Must come before setContentView below, because Android rejects window feature
            // requests once content has been added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Inflated with no parent, so the root element's layout_ attributes are not applied
            // and the dialog window sizes the view.
            View layout = LayoutInflater.from(context).inflate(layoutRes, null);

            setText(layout, R.id.dialog_title, title);
            setText(layout, R.id.dialog_message, message);
            setButton(layout, R.id.dialog_positive, positiveButtonText, positiveButtonClickListener,
                    dialog, DialogInterface.BUTTON_POSITIVE);
            setButton(layout, R.id.dialog_negative, negativeButtonText, negativeButtonClickListener,
                    dialog, DialogInterface.BUTTON_NEGATIVE);

            // Content is set only after every TextView has been filled or hidden, so the dialog
            // shows the finished layout.
            dialog.setContentView(layout);
            if (dialog.getWindow() != null) {
                // Replaces the default dialog frame so only the layout's own background shape is
                // visible.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            return dialog;
        }

        private static void setText(View layout, int id, String text) {
            TextView view = (TextView) layout.findViewById(id);
            // Only null hides the view; an empty string keeps it visible with no text.
            if (text == null) {
                // GONE rather than INVISIBLE, so a missing title takes no space and the message
                // moves up.
                view.setVisibility(View.GONE);
            } else {
                view.setText(text);
            }
        }

        private static void setButton(View layout, int id, String text,
                                      final DialogInterface.OnClickListener listener,
                                      final Dialog dialog, final int which) {
            TextView button = (TextView) layout.findViewById(id);
            // An unset button text hides the button and attaches no click handler at all.
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener receives the same dialog returned by create and the button
                    // constant chosen in create.
                    listener.onClick(dialog, which);
                }
            });
        }
    }
}
