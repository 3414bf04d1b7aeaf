package com.tormero.collage.photoeditor.col.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileUtilsTest {

    /** The editors save through saveBitmap and hand getAbsolutePath() to the share screen. */
    @Test
    public void savedPictureIsAJpegTheShareScreenCanOpen() {
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(200, 40, 40));
        File file = FileUtils.saveBitmap(picture, "Collage", RuntimeEnvironment.getApplication());
        assertTrue(file.getName().matches("Collage_\\d{14}\\.jpg"));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        assertEquals("image/jpeg", options.outMimeType);
        Bitmap back = BitmapFactory.decodeFile(file.getAbsolutePath());
        assertEquals(40, back.getWidth());
        assertEquals(200, Color.red(back.getPixel(20, 15)), 6);
    }
}
