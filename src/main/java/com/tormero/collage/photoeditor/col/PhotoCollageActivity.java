/*
 * Drives a photo collage editor screen. It takes the image paths passed in the starting intent and
 * picks a collage layout sized to how many there are. It loads the photos into a PhotoCollageView
 * through Picasso and then lets the user switch between tool panels: layout, border and ratio,
 * filter, sticker, text, background, brush and per-piece tools. The single toolType field records
 * which panel is open. onToolSelected snapshots the view state as it opens a panel, onBackPressed
 * rolls back to that snapshot, and each panel's save button makes the current state the new
 * snapshot instead. Text controls edit one shared AddTextProperties, measure it through
 * operationTextView and push it into currentTextSticker. Saving grabs the main frame's drawing
 * cache, scales it and writes it on a background task, then opens the share screen, either
 * directly or once the interstitial ad closes.
 */
package com.tormero.collage.photoeditor.col;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.app.mylib.util.Const;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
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
import com.tormero.collage.photoeditor.BaseActivity;
import com.tormero.collage.photoeditor.R;
import com.tormero.collage.photoeditor.activity.ShareActivity;
import com.tormero.collage.photoeditor.activity.editor.draw.BrushMagicListener;
import com.tormero.collage.photoeditor.activity.editor.draw.BrushPatternListener;
import com.tormero.collage.photoeditor.activity.editor.draw.ColorAdapter;
import com.tormero.collage.photoeditor.activity.editor.draw.MagicBrushAdapter;
import com.tormero.collage.photoeditor.activity.editor.draw.PatternDrawAdapter;
import com.tormero.collage.photoeditor.activity.store.activity.Pattern_Sticker_Spiral_Template_DownloadActivity;
import com.tormero.collage.photoeditor.adapter.BackgroundAdapter;
import com.tormero.collage.photoeditor.adapter.FilterMainCategoryAdapter;
import com.tormero.collage.photoeditor.adapter.FilterSubCategoryAdapter;
import com.tormero.collage.photoeditor.adapter.SubPatternAdapter;
import com.tormero.collage.photoeditor.col.adapter.AddTextAdapter;
import com.tormero.collage.photoeditor.col.adapter.AspectRatioPreviewAdapter;
import com.tormero.collage.photoeditor.col.adapter.EditingToolsAdapter;
import com.tormero.collage.photoeditor.col.adapter.PhotoCollageAdapter;
import com.tormero.collage.photoeditor.col.adapter.PhotoCollageBackgroundAdapter;
import com.tormero.collage.photoeditor.col.adapter.PieceToolsAdapter;
import com.tormero.collage.photoeditor.col.adapter.RecyclerTabLayout;
import com.tormero.collage.photoeditor.col.adapter.StickerAdapter;
import com.tormero.collage.photoeditor.col.adapter.TopTabAdapter;
import com.tormero.collage.photoeditor.col.addtext.AddTextProperties;
import com.tormero.collage.photoeditor.col.addtext.TextEditDialogFragment;
import com.tormero.collage.photoeditor.col.addtext.adapter.FontsAdapter;
import com.tormero.collage.photoeditor.col.addtext.adapter.TextColorAdapter;
import com.tormero.collage.photoeditor.col.event.AlignHorizontallyEvent;
import com.tormero.collage.photoeditor.col.event.DeleteIconEvent;
import com.tormero.collage.photoeditor.col.event.EditTextIconEvent;
import com.tormero.collage.photoeditor.col.event.FlipHorizontallyEvent;
import com.tormero.collage.photoeditor.col.event.ZoomIconEvent;
import com.tormero.collage.photoeditor.col.fragment.CropDialogFragment;
import com.tormero.collage.photoeditor.col.fragment.FilterDialogFragment;
import com.tormero.collage.photoeditor.col.photocollage.BitmapStickerIcon;
import com.tormero.collage.photoeditor.col.photocollage.DrawableSticker;
import com.tormero.collage.photoeditor.col.photocollage.PhotoCollageLayout;
import com.tormero.collage.photoeditor.col.photocollage.PhotoCollageLayoutParser;
import com.tormero.collage.photoeditor.col.photocollage.PhotoCollagePiece;
import com.tormero.collage.photoeditor.col.photocollage.PhotoCollageUtils;
import com.tormero.collage.photoeditor.col.photocollage.PhotoCollageView;
import com.tormero.collage.photoeditor.col.sticker.Sticker;
import com.tormero.collage.photoeditor.col.sticker.StickerView;
import com.tormero.collage.photoeditor.col.sticker.TextSticker;
import com.tormero.collage.photoeditor.col.utils.FileUtils;
import com.tormero.collage.photoeditor.col.utils.RatioAnimation;
import com.tormero.collage.photoeditor.col.utils.SystemUtil;
import com.tormero.collage.photoeditor.col.utils.ToolType;
import com.tormero.collage.photoeditor.fragment.AdDialogFragment;
import com.tormero.collage.photoeditor.model.Background;
import com.tormero.collage.photoeditor.model.Filter;
import com.tormero.collage.photoeditor.model.SubCategory;
import com.tormero.collage.photoeditor.model.SubPattern;
import com.tormero.collage.photoeditor.photoselection.GlideEngine;
import com.tormero.collage.photoeditor.utils.Constants;
import com.tormero.collage.photoeditor.utils.DataBinder;
import com.tormero.collage.photoeditor.utils.Helper;
import com.tormero.collage.photoeditor.utils.MyRemoteConfig;
import com.tormero.collage.photoeditor.utils.PermissionsUtils;
import com.tormero.collage.photoeditor.view.BrushDrawingView;
import com.tormero.collage.photoeditor.view.DrawBitmapModel;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.steelkiwi.cropiwa.AspectRatio;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

import org.wysaid.nativePort.CGENativeLibrary;

/**
 * The activity implements the callback interfaces of its many adapters and dialogs, so every panel
 * reports selections straight back here. It is also the SeekBar listener for the brush size and
 * eraser size bars, which is why the onProgressChanged, onStartTrackingTouch and
 * onStopTrackingTouch overrides near the end of the class only react to those two ids.
 */
