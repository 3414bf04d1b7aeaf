/*
 * Builds six three-photo slant collages, chosen by variantIndex. Variants 0 to 3 add a straight
 * split at 0.5 and then one slant call in the other direction on first argument 0 or 1. Variants 4
 * and 5 use two slant calls that reuse the 0.44 and 0.56 pair, giving it in opposite orders for
 * the two directions. Each sets its own grid_3 drawable, and indices above 5 add nothing.
 */
package com.tormero.collage.photoeditor.col.layout.slant;

import com.tormero.collage.photoeditor.R;
import com.tormero.collage.photoeditor.col.photocollage.Line;

public class ThreeSlantLayout extends NumberSlantLayout {
    public ThreeSlantLayout(int variantIndex) {
        super(variantIndex);
    }

    @Override
    public void applyLayout() {
        switch (variantIndex) {
            case 0:
                addLine(0, Line.Direction.HORIZONTAL, 0.5f);
                addSlantLine(0, Line.Direction.VERTICAL, 0.56f, 0.44f);
                setThemeResId(R.drawable.grid_3_1);
                break;
            case 1:
                addLine(0, Line.Direction.HORIZONTAL, 0.5f);
                // Differs from variant 0 only in the first argument of the slant call: 1 instead
                // of 0.
                addSlantLine(1, Line.Direction.VERTICAL, 0.56f, 0.44f);
                setThemeResId(R.drawable.grid_3_2);
                break;
            case 2:
                // Variants 2 and 3 swap the directions used in variants 0 and 1 and keep the same
                // fractions.
                addLine(0, Line.Direction.VERTICAL, 0.5f);
                addSlantLine(0, Line.Direction.HORIZONTAL, 0.56f, 0.44f);
                setThemeResId(R.drawable.grid_3_3);
                break;
            case 3:
                addLine(0, Line.Direction.VERTICAL, 0.5f);
                addSlantLine(1, Line.Direction.HORIZONTAL, 0.56f, 0.44f);
                setThemeResId(R.drawable.grid_3_4);
                break;
            case 4:
                // The horizontal slant gets 0.44 then 0.56, while the vertical gets 0.56 then
                // 0.44.
                addSlantLine(0, Line.Direction.HORIZONTAL, 0.44f, 0.56f);
                addSlantLine(0, Line.Direction.VERTICAL, 0.56f, 0.44f);
                setThemeResId(R.drawable.grid_3_5);
                break;
            case 5:
                // Reverses the call order of variant 4 and uses first argument 1 for the
                // horizontal slant.
                addSlantLine(0, Line.Direction.VERTICAL, 0.56f, 0.44f);
                addSlantLine(1, Line.Direction.HORIZONTAL, 0.44f, 0.56f);
                setThemeResId(R.drawable.grid_3_6);
                break;
        }
    }

    @Override
    public int getVariantCount() {
        return 6;
    }
}
