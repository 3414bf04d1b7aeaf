/*
 * Builds the home screen: each feature button opens the photo picker with its own minimum and
 * maximum count, collects the picked files' paths and starts the feature screen with them, marked
 * as coming from the home screen. The store and spiral buttons open their screens without picking.
 * Four menu rows are inflated below, and a tapped row's position picks the action in onMenuItem,
 * so the order in addMenu and the cases there must stay in step.
 */
package com.tormero.collage.photoeditor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.tormero.collage.photoeditor.R;
import com.tormero.collage.photoeditor.activity.editor.EditorActivity;
import com.tormero.collage.photoeditor.activity.filmstrip.Film_Strip_Activity;
import com.tormero.collage.photoeditor.activity.mirror.MirrorActivity;
import com.tormero.collage.photoeditor.activity.pip.PIPActivity;
import com.tormero.collage.photoeditor.activity.store.activity.Pattern_Sticker_Spiral_Template_DownloadActivity;
import com.tormero.collage.photoeditor.activity.store.activity.StoreActivity;
import com.tormero.collage.photoeditor.col.PhotoCollageActivity;
import com.tormero.collage.photoeditor.model.Drawer;
import com.tormero.collage.photoeditor.photoselection.GlideEngine;
import com.tormero.collage.photoeditor.utils.AppRater;
import com.tormero.collage.photoeditor.utils.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen: one entry per feature, each picking its photos first, and a menu of app actions.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AppRater.trackLaunch(this);
        addMenu();
        // Film strip takes one to nine photos; a max above 1 puts the picker in multiple selection
        // mode.
        findViewById(R.id.btnFilmStrip).setOnClickListener(v ->
                pickPhotos(1, 9, paths -> startFeature(Film_Strip_Activity.class, paths)));
        // Picture-in-picture takes exactly one photo.
        findViewById(R.id.btnPip).setOnClickListener(v ->
                pickPhotos(1, 1, paths -> startFeature(PIPActivity.class, paths)));
        findViewById(R.id.btnStore).setOnClickListener(v -> startActivity(new Intent(this, StoreActivity.class)));
        // The spiral entry skips picking and opens the download screen for spirals, tagged as
        // opened from the home screen.
        findViewById(R.id.btnSpiral).setOnClickListener(v -> {
            Intent intent = new Intent(this, Pattern_Sticker_Spiral_Template_DownloadActivity.class);
            intent.putExtra(Constants.resNameKey, Constants.spiralName);
            intent.putExtra(Constants.fromExtraKey, Constants.mainScreenName);
            startActivity(intent);
        });
        findViewById(R.id.btnEdit).setOnClickListener(v ->
                pickPhotos(1, 1, paths -> {
                    // The single picked path is also stored in Constants.pendingPath, before
                    // EditorActivity is started.
                    Constants.pendingPath = paths.get(0);
                    startFeature(EditorActivity.class, paths);
                }));
        findViewById(R.id.btnMirror).setOnClickListener(v ->
                pickPhotos(1, 1, paths -> startFeature(MirrorActivity.class, paths)));
        // Collage needs at least two photos and takes up to eighteen.
        findViewById(R.id.btnCollage).setOnClickListener(v ->
                pickPhotos(2, 18, paths -> startFeature(PhotoCollageActivity.class, paths)));
    }

    /**
     * Inflates one row per Drawer item into menuLayout; a row's click passes its index in items to
     * onMenuItem.
     */
    private void addMenu() {
        List<Drawer> items = new ArrayList<>();
        items.add(new Drawer(getString(R.string.menu_share), getString(R.string.menu_share_sub), R.drawable.ic_menu_share));
        items.add(new Drawer(getString(R.string.menu_rate), getString(R.string.menu_rate_sub), R.drawable.ic_menu_rate));
        items.add(new Drawer(getString(R.string.menu_more_apps), getString(R.string.menu_more_apps_sub), R.drawable.ic_menu_more_apps));
        items.add(new Drawer(getString(R.string.menu_feedback), getString(R.string.menu_feedback_sub), R.drawable.ic_menu_feedback));
        LinearLayout menu = findViewById(R.id.menuLayout);
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < items.size(); i++) {
            Drawer item = items.get(i);
            View row = inflater.inflate(R.layout.item_drawer, menu, false);
            ((ImageView) row.findViewById(R.id.drawerIcon)).setImageResource(item.getIcon());
            ((TextView) row.findViewById(R.id.drawerTitle)).setText(item.getTitle());
            ((TextView) row.findViewById(R.id.drawerSubtitle)).setText(item.getSubtitle());
            // A final copy of the loop index is captured so each lambda keeps its own position,
            // e.g. the third row always sends 2.
            final int position = i;
            row.setOnClickListener(v -> onMenuItem(position));
            menu.addView(row);
        }
    }

    private void onMenuItem(int position) {
        // Positions follow the order of items in addMenu: 0 share, 1 rate, 2 more apps; any other
        // position, here only 3, opens the feedback screen.
        switch (position) {
            case 0:
                Constants.shareApp(this);
                break;
            case 1:
                Constants.openStoreListing(this);
                break;
            case 2:
                Constants.openMoreApps(this);
                break;
            default:
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
        }
    }

    /**
     * Opens the photo picker for min..max images and hands their file paths on.
     */
    private void pickPhotos(int min, int max, PhotosPicked picked) {
        // Images only, with thumbnails loaded through GlideEngine; the mode is SINGLE when max is
        // 1 or less, so (1, 1) gives a single pick and (2, 18) a multiple one.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.getInstance())
                .selectionMode(max > 1 ? PictureConfig.MULTIPLE : PictureConfig.SINGLE)
                .minSelectNum(min)
                .maxSelectNum(max)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        ArrayList<String> paths = new ArrayList<>();
                        for (LocalMedia media : result) {
                            // The real path is used when present, otherwise getPath; one entry per
                            // picked item, in the picker's order.
                            paths.add(media.getRealPath() != null ? media.getRealPath() : media.getPath());
                        }
                        // An empty result starts nothing, so callbacks can read paths.get(0)
                        // without a size check, as the editor entry does.
                        if (!paths.isEmpty()) {
                            picked.onPicked(paths);
                        }
                    }

                    // Cancelling the picker leaves the home screen as it is.
                    @Override
                    public void onCancel() {
                    }
                });
    }

    /**
     * Starts a feature screen with the picked photos, as coming from the home screen.
     */
    private void startFeature(Class<?> screen, ArrayList<String> paths) {
        Intent intent = new Intent(this, screen);
        // The paths travel under the literal key KEY_DATA_RESULT; a receiving screen has to use
        // the same string to get them.
        intent.putStringArrayListExtra("KEY_DATA_RESULT", paths);
        intent.putExtra(Constants.fromExtraKey, Constants.mainScreenName);
        startActivity(intent);
    }

    /**
     * Receives the non-empty list of picked paths from pickPhotos.
     */
    private interface PhotosPicked {
        void onPicked(ArrayList<String> paths);
    }
}
