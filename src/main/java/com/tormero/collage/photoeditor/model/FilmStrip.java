/*
 * Holds three ints, layout, title and type, set together by the constructor and changeable one by
 * one; nothing checks their values.
 */
package com.tormero.collage.photoeditor.model;

public class FilmStrip {
    int layout;
    int title;
    int type;

    /**
     * Argument order is layout, title, type; swapping two of the ints still compiles.
     */
    public FilmStrip(int layout, int title, int type) {
        this.layout = layout;
        this.title = title;
        this.type = type;
    }

    public int getLayout() {
        return this.layout;
    }

    public int getTitle() {
        return this.title;
    }

    public int getType() {
        return this.type;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    public void setTitle(int title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }
}
