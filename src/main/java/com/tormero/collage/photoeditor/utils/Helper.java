/*
 * Static helpers for activity slide transitions and for reporting storage space as text. Each of
 * the four space methods reads StatFs for either the external storage directory or the data
 * directory. It multiplies a block count by the block size and formats the byte total through
 * formatStorageSize; the two external ones first check isExternalStorageMounted.
 */
package com.tormero.collage.photoeditor.utils;

import android.app.Activity;
import android.os.Environment;
import android.os.StatFs;

import com.tormero.collage.photoeditor.R;

import java.io.File;

public class Helper {

    /**
     * overridePendingTransition takes effect when called right after startActivity or finish.
     */
    public static void slideLeftTransition(Activity activity) {
        activity.overridePendingTransition(R.anim.animate_slide_left_enter, R.anim.animate_slide_left_exit);
    }

    public static void slideRightTransition(Activity activity) {
        activity.overridePendingTransition(R.anim.animate_slide_right_enter, R.anim.animate_slide_right_exit);
    }

    //Method to check whether External drive is available and writable.
    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Divides by 1024 at most twice with integer division, so MB is the largest unit and fractions
     * are dropped. For example, 5,368,709,120 bytes becomes 5,242,880 KB, then 5120, printed as
     * "5,120MB" with no space.
     */
    public static String formatStorageSize(long storage_size) {
        String suffix = null;
        if (storage_size >= 1024) {
            suffix = "KB";
            storage_size /= 1024;
            if (storage_size >= 1024) {
                suffix = "MB";
                storage_size /= 1024;
            }
        }
        StringBuilder resultBuffer = new StringBuilder(Long.toString(storage_size));

        // Inserts a comma every three digits from the right: "5120" has length 4, so offset 1
        // gives "5,120", and the next offset of -2 ends the loop.
        int commaOffset = resultBuffer.length() - 3;
        while (commaOffset > 0) {
            resultBuffer.insert(commaOffset, ',');
            commaOffset -= 3;
        }
        if (suffix != null) resultBuffer.append(suffix);
        return resultBuffer.toString();
    }

    //Returns number of available in external storage
    public static String getExternalAvailableSpace() {
        String available_memory;
        if (isExternalStorageMounted()) {
            File sdcard = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(sdcard.getPath());
            // getBlockSizeLong and the other *Long StatFs calls need API level 18 or later.
            long blockFactorLong = stat.getBlockSizeLong();
            available_memory = formatStorageSize(stat.getAvailableBlocksLong()
                    * blockFactorLong);
        } else {
            // Unmounted external storage gives an empty string here, but "ERROR" from
            // getExternalTotalSpace.
            available_memory = "";
        }

        return available_memory;
    }

    //Returns number of available in internal storage
    public static String getInternalAvailableSpace() {
        File pathInternal = Environment.getDataDirectory();
        StatFs statInternal = new StatFs(pathInternal.getPath());
        long blockFactorInternal = statInternal.getBlockSizeLong();
        return formatStorageSize(statInternal.getAvailableBlocksLong() * blockFactorInternal);
    }

    //Returns total external storage in the mobile
    public static String getExternalTotalSpace() {
        String total_memory;
        if (isExternalStorageMounted()) {
            File sdcard = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(sdcard.getPath());
            long blockFactorLong = stat.getBlockSizeLong();
            // The total counts every block, used or free, times the block size in bytes.
            total_memory = formatStorageSize((stat.getBlockCountLong()) * blockFactorLong);
        } else {
            total_memory = "ERROR";
        }
        return total_memory;
    }

    //Returns total internal storage in the mobile
    public static String getInternalTotalSpace() {
        File pathInternal = Environment.getDataDirectory();
        StatFs statInternal = new StatFs(pathInternal.getPath());
        long blockFactorInternal = statInternal.getBlockSizeLong();
        return formatStorageSize(statInternal.getBlockCountLong() * blockFactorInternal);
    }

}
