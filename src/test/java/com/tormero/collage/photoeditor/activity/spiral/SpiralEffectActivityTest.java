/*
 * Exercises the spiral screen, which stacks an effect's back image, the person's cut-out and the
 * effect's front image, and shows the result in ivSpiralResult. setUp writes a Neon pack under
 * filesDir/Spiral and fills the screen's static sourceBitmap and foregroundBitmap. start then
 * launches with effectPathKey set to one effect's thumbnail. Tests tap effects, drag the effect
 * list, save, go through the cut-out screen and back, and take a store result, checking pixels at
 * points where only one layer can win.
 */
package com.tormero.collage.photoeditor.activity.spiral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.mylib.util.Const;
import com.tormero.collage.photoeditor.R;
import com.tormero.collage.photoeditor.activity.ShareActivity;
import com.tormero.collage.photoeditor.utils.Constants;

import com.tormero.collage.photoeditor.activity.store.activity.Pattern_Sticker_Spiral_Template_DownloadActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpiralEffectActivityTest {
    /**
     * The folder writePng writes into; setUp points it at Neon and one test moves it to a Wave
     * sibling.
     */
    private File pack;

    /**
     * Fills the whole image with one colour and writes it into pack, which must already exist.
     */
    private void writePng(String name, int color, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(new File(pack, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * A spiral pack as the store unpacks it (<filesDir>/Spiral/<category>/ with thumb, back and
     * front per effect), and a cut-out as the cut-out screen hands it over: a red photo whose
     * left half is the person (white).
     */
    @Before
    public void setUp() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        pack = new File(context.getFilesDir(), "Spiral/Neon");
        pack.mkdirs();
        // Each effect is a thumbnail <name>.png plus <name>_back.png and <name>_front.png in the
        // same folder.
        writePng("neon1.png", Color.GRAY, 20, 20);
        writePng("neon1_back.png", Color.BLUE, 40, 40);
        // neon1's front is transparent except a green pixel at (0,0), so the front layer can be
        // seen on top exactly there.
        Bitmap front = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        front.eraseColor(Color.TRANSPARENT);
        front.setPixel(0, 0, Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(new File(pack, "neon1_front.png"))) {
            front.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        writePng("neon2.png", Color.GRAY, 20, 20);
        writePng("neon2_back.png", Color.YELLOW, 40, 40);
        // neon2's front is fully transparent, so the cut-out shows even at (0,0).
        writePng("neon2_front.png", Color.TRANSPARENT, 40, 40);

        // The photo is all red, 40x40, matching the 40x40 back images.
        SpiralEffectActivity.sourceBitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        SpiralEffectActivity.sourceBitmap.eraseColor(Color.RED);
        // A new ARGB_8888 bitmap starts transparent, so only columns 0–19 get white: the person is
        // the left half, and columns 20–39 let the back show through.
        SpiralEffectActivity.foregroundBitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 20; x++) {
            for (int y = 0; y < 40; y++) {
                SpiralEffectActivity.foregroundBitmap.setPixel(x, y, Color.WHITE);
            }
        }
    }

    private SpiralEffectActivity start(String effectPath) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpiralEffectActivity.class);
        intent.putExtra(Constants.effectPathKey, effectPath);
        SpiralEffectActivity activity = Robolectric.buildActivity(SpiralEffectActivity.class, intent).setup().get();
        // Lets the rendering the screen posts at launch finish before the image view is read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Bitmap shown(SpiralEffectActivity activity) {
        // Assumes the result view holds a BitmapDrawable, which the screen sets after rendering.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.ivSpiralResult)).getDrawable()).getBitmap();
    }

    @Test
    public void choosingAnEffect_rendersBackCutOutAndFront() {
        SpiralEffectActivity activity = start(new File(pack, "neon1.png").getPath());

        Bitmap shown = shown(activity);
        // (0,0) is the green front pixel over all. (10,20) is in the white person, and (30,20) is
        // outside it, where the blue back shows; this proves the order back, cut-out, front.
        assertEquals(Color.GREEN, shown.getPixel(0, 0));
        assertEquals(Color.WHITE, shown.getPixel(10, 20));
        assertEquals(Color.BLUE, shown.getPixel(30, 20));

        RecyclerView effects = activity.findViewById(R.id.rvEffect);
        // Position 1 is neon2, Neon's second effect.
        effects.findViewHolderForAdapterPosition(1).itemView.performClick();

        shown = shown(activity);
        // neon2's transparent front leaves the white person at (0,0), and its yellow back replaces
        // the blue.
        assertEquals(Color.WHITE, shown.getPixel(0, 0));
        assertEquals(Color.YELLOW, shown.getPixel(30, 20));
    }

    @Test
    public void dragAfterTappingTheChosenEffect_showsTheVisibleCategory() throws IOException {
        pack = new File(pack.getParentFile(), "Wave");
        pack.mkdirs();
        writePng("wave1.png", Color.GRAY, 20, 20);
        writePng("wave1_back.png", Color.BLUE, 40, 40);
        writePng("wave1_front.png", Color.TRANSPARENT, 40, 40);
        SpiralEffectActivity activity = start(new File(pack, "wave1.png").getPath());
        RecyclerView effects = activity.findViewById(R.id.rvEffect);
        RecyclerView categories = activity.findViewById(R.id.rvCategory);

        // Neon's two effects, then Wave's one, all in view; Wave's is chosen and tapped again.
        effects.findViewHolderForAdapterPosition(2).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // All three events share one timestamp; ACTION_DOWN lands at x 200 and the move and up at
        // x 100, a 100-pixel drag to the left along y 30.
        long time = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(time, time, action, action == MotionEvent.ACTION_DOWN ? 200 : 100, 30, 0);
            effects.dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();

        // Selection is read from the rlCategory view inside the first category item.
        assertTrue("Neon, the category in view, is selected", categories.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rlCategory).isSelected());
    }

    @Test
    public void save_writesJpegAndOpensShare() {
        SpiralEffectActivity activity = start(new File(pack, "neon2.png").getPath());

        // Saving writes the rendered image and opens sharing with its path.
        activity.findViewById(R.id.btnSpiralSave).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap saved = BitmapFactory.decodeFile(next.getStringExtra(Const.IMAGE_PATH), options);
        assertEquals("image/jpeg", options.outMimeType);
        // The saved width equals the 40-pixel source, so the render keeps the photo's size.
        assertEquals(40, saved.getWidth());
        // JPEG is lossy, so the yellow back at (30,20) is checked by ranges, high red and low
        // blue, instead of exact equality.
        assertTrue(Color.red(saved.getPixel(30, 20)) > 200 && Color.blue(saved.getPixel(30, 20)) < 50);
    }

    @Test
    public void recut_rendersTheEditedCutOut() {
        // The cut-out screen reads its own static bitmaps, so they are pointed at the same images
        // this screen holds.
        StillCutPhotoActivity.sourceBitmap = SpiralEffectActivity.sourceBitmap;
        StillCutPhotoActivity.foregroundBitmap = SpiralEffectActivity.foregroundBitmap;
        SpiralEffectActivity activity = start(new File(pack, "neon1.png").getPath());
        activity.findViewById(R.id.btnSpiralRecut).performClick();
        ShadowActivity.IntentForResult recut = shadowOf(activity).getNextStartedActivityForResult();
        // The recut launch carries no "New" extra, unlike the launch in StillCutPhotoActivityTest
        // that starts from a fresh photo.
        assertEquals(null, recut.intent.getStringExtra("New"));

        // The cut-out screen edits the current cut-out: erase the person's middle, then save.
        StillCutPhotoActivity cutOut = Robolectric.buildActivity(StillCutPhotoActivity.class, recut.intent).setup().get();
        // Gives the cut-out screen 100 ms of simulated time to finish its setup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        cutOut.findViewById(R.id.flSolidPaint).performClick();
        // Opening the solid paint tools and then choosing erase puts the splash view in erase
        // mode.
        cutOut.findViewById(R.id.llErase).performClick();
        View splash = cutOut.findViewById(R.id.color_splash_view);
        long time = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // The drag runs from x 30 to x 150 along y 140 in the splash view's own coordinates.
            MotionEvent event = MotionEvent.obtain(time, time, action, action == MotionEvent.ACTION_DOWN ? 30 : 150, 140, 0);
            splash.dispatchTouchEvent(event);
            event.recycle();
        }
        cutOut.findViewById(R.id.save).performClick();
        // The cut-out screen's own result code is handed back with no data, as the system would
        // return it.
        shadowOf(activity).receiveResult(recut.intent, shadowOf(cutOut).getResultCode(), null);

        // Where the stroke erased, the blue back shows. Where the person was kept, the cut-out now
        // carries the red of the source photo instead of white.
        assertEquals(Color.BLUE, shown(activity).getPixel(10, 20));
        assertEquals(Color.RED, shown(activity).getPixel(10, 35));
    }

    @Test
    public void moreEffects_rendersTheEffectTheStoreReturns() {
        SpiralEffectActivity activity = start(new File(pack, "neon1.png").getPath());
        // More effects opens the store for a result, asking for spiral resources and marking the
        // edit screen as the caller.
        activity.findViewById(R.id.btnSpiralMore).performClick();
        ShadowActivity.IntentForResult store = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Pattern_Sticker_Spiral_Template_DownloadActivity.class.getName(), store.intent.getComponent().getClassName());
        assertEquals(Constants.spiralName, store.intent.getStringExtra(Constants.resNameKey));
        assertEquals(Constants.editScreenName, store.intent.getStringExtra(Constants.fromExtraKey));

        // The store returns only an effect path; neon2's yellow back at (30,20) shows it was
        // loaded and rendered.
        shadowOf(activity).receiveResult(store.intent, android.app.Activity.RESULT_OK,
                new Intent().putExtra(Constants.effectPathKey, new File(pack, "neon2.png").getPath()));

        assertEquals(Color.YELLOW, shown(activity).getPixel(30, 20));
    }
}
