/*
 * Supplies the text tool's fonts as a new list on each call, in a fixed display order.
 */
package com.tormero.collage.photoeditor.col;

import com.tormero.collage.photoeditor.R;
import com.tormero.collage.photoeditor.col.models.Font;

import java.util.ArrayList;
import java.util.List;

/**
 * The fonts the text tool lists, by the family names FontsAdapter requests them under.
 */
public class FontProvider {
    /**
     * Each entry pairs a family name with a drawable resource, and the list order is the order the
     * fonts are shown in.
     */
    public static List<Font> getFonts() {
        List<Font> fonts = new ArrayList<>();
        fonts.add(new Font("Lobster", R.drawable.font_lobster));
        fonts.add(new Font("Pacifico", R.drawable.font_pacifico));
        fonts.add(new Font("Dancing Script", R.drawable.font_dancing_script));
        fonts.add(new Font("Oswald", R.drawable.font_oswald));
        fonts.add(new Font("Bangers", R.drawable.font_bangers));
        fonts.add(new Font("Satisfy", R.drawable.font_satisfy));
        return fonts;
    }
}
