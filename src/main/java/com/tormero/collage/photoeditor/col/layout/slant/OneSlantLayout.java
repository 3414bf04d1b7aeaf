/*
 * Builds the one-photo slant variants by index: 0 and 1 make a horizontal or a vertical slant
 * split with the pair 0.56 and 0.44, 2 cuts corner to corner with that pair given twice, 3 calls
 * cutArea(0, 1, 2), and other indices do nothing. No preview drawable is set.
 */
package com.tormero.collage.photoeditor.col.layout.slant;

import com.tormero.collage.photoeditor.col.photocollage.Line;

public class OneSlantLayout extends NumberSlantLayout {
    public OneSlantLayout(int variantIndex) {
        super(variantIndex);
    }

    @Override
    public void applyLayout() {
        if (variantIndex == 0) {
            addSlantLine(0, Line.Direction.HORIZONTAL, 0.56f, 0.44f);
        } else if (variantIndex == 1) {
            addSlantLine(0, Line.Direction.VERTICAL, 0.56f, 0.44f);
        } else if (variantIndex == 2) {
            cutAreaCornerToCorner(0, 0.56f, 0.44f, 0.56f, 0.44f);
        } else if (variantIndex != 3) {
        } else {
            cutArea(0, 1, 2);
        }
    }

    @Override
    public int getVariantCount() {
        return 4;
    }
}
