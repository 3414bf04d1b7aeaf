package com.tormero.collage.photoeditor.col.layout.slant;

import com.tormero.collage.photoeditor.R;
import com.tormero.collage.photoeditor.col.photocollage.Line;

public class TwelveSlantLayout extends NumberSlantLayout {
    public TwelveSlantLayout(int variantIndex) {
        super(variantIndex);
    }

    @Override
    public void applyLayout() {
        // The slants come first; each grid cut then takes the top-left band left, whose index is
        // the number of areas above it.
        switch (variantIndex) {
            case 0:
                // four slanted rows of three
                addSlantLine(0, Line.Direction.HORIZONTAL, 0.27f, 0.23f);
                addSlantLine(1, Line.Direction.HORIZONTAL, 0.36f, 0.3f);
                addSlantLine(2, Line.Direction.HORIZONTAL, 0.5f, 0.45f);
                cutArea(0, 0, 2);
                cutArea(3, 0, 2);
                cutArea(6, 0, 2);
                cutArea(9, 0, 2);
                setThemeResId(R.drawable.grid_12_1);
                break;
            case 1:
                // four slanted columns of three
                addSlantLine(0, Line.Direction.VERTICAL, 0.27f, 0.23f);
                addSlantLine(1, Line.Direction.VERTICAL, 0.36f, 0.3f);
                addSlantLine(2, Line.Direction.VERTICAL, 0.5f, 0.45f);
                cutArea(0, 2, 0);
                cutArea(1, 2, 0);
                cutArea(2, 2, 0);
                cutArea(3, 2, 0);
                setThemeResId(R.drawable.grid_12_2);
                break;
            case 2:
                // three slanted rows of four
                addSlantLine(0, Line.Direction.HORIZONTAL, 0.36f, 0.3f);
                addSlantLine(1, Line.Direction.HORIZONTAL, 0.5f, 0.55f);
                cutArea(0, 0, 3);
                cutArea(4, 0, 3);
                cutArea(8, 0, 3);
                setThemeResId(R.drawable.grid_12_3);
                break;
        }
    }

    @Override
    public int getVariantCount() {
        return 3;
    }
}
