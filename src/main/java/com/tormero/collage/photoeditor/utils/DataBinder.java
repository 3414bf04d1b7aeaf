package com.tormero.collage.photoeditor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tormero.collage.photoeditor.R;
import com.tormero.collage.photoeditor.model.Background;
import com.tormero.collage.photoeditor.model.Feedback;
import com.tormero.collage.photoeditor.model.FilmStrip;
import com.tormero.collage.photoeditor.model.Filter;
import com.tormero.collage.photoeditor.model.Mirror;
import com.tormero.collage.photoeditor.model.StickerData;
import com.tormero.collage.photoeditor.model.SubCategory;
import com.tormero.collage.photoeditor.model.SubPattern;
import com.tormero.collage.photoeditor.model.SubTemplate;
import com.tormero.collage.photoeditor.model.Template;
import com.tormero.collage.photoeditor.model.ThreeDEffect;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageColorMatrixFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;

/**
 * The data the editing screens list: filters, colours, mirror and film-strip layouts, 3D effects,
 * feedback issues, and the sticker, pattern and template packs the store unpacked under
 * getFilesDir().
 */
public class DataBinder {

    /** The "none" swatch in the keyed colour lists. */
    private static final int NONE_COLOR = 1;

    public static ArrayList<StickerData> stickerCategories = new ArrayList<>();
    public static ArrayList<Background> backgroundCategories = new ArrayList<>();
    public static List<Template> templateItems = new ArrayList<>();

    /**
     * Filter groups; each group's filters are assets filter/<group_name>/<name>.png (512x512 lookup
     * image, 8x8 tiles of 64x64) with thumbnails in filter/<group_name>/thumb/. The first filter of
     * the first group stands for "no filter".
     */
    private static final String FILTER_JSON = "["
            + "{\"group_name\":\"Classic\",\"color\":\"#3F51B5\",\"filter_name\":[\"Original\",\"Tropic\",\"Valencia\",\"Nashville\",\"BW\",\"Lomo\",\"Autumn\",\"Fresh\"]},"
            + "{\"group_name\":\"Warm\",\"color\":\"#E65100\",\"filter_name\":[\"Sunset\",\"Amber\",\"Rose\",\"Sepia\"]},"
            + "{\"group_name\":\"Cool\",\"color\":\"#00838F\",\"filter_name\":[\"Ocean\",\"Frost\",\"Mint\",\"Fade\"]}"
            + "]";

    /**
     * A new list on each call. Each group's index is its position in the list.
     */
    public static List<Filter> getFilterList() {
        List<Filter> filters = new Gson().fromJson(FILTER_JSON, new TypeToken<List<Filter>>() {
        }.getType());
        for (int i = 0; i < filters.size(); i++) {
            Filter filter = filters.get(i);
            filter.setIndex(i);
            List<SubCategory> subs = new ArrayList<>();
            for (String name : filter.getFilterName()) {
                subs.add(new SubCategory(name, name, filter.getPath() + name + ".png",
                        filter.getPath() + "thumb/" + name + ".png", filter.getColor(), filter));
            }
            filter.setSubList(subs);
        }
        return filters;
    }

    /**
     * The filters named in the list are built from their name (lookup is then null); every other
     * filter maps colours through its lookup image.
     */
    public static GPUImageFilter createFilter(Context context, int position, Bitmap lookup, String nameFull) {
        switch (nameFull) {
            case "Tropic":
                return new GPUImageColorMatrixFilter(1.0f, new float[]{1.0f, 0.1f, -0.1f, 0.0f, -0.05f, 1.15f, 0.0f, 0.02f, 0.0f, 0.15f, 1.0f, 0.0f, 0, 0, 0, 1});
            case "Valencia":
                return new GPUImageColorMatrixFilter(1.0f, new float[]{1.1f, 0.05f, 0.0f, 0.04f, 0.02f, 1.0f, 0.0f, 0.03f, 0.0f, 0.0f, 0.85f, 0.06f, 0, 0, 0, 1});
            case "Nashville":
                return new GPUImageColorMatrixFilter(1.0f, new float[]{1.05f, 0.1f, 0.0f, 0.08f, 0.0f, 0.9f, 0.05f, 0.05f, 0.0f, 0.0f, 0.8f, 0.15f, 0, 0, 0, 1});
            case "Lomo":
                return new GPUImageColorMatrixFilter(1.0f, new float[]{1.5f, -0.15f, -0.05f, -0.15f, -0.1f, 1.45f, -0.05f, -0.15f, -0.1f, -0.15f, 1.35f, -0.1f, 0, 0, 0, 1});
            case "Autumn":
                return new GPUImageColorMatrixFilter(1.0f, new float[]{1.2f, 0.1f, 0.0f, 0.0f, 0.05f, 0.95f, 0.0f, 0.0f, 0.0f, 0.0f, 0.6f, 0.0f, 0, 0, 0, 1});
            case "Fresh":
                return new GPUImageColorMatrixFilter(1.0f, new float[]{0.95f, 0.0f, 0.05f, 0.03f, 0.0f, 1.05f, 0.05f, 0.03f, 0.0f, 0.05f, 1.15f, 0.05f, 0, 0, 0, 1});
            case "BW":
                return new GPUImageGrayscaleFilter();
        }
        if (lookup == null) {
            return new GPUImageFilter();
        }
        GPUImageLookupFilter filter = new GPUImageLookupFilter();
        filter.setBitmap(lookup);
        return filter;
    }

