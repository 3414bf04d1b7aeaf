/*
 * Saves a picture the way the editors do and opens the share screen on the saved path. It then
 * checks that the screen shows that image and that Share offers it through a chooser. The offered
 * image is a JPEG content URI whose bytes match the saved file exactly.
 */
package com.tormero.collage.photoeditor.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.app.mylib.util.Const;
import com.tormero.collage.photoeditor.R;
import com.tormero.collage.photoeditor.col.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareActivityTest {

    @Test
    public void showsTheSavedImageAndSharesThatFile() throws Exception {
        // As on a device, the public DCIM folder lies in the external storage root.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile().toPath());
        // A plain 60x40 picture whose size can be checked after the round trip through the file.
        Bitmap picture = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        // Saved and handed over as the editors do after a save.
        File saved = FileUtils.saveBitmap(picture, "test", RuntimeEnvironment.getApplication());
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class);
        // The share screen reads the path from the Const.IMAGE_PATH extra.
        start.putExtra(Const.IMAGE_PATH, saved.getAbsolutePath());

        // setup() runs the lifecycle through resume, so the image is loaded before the checks.
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, start).setup().get();

        // The shown bitmap keeps the saved picture's 60x40 size, so it was decoded from that file
        // without being scaled.
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imgSavedImage)).getDrawable()).getBitmap();
        assertEquals(60, shown.getWidth());
        assertEquals(40, shown.getHeight());

        activity.findViewById(R.id.btnShare).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Share goes through a system chooser, with the real send intent nested in EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is handed over through a content URI rather than a file path.
        assertEquals("content", uri.getScheme());
        // Reading the URI back through the content resolver must give the saved file byte for
        // byte.
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(Files.readAllBytes(saved.toPath()), in.readAllBytes());
        }
    }
}
