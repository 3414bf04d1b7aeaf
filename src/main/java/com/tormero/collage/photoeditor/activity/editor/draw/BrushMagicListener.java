/*
 * Callback that receives the magic brush model the user picked.
 */
package com.tormero.collage.photoeditor.activity.editor.draw;

import com.tormero.collage.photoeditor.view.DrawBitmapModel;

public interface BrushMagicListener {
    void onMagicBrushSelected(DrawBitmapModel magicBrush);
}
