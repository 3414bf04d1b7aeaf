/*
 * Converts dp values to pixel counts using the screen density.
 */
package com.tormero.collage.photoeditor.col.utils;

import android.content.Context;

public class SystemUtil {

    /**
     * Density-independent pixels to whole pixels, rounded.
     */
    public static int dpToPx(Context context, int dp) {
        // Example: 3 dp at density 2.75 is 8.25, rounded to 8.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
