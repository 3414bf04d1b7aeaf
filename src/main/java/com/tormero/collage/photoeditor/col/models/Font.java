package com.tormero.collage.photoeditor.col.models;

/**
 * A font offered in the text tool: its family name, as the font provider knows it, and the
 * drawable shown in the list.
 */
public class Font {
    private final String fontName;
    private final int fontThumb;

    public Font(String fontName, int fontThumb) {
        this.fontName = fontName;
        this.fontThumb = fontThumb;
    }

    public String getFontName() {
        return fontName;
    }

    public int getFontThumb() {
        return fontThumb;
    }
}
