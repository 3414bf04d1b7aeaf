package com.tormero.collage.photoeditor.activity.editor;

/**
 * Splash modes; names match the splash entries of EditorEnum$CurrentEditView.
 */
public enum EditorEnum$SPLASH {
    SPLASH_SHAPE,
    SPLASH_DRAW;
}
