package com.tormero.collage.photoeditor.model;

/**
 * One background pattern of a downloaded pattern pack: the thumbnail shown in the list and the
 * image file that is drawn.
 */
public class SubPattern {
    String thumb;
    String path;

    public SubPattern(String thumb, String path) {
        this.thumb = thumb;
        this.path = path;
    }

    public String getThumb() {
        return thumb;
    }

    public String getPath() {
        return path;
    }
}
