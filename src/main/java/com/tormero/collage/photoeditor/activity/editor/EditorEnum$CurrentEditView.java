package com.tormero.collage.photoeditor.activity.editor;

/**
 * Active edit layer: ORIGINAL, or a splash, blur or mosaic mode.
 */
public enum EditorEnum$CurrentEditView {
    ORIGINAL,
    SPLASH_SHAPE,
    SPLASH_DRAW,
    BLUR_SHAPE,
    BLUR_DRAW,
    MOSAIC,
}
