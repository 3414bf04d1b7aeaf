package com.tormero.collage.photoeditor.col.photocollage;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.tormero.collage.photoeditor.col.sticker.StickerIconEvent;

/**
 * A round icon StickerView draws on one corner of the selected sticker; touching it runs its event.
 * Positions: 0 left-top, 1 right-top, 2 left-bottom, 3 right-bottom.
 */
public class BitmapStickerIcon {
    private final Drawable drawable;
    private final int position;
    private final String tag;
    private StickerIconEvent iconEvent;

    public BitmapStickerIcon(Drawable drawable, int position, String tag) {
        this.drawable = drawable;
        this.position = position;
        this.tag = tag;
    }

    public void setIconEvent(StickerIconEvent iconEvent) {
        this.iconEvent = iconEvent;
    }

    public StickerIconEvent getIconEvent() {
        return iconEvent;
    }

    public int getPosition() {
        return position;
    }

    /** Draws the icon as a circle of the given radius centred on (x, y). */
    public void draw(Canvas canvas, float x, float y, float radius) {
        drawable.setBounds(Math.round(x - radius), Math.round(y - radius), Math.round(x + radius), Math.round(y + radius));
        drawable.draw(canvas);
    }
}