public class PhotoCollageActivity extends BaseActivity implements EditingToolsAdapter.OnItemSelected, AspectRatioPreviewAdapter.OnNewSelectedListener, StickerAdapter.OnClickStickerListener,
        PhotoCollageBackgroundAdapter.BackgroundChangeListener, CropDialogFragment.OnCropPhoto, FilterDialogFragment.OnFilterSavePhoto, PieceToolsAdapter.OnPieceFuncItemSelected, PhotoCollageAdapter.OnItemClickListener,
        BackgroundAdapter.BackgroundCallback,AddTextAdapter.OnTextToolSelected, FilterMainCategoryAdapter.onSelectCategoryListener,
        FilterSubCategoryAdapter.subCategoryListener,BrushMagicListener, BrushPatternListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Request code passed to startActivityForResult when the pattern download screen is opened;
     * onActivityResult uses it to decide that the pattern list must be fetched again.
     */
    private static final int patternMarketDownloadRequestCode = 8;

    /**
     * Request code for the sticker download screen; onActivityResult uses it to refetch the
     * sticker pages and, on cancel, to return the pager to the page it was on.
     */
    private static final int stickerMarketDownloadRequestCode = 9;

    /**
     * Static reference set near the end of onCreate. showTextEditor creates each new TextSticker
     * with it, so it points at the most recently created instance of this screen.
     */
    public static PhotoCollageActivity currentInstance;

    /**
     * Static copy of the last raw progress of the text opacity bar. Progress is transparency
     * rather than opacity: progress 0 means alpha 255, and progress 100 means alpha 155.
     */
    public static int textOpacityValue = 100;

    private static PhotoCollageActivity activeInstance;

    /**
     * Static TextView used as an offscreen measuring stand for the text being styled. Every text
     * control applies its change here first, then copies the measured width and height into
     * textProperties, so the sticker is sized from a real layout pass. The edit dialog also
     * receives this view.
     */
    public static TextView operationTextView;

    /**
     * Assigned by the MyResultCallback constructor with whatever list that callback is built with.
     */
    List<LocalMedia> selectedMedia;
    /**
     * Absolute paths from the intent extra "KEY_DATA_RESULT". onCreate calls size() on it right
     * away, so the extra must be present; its size picks which family of collage layouts is
     * offered.
     */
    private List<String> selectedPaths;
    private PictureSelectorUIStyle pictureSelectorUIStyle;
    /**
     * Layout currently committed for the collage. It is the restore point that onBackPressed
     * re-applies when the layout, border or ratio panel is left without saving.
     */
    private PhotoCollageLayout collageLayout;
    /**
     * Interstitial shown after a save; each callback sets it back to null once the ad is
     * dismissed, fails to show or fails to load, so it is shown at most once per load.
     */
    private InterstitialAd interstitialAd;
    private RelativeLayout loadingLayout;
    private PhotoCollageView puzzleView;
    /**
     * Path of the last saved file, kept so the interstitial's dismiss callback can pass it to the
     * share screen after the ad closes.
     */
    private String savedImagePath;
    private ConstraintLayout puzzleLayout;
    private StickerView stickerView;
    private ConstraintLayout puzzleWrapper;

    private SeekBar borderSeekBar;
    private SeekBar pieceRadiusSeekBar;
    private RecyclerView puzzleListRecycler;
    private ConstraintLayout filterPanel;
    /**
     * Piece drawables captured when the filter panel opens. Index i must stay aligned with piece i
     * of puzzleView, because filtering and restoring both write back by index.
     */
    private List<Drawable> pieceDrawables = new ArrayList<>();
    private RecyclerView filterCategoryRecycler;
    private FilterMainCategoryAdapter filterCategoryAdapter;
    private RecyclerView filterRecycler;
    private FilterSubCategoryAdapter filterSubCategoryAdapter;
    private RecyclerView toolsRecycler;
    private EditingToolsAdapter editingToolsAdapter = new EditingToolsAdapter(this, true);
    private PieceToolsAdapter pieceToolsAdapter = new PieceToolsAdapter(this, false);
    private AddTextAdapter addTextToolsAdapter = new AddTextAdapter(this, this);
    private RecyclerView pieceControlRecycler;

    /**
     * Tells where the screen was opened from or what the store screen returned. Several places
     * call equals on it, so it must not be null; it decides the first background tab and whether a
     * sticker page or pattern is preselected.
     */
    public String launchSource = "";
    public String selectedItemName;
    /**
     * Screen width in pixels. loadPhotoPieces uses it for both sides of the Picasso resize, so
     * every photo is first center-cropped to a displayWidth square.
     */
    private int displayWidth = 0;
    private int displayHeight = 0;
    private LinearLayout saveControlPanel;
    /**
     * Picasso keeps only a weak reference to a Target, so the list holds each one until its bitmap
     * arrives. Without it a pending load could be collected and its piece would never be added.
     */
    private List<Target> pendingTargets = new ArrayList<>();
    private RecyclerView ratioRecycler;
    private ConstraintLayout changeLayoutPanel;
    private LinearLayout borderPanel;
    /**
     * Which panel is open. NONE means the main tool bar, and null means the exit confirmation
     * dialog is up. Almost every handler branches on it, and onBackPressed uses it to decide what
     * to undo.
     */
    private ToolType toolType;
    /**
     * Padding and radius of the pieces at the last commit; onBackPressed writes them back after a
     * cancelled layout, border or ratio edit.
     */
    private float savedPiecePadding;
    private float savedPieceRadian;

    private TextView changeLayoutTab, changeBorderTab, changeRatioTab;
    private TextView colorTab, blurTab, patternTab;
    private LinearLayout colorBackgroundPanel;

    // status panels
    private ConstraintLayout stickerPanel;
    private SeekBar stickerAlphaSeekBar;
    private ImageView addStickerButton;
    private LinearLayout stickerListPanel;
    private ConstraintLayout changeBackgroundPanel;
    private ConstraintLayout addTextPanel, textControlPanel, textColorPanel, stylePanel, bgPanel, alignPanel;

    private AddTextProperties textProperties;
    private RecyclerView fontRecycler, textToolRecycler;
    private RecyclerView textColorRecycler, borderColorRecycler, shadowColorRecycler, bgColorRecycler;
    public FontsAdapter fontsAdapter;
    public TextColorAdapter textColorAdapter, borderColorAdapter, shadowColorAdapter, bgColorAdapter;
    private ScrollView borderScroll, shadowScroll;
    private TextView borderTab, shadowTab;
    private SeekBar textOpacitySeekBar, borderWidthSeekBar, shadowAngleSeekBar, shadowBlurSeekBar;
    private SeekBar bgOpacitySeekBar, borderRadiusSeekBar, bgWidthSeekBar, bgHeightSeekBar;
    private SeekBar letterSpacingSeekBar, lineGapSeekBar;
    private TextView opacityValueText, borderValueText, shadowAngleValue, shadowBlurValue;
    private TextView bgOpacityValue, borderRadiusValue, bgWidthValue, bgHeightValue;
    private TextView spacingValue, lineGapValue;
    private AppCompatCheckBox fullScreenCheckBox;
    private ImageView alignLeftIcon, alignCenterIcon, alignRightIcon;

    //==========================Brush===============================
    RelativeLayout brushSavePanel;
    private BrushDrawingView brushView;
    private RecyclerView brushColorRecycler, magicBrushRecycler, patternBrushRecycler;
    private SeekBar brushSizeSeekBar, eraseSizeSeekBar;
    private ConstraintLayout brushPanel;
    private LinearLayout llLineMode;
    private ImageView magicIcon, lineIcon, dashIcon, neonIcon, eraseIcon;
    /**
     * Brush mode icons in a fixed order: magic, line, dash, neon, erase. setBrushPanelVisibility's
     * position argument indexes this array, so 0 lights magic and 4 lights erase.
     */
    private ImageView[] modeIcons;
    private Button modeButton;
    private ColorAdapter brushColorAdapter;
    private PatternDrawAdapter brushPatternAdapter;

    private RecyclerView solidColorRecycler, bgRadianRecycler, backgroundList;
    /**
     * Snapshot of the collage background taken when the background panel opens or is saved.
     * isColor and isBitmap choose how onBackPressed restores it: a color value, a bitmap drawable,
     * or a drawable or resource id.
     */
    private PhotoCollageBackgroundAdapter.SquareView backgroundSquare;
    private int ratioPosition;
    private List<Drawable> unusedDrawables;
    private Button saveButton;
    private TextEditDialogFragment textEditDialog;
    private TextEditDialogFragment.TextEditor textEditor;
    private LinearLayout downloadStickerPanel;
    RelativeLayout backgroundsPanel;
    LinearLayout backgroundPanel;
    LinearLayout subPatternPanel;
    LinearLayout downloadMorePanel;
    LinearLayout backPanel;
    RecyclerView backgroundRecycler;
    RecyclerView subPatternRecycler;
    ArrayList<Background> backgroundModels = new ArrayList<>();
    BackgroundAdapter backgroundAdapter;
    ArrayList<String> selectedItems = new ArrayList<>();
    SubPatternAdapter subPatternAdapter;
    BitmapDrawable patternDrawable;
    /**
     * Alias for this activity used inside anonymous classes and lambdas, where plain this would
     * mean the inner object.
     */
    Activity hostActivity = this;
    ImageView watermarkView;
    RewardedInterstitialAd rewardedAd;
    boolean adRequested;
    /**
     * Read when the rewarded ad is dismissed to decide whether the watermark view and tool 7 are
     * removed; the reward listener sets it to true.
     */
    private boolean rewardEarned = true;
    /**
     * Gates the interstitial after saving. showRewardedAd clears it when the rewarded ad is
     * dismissed, so after that a save goes straight to the share screen.
     */
    boolean shouldShowAd = true;
    /**
     * Filter engine shared by LoadBitmapWithFilter. Its filter is set on the UI thread in
     * onPreExecute and then applied in doInBackground, so only one filter task should run at a
     * time.
     */
    GPUImage gpuImage;
    private int mediaType = PictureMimeType.ofImage();
    private PictureWindowAnimationStyle windowAnimationStyle = PictureWindowAnimationStyle.ofDefaultWindowAnimationStyle();
    private int languageCode = -1;
    private int recyclerAnimationMode = -1;
    private int chooseMode = 1;
    private FontsAdapter.TextFont textFontListener;
    private TextColorAdapter.Color textColorListener;
    AspectRatioPreviewAdapter ratioAdapter;
    /**
     * savedRatioIndex is the ratio at the last layout save; ratioIndex is the ratio currently
     * shown. Picking a ratio changes only ratioIndex, and backing out re-applies savedRatioIndex.
     */
    int savedRatioIndex = 0;
    int ratioIndex = 0;
    /**
     * Number of brush paths that existed when the brush panel was opened; exitBrushMode compares
     * against it to know how many new paths to drop on discard.
     */
    int brushPathCount = 0;
    TextSticker currentTextSticker;//current selected
    int accentColorRes = com.tormero.collage.photoeditor.R.color.colorAccent;
    int fontColorRes = com.tormero.collage.photoeditor.R.color.fontColor;
    boolean textTouched = false;//true once a text control was touched, so programmatic updates are ignored
    FrameLayout mainFrame;
    /**
     * Screen size in pixels, with the navigation bar height subtracted from the height; applyRatio
     * sizes the collage frame from these.
     */
    int screenWidth;
    int screenHeight;
    /**
     * Outer size chosen by applyRatio for the collage frame; the view itself gets 10 dp less on
     * each dimension.
     */
    int frameWidth;
    int frameHeight;
    ViewPager stickerPager;
    RecyclerTabLayout stickerTabLayout;
    /**
     * Index of the sticker page the pager adapter most recently instantiated. ViewPager also
     * builds neighbouring pages, so this is the last page built, not always the one on screen. It
     * is used to go back there when the store is cancelled.
     */
    int currentStickerPage = 0;

    /**
     * One click handler for the panel buttons, brush mode icons and background tabs, dispatched by
     * view id. Close buttons route to onBackPressed so cancelling and the hardware back key share
     * one undo path.
     */
    public View.OnClickListener toolClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnMode:
                    // Toggles the line brush between solid color and pattern. The button label
                    // names the mode the next tap switches to. The adapter's current selection is
                    // re-applied so the brush matches what is highlighted.
                    if (brushColorRecycler.getVisibility() == View.VISIBLE) {
                        modeButton.setText("Color");
                        brushColorRecycler.setVisibility(View.GONE);
                        patternBrushRecycler.setVisibility(View.VISIBLE);
                        brushView.setBrushDrawable(DataBinder.getPatternDrawables(PhotoCollageActivity.this).get(brushPatternAdapter.selectedPosition));
                    } else {
                        modeButton.setText("Pattern");
                        brushColorRecycler.setVisibility(View.VISIBLE);
                        patternBrushRecycler.setVisibility(View.GONE);
                        brushView.setBrushColor(DataBinder.getBrushColors().get(brushColorAdapter.selectedPosition));
                    }
                    break;
                // Each close button cancels its panel; onBackPressed restores the snapshot taken
                // when the panel opened.
                case R.id.imgCloseBackground:
                case R.id.imgCloseLayout:
                case R.id.imgCloseSticker:
                case R.id.imgCloseText:
                    onBackPressed();
                    break;
                case R.id.imgCloseBrush:
                    exitBrushMode(true);
                    break;
                case R.id.imgCloseFilter:
                    onBackPressed();
                    break;
                // Commits the background. The current background is copied into backgroundSquare
                // so a later cancel restores this choice rather than the one from before the panel
                // opened.
                case R.id.imgSaveBackground:
                    slideDown(changeBackgroundPanel);
                    slideUp(toolsRecycler);
                    showSaveControl();

                    // Mode 0 means a plain color was set, so the background is a ColorDrawable and
                    // its color value is stored. Mode 1 keeps the drawable as a plain drawable.
                    // Any other mode, such as the tiled pattern or a blurred photo, is marked as a
                    // bitmap.
                    if (puzzleView.getBackgroundResourceMode() == 0) {
                        backgroundSquare.isColor = true;
                        backgroundSquare.isBitmap = false;
                        backgroundSquare.drawableId = ((ColorDrawable) puzzleView.getBackground()).getColor();
                        backgroundSquare.drawable = null;
                    } else if (puzzleView.getBackgroundResourceMode() == 1) {
                        backgroundSquare.isColor = false;
                        backgroundSquare.isBitmap = false;
                        backgroundSquare.drawable = puzzleView.getBackground();
                    } else {
                        backgroundSquare.isColor = false;
                        backgroundSquare.isBitmap = true;
                        backgroundSquare.drawable = puzzleView.getBackground();
                    }
                    toolType = ToolType.NONE;
                    break;
                case R.id.imgSaveBrush:
                    exitBrushMode(false);
                    break;
                case R.id.imgSaveFilter:
                    slideDown(filterPanel);
                    slideUp(toolsRecycler);
                    toolType = ToolType.NONE;
                    showSaveControl();
                    break;
                // Commits the layout panel: the current layout, radius, padding and ratio become
                // the new restore point for the next cancel.
                case R.id.imgSaveLayout:
                    slideUp(toolsRecycler);
                    slideDown(changeLayoutPanel);
                    showSaveControl();

                    collageLayout = puzzleView.getPhotoCollageLayout();
                    savedPieceRadian = puzzleView.getPieceRadian();
                    savedPiecePadding = puzzleView.getPiecePadding();
                    ratioPosition = puzzleView.getRatioPosition();
                    savedRatioIndex = ratioIndex;
                    toolType = ToolType.NONE;
                    break;
                // Commits stickers: deselects the active sticker, hides its alpha bar and add
                // button, and returns to the main tool bar.
                case R.id.imgSaveSticker:
                    stickerView.setHandlingSticker(null);
                    stickerAlphaSeekBar.setVisibility(View.GONE);
                    addStickerButton.setVisibility(View.GONE);
                    slideUp(stickerListPanel);
                    slideDown(stickerPanel);
                    slideUp(toolsRecycler);
                    showSaveControl();
                    toolType = ToolType.NONE;
                    break;
                // From the text styling menu the state is first set to TEXT and the back handler
                // then closes the text panel. In any other state the panel is closed here
                // directly.
                case R.id.imgSaveText:
                    if (toolType == ToolType.TextMenu) {
                        stickerView.setHandlingSticker(null);
                        toolType = ToolType.TEXT;
                        onBackPressed();
                    } else {
                        stickerView.setHandlingSticker(null);
                        slideDown(addTextPanel);
                        slideUp(toolsRecycler);
                        showSaveControl();
                        toolType = ToolType.NONE;
                    }
                    break;
                // Each brush icon switches mode only if the brush is not already in it. Mode
                // numbers follow the start methods: 1 line, 2 neon, 3 magic, 4 erase, 5 dash.
                case R.id.ivDash:
                    if (brushView.getBrushDrawingMode() != 5) {
                        startDashBrush();
                    }
                    break;
                case R.id.ivErase:
                    if (brushView.getBrushDrawingMode() != 4) {
                        startEraseBrush();
                    }
                    break;
                case R.id.ivLine:
                    if (brushView.getBrushDrawingMode() != 1) {
                        startLineBrush();
                    }
                    break;
                case R.id.ivMagic:
                    if (brushView.getBrushDrawingMode() != 3) {
                        startMagicBrush();
                    }
                    break;
                case R.id.ivNeon:
                    if (brushView.getBrushDrawingMode() != 2) {
                        startNeonBrush();
                    }
                    break;
                // Opens the download screen for stickers. Its result returns through
                // onActivityResult with stickerMarketDownloadRequestCode, and that handler
                // refetches the sticker pages.
                case R.id.llDownloadMoreSticker:
                    Intent intent = new Intent(PhotoCollageActivity.this, Pattern_Sticker_Spiral_Template_DownloadActivity.class);
                    intent.putExtra(Constants.resNameKey, Constants.stickerName);
                    intent.putExtra(Constants.fromExtraKey, Constants.editScreenName);
                    startActivityForResult(intent, stickerMarketDownloadRequestCode);
                    Helper.slideLeftTransition(hostActivity);
                    break;
                case R.id.redo:
                    brushView.redo();
                    break;
                case R.id.tv_blur:
                    showBackgroundPanel();
                    break;
                case R.id.tv_change_border:
                    showBorderPanel();
                    break;
                case R.id.tv_change_layout:
                    showLayoutPanel();
                    break;
                case R.id.tv_change_ratio:
                    showRatioPanel();
                    break;
                case R.id.tv_color:
                    showColorBackground();
                    break;
                case R.id.tv_pattern:
                    showPatternBackground();
                    break;
                case R.id.undo:
                    brushView.undo();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shared by the border and piece radius bars, told apart by id. Progress goes straight into
     * the view as padding or corner radius. showBorderPanel's setProgress calls pass through here
     * too and write back the value already in place.
     */
    public SeekBar.OnSeekBarChangeListener borderSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            switch (seekBar.getId()) {
                case R.id.sk_border:
                    puzzleView.setPiecePadding(progress);
                    break;
                case R.id.sk_border_radius:
                    puzzleView.setPieceRadian(progress);
                    break;
                default:
                    break;
            }
            puzzleView.invalidate();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Keeps toolType and the bottom panels in step with what the user does to stickers on the
     * canvas. Text stickers open the text styling panel, image stickers open the sticker panel.
     * Any other open panel is first closed through onBackPressed so its changes are undone.
     */
    StickerView.OnStickerOperationListener stickerOperationListener = new StickerView.OnStickerOperationListener() {

        @Override
        public void onStickerEditRequested(Sticker sticker) {
            // Editing a text sticker hides it while the dialog shows its properties. On done, the
            // old sticker is removed and a fresh TextSticker carrying the edited properties is
            // added in its place.
            if (sticker instanceof TextSticker) {
                if (toolType == ToolType.STICKER) {
                    toolType = ToolType.TEXT;
                    slideUp(stickerListPanel);
                    slideDown(stickerPanel);
                    addStickerButton.setVisibility(View.GONE);
                    slideUp(addTextPanel);
                }
                // Hidden and deselected so only the dialog's copy of the text is visible during
                // the edit.
                sticker.setVisible(false);
                stickerView.setHandlingSticker(null);
                textEditDialog = TextEditDialogFragment.showForEditText(PhotoCollageActivity.this, ((TextSticker) sticker).getAddTextProperties(), operationTextView);
                textEditor = new TextEditDialogFragment.TextEditor() {
                    @Override
                    public void onEditCancelled() {
                        // Cancelling with empty text drops the sticker completely and returns to
                        // the main tool bar instead of restoring an empty sticker.
                        if (operationTextView.getText().equals("")) {
                            stickerView.getStickers().remove(stickerView.getLastHandlingSticker());
                            hideSaveControl();
                            slideDown(addTextPanel);
                            slideUp(toolsRecycler);
                            toolType = ToolType.NONE;
                        } else {
                            stickerView.restoreHandlingSticker();
                        }
                    }

                    @Override
                    public void onEditDone(AddTextProperties properties) {
                        // If the edit began from the sticker panel, the text tool row and font tab
                        // are shown so the text menu opens in a usable state.
                        if (toolType == ToolType.STICKER) {
                            textToolRecycler.setVisibility(View.VISIBLE);
                            if (textControlPanel.getVisibility() == View.GONE) {
                                textControlPanel.setVisibility(View.VISIBLE);
                                setTextPanelVisibility(View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE);
                            }
                        }
                        // textTouched is cleared before refreshTextControls so the setProgress and
                        // setChecked calls it makes do not fire the control listeners and write
                        // back into the properties.
                        textProperties = properties;
                        textTouched = false;
                        refreshTextControls();
                        addTextToolsAdapter.setSelectedPosition(1);
                        // Removing the last handled sticker before adding the new one replaces the
                        // text in place instead of leaving a duplicate.
                        stickerView.getStickers().remove(stickerView.getLastHandlingSticker());
                        currentTextSticker = new TextSticker(PhotoCollageActivity.this);
                        stickerView.addSticker(currentTextSticker);
                        currentTextSticker.setAddTextProperties(textProperties);
                    }
                };
                textEditDialog.setOnTextEditorListener(textEditor);
            }
        }

        @Override
        public void onStickerAdded(Sticker sticker) {
        }

        @Override
        public void onStickerFlipped(Sticker sticker) {
        }

        // Tapping empty canvas closes the text panel when text is being edited. In the sticker
        // panel it goes through onBackPressed, so the sticker panel closes the same way its close
        // button does.
        @Override
        public void onStickerTouchOutside() {
            stickerAlphaSeekBar.setVisibility(View.GONE);
            if (toolType == ToolType.TextMenu || toolType == ToolType.TEXT) {
                slideDown(addTextPanel);
                slideUp(toolsRecycler);
                toolType = ToolType.NONE;
            } else if (toolType == ToolType.STICKER) {
                PhotoCollageActivity.this.onBackPressed();
            }
        }

        // The text panel is closed only when the deleted sticker was a text sticker being styled;
        // deleting an image sticker just hides the alpha bar.
        @Override
        public void onStickerDeleted(Sticker sticker) {
            stickerAlphaSeekBar.setVisibility(View.GONE);
            if (sticker instanceof TextSticker) {
                if (toolType == ToolType.TextMenu) {
                    slideDown(addTextPanel);
                    slideUp(toolsRecycler);
                    toolType = ToolType.NONE;
                }
            }
        }

        // Selecting a text sticker loads its properties into every text control. Selecting an
        // image sticker opens the sticker panel with the alpha bar, unless that panel is already
        // open.
        @Override
        public void onStickerSelected(Sticker sticker) {
            if (sticker instanceof TextSticker) {
                // Any other open panel is closed through onBackPressed first, so its snapshot is
                // restored before the text panel takes over.
                if (toolType != ToolType.NONE && toolType != ToolType.TextMenu) {
                    onBackPressed();
                }
                if (toolType != ToolType.TextMenu) {
                    slideUp(addTextPanel);
                }
                textToolRecycler.setVisibility(View.VISIBLE);
                if (textControlPanel.getVisibility() == View.GONE) {
                    textControlPanel.setVisibility(View.VISIBLE);
                    setTextPanelVisibility(View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE);
                }
                addTextToolsAdapter.setSelectedPosition(1);
                toolType = ToolType.TextMenu;
                textProperties = ((TextSticker) sticker).getAddTextProperties();
                currentTextSticker = (TextSticker) stickerView.getCurrentSticker();
                // Cleared so the refresh below does not echo back into the sticker.
                // applyTextProperties then copies the properties onto operationTextView so later
                // measurements start from this sticker's look.
                textTouched = false;
                refreshTextControls();
                applyTextProperties();
            } else if (sticker instanceof DrawableSticker) {
                if (toolType == ToolType.STICKER) {
                    return;
                }
                if (toolType != ToolType.NONE) {
                    onBackPressed();
                }
                stickerAlphaSeekBar.setVisibility(View.VISIBLE);
                hideSaveControl();
                slideDown(toolsRecycler);
                slideUp(stickerPanel);
                slideDown(stickerListPanel);
                addStickerButton.setVisibility(View.VISIBLE);
                toolType = ToolType.STICKER;
            }
        }

        @Override
        public void onTouchDown(float x, float y) {
        }

        // Same panel switching as onStickerSelected, run on the first touch of a sticker so the
        // panel opens before the gesture ends; the alpha bar is shown for either kind.
        @Override
        public void onStickerTouchedDown(Sticker sticker) {
            stickerAlphaSeekBar.setVisibility(View.VISIBLE);
            if (sticker instanceof TextSticker) {
                if (toolType != ToolType.NONE && toolType != ToolType.TextMenu) {
                    onBackPressed();
                }
                if (toolType != ToolType.TextMenu) {
                    slideUp(addTextPanel);
                }
                textToolRecycler.setVisibility(View.VISIBLE);
                if (textControlPanel.getVisibility() == View.GONE) {
                    textControlPanel.setVisibility(View.VISIBLE);
                    setTextPanelVisibility(View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE);
                }
                addTextToolsAdapter.setSelectedPosition(1);
                toolType = ToolType.TextMenu;
                textProperties = ((TextSticker) sticker).getAddTextProperties();
                currentTextSticker = (TextSticker) stickerView.getCurrentSticker();
                textTouched = false;
                refreshTextControls();
                applyTextProperties();
            } else if (sticker instanceof DrawableSticker) {
                if (toolType == ToolType.STICKER) {
                    return;
                }
                if (toolType != ToolType.NONE) {
                    onBackPressed();
                }
                hideSaveControl();
                slideDown(toolsRecycler);
                stickerAlphaSeekBar.setVisibility(View.VISIBLE);
                slideUp(stickerPanel);
                slideDown(stickerListPanel);
                addStickerButton.setVisibility(View.VISIBLE);
                toolType = ToolType.STICKER;
            }
        }

        @Override
        public void onStickerZoomFinished(Sticker sticker) {
        }

        @Override
        public void onTouchMove(float x, float y) {
        }

        @Override
        public void onTouchUp(float x, float y) {
        }

        @Override
        public void onStickerDragFinished(Sticker sticker) {
            stickerAlphaSeekBar.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Decodes the chosen pattern file and tiles it with REPEAT on both axes to fill the whole
     * collage background. Mode 2 marks it as a bitmap background so saving and restoring treat it
     * that way.
     */
    SubPatternAdapter.OnClickSubPattern subPatternClickListener = (pattern, position) -> {
        puzzleView.setBackgroundResourceMode(2);
        // BitmapFactory.decodeFile returns null if the file cannot be decoded, and the drawable is
        // then built on that null bitmap.
        Bitmap bitmap = BitmapFactory.decodeFile(pattern.getPath());

        patternDrawable = new BitmapDrawable(getResources(), bitmap);
        // REPEAT on X and Y tiles the small pattern image across the background instead of
        // stretching it.
        patternDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        puzzleView.setBackground(patternDrawable);
        subPatternAdapter.setSelectedPosition(String.valueOf(position));
        subPatternAdapter.notifyDataSetChanged();
    };

    /**
     * Registered with the CGE native library in onCreate. The library asks for images by asset
     * name, this opens them from the APK assets, and a read failure returns null.
     */
    public CGENativeLibrary.LoadImageCallback imageLoadCallback = new CGENativeLibrary.LoadImageCallback() {
        @Override
        public Bitmap loadImage(String name, Object arg) {

            AssetManager am = getAssets();

            try (InputStream is = am.open(name)) {
                return BitmapFactory.decodeStream(is);
            } catch (IOException e) {
                return null;
            }
        }

        // The library calls this once it has used a loaded image, and the bitmap is recycled here
        // to release its pixel memory.
        @Override
        public void loadImageOK(Bitmap bmp, Object arg) {
            bmp.recycle();
        }
    };

    ///=======================ADS===============================

    private void showRewardAdDialog(int amount, String type) {
        // Shows the confirmation dialog for the rewarded ad with its reward amount and type;
        // choosing to watch calls showRewardedAd, cancelling does nothing.
        AdDialogFragment dialogFragment = AdDialogFragment.newInstance(amount, type);
        dialogFragment.setAdDialogInteractionListener(new AdDialogFragment.AdDialogInteractionListener() {
            @Override
            public void onShowAd() {
                showRewardedAd();
            }

            @Override
            public void onCancelAd() {
            }
        });
        dialogFragment.show(getSupportFragmentManager(), "AdDialogFragment");
    }

    /**
     * Moves every bottom panel down by its own height. slideDown reads getHeight, which is 0
     * before layout, so onCreate posts this call to run after the first layout pass.
     */
    private void hideAllPanels() {
        slideDown(brushPanel);
        slideDown(changeLayoutPanel);
        slideDown(stickerPanel);
        slideDown(changeBackgroundPanel);
        slideDown(filterPanel);
        slideDown(pieceControlRecycler);
        slideDown(addTextPanel);
        textControlPanel.setVisibility(View.GONE);
    }

    // Builds the request and the load callback; the ad itself is not requested here.
    private void loadInterstitialAd(String adUnitId) {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAdLoadCallback adLoadCallback = new InterstitialAdLoadCallback() {
            // Keeps the loaded ad and attaches callbacks that open the share screen with
            // savedImagePath once the ad is closed.
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
                ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // An interstitial can be shown once, so the reference is dropped;
                        // onPostExecute then sees null on the next save and goes straight to the
                        // share screen.
                        interstitialAd = null;
                        Log.d("TAG", "The ad was dismissed.");
                        try {
                            Intent intent = new Intent(PhotoCollageActivity.this, ShareActivity.class);
                            intent.putExtra(Const.IMAGE_PATH, savedImagePath);
                            startActivity(intent);
                            Helper.slideLeftTransition(hostActivity);
                        } catch (Exception e) {
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        interstitialAd = null;
                        Log.d("TAG", "The ad failed to show.");
                        // The share screen still opens, as it would after the ad.
                        startActivity(new Intent(PhotoCollageActivity.this, ShareActivity.class).putExtra(Const.IMAGE_PATH, savedImagePath));
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        Log.d("TAG", "The ad was shown.");
                    }
                });
            }

            // Without an ad, the save flow skips straight to the share screen because
            // onPostExecute checks for null.
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                interstitialAd = null;
            }
        };
    }

    /**
     * Loads the first count photos, where count is the smaller of the path count and the layout's
     * area count. With 5 paths and a 4-area layout only paths 0 to 3 load. Picasso delivers each
     * bitmap to its own Target, and the last completion hands them to puzzleView.
     */
    private void loadPhotoPieces() {
        List<Bitmap> pieces = new ArrayList<>();
        // Loads that failed. They count toward the total, so the photos that did load still fill
        // the layout.
        int[] failed = {0};
        // Example: 2 paths and a 3-area layout give count 2; 6 paths and a 4-area layout give
        // count 4.
        int count;
        if (selectedPaths.size() > collageLayout.getAreaCount()) {
            count = collageLayout.getAreaCount();
        } else {
            count = selectedPaths.size();
        }
        for (int i = 0; i < count; i++) {
            int pieceCount = count;
            // Bitmaps are collected in the order they arrive, not in path order, so the photo for
            // path 0 can land in any area. The view gets the pieces only after all count loads
            // have finished. A failed load adds no bitmap; the photos that loaded repeat to fill
            // its area.
            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    int height = bitmap.getHeight();
                    int width = bitmap.getWidth();
                    int index = 0;
                    boolean landscape = width > height;
                    // scale down so that the shorter side is at most 1920px
                    if (1920 < Math.min(height, width)) {
                        // Only the shorter side is checked. Example: a 4000 by 3000 landscape
                        // bitmap has shorter side 3000, the scale is 1920 / 3000 = 0.64, and the
                        // result is 2560 by 1920. A portrait bitmap divides by its width instead.
                        float scale = 1920.0F / (!landscape ? (float) width : height);
                        bitmap = FileUtils.resizeBitmap(bitmap, (int) (width * scale), (int) (height * scale));
                    }
                    pieces.add(bitmap);
                    // Pieces plus failures reaching pieceCount means every load has reported, so
                    // the collage is filled exactly once, by whichever callback finishes last.
                    if (pieces.size() + failed[0] == pieceCount) {
                        // Example: 2 bitmaps and 3 areas add pieces 0, 1, 0, because index modulo
                        // 2 cycles through the loaded photos.
                        if (pieces.size() < collageLayout.getAreaCount()) {
                            // repeat the photos to fill every area of the layout
                            for (; index < collageLayout.getAreaCount(); index++) {
                                puzzleView.addPiece(pieces.get(index % pieces.size()));
                            }
                        } else {
                            puzzleView.addPieces(pieces);
                        }
                    }
                    // Each target drops itself from pendingTargets once delivered so the list does
                    // not keep finished loads alive.
                    pendingTargets.remove(this);
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    // The non-empty check keeps the modulo below from dividing by zero. If every
                    // load fails, no piece is added and the layout stays empty.
                    failed[0]++;
                    if (!pieces.isEmpty() && pieces.size() + failed[0] == pieceCount) {
                        for (int index = 0; index < collageLayout.getAreaCount(); index++) {
                            puzzleView.addPiece(pieces.get(index % pieces.size()));
                        }
                    }
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };
            // Picasso needs a URI, so the absolute path is prefixed with the file scheme.
            RequestCreator creator = Picasso.get().load("file:///" + selectedPaths.get(i));
            int size = displayWidth;
            // The photo is center-cropped into a displayWidth square. RGB_565 stores 2 bytes per
            // pixel instead of 4, halving memory, at the cost of alpha and some color depth.
            creator.resize(size, size).centerCrop().config(Bitmap.Config.RGB_565).into(target);
            pendingTargets.add(target);
        }
    }

    /**
     * Opens the media picker for exactly one image (max and min are 1). isSingleDirectReturn
     * returns as soon as it is tapped, and MyResultCallback replaces the selected piece with it.
     */
    private void openPictureSelector() {

        PictureSelector.create(this)
                .openGallery(mediaType)
                .imageEngine(GlideEngine.getInstance())
                .setPictureUIStyle(pictureSelectorUIStyle)
                .setPictureWindowAnimationStyle(windowAnimationStyle)
                .isWeChatStyle(true)
                .isUseCustomCamera(false)
                .setLanguage(languageCode)
                .isPageStrategy(false)
                .setRecyclerAnimationMode(recyclerAnimationMode)
                .isWithVideoImage(true)
                .isMaxSelectEnabledMask(true)
                .setCaptureLoadingColor(ContextCompat.getColor(getContext(), com.tormero.collage.photoeditor.R.color.app_color_blue))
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
     * Opens the dialog for a new text. On done with non-empty text it hides the main tools, opens
     * the text menu on the font tab, and adds a new TextSticker carrying the entered properties.
     */
    private void showTextEditor() {
        textEditDialog = TextEditDialogFragment.showForNewText(this, operationTextView);
        textEditor = new TextEditDialogFragment.TextEditor() {
            @Override
            public void onEditCancelled() {
                // With no stickers at all, cancelling goes through onBackPressed while toolType is
                // still TEXT, so the text panel closes normally.
                if (stickerView.getStickers().isEmpty()) {
                    onBackPressed();
                } else {
                    toolType = ToolType.NONE;
                }
            }

            @Override
            public void onEditDone(AddTextProperties properties) {
                textProperties = properties;
                // An empty entry is treated like a cancel and closes the text panel without adding
                // a sticker.
                if (textProperties.getText().isEmpty()) {
                    onBackPressed();
                } else {
                    hideSaveControl();
                    addTextToolsAdapter.setSelectedPosition(1);
                    slideDown(toolsRecycler);
                    textToolRecycler.setVisibility(View.VISIBLE);
                    slideUp(addTextPanel);
                    textControlPanel.setVisibility(View.VISIBLE);
                    setTextPanelVisibility(View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE);

                    toolType = ToolType.TextMenu;
                    currentTextSticker = new TextSticker(currentInstance);
                    textTouched = false;
                    refreshTextControls();
                    stickerView.addSticker(currentTextSticker);
                    currentTextSticker.setAddTextProperties(textProperties);
                }
            }
        };
        textEditDialog.setOnTextEditorListener(textEditor);

    }

    /**
     * Leaves brush mode. With discard set, only the paths drawn in this session are removed.
     * Example: 3 paths existed on opening and 7 exist now, so the last 4 are removed. When none
     * existed, all paths go.
     */
    private void exitBrushMode(boolean discard) {
        // on discard, remove the paths drawn since the brush panel was opened
        if (discard && brushPathCount != brushView.getSizeOfPaths()) {
            // Zero at opening means every current path is new, so the total count is removed.
            if (brushPathCount == 0) {
                brushView.removeLastPaths(brushView.getSizeOfPaths());
            } else {
                // brushPathCount is overwritten with the number of new paths here; onToolSelected
                // sets it again the next time the brush opens.
                brushPathCount = brushView.getSizeOfPaths() - brushPathCount;
                brushView.removeLastPaths(brushPathCount);
            }
        }
        // Turning off drawing mode lets touches reach the collage and stickers again.
        brushView.setBrushDrawingMode(false);
        slideDown(brushPanel);
        slideUp(toolsRecycler);
        brushSavePanel.setVisibility(View.GONE);
        showSaveControl();
        toolType = ToolType.NONE;
        // Stickers were locked when the brush opened so strokes would not move them; they are
        // unlocked on both save and discard.
        stickerView.setLocked(false);
    }

    /**
     * Shows the border tab and syncs both bars with the view's current padding and radius. Those
     * setProgress calls pass through borderSeekBarListener and write the same values back.
     */
    private void showBorderPanel() {

        borderPanel.setVisibility(View.VISIBLE);
        changeBorderTab.setTextColor(getResources().getColor(com.tormero.collage.photoeditor.R.color.colorAccent));

        puzzleListRecycler.setVisibility(View.GONE);
        changeLayoutTab.setBackgroundResource(0);
        changeLayoutTab.setTextColor(getResources().getColor(com.tormero.collage.photoeditor.R.color.fontColor));

        ratioRecycler.setVisibility(View.GONE);
        changeRatioTab.setBackgroundResource(0);
        changeRatioTab.setTextColor(getResources().getColor(com.tormero.collage.photoeditor.R.color.fontColor));

        // The view stores floats, and truncating them to int makes the bar show the whole part,
        // for example 6.0 as 6.
        pieceRadiusSeekBar.setProgress((int) puzzleView.getPieceRadian());
        borderSeekBar.setProgress((int) puzzleView.getPiecePadding());
    }

    /**
     * Tab switch: shows the layout list and resets the other two tabs' background and text color;
     * the tab text itself gets the accent color.
     */
    private void showLayoutPanel() {

        puzzleListRecycler.setVisibility(View.VISIBLE);
        changeLayoutTab.setTextColor(getResources().getColor(com.tormero.collage.photoeditor.R.color.colorAccent));

        borderPanel.setVisibility(View.GONE);
        changeBorderTab.setBackgroundResource(0);
        changeBorderTab.setTextColor(getResources().getColor(com.tormero.collage.photoeditor.R.color.fontColor));

        ratioRecycler.setVisibility(View.GONE);
        changeRatioTab.setBackgroundResource(0);
        changeRatioTab.setTextColor(getResources().getColor(com.tormero.collage.photoeditor.R.color.fontColor));
    }

    private void showRatioPanel() {

        ratioRecycler.setVisibility(View.VISIBLE);
        changeRatioTab.setTextColor(getResources().getColor(com.tormero.collage.photoeditor.R.color.colorAccent));

        puzzleListRecycler.setVisibility(View.GONE);
        changeLayoutTab.setBackgroundResource(0);
        changeLayoutTab.setTextColor(getResources().getColor(com.tormero.collage.photoeditor.R.color.fontColor));

        borderPanel.setVisibility(View.GONE);
        changeBorderTab.setBackgroundResource(0);
        changeBorderTab.setTextColor(getResources().getColor(com.tormero.collage.photoeditor.R.color.fontColor));
    }

    /**
     * Starts a FetchStickerData task, which clears the shared sticker lists and rebuilds the
     * sticker pager.
     */
    private void fetchStickerData() {
        new FetchStickerData().execute();
    }

    /**
     * Neon mode (2) uses solid colors only, so the pattern toggle is hidden and the color list
     * starts at its first entry. Icon index 3 in modeIcons is highlighted.
     */
    private void startNeonBrush() {
        ((ColorAdapter) brushColorRecycler.getAdapter()).setSelectedPosition(0);
        brushColorRecycler.scrollToPosition(0);
        setBrushPanelVisibility(0, 0, 8, 8, 3);
        // The drawing mode numbers here are the same ones toolClickListener checks with
        // getBrushDrawingMode before switching.
        brushView.setDrawMode(2);
        brushView.setBrushDrawingMode(true);
        modeButton.setVisibility(View.GONE);
        brushColorRecycler.setVisibility(View.VISIBLE);
        patternBrushRecycler.setVisibility(View.GONE);
    }

    /**
     * Line mode (1) is the only brush with the color or pattern toggle, and it always starts on
     * color with the button offering "Pattern".
     */
    private void startLineBrush() {
        setBrushPanelVisibility(0, 0, 8, 8, 1);
        brushView.setDrawMode(1);
        brushView.setBrushDrawingMode(true);
        brushColorRecycler.scrollToPosition(0);
        ((ColorAdapter) brushColorRecycler.getAdapter()).setSelectedPosition(0);
        modeButton.setText("Pattern");
        modeButton.setVisibility(View.VISIBLE);
        brushColorRecycler.setVisibility(View.VISIBLE);
        patternBrushRecycler.setVisibility(View.GONE);
    }

    /**
     * Dash mode (5) shows the line row and color list but not the pattern toggle; icon index 2 is
     * highlighted.
     */
    private void startDashBrush() {
        setBrushPanelVisibility(0, 0, 8, 8, 2);
        brushView.setDrawMode(5);
        brushView.setBrushDrawingMode(true);
        brushColorRecycler.scrollToPosition(0);
        ((ColorAdapter) brushColorRecycler.getAdapter()).setSelectedPosition(0);
        modeButton.setVisibility(View.GONE);
        brushColorRecycler.setVisibility(View.VISIBLE);
        patternBrushRecycler.setVisibility(View.GONE);
    }

    /**
     * Eraser shows only the erase size bar (8 is GONE, 0 is VISIBLE) and highlights icon index 4.
     */
    private void startEraseBrush() {
        brushView.enableEraser();
        setBrushPanelVisibility(8, 8, 0, 8, 4);
    }

    /**
     * Magic mode (3) always starts from the first magic brush model, with its list scrolled and
     * highlighted to match.
     */
    private void startMagicBrush() {
        DrawBitmapModel model = MagicBrushAdapter.loadModels(getApplicationContext()).get(0);
        brushView.setCurrentMagicBrush(model);
        brushView.setDrawMode(3);
        brushView.setBrushDrawingMode(true);
        setBrushPanelVisibility(0, 8, 8, 0, 0);
        ((MagicBrushAdapter) magicBrushRecycler.getAdapter()).setSelectedPosition(0);
        magicBrushRecycler.scrollToPosition(0);
    }

    /**
     * Shows the rewarded ad if one is loaded. Dismissing it hides the watermark and removes tool 7
     * when rewardEarned is set, and in both cases turns off the save interstitial. A failure to
     * show asks for a new ad.
     */
    private void showRewardedAd() {
        if (rewardedAd == null) {
            return;
        }
        // Callbacks are attached before show so the dismiss handling runs whichever way the ad
        // closes.
        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                rewardedAd = null;
                // Both branches clear shouldShowAd, so once this ad has been dismissed no
                // interstitial follows a save.
                if (rewardEarned) {
                    watermarkView.setVisibility(View.GONE);
                    editingToolsAdapter.removeTool(7);
                    shouldShowAd = false;
                } else {
                    shouldShowAd = false;
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                rewardedAd = null;
                if (MyRemoteConfig.getInstance().getRewardedInterstitialAdId() != null) {
                    loadRewardedAd(MyRemoteConfig.getInstance().getRewardedInterstitialAdId());
                } else {
                    loadRewardedAd(getResources().getString(com.tormero.collage.photoeditor.R.string.admob_rewarded_interstitial_ads));
                }
            }

            @Override
            public void onAdShowedFullScreenContent() {
            }
        });
        // The reward amount is copied into Constants.primaryIndex, where other code can read it.
        rewardedAd.show(this, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                rewardEarned = true;
                Constants.primaryIndex = rewardItem.getAmount();
            }
        });
    }

    private void setupTextControls() {
        // the text is set twice to force a re-measure before reading the size
        alignLeftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textProperties.setTextAlign(View.TEXT_ALIGNMENT_TEXT_START);
                operationTextView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                operationTextView.setText(operationTextView.getText().toString().trim() + " ");
                operationTextView.setText(operationTextView.getText().toString().trim());
                // After the re-set, the measured size is copied into the properties so the sticker
                // is drawn with the new alignment's bounds.
                textProperties.setTextHeight(operationTextView.getMeasuredHeight());
                textProperties.setTextWidth(operationTextView.getMeasuredWidth());
                currentTextSticker.setAddTextProperties(textProperties);
                updateAlignmentIcons(textProperties);
            }
        });
        alignCenterIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textProperties.setTextAlign(View.TEXT_ALIGNMENT_CENTER);
                operationTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                operationTextView.setText(operationTextView.getText().toString().trim() + " ");
                operationTextView.setText(operationTextView.getText().toString().trim());
                textProperties.setTextHeight(operationTextView.getMeasuredHeight());
                textProperties.setTextWidth(operationTextView.getMeasuredWidth());
                currentTextSticker.setAddTextProperties(textProperties);
                updateAlignmentIcons(textProperties);
            }
        });
        alignRightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textProperties.setTextAlign(View.TEXT_ALIGNMENT_TEXT_END);
                operationTextView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
                operationTextView.setText(operationTextView.getText().toString().trim() + " ");
                operationTextView.setText(operationTextView.getText().toString().trim());
                textProperties.setTextHeight(operationTextView.getMeasuredHeight());
                textProperties.setTextWidth(operationTextView.getMeasuredWidth());
                currentTextSticker.setAddTextProperties(textProperties);
                updateAlignmentIcons(textProperties);
            }
        });
        // Letter spacing in hundredths of an em: progress 25 gives 0.25. Like every text control,
        // it ignores changes until the user has touched it, so refreshTextControls can set it
        // silently.
        letterSpacingSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!textTouched) {
                    return;
                }
                spacingValue.setText(String.valueOf(progress));
                // Dividing by 100.0 keeps the fraction; integer division would turn 25 into 0.
                float spacing = (float) (progress / 100.0);
                operationTextView.setLetterSpacing(spacing);
                // When spacing grows, the text gets wider, so the properties are updated after 50
                // ms to let the view re-measure before its size is read. When spacing shrinks, the
                // size is read at once.
                if (progress - (int) (textProperties.getLetterSpacing() * 100.0) > 0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            textProperties.setLetterSpacing(spacing);
                            textProperties.setTextHeight(operationTextView.getMeasuredHeight());
                            textProperties.setTextWidth(operationTextView.getMeasuredWidth());
                            currentTextSticker.setAddTextProperties(textProperties);
                        }
                    }, 50);
                } else {
                    textProperties.setLetterSpacing(spacing);
                    textProperties.setTextHeight(operationTextView.getMeasuredHeight());
                    textProperties.setTextWidth(operationTextView.getMeasuredWidth());
                    currentTextSticker.setAddTextProperties(textProperties);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                textTouched = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Line gap: progress is used as extra spacing with a multiplier of 1, and is stored both
        // as the int progress and as the float extra so refreshTextControls can restore the bar.
        lineGapSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!textTouched) {
                    return;
                }
                lineGapValue.setText(String.valueOf(progress));
                // Example: progress 12 adds 12 units of extra space between lines on top of the
                // normal line height.
                float gap = (float) progress;
                operationTextView.setLineSpacing(gap, 1.0F);
                textProperties.setLineSpacing(progress);
                textProperties.setLineSpacingExtra(gap);
                textProperties.setLineSpacingMultiplier(1.0F);
                textProperties.setTextHeight(operationTextView.getMeasuredHeight());
                textProperties.setTextWidth(operationTextView.getMeasuredWidth());
                currentTextSticker.setAddTextProperties(textProperties);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                textTouched = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Wires the text background tab: color list, full-width checkbox, opacity, corner radius and
     * padding bars. Each handler rebuilds a GradientDrawable from the stored color, alpha and
     * radius, because any one of them changing needs all three.
     */
    private void setupBackgroundColorControls() {

        bgColorRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        final ArrayList<Integer> colors = DataBinder.getColorList("BG");
        bgColorAdapter = new TextColorAdapter(colors, 1, this);
        bgColorRecycler.setAdapter(bgColorAdapter);
        // textColorListener is a reused field that each setup method overwrites. Each adapter gets
        // its own instance right after it is built, so the field ends up holding only the last
        // one.
        textColorListener = new TextColorAdapter.Color() {
            @Override
            public void onColorSelected(int position) {

                bgColorAdapter.setSelectedPosition(position);
                textProperties.setBackgroundColorIndex(position);

                int color = colors.get(position);
                int r = Color.red(color);
                int g = Color.green(color);
                int b = Color.blue(color);
                GradientDrawable drawable = new GradientDrawable();
                // The stored background alpha is reused so picking a color keeps the opacity
                // chosen on the bar.
                drawable.setColor(Color.argb(textProperties.getBackgroundAlpha(), r, g, b));

                Context baseContext = getBaseContext();
                Objects.requireNonNull(baseContext);
                drawable.setCornerRadius(SystemUtil.dpToPx(baseContext, textProperties.getBackgroundBorderRadius()));
                operationTextView.setBackground(drawable);
                // A list entry equal to 1 marks the "no background" choice, which turns the
                // background off while still storing the index and color.
                if (colors.get(position) == 1) {
                    textProperties.setShowBackground(false);
                } else {
                    textProperties.setShowBackground(true);
                }
                textProperties.setBackgroundColor(color);
                textProperties.setTextHeight(operationTextView.getMeasuredHeight());
                textProperties.setTextWidth(operationTextView.getMeasuredWidth());
                currentTextSticker.setAddTextProperties(textProperties);
            }
        };
        bgColorAdapter.setColorListener(textColorListener);

        // Checked makes the text view full width; unchecked wraps it. The properties are updated
        // 100 ms later, after the view has had a layout pass to report its new measured size.
        fullScreenCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (!textTouched) {
                    return;
                }
                if (isChecked) {
                    operationTextView.setLayoutParams(new ConstraintLayout.LayoutParams(
                            ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT));
                } else {
                    operationTextView.setLayoutParams(new ConstraintLayout.LayoutParams(
                            ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT));
                }
                // Reading the measured size right after setLayoutParams would still give the old
                // width, hence the delayed read.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        textProperties.setFullScreen(isChecked);
                        textProperties.setTextHeight(operationTextView.getMeasuredHeight());
                        textProperties.setTextWidth(operationTextView.getMeasuredWidth());

                        currentTextSticker.setAddTextProperties(textProperties);
                    }
                }, 100);
            }
        });
        // A checkbox has no tracking callbacks like a SeekBar, so a touch sets textTouched here.
        // setChecked from refreshTextControls then stays ignored, while a real tap is applied.
        fullScreenCheckBox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                textTouched = true;
                return false;
            }
        });
        // Background opacity bar: progress is transparency, so progress 55 stores alpha 200. The
        // drawable is rebuilt with the stored color and corner radius so those stay as they were.
        bgOpacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!textTouched) {
                    return;
                }

                bgOpacityValue.setText(String.valueOf(progress));

                // Example: progress 0 gives alpha 255, a fully opaque background; progress 255
                // gives alpha 0.
                textProperties.setBackgroundAlpha(255 - progress);
                int r = Color.red(textProperties.getBackgroundColor());
                int g = Color.green(textProperties.getBackgroundColor());
                int b = Color.blue(textProperties.getBackgroundColor());
                GradientDrawable drawable = new GradientDrawable();
                drawable.setColor(Color.argb(textProperties.getBackgroundAlpha(), r, g, b));
                Context baseContext = getBaseContext();
                Objects.requireNonNull(baseContext);
                drawable.setCornerRadius(SystemUtil.dpToPx(baseContext, textProperties.getBackgroundBorderRadius()));
                operationTextView.setBackground(drawable);
                currentTextSticker.setAddTextProperties(textProperties);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                textTouched = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Corner radius in dp for the text background: the value is stored raw and converted to
        // pixels with SystemUtil.dpToPx only when the drawable is built.
        borderRadiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!textTouched) {
                    return;
                }

                borderRadiusValue.setText(String.valueOf(progress));

                textProperties.setBackgroundBorderRadius(progress);

                GradientDrawable drawable = new GradientDrawable();
                Context baseContext = getBaseContext();
                Objects.requireNonNull(baseContext);
                // The color and alpha come from the properties, so changing the radius does not
                // reset the chosen background color.
                drawable.setCornerRadius(SystemUtil.dpToPx(baseContext, progress));
                int r = Color.red(textProperties.getBackgroundColor());
                int g = Color.green(textProperties.getBackgroundColor());
                int b = Color.blue(textProperties.getBackgroundColor());
                drawable.setColor(Color.argb(textProperties.getBackgroundAlpha(), r, g, b));
                operationTextView.setBackground(drawable);
                textProperties.setTextHeight(operationTextView.getMeasuredHeight());
                textProperties.setTextWidth(operationTextView.getMeasuredWidth());
                currentTextSticker.setAddTextProperties(textProperties);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                textTouched = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Vertical padding of the text background, the same dp value applied to top and bottom;
        // left and right padding are kept as they are.
        bgHeightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!textTouched) {
                    return;
                }

                bgHeightValue.setText(String.valueOf(progress));

                Context baseContext = getBaseContext();
                Objects.requireNonNull(baseContext);
                // The padding is set on the view before the size is read, so the measured height
                // already includes the new padding.
                operationTextView.setPadding(operationTextView.getPaddingLeft(), SystemUtil.dpToPx(baseContext, progress),
                        operationTextView.getPaddingRight(), SystemUtil.dpToPx(getBaseContext(), progress));
                textProperties.setPaddingHeight(progress);
                textProperties.setTextHeight(operationTextView.getMeasuredHeight());
                textProperties.setTextWidth(operationTextView.getMeasuredWidth());
                currentTextSticker.setAddTextProperties(textProperties);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                textTouched = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Horizontal padding of the text background, the same dp value on left and right. As with
        // letter spacing, a wider value is stored after 50 ms so the measurement sees the grown
        // view.
        bgWidthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!textTouched) {
                    return;
                }

                bgWidthValue.setText(String.valueOf(progress));

                Context baseContext = getBaseContext();
                Objects.requireNonNull(baseContext);
                operationTextView.setPadding(SystemUtil.dpToPx(baseContext, progress), operationTextView.getPaddingTop(),
                        SystemUtil.dpToPx(getBaseContext(), progress), operationTextView.getPaddingBottom());

                // Compares against the stored width: growing waits for re-measure, shrinking reads
                // the size immediately.
                if (progress - textProperties.getPaddingWidth() > 0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            textProperties.setPaddingWidth(progress);
                            textProperties.setTextHeight(operationTextView.getMeasuredHeight());
                            textProperties.setTextWidth(operationTextView.getMeasuredWidth());
                            currentTextSticker.setAddTextProperties(textProperties);
                        }
                    }, 50);
                } else {
                    textProperties.setPaddingWidth(progress);
                    textProperties.setTextHeight(operationTextView.getMeasuredHeight());
                    textProperties.setTextWidth(operationTextView.getMeasuredWidth());
                    currentTextSticker.setAddTextProperties(textProperties);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                textTouched = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Wires the text color list and the opacity bar. A color pick stores both the color and its
     * list index, and the index is what refreshTextControls uses to re-highlight it later.
     */
    private void setupTextColor() {
        textColorRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        final ArrayList<Integer> colors = DataBinder.getColorList("TextColor");
        textColorAdapter = new TextColorAdapter(colors, 1, this);
        textColorRecycler.setAdapter(textColorAdapter);
        // Only the color and index are stored here; the sticker applies the separately stored
        // alpha.
        textColorListener = new TextColorAdapter.Color() {
            @Override
            public void onColorSelected(int position) {

                textColorAdapter.setSelectedPosition(position);

                textProperties.setTextColor(colors.get(position));
                textProperties.setTextColorIndex(position);
                currentTextSticker.setAddTextProperties(textProperties);
            }
        };
        textColorAdapter.setColorListener(textColorListener);
        // Text opacity bar: progress is transparency and is mirrored into the static
        // textOpacityValue.
        textOpacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!textTouched) {
                    return;
                }
                opacityValueText.setText(String.valueOf(progress));
                textOpacityValue = progress;

                // Example: progress 100 gives alpha 155; the stored RGB of the text color is
                // combined with it for the preview view.
                int alpha = 255 - progress;
                textProperties.setTextAlpha(alpha);
                int r = Color.red(textProperties.getTextColor());
                int g = Color.green(textProperties.getTextColor());
                int b = Color.blue(textProperties.getTextColor());
                operationTextView.setTextColor(Color.argb(alpha, r, g, b));
                currentTextSticker.setAddTextProperties(textProperties);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

                textTouched = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /*
     * Fonts(Text)
     */
    private void setupFonts() {
        // Fonts are shown three to a row. The adapter loads a typeface and reports it with its
        // index through TextFont.
        fontRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        fontsAdapter = new FontsAdapter(this);
        fontRecycler.setAdapter(fontsAdapter);
        textFontListener = new FontsAdapter.TextFont() {
            @Override
            public void onFontLoaded(Typeface typeface, int index) {

                fontsAdapter.setSelectedPosition(index);

                operationTextView.setTypeface(typeface);

                // The typeface goes onto the preview view first, and the properties are updated
                // 100 ms later so the measured size reflects the new font's metrics.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        textProperties.setTextHeight(operationTextView.getMeasuredHeight());
                        textProperties.setTextWidth(operationTextView.getMeasuredWidth());
                        textProperties.setTypeface(typeface);
                        textProperties.setFontIndex(index);
                        currentTextSticker.setAddTextProperties(textProperties);
                    }
                }, 100);
            }
        };
        fontsAdapter.setTextFontListener(textFontListener);
    }

    /*
     * Border/Shadow
     */
    private void setupBorderShadowControls() {
        // Wires the border and shadow tab: two color lists, the tab switch and the width, angle
        // and blur bars. Entries equal to 1 in either color list mean "none" and reset the related
        // settings.
        borderColorRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        final ArrayList<Integer> colors = DataBinder.getColorList("Border");
        borderColorAdapter = new TextColorAdapter(colors, 1, this);
        borderColorRecycler.setAdapter(borderColorAdapter);
        textColorListener = new TextColorAdapter.Color() {
            @Override
            public void onColorSelected(int position) {

                borderColorAdapter.setSelectedPosition(position);
                textProperties.setTextBorderColorIndex(position);
                // Choosing "none" clears the border color and turns the border off. The width bar
                // is reset to 0; while textTouched is false, that setProgress only moves the bar.
                if (colors.get(position) == 1) {
                    textProperties.setTextBorderColor(0);
                    textProperties.setShowBorder(false);
                    currentTextSticker.setAddTextProperties(textProperties);
                    borderWidthSeekBar.setProgress(0);
                } else {
                    textProperties.setShowBorder(true);
                    textProperties.setTextBorderColor(colors.get(position));
                    currentTextSticker.setAddTextProperties(textProperties);
                }
            }
        };
        borderColorAdapter.setColorListener(textColorListener);

        shadowColorRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        final ArrayList<Integer> shadowColors = DataBinder.getColorList("Shadow");
        shadowColorAdapter = new TextColorAdapter(shadowColors, 1,this);
        shadowColorRecycler.setAdapter(shadowColorAdapter);
        textColorListener = new TextColorAdapter.Color() {
            @Override
            public void onColorSelected(int position) {

                shadowColorAdapter.setSelectedPosition(position);

                textProperties.setTextShadowColorIndex(position);
                // Choosing "none" sets a transparent one-pixel shadow with no offset, and resets
                // the angle bar to its neutral 15 and blur to 0.
                if (shadowColors.get(position) == 1) {
                    operationTextView.setShadowLayer(1, 0, 0, 0);
                    textProperties.setTextHeight(operationTextView.getMeasuredHeight());
                    textProperties.setTextWidth(operationTextView.getMeasuredWidth());
                    textProperties.setTextShadowColor(Color.TRANSPARENT);
                    textProperties.setTextShadowDx(0);
                    textProperties.setTextShadowDy(0);
                    currentTextSticker.setAddTextProperties(textProperties);
                    shadowAngleSeekBar.setProgress(15);
                    shadowBlurSeekBar.setProgress(0);
                } else {

                    operationTextView.setShadowLayer(textProperties.getTextShadowBlur(), textProperties.getTextShadowDx(),
                            textProperties.getTextShadowDy(), shadowColors.get(position));

                    textProperties.setTextHeight(operationTextView.getMeasuredHeight());
                    textProperties.setTextWidth(operationTextView.getMeasuredWidth());
                    textProperties.setTextShadowColor(shadowColors.get(position));
                    currentTextSticker.setAddTextProperties(textProperties);
                }
            }
        };
        shadowColorAdapter.setColorListener(textColorListener);

        // The tabs only switch when the target section is hidden, so tapping the active tab
        // changes nothing.
        borderTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (borderScroll.getVisibility() == View.GONE) {
                    borderTab.setTextColor(getResources().getColor(com.tormero.collage.photoeditor.R.color.white));
                    borderTab.setBackground(getResources().getDrawable(com.tormero.collage.photoeditor.R.drawable.btn_text_style_selector));
                    shadowTab.setTextColor(getResources().getColor(com.tormero.collage.photoeditor.R.color.fontColor));
                    shadowTab.setBackgroundColor(getResources().getColor(com.tormero.collage.photoeditor.R.color.transparent));
                    borderScroll.setVisibility(View.VISIBLE);
                    shadowScroll.setVisibility(View.GONE);
                }
            }
        });
        shadowTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (shadowScroll.getVisibility() == View.GONE) {
                    shadowTab.setTextColor(getResources().getColor(com.tormero.collage.photoeditor.R.color.white));
                    shadowTab.setBackground(getResources().getDrawable(com.tormero.collage.photoeditor.R.drawable.btn_text_style_selector));
                    borderTab.setTextColor(getResources().getColor(com.tormero.collage.photoeditor.R.color.fontColor));
                    borderTab.setBackgroundColor(getResources().getColor(com.tormero.collage.photoeditor.R.color.transparent));
                    borderScroll.setVisibility(View.GONE);
                    shadowScroll.setVisibility(View.VISIBLE);
                }
            }
        });

        // Border width is stored as the raw progress; the sticker draws it, and the preview view
        // is not changed.
        borderWidthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!textTouched) {
                    return;
                }

                borderValueText.setText(String.valueOf(progress));

                textProperties.setTextBorderWidth(progress);
                currentTextSticker.setAddTextProperties(textProperties);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                textTouched = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Angle bar: the distance from 15 becomes an equal x and y shadow offset.
        shadowAngleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                if (!textTouched) {
                    return;
                }

                shadowAngleValue.setText(String.valueOf(progress));

                // 15 is the neutral position; below or above moves the shadow
                int offset = 0;
                if (progress < 15) {
                    offset = -(15 - progress);
                    textProperties.setShowShadow(true);
                } else if (progress == 15) {
                    textProperties.setShowShadow(false);
                } else if (progress > 15) {
                    offset = progress - 15;
                    textProperties.setShowShadow(true);
                }

                // Example: progress 10 gives offset -5, so the shadow sits 5 up and 5 left;
                // progress 20 gives +5 down and right. The same offset is stored as dx and dy.
                operationTextView.setShadowLayer(textProperties.getTextShadowBlur(), offset, offset, textProperties.getTextShadowColor());
                textProperties.setTextHeight(operationTextView.getMeasuredHeight());
                textProperties.setTextWidth(operationTextView.getMeasuredWidth());
                textProperties.setTextShadowDx(offset);
                textProperties.setTextShadowDy(offset);
                currentTextSticker.setAddTextProperties(textProperties);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                textTouched = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Blur radius of the text shadow, mirrored to the preview view with the stored offset and
        // color so the preview matches the sticker.
        shadowBlurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!textTouched) {
                    return;
                }

                shadowBlurValue.setText(String.valueOf(progress));
                // A radius of 0 removes a TextView's shadow layer, so 0 is stored as 1 to keep a
                // sharp shadow visible.
                if (progress == 0) {
                    textProperties.setTextShadowBlur(1);
                } else {
                    textProperties.setTextShadowBlur(progress);
                }
                operationTextView.setShadowLayer(textProperties.getTextShadowBlur(), textProperties.getTextShadowDx(),
                        textProperties.getTextShadowDy(), textProperties.getTextShadowColor());
                textProperties.setTextHeight(operationTextView.getMeasuredHeight());
                textProperties.setTextWidth(operationTextView.getMeasuredWidth());
                currentTextSticker.setAddTextProperties(textProperties);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                textTouched = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    //Brush Drawing
    private void setBrushPanelVisibility(int visibilityOne, int visibilityTwo, int visibilityThree, int visibilityFour, int position) {
        // The four visibility arguments are View constants (0 VISIBLE, 8 GONE) for the size bar,
        // line mode row, erase bar and magic list, in that order.
        brushSizeSeekBar.setVisibility(visibilityOne);
        llLineMode.setVisibility(visibilityTwo);
        eraseSizeSeekBar.setVisibility(visibilityThree);
        magicBrushRecycler.setVisibility(visibilityFour);
        // The active mode icon gets full alpha and the others 0.45, so the current mode stands
        // out.
        for (int i = 0; i < modeIcons.length; i++) {
            if (i == position) {
                modeIcons[i].setAlpha(1.0f);
            } else {
                modeIcons[i].setAlpha(0.45f);
            }
        }
    }

    /**
     * Shows one text tab's content. The five arguments follow the tab order font, color, style,
     * background, align.
     */
    private void setTextPanelVisibility(int fontPanel, int textColorPanel, int stylePanel, int bgPanel, int alignPanel) {
        fontRecycler.setVisibility(fontPanel);
        this.textColorPanel.setVisibility(textColorPanel);
        this.stylePanel.setVisibility(stylePanel);
        this.bgPanel.setVisibility(bgPanel);
        this.alignPanel.setVisibility(alignPanel);
    }

    /**
     * Replaces the pattern category list with the chosen category's patterns; the back row in
     * onCreate reverses this.
     */
    @Override
    public void onSubPatternsSelected(ArrayList<SubPattern> patternArray) {

        backgroundPanel.setVisibility(View.GONE);
        subPatternPanel.setVisibility(View.VISIBLE);
        subPatternRecycler.setVisibility(View.VISIBLE);

        // A new adapter is built for each category and wired to subPatternClickListener, which
        // applies the tiled pattern.
        subPatternAdapter = new SubPatternAdapter(hostActivity, patternArray, subPatternClickListener);
        subPatternRecycler.setAdapter(subPatternAdapter);

    }

    /**
     * Collects getRealPath of each media item in list order; an empty list gives an empty result.
     */
    ArrayList<String> getMediaPaths(List<LocalMedia> mediaList) {
        ArrayList<String> pathList = new ArrayList<>();
        for (int i = 0; i < mediaList.size(); i++) {
            pathList.add(mediaList.get(i).getRealPath());
        }
        return pathList;
    }

    /**
     * Adds the picked sticker image as a new drawable sticker, then hides the list and shows the
     * add button so another can be picked.
     */
    @Override
    public void onStickerClick(Bitmap bitmap) {
        stickerView.addSticker(new DrawableSticker(new BitmapDrawable(getResources(), bitmap)));
        slideDown(stickerListPanel);
        addStickerButton.setVisibility(View.VISIBLE);
    }

    /**
     * Height of the navigation bar in pixels, worked out as the real screen height minus the
     * usable height. Example: real 2400 and usable 2280 give 120. Any exception or a non-positive
     * difference gives 0.
     */
    public final int getNavigationBarHeight() {
        try {
            DisplayMetrics dm = new DisplayMetrics();
            int realHeight, smallHeight;
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            smallHeight = dm.heightPixels;
            getWindowManager().getDefaultDisplay().getRealMetrics(dm);
            realHeight = dm.heightPixels;
            // Where no bar takes space, both heights are equal and the method falls through to 0.
            if (realHeight > smallHeight) {
                return realHeight - smallHeight;
            }
        } catch (Exception ignored) {
        }
        return 0;
    }

    @Override
    public void onToolSelected(ToolType toolType) {
        // The new tool type is stored first, so onBackPressed knows what to undo if the panel is
        // cancelled.
        this.toolType = toolType;
        switch (toolType) {
            case LAYOUT:
                // These values are the restore point. If the panel is left through onBackPressed,
                // the layout, padding, radius and ratio go back to them.
                collageLayout = puzzleView.getPhotoCollageLayout();
                ratioPosition = puzzleView.getRatioPosition();
                savedPieceRadian = puzzleView.getPieceRadian();
                savedPiecePadding = puzzleView.getPiecePadding();
                // Both lists are scrolled to the start and their selection cleared to -1, so
                // nothing is highlighted until the user picks.
                puzzleListRecycler.scrollToPosition(0);
                ((PhotoCollageAdapter) puzzleListRecycler.getAdapter()).setSelectedIndex(-1);
                puzzleListRecycler.getAdapter().notifyDataSetChanged();
                ratioRecycler.scrollToPosition(0);
                ((AspectRatioPreviewAdapter) ratioRecycler.getAdapter()).setSelectedPosition(-1);
                ratioRecycler.getAdapter().notifyDataSetChanged();
                showLayoutPanel();
                hideSaveControl();
                slideUp(changeLayoutPanel);
                slideDown(toolsRecycler);
                break;
            // BORDER and RATIO take the same snapshot as LAYOUT and open the same panel, only on a
            // different tab.
            case BORDER:
                collageLayout = puzzleView.getPhotoCollageLayout();
                ratioPosition = puzzleView.getRatioPosition();
                savedPieceRadian = puzzleView.getPieceRadian();
                savedPiecePadding = puzzleView.getPiecePadding();
                puzzleListRecycler.scrollToPosition(0);
                ((PhotoCollageAdapter) puzzleListRecycler.getAdapter()).setSelectedIndex(-1);
                puzzleListRecycler.getAdapter().notifyDataSetChanged();
                ratioRecycler.scrollToPosition(0);
                ((AspectRatioPreviewAdapter) ratioRecycler.getAdapter()).setSelectedPosition(-1);
                ratioRecycler.getAdapter().notifyDataSetChanged();
                showBorderPanel();
                hideSaveControl();
                slideUp(changeLayoutPanel);
                slideDown(toolsRecycler);
                break;
            case RATIO:
                collageLayout = puzzleView.getPhotoCollageLayout();
                ratioPosition = puzzleView.getRatioPosition();
                savedPieceRadian = puzzleView.getPieceRadian();
                savedPiecePadding = puzzleView.getPiecePadding();
                puzzleListRecycler.scrollToPosition(0);
                ((PhotoCollageAdapter) puzzleListRecycler.getAdapter()).setSelectedIndex(-1);
                puzzleListRecycler.getAdapter().notifyDataSetChanged();
                ratioRecycler.scrollToPosition(0);
                ((AspectRatioPreviewAdapter) ratioRecycler.getAdapter()).setSelectedPosition(-1);
                ratioRecycler.getAdapter().notifyDataSetChanged();
                showRatioPanel();
                hideSaveControl();
                slideUp(changeLayoutPanel);
                slideDown(toolsRecycler);
                // The ratio tab opens with the committed ratio highlighted, not the one left over
                // from a cancelled pick.
                ratioAdapter.setSelectedPosition(savedRatioIndex);
                break;
            case FILTER:
                // The piece drawables are captured each time FILTER opens, so a replaced, cropped or
                // swapped photo is the one filtered. Every filter is applied to these originals, so
                // filters replace each other instead of stacking, and cancelling restores them.
                // List index i must match piece i in puzzleView.
                pieceDrawables.clear();
                for (PhotoCollagePiece piece : puzzleView.getPhotoCollagePieces()) {
                    pieceDrawables.add(piece.getDrawable());
                }
                // Both filter adapters are rebuilt on each opening from the same filter list; the
                // category row scrolls the sub-filter row through onCategorySelected.
                List<Filter> mainFilters = DataBinder.getFilterList();
                filterCategoryAdapter = new FilterMainCategoryAdapter(hostActivity, mainFilters, PhotoCollageActivity.this);
                filterCategoryRecycler.setAdapter(filterCategoryAdapter);
                filterSubCategoryAdapter = new FilterSubCategoryAdapter(hostActivity, mainFilters, PhotoCollageActivity.this);
                filterRecycler.setAdapter(filterSubCategoryAdapter);
                slideDown(toolsRecycler);
                slideUp(filterPanel);
                hideSaveControl();
                break;
            // The sticker panel opens over the sticker list; picking a sticker comes back through
            // onStickerClick.
            case STICKER:
                hideSaveControl();
                slideDown(toolsRecycler);
                slideUp(stickerPanel);
                break;
            // Text goes straight to the edit dialog; the text panel opens only once the dialog
            // returns non-empty text.
            case TEXT:
                showTextEditor();
                break;
            // Opens the background panel and snapshots the current background into
            // backgroundSquare so a cancel can restore it.
            case BACKGROUND:
                hideSaveControl();
                // Opening from the main screen starts on the color tab; any other launch source
                // starts on the pattern tab.
                if (!launchSource.equals(Constants.mainScreenName)) {
                    showPatternBackground();
                } else {
                    showColorBackground();
                }
                slideDown(toolsRecycler);
                slideUp(changeBackgroundPanel);
                // Mode 0 is a plain color, so the background is read as a ColorDrawable. Mode 2,
                // or a ColorDrawable in another mode, is stored as a bitmap drawable. A
                // GradientDrawable is stored as a plain drawable.
                if (puzzleView.getBackgroundResourceMode() == 0) {
                    backgroundSquare.isColor = true;
                    backgroundSquare.isBitmap = false;
                    ColorDrawable colorDrawable = (ColorDrawable) puzzleView.getBackground();
                    backgroundSquare.drawableId = colorDrawable.getColor();
                } else if (puzzleView.getBackgroundResourceMode() == 2 || puzzleView.getBackground() instanceof ColorDrawable) {
                    backgroundSquare.isBitmap = true;
                    backgroundSquare.isColor = false;
                    backgroundSquare.drawable = puzzleView.getBackground();
                } else if (puzzleView.getBackground() instanceof GradientDrawable) {
                    backgroundSquare.isBitmap = false;
                    backgroundSquare.isColor = false;
                    GradientDrawable gradientDrawable = (GradientDrawable) puzzleView.getBackground();
                    backgroundSquare.drawable = gradientDrawable;
                }
                break;
            // The watermark tool asks to watch a rewarded ad. If one is loaded, a confirmation
            // dialog leads to showRewardAdDialog. If not but the network is up, the user is asked
            // to wait and an ad is requested once. Otherwise a network error toast is shown.
            case WATERMARK:
                if (rewardedAd != null) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(hostActivity);
                    alertDialog.setTitle("Remove Watermark");
                    alertDialog.setMessage("Watch Ads to remove watermark from photo.");
                    // The reward amount and type shown in the second dialog come from the loaded
                    // ad's own reward item.
                    alertDialog.setPositiveButton("Watch Ads", (dialog, which) -> {
                        RewardItem rewardItem = rewardedAd.getRewardItem();
                        int amount = rewardItem.getAmount();
                        String type = rewardItem.getType();
                        showRewardAdDialog(amount, type);
                        dialog.dismiss();
                    });
                    alertDialog.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
                    alertDialog.setCancelable(false);
                    alertDialog.show();
                } else if (DataBinder.isNetworkAvailable(hostActivity)) {
                    Toast.makeText(hostActivity, "Please Wait Ads is Loaded!", Toast.LENGTH_LONG).show();
                    if (!adRequested) {
                        if (MyRemoteConfig.getInstance().getRewardedInterstitialAdId() != null) {
                            loadRewardedAd(MyRemoteConfig.getInstance().getRewardedInterstitialAdId());
                        } else {
                            loadRewardedAd(getResources().getString(com.tormero.collage.photoeditor.R.string.admob_rewarded_interstitial_ads));
                        }
                    }
                } else {
                    Toast.makeText(hostActivity, "失败，请检查您的网络连接！", Toast.LENGTH_LONG).show();
                }
                break;
            // Enters brush mode: drawing is turned on, the current path count is recorded for a
            // later discard, the brush starts in magic mode, and stickers are locked so strokes do
            // not move them.
            case BRUSH:
                brushView.setBrushDrawingMode(true);
                slideDown(toolsRecycler);
                slideUp(brushPanel);
                hideSaveControl();
                brushSavePanel.setVisibility(View.VISIBLE);
                // This count is the baseline exitBrushMode subtracts to find the paths added in
                // this session.
                brushPathCount = brushView.getSizeOfPaths();
                startMagicBrush();
                stickerView.setLocked(true);
                break;
            default:
                break;
        }
    }

    /**
     * Copies the stored properties onto operationTextView so its measurements match the selected
     * sticker: layout width, background, padding, text, spacing, color, alignment, size and
     * typeface.
     */
    public void applyTextProperties() {
        if (textProperties.isFullScreen()) {
            operationTextView.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT));
        }

        // Background color, alpha and rounded corners are applied in steps; the GradientDrawable
        // at the end wins whenever a corner radius is set, and it combines color and alpha.
        if (textProperties.isShowBackground()) {
            if (textProperties.getBackgroundColor() != 0)
                operationTextView.setBackgroundColor(textProperties.getBackgroundColor());
            if (textProperties.getBackgroundAlpha() < 255) {
                int r = Color.red(textProperties.getBackgroundColor());
                int g = Color.green(textProperties.getBackgroundColor());
                int b = Color.blue(textProperties.getBackgroundColor());
                operationTextView.setBackgroundColor(Color.argb(textProperties.getBackgroundAlpha(), r, g, b));
            }
            if (textProperties.getBackgroundBorderRadius() > 0) {
                GradientDrawable drawable = new GradientDrawable();
                drawable.setCornerRadius(SystemUtil.dpToPx(this, textProperties.getBackgroundBorderRadius()));
                int r = Color.red(textProperties.getBackgroundColor());
                int g = Color.green(textProperties.getBackgroundColor());
                int b = Color.blue(textProperties.getBackgroundColor());
                drawable.setColor(Color.argb(textProperties.getBackgroundAlpha(), r, g, b));
                operationTextView.setBackground(drawable);
            }
        }

        // Vertical padding is converted from dp, and is only applied when it is positive.
        if (textProperties.getPaddingHeight() > 0) {
            operationTextView.setPadding(operationTextView.getPaddingLeft(), SystemUtil.dpToPx(this, textProperties.getPaddingHeight()),
                    operationTextView.getPaddingRight(), SystemUtil.dpToPx(this, textProperties.getPaddingHeight()));
        }

        if (textProperties.getPaddingWidth() > 0) {
            operationTextView.setPadding(textProperties.getPaddingWidth(), operationTextView.getPaddingTop(),
                    textProperties.getPaddingWidth(), operationTextView.getPaddingBottom());
        }
        operationTextView.setText(textProperties.getText());
        operationTextView.setLetterSpacing(textProperties.getLetterSpacing());
        operationTextView.setLineSpacing(textProperties.getLineSpacingExtra(), textProperties.getLineSpacingMultiplier());
        // This dp-converted call comes after the raw width padding above, so it decides the
        // horizontal padding that stays.
        operationTextView.setPadding(SystemUtil.dpToPx(this, textProperties.getPaddingWidth()), operationTextView.getPaddingTop(),
                SystemUtil.dpToPx(this, textProperties.getPaddingWidth()), operationTextView.getPaddingBottom());
        operationTextView.setTextColor(textProperties.getTextColor());
        operationTextView.setTextAlignment(textProperties.getTextAlign());
        operationTextView.setTextSize(textProperties.getTextSize());
        operationTextView.setTypeface(textProperties.getTypeface());
        operationTextView.invalidate();
    }

    /**
     * Handles the text tool row. Keyboard reopens the edit dialog for the current sticker, and the
     * other entries switch the visible styling tab, highlighting adapter positions 1 to 5 in font,
     * color, style, background, align order.
     */
    @Override
    public void onTextToolSelected(ToolType type) {
        switch (type) {
            case Keyboard:
                // The sticker is hidden and deselected while the dialog edits a copy of its
                // properties.
                currentTextSticker.setVisible(false);
                stickerView.setHandlingSticker(null);
                textEditDialog = TextEditDialogFragment.showForEditText(this, currentTextSticker.getAddTextProperties(), operationTextView);
                textEditor = new TextEditDialogFragment.TextEditor() {
                    @Override
                    public void onEditCancelled() {
                        // Cancelling with empty text closes the text menu through onBackPressed
                        // and removes the sticker.
                        if (operationTextView.getText().equals("")) {
                            if (toolType == ToolType.TextMenu) {
                                onBackPressed();
                            }
                            stickerView.getStickers().remove(stickerView.getLastHandlingSticker());
                        } else {
                            stickerView.restoreHandlingSticker();
                        }
                    }

                    @Override
                    public void onEditDone(AddTextProperties properties) {
                        textProperties = properties;

                        // Done replaces the sticker with a new one carrying the edited properties,
                        // in the same remove-then-add order as the edit icon path.
                        stickerView.getStickers().remove(stickerView.getLastHandlingSticker());
                        currentTextSticker = new TextSticker(PhotoCollageActivity.this);
                        stickerView.addSticker(currentTextSticker);
                        textTouched = false;
                        refreshTextControls();

                        currentTextSticker.setAddTextProperties(textProperties);
                    }
                };
                textEditDialog.setOnTextEditorListener(textEditor);

                setTextPanelVisibility(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
                break;
            // Each tab highlights its own tool position and shows only its own panel.
            case Font:
                addTextToolsAdapter.setSelectedPosition(1);
                setTextPanelVisibility(View.VISIBLE, View.GONE, View.GONE,
                        View.GONE, View.GONE);
                break;
            case ColorText:
                addTextToolsAdapter.setSelectedPosition(2);
                setTextPanelVisibility(View.GONE, View.VISIBLE, View.GONE,
                        View.GONE, View.GONE);
                break;
            case Style:
                addTextToolsAdapter.setSelectedPosition(3);
                setTextPanelVisibility(View.GONE, View.GONE,
                        View.VISIBLE, View.GONE, View.GONE);
                break;
            case BG:
                addTextToolsAdapter.setSelectedPosition(4);
                setTextPanelVisibility(View.GONE, View.GONE,
                        View.GONE, View.VISIBLE, View.GONE);
                break;
            case Align:
                addTextToolsAdapter.setSelectedPosition(5);
                setTextPanelVisibility(View.GONE, View.GONE,
                        View.GONE, View.GONE, View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Picking a category scrolls the sub-filter row to that category's first filter.
     */
    @Override
    public void onCategorySelected(Filter filter, int pos) {
        filterSubCategoryAdapter.scrollToFilter(filter);
    }

    /**
     * Layout pick: a fresh layout is parsed from the item's generated info, so the view gets its
     * own instance instead of sharing the list item's object.
     */
    @Override
    public void onItemClick(PhotoCollageLayout photoCollageLayout, int position) {
        // The parsed copy is what puzzleView receives; it is this instance that onBackPressed
        // compares with collageLayout.
        PhotoCollageLayout newLayout = PhotoCollageLayoutParser.parse(photoCollageLayout.generateInfo());
        photoCollageLayout.setRadian(puzzleView.getPieceRadian());
        photoCollageLayout.setPadding(puzzleView.getPiecePadding());
        puzzleView.updateLayout(newLayout);
    }

    /**
     * Loads every text control from textProperties. Callers clear textTouched first, so the
     * setProgress and setChecked calls here fire their listeners but the listeners return early
     * and do not write back.
     */
    public void refreshTextControls() {
        fontsAdapter.setSelectedPosition(textProperties.getFontIndex());
        textColorAdapter.setSelectedPosition(textProperties.getTextColorIndex());
        textOpacitySeekBar.setProgress(255 - textProperties.getTextAlpha());
        opacityValueText.setText(String.valueOf(255 - textProperties.getTextAlpha()));

        borderColorAdapter.setSelectedPosition(textProperties.getTextBorderColorIndex());
        shadowColorAdapter.setSelectedPosition(textProperties.getTextShadowColorIndex());
        borderWidthSeekBar.setProgress(textProperties.getTextBorderWidth());
        borderValueText.setText(String.valueOf(textProperties.getTextBorderWidth()));
        // The stored shadow offset maps back to the angle bar: dx 0 gives 15, and dx -5 gives 10.
        if (textProperties.getTextShadowDx() == 0) {
            shadowAngleSeekBar.setProgress(15);
        } else {
            shadowAngleSeekBar.setProgress(textProperties.getTextShadowDx() + 15);
        }
        shadowAngleValue.setText(String.valueOf(textProperties.getTextShadowDx()));
        shadowBlurSeekBar.setProgress(textProperties.getTextShadowBlur());
        shadowBlurValue.setText(String.valueOf(textProperties.getTextShadowBlur()));

        bgColorAdapter.setSelectedPosition(textProperties.getBackgroundColorIndex());
        fullScreenCheckBox.setChecked(textProperties.isFullScreen());
        // Opacity bars show transparency: alpha 200 is shown as 55.
        bgOpacitySeekBar.setProgress(255 - textProperties.getBackgroundAlpha());
        bgOpacityValue.setText(String.valueOf(255 - textProperties.getBackgroundAlpha()));
        borderRadiusSeekBar.setProgress(textProperties.getBackgroundBorderRadius());
        borderRadiusValue.setText(String.valueOf(textProperties.getBackgroundBorderRadius()));
        bgHeightSeekBar.setProgress(textProperties.getPaddingHeight());
        bgHeightValue.setText(String.valueOf(textProperties.getPaddingHeight()));
        bgWidthSeekBar.setProgress(textProperties.getPaddingWidth());
        bgWidthValue.setText(String.valueOf(textProperties.getPaddingWidth()));

        updateAlignmentIcons(textProperties);
        letterSpacingSeekBar.setProgress((int) (textProperties.getLetterSpacing() * 100.0));
        spacingValue.setText(String.valueOf((int) (textProperties.getLetterSpacing() * 100.0)));

        lineGapSeekBar.setProgress(textProperties.getLineSpacing());
        lineGapValue.setText(String.valueOf(textProperties.getLineSpacing()));

    }

    /**
     * The cropped bitmap replaces the piece currently selected in puzzleView.
     */
    @Override
    public void onPhotoCropped(Bitmap bitmap) {
        puzzleView.replace(bitmap, "");
    }

    /**
     * Once the storage permission is granted, the save runs the same way saveCollage does.
     */
    @Override
    public void onPermissionResult(boolean isGranted, String permission) {
        if (isGranted) {
            mainFrame.setDrawingCacheEnabled(true);
            new SavePhotoCollageAsFile().execute(mainFrame.getDrawingCache());
        }
    }

    /**
     * Saves the collage if permissions are already granted. Otherwise it returns, and
     * onPermissionResult starts the save once they are granted.
     */
    public void saveCollage() {

        // PermissionsUtils.checkPermissions returns false when something still has to be granted.
        if (!PermissionsUtils.checkPermissions(this))
            return;

        // Enabling the drawing cache makes getDrawingCache return a bitmap of the whole frame,
        // including stickers and brush strokes. onPostExecute turns it off again.
        mainFrame.setDrawingCacheEnabled(true);
        new SavePhotoCollageAsFile().execute(mainFrame.getDrawingCache());

    }

    /**
     * The photo-based background tab: the adapter is built from the current piece drawables, and
     * picking one gives a blurred copy of that photo in onBackgroundSelected.
     */
    public void showBackgroundPanel() {
        List<Drawable> pDrawables = new ArrayList<>();
        for (PhotoCollagePiece piece : puzzleView.getPhotoCollagePieces()) {
            pDrawables.add(piece.getDrawable());
        }
        // A new adapter is made each time, so the list always reflects the current photos after
        // replace, crop or filter.
        PhotoCollageBackgroundAdapter bgAdapter = new PhotoCollageBackgroundAdapter(getApplicationContext(), PhotoCollageActivity.this, pDrawables);
        bgAdapter.setSelectedSquareIndex(-1);
        backgroundList.setAdapter(bgAdapter);
        backgroundList.setVisibility(View.VISIBLE);
        blurTab.setTextColor(getResources().getColor(com.tormero.collage.photoeditor.R.color.colorAccent));

        colorBackgroundPanel.setVisibility(View.GONE);
        colorTab.setBackgroundResource(0);
        colorTab.setTextColor(getResources().getColor(com.tormero.collage.photoeditor.R.color.fontColor));

        backgroundsPanel.setVisibility(View.GONE);
        patternTab.setBackgroundResource(0);
        patternTab.setTextColor(getResources().getColor(com.tormero.collage.photoeditor.R.color.fontColor));
    }

    /**
     * Shows the color tab with both color lists scrolled to the start and nothing highlighted.
     */
    public void showColorBackground() {
        colorBackgroundPanel.setVisibility(View.VISIBLE);
        colorTab.setTextColor(getResources().getColor(com.tormero.collage.photoeditor.R.color.colorAccent));

        // The two lists share one adapter class; the second is built with the extra true flag in
        // onCreate.
        solidColorRecycler.scrollToPosition(0);
        ((PhotoCollageBackgroundAdapter) solidColorRecycler.getAdapter()).setSelectedSquareIndex(-1);
        solidColorRecycler.getAdapter().notifyDataSetChanged();

        bgRadianRecycler.scrollToPosition(0);
        ((PhotoCollageBackgroundAdapter) bgRadianRecycler.getAdapter()).setSelectedSquareIndex(-1);
        bgRadianRecycler.getAdapter().notifyDataSetChanged();

        backgroundList.setVisibility(View.GONE);
        blurTab.setBackgroundResource(0);
        blurTab.setTextColor(getResources().getColor(com.tormero.collage.photoeditor.R.color.fontColor));

        backgroundsPanel.setVisibility(View.GONE);
        patternTab.setBackgroundResource(0);
        patternTab.setTextColor(getResources().getColor(com.tormero.collage.photoeditor.R.color.fontColor));
    }

    /**
     * Shows the pattern tab at its category list, hiding any sub-pattern list left open from
     * earlier.
     */
    public void showPatternBackground() {
        subPatternPanel.setVisibility(View.GONE);
        backgroundsPanel.setVisibility(View.VISIBLE);
        backgroundPanel.setVisibility(View.VISIBLE);
        backgroundRecycler.scrollToPosition(0);

        patternTab.setTextColor(getResources().getColor(com.tormero.collage.photoeditor.R.color.colorAccent));

        colorBackgroundPanel.setVisibility(View.GONE);
        colorTab.setBackgroundResource(0);
        colorTab.setTextColor(getResources().getColor(com.tormero.collage.photoeditor.R.color.fontColor));
        backgroundList.setVisibility(View.GONE);
        blurTab.setBackgroundResource(0);
        blurTab.setTextColor(getResources().getColor(com.tormero.collage.photoeditor.R.color.fontColor));
    }

    // ratio: position in the aspect ratio list (1:1, 4:3, 3:4, 5:4, 4:5, 3:2, 2:3, 9:16, 16:9)
    public void applyRatio(int ratio) {
        try {
            // Portrait ratios are fitted to the height left after 194 dp for the bars below;
            // landscape ratios use the full width.
            int containerWidth = screenWidth;
            // Example: 2340 px usable height at a density of 2.75 leaves 2340 - 533 = 1807 px.
            int containerHeight = screenHeight - dpToPx(194);
            switch (ratio) {
                case 0:
                    frameHeight = frameWidth = screenWidth;
                    break;
                case 1:
                    frameWidth = containerWidth;
                    // Division happens before multiplication, so the result is rounded down to a
                    // multiple of the ratio: width 1080 gives 1080 / 4 * 3 = 810.
                    frameHeight = containerWidth / 4 * 3;
                    break;
                case 2:
                    frameWidth = containerHeight / 4 * 3;
                    frameHeight = containerHeight;
                    break;
                case 3:
                    frameWidth = containerWidth;
                    frameHeight = containerWidth / 5 * 4;
                    break;
                case 4:
                    frameWidth = containerHeight / 5 * 4;
                    frameHeight = containerHeight;
                    break;
                case 5:
                    frameWidth = containerWidth;
                    frameHeight = containerWidth / 3 * 2;
                    break;
                case 6:
                    frameHeight = containerHeight;
                    frameWidth = containerHeight * 2 / 3;
                    break;
                case 7:
                    frameWidth = containerHeight / 16 * 9;
                    frameHeight = containerHeight;
                    break;
                case 8:
                    frameWidth = containerWidth;
                    // Example: width 1080 gives 1080 / 16 = 67, then 67 * 9 = 603, slightly short
                    // of the exact 607.5.
                    frameHeight = containerWidth / 16 * 9;
                    break;
                default:
                    break;
            }

            // The frame animates from its current layout size to the target less 10 dp;
            // RatioAnimation is given both sizes.
            Animation animation = new RatioAnimation(mainFrame, mainFrame.getLayoutParams().width,
                    mainFrame.getLayoutParams().height, (float) frameWidth - dpToPx(10), (float) frameHeight - dpToPx(10));
            animation.setDuration(300);
            mainFrame.startAnimation(animation);

            // The collage view is set directly to the target size less 10 dp and centered, so it
            // fits inside the animating frame.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(frameWidth - dpToPx(10), frameHeight - dpToPx(10));
            layoutParams.gravity = Gravity.CENTER;
            puzzleView.setLayoutParams(layoutParams);
        } catch (Exception e) {
        }

    }

    /**
     * While loading, FLAG_NOT_TOUCHABLE makes the window ignore touches, so no edits can start
     * during a save, blur or filter.
     */
    public void showLoading(boolean flag) {
        if (flag) {
            // Both arguments name the same flag because setFlags takes the value and the mask.
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            loadingLayout.setVisibility(View.VISIBLE);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Handles the selected piece's tools. Filter and crop open dialogs on the piece's bitmap, and
     * their results return through onFilterSaved and onPhotoCropped, which replace the piece.
     * Replace opens the picker, and flips and rotate act on the view directly.
     */
    @Override
    public void onPieceFuncSelected(ToolType type) {
        switch (type) {
            case FILTER:
                try {
                    // The cast fails if the piece's drawable is not a BitmapDrawable, and the
                    // exception is caught, so the dialog simply does not open.
                    FilterDialogFragment.newInstance(this, this, ((BitmapDrawable) puzzleView.getHandlingPiece().getDrawable()).getBitmap());
                } catch (Exception e) {
                }
                break;
            case REPLACE:
                openPictureSelector();
                break;
            case H_FLIP:
                puzzleView.flipHorizontally();
                break;
            case V_FLIP:
                puzzleView.flipVertically();
                break;
            case ROTATE:
                // Each tap adds a quarter turn; four taps bring the piece back to its start.
                puzzleView.rotate(90.0F);
                break;
            case CROP:
                CropDialogFragment.newInstance(this, this, ((BitmapDrawable) puzzleView.getHandlingPiece().getDrawable()).getBitmap());
                break;
            default:
                break;
        }
    }

    /**
     * The save control row is shown only while no panel is open; each panel hides it on opening
     * and shows it on close.
     */
    public void showSaveControl() {
        saveControlPanel.setVisibility(View.VISIBLE);
    }

    public void hideSaveControl() {
        saveControlPanel.setVisibility(View.GONE);
    }

    /**
     * Keeps the category row highlight in step as the sub-filter row scrolls.
     */
    @Override
    public void onFilterIndexChanged(int pos) {
        filterCategoryAdapter.setSelectedPosition(pos);
    }

    /**
     * The filtered bitmap from the piece's filter dialog replaces the selected piece.
     */
    @Override
    public void onFilterSaved(Bitmap bitmap) {
        puzzleView.replace(bitmap, "");
    }

    /**
     * Results from the download screens. Both cancel and OK refetch the downloaded list, since the
     * store may have added items.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            // On cancel, stickers get launchSource set to the cancel action so FetchStickerData
            // returns the pager to its last page.
            if (requestCode == patternMarketDownloadRequestCode) {
                new FetchBackGroundData().execute();
            } else if (requestCode == stickerMarketDownloadRequestCode) {
                launchSource = Constants.storeCancelAction;
                fetchStickerData();
            }
            return;
        }
        // On OK, the store reports where it was opened from and the name of the item picked; the
        // fetch tasks select that item once the list is rebuilt.
        if (requestCode == patternMarketDownloadRequestCode) {
            launchSource = data.getStringExtra(Constants.fromExtraKey);
            selectedItemName = data.getStringExtra(Constants.effectPathKey);
            new FetchBackGroundData().execute();
        } else if (requestCode == stickerMarketDownloadRequestCode) {
            launchSource = data.getStringExtra(Constants.fromExtraKey);
            selectedItemName = data.getStringExtra(Constants.effectPathKey);
            fetchStickerData();
        }
        // Results with other request codes reach super here; cancelled results return earlier and
        // never reach it.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {

        // A null toolType means the exit dialog was shown from NONE. Every back press shows the
        // dialog again until its "no" or "save" sets NONE.
        if (toolType == null) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(getResources().getString(com.tormero.collage.photoeditor.R.string.alert_Title_text));
            alertDialog.setMessage(getResources().getString(com.tormero.collage.photoeditor.R.string.alert_Supporting_text));
            alertDialog.setPositiveButton("是", (dialog, which) -> {
                PhotoCollageActivity.this.finish();
                Helper.slideRightTransition(hostActivity);
            });
            alertDialog.setNegativeButton("不", (dialog, which) -> {
                toolType = ToolType.NONE;
                dialog.dismiss();
            });
            alertDialog.setNeutralButton("保存", (dialog, which) -> {
                toolType = ToolType.NONE;
                dialog.dismiss();
                saveCollage();
            });
            alertDialog.setCancelable(false);
            alertDialog.show();
            return;
        }
        try {
            // Each case closes its panel, restores the snapshot taken when the panel opened,
            // returns to the main tools and sets toolType to NONE.
            switch (toolType) {
                case LAYOUT:
                case BORDER:
                case RATIO:
                    slideDown(changeLayoutPanel);
                    slideUp(toolsRecycler);
                    showSaveControl();

                    // An unsaved layout pick goes back to the layout of the last save.
                    if (puzzleView.getPhotoCollageLayout() != collageLayout) {
                        puzzleView.updateLayout(collageLayout);
                    }
                    // Padding and radius go back to the committed values even when only the ratio
                    // was changed.
                    puzzleView.setPiecePadding(savedPiecePadding);
                    puzzleView.setPieceRadian(savedPieceRadian);

                    toolType = ToolType.NONE;
                    getWindowManager().getDefaultDisplay().getSize(new Point());
                    // Re-applying the committed ratio resizes the frame and makes it the live
                    // ratioIndex again.
                    onNewAspectRatioSelected(null, savedRatioIndex);
                    puzzleView.setRatioPosition(ratioPosition);
                    ratioAdapter.setSelectedPosition(savedRatioIndex);
                    break;
                case FILTER:
                    slideUp(toolsRecycler);
                    slideDown(filterPanel);
                    // Restores the drawables captured when FILTER opened.
                    for (int i = 0; i < pieceDrawables.size(); i++) {
                        puzzleView.getPhotoCollagePieces().get(i).setDrawable(pieceDrawables.get(i));
                    }
                    puzzleView.invalidate();
                    showSaveControl();
                    toolType = ToolType.NONE;
                    break;
                // Closing the sticker panel keeps the stickers that were added. Only the panel,
                // selection and add button are reset.
                case STICKER:
                    slideUp(stickerListPanel);
                    slideDown(stickerPanel);
                    addStickerButton.setVisibility(View.GONE);

                    stickerView.setHandlingSticker(null);
                    slideUp(toolsRecycler);

                    toolType = ToolType.NONE;
                    showSaveControl();
                    break;
                // Closing the text panel keeps the text stickers and only clears the selection.
                case TEXT:
                    if (!stickerView.getStickers().isEmpty()) {
                        stickerView.setHandlingSticker(null);
                    }

                    stickerView.setHandlingSticker(null);
                    slideUp(toolsRecycler);
                    slideDown(addTextPanel);
                    showSaveControl();

                    toolType = ToolType.NONE;
                    break;
                // The background snapshot decides how the background is put back: a color value in
                // mode 0, a bitmap drawable in mode 2, or a drawable or resource id in mode 1.
                case BACKGROUND:
                    slideUp(toolsRecycler);
                    slideDown(changeBackgroundPanel);

                    // This reverses whatever the user picked while the panel was open, including a
                    // blur or tiled pattern.
                    if (backgroundSquare.isColor) {
                        puzzleView.setBackgroundResourceMode(0);
                        puzzleView.setBackgroundColor(backgroundSquare.drawableId);
                    } else if (backgroundSquare.isBitmap) {
                        puzzleView.setBackgroundResourceMode(2);
                        puzzleView.setBackground(backgroundSquare.drawable);
                    } else {
                        puzzleView.setBackgroundResourceMode(1);
                        if (backgroundSquare.drawable != null) {
                            puzzleView.setBackground(backgroundSquare.drawable);
                        } else {
                            puzzleView.setBackgroundResource(backgroundSquare.drawableId);
                        }
                    }
                    showSaveControl();

                    toolType = ToolType.NONE;
                    break;
                // Backing out of the brush discards the strokes drawn since it was opened.
                case BRUSH:
                    exitBrushMode(true);
                    break;
                // Closing the piece tools clears the margins added when a piece was selected, and
                // deselects the piece so its highlight is no longer drawn.
                case PIECE:
                    slideDown(pieceControlRecycler);
                    slideUp(toolsRecycler);
                    showSaveControl();

                    // The cast assumes the piece tool row sits in a ConstraintLayout.
                    ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams) pieceControlRecycler.getLayoutParams();
                    layoutParams.bottomMargin = 0;
                    pieceControlRecycler.setLayoutParams(layoutParams);

                    toolType = ToolType.NONE;
                    puzzleView.setHandlingPiece(null);
                    puzzleView.setPreviousHandlingPiece(null);
                    puzzleView.invalidate();
                    break;
                // The text menu backs out as TEXT, so the recursive call runs the TEXT case that
                // closes the panel.
                case TextMenu:
                    toolType = ToolType.TEXT;
                    onBackPressed();
                    break;
                // On the main tool bar, back asks whether to leave. The positive button finishes
                // the screen, the negative one stays, and the neutral one saves.
                case NONE:
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                    alertDialog.setTitle(getResources().getString(com.tormero.collage.photoeditor.R.string.alert_Title_text));
                    alertDialog.setMessage(getResources().getString(com.tormero.collage.photoeditor.R.string.alert_Supporting_text));
                    alertDialog.setPositiveButton("是", (dialog, which) -> {
                        PhotoCollageActivity.this.finish();
                        Helper.slideRightTransition(hostActivity);
                    });
                    alertDialog.setNegativeButton("不", (dialog, which) -> {
                        toolType = ToolType.NONE;
                        dialog.dismiss();
                    });
                    alertDialog.setNeutralButton("保存", (dialog, which) -> {
                        toolType = ToolType.NONE;
                        dialog.dismiss();
                        saveCollage();
                    });
                    alertDialog.setCancelable(false);
                    alertDialog.show();
                    // Null marks that the exit dialog is up (see the check at the top); "no" and
                    // "save" set NONE again.
                    toolType = null;
                    break;
                default:
                    super.onBackPressed();
                    break;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Sets up the screen: reads the intent, builds the collage from the photo count, wires every
     * panel and listener, hides the panels after layout and starts loading photos, stickers and
     * patterns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.tormero.collage.photoeditor.R.layout.photo_collage_layout);

        pictureSelectorUIStyle = PictureSelectorUIStyle.ofDefaultStyle();

        // Before Android O the window is told not to resize for the keyboard, so the collage does
        // not move while the text dialog is open.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }

        // Resource display metrics give the width used as the Picasso resize target.
        displayWidth = getResources().getDisplayMetrics().widthPixels;
        displayHeight = getResources().getDisplayMetrics().heightPixels;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        // The navigation bar height is subtracted, so applyRatio fits the frame to the space the
        // window can really use.
        screenHeight = displayMetrics.heightPixels - getNavigationBarHeight();

        // The frame starts square at screen width, matching applyRatio(0) further down.
        frameWidth = frameHeight = screenWidth;

        // Listener that would request a rewarded ad after ads initialise, choosing the remote
        // config unit id when set and the string resource otherwise.
        OnInitializationCompleteListener onInitializationCompleteListener = initializationStatus -> {
            if (MyRemoteConfig.getInstance().getRewardedInterstitialAdId() != null) {
                loadRewardedAd(MyRemoteConfig.getInstance().getRewardedInterstitialAdId());
            } else {
                loadRewardedAd(getResources().getString(com.tormero.collage.photoeditor.R.string.admob_rewarded_interstitial_ads));
            }
        };
        // Same choice for the save interstitial: the remote config id when present, the built-in
        // resource otherwise.
        if (MyRemoteConfig.getInstance().getCollageSaveInterstitialAdId() != null) {
            loadInterstitialAd(MyRemoteConfig.getInstance().getCollageSaveInterstitialAdId());
        } else {
            loadInterstitialAd(getResources().getString(com.tormero.collage.photoeditor.R.string.admob_collage_save_interstitial_ads));
        }

        watermarkView = findViewById(R.id.txtWatermark);

        if (1 == 1) {
            watermarkView.setVisibility(View.GONE);
        }

        mainFrame = findViewById(R.id.framelayoutmain);
        loadingLayout = findViewById(R.id.loadingView);
        puzzleView = findViewById(R.id.puzzle_view);
        stickerView = findViewById(R.id.stickerView);
        puzzleWrapper = findViewById(R.id.wrapPuzzleView);
        filterPanel = findViewById(R.id.filterLayout);
        filterCategoryRecycler = findViewById(R.id.rvFilterCat);
        filterRecycler = findViewById(R.id.rvFilterView);

        // Filter category and sub-filter rows scroll horizontally; their adapters are created each
        // time the filter panel opens.
        filterCategoryRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        filterRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        toolsRecycler = findViewById(R.id.rvConstraintTools);

        toolsRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        toolsRecycler.setAdapter(editingToolsAdapter);

        pieceControlRecycler = findViewById(R.id.rvPieceControl);
        pieceControlRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        pieceControlRecycler.setAdapter(pieceToolsAdapter);
        borderSeekBar = findViewById(R.id.sk_border);
        // Both bars share borderSeekBarListener, which uses the bar id to decide between padding
        // and radius.
        borderSeekBar.setOnSeekBarChangeListener(borderSeekBarListener);
        pieceRadiusSeekBar = findViewById(R.id.sk_border_radius);
        pieceRadiusSeekBar.setOnSeekBarChangeListener(borderSeekBarListener);

        // Must be present: the next lines call size() on it to choose the layout family.
        selectedPaths = getIntent().getStringArrayListExtra("KEY_DATA_RESULT");
        launchSource = getIntent().getStringExtra(Constants.fromExtraKey);
        // The first layout of the family for this photo count is the starting layout.
        collageLayout = PhotoCollageUtils.getPhotoCollageLayouts(selectedPaths.size()).get(0);
        stickerPager = findViewById(R.id.sticker_viewpaper);
        stickerTabLayout = findViewById(R.id.recycler_tab_layout);
        puzzleView.setPhotoCollageLayout(collageLayout);
        puzzleView.setNeedDrawLine(false);
        puzzleView.setNeedDrawOuterLine(false);
        puzzleView.setLineSize(4);
        // Starting piece padding of 6 and corner radius of 15; these are also the first restore
        // values for the layout panel.
        puzzleView.setPiecePadding(6.0F);
        puzzleView.setPieceRadian(15.0F);
        puzzleView.setLineColor(getResources().getColor(com.tormero.collage.photoeditor.R.color.white));
        puzzleView.setSelectedLineColor(getResources().getColor(com.tormero.collage.photoeditor.R.color.colorAccent));
        puzzleView.setHandleBarColor(getResources().getColor(com.tormero.collage.photoeditor.R.color.colorAccent));
        puzzleView.setAnimateDuration(300);
        // Tapping a piece opens the piece tool row. It ignores repeat selections while that row is
        // open, and closes any other panel through onBackPressed first.
        puzzleView.setOnPieceSelectedListener(new PhotoCollageView.OnPieceSelectedListener() {
            @Override
            public void onPieceSelected(PhotoCollagePiece piece, int pieceIndex) {
                // Already in piece mode, the row is open and only the selected piece changes,
                // which the view handles itself.
                if (toolType == ToolType.PIECE) {
                    return;
                }
                if (toolType != ToolType.NONE) {
                    onBackPressed();
                }
                slideDown(toolsRecycler);
                slideUp(pieceControlRecycler);
                hideSaveControl();

                // The row gets 10 dp margins while open; closing sets the bottom margin back to 0.
                ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams) pieceControlRecycler.getLayoutParams();
                layoutParams.bottomMargin = SystemUtil.dpToPx(getApplicationContext(), 10);
                layoutParams.leftMargin = SystemUtil.dpToPx(getApplicationContext(), 10);
                layoutParams.rightMargin = SystemUtil.dpToPx(getApplicationContext(), 10);
                pieceControlRecycler.setLayoutParams(layoutParams);

                toolType = ToolType.PIECE;
            }
        });

        // Deselecting a piece closes the piece tools only when they are the open panel.
        puzzleView.setOnPieceUnSelectedListener(new PhotoCollageView.OnPieceUnSelectedListener() {
            @Override
            public void onPieceUnSelected() {
                if (toolType != ToolType.PIECE) {
                    return;
                }

                slideDown(pieceControlRecycler);
                slideUp(toolsRecycler);
                showSaveControl();

                ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams) pieceControlRecycler.getLayoutParams();
                layoutParams.bottomMargin = 0;
                pieceControlRecycler.setLayoutParams(layoutParams);
                toolType = ToolType.NONE;
            }
        });
        saveControlPanel = findViewById(R.id.saveControl);

        // Posting waits until the view is attached and measured, so the collage areas have their
        // sizes when the pieces are added.
        puzzleView.post(new Runnable() {
            @Override
            public void run() {
                loadPhotoPieces();
            }
        });

        findViewById(R.id.exitEditMode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The close and save buttons of the layout, sticker, filter, background and text panels
        // all go through toolClickListener.
        findViewById(R.id.imgCloseLayout).setOnClickListener(toolClickListener);
        findViewById(R.id.imgSaveLayout).setOnClickListener(toolClickListener);
        findViewById(R.id.imgCloseSticker).setOnClickListener(toolClickListener);
        findViewById(R.id.imgCloseFilter).setOnClickListener(toolClickListener);
        findViewById(R.id.imgCloseBackground).setOnClickListener(toolClickListener);
        findViewById(R.id.imgSaveSticker).setOnClickListener(toolClickListener);
        findViewById(R.id.imgCloseText).setOnClickListener(toolClickListener);
        findViewById(R.id.imgSaveText).setOnClickListener(toolClickListener);
        findViewById(R.id.imgSaveFilter).setOnClickListener(toolClickListener);
        findViewById(R.id.imgSaveBackground).setOnClickListener(toolClickListener);
        brushPanel = findViewById(R.id.brushLayout);
        brushView = findViewById(R.id.brushView);
        modeButton = findViewById(R.id.btnMode);
        patternBrushRecycler = findViewById(R.id.rvPatternBush);
        brushColorRecycler = findViewById(R.id.rvColorBush);
        magicBrushRecycler = findViewById(R.id.rvMagicBush);
        llLineMode = findViewById(R.id.llLineMode);
        magicIcon = findViewById(R.id.ivMagic);
        lineIcon = findViewById(R.id.ivLine);
        dashIcon = findViewById(R.id.ivDash);
        neonIcon = findViewById(R.id.ivNeon);
        eraseIcon = findViewById(R.id.ivErase);
        brushSizeSeekBar = findViewById(R.id.brushSize);
        eraseSizeSeekBar = findViewById(R.id.eraseSize);
        lineIcon.setOnClickListener(toolClickListener);
        dashIcon.setOnClickListener(toolClickListener);
        magicIcon.setOnClickListener(toolClickListener);
        neonIcon.setOnClickListener(toolClickListener);
        eraseIcon.setOnClickListener(toolClickListener);
        modeButton.setOnClickListener(toolClickListener);
        (findViewById(R.id.redo)).setOnClickListener(toolClickListener);
        (findViewById(R.id.undo)).setOnClickListener(toolClickListener);
        (findViewById(R.id.imgSaveBrush)).setOnClickListener(toolClickListener);
        (findViewById(R.id.imgCloseBrush)).setOnClickListener(toolClickListener);
        // The activity is the listener for both size bars. onProgressChanged tells them apart by
        // id.
        eraseSizeSeekBar.setOnSeekBarChangeListener(this);
        brushSizeSeekBar.setOnSeekBarChangeListener(this);
        brushSavePanel = findViewById(R.id.brushSaveControl);

        // A start of 20 sets brush size 30 and eraser size 20 through the size listener.
        brushSizeSeekBar.setProgress(20);
        eraseSizeSeekBar.setProgress(20);
        // Array order must match the position numbers the start methods pass to
        // setBrushPanelVisibility.
        modeIcons = new ImageView[]{magicIcon, lineIcon, dashIcon, neonIcon, eraseIcon};
        downloadStickerPanel = findViewById(R.id.llDownloadMoreSticker);
        downloadStickerPanel.setOnClickListener(toolClickListener);
        changeLayoutPanel = findViewById(R.id.changeLayoutLayout);
        borderPanel = findViewById(R.id.change_border);
        changeLayoutTab = findViewById(R.id.tv_change_layout);
        changeLayoutTab.setOnClickListener(toolClickListener);
        changeBorderTab = findViewById(R.id.tv_change_border);
        changeBorderTab.setOnClickListener(toolClickListener);
        changeRatioTab = findViewById(R.id.tv_change_ratio);
        changeRatioTab.setOnClickListener(toolClickListener);
        colorTab = findViewById(R.id.tv_color);
        colorTab.setOnClickListener(toolClickListener);
        colorBackgroundPanel = findViewById(R.id.llColorBackground);
        blurTab = findViewById(R.id.tv_blur);
        blurTab.setOnClickListener(toolClickListener);
        patternTab = findViewById(R.id.tv_pattern);
        patternTab.setOnClickListener(toolClickListener);

        PhotoCollageAdapter photoCollageAdapter = new PhotoCollageAdapter(getContext());

        puzzleListRecycler = findViewById(R.id.puzzleList);
        puzzleListRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        puzzleListRecycler.setAdapter(photoCollageAdapter);
        // The layout list offers every layout for the same photo count as the starting one.
        photoCollageAdapter.refreshData(PhotoCollageUtils.getPhotoCollageLayouts(selectedPaths.size()), null);
        photoCollageAdapter.setOnItemClickListener(this);

        // Ratio picks come back through onNewAspectRatioSelected; index 0, the square ratio, is
        // highlighted first.
        ratioAdapter = new AspectRatioPreviewAdapter(true,this);
        ratioAdapter.setListener(this);
        ratioRecycler = findViewById(R.id.radioLayout);
        ratioRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        ratioRecycler.setAdapter(ratioAdapter);
        ratioAdapter.setSelectedPosition(savedRatioIndex);

        stickerListPanel = findViewById(R.id.wrapStickerList);
        stickerPanel = findViewById(R.id.stickerLayout);
        stickerAlphaSeekBar = findViewById(R.id.stickerAlpha);
        stickerAlphaSeekBar.setVisibility(View.GONE);
        // Sticker alpha follows the bar's progress directly on the selected sticker; with nothing
        // selected the bar does nothing.
        stickerAlphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                Sticker currentSticker = stickerView.getCurrentSticker();

                if (currentSticker != null) {
                    currentSticker.setAlpha(progress);
                }

            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        // Default text properties are the starting point until a sticker is selected or a text
        // entered.
        textProperties = AddTextProperties.getDefaultProperties();
        addTextPanel = findViewById(R.id.addTextLayout);
        textControlPanel = findViewById(R.id.textFilterControl);
        textToolRecycler = findViewById(R.id.rvTextToolControl);
        textToolRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        textToolRecycler.setAdapter(addTextToolsAdapter);
        // The text tool row stays hidden until a text is being styled.
        textToolRecycler.setVisibility(View.GONE);

        fontRecycler = findViewById(R.id.rvFont);
        textColorPanel = findViewById(R.id.textColorLayout);
        textColorRecycler = findViewById(R.id.rvColor);
        textOpacitySeekBar = findViewById(R.id.textColorOpacity);
        opacityValueText = findViewById(R.id.tvOpacity);
        stylePanel = findViewById(R.id.styleLayout);
        borderTab = findViewById(R.id.btnBorder);
        shadowTab = findViewById(R.id.btnShadow);
        borderColorRecycler = findViewById(R.id.rvBorderColor);
        borderWidthSeekBar = findViewById(R.id.textBorderSeekBar);
        borderValueText = findViewById(R.id.tvBorderValue);
        shadowColorRecycler = findViewById(R.id.rvShadowColor);
        shadowAngleSeekBar = findViewById(R.id.textAngleSeekBar);
        shadowBlurSeekBar = findViewById(R.id.textBlurSeekBar);
        shadowAngleValue = findViewById(R.id.tvAngleValue);
        shadowBlurValue = findViewById(R.id.tvBlurValue);
        borderScroll = findViewById(R.id.rlBorder);
        shadowScroll = findViewById(R.id.rlShadow);
        bgPanel = findViewById(R.id.BGLayout);
        bgColorRecycler = findViewById(R.id.rvBGColor);
        bgOpacitySeekBar = findViewById(R.id.BGColorOpacity);
        bgOpacityValue = findViewById(R.id.tvBGOpacityValue);
        fullScreenCheckBox = findViewById(R.id.backgroundFullScreen);
        borderRadiusSeekBar = findViewById(R.id.textBorderRadiusSeekBar);
        borderRadiusValue = findViewById(R.id.tvBorderRadiusValue);
        bgWidthSeekBar = findViewById(R.id.textBGWidthSeekBar);
        bgWidthValue = findViewById(R.id.tvBGWidthValue);
        bgHeightSeekBar = findViewById(R.id.textBGHeightSeekBar);
        bgHeightValue = findViewById(R.id.tvBGHeightValue);
        alignPanel = findViewById(R.id.AlignLayout);
        alignLeftIcon = findViewById(R.id.ivAlignLeft);
        alignCenterIcon = findViewById(R.id.ivAlignCenter);
        alignRightIcon = findViewById(R.id.ivAlignRight);
        letterSpacingSeekBar = findViewById(R.id.textSpacingSeekBar);
        spacingValue = findViewById(R.id.tvSpacingValue);
        lineGapSeekBar = findViewById(R.id.textGapingSeekBar);
        lineGapValue = findViewById(R.id.tvGapingValue);

        saveButton = findViewById(R.id.save);
        // The main save button runs the same path as the exit dialog's save.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveCollage();
            }
        });

        addStickerButton = findViewById(R.id.addNewSticker);
        addStickerButton.setVisibility(View.GONE);
        // Brings the sticker list back up so another sticker can be picked; onStickerClick hides
        // it again.
        addStickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addStickerButton.setVisibility(View.GONE);
                slideUp(stickerListPanel);

            }
        });

        // icons
        BitmapStickerIcon deleteIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, com.tormero.collage.photoeditor.R.drawable.border_cancel_icon),
                0, "REMOVE");
        // Each corner icon gets an event that acts on the selected sticker: delete, zoom, flip,
        // edit and horizontal centering.
        deleteIcon.setIconEvent(new DeleteIconEvent());

        BitmapStickerIcon zoomIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, com.tormero.collage.photoeditor.R.drawable.border_move_icon),
                3, "ZOOM");
        zoomIcon.setIconEvent(new ZoomIconEvent());

        BitmapStickerIcon flipIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, com.tormero.collage.photoeditor.R.drawable.border_flip_icon),
                1, "FLIP");
        flipIcon.setIconEvent(new FlipHorizontallyEvent());

        BitmapStickerIcon editIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, com.tormero.collage.photoeditor.R.drawable.border_edit_icon),
                1, "EDIT");
        editIcon.setIconEvent(new EditTextIconEvent());

        BitmapStickerIcon alignHorizontally = new BitmapStickerIcon(ContextCompat.getDrawable(this, com.tormero.collage.photoeditor.R.drawable.border_center_icon),
                2, "ALIGN_HORIZONTALLY");
        alignHorizontally.setIconEvent(new AlignHorizontallyEvent());

        stickerView.setIcons(Arrays.asList(deleteIcon, zoomIcon, flipIcon, editIcon, alignHorizontally));
        // With constrained set, the sticker view keeps stickers within its bounds.
        stickerView.setConstrained(true);
        stickerView.setOnStickerOperationListener(stickerOperationListener);
        fetchStickerData();
        changeBackgroundPanel = findViewById(R.id.changeBackgroundLayout);
        puzzleLayout = findViewById(R.id.puzzle_layout);
        // Panels start fully transparent so they cannot be seen in their resting place before
        // hideAllPanels slides them out of view.
        changeLayoutPanel.setAlpha(0);
        stickerPanel.setAlpha(0);
        addTextPanel.setAlpha(0);
        brushPanel.setAlpha(0);
        textControlPanel.setAlpha(0);
        filterPanel.setAlpha(0);
        changeBackgroundPanel.setAlpha(0);
        pieceControlRecycler.setAlpha(0);
        // Posting runs hideAllPanels after the first layout, when slideDown can read each panel's
        // real height.
        puzzleLayout.post(() -> hideAllPanels());
        // 800 ms later the panels, now moved out of view, are made opaque again so later slide-ups
        // show them.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                brushPanel.setAlpha(1);
                changeLayoutPanel.setAlpha(1);
                stickerPanel.setAlpha(1);
                filterPanel.setAlpha(1);
                changeBackgroundPanel.setAlpha(1);
                pieceControlRecycler.setAlpha(1);
                addTextPanel.setAlpha(1);
                textControlPanel.setAlpha(1);

            }
        }, 800);
        // Clears any loading overlay and the touch-blocking window flag from the start.
        showLoading(false);
        // The starting background snapshot is plain white as a color, so cancelling before any
        // choice restores white.
        backgroundSquare = new PhotoCollageBackgroundAdapter.SquareView(Color.parseColor("#ffffff"),  "", true);
        solidColorRecycler = findViewById(R.id.colorList);
        solidColorRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
        solidColorRecycler.setHasFixedSize(true);
        // The solid color list and the gradient list share one adapter class; the extra true
        // argument picks the second kind of entries.
        solidColorRecycler.setAdapter(new PhotoCollageBackgroundAdapter(getApplicationContext(), PhotoCollageActivity.this));
        bgRadianRecycler = findViewById(R.id.radianList);
        bgRadianRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
        bgRadianRecycler.setHasFixedSize(true);
        // Picks in either list come back through onBackgroundSelected.
        bgRadianRecycler.setAdapter(new PhotoCollageBackgroundAdapter(getApplicationContext(), PhotoCollageActivity.this, true));
        backgroundList = findViewById(R.id.backgroundList);
        backgroundList.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
        backgroundList.setHasFixedSize(true);
        backgroundsPanel = findViewById(R.id.rlBackgrounds);
        backgroundPanel = findViewById(R.id.llbackround);
        subPatternPanel = findViewById(R.id.llsubpatternbg);
        downloadMorePanel = findViewById(R.id.llDownloadMore);
        backPanel = findViewById(R.id.llback1);
        backgroundRecycler = findViewById(R.id.rvBackground);
        backgroundRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
        backgroundRecycler.setHasFixedSize(true);
        subPatternRecycler = findViewById(R.id.rvSubPatternBackground);
        subPatternRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
        subPatternRecycler.setHasFixedSize(true);

        brushColorRecycler.setLayoutManager(new LinearLayoutManager(PhotoCollageActivity.this, LinearLayoutManager.HORIZONTAL, false));
        brushColorRecycler.setHasFixedSize(true);

        brushColorAdapter = new ColorAdapter(this);
        brushColorRecycler.setAdapter(brushColorAdapter);

        // A color pick sets the brush color directly; the adapter keeps its own selected position,
        // which the mode toggle later re-reads.
        brushColorAdapter.setColorListener(new ColorAdapter.ColorListener() {
            @Override
            public void onColorSelected(int color, int position) {
                brushView.setBrushColor(color);
            }
        });

        magicBrushRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        magicBrushRecycler.setHasFixedSize(true);
        // Magic brush picks come back through onMagicBrushSelected, and pattern picks through
        // onPatternSelected.
        magicBrushRecycler.setAdapter(new MagicBrushAdapter(this, this));
        brushPatternAdapter = new PatternDrawAdapter(this, this);
        patternBrushRecycler.setAdapter(brushPatternAdapter);
        // Starts at the square ratio and makes it the committed ratio position too.
        applyRatio(0);
        ratioPosition = 0;
        puzzleView.setRatioPosition(0);
        // Set after the views exist, because showTextEditor builds new text stickers from
        // currentInstance.
        currentInstance = this;
        toolType = ToolType.NONE;
        // Registers the asset loader the CGE native library uses for any image it needs by name.
        CGENativeLibrary.setLoadImageCallback(imageLoadCallback, null);
        activeInstance = this;
        gpuImage = new GPUImage(this);
        // The back row in the pattern tab goes from sub-patterns back to the category list.
        backPanel.setOnClickListener(view -> {
            subPatternPanel.setVisibility(View.GONE);
            subPatternRecycler.setVisibility(View.GONE);
            backgroundPanel.setVisibility(View.VISIBLE);
        });
        // Opens the pattern download screen; its result is handled under
        // patternMarketDownloadRequestCode.
        downloadMorePanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PhotoCollageActivity.this, Pattern_Sticker_Spiral_Template_DownloadActivity.class);
                intent.putExtra(Constants.resNameKey, Constants.patternName);
                intent.putExtra(Constants.fromExtraKey, Constants.editScreenName);
                startActivityForResult(intent, patternMarketDownloadRequestCode);
                Helper.slideLeftTransition(hostActivity);

            }
        });
        // The pattern list is fetched 1000 ms after start and then built by FetchBackGroundData.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new FetchBackGroundData().execute();
            }
        }, 1000);
        // operationTextView is found before the text setup calls, and their listeners all write
        // through it.
        operationTextView = findViewById(R.id.operationTvCollage);
        setupFonts();
        setupTextColor();
        setupBorderShadowControls();
        setupBackgroundColorControls();
        setupTextControls();

    }

    /**
     * The collage view is reset when the screen is destroyed, with any exception from that
     * ignored.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            this.puzzleView.reset();
        } catch (Exception ignored) {
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Shared size listener for the brush bars. Brush size gets 10 added so it never reaches 0:
     * progress 20 gives 30. Eraser size uses progress as it is.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int id = seekBar.getId();
        if (id == R.id.brushSize) {
            brushView.setBrushSize(progress + 10);
        } else if (id == R.id.eraseSize) {
            brushView.setBrushEraserSize(progress);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Changing the eraser size turns eraser mode back on when the finger lifts.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar.getId() == R.id.eraseSize) {
            brushView.enableEraser();
        }
    }

    /**
     * Applies the chosen ratio at once and makes it the live ratioIndex. savedRatioIndex changes
     * only when the layout panel is saved.
     */
    @Override
    public void onNewAspectRatioSelected(AspectRatio aspectRatio, int position) {

        applyRatio(position);
        ratioIndex = position;
        ratioAdapter.setSelectedPosition(position);
        puzzleView.setRatioPosition(position);
    }

    /**
     * Each sub-filter pick starts a task that re-filters every piece from the drawables captured
     * when the filter panel opened.
     */
    @Override
    public void onSubCategorySelected(SubCategory subFilter, int pos, boolean fromUser) {
        new LoadBitmapWithFilter(subFilter, pos).execute();
    }

    /**
     * The pattern drawable becomes the brush paint used by the line brush in pattern mode.
     */
    @Override
    public void onPatternSelected(Drawable drawable) {
        brushView.setBrushDrawable(drawable);
    }

    /**
     * Moves a view down by its own height. It stays VISIBLE and is only moved out of view, and
     * slideUp brings it back to its place.
     */
    public void slideDown(View view) {
        ObjectAnimator slide = ObjectAnimator.ofFloat(view,
                "translationY", 0, view.getHeight());
        slide.start();

    }

    /**
     * Starts from one height down and moves to the resting place, even if the view was already
     * there.
     */
    public void slideUp(View view) {
        ObjectAnimator slide = ObjectAnimator.ofFloat(view,
                "translationY", view.getHeight(), 0);
        slide.start();
    }

    /**
     * Switches the magic brush to the chosen model.
     */
    @Override
    public void onMagicBrushSelected(DrawBitmapModel model) {

        brushView.setCurrentMagicBrush(model);
    }

    /**
     * Colors the icon of the current alignment with the accent color and the other two with the
     * font color; any other alignment value leaves the icons unchanged.
     */
    public void updateAlignmentIcons(AddTextProperties textProperties) {
        if (textProperties.getTextAlign() == View.TEXT_ALIGNMENT_CENTER) {
            alignRightIcon.setColorFilter(ContextCompat.getColor(this, fontColorRes));
            alignCenterIcon.setColorFilter(ContextCompat.getColor(this, accentColorRes));
            alignLeftIcon.setColorFilter(ContextCompat.getColor(this, fontColorRes));
        } else if (textProperties.getTextAlign() == View.TEXT_ALIGNMENT_TEXT_START) {
            alignRightIcon.setColorFilter(ContextCompat.getColor(this, fontColorRes));
            alignCenterIcon.setColorFilter(ContextCompat.getColor(this, fontColorRes));
            alignLeftIcon.setColorFilter(ContextCompat.getColor(this, accentColorRes));
        } else if (textProperties.getTextAlign() == View.TEXT_ALIGNMENT_TEXT_END) {
            alignRightIcon.setColorFilter(ContextCompat.getColor(this, accentColorRes));
            alignCenterIcon.setColorFilter(ContextCompat.getColor(this, fontColorRes));
            alignLeftIcon.setColorFilter(ContextCompat.getColor(this, fontColorRes));
        }
    }

    /**
     * Applies a background pick. A color sets mode 0 directly. A drawable is blurred in the
     * background with the loading overlay shown, then set in mode 2. Anything else is applied as a
     * resource id in mode 1.
     */
    @Override
    public void onBackgroundSelected(PhotoCollageBackgroundAdapter.SquareView squareView) {

        // The color value is carried in drawableId when isColor is set.
        if (squareView.isColor) {
            puzzleView.setBackgroundColor(squareView.drawableId);
            puzzleView.setBackgroundResourceMode(0);
        } else if (squareView.drawable != null) {
            puzzleView.setBackgroundResourceMode(2);
            // The blur runs off the main thread; onPreExecute and onPostExecute switch the loading
            // overlay on and off around it.
            AsyncTask<Void, Bitmap, Bitmap> asyncTask = new AsyncTask<Void, Bitmap, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Void... params) {
                    return DataBinder.blurBitmap(((BitmapDrawable) squareView.drawable).getBitmap(), 5.0F);
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    showLoading(false);
                    BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                    puzzleView.setBackground(drawable);
                }

                @Override
                protected void onPreExecute() {
                    showLoading(true);
                }
            };

            asyncTask.execute();
        } else {
            // With no drawable, drawableId holds a resource id rather than a color.
            puzzleView.setBackgroundResource(squareView.drawableId);
            puzzleView.setBackgroundResourceMode(1);
        }
    }

    /**
     * Callers check that interstitialAd is not null before calling.
     */
    public void showInterstitialAd() {
        interstitialAd.show(PhotoCollageActivity.this);
    }

    /**
     * Converts dp to pixels with the system density and truncates the result. Example: 194 dp at a
     * density of 2.75 gives 533.
     */
    public int dpToPx(int dps) {
        return (int) (dps * Resources.getSystem().getDisplayMetrics().density);
    }

    private void loadRewardedAd(String adUnitId) {

    }

    /**
     * Returns this activity as a Context for the adapters and the picker.
     */
    public Context getContext() {
        return PhotoCollageActivity.this;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Receives the picker's result and replaces the selected piece with the chosen image.
     */
    private class MyResultCallback implements OnResultCallbackListener<LocalMedia> {
        /**
         * The list given to the constructor is stored in the activity's selectedMedia field.
         */
        public MyResultCallback(List<LocalMedia> mediaList) {
            selectedMedia = mediaList;
        }

        /**
         * Items with missing width or height get them filled in from the file, for images and
         * videos alike, before the paths are read.
         */
        @Override
        public void onResult(List<LocalMedia> result) {
            for (LocalMedia media : result) {
                // Only width and height are fixed up; the other fields of the item are kept as the
                // picker returned them.
                if (media.getWidth() == 0 || media.getHeight() == 0) {
                    if (PictureMimeType.isHasImage(media.getMimeType())) {
                        MediaExtraInfo mediaExtraInfo = MediaUtils.getImageSize(media.getPath());
                        media.setWidth(mediaExtraInfo.getWidth());
                        media.setHeight(mediaExtraInfo.getHeight());
                    } else if (PictureMimeType.isHasVideo(media.getMimeType())) {
                        MediaExtraInfo mediaExtraInfo = MediaUtils.getVideoSize(PictureAppMaster.getInstance().getAppContext(), media.getPath());
                        media.setWidth(mediaExtraInfo.getWidth());
                        media.setHeight(mediaExtraInfo.getHeight());
                    }
                }
            }
            // getMediaPaths keeps the picker's order, and only the first path is used since the
            // picker allows one item.
            ArrayList<String> imageList = getMediaPaths(result);
            if (imageList != null && imageList.size() >= 1) {
                try {
                    // Compressor produces the bitmap from the file; any failure is logged and
                    // reported to Crashlytics, and the piece is left unchanged.
                    Bitmap croppedBitmap = new Compressor(hostActivity).setQuality(0).compressToBitmap(new File(imageList.get(0)));
                    puzzleView.replace(croppedBitmap, "");
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

            }
        }

        @Override
        public void onCancel() {
            Log.i("PictureSelectorTag", "PictureSelector Cancel");
        }
    }

    /**
     * Scales the captured frame to the size chosen in preferences, writes it with
     * FileUtils.saveBitmap, asks the media scanner to index it, and returns the path. A null
     * result means the save failed.
     */
    class SavePhotoCollageAsFile extends AsyncTask<Bitmap, String, String> {

        @Override
        protected String doInBackground(Bitmap... bitmap) {
            File file;

            // Example: a 1070 by 1426 capture gives a ratio of 0.75.
            float ratio = (float) bitmap[0].getWidth() / (float) bitmap[0].getHeight();
            int maxWidth = 2048;
            int maxHeight = 1440;
            // The default "2048" setting allows 2048 on both sides; any other value allows 1440 on
            // both sides.
            if (PreferenceManager.getDefaultSharedPreferences(PhotoCollageActivity.this).getString("photosize", "2048").equals("2048")) {
                maxHeight = 2048;
            } else {
                maxWidth = 1440;
            }
            int savingWidth, savingHeight;

            // A capture already at least as wide as the limit is kept at its size, with no
            // downscaling.
            if (bitmap[0].getWidth() >= maxWidth) {
                savingWidth = bitmap[0].getWidth();
                savingHeight = bitmap[0].getHeight();
            } else if (bitmap[0].getWidth() < bitmap[0].getHeight()) {
                savingHeight = maxHeight;
                savingWidth = Math.round(savingHeight * ratio);
            } else {
                savingWidth = maxWidth;
                savingHeight = Math.round(savingWidth / ratio);
            }

            // One scale per axis maps the capture to the chosen size; createBitmap with filtering
            // set smooths the upscaled pixels.
            Matrix matrix = new Matrix();
            matrix.postScale((float) savingWidth / (float) bitmap[0].getWidth(),
                    (float) savingHeight / (float) bitmap[0].getHeight());
            Bitmap output = Bitmap.createBitmap(bitmap[0], 0, 0, bitmap[0].getWidth(), bitmap[0].getHeight(), matrix, true);
            // The output name comes from a string resource.
            file = FileUtils.saveBitmap(output, getResources().getString(com.tormero.collage.photoeditor.R.string.save_image_name_1), PhotoCollageActivity.this);

            // A failed write gives a null result, which onPostExecute reports as a failed save.
            if (file == null) {
                return null;
            }
            // The scan lets the gallery see the new file; if starting it throws, the save is
            // reported as failed even though the file was written.
            try {
                MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file.getAbsolutePath()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });
            } catch (Exception e) {
                return null;
            }

            return file.getAbsolutePath();
        }

        /**
         * Turns the overlay off and drops the drawing cache. It then opens the share screen,
         * either after the interstitial when one is loaded and still allowed, or right away.
         */
        @Override
        protected void onPostExecute(String result) {
            showLoading(false);
            // Disabling the cache releases the captured bitmap, and the next save creates a fresh
            // one.
            mainFrame.setDrawingCacheEnabled(false);
            if (result == null) {
                Toast.makeText(PhotoCollageActivity.this, "哎呀！出错了", Toast.LENGTH_LONG).show();
                return;
            }
            // The path is stored because the share screen is opened from the ad's dismiss
            // callback, not from here.
            if (interstitialAd != null && shouldShowAd) {
                savedImagePath = result;
                showInterstitialAd();
            } else {
                Intent intent = new Intent(PhotoCollageActivity.this, ShareActivity.class);
                intent.putExtra(Const.IMAGE_PATH, result);
                startActivity(intent);
                Helper.slideLeftTransition(hostActivity);
            }
        }

        @Override
        protected void onPreExecute() {
            showLoading(true);
        }
    }

    ///=====================Filtering=========================
    class LoadBitmapWithFilter extends AsyncTask<Integer, List<Bitmap>, List<Bitmap>> {
        /**
         * Re-filters every piece from the drawables captured when the filter panel opened, so
         * filters replace each other and never stack.
         */
        SubCategory subCategory;
        int position;

        public LoadBitmapWithFilter(SubCategory filter, int pos) {
            subCategory = filter;
            position = pos;
        }

        /**
         * Each piece is filtered from its captured original, in order, so bitmap i belongs to
         * piece i.
         */
        @Override
        protected List<Bitmap> doInBackground(Integer... integers) {
            List<Bitmap> bitmaps = new ArrayList<>();
            for (Drawable drawable : pieceDrawables) {
                bitmaps.add(gpuImage.getBitmapWithFilterApplied(((BitmapDrawable) drawable).getBitmap()));
            }
            return bitmaps;
        }

        /**
         * The filtered bitmaps replace the pieces by index with anti-aliasing and bitmap filtering
         * on; an empty list leaves the pieces alone.
         */
        @Override
        protected void onPostExecute(List<Bitmap> bitmaps) {
            if (bitmaps.size() != 0) {
                for (int i = 0; i < bitmaps.size(); i++) {

                    BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmaps.get(i));
                    drawable.setAntiAlias(true);
                    drawable.setFilterBitmap(true);
                    puzzleView.getPhotoCollagePieces().get(i).setDrawable(drawable);
                }
                puzzleView.invalidate();
            }
            showLoading(false);
        }

        /**
         * The filter is chosen on the UI thread before the work starts. Position 0 is the plain
         * GPUImageFilter, which leaves the photo unchanged. Other positions may need a lookup
         * bitmap read from the assets.
         */
        @Override
        protected void onPreExecute() {
            showLoading(true);
            Bitmap sourceBitmap = null;
            // The asset is read only for real filters; a read failure leaves sourceBitmap null.
            if (position != 0) {
                try (InputStream is = getAssets().open(subCategory.getFilterFile())) {
                    sourceBitmap = BitmapFactory.decodeStream(is);
                } catch (IOException e) {
                    e.getMessage();
                }
            }
            // Position 0 is the no-filter entry, so no lookup image is needed.
            if (position == 0) {
                gpuImage.setFilter(new GPUImageFilter());
            } else {
                // These seven names are built by DataBinder.createFilter from the name alone, with
                // position 0 and no lookup bitmap. All other names get the position and the lookup
                // bitmap read above.
                if (subCategory.getFilterNameFull().equals("Tropic") || subCategory.getFilterNameFull().equals("Valencia") || subCategory.getFilterNameFull().equals("Nashville") || subCategory.getFilterNameFull().equals("BW") || subCategory.getFilterNameFull().equals("Lomo") || subCategory.getFilterNameFull().equals("Autumn") || subCategory.getFilterNameFull().equals("Fresh")) {
                    gpuImage.setFilter(DataBinder.createFilter(hostActivity, 0, null, subCategory.getFilterNameFull()));
                } else {
                    gpuImage.setFilter(DataBinder.createFilter(hostActivity, position, sourceBitmap, subCategory.getFilterNameFull()));
                }
            }
        }
    }

    /**
     * Rebuilds the sticker pager from the sticker folder under the app's files directory. The
     * shared lists are cleared before the scan and filled after it. When the screen was opened
     * from somewhere other than the main screen, the pager then jumps to the requested or previous
     * page.
     */
    public class FetchStickerData extends AsyncTask<Void, Void, Void> {

        /**
         * DataBinder.fetchStickerData fills DataBinder.stickerCategories, which onPostExecute
         * copies into Constants.downloadedStickers.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            new DataBinder.fetchStickerData().fetch(PhotoCollageActivity.this.getFilesDir() + "/Sticker");
            return null;
        }

        /**
         * The pager adapter reads Constants.downloadedStickers live, so each page shows one
         * category's stickers in a four-column grid.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Both lists were cleared in onPreExecute, so each run rebuilds from scratch instead
            // of adding duplicates.
            Constants.downloadedStickers.addAll(DataBinder.stickerCategories);
            PagerAdapter adapter = new PagerAdapter() {
                @Override
                public int getCount() {
                    return Constants.downloadedStickers.size();
                }

                @Override
                public boolean isViewFromObject(View view, Object o) {
                    return view.equals(o);
                }

                // Each page is inflated on demand, and sticker taps come back through
                // onStickerClick.
                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    View view = LayoutInflater.from(getBaseContext()).inflate(com.tormero.collage.photoeditor.R.layout.row_sticker_items, null, false);

                    RecyclerView rv = view.findViewById(R.id.rv);
                    rv.setHasFixedSize(true);
                    rv.setLayoutManager(new GridLayoutManager(getApplicationContext(), 4));
                    rv.setAdapter(new StickerAdapter(getApplicationContext(), Constants.downloadedStickers.get(position).getStickerPathList(),
                            getResources().getDisplayMetrics().widthPixels, PhotoCollageActivity.this));
                    container.addView(view);
                    // ViewPager also builds the pages next to the visible one, so this ends up as
                    // the last page built.
                    currentStickerPage = position;
                    return view;
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    container.removeView((View) object);
                }
            };

            stickerPager.setAdapter(adapter);
            stickerTabLayout.setUpWithAdapter(new TopTabAdapter(stickerPager, PhotoCollageActivity.this.getApplicationContext(), Constants.downloadedStickers));
            stickerTabLayout.setPositionThreshold(0.5f);
            stickerTabLayout.setBackgroundColor(getResources().getColor(com.tormero.collage.photoeditor.R.color.footerColor));
            // From the main screen no page is preselected. From anywhere else the pager goes to
            // the last page after a store cancel, or to the category whose name matches
            // selectedItemName.
            if (!launchSource.equals(Constants.mainScreenName)) {
                for (int i = 0; i < Constants.downloadedStickers.size(); i++) {
                    // Unless the store has just returned, the item name comes from the screen's
                    // starting intent.
                    if (!(launchSource.equals(Constants.storeDownloadAction) || launchSource.equals(Constants.storeCancelAction)))
                        selectedItemName = getIntent().getStringExtra(Constants.effectPathKey);

                    if (launchSource.equals(Constants.storeCancelAction)) {
                        stickerPager.setCurrentItem(currentStickerPage);
                    } else if (Constants.downloadedStickers.get(i).getStickerName().equals(selectedItemName)) {
                        stickerPager.setCurrentItem(i);
                    }
                }
            }
        }

        /**
         * Runs on the UI thread before the scan, so the pager's lists are already empty when the
         * new data arrives.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Constants.downloadedStickers.clear();
            DataBinder.stickerCategories = new ArrayList<>();
        }
    }

    /**
     * Rebuilds the pattern category list from the pattern folder under the app's files directory.
     * If a category's title matches the requested item, the background panel opens on that
     * category's patterns.
     */
    public class FetchBackGroundData extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            new DataBinder.fetchPatternData().fetch(getFilesDir() + "/Pattern");
            return null;
        }

        /**
         * The shared list was emptied in onPreExecute, so each run fills backgroundModels afresh
         * and gives it a new adapter.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            backgroundModels.addAll(DataBinder.backgroundCategories);
            backgroundAdapter = new BackgroundAdapter(hostActivity, backgroundModels);
            backgroundRecycler.setAdapter(backgroundAdapter);
            // From the main screen nothing is preselected. Otherwise the name comes from the
            // store's result when it has just downloaded, and from the starting intent in other
            // cases.
            if (!launchSource.equals(Constants.mainScreenName)) {
                for (int i = 0; i < backgroundModels.size(); i++) {
                    if (!(launchSource.equals(Constants.storeDownloadAction)))
                        selectedItemName = getIntent().getStringExtra(Constants.effectPathKey);
                    // A match opens the background panel, unless it is already open, and shows
                    // that category's sub-patterns.
                    if ((backgroundModels.get(i).getTitle().equals(selectedItemName))) {
                        if (toolType != ToolType.BACKGROUND) {
                            onToolSelected(ToolType.BACKGROUND);
                        }
                        onSubPatternsSelected((ArrayList<SubPattern>) backgroundModels.get(i).getSubPatternPath());
                    }
                }
            }
        }

        /**
         * Clears both lists on the UI thread before the background scan refills the shared one.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            backgroundModels.clear();
            DataBinder.backgroundCategories = new ArrayList<>();
        }
    }
}
