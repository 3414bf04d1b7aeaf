/*
 * Robolectric tests for MirrorActivity, run on one 60×160 JPEG whose colour regions reveal how it
 * was mirrored or flipped. start writes the photo, launches the activity, then polls the main
 * looper with real sleeps until sourceBitmap is set, because the photo arrives from work that is
 * not on the main looper. settle then sleeps and advances the looper clock repeatedly so posted
 * and delayed work finishes. Each test picks a bottom tab and an entry, then checks either the
 * decoded saved file or a view drawn into a bitmap, sampling pixels against colour thresholds that
 * tolerate JPEG shifts.
 */
package com.tormero.collage.photoeditor.activity.mirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.app.mylib.util.Const;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.tormero.collage.photoeditor.R;
import com.tormero.collage.photoeditor.activity.ShareActivity;
import com.tormero.collage.photoeditor.col.addtext.TextEditDialogFragment;
import com.tormero.collage.photoeditor.col.sticker.StickerView;
import com.tormero.collage.photoeditor.col.sticker.TextSticker;
import com.tormero.collage.photoeditor.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

/** The mirror screen started as the home's "Mirror" entry starts it, on a photo whose left half is red, right half blue, top band green. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MirrorActivityTest {

    private MirrorActivity start() throws Exception {
        Bitmap photo = Bitmap.createBitmap(60, 160, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 160; y++) {
            for (int x = 0; x < 60; x++) {
                // Rows 0–69 are green; below that, columns 0–29 are red and 30–59 blue. The lower
                // 90 rows therefore tell left from right, and the band tells top from bottom.
                photo.setPixel(x, y, y < 70 ? Color.GREEN : x < 30 ? Color.RED : Color.BLUE);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ArrayList<String> paths = new ArrayList<>();
        paths.add(file.getAbsolutePath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MirrorActivity.class);
        intent.putStringArrayListExtra("KEY_DATA_RESULT", paths);
        intent.putExtra(Constants.fromExtraKey, Constants.mainScreenName);
        MirrorActivity activity = Robolectric.buildActivity(MirrorActivity.class, intent).setup().get();
        // Up to 200 rounds of 10 ms, about two seconds of real time; if sourceBitmap is still
        // null, the test goes on and fails later.
        for (int i = 0; i < 200 && activity.sourceBitmap == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        settle();
        return activity;
    }

    private static void settle() throws Exception {
        // The real sleep lets other threads post their results, and idleFor advances the looper
        // clock 50 ms per round, one simulated second in all.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static void tab(MirrorActivity activity, int position) throws Exception {
        ((SmartTabLayout) activity.findViewById(R.id.viewPagerBottomTab)).getTabAt(position).performClick();
        settle();
    }

    private static void tapItem(RecyclerView list, int position, int clickId) throws Exception {
        list.scrollToPosition(position);
        settle();
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        (clickId == 0 ? item : item.findViewById(clickId)).performClick();
        settle();
    }

    private static Bitmap compose(View view) {
        // The view must be laid out, since a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static boolean near(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) < 40 && Math.abs(Color.green(a) - Color.green(b)) < 40
                && Math.abs(Color.blue(a) - Color.blue(b)) < 40;
    }

    /** Every sample equals its partner mirrored left-right (and up-down when asked). */
    private static void assertSymmetric(Bitmap b, boolean upDown) {
        int w = b.getWidth(), h = b.getHeight();
        // Samples a grid of 10 rows starting at h/20 in steps of h/10, and columns across the left
        // half only. For w = 2048, x = 102, 306, 510, 714, 918, each compared with x' = 2047 − x.
        for (int y = h / 20; y < h; y += h / 10) {
            for (int x = w / 20; x < w / 2; x += w / 10) {
                assertTrue("left-right at " + x + "," + y, near(b.getPixel(x, y), b.getPixel(w - 1 - x, y)));
                if (upDown) {
                    assertTrue("up-down at " + x + "," + y, near(b.getPixel(x, y), b.getPixel(x, h - 1 - y)));
                }
            }
        }
    }

    private static boolean reddish(int c) {
        // Strict thresholds, so a mixed or greyed pixel counts as neither red nor blue.
        return Color.red(c) > 180 && Color.blue(c) < 80 && Color.green(c) < 80;
    }

    private static boolean bluish(int c) {
        return Color.blue(c) > 180 && Color.red(c) < 80 && Color.green(c) < 80;
    }

    @Test
    public void leftRightMirrorIsSavedSymmetricAndOpensTheShareScreen() throws Exception {
        MirrorActivity activity = start();
        tab(activity, 0);
        // Entry 1 of the mirror list is the left-right mirror.
        tapItem(activity.findViewById(R.id.recyclerViewMirror), 1, R.id.border);

        activity.findViewById(R.id.btnSaveMirror).performClick();

        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(share.getStringExtra(Const.IMAGE_PATH));
        // The save is 2048×2048 whatever the source size (here 60×160).
        assertEquals(2048, saved.getWidth());
        assertEquals(2048, saved.getHeight());
        assertSymmetric(saved, false);
        // photo on the left (red | blue), its mirror on the right (blue | red)
        int y = saved.getHeight() * 3 / 4;
        // x = w/16 falls in the photo's red half and 7w/16 in its blue half, both left of the
        // centre line.
        assertTrue(reddish(saved.getPixel(saved.getWidth() / 16, y)));
        assertTrue(bluish(saved.getPixel(saved.getWidth() * 7 / 16, y)));
    }

    @Test
    public void fourWayMirrorIsSymmetricOnBothAxes() throws Exception {
        MirrorActivity activity = start();
        tab(activity, 0);
        // Entry 5 is the four-way mirror, which needs the second layout row shown below.
        tapItem(activity.findViewById(R.id.recyclerViewMirror), 5, R.id.border);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.mainLayout1).getVisibility());
        Bitmap composed = compose(activity.findViewById(R.id.captureLayout));
        assertSymmetric(composed, true);
        // top-left cell is the photo (red low down), the cell below it the photo upside down (green band low down)
        assertTrue(reddish(composed.getPixel(composed.getWidth() / 8, composed.getHeight() * 9 / 20)));
        // 19/20 of the height is in the lower-left cell, where the upside-down photo puts its
        // green band.
        int c = composed.getPixel(composed.getWidth() / 8, composed.getHeight() * 19 / 20);
        assertTrue(Integer.toHexString(c), Color.green(c) > 180 && Color.red(c) < 80);
    }

    @Test
    public void threeDShapeMirrorsTheHalvesAndSwapsThemOnASecondTap() throws Exception {
        MirrorActivity activity = start();
        tab(activity, 1);
        View shapes = activity.findViewById(R.id.shapeLayout);
        assertEquals(View.VISIBLE, shapes.getVisibility());
        // The 3D tab hides the plain mirror frame and shows shapeLayout in its place.
        assertEquals(View.GONE, activity.findViewById(R.id.mainFrameLayout).getVisibility());
        Bitmap first = compose(shapes);
        assertSymmetric(first, false);

        // After this tap, the sample at the left quarter must change between red and not red,
        // showing that the halves traded sides while staying symmetric.
        tapItem(activity.findViewById(R.id.recyclerViewMirror3D), 0, R.id.border);

        Bitmap second = compose(shapes);
        assertSymmetric(second, false);
        int y = first.getHeight() * 3 / 4;
        assertNotEquals(reddish(first.getPixel(first.getWidth() / 16, y)), reddish(second.getPixel(second.getWidth() / 16, y)));
    }

    @Test
    public void every3DEntrySavesWithNoBlankView() throws Exception {
        MirrorActivity activity = start();
        tab(activity, 1);
        RecyclerView entries = activity.findViewById(R.id.recyclerViewMirror3D);
        // There are 16 3D entries; the loop saves each one in turn.
        assertEquals(16, entries.getAdapter().getItemCount());
        for (int i = 0; i < 16; i++) {
            tapItem(entries, i, R.id.border);
            activity.findViewById(R.id.btnSaveMirror).performClick();
            Bitmap saved = BitmapFactory.decodeFile(shadowOf(activity).getNextStartedActivity().getStringExtra(Const.IMAGE_PATH));
            // one sample in each quarter of the width (inside a view, two or four): the photo's red or blue, not blank white
            for (int k = 0; k < 4; k++) {
                // Samples at 1/8, 3/8, 5/8 and 7/8 of the width, at 7/10 of the height in the
                // red/blue part; green below 80 rules out both white and the green band.
                int c = saved.getPixel(saved.getWidth() * (2 * k + 1) / 8, saved.getHeight() * 7 / 10);
                assertTrue("3D-" + (i + 1) + " quarter " + k + ": " + Integer.toHexString(c), Color.green(c) < 80);
            }
        }
        // 3D-15's top padding is not kept by a two-half effect after it: the photo's green band reaches the
        // top 3 % (the padding would leave the background there)
        tapItem(entries, 14, R.id.border);
        // Index 14 is 3D-15 and index 1 is 3D-2, so this checks that a switch clears the earlier
        // entry's padding.
        tapItem(entries, 1, R.id.border);
        activity.findViewById(R.id.btnSaveMirror).performClick();
        Bitmap saved = BitmapFactory.decodeFile(shadowOf(activity).getNextStartedActivity().getStringExtra(Const.IMAGE_PATH));
        // 3 % down at a quarter width: green here means the photo reaches the top edge.
        int top = saved.getPixel(saved.getWidth() / 4, saved.getHeight() * 3 / 100);
        assertTrue("3D-2 after 3D-15, top: " + Integer.toHexString(top), Color.green(top) > 180 && Color.red(top) < 80);
    }

    @Test
    public void filterRecoloursTheMirroredPhoto() throws Exception {
        MirrorActivity activity = start();
        tab(activity, 2);
        // Classic group: Original, Tropic, Valencia, Nashville, BW
        tapItem(activity.findViewById(R.id.recyclerViewMirrorFilter), 4, 0);

        Bitmap composed = compose(activity.findViewById(R.id.captureLayout));
        // Without a filter this point would be red.
        int c = composed.getPixel(composed.getWidth() / 8, composed.getHeight() * 3 / 4);
        assertTrue("grey, not red: " + Integer.toHexString(c),
                Math.abs(Color.red(c) - Color.green(c)) < 20 && Math.abs(Color.red(c) - Color.blue(c)) < 20);
    }

    @Test
    public void theFirst3DOpenKeepsTheChosenFilter() throws Exception {
        MirrorActivity activity = start();
        tab(activity, 2);
        tapItem(activity.findViewById(R.id.recyclerViewMirrorFilter), 4, 0);
        // Opening the 3D tab after choosing a filter must build the shapes from the filtered
        // photo.
        tab(activity, 1);

        Bitmap shapes = compose(activity.findViewById(R.id.shapeLayout));
        int c = shapes.getPixel(shapes.getWidth() / 8, shapes.getHeight() * 3 / 4);
        assertTrue("grey, not red or blue: " + Integer.toHexString(c),
                Math.abs(Color.red(c) - Color.green(c)) < 20 && Math.abs(Color.red(c) - Color.blue(c)) < 20);
    }

    @Test
    public void stickerFromAPackIsDrawnOnTheMirror() throws Exception {
        // The pack is written before start so the sticker tab finds it under Sticker/Basic in app
        // storage.
        File pack = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Sticker/Basic");
        pack.mkdirs();
        Bitmap star = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        star.eraseColor(Color.YELLOW);
        try (FileOutputStream out = new FileOutputStream(new File(pack, "star.png"))) {
            star.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MirrorActivity activity = start();
        tab(activity, 3);
        ViewPager pager = activity.findViewById(R.id.sticker_viewpaper);
        // The first page of the sticker pager holds the pack's grid, and item 0 is the yellow
        // star.
        RecyclerView grid = pager.getChildAt(0).findViewById(R.id.rv);
        tapItem(grid, 0, 0);

        StickerView stickerView = activity.findViewById(R.id.sticker_view);
        assertEquals(1, stickerView.getStickers().size());
        stickerView.setLocked(true);
        Bitmap composed = compose(activity.findViewById(R.id.captureLayout));
        int c = composed.getPixel(composed.getWidth() / 2, composed.getHeight() / 2);
        // The yellow 40×40 sticker sits at the centre: red and green above 200, blue below 60.
        assertTrue(Integer.toHexString(c), Color.red(c) > 200 && Color.green(c) > 200 && Color.blue(c) < 60);
    }

    @Test
    public void textTypedInTheDialogBecomesATextSticker() throws Exception {
        MirrorActivity activity = start();
        // The capture view is drawn before any text, to compare with after the sticker is added.
        Bitmap before = compose(activity.findViewById(R.id.captureLayout));
        // Opening the text tab shows the TextEditDialogFragment, looked up by its tag.
        tab(activity, 4);
        TextEditDialogFragment dialog = (TextEditDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(TextEditDialogFragment.TAG);
        ((EditText) dialog.getDialog().findViewById(R.id.add_text_edit_text)).setText("Hello");
        dialog.getDialog().findViewById(R.id.add_text_done_tv).performClick();
        settle();

        StickerView stickerView = activity.findViewById(R.id.sticker_view);
        assertEquals(1, stickerView.getStickers().size());
        TextSticker sticker = (TextSticker) stickerView.getStickers().get(0);
        assertEquals("Hello", sticker.getAddTextProperties().getText());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rvTextToolControl).getVisibility());
        stickerView.setLocked(true);
        Bitmap after = compose(activity.findViewById(R.id.captureLayout));
        // The text sticker must change at least one pixel of the composed image.
        assertTrue(!after.sameAs(before));

        // the shadow-angle slider shows a stored offset dx at dx + 15 (its listener maps p to p - 15)
        sticker.getAddTextProperties().setTextShadowDx(5);
        // syncTextControls copies the sticker's stored values into the sliders, so 5 + 15 = 20.
        activity.syncTextControls();
        assertEquals(20, ((SeekBar) activity.findViewById(R.id.textAngleSeekBar)).getProgress());
    }
}
