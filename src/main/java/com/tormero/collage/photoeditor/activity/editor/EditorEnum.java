package com.tormero.collage.photoeditor.activity.editor;

public class EditorEnum {

    /**
     * Blur modes; names match the blur entries of EditorEnum.CurrentEditView.
     */
    public enum BLUR {
        BLUR_SHAPE,
        BLUR_DRAW,
    }

    /**
     * Active edit layer: ORIGINAL, or a splash, blur or mosaic mode.
     */
    public enum CurrentEditView {
        ORIGINAL,
        SPLASH_SHAPE,
        SPLASH_DRAW,
        BLUR_SHAPE,
        BLUR_DRAW,
        MOSAIC,
    }

    /**
     * Choice between the BLUR and MOSAIC variants; declaration order fixes ordinals.
     */
    public enum MOSAIC {
        BLUR,
        MOSAIC,
    }

    /**
     * Splash modes; names match the splash entries of EditorEnum.CurrentEditView.
     */
    public enum SPLASH {
        SPLASH_SHAPE,
        SPLASH_DRAW;
    }
}
