/*
 * Builds the single thirteen-photo slant collage: variant 0 makes twelve addSlantLine calls, each
 * with an unequal pair such as 0.8 and 0.7, and then sets the grid_13_1 preview; any other index
 * adds nothing.
 */
package com.tormero.collage.photoeditor.col.layout.slant;

import com.tormero.collage.photoeditor.R;
import com.tormero.collage.photoeditor.col.photocollage.Line;

public class ThirteenSlantLayout extends NumberSlantLayout {
    public ThirteenSlantLayout(int variantIndex) {
        super(variantIndex);
    }

    @Override
    public void applyLayout() {
        if (variantIndex != 0) {
            return;
        }
        // The calls run in sequence using first arguments 0 to 3, and there are no straight
        // addLine splits anywhere in this layout.
        addSlantLine(0, Line.Direction.HORIZONTAL, 0.8f, 0.7f);
        addSlantLine(1, Line.Direction.VERTICAL, 0.75f, 0.88f);
        addSlantLine(2, Line.Direction.VERTICAL, 0.9f, 0.65f);
        addSlantLine(3, Line.Direction.VERTICAL, 0.45f, 0.55f);
        addSlantLine(0, Line.Direction.HORIZONTAL, 0.57f, 0.75f);
        addSlantLine(1, Line.Direction.VERTICAL, 0.6f, 0.68f);
        addSlantLine(1, Line.Direction.VERTICAL, 0.65f, 0.45f);
        addSlantLine(0, Line.Direction.HORIZONTAL, 0.55f, 0.45f);
        addSlantLine(1, Line.Direction.VERTICAL, 0.7f, 0.6f);
        addSlantLine(2, Line.Direction.VERTICAL, 0.55f, 0.65f);
        addSlantLine(0, Line.Direction.VERTICAL, 0.65f, 0.7f);
        addSlantLine(0, Line.Direction.VERTICAL, 0.4f, 0.55f);
        setThemeResId(R.drawable.grid_13_1);
    }

    @Override
    public int getVariantCount() {
        return 0;
    }
}
