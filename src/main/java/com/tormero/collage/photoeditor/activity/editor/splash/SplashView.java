package com.tormero.collage.photoeditor.activity.editor.splash;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.tormero.collage.photoeditor.col.sticker.SplashSticker;

import java.util.ArrayList;
import java.util.List;

/**
 * The effect layer (greyscale for splash, blurred for blur) drawn over the untouched photo. In
 * shape mode (0) one shape sticker, moved with one finger and scaled or rotated with two, cuts the
 * layer away so the photo shows through; in draw mode (1) finger strokes do. The shape and the
 * strokes are kept in image coordinates, and getResultBitmap replays them at the photo's own size.
 */
public class SplashView extends ImageView {

    private final List<Path> paths = new ArrayList<>();
    private final List<Float> pathWidths = new ArrayList<>();
    private final List<Path> undonePaths = new ArrayList<>();
    private final List<Float> undoneWidths = new ArrayList<>();
    private Path currentPath;
    private SplashSticker sticker;
    /**
     * Shape bitmap to image coordinates.
     */
    private final Matrix shapeMatrix = new Matrix();
    private int splashMode = 0;
    private boolean locked = false;
    /**
     * Size set by the slider; it takes effect in updateBrush, when the slider is released.
     */
    private int brushBitmapSize = 50;
    private int brushSize = 50;

    private final Paint cutPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastX, lastY, lastDistance, lastAngle;

    public SplashView(Context context) {
        this(context, null);
    }

    public SplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cutPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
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
     * true stops moving the shape and drawing; touches then pass through.
     */
    public void setLock(boolean lock) {
        locked = lock;
    }

    public void reset() {
        paths.clear();
        pathWidths.clear();
        undonePaths.clear();
        undoneWidths.clear();
        invalidate();
    }

    public int getSizeOfPaths() {
        return paths.size();
    }

    /**
     * Drops the newest count strokes; a count of 0 or less drops nothing.
     */
    public void removeLastPaths(int count) {
        for (int i = 0; i < count && !paths.isEmpty(); i++) {
            paths.remove(paths.size() - 1);
            pathWidths.remove(pathWidths.size() - 1);
        }
        invalidate();
    }

    public void undo() {
        if (!paths.isEmpty()) {
            undonePaths.add(paths.remove(paths.size() - 1));
            undoneWidths.add(pathWidths.remove(pathWidths.size() - 1));
            invalidate();
        }
    }

    public void redo() {
        if (!undonePaths.isEmpty()) {
            paths.add(undonePaths.remove(undonePaths.size() - 1));
            pathWidths.add(undoneWidths.remove(undoneWidths.size() - 1));
            invalidate();
        }
    }

    public void setBrushBitmapSize(int size) {
        brushBitmapSize = size;
    }

    public void updateBrush() {
        brushSize = brushBitmapSize;
    }

    /**
     * The picture as the screen shows it, at original's size: original inside the shape (shape
     * mode) or the strokes (draw mode), this view's own image elsewhere.
     */
    public Bitmap getResultBitmap(Bitmap original) {
        int width = original.getWidth();
        int height = original.getHeight();
        Rect bounds = new Rect(0, 0, width, height);
        Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(original, null, bounds, bitmapPaint);

        Drawable drawable = getDrawable();
        Bitmap top = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas topCanvas = new Canvas(top);
        topCanvas.drawBitmap(((BitmapDrawable) drawable).getBitmap(), null, bounds, bitmapPaint);
        topCanvas.scale(width / (float) drawable.getIntrinsicWidth(), height / (float) drawable.getIntrinsicHeight());
        drawCuts(topCanvas);
        canvas.drawBitmap(top, 0, 0, null);
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked || getDrawable() == null || (splashMode == 0 && sticker == null)) {
            return false;
        }
        Matrix inverse = new Matrix();
        imageToView().invert(inverse);
        float[] points = new float[event.getPointerCount() * 2];
        for (int i = 0; i < event.getPointerCount(); i++) {
            points[2 * i] = event.getX(i);
            points[2 * i + 1] = event.getY(i);
        }
        inverse.mapPoints(points);
        if (splashMode == 1) {
            drawStroke(event, points[0], points[1], inverse);
        } else {
            moveShape(event, points);
        }
        invalidate();
        return true;
    }

    private void drawStroke(MotionEvent event, float x, float y, Matrix inverse) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                currentPath = new Path();
                currentPath.moveTo(x, y);
                currentPath.lineTo(x, y);
                paths.add(currentPath);
                pathWidths.add(inverse.mapRadius(brushSize));
                undonePaths.clear();
                undoneWidths.clear();
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentPath != null) {
                    currentPath.lineTo(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                currentPath = null;
                break;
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
    protected void onDraw(Canvas canvas) {
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.onDraw(canvas);
        if (getDrawable() != null) {
            canvas.save();
            canvas.concat(imageToView());
            drawCuts(canvas);
            canvas.restore();
        }
        canvas.restoreToCount(layer);
    }

    private void drawCuts(Canvas canvas) {
        if (splashMode == 0) {
            if (sticker != null) {
                canvas.drawBitmap(sticker.getBitmap(), shapeMatrix, cutPaint);
            }
        } else {
            for (int i = 0; i < paths.size(); i++) {
                strokePaint.setStrokeWidth(pathWidths.get(i));
                canvas.drawPath(paths.get(i), strokePaint);
            }
        }
    }

    /**
     * Image coordinates to view coordinates, as ImageView draws its drawable.
     */
    private Matrix imageToView() {
        Matrix matrix = new Matrix(getImageMatrix());
        matrix.postTranslate(getPaddingLeft(), getPaddingTop());
        return matrix;
    }
}
