/*
 * Builds the single eleven-photo slant collage: only variant 0 adds anything, making ten
 * alternating addLine and addSlantLine calls and then setting the grid_11_1 preview, while any
 * other index leaves the layout without splits or a preview drawable.
 */
package com.tormero.collage.photoeditor.col.layout.slant;

import com.tormero.collage.photoeditor.R;
import com.tormero.collage.photoeditor.col.photocollage.Line;

public class ElevenSlantLayout extends NumberSlantLayout {
    public ElevenSlantLayout(int variantIndex) {
        super(variantIndex);
    }

    @Override
    public void applyLayout() {
        if (variantIndex != 0) {
            return;
        }
        // addSlantLine takes two fractions where addLine takes one; here the slant pairs are all
        // unequal, for example 0.7 and 0.6.
        addLine(0, Line.Direction.HORIZONTAL, 0.5f);
        addSlantLine(1, Line.Direction.VERTICAL, 0.7f, 0.6f);
        addLine(2, Line.Direction.HORIZONTAL, 0.5f);
        addSlantLine(1, Line.Direction.VERTICAL, 0.45f, 0.72f);
        addLine(2, Line.Direction.HORIZONTAL, 0.5f);
        addSlantLine(0, Line.Direction.VERTICAL, 0.6f, 0.7f);
        addLine(2, Line.Direction.HORIZONTAL, 0.5f);
        addSlantLine(0, Line.Direction.VERTICAL, 0.72f, 0.45f);
        addLine(2, Line.Direction.HORIZONTAL, 0.5f);
        addLine(0, Line.Direction.HORIZONTAL, 0.5f);
        setThemeResId(R.drawable.grid_11_1);
    }

    @Override
    public int getVariantCount() {
        return 1;
    }
}
