package com.tormero.collage.photoeditor.activity.editor.mosaic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The photo drawn over the mosaic tool's effect layer. A finger stroke with a BLUR or MOSAIC item
 * cuts the photo away so the effect below shows through; a TEXTURE item paints its texture instead.
 * Strokes are kept in image coordinates, so they stay on the same spot of the photo whatever the
 * view's size, and getResultBitmap replays them at the photo's own size.
 */
public class MosaicView extends ImageView {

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
    private Bitmap texture;
    private boolean locked = false;
    /**
     * Size set by the slider; it takes effect in updateBrush, when the slider is released.
     */
    private int brushBitmapSize = 50;
    private int brushSize = 50;

    public MosaicView(Context context) {
        super(context);
    }

    public MosaicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMosaicItem(MosaicAdapter.MosaicItem item) {
        texture = item.mode == MosaicAdapter.Mode.TEXTURE
                ? BitmapFactory.decodeResource(getResources(), item.textureResId) : null;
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
     * The photo as the screen shows it, at source's size: effect under the strokes, source
     * elsewhere, texture strokes painted over both.
     */
    public Bitmap getResultBitmap(Bitmap source, Bitmap effect) {
        int width = source.getWidth();
        int height = source.getHeight();
        Rect bounds = new Rect(0, 0, width, height);
        Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(effect, null, bounds, bitmapPaint);

        Bitmap top = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas topCanvas = new Canvas(top);
        topCanvas.drawBitmap(source, null, bounds, bitmapPaint);
        Drawable drawable = getDrawable();
        if (drawable != null) {
            topCanvas.scale(width / (float) drawable.getIntrinsicWidth(), height / (float) drawable.getIntrinsicHeight());
            drawStrokes(topCanvas);
        }
        canvas.drawBitmap(top, 0, 0, null);
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked || getDrawable() == null) {
            return false;
        }
        Matrix inverse = new Matrix();
        imageToView().invert(inverse);
        float[] point = {event.getX(), event.getY()};
        inverse.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                currentStroke = new Stroke(newStrokePaint(inverse.mapRadius(brushSize)));
                currentStroke.path.moveTo(point[0], point[1]);
                currentStroke.path.lineTo(point[0], point[1]);
                strokes.add(currentStroke);
                undoneStrokes.clear();
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (currentStroke != null) {
                    currentStroke.path.lineTo(point[0], point[1]);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                currentStroke = null;
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.onDraw(canvas);
        if (getDrawable() != null) {
            canvas.save();
            canvas.concat(imageToView());
            drawStrokes(canvas);
            canvas.restore();
        }
        canvas.restoreToCount(layer);
    }

    private Paint newStrokePaint(float width) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(width);
        if (texture != null) {
            paint.setShader(new BitmapShader(texture, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        } else {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        }
        return paint;
    }

    private void drawStrokes(Canvas canvas) {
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
