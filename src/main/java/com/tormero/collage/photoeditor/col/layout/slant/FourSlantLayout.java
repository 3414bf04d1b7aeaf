/*
 * Builds the four-photo slant collages, picking one of seven variants (0 to 6) by variantIndex.
 * Each variant makes three calls, either one straight split followed by two slanted ones, or three
 * slanted ones, and then sets its own grid_4 preview drawable. Any index outside 0 to 6 falls to
 * the default branch and adds nothing.
 */
package com.tormero.collage.photoeditor.col.layout.slant;

import com.tormero.collage.photoeditor.R;
import com.tormero.collage.photoeditor.col.photocollage.Line;

public class FourSlantLayout extends NumberSlantLayout {
    public FourSlantLayout(int variantIndex) {
        super(variantIndex);
    }

    @Override
    public void applyLayout() {
        switch (variantIndex) {
            case 0:
                addLine(0, Line.Direction.HORIZONTAL, 0.5f);
                // Variants 0 to 5 pass each slant call the same fraction twice, here 0.3 and 0.3,
                // then 0.7 and 0.7.
                addSlantLine(0, Line.Direction.VERTICAL, 0.3f, 0.3f);
                addSlantLine(2, Line.Direction.VERTICAL, 0.7f, 0.7f);
                setThemeResId(R.drawable.grid_4_1);
                return;
            case 1:
                // The same as variant 0 with the directions swapped, and with the second slant on
                // first argument 1 instead of 2.
                addLine(0, Line.Direction.VERTICAL, 0.5f);
                addSlantLine(0, Line.Direction.HORIZONTAL, 0.3f, 0.3f);
                addSlantLine(1, Line.Direction.HORIZONTAL, 0.7f, 0.7f);
                setThemeResId(R.drawable.grid_4_2);
                return;
            case 2:
                // 0.6666667f is 2/3 as a float; every fraction in this variant uses it.
                addLine(0, Line.Direction.HORIZONTAL, 0.6666667f);
                addSlantLine(0, Line.Direction.VERTICAL, 0.6666667f, 0.6666667f);
                addSlantLine(2, Line.Direction.VERTICAL, 0.6666667f, 0.6666667f);
                setThemeResId(R.drawable.grid_4_3);
                return;
            case 3:
                // 0.33333334f is 1/3 as a float; this mirrors variant 2 using that fraction
                // instead of 2/3.
                addLine(0, Line.Direction.HORIZONTAL, 0.33333334f);
                addSlantLine(0, Line.Direction.VERTICAL, 0.33333334f, 0.33333334f);
                addSlantLine(2, Line.Direction.VERTICAL, 0.33333334f, 0.33333334f);
                setThemeResId(R.drawable.grid_4_4);
                return;
            case 4:
                // Two straight splits at 1/3 and then 0.5, followed by one slant call; variant 5
                // repeats this with the directions swapped.
                addLine(0, Line.Direction.HORIZONTAL, 0.33333334f);
                addLine(1, Line.Direction.HORIZONTAL, 0.5f);
                addSlantLine(1, Line.Direction.VERTICAL, 0.5f, 0.5f);
                setThemeResId(R.drawable.grid_4_5);
                return;
            case 5:
                addLine(0, Line.Direction.VERTICAL, 0.33333334f);
                addLine(1, Line.Direction.VERTICAL, 0.5f);
                addSlantLine(1, Line.Direction.HORIZONTAL, 0.5f, 0.5f);
                setThemeResId(R.drawable.grid_4_6);
                return;
            case 6:
                // The only variant made entirely of slant calls with unequal pairs, such as 0.7
                // and 0.3.
                addSlantLine(0, Line.Direction.HORIZONTAL, 0.7f, 0.3f);
                addSlantLine(0, Line.Direction.VERTICAL, 0.3f, 0.5f);
                addSlantLine(2, Line.Direction.VERTICAL, 0.5f, 0.7f);
                setThemeResId(R.drawable.grid_4_7);
                return;
            default:
                return;
        }
    }

    @Override
    public int getVariantCount() {
        return 6;
    }
}
