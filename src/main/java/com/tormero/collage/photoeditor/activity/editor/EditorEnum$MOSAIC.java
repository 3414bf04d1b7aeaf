package com.tormero.collage.photoeditor.activity.editor;

/**
 * Choice between the BLUR and MOSAIC variants; declaration order fixes ordinals.
 */
public enum EditorEnum$MOSAIC {
    BLUR,
    MOSAIC,
}
