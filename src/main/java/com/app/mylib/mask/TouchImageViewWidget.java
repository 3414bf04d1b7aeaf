package com.app.mylib.mask;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image that fills its view (centre crop) and can be dragged and pinch zoomed. Its position is
 * kept as a zoom factor and the picture point at the view's centre, so partner views that show the
 * same picture, or a flipped copy of it, can take over the position: the match methods copy it and
 * mirror it on the axes the two copies are flipped against each other.
 */
public class TouchImageViewWidget extends ImageView {

    public interface OnTouchImageViewListener {
        void onMove();
    }

    private static final float MAX_ZOOM = 4f;

    private final Matrix imageMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private OnTouchImageViewListener touchListener;
    /** Zoom over the centre-crop scale, 1..MAX_ZOOM. */
    private float zoom = 1f;
    /** The picture point at the view's centre, as fractions of the picture's width and height. */
    private float centerX = 0.5f;
    private float centerY = 0.5f;
    private float lastX, lastY;
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;

    public TouchImageViewWidget(Context context) {
        this(context, null);
    }

    public TouchImageViewWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
                applyPosition();
                notifyMove();
                return true;
            }
        });
    }

    public void setOnTouchImageViewListener(OnTouchImageViewListener listener) {
        this.touchListener = listener;
    }

    /** Two halves of a 3D shape: the partner is the left-right mirror of src. */
    public void setShapeImagePosition(TouchImageViewWidget src) {
        copyPosition(src, true, false);
    }

    /** 3D shape views 1..4 side by side, original and mirror alternating. */
    public void matchShapeImage(TouchImageViewWidget src, int from, int to) {
        copyPosition(src, (from - to) % 2 != 0, false);
    }

    /** The 2x2 mirror grid 1..4 (1 top-left, 2 top-right, 3 bottom-left, 4 bottom-right). */
    public void matchMirrorImage(TouchImageViewWidget src, int from, int to) {
        copyPosition(src, (from - 1) % 2 != (to - 1) % 2, (from - 1) / 2 != (to - 1) / 2);
    }

    /** The two-view mirror of layout layoutNo; its number tells how the two copies are flipped. */
    public void matchImagePosition(TouchImageViewWidget src, int layoutNo) {
        boolean flipX = layoutNo == 1 || layoutNo == 2 || layoutNo == 11 || layoutNo == 12;
        boolean flipY = layoutNo == 3 || layoutNo == 4 || layoutNo == 11 || layoutNo == 12
                || layoutNo == 17 || layoutNo == 18;
        copyPosition(src, flipX, flipY);
    }

    private void copyPosition(TouchImageViewWidget src, boolean flipX, boolean flipY) {
        zoom = src.zoom;
        centerX = flipX ? 1f - src.centerX : src.centerX;
        centerY = flipY ? 1f - src.centerY : src.centerY;
        applyPosition();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        zoom = 1f;
        centerX = 0.5f;
        centerY = 0.5f;
        applyPosition();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyPosition();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = event.getPointerId(0);
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The drag goes on with a finger that stays down.
                int upIndex = event.getActionIndex();
                if (event.getPointerId(upIndex) == activePointerId) {
                    int newIndex = upIndex == 0 ? 1 : 0;
                    activePointerId = event.getPointerId(newIndex);
                    lastX = event.getX(newIndex);
                    lastY = event.getY(newIndex);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int index = event.findPointerIndex(activePointerId);
                if (index < 0 || scaleDetector.isInProgress()) {
                    break;
                }
                float x = event.getX(index);
                float y = event.getY(index);
                panBy(x - lastX, y - lastY);
                lastX = x;
                lastY = y;
                notifyMove();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            default:
                break;
        }
        return true;
    }

    private void panBy(float dx, float dy) {
        float scale = currentScale();
        Drawable drawable = getDrawable();
        if (scale <= 0 || drawable == null) {
            return;
        }
        centerX -= dx / (scale * drawable.getIntrinsicWidth());
        centerY -= dy / (scale * drawable.getIntrinsicHeight());
        applyPosition();
    }

    private void notifyMove() {
        if (touchListener != null) {
            touchListener.onMove();
        }
    }

    private int contentWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int contentHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    /** Pixels of view per pixel of picture: the centre-crop scale times the zoom. */
    private float currentScale() {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return 0;
        }
        float fill = Math.max((float) contentWidth() / drawable.getIntrinsicWidth(),
                (float) contentHeight() / drawable.getIntrinsicHeight());
        return fill * zoom;
    }

    /** Keeps the view covered by the picture and shows the position. */
    private void applyPosition() {
        float scale = currentScale();
        if (scale <= 0 || contentWidth() <= 0 || contentHeight() <= 0) {
            return;
        }
        Drawable drawable = getDrawable();
        float imageWidth = drawable.getIntrinsicWidth() * scale;
        float imageHeight = drawable.getIntrinsicHeight() * scale;
        float halfX = contentWidth() / 2f / imageWidth;
        float halfY = contentHeight() / 2f / imageHeight;
        centerX = Math.max(halfX, Math.min(1f - halfX, centerX));
        centerY = Math.max(halfY, Math.min(1f - halfY, centerY));
        imageMatrix.setScale(scale, scale);
        imageMatrix.postTranslate(contentWidth() / 2f - centerX * imageWidth,
                contentHeight() / 2f - centerY * imageHeight);
        setImageMatrix(imageMatrix);
    }
}
