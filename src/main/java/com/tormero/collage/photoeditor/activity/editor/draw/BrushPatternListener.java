/*
 * Callback that receives the pattern Drawable the user picked.
 */
package com.tormero.collage.photoeditor.activity.editor.draw;

import android.graphics.drawable.Drawable;

public interface BrushPatternListener {
    void onPatternSelected(Drawable drawable);
}
