/*
 * Builds the spiral-effect screen around two static bitmaps that must be set before it starts.
 * loadCategories scans the downloaded effect folders, and both adapters share the list it builds.
 * Picking an effect decodes its back and front layers in applyEffect, and render then composes a
 * fresh picture from the photo, the layers and the cut-out. The category strip and the effect
 * strip keep each other in step through the two listeners. The recut and store screens answer
 * through onActivityResult, which re-renders or reloads the list, and save writes the last
 * composed picture.
 */
package com.tormero.collage.photoeditor.activity.spiral;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.mylib.util.Const;
import com.tormero.collage.photoeditor.R;
import com.tormero.collage.photoeditor.activity.ShareActivity;
import com.tormero.collage.photoeditor.activity.spiral.adapter.SpiralMainCateAdapter;
import com.tormero.collage.photoeditor.activity.spiral.adapter.SpiralSubEffectAdapter;
import com.tormero.collage.photoeditor.activity.spiral.model.SpiralCategory;
import com.tormero.collage.photoeditor.activity.spiral.model.SpiralSubCategoryData;
import com.tormero.collage.photoeditor.activity.store.activity.Pattern_Sticker_Spiral_Template_DownloadActivity;
import com.tormero.collage.photoeditor.col.utils.FileUtils;
import com.tormero.collage.photoeditor.utils.Constants;
import com.tormero.collage.photoeditor.utils.Helper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lays a downloaded spiral effect around the cut-out person: the photo, the effect's back layer,
 * the cut-out (foregroundBitmap, the person on transparent) and the effect's front layer, in that
 * order. Effects come from <filesDir>/Spiral/<category>/: each thumb X.png with its layers
 * X_back.png and X_front.png.
 */
