/*
 * Wraps a drawable as a sticker sized at the drawable's intrinsic size.
 */
package com.tormero.collage.photoeditor.col.photocollage;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.tormero.collage.photoeditor.col.sticker.Sticker;

/**
 * An image sticker: the picked sticker bitmap (a BitmapDrawable) at its own size.
 */
public class DrawableSticker extends Sticker {
    private final Drawable drawable;

    public DrawableSticker(Drawable drawable) {
        this.drawable = drawable;
        // getWidth reads the field, so the assignment must come first; bounds start at the origin
        // in the sticker's own coordinates.
        drawable.setBounds(0, 0, getWidth(), getHeight());
    }

    @Override
    public int getWidth() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getHeight() {
        return drawable.getIntrinsicHeight();
    }

    @Override
    protected void drawContent(Canvas canvas) {
        // Alpha is set on each draw so the sticker's current alpha applies.
        drawable.setAlpha(alpha);
        drawable.draw(canvas);
    }
}
