package com.tormero.collage.photoeditor.activity.spiral.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

public class BitmapUtils {

    /**
     * Decodes the photo at path upright (EXIF orientation applied) as a mutable ARGB_8888 bitmap
     * that fits inside maxWidth x maxHeight with its aspect ratio kept. Smaller photos keep their
     * size. Returns null when the file cannot be decoded.
     */
    public static Bitmap decodeSampledBitmap(Context context, String path, int maxWidth, int maxHeight) {
        int rotation = readRotation(path);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int width = options.outWidth;
        int height = options.outHeight;
        if (rotation == 90 || rotation == 270) {
            width = options.outHeight;
            height = options.outWidth;
        }
        // Power-of-two subsampling that still leaves at least the target size.
        int sampleSize = 1;
        while (width / (sampleSize * 2) >= maxWidth && height / (sampleSize * 2) >= maxHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded == null) {
            return null;
        }

        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        float rotatedWidth = rotation % 180 == 0 ? decoded.getWidth() : decoded.getHeight();
        float rotatedHeight = rotation % 180 == 0 ? decoded.getHeight() : decoded.getWidth();
        float scale = Math.min(1f, Math.min(maxWidth / rotatedWidth, maxHeight / rotatedHeight));
        matrix.postScale(scale, scale);
        Bitmap transformed = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
        Bitmap result = transformed.copy(Bitmap.Config.ARGB_8888, true);
        if (transformed != decoded) {
            transformed.recycle();
        }
        decoded.recycle();
        return result;
    }

    private static int readRotation(String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
