/*
 * Builds the seven-photo slant collage: variant 0 makes straight vertical splits at 1/3 and then
 * 0.5, then four horizontal slant calls with equal pairs on first arguments 0, 1, 3 and 2, and
 * sets grid_7_1; any other index adds nothing.
 */
package com.tormero.collage.photoeditor.col.layout.slant;

import com.tormero.collage.photoeditor.R;
import com.tormero.collage.photoeditor.col.photocollage.Line;

public class SevenSlantLayout extends NumberSlantLayout {
    public SevenSlantLayout(int variantIndex) {
        super(variantIndex);
    }

    @Override
    public void applyLayout() {
        if (variantIndex != 0) {
            return;
        }
        addLine(0, Line.Direction.VERTICAL, 0.33333334f);
        addLine(1, Line.Direction.VERTICAL, 0.5f);
        addSlantLine(0, Line.Direction.HORIZONTAL, 0.5f, 0.5f);
        addSlantLine(1, Line.Direction.HORIZONTAL, 0.33f, 0.33f);
        addSlantLine(3, Line.Direction.HORIZONTAL, 0.5f, 0.5f);
        addSlantLine(2, Line.Direction.HORIZONTAL, 0.5f, 0.5f);
        setThemeResId(R.drawable.grid_7_1);
    }

    @Override
    public int getVariantCount() {
        return 2;
    }
}
