package com.tormero.collage.photoeditor.col.layout.slant;

import com.tormero.collage.photoeditor.col.photocollage.PhotoCollageLayout;

/**
 * A slant layout for a given photo count; variantIndex picks which of the count's shapes
 * applyLayout builds.
 */
public abstract class NumberSlantLayout extends PhotoCollageLayout {
    protected int variantIndex;

    public NumberSlantLayout(int variantIndex) {
        this.variantIndex = variantIndex;
    }

    public abstract int getVariantCount();
}
