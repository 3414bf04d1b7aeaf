package com.tormero.collage.photoeditor.activity.editor.splash;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.tormero.collage.photoeditor.activity.editor.StrokeImageView;
import com.tormero.collage.photoeditor.col.sticker.SplashSticker;

/**
 * The effect layer (greyscale for splash, blurred for blur) drawn over the untouched photo. In
 * shape mode (0) one shape sticker, moved with one finger and scaled or rotated with two, cuts the
 * layer away so the photo shows through; in draw mode (1) finger strokes do. The shape is kept in
 * image coordinates like the strokes, and getResultBitmap replays them at the photo's own size.
 */
public class SplashView extends StrokeImageView {

    private SplashSticker sticker;
    /**
     * Shape bitmap to image coordinates.
     */
    private final Matrix shapeMatrix = new Matrix();
    private int splashMode = 0;

    private final Paint cutPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private float lastX, lastY, lastDistance, lastAngle;

    public SplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cutPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    /**
     * Replaces the shape; it starts centred on the image, half as wide as the image's shorter side.
     */
    public void addSticker(SplashSticker splashSticker) {
        sticker = splashSticker;
        shapeMatrix.reset();
        Drawable drawable = getDrawable();
        if (drawable != null) {
            Bitmap shape = sticker.getBitmap();
            int imageWidth = drawable.getIntrinsicWidth();
            int imageHeight = drawable.getIntrinsicHeight();
            float scale = Math.min(imageWidth, imageHeight) / 2f / Math.max(shape.getWidth(), shape.getHeight());
            shapeMatrix.postScale(scale, scale);
            shapeMatrix.postTranslate((imageWidth - shape.getWidth() * scale) / 2f, (imageHeight - shape.getHeight() * scale) / 2f);
        }
        invalidate();
    }

    /**
     * 0 = shape, 1 = draw.
     */
    public void setCurrentSplashMode(int mode) {
        splashMode = mode;
        invalidate();
    }

    /**
     * The picture as the screen shows it, at original's size: original inside the shape (shape
     * mode) or the strokes (draw mode), this view's own image elsewhere.
     */
    public Bitmap getResultBitmap(Bitmap original) {
        return compose(original, ((BitmapDrawable) getDrawable()).getBitmap(), original.getWidth(), original.getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (splashMode == 0 && sticker == null) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onImageTouch(MotionEvent event, float[] points, Matrix inverse) {
        if (splashMode == 1) {
            super.onImageTouch(event, points, inverse);
        } else {
            moveShape(event, points);
        }
    }

    private void moveShape(MotionEvent event, float[] points) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_POINTER_UP) {
            // Dragging goes on with the finger that stays down.
            int remaining = event.getActionIndex() == 0 ? 1 : 0;
            lastX = points[2 * remaining];
            lastY = points[2 * remaining + 1];
            return;
        }
        if (event.getPointerCount() >= 2) {
            float midX = (points[0] + points[2]) / 2f;
            float midY = (points[1] + points[3]) / 2f;
            float distance = (float) Math.hypot(points[2] - points[0], points[3] - points[1]);
            float angle = (float) Math.toDegrees(Math.atan2(points[3] - points[1], points[2] - points[0]));
            if (action == MotionEvent.ACTION_MOVE && lastDistance > 0) {
                shapeMatrix.postTranslate(midX - lastX, midY - lastY);
                shapeMatrix.postScale(distance / lastDistance, distance / lastDistance, midX, midY);
                shapeMatrix.postRotate(angle - lastAngle, midX, midY);
            }
            lastX = midX;
            lastY = midY;
            lastDistance = distance;
            lastAngle = angle;
        } else {
            if (action == MotionEvent.ACTION_MOVE) {
                shapeMatrix.postTranslate(points[0] - lastX, points[1] - lastY);
            }
            lastX = points[0];
            lastY = points[1];
            lastDistance = 0;
        }
    }

    @Override
    protected void drawCuts(Canvas canvas) {
        if (splashMode == 0) {
            if (sticker != null) {
                canvas.drawBitmap(sticker.getBitmap(), shapeMatrix, cutPaint);
            }
        } else {
            super.drawCuts(canvas);
        }
    }
}
