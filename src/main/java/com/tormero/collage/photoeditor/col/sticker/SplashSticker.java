package com.tormero.collage.photoeditor.col.sticker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A splash or blur shape: a mask bitmap whose opaque pixels are inside the shape. The editor's
 * SplashView places it and cuts the photo through it.
 */
public class SplashSticker extends Sticker {
    private final Bitmap shape;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public SplashSticker(Bitmap shape) {
        this.shape = shape;
    }

    public Bitmap getBitmap() {
        return shape;
    }

    @Override
    public int getWidth() {
        return shape.getWidth();
    }

    @Override
    public int getHeight() {
        return shape.getHeight();
    }

    @Override
    protected void drawContent(Canvas canvas) {
        paint.setAlpha(alpha);
        canvas.drawBitmap(shape, 0, 0, paint);
    }
}
