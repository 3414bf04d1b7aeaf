package com.tormero.collage.photoeditor.col.photocollage;

import com.tormero.collage.photoeditor.col.layout.slant.SlantLayoutHelper;

import java.util.List;

public class PhotoCollageUtils {
    /**
     * New layouts for the given photo count: the count's slant layouts, or a plain grid when it
     * has none.
     */
    public static List<PhotoCollageLayout> getPhotoCollageLayouts(int count) {
        List<PhotoCollageLayout> layouts = SlantLayoutHelper.createLayouts(count);
        if (layouts.isEmpty()) {
            layouts.add(new GridPhotoCollageLayout(count));
        }
        return layouts;
    }
}
