/*
 * Drives the picture-in-picture screen under Robolectric with native graphics. Each test launches
 * it with an intent that lists photo paths, then reads pixels back from the drawn capture layout.
 * start writes a 200x200 red/blue PNG, launches the activity and polls until the main image and
 * layout are ready. composed renders captureLayout into a bitmap, and at and near compare points
 * given as fractions of its size against expected colours with a per-channel tolerance. Tests then
 * click views, feed activity results or the picker's static listener, and check the frame, photo,
 * background, stickers or saved file.
 */
package com.tormero.collage.photoeditor.activity.pip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.app.mylib.util.Const;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.tormero.collage.photoeditor.R;
import com.tormero.collage.photoeditor.activity.ShareActivity;
import com.tormero.collage.photoeditor.col.addtext.TextEditDialogFragment;
import com.tormero.collage.photoeditor.col.sticker.TextSticker;
import com.tormero.collage.photoeditor.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/** The screen as the home starts it: one photo, left half red, right half blue. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PIPActivityTest {
    /**
     * Sampled at the fractions (0.01, 0.01), the corner where the frame covers everything else,
     * and compared with near so small colour drift still passes.
     */
    private static final int AMBER = 0xFFFFC107; // the default pack's frame
    /**
     * Set by start, or directly by a test that expects launch to fail; composed, tapTool and the
     * other helpers that read it must only run after that.
     */
    private PIPActivity activity;

    /**
     * Fills columns from w/2 onward with right and the rest with left, so a 200-wide image has
     * columns 0–99 left and 100–199 right. Parent folders are created first, so paths deep under
     * filesDir such as Template/Store work. It returns the same File so calls can be chained.
     */
    private static File png(File file, int w, int h, int left, int right) throws IOException {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(left);
        for (int x = w / 2; x < w; x++) for (int y = 0; y < h; y++) b.setPixel(x, y, right);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the pixels written.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Writes plain text under a .jpg name, so the extension looks like an image but decoding
     * fails; the absolute path goes straight into the intent list.
     */
    private static String notAnImage() throws IOException {
        File text = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.jpg");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("not an image".getBytes());
        }
        return text.getAbsolutePath();
    }

    /**
     * Polls at most 200 rounds, each advancing the main looper by 50 ms of simulated time and
     * sleeping 10 ms of real time so background threads can post their results. The worst case is
     * about 10 s simulated and 2 s real. The final assert turns a timeout into a failure instead
     * of letting the test go on with an unready screen.
     */
    private void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Starts on the photo, after the given paths. */
    private void start(String... before) throws Exception {
        // The same cacheDir/photo.png is rewritten on every call;
        // aPassedFileThatIsNoImageIsLeftOut rebuilds this path to compare against imagePaths.
        File photo = png(new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png"), 200, 200, Color.RED, Color.BLUE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PIPActivity.class);
        // Paths passed by the caller come first and the valid photo always last, so a bad leading
        // path must be skipped for the photo to load.
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(before));
        paths.add(photo.getAbsolutePath());
        intent.putStringArrayListExtra("KEY_DATA_RESULT", paths);
        // Marks the launch as coming from the main screen, as the home flow does.
        intent.putExtra(Constants.fromExtraKey, Constants.mainScreenName);
        // setup() runs the whole create, start, resume and visible sequence before returning.
        activity = Robolectric.buildActivity(PIPActivity.class, intent).setup().get();
        // A nonzero captureLayout width is required because composed calls Bitmap.createBitmap
        // with the layout size, which rejects zero.
        waitFor(() -> activity.mainImage != null && activity.mainImage.getDrawable() != null && activity.captureLayout.getWidth() > 0);
    }

    private Bitmap composed() {
        // Lets pending layout and image work posted to the main looper finish before the view is
        // drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View v = activity.captureLayout;
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the view and all its children into the bitmap, so frame, photo, background and
        // stickers are sampled exactly as stacked on screen.
        v.draw(new Canvas(b));
        return b;
    }

    /** The pixel at (fx, fy) of the width and height. */
    private static int at(Bitmap b, double fx, double fy) {
        // Fractions are multiplied by the size and truncated: on a 200-wide bitmap fx 0.3 gives x
        // 60. Values must stay below 1.0, since 1.0 gives x equal to the width and getPixel
        // throws.
        return b.getPixel((int) (b.getWidth() * fx), (int) (b.getHeight() * fy));
    }

    /**
     * Alpha is ignored and each RGB channel may differ by up to 39. For example, AMBER (255,193,7)
     * against (240,200,20) gives differences 15, 7 and 13, so it counts as near.
     */
    private static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) < 40 && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40;
    }

    private static void assertNear(int expected, int actual) {
        // The failure message prints both colours as eight-digit ARGB hex for quick comparison.
        assertTrue(String.format("expected %08x, got %08x", expected, actual), near(expected, actual));
    }

    /**
     * Scrolling first lets the RecyclerView bind the holder, and the wait covers the layout pass.
     * Without them findViewHolderForAdapterPosition returns null for an item off screen.
     */
    private void tapItem(RecyclerView rv, int position) throws InterruptedException {
        rv.scrollToPosition(position);
        waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * Clicking the first touch image selects the photo piece, which brings up the rvPieceControl
     * list. Tests use position 0 to rotate, 1 to flip and 2 to replace.
     */
    private void tapTool(int position) throws InterruptedException {
        activity.touchImageViews[0].performClick();
        tapItem(activity.findViewById(R.id.rvPieceControl), position);
    }

    @Test
    public void freshInstallOpensTheDefaultTemplateWithThePhotoInItsMaskUnderItsFrame() throws Exception {
        start();
        // A fresh install has the default pack unpacked into filesDir/Template/Default by the time
        // the photo shows.
        assertTrue(new File(activity.getFilesDir(), "Template/Default/default_frame.png").exists());
        Bitmap b = composed();
        // The default template gives a square layout.
        assertEquals(b.getWidth(), b.getHeight());
        assertNear(AMBER, at(b, 0.01, 0.01));
        // At 30% across, inside the mask, the photo's red left half shows; at 70% its blue right
        // half shows.
        assertNear(Color.RED, at(b, 0.3, 0.5));
        assertNear(Color.BLUE, at(b, 0.7, 0.5));
    }

    @Test
    public void moreTemplatesReturnsADownloadedTemplateAndATapSwitchesBack() throws Exception {
        start();
        // More templates starts the store for a result; the request intent is kept so the result
        // can be fed back to it.
        activity.findViewById(R.id.llDownloadMore).performClick();
        Intent store = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertTrue(store.getComponent().getClassName().endsWith("Pattern_Sticker_Spiral_Template_DownloadActivity"));
        assertEquals(Constants.templateName, store.getStringExtra(Constants.resNameKey));
        // what the store leaves after a download: a 2:3 green frame
        File dir = new File(activity.getFilesDir(), "Template/Store");
        // Files follow the thumb-name rule <name>.png, <name>_frame.png and <name>_shape.png.
        // Frame and shape are 200x300, hence the height-to-width ratio of 1.5 checked below.
        File thumb = png(new File(dir, "tall.png"), 20, 30, Color.GREEN, Color.GREEN);
        png(new File(dir, "tall_frame.png"), 200, 300, Color.GREEN, Color.GREEN);
        png(new File(dir, "tall_shape.png"), 200, 300, Color.BLACK, Color.BLACK);
        Intent result = new Intent().putExtra(Constants.fromExtraKey, Constants.storeDownloadAction)
                .putExtra(Constants.effectPathKey, thumb.getAbsolutePath());
        // The result carries storeDownloadAction and the thumbnail path, from which the activity
        // finds the matching frame and shape.
        shadowOf(activity).receiveResult(store, Activity.RESULT_OK, result);
        // Two adapter items means the downloaded template was added next to the default one. A
        // width below the height shows the layout took the tall shape.
        waitFor(() -> activity.templateSubEffectAdapter.getItemCount() == 2 && activity.captureLayout.getWidth() < activity.captureLayout.getHeight());
        waitFor(() -> near(Color.GREEN, at(composed(), 0.5, 0.5)));
        // 300/200 = 1.5, allowing 0.02 for rounding of layout sizes in pixels.
        assertEquals(1.5, (double) activity.captureLayout.getHeight() / activity.captureLayout.getWidth(), 0.02);

        // The first effect item switches back to the default template: a square layout, the amber
        // corner and the red photo again.
        tapItem(activity.findViewById(R.id.rvEffect), 0);
        waitFor(() -> activity.captureLayout.getWidth() == activity.captureLayout.getHeight());
        waitFor(() -> near(AMBER, at(composed(), 0.01, 0.01)));
        assertNear(Color.RED, at(composed(), 0.3, 0.5));
    }

    @Test
    public void filterRecoloursPhotoAndBackgroundAndSurvivesARotate() throws Exception {
        start();
        // Tab 1 holds the filter list.
        activity.smartTabLayout.getTabAt(1).performClick();
        tapItem(activity.findViewById(R.id.rvFilter), 4); // BW
        Bitmap b = composed();
        // (0.3, 0.5) lies on the photo inside the mask, and (0.12, 0.12) on the background outside
        // it but inside the frame.
        int photo = at(b, 0.3, 0.5);
        int background = at(b, 0.12, 0.12);
        // Grey means equal red and green; a value under 120 shows the red half was darkened, not
        // left bright.
        assertTrue(Color.red(photo) < 120 && Color.red(photo) == Color.green(photo));
        // The background is allowed up to 4 of channel difference instead of exact equality.
        assertTrue(Color.red(background) < 120 && Math.abs(Color.red(background) - Color.green(background)) < 5);

        // One clockwise quarter turn puts the red half on top, so (0.5, 0.3) is sampled; it must
        // still be grey to show the filter was kept.
        tapTool(0); // rotate: the photo keeps its filter
        int rotated = at(composed(), 0.5, 0.3);
        assertTrue(Color.red(rotated) < 120 && Color.red(rotated) == Color.green(rotated));
    }

    @Test
    public void rotateTurnsByAQuarterPerTapAndFlipMirrors() throws Exception {
        start();
        // After one tap the red left half is on top and the blue half at the bottom.
        tapTool(0);
        Bitmap b = composed();
        assertNear(Color.RED, at(b, 0.5, 0.3));
        assertNear(Color.BLUE, at(b, 0.5, 0.7));
        // A second tap makes a half turn, swapping left and right.
        tapTool(0);
        b = composed();
        assertNear(Color.BLUE, at(b, 0.3, 0.5));
        assertNear(Color.RED, at(b, 0.7, 0.5));
        // outside the mask the (unturned) background shows
        assertTrue(Color.red(at(b, 0.12, 0.12)) > Color.blue(at(b, 0.12, 0.12)));

        // Flipping the half-turned photo mirrors it back, so red is on the left again. One entry
        // in bitmaps shows the edits replace the photo instead of adding new ones.
        tapTool(1);
        assertNear(Color.RED, at(composed(), 0.3, 0.5));
        assertEquals(1, activity.bitmaps.size());
    }

    @Test
    public void aPassedFileThatIsNoImageIsLeftOut() throws Exception {
        start(notAnImage());
        // The text file is dropped, leaving only the real photo's path in imagePaths.
        assertEquals(Collections.singletonList(new File(activity.getCacheDir(), "photo.png").getAbsolutePath()), activity.imagePaths);
        assertNear(Color.RED, at(composed(), 0.3, 0.5));
        assertNear(Color.BLUE, at(composed(), 0.7, 0.5));
    }

    @Test
    public void theOnlyPassedFileIsNoImage_theScreenSaysSoAndCloses() throws Exception {
        // Launched without start, because start would wait forever for an image that never loads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PIPActivity.class);
        intent.putStringArrayListExtra("KEY_DATA_RESULT", new ArrayList<>(Collections.singletonList(notAnImage())));
        intent.putExtra(Constants.fromExtraKey, Constants.mainScreenName);
        activity = Robolectric.buildActivity(PIPActivity.class, intent).setup().get();
        // Setup alone is enough for the activity to show the toast and begin finishing.
        assertTrue(activity.isFinishing());
        assertEquals("哎呀！出错了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void replacePutsThePickedPhotoInTheTemplate() throws Exception {
        start();
        // Tool 2 opens the picture selector.
        tapTool(2);
        assertEquals("com.luck.picture.lib.PictureSelectorWeChatStyleActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        File green = png(new File(activity.getCacheDir(), "green.png"), 100, 100, Color.GREEN, Color.GREEN);
        LocalMedia media = new LocalMedia();
        media.setPath(green.getAbsolutePath());
        media.setRealPath(green.getAbsolutePath());
        media.setMimeType("image/png");
        media.setWidth(100);
        media.setHeight(100);
        // The picked photo is delivered through the selector's static listener, as the library
        // does once a choice is made; the fields set are what the activity reads.
        PictureSelectionConfig.listener.onResult(new ArrayList<>(Collections.singletonList(media)));
        Bitmap b = composed();
        assertNear(Color.GREEN, at(b, 0.3, 0.5));
        // The background turns green too, so it is built from the replaced photo.
        assertNear(Color.GREEN, at(b, 0.12, 0.12));
    }

    @Test
    public void stickerAndTextAreAddedOverThePhoto() throws Exception {
        // The pack is written before launch so it is listed when the sticker tab loads.
        png(new File(RuntimeEnvironment.getApplication().getFilesDir(), "Sticker/Pack/star.png"), 100, 100, Color.MAGENTA, Color.MAGENTA);
        start();
        activity.smartTabLayout.getTabAt(2).performClick();
        // A one-element array lets the lambda store the grid it found; a local variable captured
        // in a lambda must be effectively final.
        RecyclerView[] grid = new RecyclerView[1];
        waitFor(() -> activity.stickerViewPager.getChildCount() > 0
                && (grid[0] = activity.stickerViewPager.getChildAt(0).findViewById(R.id.rv)).getChildCount() > 0);
        grid[0].getChildAt(0).performClick();
        assertEquals(1, activity.stickerView.getStickers().size());
        // Clearing the handling sticker removes its selection border, so the centre pixel is the
        // sticker's own magenta.
        activity.stickerView.setHandlingSticker(null);
        assertNear(Color.MAGENTA, at(composed(), 0.5, 0.5));

        // Tab 3 opens the text dialog as a fragment; idling lets the fragment transaction run.
        activity.smartTabLayout.getTabAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof TextEditDialogFragment));
        TextEditDialogFragment dialog = (TextEditDialogFragment) activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof TextEditDialogFragment).findFirst().get();
        ((EditText) dialog.getDialog().findViewById(R.id.add_text_edit_text)).setText("Hi");
        dialog.getDialog().findViewById(R.id.add_text_done_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The text joins the sticker in the same view, after it, as a TextSticker.
        assertEquals(2, activity.stickerView.getStickers().size());
        assertTrue(activity.stickerView.getStickers().get(1) instanceof TextSticker);
    }

    @Test
    public void saveWritesTheComposedImageAsAJpegAndOpensSharing() throws Exception {
        // Points the external storage root at the parent of the DCIM public folder, so the save
        // folder resolves inside Robolectric's file system.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile().toPath());
        start();
        activity.findViewById(R.id.txtSave).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        String path = share.getStringExtra(Const.IMAGE_PATH);
        assertTrue(path.endsWith(".jpg"));
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap saved = BitmapFactory.decodeFile(path, options);
        assertEquals("image/jpeg", options.outMimeType);
        // The saved JPEG is 2048 square, whatever size the capture layout had on screen.
        assertEquals(2048, saved.getWidth());
        assertEquals(2048, saved.getHeight());
        assertNear(AMBER, at(saved, 0.01, 0.01));
        assertNear(Color.RED, at(saved, 0.3, 0.5));
        assertNear(Color.BLUE, at(saved, 0.7, 0.5));
        // Sticker editing is unlocked again once the save has finished.
        assertTrue(!activity.stickerView.isLocked());
    }

    @Test
    public void aSaveThatCannotWriteSaysSoAndOpensNothing() throws Exception {
        start();
        // a file where the save folder should be
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        // A plain file with the save folder's name blocks creating that folder, so writing the
        // image fails.
        new File(dcim, activity.getString(R.string.folder_name)).createNewFile();
        activity.findViewById(R.id.txtSave).performClick();
        // No share screen opens; the failure toast shows and the sticker view is unlocked as after
        // a successful save.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Save failed", ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.stickerView.isLocked());
    }
}
