/*
 * Writes bitmaps as timestamped JPEG files in a public DCIM subfolder, and scales bitmaps to a
 * given size.
 */
package com.tormero.collage.photoeditor.col.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.tormero.collage.photoeditor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUtils {

    /**
     * Writes the bitmap as a JPEG to DCIM/<folder_name>/<prefix>_yyyyMMddHHmmss.jpg and returns
     * the file, or null when it cannot be written.
     */
    public static File saveBitmap(Bitmap bitmap, String prefix, Context context) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), context.getString(R.string.folder_name));
        // The result is not checked. If the folder cannot be made, opening the stream throws and
        // null is returned.
        dir.mkdirs();
        // The timestamp has one-second resolution, so two saves with the same prefix in the same
        // second get the same name, and the second overwrites the first.
        File file = new File(dir, prefix + "_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            return null;
        }
        return file;
    }

    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        // Scales to exactly the given size, so the aspect ratio is not kept; true turns on
        // bilinear filtering.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
