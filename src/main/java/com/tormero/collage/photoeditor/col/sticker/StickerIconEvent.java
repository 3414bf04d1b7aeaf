package com.tormero.collage.photoeditor.col.sticker;

import android.view.MotionEvent;

/**
 * What a corner icon of the selected sticker does while it is pressed, dragged and released.
 */
public interface StickerIconEvent {
    void onActionDown(StickerView stickerView, MotionEvent event);

    void onActionMove(StickerView stickerView, MotionEvent event);

    void onActionUp(StickerView stickerView, MotionEvent event);
}
