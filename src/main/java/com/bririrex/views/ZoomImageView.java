/*
 * Draws the image through one Matrix that starts as a fit-centre transform and is then changed by
 * pinch scaling and one-finger dragging. fitCenter resets the matrix whenever the drawable or the
 * view size changes, and records the resulting scale as baseScale, the lower bound for zoom.
 * onScale keeps the scale between baseScale and MAX_SCALE times it. onTouchEvent pans only while
 * the image is zoomed beyond the base and no pinch is in progress.
 */
package com.bririrex.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/** 可双指缩放、拖动的大图 */
public class ZoomImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener {
    /**
     * Upper zoom limit, as a multiple of the fitted scale.
     */
    private static final float MAX_SCALE = 4f;

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float baseScale = 1f;
    /**
     * Last pointer position; each move event pans by the difference from it.
     */
    private float lastX, lastY;

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, this);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitCenter();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitCenter();
    }

    /** 图片居中适配视图 */
    void fitCenter() {
        Drawable d = getDrawable();
        // Skips the work until the view has a size and the drawable reports an intrinsic width;
        // onSizeChanged calls it again later.
        if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0) {
            return;
        }
        matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        // ScaleToFit.CENTER scales uniformly, so the X scale stands for both axes.
        baseScale = getScale();
        setImageMatrix(matrix);
    }

    float getScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        // MSCALE_X equals the scale because the matrix is only scaled and translated, never
        // rotated.
        return values[Matrix.MSCALE_X];
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees each event first, so isInProgress is current when ACTION_MOVE is
        // checked.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && getScale() > baseScale) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    setImageMatrix(matrix);
                }
                // The last position updates even when no pan happens, so panning starts from the
                // current finger position without a jump.
                lastX = event.getX();
                lastY = event.getY();
                break;
            default:
                break;
        }
        // Always returns true, so the view keeps receiving the rest of the gesture.
        return super.onTouchEvent(event) || true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scale = getScale();
        float factor = detector.getScaleFactor();
        // Example: baseScale 0.5, current 1.8, factor 1.5 gives 2.7, which is clamped to 2.0.
        // postScale then applies 2.0/1.8, about 1.11, around the focus point.
        float target = Math.max(baseScale, Math.min(baseScale * MAX_SCALE, scale * factor));
        matrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
        setImageMatrix(matrix);
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true lets the detector go on to deliver onScale.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }
}
