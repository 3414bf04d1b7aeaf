/*
 * Keeps two layers of transform: a base matrix that applyMatrix rebuilds each time to fit the
 * drawable centred in the view, and zoomMatrix, which holds only the user's gestures in view
 * pixels. The scale listener and the one-finger drag both change zoomMatrix and then call
 * applyMatrix, which multiplies the two into the image matrix. Size and drawable changes also call
 * applyMatrix, so the fit follows the view while the gestures are kept.
 */
package com.tormero.collage.photoeditor.activity.spiral.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose picture is fitted to the view and can be zoomed with two fingers (1x to 5x)
 * and dragged with one. resetZoom goes back to the fitted picture.
 */
public class TouchImageView extends ImageView {
    private static final float MAX_ZOOM = 5f;

    /**
     * Applied after the fit, so its pinch focus and drag offsets are in view pixels; zoom tracks
     * its total scale factor.
     */
    private final Matrix zoomMatrix = new Matrix();
    private float zoom = 1f;
    private float lastX;
    private float lastY;
    private final ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without the MATRIX scale type the matrix set in applyMatrix would be ignored.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the step so zoom stays within 1..5. At zoom 4, a pinch factor of 1.5 is
                // cut to 1.25, giving zoom 5. At zoom 1.2, a factor of 0.5 is raised to about
                // 0.83, giving zoom 1.
                float factor = Math.max(1f / zoom, Math.min(detector.getScaleFactor(), MAX_ZOOM / zoom));
                zoom *= factor;
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        applyMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyMatrix();
    }

    public void resetZoom() {
        zoom = 1f;
        zoomMatrix.reset();
        applyMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The picture moves only when zoomed in, with one finger and no pinch in progress.
                // The last position is still updated on every move, so the first drag step after a
                // pinch starts from the current finger position.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1 && zoom > 1f) {
                    zoomMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    applyMatrix();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
        }
        // Returning true claims the gesture from ACTION_DOWN on, which the view needs in order to
        // receive the later move events.
        return true;
    }

    /** The fitted (centred) picture, then the user's zoom and drag on top. */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        // Waits until both the drawable and a size exist. Zero size also covers calls made from
        // the ImageView constructor, before the fields here are assigned, so both setImageDrawable
        // and onSizeChanged can call this safely in any order.
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        matrix.postConcat(zoomMatrix);
        setImageMatrix(matrix);
    }
}
