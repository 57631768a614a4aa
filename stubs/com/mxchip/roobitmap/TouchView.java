// Stand-in for the mxchip "roobitmap" map library's TouchView, written for this project from its callers.
package com.mxchip.roobitmap;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/** An ImageView the user zooms with two fingers, between 1x and the maximum zoom. */
public class TouchView extends ImageView {
    private float mMaxZoom = 3f;
    private float mZoom = 1f;
    private final ScaleGestureDetector mDetector;

    public TouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                float factor = Math.max(1f, Math.min(mMaxZoom, mZoom * d.getScaleFactor())) / mZoom;
                mZoom *= factor;
                // The first zoom starts from the matrix the layout's scale type produced.
                Matrix m = new Matrix(getImageMatrix());
                setScaleType(ScaleType.MATRIX);
                m.postScale(factor, factor, d.getFocusX(), d.getFocusY());
                setImageMatrix(m);
                return true;
            }
        });
    }

    public void setMaxZoom(float maxZoom) {
        mMaxZoom = maxZoom;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mDetector.onTouchEvent(event);
        return true;
    }
}
