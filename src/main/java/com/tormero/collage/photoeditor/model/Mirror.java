package com.tormero.collage.photoeditor.model;

/**
 * One mirror layout: thumbnail drawable, effect number, view count (2 or 4) and, for two views,
 * the orientation (1 stacked vertically, 0 side by side).
 */
public class Mirror {
    int image;
    int position;
    int dimen;
    int orientation;

    public Mirror(int image, int position, int dimen, int orientation) {
        this.image = image;
        this.position = position;
        this.dimen = dimen;
        this.orientation = orientation;
    }

    public int getImage() {
        return image;
    }

    public int getPosition() {
        return position;
    }

    public int getDimen() {
        return dimen;
    }

    public int getOrientation() {
        return orientation;
    }
}
