/*
 * Records finger strokes as Stroke objects and redraws the whole list on each onDraw. ACTION_DOWN
 * builds a stroke from the brush settings of that moment and clears the redo list, ACTION_MOVE
 * extends its path and stamps, and ACTION_UP ends it. undo and redo move strokes between two
 * lists, and later setting changes never alter strokes already made. All strokes share one
 * offscreen layer, so eraser strokes can clear earlier ones.
 */
package com.tormero.collage.photoeditor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The brush overlay: strokes drawn with a finger in one of the modes line (colour or pattern),
 * neon, magic (images stamped along the stroke) and dash, or rubbed out with the eraser.
 * Strokes can be undone and redone.
 */
public class BrushDrawingView extends View {
    /**
     * setDrawMode takes these numbers and getBrushDrawingMode returns them; MODE_ERASER is never
     * stored in drawMode but is reported while eraser is set.
     */
    private static final int MODE_LINE = 1;
    private static final int MODE_NEON = 2;
    private static final int MODE_MAGIC = 3;
    private static final int MODE_ERASER = 4;
    private static final int MODE_DASH = 5;

    /**
     * strokes is drawn oldest first; redoStrokes keeps the most recently undone stroke last, so
     * redo restores strokes in reverse order of undo.
     */
    private final List<Stroke> strokes = new ArrayList<>();
    private final List<Stroke> redoStrokes = new ArrayList<>();
    private final Random random = new Random();

    /**
     * Off by default, so touches are ignored until setBrushDrawingMode(true) or enableEraser is
     * called.
     */
    private boolean brushDrawingMode;
    private boolean eraser;
    private int drawMode = MODE_LINE;
    private float brushSize = 25;
    private float brushEraserSize = 50;
    private int brushColor = Color.WHITE;
    private Shader brushPattern;
    /**
     * Read only when a stroke starts in magic mode; if it is null then, the stroke has no brush
     * and draws its path with the plain paint.
     */
    private DrawBitmapModel currentMagicBrush;

    /**
     * Non-null only between ACTION_DOWN and ACTION_UP or ACTION_CANCEL; lastX and lastY hold the
     * previous touch point, which is the curve's control point.
     */
    private Stroke currentStroke;
    private float lastX;
    private float lastY;

    public BrushDrawingView(Context context) {
        this(context, null);
    }

    public BrushDrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 1 line, 2 neon, 3 magic, 5 dash; leaves the eraser. */
    public void setDrawMode(int drawMode) {
        this.drawMode = drawMode;
        this.eraser = false;
    }

    /** The draw mode, or 4 while the eraser is on. */
    public int getBrushDrawingMode() {
        return eraser ? MODE_ERASER : drawMode;
    }

    /** Turns drawing by touch on or off. */
    public void setBrushDrawingMode(boolean brushDrawingMode) {
        this.brushDrawingMode = brushDrawingMode;
    }

    /**
     * Also turns touch drawing on, so the eraser works even while drawing was off; setDrawMode
     * turns the eraser off again.
     */
    public void enableEraser() {
        eraser = true;
        brushDrawingMode = true;
    }

    public void setBrushSize(float brushSize) {
        this.brushSize = brushSize;
    }

    public void setBrushEraserSize(float brushEraserSize) {
        this.brushEraserSize = brushEraserSize;
    }

    public void setBrushColor(int brushColor) {
        this.brushColor = brushColor;
        this.brushPattern = null;
    }

