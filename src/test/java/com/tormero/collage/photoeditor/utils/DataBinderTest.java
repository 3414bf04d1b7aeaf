/*
 * Exercises DataBinder's static lists and loaders in three ways. The first maps filter entries to
 * assets and applies two of them through GPUImage to known pixels. The second builds sticker,
 * pattern and template folder trees under filesDir and runs the loaders over them. The third
 * checks the colour lists and inflates each film-strip layout to find its slots. The loaders fill
 * static fields, so the test resets those fields before each load and reads results from them.
 */
package com.tormero.collage.photoeditor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.app.mylib.collage.PorterShapeImageView;
import com.app.mylib.util.RoundedCornerLayout;
import com.tormero.collage.photoeditor.R;

import org.robolectric.RuntimeEnvironment;

import com.tormero.collage.photoeditor.model.Background;
import com.tormero.collage.photoeditor.model.FilmStrip;
import com.tormero.collage.photoeditor.model.Filter;
import com.tormero.collage.photoeditor.model.StickerData;
import com.tormero.collage.photoeditor.model.SubCategory;
import com.tormero.collage.photoeditor.model.SubTemplate;
import com.tormero.collage.photoeditor.model.Template;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DataBinderTest {

    /**
     * The Robolectric application context supplies both the assets and the filesDir used below.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** What the editors do on a filter tap: decode the lookup asset, build the filter, apply it. */
    private Bitmap applyFilter(SubCategory sub, int position, Bitmap photo) throws Exception {
        Bitmap lookup = BitmapFactory.decodeStream(context.getAssets().open(sub.getFilterFile()));
        // "BW" is built with position 0 and no lookup bitmap. Every other entry gets the decoded
        // lookup and its position in the flattened list, so callers must pass that flat index.
        GPUImageFilter filter = sub.getFilterNameFull().equals("BW")
                ? DataBinder.createFilter(context, 0, null, sub.getFilterNameFull())
                : DataBinder.createFilter(context, position, lookup, sub.getFilterNameFull());
        GPUImage gpuImage = new GPUImage(context);
        gpuImage.setFilter(filter);
        // Renders the photo through the filter into a returned bitmap, which the test reads pixel
        // by pixel.
        return gpuImage.getBitmapWithFilterApplied(photo);
    }

    @Test
    public void filtersFromTheListChangePixelsAsTheirLookupSays() throws Exception {
        // Each Filter's getIndex must equal its list position. The sub-lists are then joined in
        // order into one flat list, whose first entry must be "Original".
        List<Filter> filters = DataBinder.getFilterList();
        List<SubCategory> flat = new ArrayList<>();
        for (int i = 0; i < filters.size(); i++) {
            assertEquals(i, filters.get(i).getIndex());
            flat.addAll(filters.get(i).getSubList());
        }
        assertEquals("Original", flat.get(0).getFilterNameFull());
        // every filter's lookup and thumbnail open from the assets (the screens read the file before the name)
        for (SubCategory sub : flat) {
            // Reading one byte proves the lookup asset is not empty. The thumbnail must open, and
            // parseColor throws IllegalArgumentException on a bad colour string, so that call is
            // itself the check.
            try (InputStream in = context.getAssets().open(sub.getFilterFile())) {
                assertTrue(in.read() >= 0);
            }
            context.getAssets().open(sub.getFilterThumb()).close();
            Color.parseColor(sub.getCategoryColor());
        }

        // A 2x1 photo: pixel 0 is used for the sepia check and pixel 1 for the black-and-white
        // check.
        Bitmap photo = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        photo.setPixel(0, 0, Color.rgb(200, 100, 50));
        photo.setPixel(1, 0, Color.rgb(20, 180, 240));

        // indexOf turns the found entry into its flat position, which is what applyFilter passes
        // as the position.
        int sepia = flat.indexOf(find(flat, "Sepia"));
        int out = applyFilter(flat.get(sepia), sepia, photo).getPixel(0, 0);
        // sepia: r = .393 r + .769 g + .189 b, g = .349 r + .686 g + .168 b, b = .272 r + .534 g + .131 b
        assertClose(Math.round(.393f * 200 + .769f * 100 + .189f * 50), Color.red(out));
        // For (200, 100, 50): red is 78.6+76.9+9.45, which rounds to 165; green is 69.8+68.6+8.4,
        // which rounds to 147; blue is 54.4+53.4+6.55, which rounds to 114.
        assertClose(Math.round(.349f * 200 + .686f * 100 + .168f * 50), Color.green(out));
        assertClose(Math.round(.272f * 200 + .534f * 100 + .131f * 50), Color.blue(out));

        // For (20, 180, 240), all three channels must be equal. Their value is 4.25+128.77+17.30,
        // which rounds to 150.
        int bw = applyFilter(find(flat, "BW"), 0, photo).getPixel(1, 0);
        assertEquals(Color.red(bw), Color.green(bw));
        assertEquals(Color.green(bw), Color.blue(bw));
        assertClose(Math.round(.2125f * 20 + .7154f * 180 + .0721f * 240), Color.red(bw));
    }

    /**
     * A linear search by full name. An unknown name fails with an AssertionError carrying that
     * name.
     */
    private static SubCategory find(List<SubCategory> subs, String name) {
        for (SubCategory sub : subs) {
            if (sub.getFilterNameFull().equals(name)) {
                return sub;
            }
        }
        throw new AssertionError(name);
    }

    /**
     * Allows a gap of up to 4, so an expected 165 accepts anything from 161 to 169.
     */
    private static void assertClose(int expected, int actual) {
        assertTrue("expected " + expected + " got " + actual, Math.abs(expected - actual) <= 4);
    }

    /**
     * Creates the folders, then writes a blank w by h PNG. The sizes matter only for the template
     * frame and shape files.
     */
    private File png(File dir, String name, int w, int h) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void loadersReadThePacksAsTheStoreUnpacksThem() throws Exception {
        // Sticker gets Love with b.png written before a.png, a nested Neon/Neon 1, and a file
        // named DownloadZip directly inside it. Template/Frames gets t1 with 20x30 frame and shape
        // files and t2 with 20x20 ones.
        File files = context.getFilesDir();
        png(new File(files, "Sticker/Love"), "b.png", 4, 4);
        png(new File(files, "Sticker/Love"), "a.png", 4, 4);
        png(new File(files, "Sticker/Neon/Neon 1"), "n.png", 4, 4);
        png(new File(files, "Sticker"), "DownloadZip", 1, 1);
        png(new File(files, "Pattern/Wood"), "p1.png", 4, 4);
        png(new File(files, "Pattern/Wood"), "p2.png", 4, 4);
        File cat = new File(files, "Template/Frames");
        File tall = png(cat, "t1.png", 4, 4);
        png(cat, "t1_frame.png", 20, 30);
        png(cat, "t1_shape.png", 20, 30);
        png(cat, "t2.png", 4, 4);
        png(cat, "t2_frame.png", 20, 20);
        png(cat, "t2_shape.png", 20, 20);

        // The loaders add to these static lists, so they are replaced first to keep earlier
        // contents from being counted.
        DataBinder.stickerCategories = new ArrayList<>();
        new DataBinder.fetchStickerData().fetch(files + "/Sticker");
        List<StickerData> stickers = DataBinder.stickerCategories;
        // Exactly two categories are expected: Love, and the inner "Neon 1" folder. The Love list
        // starts with a.png even though b.png was written first.
        assertEquals(2, stickers.size());
        assertEquals("Love", stickers.get(0).getStickerName());
        assertEquals(new File(files, "Sticker/Love/a.png").getAbsolutePath(), stickers.get(0).getStickerPathList().get(0));
        assertEquals(2, stickers.get(0).getStickerPathList().size());
        assertEquals("Neon 1", stickers.get(1).getStickerName());

        DataBinder.backgroundCategories = new ArrayList<>();
        new DataBinder.fetchPatternData().fetch(files + "/Pattern");
        Background wood = DataBinder.backgroundCategories.get(0);
        assertEquals("Wood", wood.getTitle());
        assertEquals(2, wood.getSubPatternPath().size());
        // The pattern path must point at a file that decodes to a bitmap.
        assertTrue(BitmapFactory.decodeFile(wood.getSubPatternPath().get(1).getPath()) != null);

        // The template list is static as well, so it is emptied before loading.
        DataBinder.templateItems.clear();
        new DataBinder.fetchTemplateData().loadTemplates(files + "/Template");
        Template frames = DataBinder.getTemplateList().get(0);
        assertEquals(0, frames.getIndex());
        List<SubTemplate> subs = frames.getSubList();
        assertEquals(2, subs.size());
        assertEquals(tall.getAbsolutePath(), subs.get(0).getThumbPath());
        // getType is 1 for t1, whose frame is 20x30, and 0 for t2, whose frame is 20x20.
        assertEquals(1, subs.get(0).getType());
        assertEquals(0, subs.get(1).getType());
        assertTrue(new File(subs.get(1).getShapePath()).exists() && new File(subs.get(1).getFramePath()).exists());
    }

    @Test
    public void colourAndFilmStripListsKeepTheScreensRules() {
        // The BG, Border and Shadow lists must start with the value 1, while the TextColor list
        // must not contain it.
        for (String key : new String[]{"BG", "Border", "Shadow"}) {
            assertEquals(1, (int) DataBinder.getColorList(key).get(0));
        }
        assertFalse(DataBinder.getColorList("TextColor").contains(1));

        // Position 19 must be white and 20 black, and getSubColors(0) must include the first
        // colour.
        ArrayList<Integer> colors = DataBinder.getColors();
        assertEquals(Color.WHITE, (int) colors.get(19));
        assertEquals(Color.BLACK, (int) colors.get(20));
        ArrayList<Integer> shades = DataBinder.getSubColors(0);
        assertTrue(shades.contains(colors.get(0)));

        // what Film_Strip_Activity does with entry n-1: inflate it, find mainFrame and each frame/photo slot
        int[] frameIds = {R.id.frame1, R.id.frame2, R.id.frame3, R.id.frame4, R.id.frame5, R.id.frame6, R.id.frame7, R.id.frame8, R.id.frame9};
        int[] imageIds = {R.id.image_add1, R.id.image_add2, R.id.image_add3, R.id.image_add4, R.id.image_add5, R.id.image_add6, R.id.image_add7, R.id.image_add8, R.id.image_add9};
        for (int n = 1; n <= 9; n++) {
            ArrayList<FilmStrip> vertical = DataBinder.getVerticalFilmStrips(n);
            // Two calls with the same n must return distinct list objects.
            assertNotSame(vertical, DataBinder.getVerticalFilmStrips(n));
            for (FilmStrip strip : new FilmStrip[]{vertical.get(n - 1), DataBinder.getHorizontalFilmStrips(n).get(n - 1)}) {
                assertEquals(1, strip.getType());
                // Giving a LinearLayout parent while not attaching lets the root's layout
                // attributes be turned into LinearLayout params.
                View view = LayoutInflater.from(context).inflate(strip.getLayout(), new LinearLayout(context), false);
                assertTrue(view.findViewById(R.id.mainFrame) instanceof LinearLayout);
                for (int i = 0; i < n; i++) {
                    // frameIds[i] and imageIds[i] pair up slot i. Only the first n slots are
                    // checked in layout n.
                    RoundedCornerLayout frame = view.findViewById(frameIds[i]);
                    assertTrue(frame.getLayoutParams() instanceof LinearLayout.LayoutParams);
                    assertTrue(frame.findViewById(imageIds[i]) instanceof PorterShapeImageView);
                }
            }
        }
    }
}
