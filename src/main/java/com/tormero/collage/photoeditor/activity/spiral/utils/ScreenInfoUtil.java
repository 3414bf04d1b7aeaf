package com.tormero.collage.photoeditor.activity.spiral.utils;

import android.content.Context;

/**
 * Screen size in pixels and dp conversion, from the context's display metrics.
 */
public class ScreenInfoUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Rounded to the nearest pixel, so 80 dp at density 3 gives 240.
     */
    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
