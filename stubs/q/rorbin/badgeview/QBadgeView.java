// Stand-in for the BadgeView library (q.rorbin.badgeview), written for this project from its callers.
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * The badge: bindTarget puts the target into a container (in the target's place in its parent)
 * holding the target and this view, which draws the badge over it. The view is VISIBLE while the
 * badge shows and GONE while it is hidden.
 */
public class QBadgeView extends View implements Badge {
    private View mTarget;
    private String mText;
    private float mTextSize;
    private int mGravity = Gravity.END | Gravity.TOP;
    private int mOffsetX, mOffsetY;
    private boolean mShadow = true;
    private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public QBadgeView(Context context) {
        super(context);
        mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics());
        mOffsetX = mOffsetY = (int) dp(1);
        mBgPaint.setColor(0xFFE84E40);
        mTextPaint.setColor(Color.WHITE);
        setVisibility(GONE);
    }

    @Override
    public Badge bindTarget(View targetView) {
        mTarget = targetView;
        // A target with no parent leaves parent null, so this stub fails with a
        // NullPointerException at indexOfChild. The library throws an IllegalStateException saying
        // the target must have a parent.
        ViewGroup parent = (ViewGroup) targetView.getParent();
        if (parent instanceof Container) {
            parent.addView(this);
            return this;
        }
        Container container = new Container(getContext());
        int index = parent.indexOfChild(targetView);
        ViewGroup.LayoutParams params = targetView.getLayoutParams();
        parent.removeView(targetView);
        if (parent instanceof RelativeLayout) {
            // Sibling rules refer to the target's id.
            container.setId(targetView.getId());
        }
        parent.addView(container, index, params);
        container.addView(targetView);
        container.addView(this);
        return this;
    }

    @Override
    public Badge setBadgeText(String text) {
        mText = text;
        setVisibility(text == null ? GONE : VISIBLE);
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeTextSize(float size, boolean isSpValue) {
        mTextSize = isSpValue ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics()) : size;
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeGravity(int gravity) {
        mGravity = gravity;
        invalidate();
        return this;
    }

    @Override
    public Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue) {
        mOffsetX = (int) (isDpValue ? dp(offsetX) : offsetX);
        mOffsetY = (int) (isDpValue ? dp(offsetY) : offsetY);
        invalidate();
        return this;
    }

    @Override
    public Badge setShowShadow(boolean showShadow) {
        mShadow = showShadow;
        invalidate();
        return this;
    }

    @Override
    public void hide(boolean animate) {
        // The animate flag is ignored and the badge vanishes at once. The library plays a hide
        // animation when it is true.
        setBadgeText(null);
    }

    @Override
    public View getTargetView() {
        return mTarget;
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mText == null) {
            return;
        }
        mTextPaint.setTextSize(mTextSize);
        float h = mText.isEmpty() ? mTextSize * 0.6f : mTextSize * 1.4f;
        float w = Math.max(h, mTextPaint.measureText(mText) + h * 0.6f);
        Rect out = new Rect();
        Gravity.apply(mGravity, (int) w, (int) h, new Rect(0, 0, getWidth(), getHeight()), mOffsetX, mOffsetY, out, getLayoutDirection());
        mBgPaint.setShadowLayer(mShadow ? dp(1) : 0, 0, mShadow ? dp(1) : 0, 0x55000000);
        canvas.drawRoundRect(new RectF(out), h / 2, h / 2, mBgPaint);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        canvas.drawText(mText, out.centerX() - mTextPaint.measureText(mText) / 2, out.centerY() - (fm.ascent + fm.descent) / 2, mTextPaint);
    }

    /** Takes the target's size; the badges on it fill that size. */
    private static class Container extends FrameLayout {
        Container(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            View target = getChildAt(0);
            target.measure(widthMeasureSpec, heightMeasureSpec);
            for (int i = 1; i < getChildCount(); i++) {
                getChildAt(i).measure(MeasureSpec.makeMeasureSpec(target.getMeasuredWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(target.getMeasuredHeight(), MeasureSpec.EXACTLY));
            }
            setMeasuredDimension(target.getMeasuredWidth(), target.getMeasuredHeight());
        }
    }
}
