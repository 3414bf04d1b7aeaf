/*
 * Sticker icon event that zooms and rotates the current sticker while the finger drags, and
 * reports the finished zoom when the touch is released. A press alone does nothing.
 */
package com.tormero.collage.photoeditor.col.event;

import android.view.MotionEvent;

import com.tormero.collage.photoeditor.col.sticker.StickerIconEvent;
import com.tormero.collage.photoeditor.col.sticker.StickerView;

public class ZoomIconEvent implements StickerIconEvent {
    @Override
    public void onActionDown(StickerView imageStickerView, MotionEvent motionEvent) {
    }

    @Override
    public void onActionMove(StickerView imageStickerView, MotionEvent motionEvent) {
        // Each move event is passed directly to zoomAndRotateCurrentSticker.
        imageStickerView.zoomAndRotateCurrentSticker(motionEvent);
    }

    @Override
    public void onActionUp(StickerView imageStickerView, MotionEvent motionEvent) {
        // The operation listener is optional; when none is set, release does nothing.
        if (imageStickerView.getOnStickerOperationListener() != null) {
            imageStickerView.getOnStickerOperationListener().onStickerZoomFinished(imageStickerView.getCurrentSticker());
        }
    }
}
