/*
 * Sticker icon event that ignores press and drag. Its only action happens when the touch is
 * released, when it calls removeCurrentSticker on the StickerView it was given.
 */
package com.tormero.collage.photoeditor.col.event;

import android.view.MotionEvent;

import com.tormero.collage.photoeditor.col.sticker.StickerIconEvent;
import com.tormero.collage.photoeditor.col.sticker.StickerView;

public class DeleteIconEvent implements StickerIconEvent {
    @Override
    public void onActionDown(StickerView imageStickerView, MotionEvent motionEvent) {
    }

    @Override
    public void onActionMove(StickerView imageStickerView, MotionEvent motionEvent) {
    }

    @Override
    public void onActionUp(StickerView imageStickerView, MotionEvent motionEvent) {
        imageStickerView.removeCurrentSticker();
    }
}
