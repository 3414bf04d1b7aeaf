package com.tormero.collage.photoeditor.col.utils;

/**
 * Every tool of the editing screens. The order is relied on: PhotoCollageActivity switches on
 * ordinal() (FILTER 5, CROP 7, ROTATE 20, H_FLIP 21, V_FLIP 22, REPLACE 23).
 */
public enum ToolType {
    NONE,
    BRUSH,
    TEXT,
    ADJUST,
    STICKER,
    FILTER,
    RATIO,
    CROP,
    BACKGROUND,
    BORDER,
    LAYOUT,
    PIECE,
    INSTA,
    SPLASH,
    BLUR,
    MOSAIC,
    BEAUTY,
    OVERLAY,
    ORIGINAL,
    WATERMARK,
    ROTATE,
    H_FLIP,
    V_FLIP,
    REPLACE,
    Cancel,
    TextMenu,
    Keyboard,
    Font,
    ColorText,
    Style,
    BG,
    Align
}
