package com.tormero.collage.photoeditor.activity.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * An ImageView whose finger strokes cut its picture away, so what lies below shows through.
 * Strokes are kept in image coordinates, so they stay on the same spot of the picture whatever the
 * view's size, and compose replays them at the picture's own size.
 */
public abstract class StrokeImageView extends ImageView {

    private static class Stroke {
        final Path path = new Path();
        final Paint paint;

        Stroke(Paint paint) {
            this.paint = paint;
        }
    }

    private final List<Stroke> strokes = new ArrayList<>();
    private final List<Stroke> undoneStrokes = new ArrayList<>();
    private Stroke currentStroke;
    private boolean locked = false;
    /**
     * Size set by the slider; it takes effect in updateBrush, when the slider is released.
     */
    private int brushBitmapSize = 50;
    private int brushSize = 50;

    public StrokeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * true stops drawing; touches then pass through.
     */
    public void setLock(boolean lock) {
        locked = lock;
    }

    public void reset() {
        strokes.clear();
        undoneStrokes.clear();
        invalidate();
    }

    public int getSizeOfPaths() {
        return strokes.size();
    }

    /**
     * Drops the newest count strokes; a count of 0 or less drops nothing.
     */
    public void removeLastPaths(int count) {
        for (int i = 0; i < count && !strokes.isEmpty(); i++) {
            strokes.remove(strokes.size() - 1);
        }
        invalidate();
    }

    public void undo() {
        if (!strokes.isEmpty()) {
            undoneStrokes.add(strokes.remove(strokes.size() - 1));
            invalidate();
        }
    }

    public void redo() {
        if (!undoneStrokes.isEmpty()) {
            strokes.add(undoneStrokes.remove(undoneStrokes.size() - 1));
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
     * below, at width x height, with top drawn over it less what drawCuts cuts away.
     */
    protected Bitmap compose(Bitmap below, Bitmap top, int width, int height) {
        Rect bounds = new Rect(0, 0, width, height);
        Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(below, null, bounds, bitmapPaint);

        Bitmap layer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas layerCanvas = new Canvas(layer);
        layerCanvas.drawBitmap(top, null, bounds, bitmapPaint);
        Drawable drawable = getDrawable();
        if (drawable != null) {
            layerCanvas.scale(width / (float) drawable.getIntrinsicWidth(), height / (float) drawable.getIntrinsicHeight());
            drawCuts(layerCanvas);
        }
        canvas.drawBitmap(layer, 0, 0, null);
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked || getDrawable() == null) {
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
        onImageTouch(event, points, inverse);
        invalidate();
        return true;
    }

    /**
     * A touch, its fingers in image coordinates: the first finger draws a stroke.
     */
    protected void onImageTouch(MotionEvent event, float[] points, Matrix inverse) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                currentStroke = new Stroke(newStrokePaint(inverse.mapRadius(brushSize)));
                currentStroke.path.moveTo(points[0], points[1]);
                currentStroke.path.lineTo(points[0], points[1]);
                strokes.add(currentStroke);
                undoneStrokes.clear();
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentStroke != null) {
                    currentStroke.path.lineTo(points[0], points[1]);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                currentStroke = null;
                break;
        }
    }

    /**
     * A round stroke that cuts the picture away.
     */
    protected Paint newStrokePaint(float width) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(width);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        return paint;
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

    /**
     * Draws the strokes, in image coordinates.
     */
    protected void drawCuts(Canvas canvas) {
        for (Stroke stroke : strokes) {
            canvas.drawPath(stroke.path, stroke.paint);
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
