package com.tormero.collage.photoeditor.col.photocollage;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * One photo of the collage: its drawable, the area it is clipped to and the matrix that places it.
 * The matrix is made of the photo's turn and flips (orientation), then a scale and a move; fit()
 * scales it to cover the area, centred.
 */
public class PhotoCollagePiece {
    private Drawable drawable;
    private PhotoCollageLayout.Area area;
    private final Matrix matrix = new Matrix();
    private final Matrix orientation = new Matrix();
    private String path = "";

    PhotoCollagePiece(Drawable drawable, PhotoCollageLayout.Area area) {
        this.drawable = drawable;
        this.area = area;
        fit();
    }

    public Drawable getDrawable() {
        return drawable;
    }

    /**
     * Shows another drawable; one of another size is fitted to the area again.
     */
    public void setDrawable(Drawable drawable) {
        boolean sameSize = drawable.getIntrinsicWidth() == this.drawable.getIntrinsicWidth()
                && drawable.getIntrinsicHeight() == this.drawable.getIntrinsicHeight();
        this.drawable = drawable;
        if (!sameSize) {
            fit();
        }
    }

    public String getPath() {
        return path;
    }

    void setPath(String path) {
        this.path = path;
    }

    public PhotoCollageLayout.Area getArea() {
        return area;
    }

    void setArea(PhotoCollageLayout.Area area) {
        this.area = area;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    Matrix getOrientation() {
        return orientation;
    }

    /**
     * The photo's rectangle as it shows in the view.
     */
    public RectF getMappedBounds() {
        RectF r = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(r);
        return r;
    }

    public boolean contains(float x, float y) {
        return area.contains(x, y);
    }

    /**
     * Centres the photo, turned and flipped as it is, and scales it to just cover the area.
     */
    public void fit() {
        matrix.set(fittedMatrix());
    }

    void rotate(float degrees) {
        orientation.postRotate(degrees);
        fit();
    }

    void flip(boolean horizontally) {
        orientation.postScale(horizontally ? -1 : 1, horizontally ? 1 : -1);
        fit();
    }

    /**
     * Exchanges photos (with their paths, turns and flips) with another piece; both fit again.
     */
    void swapWith(PhotoCollagePiece other) {
        Drawable d = drawable;
        drawable = other.drawable;
        other.drawable = d;
        String p = path;
        path = other.path;
        other.path = p;
        Matrix o = new Matrix(orientation);
        orientation.set(other.orientation);
        other.orientation.set(o);
        fit();
        other.fit();
    }

    void resetOrientation() {
        orientation.reset();
    }

    Matrix fittedMatrix() {
        Matrix m = new Matrix();
        float w = drawable.getIntrinsicWidth();
        float h = drawable.getIntrinsicHeight();
        m.postTranslate(-w / 2, -h / 2);
        m.postConcat(orientation);
        RectF turned = new RectF(0, 0, w, h);
        m.mapRect(turned);
        RectF target = area.getBounds();
        float scale = Math.max(target.width() / turned.width(), target.height() / turned.height());
        m.postScale(scale, scale);
        m.postTranslate(target.centerX(), target.centerY());
        return m;
    }

    /**
     * The matrix moved and scaled up as little as needed for the photo to cover the area again.
     */
    Matrix coveringMatrix() {
        Matrix m = new Matrix(matrix);
        RectF target = area.getBounds();
        RectF shown = getMappedBounds();
        float scale = Math.max(target.width() / shown.width(), target.height() / shown.height());
        if (scale > 1) {
            m.postScale(scale, scale, target.centerX(), target.centerY());
            shown = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            m.mapRect(shown);
        }
        float dx = 0, dy = 0;
        if (shown.left > target.left) {
            dx = target.left - shown.left;
        } else if (shown.right < target.right) {
            dx = target.right - shown.right;
        }
        if (shown.top > target.top) {
            dy = target.top - shown.top;
        } else if (shown.bottom < target.bottom) {
            dy = target.bottom - shown.bottom;
        }
        m.postTranslate(dx, dy);
        return m;
    }

    boolean coversArea() {
        RectF target = new RectF(area.getBounds());
        target.inset(0.5f, 0.5f);
        return getMappedBounds().contains(target);
    }

    void draw(Canvas canvas) {
        canvas.save();
        canvas.clipPath(area.getPath());
        canvas.concat(matrix);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        canvas.restore();
    }
}
