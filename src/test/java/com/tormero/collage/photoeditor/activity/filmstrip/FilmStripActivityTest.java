/*
 * Robolectric tests that drive Film_Strip_Activity through its UI using real JPEG files written to
 * app storage, then check the views, bitmaps and path lists the activity exposes. Setup writes
 * three solid-colour 60×40 photos, makes AsyncTasks run inline and idles the main looper, so the
 * strip is fully built before each test. start can be called again to rebuild the activity with a
 * different path list. The tap helpers idle after each click so that posted work lands before the
 * asserts. Colours are compared per channel with a tolerance because JPEG compression shifts pixel
 * values.
 */
package com.tormero.collage.photoeditor.activity.filmstrip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.app.mylib.util.Const;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.tormero.collage.photoeditor.R;
import com.tormero.collage.photoeditor.activity.ShareActivity;
import com.tormero.collage.photoeditor.utils.Constants;
import com.tormero.collage.photoeditor.utils.DataBinder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

/** The film strip screen started as the home starts it: 3 photos (red, green, blue) in KEY_DATA_RESULT. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilmStripActivityTest {

    /**
     * Kept in the order written: index 0 is red, 1 green and 2 blue, and tests compare the
     * activity's lists against these positions.
     */
    private final ArrayList<String> paths = new ArrayList<>();
    private Film_Strip_Activity activity;

    @Before
    public void startWithThreePhotos() throws Exception {
        // the photo-loading AsyncTask runs in place; its result is posted to the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        for (int color : new int[]{Color.RED, Color.GREEN, Color.BLUE}) {
            // The name comes from the current list size, so the three calls write photo0, photo1
            // and photo2 as separate files.
            paths.add(jpeg("photo" + paths.size(), color));
        }
        start(paths);
    }

    private void start(ArrayList<String> photos) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Film_Strip_Activity.class);
        intent.putStringArrayListExtra("KEY_DATA_RESULT", photos);
        // setup() takes the activity through create, start, resume and visible, so views exist and
        // are laid out before the loader's posted result is run.
        activity = Robolectric.buildActivity(Film_Strip_Activity.class, intent).setup().get();
        // Without this idle the loaded photos would still sit on the main looper and the cells
        // would be empty.
        idle();
    }

    private static String notAnImage() throws Exception {
        // The name ends in .jpg but the bytes are plain text, so only decoding, not the extension,
        // can reject it.
        File text = new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes.jpg");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("not an image".getBytes());
        }
        return text.getAbsolutePath();
    }

    private static String jpeg(String name, int color) throws Exception {
        // The photo is wider than tall (60×40), which lets the rotate test see swapped sides and
        // the crop test see halved ones.
        Bitmap b = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Even at quality 100, JPEG does not keep the solid colour exactly, hence the
            // tolerance in assertColor.
            b.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return f.getAbsolutePath();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Bitmap shown(int cell) {
        // Assumes the cell holds a BitmapDrawable; any other drawable makes the cast throw.
        return ((BitmapDrawable) activity.images[cell].getDrawable()).getBitmap();
    }

    private static void assertColor(int expected, int actual) {
        // Each channel must differ by less than 40: expected red FF0000 against actual F80A05
        // passes. The failure message is the actual colour in hex.
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 40
                && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40);
    }

    private static void click(RecyclerView list, int position) {
        // Scrolling first binds the holder; findViewHolderForAdapterPosition returns null for a
        // position that is not laid out, and the click would then throw.
        list.scrollToPosition(position);
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    // the tapped cell's tools: FILTER, CROP, ROTATE, H_FLIP, V_FLIP, REPLACE, Cancel
    private void tool(int cell, int position) {
        activity.images[cell].performClick();
        idle();
        // Confirms that the tap reached the cell and opened its tool bar before a tool position is
        // chosen.
        assertEquals(View.VISIBLE, activity.quickLayout.getVisibility());
        click(activity.pieceControlRecycler, position);
    }

    @Test
    public void showsThePhotosInAVerticalStrip() {
        assertEquals(View.VISIBLE, activity.scrollView.getVisibility());
        // In the vertical layout the frame is the single child of mainViewLayout; the film test
        // expects 0 once it has moved.
        assertEquals(1, activity.mainViewLayout.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(paths.get(i), activity.images[i].getTag());
            // (30,20) is the centre of the 60×40 source photo.
            assertColor(new int[]{Color.RED, Color.GREEN, Color.BLUE}[i], shown(i).getPixel(30, 20));
        }
        // The vertical strip makes the capture area portrait-shaped.
        assertTrue(activity.captureLayout.getHeight() > activity.captureLayout.getWidth());
    }

    @Test
    public void aPhotoThatCannotBeReadIsLeftOutOfTheStrip() throws Exception {
        // Valid, undecodable, null, valid: only the first and last should survive, in order,
        // shrinking both images and imagePaths to 2.
        start(new ArrayList<>(Arrays.asList(paths.get(0), notAnImage(), null, paths.get(2))));

        assertEquals(2, activity.images.length);
        assertEquals(Arrays.asList(paths.get(0), paths.get(2)), activity.imagePaths);
        // With the bad entries dropped, the blue photo moves up into cell 1.
        assertEquals(paths.get(2), activity.images[1].getTag());
        assertColor(Color.BLUE, shown(1).getPixel(30, 20));
    }

    @Test
    public void theOnlyPhotoCannotBeRead_theScreenSaysSoAndCloses() throws Exception {
        start(new ArrayList<>(Arrays.asList(notAnImage())));

        // When no photo is readable, the activity finishes and shows this exact toast text.
        assertTrue(activity.isFinishing());
        assertEquals("哎呀！出错了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void filmSwitchesOrientationAndKeepsTheAdjustValuesAndColour() {
        // Colour 3 and three seek values are set before the switch, so the asserts below can show
        // that they survive it.
        activity.findViewById(R.id.llBG).performClick();
        idle();
        click(activity.colorRecycler1, 3);
        activity.findViewById(R.id.llAdjust).performClick();
        assertEquals(View.VISIBLE, activity.controlLayer.getVisibility());
        activity.spacingSeek.setProgress(12);
        activity.paddingSeek.setProgress(20);
        activity.radiusSeek.setProgress(30);

        // llFilm switches the layout from the vertical scroll view to the horizontal one.
        activity.findViewById(R.id.llFilm).performClick();
        idle();

        assertEquals(View.GONE, activity.scrollView.getVisibility());
        assertEquals(View.VISIBLE, activity.horizontalScrollView.getVisibility());
        assertEquals(0, activity.mainViewLayout.getChildCount());
        // The same mainFrame instance has moved into mainViewLayout1 rather than being rebuilt.
        assertSame(activity.mainFrame, activity.mainViewLayout1.findViewById(R.id.mainFrame));
        // The spacing value 12 shows up as the frame's top padding, and the padding value 20 shows
        // up as each cell's left margin, checked on cell 2.
        assertEquals(12, activity.mainFrame.getPaddingTop());
        assertEquals(20, ((LinearLayout.LayoutParams) activity.frames[2].getLayoutParams()).leftMargin);
        assertColor(Color.BLUE, shown(2).getPixel(30, 20));
        assertEquals((int) DataBinder.getColors().get(3), ((ColorDrawable) activity.mainFrame.getBackground()).getColor());
        // The horizontal strip makes the capture area landscape-shaped.
        assertTrue(activity.captureLayout1.getWidth() > activity.captureLayout1.getHeight());
    }

    @Test
    public void backgroundColourThenShade() {
        activity.findViewById(R.id.llBG).performClick();
        idle();
        assertEquals(View.VISIBLE, activity.bgPanelHolder.getVisibility());

        click(activity.colorRecycler1, 0);
        assertEquals((int) DataBinder.getColors().get(0), ((ColorDrawable) activity.mainFrame.getBackground()).getColor());

        // The second list holds shades of the colour picked in the first list, so index 2 is read
        // from getSubColors(0).
        click(activity.colorRecycler2, 2);
        assertEquals((int) DataBinder.getSubColors(0).get(2), ((ColorDrawable) activity.mainFrame.getBackground()).getColor());
    }

    @Test
    public void cropShowsTheCroppedPhotoInItsCell() {
        tool(1, 1);
        // Request code 4 starts cropping, and the cell's bitmap is passed through the static
        // cropBitmap field rather than through the intent.
        assertEquals(4, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertSame(shown(1), Film_Strip_Activity.cropBitmap);

        // Built with no intent, because CropImageActivity reads the static field.
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class).setup().get();
        idle();
        CropImageView view = crop.findViewById(R.id.cropImageView);
        // s is the scale that fits the 60×40 photo into the centred view, and right and bottom are
        // its edges. For a 600×600 view, s = min(10, 15) = 10, right = (600+600)/2 = 600 and
        // bottom = (600+400)/2 = 500; moving by 30s and 20s reaches the centre, so the crop is
        // 30×20.
        float s = Math.min(view.getWidth() / 60f, view.getHeight() / 40f);
        float right = (view.getWidth() + 60 * s) / 2, bottom = (view.getHeight() + 40 * s) / 2;
        // the bottom-right corner dragged to the middle of the photo
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, right, bottom, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, right - 30 * s, bottom - 20 * s, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, right - 30 * s, bottom - 20 * s, 0));
        crop.findViewById(R.id.btnCropDone).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // The delta of 1 allows for rounding when the touch point is mapped back to photo pixels.
        assertEquals(30, Film_Strip_Activity.cropBitmap.getWidth(), 1);
        assertEquals(20, Film_Strip_Activity.cropBitmap.getHeight(), 1);

        // Delivers the crop screen's OK result; the activity then takes the new bitmap from the
        // static field.
        shadowOf(activity).receiveResult(new Intent(activity, CropImageActivity.class), Activity.RESULT_OK, null);
        assertSame(Film_Strip_Activity.cropBitmap, shown(1));
        assertSame(Film_Strip_Activity.cropBitmap, activity.bitmaps.get(1));
    }

    @Test
    public void rotateTurnsTheShownAndTheStoredPhoto() {
        tool(0, 2);
        // 60×40 rotated a quarter turn is 40×60, in both the shown and the stored bitmap.
        assertEquals(40, shown(0).getWidth());
        assertEquals(60, shown(0).getHeight());
        assertEquals(40, activity.bitmaps.get(0).getWidth());
        assertEquals(60, activity.bitmaps.get(0).getHeight());
    }

    @Test
    public void filterShowsTheFilteredPhotoAndKeepsTheSource() {
        tool(2, 0);
        assertEquals(View.VISIBLE, activity.filterLayout.getVisibility());
        // Checking the name first makes a changed filter order fail here, not on the pixel check.
        assertEquals("BW", activity.subCategoryAdapter.subCategories.get(4).getFilterNameFull());

        click(activity.filterRecycler, 4);

        int p = shown(2).getPixel(30, 20);
        // A black-and-white result has equal channels.
        assertTrue(Color.red(p) == Color.green(p) && Color.green(p) == Color.blue(p));
        // The stored bitmap keeps the unfiltered blue source, so the filter changes only the
        // display.
        assertColor(Color.BLUE, activity.bitmaps.get(2).getPixel(30, 20));
    }

    @Test
    public void replacePutsThePickedPhotoInTheCell() throws Exception {
        // Position 5 opens the photo picker, whose result comes back through the static
        // PictureSelectionConfig.listener.
        tool(0, 5);
        String yellow = jpeg("yellow", Color.YELLOW);
        LocalMedia media = new LocalMedia();
        media.setRealPath(yellow);
        media.setWidth(60);
        media.setHeight(40);
        // what the picker hands back
        PictureSelectionConfig.listener.onResult(Arrays.asList(media));

        assertEquals(yellow, activity.imagePaths.get(0));
        assertEquals(yellow, activity.images[0].getTag());
        assertColor(Color.YELLOW, shown(0).getPixel(30, 20));
        // The same instance is shown and stored, so later tools act on the replaced photo.
        assertSame(shown(0), activity.bitmaps.get(0));
    }

    @Test
    public void droppingAPhotoOnAnotherCellSwapsThem() {
        ArrayList<String> before = new ArrayList<>(paths);
        // A long press starts the drag; true means the cell handled it.
        assertTrue(activity.images[0].performLongClick());
        // Under the Android drag rules, a view only gets later drag events such as DROP if it
        // returns true for ACTION_DRAG_STARTED.
        assertTrue(activity.images[2].dispatchDragEvent(DragEventBuilder.newBuilder()
                .setAction(DragEvent.ACTION_DRAG_STARTED).setLocalState(activity.images[0]).build()));
        // The local state names the dragged cell (0), so dropping on cell 2 swaps cells 0 and 2.
        activity.images[2].dispatchDragEvent(DragEventBuilder.newBuilder()
                .setAction(DragEvent.ACTION_DROP).setLocalState(activity.images[0]).build());

        assertColor(Color.BLUE, shown(0).getPixel(30, 20));
        assertColor(Color.RED, shown(2).getPixel(30, 20));
        // Paths 0 and 2 trade places while path 1 stays put.
        assertEquals(Arrays.asList(before.get(2), before.get(1), before.get(0)), activity.imagePaths);
        assertEquals(before.get(2), activity.images[0].getTag());
        assertColor(Color.RED, activity.bitmaps.get(2).getPixel(30, 20));
    }

    @Test
    public void saveWritesTheStripAndOpensTheShareScreen() {
        // Points external storage at the parent of the public DCIM directory, so the save location
        // exists inside the test sandbox.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile().toPath());
        activity.saveButton.performClick();

        // No idle is needed: the click saves the image and starts the share screen straight away.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(share.getStringExtra(Const.IMAGE_PATH));
        // The saved image has the size of captureLayout, so it is a render of that view.
        assertEquals(activity.captureLayout.getWidth(), saved.getWidth());
        assertEquals(activity.captureLayout.getHeight(), saved.getHeight());
        View cell = activity.frames[0];
        // The centre of cell 0, taken from its own left, top and size, must still be red in the
        // saved image.
        assertColor(Color.RED, saved.getPixel(cell.getLeft() + cell.getWidth() / 2, cell.getTop() + cell.getHeight() / 2));
    }

    @Test
    public void pngPreferenceSavesAPng() throws Exception {
        // The "photoformate" preference chooses the file type; commit writes it synchronously,
        // before the save reads it.
        activity.getSharedPreferences(Constants.prefsName, Activity.MODE_PRIVATE).edit().putString("photoformate", ".png").commit();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity.findViewById(R.id.llFilm).performClick();
        idle();

        activity.saveButton.performClick();

        String path = shadowOf(activity).getNextStartedActivity().getStringExtra(Const.IMAGE_PATH);
        assertTrue(path, path.endsWith(".png"));
        // the horizontal strip goes through MediaStore (API 29+)
        ContentResolver resolver = activity.getContentResolver();
        try (Cursor row = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.MediaColumns._ID}, null, null, null)) {
            // At least one image row must exist in MediaStore after the save; the first row is
            // opened.
            assertTrue(row.moveToFirst());
            try (InputStream in = resolver.openInputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getLong(0)))) {
                // Every PNG file begins with the bytes 0x89 'P' 'N' 'G'.
                assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, in.readNBytes(4));
            }
        }
    }

    @Test
    public void backClosesThePanelThenAsksBeforeLeaving() {
        activity.findViewById(R.id.llAdjust).performClick();
        // While the adjust panel is open, back only closes the panel.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.controlLayer.getVisibility());

        // With no panel open, back shows a confirmation dialog, and only its positive button
        // finishes the screen.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }
}
