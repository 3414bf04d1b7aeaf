/*
 * Names the editing tools and text-menu options the screens switch between; the constants carry no
 * data beyond their names and order.
 */
package com.tormero.collage.photoeditor.col.utils;

/**
 * Every tool of the editing screens.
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
