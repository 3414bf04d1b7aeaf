/*
 * Builds the six-photo slant collages. Variant 0 makes straight vertical splits at 1/3 and 0.5,
 * then horizontal slant calls on first arguments 0, 1 and 2 with equal pairs of 0.7, 0.5 and 0.3.
 * Variant 1 swaps the directions and uses first arguments 0, 2 and 4 with 0.3, 0.5 and 0.7. Each
 * sets its own grid_6 drawable, and other indices add nothing.
 */
package com.tormero.collage.photoeditor.col.layout.slant;

import com.tormero.collage.photoeditor.R;
import com.tormero.collage.photoeditor.col.photocollage.Line;

public class SixSlantLayout extends NumberSlantLayout {
    public SixSlantLayout(int variantIndex) {
        super(variantIndex);
    }

    @Override
    public void applyLayout() {
        if (variantIndex == 0) {
            addLine(0, Line.Direction.VERTICAL, 0.33333334f);
            addLine(1, Line.Direction.VERTICAL, 0.5f);
            addSlantLine(0, Line.Direction.HORIZONTAL, 0.7f, 0.7f);
            addSlantLine(1, Line.Direction.HORIZONTAL, 0.5f, 0.5f);
            addSlantLine(2, Line.Direction.HORIZONTAL, 0.3f, 0.3f);
            setThemeResId(R.drawable.grid_6_1);
        } else if (variantIndex != 1) {
        } else {
            addLine(0, Line.Direction.HORIZONTAL, 0.33333334f);
            addLine(1, Line.Direction.HORIZONTAL, 0.5f);
            addSlantLine(0, Line.Direction.VERTICAL, 0.3f, 0.3f);
            addSlantLine(2, Line.Direction.VERTICAL, 0.5f, 0.5f);
            addSlantLine(4, Line.Direction.VERTICAL, 0.7f, 0.7f);
            setThemeResId(R.drawable.grid_6_2);
        }
    }

    @Override
    public int getVariantCount() {
        return 2;
    }
}
