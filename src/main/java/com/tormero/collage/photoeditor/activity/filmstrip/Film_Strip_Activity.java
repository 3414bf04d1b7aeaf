/*
 * Turns the photo paths passed in under KEY_DATA_RESULT into an editable film-strip collage and
 * saves it. A background task decodes the photos into bitmaps. A strip layout for that photo count
 * is then inflated in a vertical or a horizontal container, and imagePaths, bitmaps, images and
 * frames are kept in step by cell index. Tapping a cell sets currentIndex, which the crop, rotate,
 * flip, filter and replace tools act on; seek bars, color lists and long-press drags change
 * spacing, background and cell order. Saving draws the capture layout into a bitmap, writes it to
 * storage and opens ShareActivity with its path, after an interstitial ad when one has loaded.
 */
package com.tormero.collage.photoeditor.activity.filmstrip;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.mylib.collage.PorterShapeImageView;
import com.app.mylib.util.Const;
import com.app.mylib.util.RoundedCornerLayout;
import com.app.mylib.widget.CustomTextView;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.app.PictureAppMaster;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.entity.MediaExtraInfo;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.luck.picture.lib.style.PictureSelectorUIStyle;
import com.luck.picture.lib.style.PictureWindowAnimationStyle;
import com.luck.picture.lib.tools.MediaUtils;
import com.tormero.collage.photoeditor.R;
import com.tormero.collage.photoeditor.activity.ShareActivity;
import com.tormero.collage.photoeditor.adapter.FilterMainCategoryAdapter;
import com.tormero.collage.photoeditor.adapter.FilterSubCategoryAdapter;
import com.tormero.collage.photoeditor.col.adapter.PieceToolsAdapter;
import com.tormero.collage.photoeditor.col.addtext.adapter.TextColorAdapter;
import com.tormero.collage.photoeditor.col.utils.FileUtils;
import com.tormero.collage.photoeditor.col.utils.ToolType;
import com.tormero.collage.photoeditor.model.FilmStrip;
import com.tormero.collage.photoeditor.model.Filter;
import com.tormero.collage.photoeditor.model.SubCategory;
import com.tormero.collage.photoeditor.photoselection.GlideEngine;
import com.tormero.collage.photoeditor.utils.Constants;
import com.tormero.collage.photoeditor.utils.DataBinder;
import com.tormero.collage.photoeditor.utils.Helper;
import com.tormero.collage.photoeditor.utils.ImageOperation;
import com.tormero.collage.photoeditor.utils.MyDragShadowBuilder;
import com.tormero.collage.photoeditor.utils.MyRemoteConfig;

import dmax.dialog.SpotsDialog;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Acts as its own listener for view clicks, the three seek bars, the piece tool bar and both
 * filter lists, so each callback works directly on the shared fields below.
 */
public class Film_Strip_Activity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener, PieceToolsAdapter.OnPieceFuncItemSelected, FilterSubCategoryAdapter.subCategoryListener, FilterMainCategoryAdapter.onSelectCategoryListener {

    List<LocalMedia> selectedMedia;
    /**
     * Index of the cell the piece tools act on, set by openFrameTool from the tapped cell (0 to
     * 8). Crop, rotate, flip, filter and replace all read it. A gallery replacement also lands at
     * this index when its result comes back, so it must still point at the same cell then.
     */
    int currentIndex;
    /**
     * Photo file paths, one per cell and in cell order. Each path is also its cell's view tag, and
     * drag-and-drop finds positions here by tag, so a path must stay at the same index as its
     * bitmap in bitmaps.
     */
    ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * Working bitmap for each cell, at the same index as its path. Rotate, flip, crop and replace
     * write here as well as to the view. A filter is drawn from the entry here but shown only on
     * the view, so picking another filter starts again from this bitmap.
     */
    ArrayList<Bitmap> bitmaps;
    /**
     * Chooses the container for the strip: true uses scrollView and mainViewLayout, false uses
     * horizontalScrollView and mainViewLayout1. It also chooses between saveVerticalImage and
     * saveHorizontalImage.
     */
    boolean isVerticalLayout = true;
    /**
     * Layout choices for the current orientation; the entry at photoCount - 1 gives the layout
     * resource and frame type for that many photos.
     */
    ArrayList<FilmStrip> filmStrips = new ArrayList<>();
    Activity activity;
    LinearLayout mainViewLayout, mainViewLayout1;
    /**
     * Cell containers of the inflated strip, indexed like images; the setup methods and the radius
     * seek bar set their corner radius from frameCornerRadius.
     */
    RoundedCornerLayout[] frames;
    /**
     * Root of the inflated strip layout; mainFrame and every cell are looked up inside it.
     */
    View frameView;

    /**
     * Layout params of each frame, kept only when frameType is 1, so that margins can be changed
     * on the same objects and set back.
     */
    LinearLayout.LayoutParams[] frameParams;
    RelativeLayout[] frameRelatives;

    /**
     * Image views of the cells, indexed like imagePaths and bitmaps; each carries its path as its
     * tag.
     */
    PorterShapeImageView[] images;
    LinearLayout mainFrame, captureLayout, captureLayout1;
    CustomTextView paddingLabel, radiusLabel, spacingLabel;
    LinearLayout paddingPanel, radiusPanel, spacingPanel, adjustPanel, filterLayout;
    LinearLayout controlLayer;
    ImageView paddingIcon, radiusIcon, spacingIcon;
    Button saveButton;
    SeekBar paddingSeek, radiusSeek, spacingSeek;
    /**
     * These values persist across strip rebuilds, and each setup method reapplies
     * frameCornerRadius, spacingValue and paddingValue to the newly inflated cells. Padding and
     * margins are in pixels. During a rebuild framePadding is applied first and then overwritten
     * by paddingValue.
     */
    int framePadding = 6, frameCornerRadius, spacingValue = 6, paddingValue = 6;
    int layoutRes, frameType;
    /**
     * photoCount starts as the number of paths and drops by one for each photo that fails to load,
     * and the cell loops run up to it. bgColor holds the last background picked, so a rebuilt
     * strip gets the same color.
     */
    int photoCount, bgColor = Color.parseColor("#ffffff"), bgColorMode;

    /**
     * Nine frame ids and nine image ids, matched by position: cell i of any strip layout uses
     * frameIds[i] and imageIds[i], so a strip can hold at most nine cells.
     */
    int[] frameIds = {R.id.frame1, R.id.frame2, R.id.frame3, R.id.frame4, R.id.frame5, R.id.frame6,
            R.id.frame7, R.id.frame8, R.id.frame9};
    int[] imageIds = {R.id.image_add1, R.id.image_add2, R.id.image_add3, R.id.image_add4, R.id.image_add5,
            R.id.image_add6, R.id.image_add7, R.id.image_add8, R.id.image_add9};

    TextColorAdapter colorAdapter;
    TextColorAdapter.Color colorCallback;
    /**
     * Main background palette; each position also selects a sub-palette through
     * DataBinder.getSubColors.
     */
    ArrayList<Integer> colorList = new ArrayList<>();
    /**
     * Sub-palette currently shown in colorRecycler2. The SubBGColor click handler reads this
     * field, not its own list, so the field must be replaced together with subBgColorAdapter.
     */
    ArrayList<Integer> subColorList = new ArrayList<>();
    SubBGColor subBgColorAdapter;

    RecyclerView colorRecycler1, colorRecycler2;
    RelativeLayout bgPanelHolder, mainLayout;

    ScrollView scrollView;
    HorizontalScrollView horizontalScrollView;
    /**
     * Path of the last saved image, read by the ad callbacks when they open the share screen after
     * the ad.
     */
    String savedPath = "";
    /**
     * loadingDialog covers image decoding; adDialog covers the one-second wait before an ad.
     */
    SpotsDialog loadingDialog, adDialog;
    ProgressDialog progressDialog;
    LinearLayout colorBgLayout;

