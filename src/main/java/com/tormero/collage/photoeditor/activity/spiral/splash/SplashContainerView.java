/*
 * Owns the on-screen placement of the mask editor. It forwards every editing call to the
 * SplashView it creates, and itself changes only that view's scale and translation. Move mode
 * decides which of the two gets the touches; while it is on, the editor receives none. Each drag,
 * zoom or fitToFull reports through onPositionResetEnabled whether the editor has left its fitted
 * place.
 */
package com.tormero.collage.photoeditor.activity.spiral.splash;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

/**
 * Holds the SplashView mask editor. In move mode it takes the touches itself and drags (one
 * finger) or zooms (two fingers, 1x to 8x) the editor; otherwise touches go on to the editor,
 * which paints the mask. fitToFull brings the editor back to its fitted place.
 */
public class SplashContainerView extends FrameLayout {
    /**
     * Upper bound of the zoom; the lower bound is 1, the fitted size.
     */
    private static final float MAX_ZOOM = 8f;

    private final SplashView splashView;
    private final ScaleGestureDetector scaleDetector;
    private SplashView.OnChangesView listener;
    private boolean moveMode = false;
    private float lastX;
    private float lastY;

    public SplashContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        splashView = new SplashView(context);
        // A pivot at the top-left corner makes a view point x appear at translation + scale * x,
        // which the focus-point zoom below relies on.
        splashView.setPivotX(0);
        splashView.setPivotY(0);
        addView(splashView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float zoom = splashView.getScaleX();
                // The gesture's factor is clamped so the new zoom stays within 1 to 8: at zoom 6 a
                // factor of 1.5 becomes 8/6, giving zoom 8 exactly.
                float factor = Math.max(1f / zoom, Math.min(detector.getScaleFactor(), MAX_ZOOM / zoom));
                // Zoom about the fingers' focus point.
                float focusX = detector.getFocusX();
                float focusY = detector.getFocusY();
                // Moving the translation toward the focus by the same factor keeps the point under
                // the fingers fixed. With translation 0, focus 100 and factor 2, the translation
                // becomes -100, and view point 100 still shows at -100 + 2 * 100 = 100.
                splashView.setTranslationX(focusX - (focusX - splashView.getTranslationX()) * factor);
                splashView.setTranslationY(focusY - (focusY - splashView.getTranslationY()) * factor);
                splashView.setScaleX(zoom * factor);
                splashView.setScaleY(zoom * factor);
                notifyPosition();
                return true;
            }
        });
    }

    public void setImageBitmaps(Bitmap source, Bitmap mask, int height) {
        splashView.setImageBitmaps(source, mask, height);
    }

    public void setControlEnableListener(SplashView.OnChangesView listener) {
        this.listener = listener;
        splashView.setControlEnableListener(listener);
    }

    public void setPaintBrushStyle(int style) {
        splashView.setPaintBrushStyle(style);
    }

    public void setAddMode(boolean addMode) {
        splashView.setAddMode(addMode);
    }

    public void setMoveMode(boolean moveMode) {
        this.moveMode = moveMode;
    }

    public void setStrokeWidth(int width) {
        splashView.setStrokeWidth(width);
    }

    public void showBrushPreview() {
        splashView.showBrushPreview();
    }

    public void hideBrushPreview() {
        splashView.hideBrushPreview();
    }

    public void undo() {
        splashView.undo();
    }

    public void redo() {
        splashView.redo();
    }

    public void reset() {
        splashView.reset();
    }

    public void fitToFull() {
        splashView.setScaleX(1f);
        splashView.setScaleY(1f);
        splashView.setTranslationX(0f);
        splashView.setTranslationY(0f);
        notifyPosition();
    }

    public Bitmap getResultBitmap() {
        return splashView.getResultBitmap();
    }

    /**
     * Frees the editor's own bitmaps. The shared source and foreground are left to their owner,
     * whether or not a result is still pending.
     */
    public void release(boolean resultPending) {
        splashView.release();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Taking the gesture from its first event keeps all of its later events away from the
        // editor, so no stroke is painted while moving.
        if (moveMode && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastX = event.getX();
            lastY = event.getY();
        }
        return moveMode;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!moveMode) {
            // Touches are not consumed outside move mode.
            return false;
        }
        // The detector sees each event first, so isInProgress below already reflects this event.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag moves the editor only with a single finger and no pinch. The last point
                // is updated in every case, so the view does not jump when a pinch ends.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    splashView.setTranslationX(splashView.getTranslationX() + event.getX() - lastX);
                    splashView.setTranslationY(splashView.getTranslationY() + event.getY() - lastY);
                    notifyPosition();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left on the screen carries on the drag from where it is.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
        }
        return true;
    }

    private void notifyPosition() {
        if (listener != null) {
            // True whenever the editor is zoomed or moved; fitToFull makes it false again by
            // restoring scale 1 and no translation.
            listener.onPositionResetEnabled(splashView.getScaleX() != 1f
                    || splashView.getTranslationX() != 0f || splashView.getTranslationY() != 0f);
        }
    }
}
