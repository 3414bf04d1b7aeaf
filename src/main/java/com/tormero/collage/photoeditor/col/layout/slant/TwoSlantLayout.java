/*
 * Records the two-photo slant collage: one cut of the whole square, with the thumbnail chosen by
 * variantIndex.
 */
package com.tormero.collage.photoeditor.col.layout.slant;

import com.tormero.collage.photoeditor.R;
import com.tormero.collage.photoeditor.col.photocollage.Line;

public class TwoSlantLayout extends NumberSlantLayout {
    public TwoSlantLayout(int variantIndex) {
        super(variantIndex);
    }

    @Override
    public void applyLayout() {
        // One 0.56 to 0.44 slant, across in variant 0 and down in variant 1.
        if (variantIndex == 0) {
            // Position 0 is the whole square; the left end sits 0.56 of the height down, the right
            // end 0.44.
            addSlantLine(0, Line.Direction.HORIZONTAL, 0.56f, 0.44f);
            setThemeResId(R.drawable.grid_2_1);
        } else if (variantIndex == 1) {
            addSlantLine(0, Line.Direction.VERTICAL, 0.56f, 0.44f);
            setThemeResId(R.drawable.grid_2_2);
        }
    }

    @Override
    public int getVariantCount() {
        // Any other variantIndex records no cut and leaves one area.
        return 2;
    }
}