    LinearLayout quickLayout;
    LinearLayout controlLayout;

    RecyclerView pieceControlRecycler;

    private PictureSelectorUIStyle pictureStyle;
    private int mimeType = PictureMimeType.ofImage();
    private PictureWindowAnimationStyle windowAnimationStyle = PictureWindowAnimationStyle.ofDefaultWindowAnimationStyle();
    private int language = -1;
    private int animationMode = -1;

    private LinearLayout filmLayout, adjustLayout, bgLayout;
    private TextView adjustText, bgText;
    private ImageView filmIcon, adjustIcon, bgIcon;


    //filter
    RecyclerView filterCatRecycler, filterRecycler;

    FilterMainCategoryAdapter mainCategoryAdapter;
    FilterSubCategoryAdapter subCategoryAdapter;

    List<Filter> filters = new ArrayList<>();
    private com.tormero.collage.photoeditor.col.adapter.PieceToolsAdapter pieceToolsAdapter;
    /**
     * Which bottom panel is open (ADJUST or BG), or NONE. The llAdjust and llBG taps toggle
     * against it, and onBackPressed uses it to decide what to close.
     */
    private ToolType currentTool;
    /**
     * Created in loadImages on the worker thread and used for filter previews on the main thread,
     * so filters work only once loading has finished.
     */
    GPUImage gpuImage;


    /**
     * Set only when an ad loads, and cleared once the ad is dismissed or fails to show.
     * saveAndShare checks it to choose between the ad and going straight to ShareActivity.
     */
    private InterstitialAd interstitialAd;

    /**
     * Static hand-off to CropImageActivity: filled from the current cell before that activity is
     * started with request code 4, and read back in onActivityResult, which applies it if it is
     * non-null.
     */
    public static Bitmap cropBitmap;

    int filterIndex = 0;

    /**
     * Runs before onCreate, so pieceToolsAdapter already exists when initViews attaches it to
     * pieceControlRecycler.
     */
    public Film_Strip_Activity() {
        this.activity = this;

        pieceToolsAdapter = new com.tormero.collage.photoeditor.col.adapter.PieceToolsAdapter(this, true);

    }

