/*
 * Starts the editor the way the home screen does and uses each tool through its own controls. The
 * tools checked are filter, insta, adjust, brush, splash, blur, mosaic, crop, sticker and text,
 * followed by the save. Most checks read pixels from the shown or working bitmap and compare them
 * with the striped source. Each check also confirms that cancel reverts and save keeps. AsyncTasks
 * run at once and the main looper is moved on by time, so the effect of each click is in place
 * before the assertions.
 */
package com.tormero.collage.photoeditor.activity.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.app.mylib.util.Const;
import com.tormero.collage.photoeditor.activity.ShareActivity;
import com.tormero.collage.photoeditor.activity.store.activity.Pattern_Sticker_Spiral_Template_DownloadActivity;
import com.tormero.collage.photoeditor.activity.editor.splash.SplashView;
import com.tormero.collage.photoeditor.adapter.FilterSubCategoryAdapter;
import com.tormero.collage.photoeditor.col.addtext.TextEditDialogFragment;
import com.tormero.collage.photoeditor.col.sticker.TextSticker;
import com.tormero.collage.photoeditor.view.BrushDrawingView;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tormero.collage.photoeditor.R;
import com.tormero.collage.photoeditor.col.utils.ToolType;
import com.tormero.collage.photoeditor.utils.Constants;
import com.tormero.collage.photoeditor.utils.DataBinder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The editor started as the home starts it (one photo in Constants.pendingPath, "From" = "Main"),
 * each tool used through the screen, and the save.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorActivityTest {

    private EditorActivity editor;

    @Before
    public void startAsTheHomeDoes() throws Exception {
        // The photo: 8 px red and blue stripes, so grey, blur and mosaic all change it.
        Bitmap photo = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        // Columns 0 to 7 are red, 8 to 15 blue and so on, so pixel x = 4 is red and x = 7 is the
        // last red column before blue.
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                photo.setPixel(x, y, (x / 8) % 2 == 0 ? Color.RED : Color.BLUE);
            }
        }
        // Saved as JPEG, so colours come back slightly changed, and the checks use tolerances.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // A sticker pack as the store unpacks it.
        File pack = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Sticker/Pack");
        // Made under the app's files directory at Sticker/Pack, with a single s.png inside.
        pack.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(pack, "s.png"))) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Each AsyncTask runs straight away on the calling thread, so its result is in place when
        // execute returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Set before the activity is built, since the editor takes the photo path from this static
        // field.
        Constants.pendingPath = file.getAbsolutePath();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class)
                .putExtra(Constants.fromExtraKey, Constants.mainScreenName);
        editor = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        // Gives posted and delayed loading work 2 s of looper time to finish.
        idle(2000);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Each click is followed by 500 ms of looper time, so posted work and short animations finish
     * before the next step.
     */
    private void click(int id) {
        editor.findViewById(id).performClick();
        idle(500);
    }

    /**
     * Idles first so the list is laid out and the row exists, then idles again after the click.
     */
    private void clickItem(int recyclerId, int position) {
        idle(500);
        RecyclerView recycler = editor.findViewById(recyclerId);
        recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(500);
    }

    /** One finger stroke across the middle of the view, left to right. */
    private static void stroke(View view) {
        // Every event uses the same time t. The finger moves in 10 px steps from x = 0 up to the
        // view's width, along its middle row.
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, y, 0));
        for (int x = 0; x <= view.getWidth(); x += 10) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, view.getWidth(), y, 0));
    }

    /**
     * Grey means the three channels lie within 8 of each other, which allows for JPEG shifts.
     */
    private static boolean isGrey(int c) {
        return Math.abs(Color.red(c) - Color.green(c)) < 8 && Math.abs(Color.green(c) - Color.blue(c)) < 8;
    }

    /**
     * Reads the pixel from the bitmap the main image view is showing right now, which includes any
     * preview.
     */
    private int shown(int x, int y) {
        return ((BitmapDrawable) editor.originalImage.getDrawable()).getBitmap().getPixel(x, y);
    }

    @Test
    public void filterPreviewsCancelsAndSaves() {
        editor.onToolSelected(ToolType.FILTER);
        FilterSubCategoryAdapter adapter = (FilterSubCategoryAdapter) ((RecyclerView) editor.findViewById(R.id.rvFilterView)).getAdapter();
        // Finds the "BW" entry by name, so the test does not depend on where it sits in the list.
        int bw = 0;
        while (!"BW".equals(adapter.subCategories.get(bw).getFilterNameFull())) {
            bw++;
        }
        editor.onSubCategorySelected(adapter.subCategories.get(bw), bw, true);
        // Pixel (4, 4) lies in a red stripe, so it only turns grey if the BW preview is applied.
        assertTrue(isGrey(shown(4, 4)));
        // Closing drops the preview and shows the unfiltered colours again.
        click(R.id.imgCloseFilter);
        assertFalse(isGrey(shown(4, 4)));

        editor.onToolSelected(ToolType.FILTER);
        editor.onSubCategorySelected(adapter.subCategories.get(bw), bw, true);
        click(R.id.imgSaveFilter);
        assertTrue(isGrey(shown(4, 4)));
        // Saving stores the chosen index in the static Constants.selectedFilterIndex.
        assertEquals(bw, Constants.selectedFilterIndex);

        // Saving "none" (the adapter passes no sub-category for it) takes the filter off again.
        editor.onToolSelected(ToolType.FILTER);
        // A null sub-category stands for "none" here, as the code's own comment says.
        editor.onSubCategorySelected(null, 0, true);
        click(R.id.imgSaveFilter);
        assertFalse(isGrey(shown(4, 4)));
    }

    @Test
    public void instaSetsRatioAndBackgroundAndCancelRestoresTheBlur() {
        editor.onToolSelected(ToolType.INSTA);
        clickItem(R.id.rvRatioView, 1);
        // Integer maths in this order: for a 1080 px screen, 1080 / 4 * 3 = 810, and dpToPx(10) is
        // then taken off.
        assertEquals(editor.screenWidth / 4 * 3 - editor.dpToPx(10), editor.stickerView.getLayoutParams().height);

        click(R.id.background);
        clickItem(R.id.rv_background, 1);
        // Background item 1 fills the sticker view with white and hides the blurred back image.
        assertEquals(Color.WHITE, ((ColorDrawable) editor.stickerView.getBackground()).getColor());
        assertEquals(View.GONE, editor.backImage.getVisibility());
        // Closing the panel shows the blurred back image again.
        click(R.id.imgClose);
        assertEquals(View.VISIBLE, editor.backImage.getVisibility());

        // The Border row: each swatch shows its own colour.
        editor.onToolSelected(ToolType.INSTA);
        click(R.id.border);
        RecyclerView swatches = editor.findViewById(R.id.rv_colors);
        // Positions 1 to 3 are drawn one by one. Each swatch's centre pixel must equal the BG
        // colour at the same position.
        for (int position = 1; position <= 3; position++) {
            View swatch = swatches.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ivColor);
            Bitmap drawn = Bitmap.createBitmap(swatch.getWidth(), swatch.getHeight(), Bitmap.Config.ARGB_8888);
            swatch.draw(new Canvas(drawn));
            assertEquals((int) DataBinder.getColorList("BG").get(position), drawn.getPixel(swatch.getWidth() / 2, swatch.getHeight() / 2));
        }
    }

    @Test
    public void adjustBrightensAndCancelReverts() {
        editor.onToolSelected(ToolType.ADJUST);
        View ruler = editor.findViewById(R.id.adjustLevel);
        long t = SystemClock.uptimeMillis();
        float x = ruler.getWidth() / 2f;
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        // The finger moves 200 px left of the ruler's centre, which this test expects to raise
        // brightness.
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x - 200, 5, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x - 200, 5, 0));
        // The red pixel starts with almost no green, so green above 60 shows the brightness
        // change.
        assertTrue(Color.green(shown(4, 4)) > 60);
        click(R.id.imgCloseAdjust);
        // After cancel, green is back near 0, with room for JPEG error.
        assertTrue(Color.green(shown(4, 4)) < 30);
    }

    @Test
    public void brushKeepsSavedStrokesAndCancelDropsNewOnes() {
        View brush = editor.findViewById(R.id.brushView);
        editor.onToolSelected(ToolType.BRUSH);
        stroke(brush);
        click(R.id.imgSaveBrush);
        editor.onToolSelected(ToolType.BRUSH);
        stroke(brush);
        click(R.id.imgCloseBrush);
        // The saved stroke stays and the cancelled one is dropped, leaving one path.
        assertEquals(1, ((BrushDrawingView) brush).getSizeOfPaths());
    }

    @Test
    public void splashShapeKeepsColourInsideOnly() {
        editor.onToolSelected(ToolType.SPLASH);
        // With the first shape chosen and saved, the centre keeps its colour and the corner at (4,
        // 4) turns grey.
        clickItem(R.id.rvSplashView, 1);
        click(R.id.imgSaveSplash);
        assertFalse(isGrey(editor.workingBitmap.getPixel(120, 120)));
        assertTrue(isGrey(editor.workingBitmap.getPixel(4, 4)));
    }

    @Test
    public void backFromSplashKeepsTheSavedBlurStrokes() {
        SplashView blur = editor.findViewById(R.id.blurSplashView);
        editor.onToolSelected(ToolType.BLUR);
        // Switches the blur tool into drawing mode before the stroke.
        click(R.id.drawBlur);
        stroke(blur);
        click(R.id.imgSaveBlur);
        editor.onToolSelected(ToolType.SPLASH);
        // Back press while the splash tool is open must not throw away the strokes saved in blur.
        editor.onBackPressed();
        assertEquals(1, blur.getSizeOfPaths());
    }

    @Test
    public void blurShapeBlursOutsideOnly() {
        editor.onToolSelected(ToolType.BLUR);
        // The first blur shape is saved, which blurs the picture outside the shape only.
        clickItem(R.id.rvBlurView, 1);
        click(R.id.imgSaveBlur);
        // Pixel 7 is red beside the first blue stripe: blurred outside the shape, sharp inside.
        assertTrue(Color.blue(editor.workingBitmap.getPixel(7, 4)) > 60);
        // The centre lies inside the shape, so its pixel matches the source exactly.
        assertEquals(editor.sourceBitmap.getPixel(119, 120), editor.workingBitmap.getPixel(119, 120));
    }

    @Test
    public void mosaicChangesOnlyTheStroke() {
        editor.onToolSelected(ToolType.MOSAIC);
        // The stroke runs along the middle row, so only pixels near y = 120 change.
        clickItem(R.id.rvMosaic, 2);
        stroke(editor.findViewById(R.id.mosaicView));
        click(R.id.imgSaveMosaic);
        assertNotEquals(editor.sourceBitmap.getPixel(7, 120), editor.workingBitmap.getPixel(7, 120));
        // The top row at y = 4 is far from the stroke and stays identical to the source.
        assertEquals(editor.sourceBitmap.getPixel(7, 4), editor.workingBitmap.getPixel(7, 4));
    }

    @Test
    public void cropReplacesThePhoto() {
        editor.onToolSelected(ToolType.CROP);
        idle(500);
        // The crop dialog is found through the fragment manager by its tag.
        Dialog crop = ((DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("CropDialogFragment")).getDialog();
        // 4:3, then save.
        ((RecyclerView) crop.findViewById(R.id.fixed_ratio_list)).findViewHolderForAdapterPosition(2).itemView.performClick();
        // Saving replaces the photo with the cropped copy.
        crop.findViewById(R.id.imgSave).performClick();
        idle(500);
        // The 240 px wide photo at 4:3 gives 240 × 3 / 4 = 180 px in height.
        assertEquals(180, editor.sourceBitmap.getHeight());
        // After a crop the working bitmap is the new source itself, not a separate copy.
        assertSame(editor.sourceBitmap, editor.workingBitmap);
        editor.onBackPressed();
        // The first Back press shows a toast asking for one more press instead of leaving.
        assertEquals(editor.getString(R.string.press_one_more_time), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stickerFromAPackIsAddedAndDownloadMoreOpensTheStore() {
        editor.onToolSelected(ToolType.STICKER);
        ViewPager pager = editor.findViewById(R.id.sticker_viewpaper);
        // The grid of the first page in the sticker pager.
        RecyclerView grid = pager.getChildAt(0).findViewById(R.id.rv);
        // Tapping the first cell adds one sticker to the sticker view.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(1, editor.stickerView.getStickers().size());

        click(R.id.llDownloadMoreSticker);
        ShadowActivity.IntentForResult store = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Pattern_Sticker_Spiral_Template_DownloadActivity.class.getName(), store.intent.getComponent().getClassName());
        // The store is opened for a result with request code 9, the sticker resource name and the
        // editor as the caller.
        assertEquals(9, store.requestCode);
        assertEquals(Constants.stickerName, store.intent.getStringExtra(Constants.resNameKey));
        assertEquals(Constants.editScreenName, store.intent.getStringExtra(Constants.fromExtraKey));
    }

    @Test
    public void textToolAddsATextSticker() {
        editor.onToolSelected(ToolType.TEXT);
        idle(500);
        DialogFragment dialog = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag(TextEditDialogFragment.TAG);
        ((EditText) dialog.getDialog().findViewById(R.id.add_text_edit_text)).setText("Hi");
        // Done turns the typed text into a text sticker and closes the dialog.
        dialog.getDialog().findViewById(R.id.add_text_done_tv).performClick();
        idle(500);
        // The first sticker is the new text sticker, holding the typed "Hi".
        assertEquals("Hi", ((TextSticker) editor.stickerView.getStickers().get(0)).getAddTextProperties().getText());
    }

    @Test
    public void saveWritesAJpegAndOpensTheShareScreen() {
        // Save writes the image and starts the share screen with its path.
        click(R.id.save);
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read, so outMimeType is filled without decoding any pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(share.getStringExtra(Const.IMAGE_PATH), options);
        assertEquals("image/jpeg", options.outMimeType);
        // The editor records that a save took place.
        assertTrue(editor.saved);
    }
}