    private static ArrayList<Integer> parseColors(String... colors) {
        ArrayList<Integer> list = new ArrayList<>();
        for (String color : colors) {
            list.add(Color.parseColor(color));
        }
        return list;
    }

    private static final String[] SWATCHES = {"#FFFFFF", "#000000", "#9E9E9E", "#F44336", "#E91E63", "#9C27B0",
            "#673AB7", "#3F51B5", "#2196F3", "#03A9F4", "#00BCD4", "#009688", "#4CAF50", "#8BC34A", "#CDDC39",
            "#FFEB3B", "#FFC107", "#FF9800", "#FF5722", "#795548"};

    /**
     * Colours keyed "BG", "Border" and "Shadow" start with the "none" swatch (value 1); the
     * "TextColor" list has none.
     */
    public static ArrayList<Integer> getColorList(String key) {
        ArrayList<Integer> list = new ArrayList<>();
        if (!key.equals("TextColor")) {
            list.add(NONE_COLOR);
        }
        list.addAll(parseColors(SWATCHES));
        return list;
    }

    /** Brush colours, indexed by the brush colour adapter's position. */
    public static List<Integer> getBrushColors() {
        return parseColors(SWATCHES);
    }

    /** Brush patterns, a new set of drawables in the same order on each call. */
    public static ArrayList<Drawable> getPatternDrawables(Context context) {
        int[] ids = {R.drawable.brush_pattern_1, R.drawable.brush_pattern_2, R.drawable.brush_pattern_3,
                R.drawable.brush_pattern_4, R.drawable.brush_pattern_5, R.drawable.brush_pattern_6};
        ArrayList<Drawable> list = new ArrayList<>();
        for (int id : ids) {
            list.add(ContextCompat.getDrawable(context, id));
        }
        return list;
    }

    /**
     * Film-strip background colours; position 19 is white (the strip's default) and 20 black,
     * which have no shade row.
     */
    public static ArrayList<Integer> getColors() {
        return parseColors("#F44336", "#E91E63", "#9C27B0", "#673AB7", "#3F51B5", "#2196F3", "#03A9F4", "#00BCD4",
                "#009688", "#4CAF50", "#8BC34A", "#CDDC39", "#FFEB3B", "#FFC107", "#FF9800", "#FF5722", "#795548",
                "#9E9E9E", "#607D8B", "#FFFFFF", "#000000");
    }

    /**
     * Ten shades of the film-strip colour at listPos, from light (mixed with white) to dark (mixed
     * with black).
     */
    public static ArrayList<Integer> getSubColors(int listPos) {
        int color = getColors().get(listPos);
        ArrayList<Integer> list = new ArrayList<>();
        float[] mix = {0.8f, 0.6f, 0.4f, 0.2f, 0f, -0.15f, -0.3f, -0.45f, -0.6f, -0.75f};
        for (float m : mix) {
            int target = m >= 0 ? 255 : 0;
            float t = Math.abs(m);
            list.add(Color.rgb(Math.round(Color.red(color) + (target - Color.red(color)) * t),
                    Math.round(Color.green(color) + (target - Color.green(color)) * t),
                    Math.round(Color.blue(color) + (target - Color.blue(color)) * t)));
        }
        return list;
    }