    /**
     * Order matters here. initViews finds the views and reads the paths, and both dialogs must
     * exist before AsyncLoadImages.execute, because its onPreExecute shows loadingDialog at once.
     * initAdapters creates colorAdapter before setupColorListener registers on it. onPostExecute
     * can only run after onCreate returns, so the adapters are in place before the strip is built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_film_strip);

        initViews();
        pictureStyle = PictureSelectorUIStyle.ofDefaultStyle();
        loadingDialog = new SpotsDialog(this, "长图加载中...", R.style.Custom);

        adDialog = new SpotsDialog(this, "Showing ADS...", R.style.Custom);

        new AsyncLoadImages().execute();

        initAdapters();
        setupColorListener();

        // The remotely configured ad unit id is used when present; otherwise the id from string
        // resources is used.
        if (MyRemoteConfig.getInstance().getInterstitialId() != null) {
            loadInterstitial(MyRemoteConfig.getInstance().getInterstitialId());
        } else {
            loadInterstitial(getResources().getString(R.string.admob_film_strip_interstitial_ads));
        }
    }

    /**
     * Wires the save button to saveAndShare and the main palette to the background of mainFrame.
     */
    private void setupColorListener() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndShare();
            }
        });
        colorCallback = new TextColorAdapter.Color() {
            @Override
            public void onColorSelected(int color) {
                // color is a list position, not a color value. Example: tapping position 3 sets
                // mainFrame to colorList.get(3), marks position 3 as selected and stores that
                // value in bgColor for later rebuilds.
                mainFrame.setBackgroundColor(colorList.get(color));
                colorAdapter.setSelectedPosition(color);
                bgColorMode = 0;
                bgColor = colorList.get(color);
                // White and black leave the current sub-palette in place. Any other color replaces
                // subColorList and its adapter with that position's shades, keeping the two in
                // step.
                if (colorList.get(color) != Color.parseColor("#ffffff") && colorList.get(color) != Color.parseColor("#000000")) {
                    subColorList = DataBinder.getSubColors(color);
                    subBgColorAdapter = new SubBGColor(subColorList, 1, activity);
                    colorRecycler2.setAdapter(subBgColorAdapter);
                }
            }
        };
        colorAdapter.setColorListener(colorCallback);
    }

    /**
     * Looks up every view and sets listeners and layout managers. It must run before initAdapters,
     * which attaches adapters to these recyclers.
     */
    private void initViews() {

        saveButton = findViewById(R.id.btnSave);

        // The launching intent must carry a string list under KEY_DATA_RESULT, and its size is the
        // starting cell count.
        imagePaths = getIntent().getExtras().getStringArrayList("KEY_DATA_RESULT");
        photoCount = imagePaths.size();

        // Shared slide animations, used by the panels and by onBackPressed when it closes them.
        slideUpAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        slideDownAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);

        mainLayout = findViewById(R.id.mainLayout);

        captureLayout = findViewById(R.id.captureLayout);
        mainViewLayout = findViewById(R.id.mainViewLayout);
        captureLayout1 = findViewById(R.id.captureLayout1);
        mainViewLayout1 = findViewById(R.id.mainViewLayout1);
        scrollView = findViewById(R.id.scrollView);
        horizontalScrollView = findViewById(R.id.scrollView1);
        controlLayer = findViewById(R.id.rlControlLayer);

        filterLayout = findViewById(R.id.llFilter);
        filterCatRecycler = findViewById(R.id.rvFilterCat);
        filterRecycler = findViewById(R.id.rvFilter);
        colorRecycler1 = findViewById(R.id.rvColor1);
        colorRecycler2 = findViewById(R.id.rvColor2);
        filterCatRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        filterRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        colorRecycler1.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        colorRecycler2.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));

        bgPanelHolder = findViewById(R.id.rlBackgrounds);
        // Every panel starts hidden, the background holder here and controlLayer below, so only
        // the tool bar shows until a tool is picked.
        bgPanelHolder.setVisibility(View.GONE);
        colorBgLayout = findViewById(R.id.llColorBackground);

        adjustPanel = findViewById(R.id.llAdjustLayout);
        paddingPanel = findViewById(R.id.llPadding);
        radiusPanel = findViewById(R.id.llRadius);
        spacingPanel = findViewById(R.id.llSpacing);
        spacingIcon = findViewById(R.id.llAdjustSpacing);
        radiusIcon = findViewById(R.id.llAdjustRadius);
        paddingIcon = findViewById(R.id.llAdjustPadding);

        paddingIcon.setImageResource(R.drawable.ic_spacing);
        radiusIcon.setImageResource(R.drawable.ic_corners);
        spacingIcon.setImageResource(R.drawable.ic_padding);

        paddingPanel.setOnClickListener(this);
        radiusPanel.setOnClickListener(this);
        spacingPanel.setOnClickListener(this);
        spacingSeek = findViewById(R.id.sbSpacing);
        radiusSeek = findViewById(R.id.sbRadius);
        paddingSeek = findViewById(R.id.sbPadding);
        paddingLabel = findViewById(R.id.txtpadding);
        radiusLabel = findViewById(R.id.txtradius);
        spacingLabel = findViewById(R.id.txtspacing);
        spacingSeek.setOnSeekBarChangeListener(this);
        radiusSeek.setOnSeekBarChangeListener(this);
        paddingSeek.setOnSeekBarChangeListener(this);

        progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");

        mainLayout.setVisibility(View.VISIBLE);
        controlLayer.setVisibility(View.GONE);

        // quickLayout is the per-cell tool bar shown by openFrameTool; controlLayout is the main
        // bar, which it replaces while shown.
        quickLayout = findViewById(R.id.quickLayout);
        findViewById(R.id.ivBack).setOnClickListener(this);

        controlLayout = findViewById(R.id.llControl);

        pieceControlRecycler = findViewById(R.id.rvPieceControl);
        pieceControlRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        pieceControlRecycler.setAdapter(pieceToolsAdapter);


        filmLayout = findViewById(R.id.llFilm);
        filmIcon = findViewById(R.id.ivFilm);

        adjustLayout = findViewById(R.id.llAdjust);
        adjustIcon = findViewById(R.id.ivAdjust);
        adjustText = findViewById(R.id.txtAdjust);

        bgLayout = findViewById(R.id.llBG);
        bgIcon = findViewById(R.id.ivBG);
        bgText = findViewById(R.id.txtBG);

        filmIcon.setImageResource(R.drawable.ic_film);
        adjustIcon.setImageResource(R.drawable.ic_adjust);
        bgIcon.setImageResource(R.drawable.ic_bg);

        filmLayout.setOnClickListener(this);
        adjustLayout.setOnClickListener(this);
        bgLayout.setOnClickListener(this);

    }


    /**
     * Fills the filter and color recyclers. Both filter adapters get the same filters list, and
     * the first sub-palette is shown until a main color is picked.
     */
    private void initAdapters() {
        //filter
        filters = DataBinder.getFilterList();
        mainCategoryAdapter = new FilterMainCategoryAdapter(activity, filters, this);
        filterCatRecycler.setAdapter(mainCategoryAdapter);
        subCategoryAdapter = new FilterSubCategoryAdapter(activity, filters, this);
        filterRecycler.setAdapter(subCategoryAdapter);

        colorList = DataBinder.getColors();
        subColorList = DataBinder.getSubColors(0);
        colorAdapter = new TextColorAdapter(colorList, 1, this);
        colorAdapter.setSelectedPosition(19);
        colorRecycler1.setAdapter(colorAdapter);
        // Built from the same list object as subColorList, which this adapter's click handler
        // reads.
        subBgColorAdapter = new SubBGColor(subColorList, 1, activity);
        colorRecycler2.setAdapter(subBgColorAdapter);
    }

    // Only the adjust, filter and background panels are toggled; the other arguments are ignored.
    private void setPanelVisibility(int main, int adjust, int filter, int text, int crop, int bg, int off) {
        adjustPanel.setVisibility(adjust);
        filterLayout.setVisibility(filter);
        bgPanelHolder.setVisibility(bg);
    }

    private void loadImages() {
        // Runs on the AsyncTask worker thread, so it builds only gpuImage and bitmaps and touches
        // no views. A null path, or a file that cannot be read or decoded, adds no entry to
        // bitmaps; its path is dropped too, so imagePaths, bitmaps and photoCount stay aligned.
        gpuImage = new GPUImage(activity);
        // The number is capacity only; the list starts empty and grows by one entry per decoded
        // photo.
        bitmaps = new ArrayList<>(photoCount);
        for (int i = 0; i < photoCount; i++) {
            try {
                if (imagePaths.get(i) != null) {
                    bitmaps.add(new Compressor(this)
                            .setCompressFormat(Bitmap.CompressFormat.JPEG)
                            .setQuality(0)
                            .compressToBitmap(new File(imagePaths.get(i))));
                }
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            // A failed or skipped photo leaves bitmaps one entry short of i. Example with three
            // paths where the second fails: at i = 1 bitmaps holds one bitmap, so path 1 is
            // removed, i becomes 0 and photoCount becomes 2. The loop then raises i to 1 and reads
            // the former third path, which is now at index 1.
            if (bitmaps.size() == i) {
                imagePaths.remove(i--);
                photoCount--;
            }
        }
    }

    // The request and the callback are built, but no ad is requested here.
    private void loadInterstitial(String id) {
        AdRequest adRequest = new AdRequest.Builder().build();

        // On load the ad is stored and given a content callback. Both dismissal and a failed show
        // clear the field and open ShareActivity with savedPath, so one loaded ad is shown at most
        // once.
        InterstitialAdLoadCallback adLoadCallback = new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                Film_Strip_Activity.this.interstitialAd = interstitialAd;
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Cleared first, so a later save goes straight to the share screen instead
                        // of reusing a spent ad.
                        Film_Strip_Activity.this.interstitialAd = null;
                        Log.d("TAG", "The ad was dismissed.");
                        try {
                            Intent intent = new Intent(activity, ShareActivity.class);
                            intent.putExtra(Const.IMAGE_PATH, savedPath);
                            startActivity(intent);
                            Helper.slideLeftTransition(activity);
                        } catch (Exception e) {
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        Film_Strip_Activity.this.interstitialAd = null;
                        Log.d("TAG", "The ad failed to show.");
                        // The share screen still opens, as it would after the ad.
                        startActivity(new Intent(activity, ShareActivity.class).putExtra(Const.IMAGE_PATH, savedPath));
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        Log.d("TAG", "The ad was shown.");
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // With no ad stored, saveAndShare opens ShareActivity directly.
                Film_Strip_Activity.this.interstitialAd = null;
            }
        };
    }

    /**
     * Opens the picker for a single image, which returns as soon as it is picked. The result goes
     * to MyResultCallback, which puts it into the cell at currentIndex.
     */
    private void openGallery() {
        PictureSelector.create(this)
                .openGallery(mimeType)
                .imageEngine(GlideEngine.getInstance())
                .setPictureUIStyle(pictureStyle)
                .setPictureWindowAnimationStyle(windowAnimationStyle)
                .isWeChatStyle(true)
                .isUseCustomCamera(false)
                .setLanguage(language)
                .isPageStrategy(false)
                .setRecyclerAnimationMode(animationMode)
                .isWithVideoImage(true)
                .isMaxSelectEnabledMask(true)
                .setCaptureLoadingColor(ContextCompat.getColor(getContext(), R.color.app_color_blue))
                .maxSelectNum(1)
                .minSelectNum(1)
                .maxVideoSelectNum(1)
                .imageSpanCount(4)
                .isReturnEmpty(false)
                .isAndroidQTransform(true)
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .isOriginalImageControl(false)
                .selectionMode(2)
                .isSingleDirectReturn(true)
                .isPreviewImage(true)
                .isZoomAnim(true)
                .synOrAsy(false)
                .cutOutQuality(90)
                .minimumCompressSize(100)
                .forResult(new MyResultCallback(selectedMedia));
    }

    /**
     * Sets the padding of mainFrame, which is the gap between the strip edge and its cells. The
     * null check covers a seek bar moved before the loading task has built a strip; the value is
     * still stored and applied by the next setup.
     */
    private void setSpacing(int spacing) {
        spacingValue = spacing;
        try {
            if (mainFrame != null) {
                mainFrame.setPadding(spacing, spacing, spacing, spacing);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    int[] imageFlags;

    /**
     * Receives the gallery pick started by openGallery and writes it into the cell at
     * currentIndex.
     */
    private class MyResultCallback implements OnResultCallbackListener<LocalMedia> {

        public MyResultCallback(List<LocalMedia> list) {
            selectedMedia = list;
        }

        @Override
        public void onResult(List<LocalMedia> result) {
            // The picker can report a zero width or height; those sizes are filled in by reading
            // the image or video file.
            for (LocalMedia media : result) {
                if (media.getWidth() == 0 || media.getHeight() == 0) {
                    if (PictureMimeType.isHasImage(media.getMimeType())) {
                        MediaExtraInfo imageExtraInfo = MediaUtils.getImageSize(media.getPath());
                        media.setWidth(imageExtraInfo.getWidth());
                        media.setHeight(imageExtraInfo.getHeight());
                    } else if (PictureMimeType.isHasVideo(media.getMimeType())) {
                        MediaExtraInfo videoExtraInfo = MediaUtils.getVideoSize(PictureAppMaster.getInstance().getAppContext(), media.getPath());
                        media.setWidth(videoExtraInfo.getWidth());
                        media.setHeight(videoExtraInfo.getHeight());
                    }
                }
            }
            // Only the first picked path is used below.
            ArrayList<String> selectedImages = pathsFrom(result);
            // An empty pick changes nothing.
            if (selectedImages == null || selectedImages.size() < 1) return;
            // The path, bitmap and tag are all replaced at currentIndex. The tag must equal the
            // new path, because drag-and-drop finds list positions by matching tags against
            // imagePaths. A picked file that cannot be read leaves the cell and its path as they
            // were.
            Bitmap bitmap = null;

            try {
                bitmap = new Compressor(activity)
                        .setQuality(0)
                        .compressToBitmap(new File(selectedImages.get(0)));

                imagePaths.set(currentIndex, selectedImages.get(0));
                images[currentIndex].setImageBitmap(bitmap);
                imageFlags[currentIndex] = 0;
                images[currentIndex].setTag(imagePaths.get(currentIndex));
                bitmaps.set(currentIndex, bitmap);
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        @Override
        public void onCancel() {
            Log.i("PictureSelectorTag", "PictureSelector Cancel");
        }
    }

    /**
     * Target of the scan callback in saveVerticalImage; the scan result is dropped.
     */
    private static void onScanned(String path, Uri uri) {
    }

    /**
     * Builds the strip in the vertical container. photoCount must be at least 1, which
     * onPostExecute makes sure of, because the layout comes from entry photoCount - 1 (for 4
     * photos, entry 3). The inflated layout must contain frame1..frameN and image_add1..image_addN
     * for N = photoCount.
     */
    private void setupVerticalFrame() {
        isVerticalLayout = true;
        // Empties the horizontal container. mainViewLayout itself is emptied by
        // setupHorizontalFrame, so switching back and forth keeps one strip at a time.
        mainViewLayout1.removeAllViews();
        horizontalScrollView.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
        filmStrips.clear();
        filmStrips = DataBinder.getVerticalFilmStrips(photoCount);
        layoutRes = filmStrips.get(photoCount - 1).getLayout();
        frameType = filmStrips.get(photoCount - 1).getType();
        frameView = getLayoutInflater().inflate(layoutRes, mainViewLayout, false);
        mainViewLayout.addView(frameView);
        mainFrame = frameView.findViewById(R.id.mainFrame);
        // Reapplies the last background, so a color chosen before switching orientation carries
        // over.
        mainFrame.setBackgroundColor(bgColor);
        imageFlags = new int[photoCount];
        images = new PorterShapeImageView[photoCount];
        frames = new RoundedCornerLayout[photoCount];

        for (int i = 0; i < photoCount; i++) {
            imageFlags[i] = 0;
            images[i] = frameView.findViewById(imageIds[i]);
            frames[i] = frameView.findViewById(frameIds[i]);
            frames[i].setCornerRadius(frameCornerRadius);
            // Cells get a transparent background so the strip color shows through the gaps.
            frames[i].setBackgroundColor(0);
        }

        for (int i = 0; i < photoCount; i++) {
            // Cells are filled from bitmaps, so a filter that was only shown on a cell view does
            // not carry into the rebuilt strip.
            images[i].setImageBitmap(bitmaps.get(i));
            // The tag is the cell's path; drag-and-drop swaps tags and looks up positions in
            // imagePaths by them.
            images[i].setTag(imagePaths.get(i));
            images[i].setOnClickListener(this);
        }

        // In type 1 strips the frames sit in a LinearLayout, and their params are kept for later
        // margin changes.
        if (frameType == 1) {
            frameParams = new LinearLayout.LayoutParams[photoCount];
            for (int i = 0; i < photoCount; i++) {
                frameParams[i] = (LinearLayout.LayoutParams) frames[i].getLayoutParams();
            }
        } else frameRelatives = new RelativeLayout[photoCount];

        // Listeners are set first, then margins and spacing. applyPadding runs last and sets the
        // same margins as applyFramePadding, so paddingValue is the margin that stays.
        setupImageDragListeners();
        applyFramePadding();
        setSpacing(spacingValue);
        applyPadding(paddingValue);
    }


    /**
     * Puts framePadding around each cell: as LinearLayout margins in type 1 strips, otherwise as
     * padding on frameRelatives.
     */
    private void applyFramePadding() {
        if (frameType == 1)
            for (int i = 0; i < photoCount; i++) {
                frameParams[i].setMargins(framePadding, framePadding, framePadding, framePadding);
                frames[i].setLayoutParams(frameParams[i]);
            }
        else
            for (int i = 0; i < photoCount; i++) {
                frameRelatives[i].setPadding(framePadding, framePadding, framePadding, framePadding);
            }

    }

    /**
     * Same steps as setupVerticalFrame, but with the horizontal strip list and container. It
     * empties the vertical container so that only this strip remains.
     */
    private void setupHorizontalFrame() {
        isVerticalLayout = false;
        mainViewLayout.removeAllViews();
        scrollView.setVisibility(View.GONE);
        horizontalScrollView.setVisibility(View.VISIBLE);
        filmStrips.clear();
        filmStrips = DataBinder.getHorizontalFilmStrips(photoCount);
        layoutRes = filmStrips.get(photoCount - 1).getLayout();
        frameType = filmStrips.get(photoCount - 1).getType();
        frameView = getLayoutInflater().inflate(layoutRes, mainViewLayout1, false);
        mainViewLayout1.addView(frameView);
        mainFrame = frameView.findViewById(R.id.mainFrame);
        mainFrame.setBackgroundColor(bgColor);
        imageFlags = new int[photoCount];
        images = new PorterShapeImageView[photoCount];
        frames = new RoundedCornerLayout[photoCount];

        for (int i = 0; i < photoCount; i++) {
            imageFlags[i] = 0;
            images[i] = frameView.findViewById(imageIds[i]);
            frames[i] = frameView.findViewById(frameIds[i]);
            frames[i].setCornerRadius(frameCornerRadius);
            frames[i].setBackgroundColor(0);
        }

        for (int i = 0; i < photoCount; i++) {
            images[i].setImageBitmap(bitmaps.get(i));
            images[i].setTag(imagePaths.get(i));
            images[i].setOnClickListener(this);
        }

        if (frameType == 1) {
            frameParams = new LinearLayout.LayoutParams[photoCount];
            for (int i = 0; i < photoCount; i++) {
                frameParams[i] = (LinearLayout.LayoutParams) frames[i].getLayoutParams();
            }
        } else frameRelatives = new RelativeLayout[photoCount];

        setupImageDragListeners();
        applyFramePadding();
        setSpacing(spacingValue);
        applyPadding(paddingValue);
    }


    /**
     * The arguments are View visibility values for the spacing, radius and padding seek bars. All
     * icons are reset, then the first argument equal to View.VISIBLE (0) gets the selected tint,
     * and each seek bar takes its visibility. Example: the padding panel passes (VISIBLE, GONE,
     * GONE), which tints spacingIcon and shows only spacingSeek.
     */
    private void updateAdjustIcons(int spacing, int radius, int padding) {
        spacingIcon.setColorFilter(getResources().getColor(R.color.drawableIconColor));
        radiusIcon.setColorFilter(getResources().getColor(R.color.drawableIconColor));
        paddingIcon.setColorFilter(getResources().getColor(R.color.drawableIconColor));
        if (spacing == 0) {
            spacingIcon.setColorFilter(getResources().getColor(R.color.Collage_Selected_Color));
        } else if (radius == 0) {
            radiusIcon.setColorFilter(getResources().getColor(R.color.Collage_Selected_Color));
        } else if (padding == 0) {
            paddingIcon.setColorFilter(getResources().getColor(R.color.Collage_Selected_Color));
        }
        spacingSeek.setVisibility(spacing);
        radiusSeek.setVisibility(radius);
        paddingSeek.setVisibility(padding);
    }

    /**
     * Image cells map to indexes 0 to 8 in id order. The other ids switch orientation, toggle the
     * adjust and background panels, or pick which adjust seek bar is shown.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_add1:
                openFrameTool(view, 0);
                break;
            case R.id.image_add2:
                openFrameTool(view, 1);
                break;
            case R.id.image_add3:
                openFrameTool(view, 2);
                break;
            case R.id.image_add4:
                openFrameTool(view, 3);
                break;
            case R.id.image_add5:
                openFrameTool(view, 4);
                break;
            case R.id.image_add6:
                openFrameTool(view, 5);
                break;
            case R.id.image_add7:
                openFrameTool(view, 6);
                break;
            case R.id.image_add8:
                openFrameTool(view, 7);
                break;
            case R.id.image_add9:
                openFrameTool(view, 8);
                break;
            case R.id.ivBack:
                onBackPressed();
                break;
            // Switches orientation: the panels are hidden and the strip is rebuilt in the other
            // container with the same photos and stored values.
            case R.id.llFilm:
                if (isVerticalLayout) {
                    setPanelVisibility(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
                    controlLayer.setVisibility(View.GONE);
                    setupHorizontalFrame();

                } else {
                    setPanelVisibility(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
                    setupVerticalFrame();
                    controlLayer.setVisibility(View.GONE);

                }
                break;
            case R.id.llAdjust:
                // A second tap on the open adjust panel closes it. Otherwise the adjust panel
                // opens in controlLayer and the background tool is shown as not selected.
                if (currentTool == ToolType.ADJUST) {
                    setPanelVisibility(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
                    controlLayer.setVisibility(View.GONE);
                    currentTool = ToolType.NONE;
                    adjustIcon.setColorFilter(getResources().getColor(R.color.drawableIconColor));
                    adjustText.setTextColor(getResources().getColor(R.color.fontColor));
                } else {
                    setPanelVisibility(View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
                    controlLayer.startAnimation(slideUpAnim);
                    controlLayer.setVisibility(View.VISIBLE);
                    currentTool = ToolType.ADJUST;
                    adjustIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
                    adjustText.setTextColor(getResources().getColor(R.color.colorAccent));

                    bgIcon.setColorFilter(getResources().getColor(R.color.drawableIconColor));
                    bgText.setTextColor(getResources().getColor(R.color.fontColor));
                }
                break;
            case R.id.llBG:
                // Same toggle for the background palettes. They sit in bgPanelHolder instead of
                // controlLayer, so controlLayer is slid away first.
                if (currentTool == ToolType.BG) {
                    setPanelVisibility(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
                    controlLayer.setVisibility(View.GONE);
                    currentTool = ToolType.NONE;
                    bgIcon.setColorFilter(getResources().getColor(R.color.drawableIconColor));
                    bgText.setTextColor(getResources().getColor(R.color.fontColor));
                } else {
                    setPanelVisibility(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE);
                    controlLayer.startAnimation(slideDownAnim);
                    controlLayer.setVisibility(View.GONE);
                    bgPanelHolder.startAnimation(slideUpAnim);
                    bgPanelHolder.setVisibility(View.VISIBLE);
                    currentTool = ToolType.BG;
                    adjustIcon.setColorFilter(getResources().getColor(R.color.drawableIconColor));
                    adjustText.setTextColor(getResources().getColor(R.color.fontColor));
                    bgIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
                    bgText.setTextColor(getResources().getColor(R.color.colorAccent));
                }
                break;
            case R.id.llPadding:
                updateAdjustIcons(View.VISIBLE, View.GONE, View.GONE);
                paddingLabel.setTextColor(getResources().getColor(R.color.colorAccent));
                radiusLabel.setTextColor(getResources().getColor(R.color.fontColor));
                spacingLabel.setTextColor(getResources().getColor(R.color.fontColor));
                break;
            case R.id.llRadius:
                updateAdjustIcons(View.GONE, View.VISIBLE, View.GONE);
                paddingLabel.setTextColor(getResources().getColor(R.color.fontColor));
                radiusLabel.setTextColor(getResources().getColor(R.color.colorAccent));
                spacingLabel.setTextColor(getResources().getColor(R.color.fontColor));
                break;
            case R.id.llSpacing:
                updateAdjustIcons(View.GONE, View.GONE, View.VISIBLE);
                paddingLabel.setTextColor(getResources().getColor(R.color.fontColor));
                radiusLabel.setTextColor(getResources().getColor(R.color.fontColor));
                spacingLabel.setTextColor(getResources().getColor(R.color.colorAccent));
                break;
        }
    }

    /**
     * Selects a cell for the piece tools. It closes every panel, resets the tool highlights, swaps
     * the main bar for quickLayout and stores frameIndex in currentIndex.
     */
    public void openFrameTool(View view, int frameIndex) {
        controlLayout.setVisibility(View.GONE);
        currentTool = ToolType.NONE;
        adjustIcon.setColorFilter(getResources().getColor(R.color.drawableIconColor));
        adjustText.setTextColor(getResources().getColor(R.color.fontColor));
        bgIcon.setColorFilter(getResources().getColor(R.color.drawableIconColor));
        bgText.setTextColor(getResources().getColor(R.color.fontColor));
        setPanelVisibility(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
        controlLayer.setVisibility(View.GONE);

        currentIndex = frameIndex;

        quickLayout.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_up);
        animation.setDuration(30);
        quickLayout.setAnimation(animation);
        quickLayout.animate();
        animation.start();
    }

    /**
     * Only request code 4, the crop started by onPieceFuncSelected, is handled. The cropped bitmap
     * replaces both the cell view and the bitmaps entry at currentIndex; a result other than
     * RESULT_OK changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            case 4:
                if (cropBitmap != null) {
                    images[currentIndex].setImageBitmap(cropBitmap);
                    imageFlags[currentIndex] = 0;
                    bitmaps.set(currentIndex, cropBitmap);
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Collects the real file path of each picked item, in pick order; an empty pick gives an empty
     * list.
     */
    ArrayList<String> pathsFrom(List<LocalMedia> array) {
        ArrayList<String> paths = new ArrayList<String>();
        for (int i = 0; i < array.size(); i++) {
            paths.add(array.get(i).getRealPath());
        }
        return paths;
    }

    /**
     * The action bar's home button acts like back; other items are not handled here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return false;
        }
        onBackPressed();
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Raw progress is used as the value. Each branch also stores it, so the next strip rebuild
     * reapplies it; the radius branch updates and redraws every cell in place.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.sbPadding:
                paddingValue = progress;
                applyPadding(progress);
                break;
            case R.id.sbRadius:
                frameCornerRadius = progress;

                for (int i = 0; i < photoCount; i++) {
                    frames[i].setCornerRadius(frameCornerRadius);
                    frames[i].invalidate();
                }
                break;
            case R.id.sbSpacing:
                spacingValue = progress;
                setSpacing(progress);
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    Animation slideUpAnim, slideDownAnim;

    /**
     * Each press closes one layer, in this order: an open controlLayer, then the background panel,
     * then the per-cell tool bar, which restores the main bar. With nothing open, a dialog that
     * taps outside cannot dismiss offers to finish with a slide transition, to stay, or to save
     * and share.
     */
    @Override
    public void onBackPressed() {
        if (controlLayer.getVisibility() == View.VISIBLE) {
            currentTool = ToolType.NONE;
            controlLayer.startAnimation(slideDownAnim);
            controlLayer.setVisibility(View.GONE);
        } else if (currentTool == ToolType.BG || currentTool == ToolType.ADJUST) {
            currentTool = ToolType.NONE;
            bgPanelHolder.startAnimation(slideDownAnim);
            bgPanelHolder.setVisibility(View.GONE);
        } else if (quickLayout.getVisibility() == View.VISIBLE) {
            quickLayout.startAnimation(slideDownAnim);
            quickLayout.setVisibility(View.GONE);
            controlLayout.setVisibility(View.VISIBLE);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(getResources().getString(R.string.alert_Title_text));
            builder.setMessage(getResources().getString(R.string.alert_Supporting_text));
            builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    Helper.slideRightTransition(activity);
                }
            });

            builder.setNegativeButton("不", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.setNeutralButton("保存", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    saveAndShare();
                }
            });
            builder.setCancelable(false);
            builder.show();
        }
    }


    /**
     * Sets every cell's margin (type 1) or padding to the given value and stores it in
     * paddingValue, which the setup methods reapply after a rebuild.
     */
    public void applyPadding(int padding) {
        paddingValue = padding;
        for (int i = 0; i < photoCount; i++) {
            if (frameType == 1) {
                frameParams[i].setMargins(padding, padding, padding, padding);
                frames[i].setLayoutParams(frameParams[i]);
            } else {
                frameRelatives[i].setPadding(padding, padding, padding, padding);
            }
        }
    }

    /**
     * Adapter for the sub-palette row. selectedTag holds the selected position as text and is
     * empty when nothing is selected; onBindViewHolder shows the border only on that position.
     */
    class SubBGColor extends RecyclerView.Adapter<SubBGColor.ViewHolder> {
        ArrayList<Integer> colors;
        String selectedTag = "";
        int displayMode;
        private Activity activity;

        public SubBGColor(ArrayList<Integer> colors, int displayMode, Activity activity) {
            this.colors = colors;
            this.displayMode = displayMode;
            this.activity = activity;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (selectedTag.equals("")) {
                holder.borderImage.setVisibility(View.GONE);
            } else if (selectedTag.equals(String.valueOf(position))) {
                holder.borderImage.setVisibility(View.VISIBLE);
            } else {
                holder.borderImage.setVisibility(View.GONE);
            }

            // An entry equal to 1 shows noneImage instead of a swatch. In displayMode 1 each entry
            // is a color that tints the stroke_rect drawable through a LightingColorFilter;
            // otherwise the entry is used as a drawable resource id. Every instance here is built
            // with mode 1.
            if (colors.get(position) == 1) {
                holder.noneImage.setVisibility(View.VISIBLE);
            } else {
                holder.noneImage.setVisibility(View.GONE);
                if (displayMode == 1) {
                    Drawable drawable = activity.getResources().getDrawable(R.drawable.stroke_rect);
                    drawable.setColorFilter(new LightingColorFilter(colors.get(position), colors.get(position)));
                    holder.colorImage.setImageDrawable(drawable);
                } else
                    holder.colorImage.setImageResource(colors.get(position));
            }
        }

        @Override
        public SubBGColor.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(activity).inflate(R.layout.adapter_color_item, parent, false);
            return new SubBGColor.ViewHolder(v);
        }

        @Override
        public int getItemCount() {
            return this.colors.size();
        }

        /**
         * Holds the swatch, the selection border and the no-color image of one row item.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            ImageView colorImage, borderImage, noneImage;

            public ViewHolder(View itemView) {
                super(itemView);
                colorImage = itemView.findViewById(R.id.ivColor);
                borderImage = itemView.findViewById(R.id.ivBorder);
                noneImage = itemView.findViewById(R.id.ivNoneColor);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A click reads the outer subColorList at the item's position, so it
                        // relies on this adapter having been built from that same list. The color
                        // goes to mainFrame and bgColor, and the border moves to the clicked item.
                        bgColorMode = 0;
                        bgColor = subColorList.get(getBindingAdapterPosition());
                        mainFrame.setBackgroundColor(subColorList.get(getBindingAdapterPosition()));
                        setSelectedIndex(getBindingAdapterPosition());
                    }
                });
            }
        }

        /**
         * Rebinds all items, so the border leaves the old item and appears on the new one.
         */
        public void setSelectedIndex(int index) {
            selectedTag = String.valueOf(index);
            notifyDataSetChanged();
        }

    }

    /**
     * Runs the chosen piece tool on the cell at currentIndex. Each tool other than FILTER first
     * closes an open filter panel, so the panel does not stay over the cell.
     */
    @Override
    public void onPieceFuncSelected(ToolType toolType) {
        switch (toolType) {
            case CROP:
                if (filterLayout.getVisibility() == View.VISIBLE) {
                    setPanelVisibility(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
                    controlLayer.setVisibility(View.GONE);
                }
                // The crop starts from what the cell shows, including any filter preview, and
                // hands it over through the static cropBitmap. Request code 4 is what
                // onActivityResult matches.
                cropBitmap = ((BitmapDrawable) images[currentIndex].getDrawable().getCurrent()).getBitmap();
                startActivityForResult(new Intent(getApplicationContext(), CropImageActivity.class), 4);
                break;
            case Cancel:
                if (filterLayout.getVisibility() == View.VISIBLE) {
                    setPanelVisibility(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
                    controlLayer.setVisibility(View.GONE);
                }
                // Cancel hides the per-cell tool bar and brings back the main bar, each with a 30
                // ms slide.
                quickLayout.setVisibility(View.GONE);
                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                animation.setDuration(30);
                quickLayout.setAnimation(animation);
                quickLayout.animate();
                animation.start();
                controlLayout.setVisibility(View.VISIBLE);
                animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                animation.setDuration(30);
                controlLayout.setAnimation(animation);
                controlLayout.animate();
                animation.start();

                break;
            case ROTATE:
                if (filterLayout.getVisibility() == View.VISIBLE) {
                    setPanelVisibility(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
                    controlLayer.setVisibility(View.GONE);
                }
                // The view is turned by rotateDrawable, and the bitmaps entry through
                // ImageOperation.rotateBitmap with 90, so later rebuilds, filters and drags see
                // the same turn.
                Drawable drawable = images[currentIndex].getDrawable();
                if (rotateDrawable((BitmapDrawable) drawable.getCurrent()) != null)
                    images[currentIndex].setImageBitmap(rotateDrawable((BitmapDrawable) drawable.getCurrent()));
                bitmaps.set(currentIndex, ImageOperation.rotateBitmap(bitmaps.get(currentIndex), 90));

                break;
            case H_FLIP:
                if (filterLayout.getVisibility() == View.VISIBLE) {
                    setPanelVisibility(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
                    controlLayer.setVisibility(View.GONE);
                }
                flipHorizontal();
                break;
            case V_FLIP:
                if (filterLayout.getVisibility() == View.VISIBLE) {
                    setPanelVisibility(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
                    controlLayer.setVisibility(View.GONE);
                }
                flipVertical();
                break;
            // Toggles the filter panel in controlLayer; a second tap slides it away.
            case FILTER:
                if (controlLayer.getVisibility() == View.VISIBLE) {
                    setPanelVisibility(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
                    controlLayer.startAnimation(slideDownAnim);
                    controlLayer.setVisibility(View.GONE);
                } else {
                    setPanelVisibility(View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE);

                    controlLayer.startAnimation(slideUpAnim);
                    controlLayer.setVisibility(View.VISIBLE);
                }
                break;
            // Opens the picker and returns to the main bar. The picked image arrives later in
            // MyResultCallback for the cell still held in currentIndex.
            case REPLACE:
                if (filterLayout.getVisibility() == View.VISIBLE) {
                    setPanelVisibility(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
                    controlLayer.setVisibility(View.GONE);
                }
                openGallery();
                quickLayout.setVisibility(View.GONE);
                controlLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Returns a new bitmap turned 90 degrees through the matrix, with width and height swapped
     * (for example 400x300 becomes 300x400). Returns null when the drawable holds no bitmap.
     */
    public Bitmap rotateDrawable(BitmapDrawable bitmapDrawable) {
        Matrix matrix = new Matrix();
        matrix.postRotate(90);

        Bitmap bmp = bitmapDrawable.getBitmap();
        if (bmp == null) return null;
        return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, false);

    }

    /**
     * Mirrors left to right with a scale of -1 on x, keeping the same size. Returns null when the
     * drawable holds no bitmap.
     */
    public Bitmap mirrorHorizontalDrawable(BitmapDrawable bitmapDrawable) {
        Matrix matrix = new Matrix();
        matrix.preScale(-1, 1);

        Bitmap b = bitmapDrawable.getBitmap();
        if (b == null) return null;
        return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, false);

    }

    /**
     * Same left-to-right mirror for a plain bitmap, which must not be null.
     */
    public Bitmap mirrorHorizontalBitmap(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.preScale(-1, 1);

        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);

    }

    /**
     * Mirrors the cell view and its bitmaps entry together, so the stored bitmap keeps matching
     * what is shown.
     */
    public void flipHorizontal() {
        Drawable drawable = images[currentIndex].getDrawable();
        if (mirrorHorizontalDrawable((BitmapDrawable) drawable.getCurrent()) != null)
            images[currentIndex].setImageBitmap(mirrorHorizontalDrawable((BitmapDrawable) drawable.getCurrent()));
        bitmaps.set(currentIndex, mirrorHorizontalBitmap(bitmaps.get(currentIndex)));

    }

    /**
     * Mirrors top to bottom with a scale of -1 on y. Returns null when the drawable holds no
     * bitmap.
     */
    public Bitmap flipVerticalDrawable(BitmapDrawable bitmapDrawable) {
        Matrix matrix = new Matrix();
        matrix.preScale(1, -1);

        Bitmap b = bitmapDrawable.getBitmap();
        if (b == null) return null;
        return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, false);

    }

    /**
     * Same top-to-bottom mirror for a plain bitmap, which must not be null.
     */
    public Bitmap flipVerticalBitmap(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.preScale(1, -1);

        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);

    }

    /**
     * Flips the cell view and its bitmaps entry top to bottom together.
     */
    public void flipVertical() {
        Drawable drawable = images[currentIndex].getDrawable();
        if (mirrorHorizontalDrawable((BitmapDrawable) drawable.getCurrent()) != null)
            images[currentIndex].setImageBitmap(flipVerticalDrawable((BitmapDrawable) drawable.getCurrent()));
        bitmaps.set(currentIndex, flipVerticalBitmap(bitmaps.get(currentIndex)));

    }


    /**
     * Returns the activity as a Context; openGallery uses it to resolve a color.
     */
    public Context getContext() {

        return this;
    }

    public void saveAndShare() {
        try {
            // The image is saved before any ad is shown, because the ad's dismiss callback opens
            // the share screen with savedPath. An exception from saving is shown as a message, and
            // nothing opens.
            if (isVerticalLayout) {
                savedPath = saveVerticalImage();
            } else {
                savedPath = saveHorizontalImage();
            }

            // A loaded ad delays the share screen until its dismissal or failure callback; with no
            // ad, ShareActivity opens now.
            if (interstitialAd != null) {
                showInterstitial();
            } else {
                try {
                    Intent intent = new Intent(activity, ShareActivity.class);
                    intent.putExtra(Const.IMAGE_PATH, savedPath);
                    startActivity(intent);
                    Helper.slideLeftTransition(activity);
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, "Save failed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Draws captureLayout at the full size of the scroll view's content, not only the visible
     * part, and writes it through FileUtils.saveBitmap; this path does not read the format
     * preference. A 1080 by 3000 strip becomes a 3,240,000-pixel ARGB_8888 bitmap of about 13 MB.
     */
    private String saveVerticalImage() {
        int totalHeight = scrollView.getChildAt(0).getHeight();
        int totalWidth = scrollView.getChildAt(0).getWidth();
        File file = FileUtils.saveBitmap(captureView(captureLayout, totalHeight, totalWidth), getResources().getString(R.string.save_image_name_4), this);
        try {
            MediaScannerConnection.scanFile(
                    getApplicationContext(), new String[]{file.getAbsolutePath()}, null, (path, uri) -> onScanned(path, uri));
        } catch (Exception e) {
            // A save that could not write leaves file null; saveAndShare reports the failure.
            throw new IllegalStateException(e);
        }
        return file.getAbsolutePath();
    }

    /**
     * Makes a bitmap of the given size, paints the view's background (or white when the view has
     * none), then draws the view over it, so a view without a background is saved on white. The
     * size comes from the arguments, so any part of the view beyond it is clipped, and a zero
     * width or height makes createBitmap throw.
     */
    public Bitmap captureView(View view, int height, int width) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null) {
            bgDrawable.draw(c);
        } else {
            c.drawColor(Color.WHITE);
        }
        view.draw(c);

        return b;
    }

    /**
     * Shows adDialog for one second, then closes it and shows the ad only if the field still holds
     * one when the delay ends.
     */
    public void showInterstitial() {
        adDialog.show();
        // The Handler posts to the calling thread's looper, which is the main thread here, so the
        // ad is shown from the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Constants.dismissDialogSafely(adDialog);
                if (interstitialAd != null) {
                    interstitialAd.show(Film_Strip_Activity.this);
                }
            }
        }, 1000);
    }

    /**
     * Draws captureLayout1 at the full size of the horizontal content and writes it in the format
     * from preferences. From Android Q on the image goes through MediaStore into DCIM under
     * folder_name at quality 90; before Q it is written directly to a folder_name folder at the
     * external storage root at quality 100. The name is save_image_name_4, an underscore and a
     * 14-digit yyyyMMddHHmmss time stamp.
     */
    private String saveHorizontalImage() {
        int totalHeight = horizontalScrollView.getChildAt(0).getHeight();
        int totalWidth = horizontalScrollView.getChildAt(0).getWidth();
        Bitmap bitmap = captureView(captureLayout1, totalHeight, totalWidth);
        SharedPreferences sharedPreferences = getSharedPreferences(Constants.prefsName, MODE_PRIVATE);
        // The saved format preference defaults to ".jpg" and decides the file name extension and the encoding.
        String photoformate = sharedPreferences.getString("photoformate", ".jpg");
        boolean coll_jpeg = true;
        // Any value other than ".jpg" gives PNG.
        if (!photoformate.equals(".jpg"))
            coll_jpeg = false;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                String relativeLocation = Environment.DIRECTORY_DCIM + File.separator + getResources().getString(R.string.folder_name);
                String fileName;
                if (coll_jpeg)
                    fileName = getResources().getString(R.string.save_image_name_4) + "_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
                else
                    fileName = getResources().getString(R.string.save_image_name_4) + "_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".png";
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, coll_jpeg ? "image/jpeg" : "image/png");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, relativeLocation);
                ContentResolver resolver = getContentResolver();
                OutputStream stream = null;
                Uri uri = null;
                try {
                    uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    // A failed insert, stream or write ends in the catch below, and saveAndShare
                    // reports it.
                    if (uri == null) {
                        throw new IOException("Failed to create new  MediaStore record.");
                    }
                    stream = resolver.openOutputStream(uri);
                    if (stream == null) {
                        throw new IOException("Failed to get output stream.");
                    }
                    if (!bitmap.compress(coll_jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 90, stream)) {
                        throw new IOException("Failed to save bitmap.");
                    }


                } catch (IOException e) {
                    // If writing fails, the MediaStore row is deleted so no empty entry stays in
                    // the gallery, and the failure goes on to saveAndShare.
                    if (uri != null) {
                        resolver.delete(uri, null, null);
                    }
                    throw new IllegalStateException(e);
                } finally {
                    if (stream != null) {
                        try {
                            stream.close();

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The returned path is rebuilt from the public DCIM folder and the file name,
                // rather than read from the MediaStore uri.
                String refreshedPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + File.separator + getResources().getString(R.string.folder_name)).getAbsolutePath();
                File refreshedFile = new File(refreshedPath + "/" + fileName);
                // The scan callback only logs the path and uri.
                MediaScannerConnection.scanFile(activity, new String[]{refreshedFile.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);
                    }
                });
                return refreshedFile.getAbsolutePath();
            } else {
                // Before Q the folder is created if needed, and a media-scan broadcast after the
                // write makes the file visible to the gallery.
                String fullPath = new File(Environment.getExternalStorageDirectory().toString() + File.separator + getResources().getString(R.string.folder_name)).getAbsolutePath();
                File mediaStorageDir = new File(fullPath);
                if (!mediaStorageDir.exists()) {
                    mediaStorageDir.mkdirs();
                }
                String path = mediaStorageDir.getAbsolutePath();
                String fileName;
                if (coll_jpeg)
                    fileName = getResources().getString(R.string.save_image_name_4) + "_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
                else
                    fileName = getResources().getString(R.string.save_image_name_4) + "_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".png";
                File file = new File(path + "/" + fileName);
                try {
                    FileOutputStream fos;
                    fos = new FileOutputStream(file);
                    bitmap.compress(coll_jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                    fos.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    throw new IllegalStateException(e);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new IllegalStateException(e);
                }
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                return file.getAbsolutePath();
            }
        }

        // Reached only when external storage is not mounted; saveAndShare catches this and shows
        // the failure message.
        throw new NullPointerException();
    }

    /**
     * Decodes the photos off the main thread behind a loading dialog, then builds the first strip
     * on the main thread.
     */
    private class AsyncLoadImages extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a background thread, so nothing it calls may touch views.
            loadImages();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the main thread once bitmaps are loaded. The first strip is always vertical,
            // to match isVerticalLayout's initial value. With no photo that could be read there is
            // no strip to build: the screen says so and closes.
            if (photoCount == 0) {
                Constants.dismissDialogSafely(loadingDialog);
                Toast.makeText(activity, "哎呀！出错了", Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            setupVerticalFrame();
            Constants.dismissDialogSafely(loadingDialog);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The user cannot dismiss the dialog; onPostExecute closes it once loading ends.
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        }

    }

    /**
     * Makes every cell both a drag source (long press) and a drop target. The dragged view travels
     * as local state, and a drop swaps the two cells' bitmaps and tags on screen along with the
     * matching entries in bitmaps and imagePaths.
     */
    public void setupImageDragListeners() {
        for (int i = 0; i < images.length; i++) {
            images[i].setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // start dragging the item touched
                    ClipData data = ClipData.newPlainText("test", "drag:");
                    View.DragShadowBuilder shadowBuilder = new MyDragShadowBuilder(v);
                    v.startDrag(data, shadowBuilder, v, 0);
                    return true;
                }
            });

            images[i].setOnDragListener(new View.OnDragListener() {
                @Override
                public boolean onDrag(View v, DragEvent event) {
                    try {
                        PorterShapeImageView view = (PorterShapeImageView) event.getLocalState();
                        PorterShapeImageView target = (PorterShapeImageView) v;
                        switch (event.getAction()) {
                            case DragEvent.ACTION_DRAG_ENTERED:
                            case DragEvent.ACTION_DRAG_EXITED:
                                return true;
                            case DragEvent.ACTION_DRAG_STARTED:
                                // The source cell declines its own drag, so it cannot take the
                                // drop onto itself.
                                return view != target;
                            case DragEvent.ACTION_DROP:
                                String targetTag = target.getTag().toString();
                                String sourceTag = view.getTag().toString();

                                target.setTag(sourceTag);
                                view.setTag(targetTag);

                                Bitmap sourceData = null, targetData = null;

                                // Positions are looked up in imagePaths, which still holds the old
                                // order, since the tags were swapped only on the views. Example:
                                // dropping the cell with path A (index 0) onto the one with path C
                                // (index 2) gives index1 = 2 and index2 = 0, and both lists swap
                                // entries 0 and 2.
                                int index1 = indexOfPath(targetTag);
                                int index2 = indexOfPath(sourceTag);

                                targetData = ((BitmapDrawable) target.getDrawable()).getBitmap();
                                sourceData = ((BitmapDrawable) (view).getDrawable()).getBitmap();

                                target.setImageBitmap(sourceData);
                                (view).setImageBitmap(targetData);

                                Collections.swap(bitmaps, index1, index2);
                                Collections.swap(imagePaths, index1, index2);

                                return true;
                            case DragEvent.ACTION_DRAG_ENDED:
                                if (!event.getResult()) {
                                    (view).setImageBitmap(((BitmapDrawable) (view).getDrawable()).getBitmap());
                                }
                                return true;
                            case DragEvent.ACTION_DRAG_LOCATION:
                                return true;
                        }
                    } catch (Exception e) {
                        // Any exception while handling an event makes the listener report the
                        // event as unhandled.
                        return false;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Searches the first photoCount paths in order and returns the first match, or 0 when none
     * matches, so two equal paths both resolve to the first one.
     */
    private int indexOfPath(String path) {
        for (int i = 0; i < photoCount; i++) {
            if (imagePaths.get(i).equals(path)) return i;
        }
        return 0;
    }

    /**
     * Keeps the two filter lists in step. Picking a category asks the filter list to scroll to it,
     * and onFilterIndexChanged moves the category selection when the filter list reports a new
     * index.
     */
    @Override
    public void onCategorySelected(Filter filter, int position) {
        subCategoryAdapter.scrollToFilter(filter);
    }

    @Override
    public void onFilterIndexChanged(int index) {
        mainCategoryAdapter.setSelectedPosition(index);
    }

    /**
     * Index 0 resets to a plain GPUImageFilter. Other filters load their asset image first and
     * return without change if it cannot be opened; seven named filters are then built with index
     * 0 and no bitmap, and the rest with their index and the asset image.
     */
    @Override
    public void onSubCategorySelected(SubCategory subCategory, int index, boolean isFromSelected) {
        filterIndex = index;
        Bitmap filterBitmap = null;
        if (index != 0) {
            try (InputStream ims = getAssets().open(subCategory.getFilterFile())) {
                filterBitmap = BitmapFactory.decodeStream(ims);
            } catch (IOException e) {
                return;
            }
        }

        if (index == 0) {
            gpuImage.setFilter(new GPUImageFilter());
        } else {
            if (subCategory.getFilterNameFull().equals("Tropic") || subCategory.getFilterNameFull().equals("Valencia") || subCategory.getFilterNameFull().equals("Nashville") || subCategory.getFilterNameFull().equals("BW") || subCategory.getFilterNameFull().equals("Lomo") || subCategory.getFilterNameFull().equals("Autumn") || subCategory.getFilterNameFull().equals("Fresh")) {
                gpuImage.setFilter(DataBinder.createFilter(this, 0, null, subCategory.getFilterNameFull()));
            } else {
                gpuImage.setFilter(DataBinder.createFilter(this, index, filterBitmap, subCategory.getFilterNameFull()));
            }
        }

        // The filter result is made from the stored bitmaps entry and only the view gets it, so a
        // new filter replaces the last one instead of stacking on it.
        images[currentIndex].setImageBitmap(gpuImage.getBitmapWithFilterApplied(bitmaps.get(currentIndex)));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Asks the runtime for a garbage collection before teardown; this is only a hint.
     */
    @Override
    protected void onDestroy() {
        System.gc();
        super.onDestroy();
    }

}