public class SpiralEffectActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request codes that tell onActivityResult which screen answered: the recut screen or the
     * effect store.
     */
    private static final int REQUEST_RECUT = 1;
    private static final int REQUEST_STORE = 9;

    /** Set by StillCutPhotoActivity before this screen is created; both have the same size. */
    public static Bitmap sourceBitmap;
    public static Bitmap foregroundBitmap;

    private ImageView resultView;
    private RecyclerView rvCategory;
    private RecyclerView rvEffect;
    private SpiralMainCateAdapter cateAdapter;
    private SpiralSubEffectAdapter effectAdapter;
    /**
     * The chosen effect's decoded layers; null before any effect is chosen or when a decode fails,
     * and render then skips that layer.
     */
    private Bitmap backEffect;
    private Bitmap frontEffect;
    /**
     * The last composed picture, shown in resultView and written by save.
     */
    private Bitmap resultBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spiral_effect);
        resultView = findViewById(R.id.ivSpiralResult);
        rvCategory = findViewById(R.id.rvCategory);
        rvEffect = findViewById(R.id.rvEffect);
        rvCategory.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        rvEffect.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

        // The extra names the thumb path of the effect to preselect.
        loadEffects(getIntent().getStringExtra(Constants.effectPathKey));
    }

    /**
     * Lists the downloaded effects and selects the one whose thumb is effectPath (the first one
     * when it is not found), then renders it.
     */
    private void loadEffects(String effectPath) {
        List<SpiralCategory> categories = loadCategories();
        cateAdapter = new SpiralMainCateAdapter(this, categories, categoryListener);
        rvCategory.setAdapter(cateAdapter);
        effectAdapter = new SpiralSubEffectAdapter(this, categories, effectListener);
        rvEffect.setAdapter(effectAdapter);

        // With no downloaded effects there is nothing to select, so only render runs, with
        // whatever layers are held (none on first load).
        if (effectAdapter.getItemCount() == 0) {
            render();
            return;
        }
        int position = effectAdapter.indexOfThumbPath(effectPath);
        effectAdapter.resetSelection(position);
        rvEffect.scrollToPosition(position);
        SpiralSubCategoryData data = effectAdapter.subList.get(position);
        // A category's index is its position in the list built by loadCategories, so it also
        // serves as the category strip's position.
        cateAdapter.selectPosition(data.getCategory().getIndex());
        applyEffect(data);
    }

    /**
     * One category per folder of <filesDir>/Spiral (sorted by name; plain files such as the
     * store's DownloadZip and folders without effects are skipped), its index being its position.
     */
    private List<SpiralCategory> loadCategories() {
        List<SpiralCategory> categories = new ArrayList<>();
        File[] folders = new File(getFilesDir(), Constants.spiralName).listFiles();
        if (folders == null) {
            return categories;
        }
        // Sorting by name fixes the order of categories and effects, since listFiles returns files
        // in no set order.
        Arrays.sort(folders);
        for (File folder : folders) {
            File[] files = folder.listFiles();
            if (files == null) {
                continue;
            }
            Arrays.sort(files);
            // The index is taken before the category is known to hold effects; it stays valid
            // because only non-empty categories are added, so indices run 0, 1, 2 without gaps.
            SpiralCategory category = new SpiralCategory(folder.getName(), categories.size());
            List<SpiralSubCategoryData> effects = new ArrayList<>();
            for (File file : files) {
                String name = file.getName();
                // For example, thumb "a.png" in folder Fire gives base "a" and extension ".png",
                // hence layers Fire/a_back.png and Fire/a_front.png, while "a_back.png" itself is
                // skipped by the check below. A name without a dot keeps an empty extension. Any
                // other file becomes an effect even if its layers are absent; applyEffect catches
                // that.
                int dot = name.lastIndexOf('.');
                String base = dot < 0 ? name : name.substring(0, dot);
                String extension = dot < 0 ? "" : name.substring(dot);
                if (base.endsWith("_back") || base.endsWith("_front")) {
                    continue;
                }
                effects.add(new SpiralSubCategoryData(file.getAbsolutePath(),
                        new File(folder, base + "_back" + extension).getAbsolutePath(),
                        new File(folder, base + "_front" + extension).getAbsolutePath(),
                        effects.size(), category));
            }
            if (!effects.isEmpty()) {
                category.setSubList(effects);
                categories.add(category);
            }
        }
        return categories;
    }

    SpiralMainCateAdapter.onSelectCategoryListener categoryListener = new SpiralMainCateAdapter.onSelectCategoryListener() {
        @Override
        public void onCategorySelected(SpiralCategory category, int position) {
            effectAdapter.scrollLocked = true;
            effectAdapter.scrollToCategory(category);
        }
    };

    SpiralSubEffectAdapter.subCategoryListener effectListener = new SpiralSubEffectAdapter.subCategoryListener() {
        @Override
        public void onCategoryChanged(int index) {
            // Keeps the category strip in step when the effect list reports that a different
            // category is in view.
            cateAdapter.selectPosition(index);
        }

        @Override
        public void onEffectSelected(SpiralSubCategoryData subCategoryData, int position) {
            applyEffect(subCategoryData);
        }
    };

    /**
     * Decodes the effect's two layers and renders them. Layers the store has not (fully)
     * downloaded leave the picture as it is.
     */
    private void applyEffect(SpiralSubCategoryData data) {
        // The check runs before the old layers are recycled, so an effect that is not downloaded
        // leaves the current layers and picture untouched.
        if (!new File(data.getBackEffectPath()).exists() || !new File(data.getFrontEffectPath()).exists()) {
            Toast.makeText(this, "This effect is not downloaded", Toast.LENGTH_SHORT).show();
            return;
        }
        // Old layers are only ever drawn into a result, never shown themselves, so they can be
        // freed before the new ones are decoded.
        recycle(backEffect);
        recycle(frontEffect);
        backEffect = BitmapFactory.decodeFile(data.getBackEffectPath());
        frontEffect = BitmapFactory.decodeFile(data.getFrontEffectPath());
        render();
    }

    /**
     * Photo, back layer, cut-out, front layer, at the photo's size; each layer is fitted into the
     * photo, centred, with its aspect ratio kept.
     */
    private void render() {
        // A new bitmap is made each time, at the photo's size; the cut-out is drawn at 0,0
        // unscaled, so it has to match that size.
        Bitmap result = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(sourceBitmap, 0, 0, paint);
        drawFitted(canvas, backEffect, paint);
        canvas.drawBitmap(foregroundBitmap, 0, 0, paint);
        drawFitted(canvas, frontEffect, paint);
        // The view gets the new picture before the old one is recycled, so it never draws a
        // recycled bitmap.
        resultView.setImageBitmap(result);
        recycle(resultBitmap);
        resultBitmap = result;
    }

    private void drawFitted(Canvas canvas, Bitmap layer, Paint paint) {
        if (layer == null) {
            return;
        }
        Matrix matrix = new Matrix();
        // For example, a 1000x1000 layer on an 800x1200 photo is scaled by 0.8 to 800x800 and
        // moved down 200 pixels so that it sits centred.
        matrix.setRectToRect(new RectF(0, 0, layer.getWidth(), layer.getHeight()),
                new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), Matrix.ScaleToFit.CENTER);
        canvas.drawBitmap(layer, matrix, paint);
    }

    private void recycle(Bitmap bitmap) {
        // Null and already recycled bitmaps are skipped, so the layer and result fields can be
        // passed in any state.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /** Writes the picture as a JPEG and opens the share screen with it. */
    private void save() {
        // A null file is how the save helper reports failure here.
        File file = FileUtils.saveBitmap(resultBitmap, getString(R.string.save_image_name_spiral), this);
        if (file == null) {
            Toast.makeText(this, "Save failed", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, ShareActivity.class);
        intent.putExtra(Const.IMAGE_PATH, file.getAbsolutePath());
        startActivity(intent);
        Helper.slideLeftTransition(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSpiralBack:
                finish();
                Helper.slideRightTransition(this);
                break;
            case R.id.btnSpiralRecut:
                // Without "New" the cut-out screen edits the current cut-out again and answers
                // RESULT_OK with foregroundBitmap updated.
                startActivityForResult(new Intent(this, StillCutPhotoActivity.class), REQUEST_RECUT);
                Helper.slideLeftTransition(this);
                break;
            case R.id.btnSpiralMore:
                // The store is told which resource kind to show and which screen opened it; its
                // answer comes back under REQUEST_STORE.
                Intent intent = new Intent(this, Pattern_Sticker_Spiral_Template_DownloadActivity.class);
                intent.putExtra(Constants.resNameKey, Constants.spiralName);
                intent.putExtra(Constants.fromExtraKey, Constants.editScreenName);
                startActivityForResult(intent, REQUEST_STORE);
                Helper.slideLeftTransition(this);
                break;
            case R.id.btnSpiralSave:
                save();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed answers change nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_RECUT) {
            // The recut screen has replaced foregroundBitmap, so composing again with the current
            // layers shows the new cut-out.
            render();
        } else if (requestCode == REQUEST_STORE) {
            // The store may have added folders, so the whole list is rebuilt and the effect path
            // it returns is preselected.
            loadEffects(data.getStringExtra(Constants.effectPathKey));
        }
    }
}
