/*
 * Runs the collage screen under Robolectric with native graphics, so bitmaps really decode, draw
 * and compress. start writes solid-coloured 400 by 300 PNGs to the cache directory, passes their
 * paths as the picker would, and waits until the puzzle view holds one piece per path. Each test
 * begins with start, then drives tools through onToolSelected and onPieceFuncSelected, clicks list
 * rows with clickItem, and sends taps as raw touch events. It checks area bounds, pixel colours,
 * the piece matrix and started intents. idle advances the main looper's clock, and waitFor
 * combines it with real sleeps for work that lands later.
 */
package com.tormero.collage.photoeditor.col;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.tormero.collage.photoeditor.col.addtext.TextEditDialogFragment;
import com.tormero.collage.photoeditor.col.photocollage.PhotoCollageLayout;
import com.tormero.collage.photoeditor.col.photocollage.PhotoCollageUtils;
import com.tormero.collage.photoeditor.col.sticker.StickerView;
import com.tormero.collage.photoeditor.col.sticker.TextSticker;
import com.tormero.collage.photoeditor.col.utils.ToolType;
import com.tormero.collage.photoeditor.view.BrushDrawingView;
import java.util.List;

import com.app.mylib.util.Const;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.squareup.picasso.PicassoProvider;
import com.tormero.collage.photoeditor.R;
import com.tormero.collage.photoeditor.activity.ShareActivity;
import com.tormero.collage.photoeditor.col.photocollage.PhotoCollagePiece;
import com.tormero.collage.photoeditor.col.photocollage.PhotoCollageView;
import com.tormero.collage.photoeditor.utils.Constants;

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
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoCollageActivityTest {

    /**
     * Photo i is filled with COLORS[i], so start can make at most four photos.
     */
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};

    /**
     * activity and puzzle are set by start and read by the helpers and tests after it.
     */
    private PhotoCollageActivity activity;
    private PhotoCollageView puzzle;

    /** Starts the screen as the home's Collage entry does, with count plain-coloured photos, then the given paths. */
    private void start(int count, String... more) throws IOException {
        // the platform creates the manifest's providers before any screen; Robolectric leaves it to the test
        Robolectric.setupContentProvider(PicassoProvider.class, "com.tormero.collage.photoeditor.com.squareup.picasso");
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + i + ".png");
            writePhoto(file, COLORS[i]);
            paths.add(file.getAbsolutePath());
        }
        // Extra paths go after the generated photos, for example an unreadable file.
        Collections.addAll(paths, more);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoCollageActivity.class);
        intent.putStringArrayListExtra("KEY_DATA_RESULT", paths);
        intent.putExtra(Constants.fromExtraKey, Constants.mainScreenName);
        activity = Robolectric.buildActivity(PhotoCollageActivity.class, intent).setup().get();
        puzzle = activity.findViewById(R.id.puzzle_view);
        // Waits until the puzzle holds as many pieces as paths were passed, then gives the screen
        // 400 ms more of looper time.
        waitFor(() -> puzzle.getPhotoCollagePieces().size() == paths.size());
        idle(400);
    }

    private static void writePhoto(File file, int color) throws IOException {
        // A 400 by 300 bitmap filled with one colour, so any pixel gives the photo's colour.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the colour read back is exact; the quality argument does not
            // affect PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * idleFor moves the looper clock forward and runs every task that falls due in that time.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Up to 300 rounds of 20 ms looper time and a 10 ms sleep; the final assertion fails if the
     * condition never held.
     */
    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            idle(20);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Wrapped because waitFor declares no checked exceptions.
                throw new RuntimeException(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void clickItem(RecyclerView list, int position) {
        // Scrolling first makes sure the row at that position is laid out, or
        // findViewHolderForAdapterPosition would return null.
        list.scrollToPosition(position);
        idle(100);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no item " + position, holder);
        holder.itemView.performClick();
        idle(100);
    }

    private void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart, with meta state 0, so the view sees a
        // tap rather than a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(100);
    }

    /** The puzzle view as it draws. */
    private Bitmap drawPuzzle() {
        // Draws the view at its own size into a new bitmap, for pixel checks.
        Bitmap bitmap = Bitmap.createBitmap(puzzle.getWidth(), puzzle.getHeight(), Bitmap.Config.ARGB_8888);
        puzzle.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static boolean isGrey(int color) {
        // A colour counts as grey when neighbouring channels differ by under 3, e.g. (120, 121,
        // 119) is grey and pure red is not.
        return Math.abs(Color.red(color) - Color.green(color)) < 3 && Math.abs(Color.green(color) - Color.blue(color)) < 3;
    }

    /** The photo covers its area (to float rounding). */
    private static boolean covers(PhotoCollagePiece piece) {
        // Copies the bounds so the inset does not change the piece's own area; 0.01 px on each
        // side allows for float rounding.
        RectF area = new RectF(piece.getArea().getBounds());
        area.inset(0.01f, 0.01f);
        // The drawable's bounds after its matrix must contain the whole area, leaving no gap.
        return piece.getMappedBounds().contains(area);
    }

    private static int colorOf(PhotoCollagePiece piece) {
        // The centre pixel stands for the photo's colour, as each photo is one colour.
        Bitmap bitmap = ((BitmapDrawable) piece.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void theCollageShowsEveryPhotoInItsOwnAreaOfASquareFrame() throws IOException {
        start(3);
        // Three areas for three photos, in a square view.
        assertEquals(3, puzzle.getPhotoCollageLayout().getAreaCount());
        assertEquals(puzzle.getWidth(), puzzle.getHeight());
        ArrayList<Integer> colors = new ArrayList<>();
        for (PhotoCollagePiece piece : puzzle.getPhotoCollagePieces()) {
            colors.add(colorOf(piece));
            assertTrue(piece.getArea().getBounds().width() > 0 && covers(piece));
        }
        // Each photo shows once, in whatever order the layout placed them.
        assertTrue(colors.contains(Color.RED) && colors.contains(Color.GREEN) && colors.contains(Color.BLUE));
    }

    @Test
    public void aPhotoThatCannotBeReadIsLeftOutAndTheOthersFillItsArea() throws IOException {
        File broken = new File(RuntimeEnvironment.getApplication().getCacheDir(), "broken.png");
        // Three bytes cannot be decoded as an image.
        java.nio.file.Files.write(broken.toPath(), new byte[]{1, 2, 3});
        start(2, broken.getAbsolutePath());
        // The layout still has three areas, each covered, with both readable colours present.
        assertEquals(3, puzzle.getPhotoCollageLayout().getAreaCount());
        ArrayList<Integer> colors = new ArrayList<>();
        for (PhotoCollagePiece piece : puzzle.getPhotoCollagePieces()) {
            colors.add(colorOf(piece));
            assertTrue(covers(piece));
        }
        assertTrue(colors.contains(Color.RED) && colors.contains(Color.GREEN));
    }

    @Test
    public void saveWritesTheCollageAsAJpegAndOpensTheShareScreenWithItsPath() throws IOException {
        start(2);
        activity.findViewById(R.id.save).performClick();
        // peekNextStartedActivity leaves the intent in place; getNextStartedActivity below takes
        // it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        String path = share.getStringExtra(Const.IMAGE_PATH);
        assertNotNull(path);
        assertTrue(path.endsWith(".jpg"));
        byte[] jpeg = java.nio.file.Files.readAllBytes(new File(path).toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // a square frame, scaled up to the 2048 px limit
        assertEquals(2048, saved.getWidth());
        assertEquals(2048, saved.getHeight());
        // the centre of each area holds its photo's colour
        float scale = 2048f / puzzle.getWidth();
        for (PhotoCollagePiece piece : puzzle.getPhotoCollagePieces()) {
            RectF area = piece.getArea().getBounds();
            int pixel = saved.getPixel((int) (area.centerX() * scale), (int) (area.centerY() * scale));
            int expected = colorOf(piece);
            // A tolerance of 12 per channel absorbs JPEG loss.
            assertEquals(Color.red(expected), Color.red(pixel), 12);
            assertEquals(Color.green(expected), Color.green(pixel), 12);
            assertEquals(Color.blue(expected), Color.blue(pixel), 12);
        }
    }
    @Test
    public void aPickedLayoutTakesThePhotosInOrderAndKeepsTheBorder() throws IOException {
        start(3);
        // Keeps the first layout, a copy of its first area and every drawable, to check the
        // restore after cancel.
        PhotoCollageLayout first = puzzle.getPhotoCollageLayout();
        RectF firstArea = new RectF(puzzle.getPhotoCollagePieces().get(0).getArea().getBounds());
        List<Drawable> photos = new ArrayList<>();
        for (PhotoCollagePiece piece : puzzle.getPhotoCollagePieces()) {
            photos.add(piece.getDrawable());
        }
        activity.onToolSelected(ToolType.LAYOUT);
        // Picks the third layout offered for three photos.
        clickItem(activity.findViewById(R.id.puzzleList), 2);
        // Rebuilds the expected result the way the view does: outer bounds of the view's size,
        // update, then the default padding of 6.
        PhotoCollageLayout expected = PhotoCollageUtils.getPhotoCollageLayouts(3).get(2);
        expected.setOuterBounds(new RectF(0, 0, puzzle.getWidth(), puzzle.getHeight()));
        expected.update();
        expected.setPadding(6);
        for (int i = 0; i < 3; i++) {
            assertEquals(expected.getArea(i).getBounds(), puzzle.getPhotoCollagePieces().get(i).getArea().getBounds());
            // The same drawable object stays at each index, so photos keep their order in the new
            // layout.
            assertSame(photos.get(i), puzzle.getPhotoCollagePieces().get(i).getDrawable());
            assertTrue(covers(puzzle.getPhotoCollagePieces().get(i)));
        }
        // closing the panel without saving puts the first layout back
        activity.findViewById(R.id.imgCloseLayout).performClick();
        // The same layout instance comes back, not an equal copy.
        assertSame(first, puzzle.getPhotoCollageLayout());
        assertEquals(firstArea, puzzle.getPhotoCollagePieces().get(0).getArea().getBounds());
        assertSame(photos.get(0), puzzle.getPhotoCollagePieces().get(0).getDrawable());
    }

    @Test
    public void theBorderSlidersInsetAndRoundThePiecesAndCancelPutsThemBack() throws IOException {
        start(2);
        activity.onToolSelected(ToolType.BORDER);
        RectF before = new RectF(puzzle.getPhotoCollagePieces().get(0).getArea().getBounds());
        ((SeekBar) activity.findViewById(R.id.sk_border)).setProgress(20);
        ((SeekBar) activity.findViewById(R.id.sk_border_radius)).setProgress(40);
        RectF area = puzzle.getPhotoCollagePieces().get(0).getArea().getBounds();
        // Border progress 20 becomes padding 20, moving the area inward by 20 - 6 = 14 px from the
        // default padding of 6.
        assertEquals(before.left + 14, area.left, 0.01f);
        assertEquals(before.top + 14, area.top, 0.01f);
        // Radius progress 40 becomes a corner radius of 40.
        assertEquals(40f, puzzle.getPieceRadian(), 0f);
        assertTrue(covers(puzzle.getPhotoCollagePieces().get(0)));
        // the rounded corner shows the background
        Bitmap drawn = drawPuzzle();
        // A pixel 2 px inside the area's corner falls outside the rounded photo and shows the
        // white background.
        assertEquals(Color.WHITE, drawn.getPixel((int) area.left + 2, (int) area.top + 2));
        activity.findViewById(R.id.imgCloseLayout).performClick();
        // Cancelling restores padding 6 and the first bounds.
        assertEquals(6f, puzzle.getPiecePadding(), 0f);
        assertEquals(before, puzzle.getPhotoCollagePieces().get(0).getArea().getBounds());
    }

    @Test
    public void aRatioResizesTheCollageAndLaysTheAreasOutAgain() throws IOException {
        start(2);
        activity.onToolSelected(ToolType.RATIO);
        // 4:3 on a 320 px wide screen: 320 x 240, less 10 dp
        clickItem(activity.findViewById(R.id.radioLayout), 1);
        idle(400);
        // At density 1, 10 dp is 10 px, so both sides shrink by 10.
        assertEquals(310, puzzle.getWidth());
        assertEquals(230, puzzle.getHeight());
        // The layout's outer bounds follow the new view size.
        assertEquals(new RectF(0, 0, 310, 230), puzzle.getPhotoCollageLayout().getOuterBounds());
        for (PhotoCollagePiece piece : puzzle.getPhotoCollagePieces()) {
            assertTrue(covers(piece));
        }
    }

    @Test
    public void aFilterAppliesToEveryPhotoAndCancelRestoresThem() throws IOException {
        start(2);
        // The unfiltered colour, to compare after cancelling.
        int first = colorOf(puzzle.getPhotoCollagePieces().get(0));
        activity.onToolSelected(ToolType.FILTER);
        clickItem(activity.findViewById(R.id.rvFilterView), 4); // "BW"
        // Waits for both photos to turn grey, since the filter applies to all of them.
        waitFor(() -> isGrey(colorOf(puzzle.getPhotoCollagePieces().get(0))) && isGrey(colorOf(puzzle.getPhotoCollagePieces().get(1))));
        activity.findViewById(R.id.imgCloseFilter).performClick();
        // Closing without saving brings back the exact original colour.
        assertEquals(first, colorOf(puzzle.getPhotoCollagePieces().get(0)));
        // a saved filter stays when the filters are opened again and cancelled
        activity.onToolSelected(ToolType.FILTER);
        clickItem(activity.findViewById(R.id.rvFilterView), 4);
        waitFor(() -> isGrey(colorOf(puzzle.getPhotoCollagePieces().get(0))));
        // Saving keeps the filter, so a later cancel returns to it rather than to the original.
        activity.findViewById(R.id.imgSaveFilter).performClick();
        activity.onToolSelected(ToolType.FILTER);
        activity.findViewById(R.id.imgCloseFilter).performClick();
        assertTrue(isGrey(colorOf(puzzle.getPhotoCollagePieces().get(0))));
    }

    @Test
    public void theSelectedPieceRotatesFlipsCropsTakesAFilterAndIsReplaced() throws IOException {
        start(2);
        // The other piece's colour, to show that per-piece tools leave it alone.
        int other = colorOf(puzzle.getPhotoCollagePieces().get(0));
        PhotoCollagePiece piece = puzzle.getPhotoCollagePieces().get(1);
        RectF area = piece.getArea().getBounds();
        // A tap at the piece's centre on the main frame makes it the handling piece.
        tap(activity.findViewById(R.id.framelayoutmain), area.centerX(), area.centerY());
        assertSame(piece, puzzle.getHandlingPiece());
        activity.onPieceFuncSelected(ToolType.ROTATE);
        float[] values = new float[9];
        piece.getMatrix().getValues(values);
        // After a 90-degree turn the matrix's x scale is about 0 and its x skew negative; the
        // horizontal flip then turns the skew positive.
        assertEquals(0f, values[Matrix.MSCALE_X], 1e-4f);
        assertTrue(values[Matrix.MSKEW_X] < 0);
        activity.onPieceFuncSelected(ToolType.H_FLIP);
        piece.getMatrix().getValues(values);
        assertTrue(values[Matrix.MSKEW_X] > 0);
        assertTrue(covers(piece));

        // crop to 4:3 (the crop list: free, 1:1, 4:3, ...)
        int width = ((BitmapDrawable) piece.getDrawable()).getBitmap().getWidth();
        activity.onPieceFuncSelected(ToolType.CROP);
        idle(100);
        DialogFragment crop = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("CropDialogFragment");
        clickItem(crop.getView().findViewById(R.id.fixed_ratio_list), 2);
        crop.getView().findViewById(R.id.imgSave).performClick();
        // The crop dialog's getDialog() is null once it has been dismissed.
        waitFor(() -> crop.getDialog() == null);
        Bitmap cropped = ((BitmapDrawable) piece.getDrawable()).getBitmap();
        assertEquals(width, cropped.getWidth());
        // A 4:3 crop keeps the width and sets the height to width * 3 / 4, e.g. 400 to 300.
        assertEquals(width * 3 / 4, cropped.getHeight());
        assertTrue(covers(piece));

        activity.onPieceFuncSelected(ToolType.FILTER);
        idle(100);
        DialogFragment filter = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("FilterDialogFragment");
        clickItem(filter.getView().findViewById(R.id.rvFilterView), 4); // "BW"
        filter.getView().findViewById(R.id.imgSave).performClick();
        idle(100);
        assertTrue(isGrey(colorOf(piece)));
        // The filter dialog changes only the selected piece.
        assertEquals(other, colorOf(puzzle.getPhotoCollagePieces().get(0)));

        // replace: the picker opens, and its result replaces the photo
        activity.onPieceFuncSelected(ToolType.REPLACE);
        File yellow = new File(RuntimeEnvironment.getApplication().getCacheDir(), "yellow.png");
        writePhoto(yellow, Color.YELLOW);
        LocalMedia media = new LocalMedia();
        media.setPath(yellow.getAbsolutePath());
        media.setRealPath(yellow.getAbsolutePath());
        media.setMimeType("image/png");
        media.setWidth(400);
        media.setHeight(300);
        // Answers the picker the way it would on confirm; the listener is the one the replace tool
        // registered.
        PictureSelectionConfig.listener.onResult(new ArrayList<>(Collections.singletonList(media)));
        // The piece object keeps its place and its drawable is replaced at once, still covering
        // its area.
        assertEquals(Color.YELLOW, colorOf(piece));
        assertTrue(covers(piece));
    }

    @Test
    public void backgroundColourGradientBlurAndPatternShowThroughTheGaps() throws IOException {
        // A Pattern pack in the files directory, whose single tile is magenta, so the pattern list
        // has an entry to pick.
        File pack = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Pattern/Dots");
        pack.mkdirs();
        writePhoto(new File(pack, "dots1.png"), Color.MAGENTA);
        start(2);
        activity.onToolSelected(ToolType.BACKGROUND);
        clickItem(activity.findViewById(R.id.colorList), 3);
        // Background mode 0 is a solid colour, 1 a gradient and 2 a blurred image.
        assertEquals(0, puzzle.getBackgroundResourceMode());
        int colour = ((ColorDrawable) puzzle.getBackground()).getColor();
        // Pixel (2, 2) lies in the gap at the corner, so it shows the background.
        assertEquals(colour, drawPuzzle().getPixel(2, 2));
        clickItem(activity.findViewById(R.id.radianList), 0);
        assertEquals(1, puzzle.getBackgroundResourceMode());
        assertTrue(puzzle.getBackground() instanceof GradientDrawable);
        activity.findViewById(R.id.tv_blur).performClick();
        clickItem(activity.findViewById(R.id.backgroundList), 0);
        // The blurred background is not set right after the click, so this waits for it.
        waitFor(() -> puzzle.getBackground() instanceof BitmapDrawable);
        assertEquals(2, puzzle.getBackgroundResourceMode());
        activity.findViewById(R.id.tv_pattern).performClick();
        clickItem(activity.findViewById(R.id.rvBackground), 0);
        clickItem(activity.findViewById(R.id.rvSubPatternBackground), 0);
        BitmapDrawable pattern = (BitmapDrawable) puzzle.getBackground();
        // The pattern tile repeats, so the corner pixel is the tile's magenta.
        assertEquals(Shader.TileMode.REPEAT, pattern.getTileModeX());
        assertEquals(Color.MAGENTA, drawPuzzle().getPixel(2, 2));
        // cancel returns to the colour the panel opened with
        activity.findViewById(R.id.imgCloseBackground).performClick();
        // The panel opened on white, which cancel restores.
        assertEquals(Color.WHITE, ((ColorDrawable) puzzle.getBackground()).getColor());
    }

    @Test
    public void stickersTextAndBrushStrokesGoOnTheCollage() throws IOException {
        start(2);
        activity.onToolSelected(ToolType.STICKER);
        // A blank 50 by 50 bitmap added as a sticker.
        activity.onStickerClick(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888));
        StickerView stickers = activity.findViewById(R.id.stickerView);
        assertEquals(1, stickers.getStickers().size());
        activity.findViewById(R.id.imgSaveSticker).performClick();

        activity.onToolSelected(ToolType.TEXT);
        idle(100);
        // The text dialog is found by its tag once the tool has opened it.
        DialogFragment text = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(TextEditDialogFragment.TAG);
        ((EditText) text.getView().findViewById(R.id.add_text_edit_text)).setText("Hello");
        text.getView().findViewById(R.id.add_text_done_tv).performClick();
        idle(100);
        assertEquals(2, stickers.getStickers().size());
        // The text sticker comes second, after the image sticker.
        assertEquals("Hello", ((TextSticker) stickers.getStickers().get(1)).getAddTextProperties().getText());
        activity.findViewById(R.id.imgSaveText).performClick();

        activity.onToolSelected(ToolType.BRUSH);
        BrushDrawingView brush = activity.findViewById(R.id.brushView);
        long now = SystemClock.uptimeMillis();
        // One stroke of down, move and up becomes one saved path.
        brush.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        brush.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 120, 90, 0));
        brush.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 150, 120, 0));
        activity.findViewById(R.id.imgSaveBrush).performClick();
        assertEquals(1, brush.getSizeOfPaths());
    }

    @Test
    public void aSliderDragOnOneTextLeavesTheNextTouchedTextAsItWas() throws IOException {
        start(2);
        StickerView stickers = activity.findViewById(R.id.stickerView);
        for (String words : new String[]{"Hi", "A longer line"}) {
            activity.onToolSelected(ToolType.TEXT);
            idle(100);
            DialogFragment text = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(TextEditDialogFragment.TAG);
            ((EditText) text.getView().findViewById(R.id.add_text_edit_text)).setText(words);
            text.getView().findViewById(R.id.add_text_done_tv).performClick();
            idle(100);
            activity.findViewById(R.id.imgSaveText).performClick();
        }
        TextSticker hi = (TextSticker) stickers.getStickers().get(0);
        // The width of "Hi" before the other text is moved and respaced.
        int width = hi.getWidth();
        // drag the longer text, which lies over "Hi", 150 px down, then drag its spacing slider
        float x = stickers.getWidth() / 2f;
        float y = stickers.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        stickers.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        stickers.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, x, y + 150, 0));
        stickers.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, x, y + 150, 0));
        idle(100);
        SeekBar spacing = activity.findViewById(R.id.textSpacingSeekBar);
        // Starting the tracking by hand mimics a user drag, which setProgress alone does not.
        shadowOf(spacing).getOnSeekBarChangeListener().onStartTrackingTouch(spacing);
        spacing.setProgress(20);
        idle(100);
        // The tap lands where "Hi" still lies once the longer text has moved away.
        tap(stickers, x, y);
        assertSame(hi, stickers.getCurrentSticker());
        // "Hi" keeps its width, so the spacing change went only to the dragged text.
        assertEquals(width, hi.getWidth());
    }

    @Test
    public void backAsksBeforeLeavingAndNoReturnsToTheTools() throws IOException {
        start(2);
        activity.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        // The negative button answers no and keeps the screen open.
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        // a tap on a photo now opens its tools instead of the exit dialog again
        RectF area = puzzle.getPhotoCollagePieces().get(0).getArea().getBounds();
        tap(activity.findViewById(R.id.framelayoutmain), area.centerX(), area.centerY());
        // No new dialog opened; the tap selected the photo instead.
        assertSame(exit, ShadowDialog.getLatestDialog());
        assertSame(puzzle.getPhotoCollagePieces().get(0), puzzle.getHandlingPiece());
        activity.onBackPressed();
        // The first back press clears the selected piece; the next one asks again.
        assertNull(puzzle.getHandlingPiece());
        activity.onBackPressed();
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button leaves, and the screen finishes.
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(activity.isFinishing());
    }
}
