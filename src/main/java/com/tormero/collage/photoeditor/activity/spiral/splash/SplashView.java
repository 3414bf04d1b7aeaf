package com.tormero.collage.photoeditor.activity.spiral.splash;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The mask editor. It shows the photo with the kept area (the mask) tinted over it, and paints the
 * mask in (add mode) or out (erase mode) with the finger. The mask has the photo's size; its alpha
 * marks what is kept. Every stroke is kept so it can be undone, redone, or all dropped by reset.
 */
public class SplashView extends View {
    /** Brush style with a soft (blurred) edge. */
    public static final int STYLE_DOT = 4;
    /** Brush style with a hard edge. */
    public static final int STYLE_SOLID = 3;

    private Bitmap sourceBitmap;
    /** The mask the editor started with; it is only read, never drawn into. */
    private Bitmap initialMask;
    private Bitmap maskBitmap;
    private Canvas maskCanvas;
    private int fitHeight;
    /** Photo (and mask) pixels to view pixels. */
    private final Matrix fitMatrix = new Matrix();
    private final Matrix inverseMatrix = new Matrix();

    private final List<Stroke> strokes = new ArrayList<>();
    /** How many of the strokes are applied; the ones after it are there to be redone. */
    private int appliedStrokes = 0;
    private Stroke currentStroke;

    private boolean addMode = true;
    private int brushStyle = STYLE_DOT;
    private int strokeWidth = 40;
    private boolean brushPreview = false;

    private final Paint overlayPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint previewPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnChangesView listener;

    public SplashView(Context context) {
        super(context);
        overlayPaint.setColorFilter(new PorterDuffColorFilter(0x99FF4081, PorterDuff.Mode.SRC_IN));
        previewPaint.setColor(0x88FFFFFF);
    }

    /** One finger stroke, in photo pixels. */
    private static class Stroke {
        final List<float[]> points = new ArrayList<>();
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Stroke(float width, boolean add, int style) {
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(width);
            if (style == STYLE_DOT) {
                paint.setMaskFilter(new BlurMaskFilter(width / 4f, BlurMaskFilter.Blur.NORMAL));
            }
            if (!add) {
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            }
        }

        /** Draws the segment that ends at point i (a dot for the first point). */
        void drawSegment(Canvas canvas, int i) {
            float[] p = points.get(i);
            if (i == 0) {
                canvas.drawPoint(p[0], p[1], paint);
            } else {
                float[] previous = points.get(i - 1);
                canvas.drawLine(previous[0], previous[1], p[0], p[1], paint);
            }
        }
    }

    public interface OnChangesView {
        void onUndoEnabled(boolean enable);

        void onRedoEnabled(boolean enable);

        void onResetEnabled(boolean enable);

        void onPositionResetEnabled(boolean enable);

        void onChanged();
    }

    public void setControlEnableListener(OnChangesView listener) {
        this.listener = listener;
    }

    /**
     * Starts editing: source is shown fitted into this view's width x height, and mask (same size
     * as source) is copied as the first state of the mask.
     */
    public void setImageBitmaps(Bitmap source, Bitmap mask, int height) {
        this.sourceBitmap = source;
        this.initialMask = mask;
        this.fitHeight = height;
        if (maskBitmap != null) {
            maskBitmap.recycle();
        }
        maskBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        maskCanvas = new Canvas(maskBitmap);
        strokes.clear();
        appliedStrokes = 0;
        redrawMask();
        updateFitMatrix();
        notifyChanges();
    }

    public void setAddMode(boolean addMode) {
        this.addMode = addMode;
    }

    public void setPaintBrushStyle(int style) {
        this.brushStyle = style;
    }

    /** Brush width in screen pixels. */
    public void setStrokeWidth(int width) {
        this.strokeWidth = width;
        invalidate();
    }

    public void showBrushPreview() {
        brushPreview = true;
        invalidate();
    }

    public void hideBrushPreview() {
        brushPreview = false;
        invalidate();
    }

    public void undo() {
        if (appliedStrokes > 0) {
            appliedStrokes--;
            redrawMask();
            notifyChanges();
        }
    }

    public void redo() {
        if (appliedStrokes < strokes.size()) {
            Stroke stroke = strokes.get(appliedStrokes++);
            for (int i = 0; i < stroke.points.size(); i++) {
                stroke.drawSegment(maskCanvas, i);
            }
            invalidate();
            notifyChanges();
        }
    }

    /** Drops every stroke, going back to the mask the editor started with. */
    public void reset() {
        strokes.clear();
        appliedStrokes = 0;
        redrawMask();
        notifyChanges();
    }

    /** A copy of the current mask, at the source's size. */
    public Bitmap getResultBitmap() {
        return maskBitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    /**
     * Frees the editor's own mask. The source and the starting mask belong to the caller and are
     * never recycled here.
     */
    public void release() {
        if (maskBitmap != null) {
            maskBitmap.recycle();
            maskBitmap = null;
        }
        strokes.clear();
        appliedStrokes = 0;
        sourceBitmap = null;
        initialMask = null;
    }

    private void redrawMask() {
        maskBitmap.eraseColor(Color.TRANSPARENT);
        maskCanvas.drawBitmap(initialMask, 0, 0, null);
        for (int s = 0; s < appliedStrokes; s++) {
            Stroke stroke = strokes.get(s);
            for (int i = 0; i < stroke.points.size(); i++) {
                stroke.drawSegment(maskCanvas, i);
            }
        }
        invalidate();
    }

    private void notifyChanges() {
        if (listener != null) {
            listener.onUndoEnabled(appliedStrokes > 0);
            listener.onRedoEnabled(appliedStrokes < strokes.size());
            listener.onResetEnabled(appliedStrokes > 0);
            listener.onChanged();
        }
    }

    private void updateFitMatrix() {
        if (sourceBitmap == null || getWidth() == 0) {
            return;
        }
        int height = fitHeight > 0 ? Math.min(fitHeight, getHeight()) : getHeight();
        fitMatrix.setRectToRect(new RectF(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight()),
                new RectF(0, 0, getWidth(), height), Matrix.ScaleToFit.CENTER);
        fitMatrix.invert(inverseMatrix);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateFitMatrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (maskBitmap == null) {
            return;
        }
        canvas.save();
        canvas.concat(fitMatrix);
        canvas.drawBitmap(sourceBitmap, 0, 0, null);
        canvas.drawBitmap(maskBitmap, 0, 0, overlayPaint);
        canvas.restore();
        if (brushPreview) {
            // The container may zoom this view; the circle keeps the brush's size on screen.
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, strokeWidth / 2f / getScaleX(), previewPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (maskBitmap == null) {
            return false;
        }
        float[] point = {event.getX(), event.getY()};
        inverseMatrix.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The brush keeps its on-screen width whatever the fit and the container's zoom.
                float width = strokeWidth / fitMatrix.mapRadius(1f) / getScaleX();
                currentStroke = new Stroke(width, addMode, brushStyle);
                currentStroke.points.add(point);
                currentStroke.drawSegment(maskCanvas, 0);
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentStroke != null) {
                    currentStroke.points.add(point);
                    currentStroke.drawSegment(maskCanvas, currentStroke.points.size() - 1);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (currentStroke != null) {
                    // A new stroke drops the strokes that were undone.
                    while (strokes.size() > appliedStrokes) {
                        strokes.remove(strokes.size() - 1);
                    }
                    strokes.add(currentStroke);
                    appliedStrokes++;
                    currentStroke = null;
                    notifyChanges();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (currentStroke != null) {
                    currentStroke = null;
                    redrawMask();
                }
                break;
        }
        invalidate();
        return true;
    }
}
