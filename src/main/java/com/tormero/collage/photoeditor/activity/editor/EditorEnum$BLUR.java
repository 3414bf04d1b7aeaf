package com.tormero.collage.photoeditor.activity.editor;

/**
 * Blur modes; names match the blur entries of EditorEnum$CurrentEditView.
 */
public enum EditorEnum$BLUR {
    BLUR_SHAPE,
    BLUR_DRAW,
}
