// Stand-in for the mxchip "roobitmap" map library's AreaRoomView, written for this project from its callers.
package com.mxchip.roobitmap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Draws a robot's route: the points (grid cells, x and y in cell units) joined in order, scaled to
 * fit the view, with a robot marker at the point whose t is "1". The cleaned area is the number of
 * distinct cells times CELL_SIZE squared; it is reported to the MapListenter on every change.
 */
public class AreaRoomView extends View {
    /** Side of one grid cell, in metres. */
    public static final float CELL_SIZE = 0.1f;

    private final List<AreaBean> mPoints = new ArrayList<>();
    private final Set<String> mCells = new HashSet<>();
    private final Matrix mZoom = new Matrix();
    private final Paint mRoutePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mRobotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mMaxZoom = Float.MAX_VALUE;
    private boolean mCanDrag = true;
    private boolean mAlwaysInCenter;
    private boolean mShowRobot = true;
    private MapListenter mListener;
    private float mLastX, mLastY;

    public AreaRoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRoutePaint.setStyle(Paint.Style.STROKE);
        mRoutePaint.setStrokeWidth(3f);
        mRoutePaint.setColor(Color.rgb(0x4c, 0xaf, 0xf0));
        mRobotPaint.setColor(Color.rgb(0xff, 0x8c, 0x00));
    }

    /** Adds the points to those shown (add true) or replaces them (add false). */
    public void setDatas(List<AreaBean> datas, boolean add) {
        if (!add) {
            mPoints.clear();
            mCells.clear();
        }
        for (AreaBean p : datas) {
            mPoints.add(p);
            mCells.add(Math.round(num(p.x)) + "," + Math.round(num(p.y)));
        }
        changed();
    }

    public void clear() {
        mPoints.clear();
        mCells.clear();
        changed();
    }

    public void setMapListener(MapListenter listener) {
        mListener = listener;
    }

    public void setMaxZoom(float maxZoom) {
        mMaxZoom = maxZoom;
    }

    public void setmCanDrag(boolean canDrag) {
        mCanDrag = canDrag;
    }

    /** True: the robot (or, without one, the last point) stays at the centre of the view. */
    public void setAlawysInCenter(boolean alwaysInCenter) {
        mAlwaysInCenter = alwaysInCenter;
        invalidate();
    }

    public void setNeedToShowRobot(boolean show) {
        mShowRobot = show;
        invalidate();
    }

    /** Zooms by sx, sy around (px, py), never beyond the maximum zoom. */
    public void setScaleView(float sx, float sy, float px, float py) {
        float[] v = new float[9];
        mZoom.getValues(v);
        mZoom.postScale(Math.min(sx, mMaxZoom / v[Matrix.MSCALE_X]), Math.min(sy, mMaxZoom / v[Matrix.MSCALE_Y]), px, py);
        invalidate();
    }

    public float getCenterX() {
        return getWidth() / 2f;
    }

    public float getCenterY() {
        return getHeight() / 2f;
    }

    private void changed() {
        if (mListener != null) {
            mListener.onGetArea(mCells.size() * CELL_SIZE * CELL_SIZE);
        }
        invalidate();
    }

    private static float num(String s) {
        return s == null || s.isEmpty() ? 0f : Float.parseFloat(s);
    }

    private AreaBean robot() {
        AreaBean robot = null;
        for (AreaBean p : mPoints) {
            if ("1".equals(p.t)) {
                robot = p;
            }
        }
        return robot;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mPoints.isEmpty()) {
            return;
        }
        // Anchor drawn at the view centre: the robot (alwaysInCenter) or the middle of the route.
        AreaBean robot = robot();
        float ox, oy;
        if (mAlwaysInCenter) {
            AreaBean a = robot != null ? robot : mPoints.get(mPoints.size() - 1);
            ox = num(a.x);
            oy = num(a.y);
        } else {
            float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
            for (AreaBean p : mPoints) {
                minX = Math.min(minX, num(p.x));
                maxX = Math.max(maxX, num(p.x));
                minY = Math.min(minY, num(p.y));
                maxY = Math.max(maxY, num(p.y));
            }
            ox = (minX + maxX) / 2;
            oy = (minY + maxY) / 2;
        }
        float reach = 0;
        for (AreaBean p : mPoints) {
            reach = Math.max(reach, Math.max(Math.abs(num(p.x) - ox), Math.abs(num(p.y) - oy)));
        }
        float scale = Math.min(getWidth(), getHeight()) * 0.45f / (reach == 0 ? 1 : reach);
        float cx = getCenterX(), cy = getCenterY();

        canvas.save();
        canvas.concat(mZoom);
        Path path = new Path();
        for (int i = 0; i < mPoints.size(); i++) {
            float x = cx + (num(mPoints.get(i).x) - ox) * scale, y = cy + (num(mPoints.get(i).y) - oy) * scale;
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        canvas.drawPath(path, mRoutePaint);
        if (mShowRobot && robot != null) {
            canvas.drawCircle(cx + (num(robot.x) - ox) * scale, cy + (num(robot.y) - oy) * scale, 10f, mRobotPaint);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mCanDrag) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            mZoom.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
            invalidate();
        }
        mLastX = event.getX();
        mLastY = event.getY();
        return true;
    }
}
