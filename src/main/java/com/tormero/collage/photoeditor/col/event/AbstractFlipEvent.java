/*
 * Base class for sticker icon events that flip the sticker. Press and drag do nothing; on release,
 * the sticker view is flipped in the direction the subclass supplies.
 */
package com.tormero.collage.photoeditor.col.event;

import android.view.MotionEvent;

import com.tormero.collage.photoeditor.col.sticker.StickerIconEvent;
import com.tormero.collage.photoeditor.col.sticker.StickerView;

public abstract class AbstractFlipEvent implements StickerIconEvent {
    @Override
    public void onActionDown(StickerView imageStickerView, MotionEvent motionEvent) {
    }

    @Override
    public void onActionMove(StickerView imageStickerView, MotionEvent motionEvent) {
    }

    /**
     * Subclasses return the value that onActionUp passes to StickerView.flip.
     */
    protected abstract int getFlipDirection();

    @Override
    public void onActionUp(StickerView imageStickerView, MotionEvent motionEvent) {
        imageStickerView.flip(getFlipDirection());
    }
}
