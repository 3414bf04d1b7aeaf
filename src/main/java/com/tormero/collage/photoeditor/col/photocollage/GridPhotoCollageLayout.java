package com.tormero.collage.photoeditor.col.photocollage;

import com.tormero.collage.photoeditor.R;

/**
 * A plain grid for a photo count that has no slant layout: about the square root of the count in
 * rows, the lower rows taking one photo more when the count does not divide evenly.
 */
public class GridPhotoCollageLayout extends PhotoCollageLayout {
    private final int count;

    public GridPhotoCollageLayout(int count) {
        this.count = count;
    }

    @Override
    public void applyLayout() {
        int rows = Math.max(1, Math.round((float) Math.sqrt(count)));
        cutArea(0, rows - 1, 0);
        // rows are cut top to bottom; the row being cut comes right after the pieces above it
        int index = 0;
        for (int row = 0; row < rows; row++) {
            int columns = count / rows + (row >= rows - count % rows ? 1 : 0);
            cutArea(index, 0, columns - 1);
            index += columns;
        }
        setThemeResId(R.drawable.grid_straight);
    }
}