    private static final int[] VERTICAL_STRIPS = {R.layout.film_strip_vertical_1, R.layout.film_strip_vertical_2,
            R.layout.film_strip_vertical_3, R.layout.film_strip_vertical_4, R.layout.film_strip_vertical_5,
            R.layout.film_strip_vertical_6, R.layout.film_strip_vertical_7, R.layout.film_strip_vertical_8,
            R.layout.film_strip_vertical_9};
    private static final int[] HORIZONTAL_STRIPS = {R.layout.film_strip_horizontal_1, R.layout.film_strip_horizontal_2,
            R.layout.film_strip_horizontal_3, R.layout.film_strip_horizontal_4, R.layout.film_strip_horizontal_5,
            R.layout.film_strip_horizontal_6, R.layout.film_strip_horizontal_7, R.layout.film_strip_horizontal_8,
            R.layout.film_strip_horizontal_9};

    /**
     * A new list on each call; entry n-1 is the strip for n photos. No caller reads the title.
     */
    public static ArrayList<FilmStrip> getVerticalFilmStrips(int photoCount) {
        ArrayList<FilmStrip> list = new ArrayList<>();
        for (int layout : VERTICAL_STRIPS) {
            list.add(new FilmStrip(layout, 0, 1));
        }
        return list;
    }

    public static ArrayList<FilmStrip> getHorizontalFilmStrips(int photoCount) {
        ArrayList<FilmStrip> list = new ArrayList<>();
        for (int layout : HORIZONTAL_STRIPS) {
            list.add(new FilmStrip(layout, 0, 1));
        }
        return list;
    }

    /**
     * Mirror layouts 0..20: 0 the photo alone; two views for 1-4, 9-12, 17, 18 (orientation 1 =
     * stacked); four views for 5-8, 13-16, 19, 20.
     */
    public static ArrayList<Mirror> getMirrorList() {
        int[] thumbs = {R.drawable.mirror_1, R.drawable.mirror_2, R.drawable.mirror_3, R.drawable.mirror_4,
                R.drawable.mirror_5, R.drawable.mirror_6, R.drawable.mirror_7, R.drawable.mirror_8, R.drawable.mirror_9,
                R.drawable.mirror_10, R.drawable.mirror_11, R.drawable.mirror_12, R.drawable.mirror_13,
                R.drawable.mirror_14, R.drawable.mirror_15, R.drawable.mirror_16, R.drawable.mirror_17,
                R.drawable.mirror_18, R.drawable.mirror_19, R.drawable.mirror_20, R.drawable.mirror_21};
        int[] dimens = {2, 2, 2, 2, 2, 4, 4, 4, 4, 2, 2, 2, 2, 4, 4, 4, 4, 2, 2, 4, 4};
        int[] orientations = {0, 0, 0, 1, 1, 0, 0, 0, 0, 0, 1, 0, 1, 0, 0, 0, 0, 1, 1, 0, 0};
        ArrayList<Mirror> list = new ArrayList<>();
        for (int i = 0; i < thumbs.length; i++) {
            list.add(new Mirror(thumbs[i], i, dimens[i], orientations[i]));
        }
        return list;
    }

    /**
     * 3D effects: every flip type MirrorActivity draws, 0..15 (even and odd types flip differently),
     * four views for 7, 8, 12 and 13 and two for the rest, each with its shape overlay.
     */
    public static ArrayList<ThreeDEffect> getThreeDEffects() {
        int[] shapes = {R.drawable.shape_3d_1, R.drawable.shape_3d_2, R.drawable.shape_3d_3, R.drawable.shape_3d_4,
                R.drawable.shape_3d_5, R.drawable.shape_3d_6, R.drawable.shape_3d_7, R.drawable.shape_3d_8,
                R.drawable.shape_3d_9, R.drawable.shape_3d_10, R.drawable.shape_3d_11, R.drawable.shape_3d_12,
                R.drawable.shape_3d_13, R.drawable.shape_3d_14, R.drawable.shape_3d_15, R.drawable.shape_3d_16};
        int[] thumbs = {R.drawable.thumb_3d_1, R.drawable.thumb_3d_2, R.drawable.thumb_3d_3, R.drawable.thumb_3d_4,
                R.drawable.thumb_3d_5, R.drawable.thumb_3d_6, R.drawable.thumb_3d_7, R.drawable.thumb_3d_8,
                R.drawable.thumb_3d_9, R.drawable.thumb_3d_10, R.drawable.thumb_3d_11, R.drawable.thumb_3d_12,
                R.drawable.thumb_3d_13, R.drawable.thumb_3d_14, R.drawable.thumb_3d_15, R.drawable.thumb_3d_16};
        ArrayList<ThreeDEffect> list = new ArrayList<>();
        for (int i = 0; i < shapes.length; i++) {
            int views = i == 7 || i == 8 || i == 12 || i == 13 ? 4 : 2;
            list.add(new ThreeDEffect("3D-" + (i + 1), i, views, shapes[i], thumbs[i], i % 2));
        }
        return list;
    }

