/*
 * Drives the cut-out screen, which loads a photo from a path and runs face detection. With a face
 * it segments the person automatically; without one it offers to cut out by hand. Detected faces
 * come from the static FaceDetection.facesForTest list, which a test fills before launch and
 * forgetFaces empties after each test. startWithPhoto launches with a 320x280 red photo,
 * startManualCutOut also accepts the no-face offer, and the mask is read as the alpha of
 * SplashContainerView.getResultBitmap. Saving hands the cut-out to the spiral screen through its
 * static bitmaps.
 */
package com.tormero.collage.photoeditor.activity.spiral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.tormero.collage.photoeditor.R;
import com.tormero.collage.photoeditor.activity.spiral.splash.SplashContainerView;
import com.tormero.collage.photoeditor.utils.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StillCutPhotoActivityTest {
    /**
     * The path is never created here; the tests only check that it reaches the spiral screen
     * unchanged.
     */
    private static final String EFFECT_PATH = "/data/Spiral/Neon/neon1.png";

    @After
    public void forgetFaces() {
        // The list is static, so clearing it keeps a face added in one test from reaching the
        // next.
        FaceDetection.facesForTest.clear();
    }

    private static String writePhoto() throws IOException {
        // The photo is small enough not to be scaled, so the drag coordinates below land on the
        // same mask pixels.
        Bitmap photo = Bitmap.createBitmap(320, 280, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /**
     * Starts the cut-out screen with the extras the store's spiral flow gives it once a photo is
     * picked (a red photo that fits the editor unscaled) and lets its face step run.
     */
    private StillCutPhotoActivity startWithPhoto() throws IOException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StillCutPhotoActivity.class);
        // The "New" extra marks a launch on a fresh photo; "Path" carries the photo file to load.
        intent.putExtra("New", "New");
        intent.putExtra(Constants.effectPathKey, EFFECT_PATH);
        intent.putExtra("Path", writePhoto());
        StillCutPhotoActivity activity = Robolectric.buildActivity(StillCutPhotoActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    /** No face: the manual cut-out offer; "yes" opens the editor on an empty mask. */
    private SplashContainerView startManualCutOut() throws IOException {
        StillCutPhotoActivity activity = startWithPhoto();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.color_splash_view);
    }

    private static void drag(View view, float fromX, float toX, float y) {
        long time = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // The move and the up both sit at toX, so the stroke runs from fromX to toX along row y.
        float[] xs = {fromX, toX, toX};
        for (int i = 0; i < 3; i++) {
            MotionEvent event = MotionEvent.obtain(time, time, actions[i], xs[i], y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    private static int maskAlpha(SplashContainerView splash, int x, int y) {
        // Alpha 255 marks a kept pixel and 0 a removed one.
        return Color.alpha(splash.getResultBitmap().getPixel(x, y));
    }

    @Test
    public void faceFound_segmentsAndOpensEditorOnThePerson() throws IOException {
        FaceDetection.facesForTest.add(new Face(0.9f, 1f, 1f));
        StillCutPhotoActivity activity = startWithPhoto();

        SplashContainerView splash = activity.findViewById(R.id.color_splash_view);
        // With a face found there is no dialog: the mask view is hidden and the editor is shown
        // directly.
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertEquals(View.GONE, activity.findViewById(R.id.maksView).getVisibility());
        assertEquals(View.VISIBLE, splash.getVisibility());
        // The stand-in segmenter keeps the whole photo.
        assertEquals(255, maskAlpha(splash, 10, 10));
        // (300,260) is near the bottom-right of the 320x280 photo, so the mask covers opposite
        // corners.
        assertEquals(255, maskAlpha(splash, 300, 260));
    }

    @Test
    public void noFace_offersManualCutOutOnAnEmptyMask() throws IOException {
        StillCutPhotoActivity activity = startWithPhoto();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        SplashContainerView splash = activity.findViewById(R.id.color_splash_view);
        assertEquals(View.VISIBLE, splash.getVisibility());
        // The photo's centre has alpha 0, so the manual editor starts with nothing kept.
        assertEquals(0, maskAlpha(splash, 160, 140));
    }

    @Test
    public void handEditing_paintsErasesUndoesAndResetsTheMask() throws IOException {
        SplashContainerView splash = startManualCutOut();
        StillCutPhotoActivity activity = (StillCutPhotoActivity) splash.getContext();

        // Painting along row 140 from 40 to 280 keeps (160,140), while (160,40), 100 rows away,
        // stays out of the brush.
        drag(splash, 40, 280, 140);
        assertEquals(255, maskAlpha(splash, 160, 140));
        assertEquals(0, maskAlpha(splash, 160, 40));

        activity.findViewById(R.id.llErase).performClick();
        // Erasing from 150 to 170 clears the centre but leaves (60,140) from the earlier stroke.
        drag(splash, 150, 170, 140);
        assertEquals(0, maskAlpha(splash, 160, 140));
        assertEquals(255, maskAlpha(splash, 60, 140));

        // Undo reverts only the last stroke, the erase, so the centre is kept again.
        activity.findViewById(R.id.flUndo).performClick();
        assertEquals(255, maskAlpha(splash, 160, 140));

        activity.findViewById(R.id.llReset).performClick();
        // Reset clears the whole mask, including the first painted stroke.
        assertEquals(0, maskAlpha(splash, 60, 140));
    }

    @Test
    public void save_opensSpiralScreenWithTheCutOut() throws IOException {
        SplashContainerView splash = startManualCutOut();
        StillCutPhotoActivity activity = (StillCutPhotoActivity) splash.getContext();
        drag(splash, 40, 280, 140);

        activity.findViewById(R.id.save).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SpiralEffectActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(EFFECT_PATH, next.getStringExtra(Constants.effectPathKey));
        // The saved cut-out has the photo's red where the mask was painted and is transparent
        // elsewhere. sourceBitmap keeps the full red photo, so (160,40) is red there.
        assertEquals(Color.RED, SpiralEffectActivity.foregroundBitmap.getPixel(160, 140));
        assertEquals(Color.TRANSPARENT, SpiralEffectActivity.foregroundBitmap.getPixel(160, 40));
        assertEquals(Color.RED, SpiralEffectActivity.sourceBitmap.getPixel(160, 40));
        assertTrue(activity.isFinishing());
    }
}