    /** Line strokes are painted with this image, tiled. */
    public void setBrushDrawable(Drawable drawable) {
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            int width = Math.max(1, drawable.getIntrinsicWidth());
            int height = Math.max(1, drawable.getIntrinsicHeight());
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(new Canvas(bitmap));
        }
        // The pattern overrides the colour for line strokes until setBrushColor is called, and
        // every stroke made meanwhile shares this one shader.
        brushPattern = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    }

    public void setCurrentMagicBrush(DrawBitmapModel currentMagicBrush) {
        this.currentMagicBrush = currentMagicBrush;
    }

    public int getSizeOfPaths() {
        return strokes.size();
    }

    /** Drops the last n strokes for good (not redoable). */
    public void removeLastPaths(int n) {
        // Stops early once the list is empty, so an n larger than the count just clears it;
        // redoStrokes is left as it is.
        for (int i = 0; i < n && !strokes.isEmpty(); i++) {
            strokes.remove(strokes.size() - 1);
        }
        invalidate();
    }

    public void undo() {
        if (!strokes.isEmpty()) {
            redoStrokes.add(strokes.remove(strokes.size() - 1));
            invalidate();
        }
    }

    public void redo() {
        if (!redoStrokes.isEmpty()) {
            strokes.add(redoStrokes.remove(redoStrokes.size() - 1));
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The eraser clears what lies below it inside this layer only, not the photo under the view.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        for (Stroke stroke : strokes) {
            stroke.draw(canvas);
        }
        canvas.restoreToCount(layer);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!brushDrawingMode) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The stroke's paints are fixed here, so a later colour or size change affects
                // only new strokes.
                currentStroke = newStroke();
                currentStroke.path.moveTo(x, y);
                currentStroke.stamp(x, y);
                strokes.add(currentStroke);
                // A new stroke empties the redo list, so strokes undone before it cannot be
                // redone.
                redoStrokes.clear();
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentStroke != null) {
                    // Curves to the midpoint of the last two touch points, using the last point as
                    // control, which smooths the sampled moves; last (0,0) and now (10,4) give
                    // quadTo(0, 0, 5, 2).
                    currentStroke.path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                    currentStroke.stampAlong(x, y);
                    lastX = x;
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (currentStroke != null) {
                    // Joins the path to the lift point; the 0.1 px offset gives a tap with no
                    // moves a non-empty segment, so the round cap draws a dot.
                    currentStroke.path.lineTo(x + 0.1f, y);
                    currentStroke = null;
                }
                break;
        }
        invalidate();
        return true;
    }

    private Stroke newStroke() {
        // Taken from getBrushDrawingMode, so an active eraser overrides the chosen draw mode.
        int mode = getBrushDrawingMode();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(brushSize);
        paint.setColor(brushColor);
        Paint corePaint = null;
        switch (mode) {
            case MODE_ERASER:
                // CLEAR zeroes the pixels the stroke covers inside the layer saved in onDraw,
                // removing earlier strokes there.
                paint.setStrokeWidth(brushEraserSize);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                break;
            case MODE_LINE:
                if (brushPattern != null) {
                    paint.setShader(brushPattern);
                }
                break;
            case MODE_NEON:
                // A blurred glow in the colour with a white core.
                paint.setMaskFilter(new BlurMaskFilter(brushSize / 2, BlurMaskFilter.Blur.NORMAL));
                // The core copies the glow paint, drops the blur and narrows to a third; for size
                // 30 the glow blurs by 15 px and the core is 10 px wide.
                corePaint = new Paint(paint);
                corePaint.setMaskFilter(null);
                corePaint.setColor(Color.WHITE);
                corePaint.setStrokeWidth(brushSize / 3);
                break;
            case MODE_DASH:
                // Butt caps keep the gaps as set, since round caps would lengthen each dash by the
                // stroke width; size 20 gives 40 px dashes and 30 px gaps.
                paint.setStrokeCap(Paint.Cap.BUTT);
                paint.setPathEffect(new DashPathEffect(new float[]{brushSize * 2, brushSize * 1.5f}, 0));
                break;
        }
        // Magic stamps are spaced and scaled to twice the brush size, and a brush is passed only
        // in magic mode.
        return new Stroke(paint, corePaint, mode == MODE_MAGIC ? currentMagicBrush : null, brushSize * 2);
    }

    /** One finger stroke: a path drawn with its paints, or the stamps of a magic brush. */
    private class Stroke {
        final Path path = new Path();
        final Paint paint;
        final Paint corePaint;
        final DrawBitmapModel magicBrush;
        final float stampSize;
        final List<float[]> stamps = new ArrayList<>();
        final Paint stampPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        Stroke(Paint paint, Paint corePaint, DrawBitmapModel magicBrush, float stampSize) {
            this.paint = paint;
            this.corePaint = corePaint;
            this.magicBrush = magicBrush;
            this.stampSize = stampSize;
        }

        /** Stamps the next frame of the magic brush centred on (x, y); {x, y, frame, angle}. */
        void stamp(float x, float y) {
            if (magicBrush != null && magicBrush.getFrameCount() > 0) {
                float angle = magicBrush.isRotate() ? random.nextInt(360) : 0;
                // Frames cycle by stamp count: with 3 frames, stamps 0, 1, 2, 3 use frames 0, 1,
                // 2, 0. A brush with no frames adds nothing, so its stroke draws nothing.
                stamps.add(new float[]{x, y, stamps.size() % magicBrush.getFrameCount(), angle});
            }
        }

        /** Stamps from the last stamp towards (x, y), one stamp size apart. */
        void stampAlong(float x, float y) {
            // Also returns when the first stamp was skipped, so a frameless brush never enters the
            // loop.
            if (magicBrush == null || stamps.isEmpty()) {
                return;
            }
            float[] last = stamps.get(stamps.size() - 1);
            float distance = (float) Math.hypot(x - last[0], y - last[1]);
            // Each pass places a stamp exactly stampSize further towards the touch, and a
            // remainder shorter than that waits for later moves; with stampSize 50, last stamp at
            // (0,0) and touch at (120,0), stamps land at 50 and 100, leaving 20.
            while (distance >= stampSize) {
                float t = stampSize / distance;
                stamp(last[0] + (x - last[0]) * t, last[1] + (y - last[1]) * t);
                last = stamps.get(stamps.size() - 1);
                distance = (float) Math.hypot(x - last[0], y - last[1]);
            }
        }

        void draw(Canvas canvas) {
            if (magicBrush != null) {
                Matrix matrix = new Matrix();
                for (float[] stamp : stamps) {
                    Bitmap frame = magicBrush.getFrame((int) stamp[2]);
                    // Scales the frame so its longer side equals stampSize, centres it on the
                    // point, then rotates it about that point.
                    float scale = stampSize / Math.max(frame.getWidth(), frame.getHeight());
                    matrix.setScale(scale, scale);
                    matrix.postTranslate(stamp[0] - frame.getWidth() * scale / 2, stamp[1] - frame.getHeight() * scale / 2);
                    matrix.postRotate(stamp[3], stamp[0], stamp[1]);
                    canvas.drawBitmap(frame, matrix, stampPaint);
                }
                return;
            }
            canvas.drawPath(path, paint);
            // Neon draws the white core over the glow; other modes have no core paint.
            if (corePaint != null) {
                canvas.drawPath(path, corePaint);
            }
        }
    }
}
