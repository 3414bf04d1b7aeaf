package com.tormero.collage.photoeditor.col.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;

/**
 * Something StickerView draws over the photo: content of getWidth() x getHeight() placed by a
 * matrix (move, scale, rotate), optionally mirrored about its own centre.
 */
public abstract class Sticker {
    private final Matrix matrix = new Matrix();
    private boolean flippedHorizontally;
    private boolean visible = true;
    protected int alpha = 255;
    /** Set by StickerView.addSticker, so property changes can redraw the view themselves. */
    StickerView stickerView;

    public abstract int getWidth();

    public abstract int getHeight();

    /** Draws the content in its own coordinates, 0..getWidth() x 0..getHeight(). */
    protected abstract void drawContent(Canvas canvas);

    public void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        if (flippedHorizontally) {
            canvas.scale(-1, 1, getWidth() / 2f, getHeight() / 2f);
        }
        drawContent(canvas);
        canvas.restore();
    }

    Matrix getMatrix() {
        return matrix;
    }

    /** A hidden sticker is neither drawn nor touched. */
    public void setVisible(boolean visible) {
        this.visible = visible;
        invalidateView();
    }

    boolean isVisible() {
        return visible;
    }

    /** 0..255 */
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateView();
    }

    boolean isFlippedHorizontally() {
        return flippedHorizontally;
    }

    void setFlippedHorizontally(boolean flippedHorizontally) {
        this.flippedHorizontally = flippedHorizontally;
    }

    protected void invalidateView() {
        if (stickerView != null) {
            stickerView.invalidate();
        }
    }

    /** Corners in view coordinates: left-top, right-top, left-bottom, right-bottom (x, y pairs). */
    float[] getMappedCorners() {
        float[] points = {0, 0, getWidth(), 0, 0, getHeight(), getWidth(), getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    PointF getMappedCenterPoint() {
        float[] point = {getWidth() / 2f, getHeight() / 2f};
        matrix.mapPoints(point);
        return new PointF(point[0], point[1]);
    }

    boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] <= getWidth() && point[1] >= 0 && point[1] <= getHeight();
    }
}
