package com.tormero.collage.photoeditor.activity.spiral.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class Util {

    /**
     * Decodes a bitmap resource and stretches it to exactly width x height.
     */
    public static Bitmap decodeScaledBitmap(Context context, int resId, int width, int height) {
        Bitmap decoded = BitmapFactory.decodeResource(context.getResources(), resId);
        Bitmap scaled = Bitmap.createScaledBitmap(decoded, width, height, true);
        if (scaled != decoded) {
            decoded.recycle();
        }
        return scaled;
    }
}