    /** New, unselected feedback issues. */
    public static List<Feedback> getFeedbackIssues(Context context) {
        List<Feedback> list = new ArrayList<>();
        for (String issue : context.getResources().getStringArray(R.array.feedback_issues)) {
            list.add(new Feedback(issue));
        }
        return list;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** A blurred copy; radius in pixels. */
    public static Bitmap blurBitmap(Bitmap bitmap, float radius) {
        return ImageOperation.getBlurredBitmap(bitmap, 1, Math.round(radius));
    }

    /** Sub-folders of dir, sorted by name; plain files (such as the DownloadZip temp file) are skipped. */
    private static List<File> folders(File dir) {
        List<File> list = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (file.isDirectory()) {
                    list.add(file);
                }
            }
        }
        return list;
    }

    /** Absolute paths of the plain files in dir, sorted by name. */
    private static List<String> images(File dir) {
        List<String> list = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (file.isFile()) {
                    list.add(file.getAbsolutePath());
                }
            }
        }
        return list;
    }

    /**
     * Reads the sticker packs under Sticker/: a category unpacked whole
     * (Sticker/<category>/*) and sub-category packs (Sticker/<category>/<title>/*) each make one
     * StickerData named after their folder. Appends to stickerCategories.
     */
    public static class fetchStickerData {
        public void fetch(String dir) {
            for (File category : folders(new File(dir))) {
                List<String> paths = images(category);
                if (!paths.isEmpty()) {
                    stickerCategories.add(new StickerData(category.getName(), paths));
                }
                for (File pack : folders(category)) {
                    paths = images(pack);
                    if (!paths.isEmpty()) {
                        stickerCategories.add(new StickerData(pack.getName(), paths));
                    }
                }
            }
        }
    }

    /**
     * Reads the pattern packs under Pattern/<category>/*: one Background per folder, titled with
     * the folder name, its first image as thumbnail. Appends to backgroundCategories.
     */
    public static class fetchPatternData {
        public void fetch(String dir) {
            for (File category : folders(new File(dir))) {
                List<String> paths = images(category);
                if (paths.isEmpty()) {
                    continue;
                }
                ArrayList<SubPattern> patterns = new ArrayList<>();
                for (String path : paths) {
                    patterns.add(new SubPattern(path, path));
                }
                Background background = new Background();
                background.setTitle(category.getName());
                background.setThumbPath(paths.get(0));
                background.setSubPatternPath(patterns);
                backgroundCategories.add(background);
            }
        }
    }

    /**
     * Reads the template categories under Template/<category>/, where each template X is X.png
     * (thumbnail), X_frame.png and X_shape.png. A frame taller than wide is type 1 (2:3), any
     * other type 0 (square). Appends to templateItems; each category's index is its position.
     */
    public static class fetchTemplateData {
        public void loadTemplates(String dir) {
            for (File category : folders(new File(dir))) {
                Template template = new Template(category.getName(), templateItems.size());
                List<SubTemplate> subs = new ArrayList<>();
                for (String path : images(category)) {
                    int dot = path.lastIndexOf('.');
                    if (dot < path.lastIndexOf('/')) {
                        continue;
                    }
                    String base = path.substring(0, dot);
                    String ext = path.substring(dot);
                    if (base.endsWith("_frame") || base.endsWith("_shape")) {
                        continue;
                    }
                    File frame = new File(base + "_frame" + ext);
                    File shape = new File(base + "_shape" + ext);
                    if (!frame.exists() || !shape.exists()) {
                        continue;
                    }
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(frame.getAbsolutePath(), options);
                    int type = options.outHeight > options.outWidth ? 1 : 0;
                    subs.add(new SubTemplate(path, frame.getAbsolutePath(), shape.getAbsolutePath(), type, template));
                }
                if (!subs.isEmpty()) {
                    template.setSubList(subs);
                    templateItems.add(template);
                }
            }
        }
    }

    public static List<Template> getTemplateList() {
        return templateItems;
    }
}
