package com.tormero.collage.photoeditor.activity.pip;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.app.mylib.collage.PorterShapeImageView;
import com.app.mylib.util.Const;
import com.app.mylib.util.CustomViewPager;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.app.PictureAppMaster;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.entity.MediaExtraInfo;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.luck.picture.lib.style.PictureSelectorUIStyle;
import com.luck.picture.lib.style.PictureWindowAnimationStyle;
import com.luck.picture.lib.tools.MediaUtils;
import com.luck.picture.lib.tools.SdkVersionUtils;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.tormero.collage.photoeditor.R;
import com.tormero.collage.photoeditor.activity.ShareActivity;
import com.tormero.collage.photoeditor.activity.pip.adapter.TemplateCateAdapter;
import com.tormero.collage.photoeditor.activity.pip.adapter.TemplateSubEffectAdapter;
import com.tormero.collage.photoeditor.activity.store.activity.Pattern_Sticker_Spiral_Template_DownloadActivity;
import com.tormero.collage.photoeditor.adapter.FilterMainCategoryAdapter;
import com.tormero.collage.photoeditor.adapter.FilterSubCategoryAdapter;
import com.tormero.collage.photoeditor.col.adapter.AddTextAdapter;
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
import com.tormero.collage.photoeditor.col.photocollage.BitmapStickerIcon;
import com.tormero.collage.photoeditor.col.photocollage.DrawableSticker;
import com.tormero.collage.photoeditor.col.sticker.Sticker;
import com.tormero.collage.photoeditor.col.sticker.StickerView;
import com.tormero.collage.photoeditor.col.sticker.TextSticker;
import com.tormero.collage.photoeditor.col.utils.FileUtils;
import com.tormero.collage.photoeditor.col.utils.SystemUtil;
import com.tormero.collage.photoeditor.col.utils.ToolType;
import com.tormero.collage.photoeditor.fragment.AdDialogFragment;
import com.tormero.collage.photoeditor.fragment.Fragment_Empty;
import com.tormero.collage.photoeditor.model.Filter;
import com.tormero.collage.photoeditor.model.SubCategory;
import com.tormero.collage.photoeditor.model.SubTemplate;
import com.tormero.collage.photoeditor.model.Template;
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
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * The activity is itself the listener for its adapters: sticker taps arrive in onStickerClick, the
 * text tool row in onTextToolSelected, the piece tool row in onPieceFuncSelected, and the two
 * filter lists in onCategorySelected, onFilterIndexChanged and onSubCategorySelected.
 */
public class PIPActivity extends AppCompatActivity implements View.OnClickListener, StickerAdapter.OnClickStickerListener, AddTextAdapter.OnTextToolSelected, PieceToolsAdapter.OnPieceFuncItemSelected, FilterMainCategoryAdapter.onSelectCategoryListener, FilterSubCategoryAdapter.subCategoryListener {

    /**
     * Set only inside an InterstitialAdLoadCallback. saveImage shows the ad when this is non-null
     * and showAds is still true; the dismiss and failed-to-show callbacks clear it and open
     * ShareActivity.
     */
    private InterstitialAd interstitialAd;
    /**
     * A rewarded interstitial that is loaded and not yet shown. The watermark tab offers it only
     * while non-null; showRewardedAdThenUnlock clears it once it is dismissed or fails to show, so
     * a later offer needs a fresh load.
     */
    private RewardedInterstitialAd rewardedAd;
    /**
     * Shown by showInterstitialThenShare for one second before the interstitial appears.
     */
    SpotsDialog loadingDialog;

    /**
     * Where the screen was opened from, first taken from the intent's fromExtraKey and later
     * replaced by the store results. FetchData and FetchStickerData compare it with
     * mainScreenName, storeDownloadAction and storeCancelAction to decide which template and
     * sticker page to select.
     */
    public String templateTypeTag = "";
    /**
     * Absolute path of the last saved image; written by saveImage before ShareActivity is started
     * directly or from the ad callbacks, which read it.
     */
    String savedImagePath;
    Activity activity = this;

    /**
     * These picker settings are read only by openPictureSelector when the replace tool opens the
     * gallery.
     */
    private int mimeType = PictureMimeType.ofImage();
    private PictureSelectorUIStyle pictureUiStyle;
    private PictureWindowAnimationStyle animationStyle = PictureWindowAnimationStyle.ofDefaultWindowAnimationStyle();
    private int languageType = -1;
    private int animationMode = -1;
    private int selectionMode = 1;
    private PieceToolsAdapter pieceToolsAdapter = new PieceToolsAdapter(this);
    private AddTextAdapter addTextAdapter = new AddTextAdapter(this, this);

    /**
     * Drives the text panel's state machine: TEXT means the text panel is open with the add-text
     * button, TextMenu means the tool row for a selected text sticker is open, NONE means neither.
     * onBackPressed, onClick and the sticker callbacks branch on it, stepping TextMenu back to
     * TEXT and TEXT back to NONE.
     */
    ToolType currentTool;
    /**
     * The text sticker every text control writes to. It is replaced by a new TextSticker after
     * each finished edit, and set from the selection in onStickerSelected; controls used before
     * any text exists have no sticker to write to.
     */
    TextSticker currentTextSticker;
    /**
     * Shared by reference with the text controls: edit-done and sticker selection replace this
     * object, so later control changes mutate the properties that are then pushed to
     * currentTextSticker.
     */
    private AddTextProperties textProperties;
    private TextEditDialogFragment textEditDialog;
    private TextEditDialogFragment.TextEditor textEditor;
    /**
     * Preview view whose measured width and height are copied into the text properties after every
     * style change, so the sticker is drawn at the size this view takes.
     */
    public static TextView operationTextView;
    private FontsAdapter.TextFont selectedFont;
    private TextColorAdapter.Color colorListener;

    RelativeLayout bottomLayout;
    ConstraintLayout textPanel;
    LinearLayout quickLayout;
    RecyclerView rvPieceControl;

    public StickerView stickerView;

    boolean saving = false;
    /**
     * True while a rewarded ad request is in flight, so a second tap on the watermark tab does not
     * start another load.
     */
    boolean rewardLoading;
    /**
     * Set by the reward callback during the ad; read when the ad is dismissed to decide whether
     * the watermark is removed.
     */
    private boolean rewardEarned = false;
    /**
     * Cleared after any rewarded ad is dismissed; saveImage then skips the interstitial and opens
     * the share screen directly.
     */
    boolean showAds = true;

    /**
     * Per-image rotation in degrees, index-aligned with bitmaps; ROTATE adds 90, while replacing
     * or swapping an image resets it to 0. The bitmap itself is rotated, so this is a running
     * count rather than the transform used for display.
     */
    int[] rotations;
    /**
     * Per-image filter position, index-aligned with bitmaps and with subCategories; 0 means no
     * filter. applyFilterToBitmap reads it and drag-and-drop swaps it with the images.
     */
    int[] filterIndexes;
    /**
     * The image the piece tools, filters and replace act on. onClick sets it to 0 for
     * touchImageView1.
     */
    int currentImageIndex;
    /**
     * Sticker page saved before opening the sticker store, restored by FetchStickerData when the
     * store reports a cancel.
     */
    int currentStickerPage = 0;
    /**
     * Position of the last template tapped; FetchData reapplies it when the template store is
     * cancelled.
     */
    int templateIndex = 0;
    public String stickerNameTag;

    /**
     * One entry per image, index-aligned with bitmaps and imagePaths. Each view's tag holds its
     * image path, which the drag code uses with indexOfPath to find the list position of the image
     * it shows.
     */
    PorterShapeImageView[] touchImageViews;
    RelativeLayout mainFrameLayout, topLayer, captureLayout;
    RecyclerView rvPip, rvEffect;
    RecyclerView rvFilterCat, rvFilter;
    ImageView mainImage, backImage, watermarkView;

    /**
     * imageCount counts the images that decoded; the canvas and cell sizes are in dp, computed in
     * applyTemplate once topLayer is laid out.
     */
    int imageCount, canvasWidthDp, canvasHeightDp, cellWidth, cellHeight;
    RelativeLayout.LayoutParams frameParams;

    LinearLayoutManager pipLayoutManager, filterLayoutManager;
    List<LocalMedia> selectedMedia;
    RelativeLayout llRvPip;
    Animation slideUpAnim, slideDownAnim;
    View stickerLayout;
    /**
     * Decoded images, index-aligned with imagePaths, rotations and filterIndexes; rotate, mirror,
     * replace and drag-swap all keep that alignment.
     */
    ArrayList<Bitmap> bitmaps;
    /**
     * Background built from one image by getResizedBitmap then prepareBackground; shown in
     * backImage and filtered together with the current image.
     */
    Bitmap baseBitmap;
    ArrayList<String> imagePaths = new ArrayList<>();
    View pipLayout, filterLayout, templateView;
    /**
     * Last filter position chosen; the drop handler reapplies per-image filters only when this is
     * non-zero.
     */
    int filterCategoryIndex = 0;

    SubTemplate selectedTemplate;
    boolean textEditing = false;

    /**
     * Colour resource ids: colorAccent tints the active align icon and fontColor the inactive ones
     * and the unselected style button.
     */
    int colorAccent = R.color.colorAccent;
    int fontColor = R.color.fontColor;

    /**
     * One GPUImage for the whole screen; every call sets its filter first and then renders a
     * bitmap, so its filter is whatever was set last.
     */
    GPUImage gpuImage;

    FilterMainCategoryAdapter filterMainCategoryAdapter;
    FilterSubCategoryAdapter filterSubCategoryAdapter;
    /**
     * Flat list of filter entries taken from the sub-category adapter, so a position from
     * onSubCategorySelected indexes straight into it.
     */
    List<SubCategory> subCategories = new ArrayList<>();
    List<Filter> filters = new ArrayList<>();

    private ImageView hideButton;
    private ImageView showTextButton;
    private RecyclerView rvTextToolControl;
    private TextView btnAddText;
    private RecyclerView rvFont;
    public FontsAdapter fontsAdapter;

    private ConstraintLayout addTextLayout;
    private ConstraintLayout textFilterControl;
    private ConstraintLayout textColorLayout;
    public TextColorAdapter textColorAdapter, borderColorAdapter, shadowColorAdapter, bgColorAdapter;

    //Style
    private ConstraintLayout styleLayout;
    private TextView btnBorder, btnShadow;
    private RecyclerView rvColor, rvBorderColor, rvShadowColor, rvBGColor;
    private ScrollView rlBorder, rlShadow;
    private SeekBar textOpacitySeek, borderSeek, angleSeek, blurSeek, bgOpacitySeek, radiusSeek, bgWidthSeek, bgHeightSeek, spacingSeek, gapSeek;
    private TextView opacityValue, borderValue, angleValue, blurValue, bgOpacityValue, radiusValue, bgWidthValue, bgHeightValue, spacingValue, gapValue;
    private AppCompatCheckBox fullScreenCheck;

    private ConstraintLayout alignLayout, bgLayout;
    private ImageView alignLeftIcon, alignCenterIcon, alignRightIcon;

    public TemplateCateAdapter templateCateAdapter;
    public TemplateSubEffectAdapter templateSubEffectAdapter;

    /**
     * Last text opacity progress; the stored alpha is 255 minus it, so 0 is fully opaque and 255
     * fully transparent.
     */
    public static int textOpacityValue = 100;

    RecyclerTabLayout bottomTabLayout;
    ViewPager stickerViewPager;
    LinearLayout llDownloadMoreSticker;
    SmartTabLayout smartTabLayout;

    /**
     * Returns the activity; the picker setup uses it to resolve the capture colour.
     */
    public Context getContext() {
        return PIPActivity.this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before the other init steps, as they use the views, animations and
        // imagePaths it sets up; initFilterPanel needs imagePaths to decode bitmaps and starts
        // template loading.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pip);

        // Non-cancelable dialog reused by showInterstitialThenShare.
        loadingDialog = new SpotsDialog(this, "Showing ADS...", R.style.Custom);

        // Null when the intent lacks this extra.
        templateTypeTag = getIntent().getStringExtra(Constants.fromExtraKey);

        initViews();
        initActionButtons();
        initBottomTabs();
        initFilterPanel();

        pictureUiStyle = PictureSelectorUIStyle.ofDefaultStyle();

        // the listener is created but never registered
        new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                // The remote-config ad id is preferred; the bundled string resource is used when
                // remote config returns null.
                if (MyRemoteConfig.getInstance().getRewardedInterstitialAdId() != null) {
                    loadRewardedAd(MyRemoteConfig.getInstance().getRewardedInterstitialAdId());
                } else {
                    loadRewardedAd(getResources().getString(R.string.admob_rewarded_interstitial_ads));
                }
            }
        };

        // Same rule for the interstitial: remote id if present, else the resource id.
        if (MyRemoteConfig.getInstance().getPipInterstitialAdId() != null) {
            loadInterstitialAd(MyRemoteConfig.getInstance().getPipInterstitialAdId());
        } else {
            loadInterstitialAd(getResources().getString(R.string.admob_pip_screen_interstitial_ads));
        }

        // All three bottom panels start hidden, and setBottomPanelState also leaves llRvPip
        // invisible until a tab is tapped.
        setBottomPanelState(View.GONE, View.GONE, View.GONE, View.GONE);

    }


    /**
     * Looks up every view, attaches adapters and listeners, sets up the sticker view with its
     * corner icons and callbacks, starts sticker loading, and then fills the text style panels.
     */
    private void initViews() {

        bottomLayout = findViewById(R.id.bottomLt);
        textPanel = findViewById(R.id.rlAddTextSticker);

        quickLayout = findViewById(R.id.quickLayout);

        textPanel.setVisibility(View.GONE);
        quickLayout.setVisibility(View.GONE);


        rvPieceControl = findViewById(R.id.rvPieceControl);
        rvPieceControl.setLayoutManager(new LinearLayoutManager(PIPActivity.this, LinearLayoutManager.HORIZONTAL, false));
        rvPieceControl.setAdapter(pieceToolsAdapter);

        watermarkView = findViewById(R.id.txtWatermark);
        watermarkView.setVisibility(View.GONE);

        // The picked image paths come from the previous screen under KEY_DATA_RESULT; imageCount
        // may shrink later if some of them fail to decode.
        imagePaths = getIntent().getStringArrayListExtra("KEY_DATA_RESULT");
        imageCount = imagePaths.size();

        topLayer = findViewById(R.id.topLayer);
        captureLayout = findViewById(R.id.captureLayout);
        mainFrameLayout = findViewById(R.id.mainFrameLayout);
        pipLayout = findViewById(R.id.piplayout);
        // GridLayoutManager.HORIZONTAL is the inherited LinearLayoutManager constant, so this is a
        // plain horizontal list.
        pipLayoutManager = new LinearLayoutManager(activity, GridLayoutManager.HORIZONTAL, false);
        rvPip = findViewById(R.id.rvPIP);

        rvPip.setLayoutManager(pipLayoutManager);

        rvEffect = findViewById(R.id.rvEffect);
        rvEffect.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));

        filterLayout = findViewById(R.id.filterLayout);
        filterLayoutManager = new LinearLayoutManager(activity, GridLayoutManager.HORIZONTAL, false);
        rvFilter = findViewById(R.id.rvFilter);
        rvFilter.setLayoutManager(filterLayoutManager);
        rvFilterCat = findViewById(R.id.rvFilterCat);
        rvFilterCat.setLayoutManager(new LinearLayoutManager(activity, GridLayoutManager.HORIZONTAL, false));

        llRvPip = findViewById(R.id.llRvPIP);
        // The panel host starts hidden; tabs show it with the slide animations loaded below.
        llRvPip.setVisibility(View.GONE);
        slideUpAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        slideDownAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);


        stickerViewPager = findViewById(R.id.sticker_viewpaper);
        bottomTabLayout = findViewById(R.id.recycler_tab_layout);
        stickerLayout = findViewById(R.id.stickerlayout);
        llDownloadMoreSticker = findViewById(R.id.llDownloadMoreSticker);
        // Opens the sticker store with request code 9; onActivityResult reloads the sticker pages
        // on return.
        llDownloadMoreSticker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PIPActivity.this, Pattern_Sticker_Spiral_Template_DownloadActivity.class);
                intent.putExtra(Constants.resNameKey, Constants.stickerName);
                intent.putExtra(Constants.fromExtraKey, Constants.editScreenName);
                // The page shown now is the one restored after returning from the sticker store.
                currentStickerPage = stickerViewPager.getCurrentItem();
                startActivityForResult(intent, 9);
                Helper.slideLeftTransition(activity);

            }
        });


        // Defaults used until a text is added or a text sticker is selected.
        textProperties = AddTextProperties.getDefaultProperties();
        addTextLayout = findViewById(R.id.addTextLayout);
        textFilterControl = findViewById(R.id.textFilterControl);
        btnAddText = findViewById(R.id.btnAddText);
        rvTextToolControl = findViewById(R.id.rvTextToolControl);
        rvTextToolControl.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        rvTextToolControl.setAdapter(addTextAdapter);
        rvTextToolControl.setVisibility(View.GONE);
        // Clears the sticker selection first so the dialog creates a new text instead of editing
        // the selected one.
        btnAddText.setOnClickListener(this::onAddTextClicked);

        showTextButton = findViewById(R.id.ivShow);
        hideButton = findViewById(R.id.ivHide);
        showTextButton.setOnClickListener(this);
        hideButton.setOnClickListener(this);

        rvFont = findViewById(R.id.rvFont);

        textColorLayout = findViewById(R.id.textColorLayout);
        rvColor = findViewById(R.id.rvColor);
        textOpacitySeek = findViewById(R.id.textColorOpacity);
        opacityValue = findViewById(R.id.tvOpacity);

        styleLayout = findViewById(R.id.styleLayout);
        btnBorder = findViewById(R.id.btnBorder);
        btnShadow = findViewById(R.id.btnShadow);
        rvBorderColor = findViewById(R.id.rvBorderColor);
        borderSeek = findViewById(R.id.textBorderSeekBar);
        borderValue = findViewById(R.id.tvBorderValue);
        rvShadowColor = findViewById(R.id.rvShadowColor);
        angleSeek = findViewById(R.id.textAngleSeekBar);
        blurSeek = findViewById(R.id.textBlurSeekBar);
        angleValue = findViewById(R.id.tvAngleValue);
        blurValue = findViewById(R.id.tvBlurValue);
        rlBorder = findViewById(R.id.rlBorder);
        rlShadow = findViewById(R.id.rlShadow);

        bgLayout = findViewById(R.id.BGLayout);
        rvBGColor = findViewById(R.id.rvBGColor);
        bgOpacitySeek = findViewById(R.id.BGColorOpacity);
        bgOpacityValue = findViewById(R.id.tvBGOpacityValue);
        fullScreenCheck = findViewById(R.id.backgroundFullScreen);
        radiusSeek = findViewById(R.id.textBorderRadiusSeekBar);
        radiusValue = findViewById(R.id.tvBorderRadiusValue);
        bgWidthSeek = findViewById(R.id.textBGWidthSeekBar);
        bgWidthValue = findViewById(R.id.tvBGWidthValue);
        bgHeightSeek = findViewById(R.id.textBGHeightSeekBar);
        bgHeightValue = findViewById(R.id.tvBGHeightValue);

        alignLayout = findViewById(R.id.AlignLayout);
        alignLeftIcon = findViewById(R.id.ivAlignLeft);
        alignCenterIcon = findViewById(R.id.ivAlignCenter);
        alignRightIcon = findViewById(R.id.ivAlignRight);
        spacingSeek = findViewById(R.id.textSpacingSeekBar);
        spacingValue = findViewById(R.id.tvSpacingValue);
        gapSeek = findViewById(R.id.textGapingSeekBar);
        gapValue = findViewById(R.id.tvGapingValue);

        // Each corner icon pairs a drawable and a name with the event that runs when it is tapped;
        // the list order given to setIcons is the order the icons are registered.
        stickerView = findViewById(R.id.stickerView);
        BitmapStickerIcon deleteIcon = new BitmapStickerIcon(ContextCompat.getDrawable(PIPActivity.this, R.drawable.border_cancel_icon), 0, "REMOVE");
        deleteIcon.setIconEvent(new DeleteIconEvent());
        BitmapStickerIcon zoomIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.border_move_icon), 3, "ZOOM");
        zoomIcon.setIconEvent(new ZoomIconEvent());
        BitmapStickerIcon flipIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.border_flip_icon), 1, "FLIP");
        flipIcon.setIconEvent(new FlipHorizontallyEvent());
        BitmapStickerIcon textEditIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.border_edit_icon), 1, "EDIT");
        textEditIcon.setIconEvent(new EditTextIconEvent());
        BitmapStickerIcon alignIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.border_center_icon), 2, "ALIGN_HORIZONTALLY");
        alignIcon.setIconEvent(new AlignHorizontallyEvent());
        stickerView.setIcons(Arrays.asList(deleteIcon, zoomIcon, flipIcon, textEditIcon, alignIcon));
        stickerView.setLocked(false);
        stickerView.setConstrained(true);
        // These callbacks keep the text panel, quick tools and bottom panel consistent with what
        // is selected on the sticker view.
        stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerEditRequested(Sticker sticker) {
                if (sticker instanceof TextSticker) {
                    // With a bottom panel open, the text panel replaces the bottom bar before the
                    // dialog opens.
                    if (llRvPip.getVisibility() == View.VISIBLE) {
                        bottomLayout.setVisibility(View.INVISIBLE);
                        textPanel.setVisibility(View.VISIBLE);
                        currentTool = ToolType.TEXT;
                    }
                    sticker.setVisible(false);
                    stickerView.setHandlingSticker(null);
                    hideButton.setVisibility(View.GONE);
                    showTextButton.setVisibility(View.VISIBLE);
                    textEditDialog = TextEditDialogFragment.showForEditText(PIPActivity.this, ((TextSticker) sticker).getAddTextProperties(), operationTextView);
                    textEditor = new TextEditDialogFragment.TextEditor() {
                        @Override
                        public void onEditCancelled() {
                            // Cancelling with an empty preview removes the sticker being edited
                            // and returns to the text panel's add-text state; otherwise the hidden
                            // sticker is put back.
                            if (operationTextView.getText().equals("")) {
                                bottomLayout.setVisibility(View.INVISIBLE);
                                textPanel.setVisibility(View.VISIBLE);
                                btnAddText.setVisibility(View.VISIBLE);
                                rvTextToolControl.setVisibility(View.GONE);
                                currentTool = ToolType.TEXT;
                                stickerView.getStickers().remove(stickerView.getLastHandlingSticker());
                                textFilterControl.setVisibility(View.GONE);
                                hideButton.setVisibility(View.GONE);
                                showTextButton.setVisibility(View.GONE);
                            } else {
                                stickerView.restoreHandlingSticker();
                            }
                        }

                        @Override
                        public void onEditDone(AddTextProperties textProperties) {
                            // The tool row and font panel are opened here only when the current
                            // tool is STICKER.
                            if (currentTool == ToolType.STICKER) {
                                rvTextToolControl.setVisibility(View.VISIBLE);
                                btnAddText.setVisibility(View.GONE);
                                if (textFilterControl.getVisibility() == View.GONE) {
                                    textFilterControl.setVisibility(View.VISIBLE);
                                    setPanelVisibility(View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE);
                                }
                            }
                            // The returned properties become the shared ones; textEditing is
                            // cleared before loading them into the controls, so the controls'
                            // change listeners return early instead of writing back.
                            PIPActivity.this.textProperties = textProperties;
                            textEditing = false;
                            loadPropertiesToControls();
                            addTextAdapter.setSelectedPosition(1);

                            // The edited sticker is replaced rather than changed in place: the old
                            // one is removed and a fresh TextSticker gets the new properties.
                            stickerView.getStickers().remove(stickerView.getLastHandlingSticker());
                            currentTextSticker = new TextSticker(PIPActivity.this);
                            stickerView.addSticker(currentTextSticker);
                            currentTextSticker.setAddTextProperties(textProperties);
                            hideButton.setVisibility(View.VISIBLE);
                            showTextButton.setVisibility(View.GONE);
                        }
                    };
                    textEditDialog.setOnTextEditorListener(textEditor);
                }
            }

            @Override
            public void onStickerDragFinished(Sticker sticker) {

            }

            @Override
            public void onStickerFlipped(Sticker sticker) {


            }

            @Override
            public void onStickerTouchOutside() {

                if ((currentTool == ToolType.TextMenu || currentTool == ToolType.TEXT) && btnAddText.getVisibility() == View.GONE) {
                    btnAddText.setVisibility(View.VISIBLE);
                    rvTextToolControl.setVisibility(View.GONE);
                    currentTool = ToolType.TEXT;
                    textFilterControl.setVisibility(View.GONE);
                    hideButton.setVisibility(View.GONE);
                    showTextButton.setVisibility(View.VISIBLE);
                }

                if (quickLayout.getVisibility() == View.VISIBLE) {
                    quickLayout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.VISIBLE);

                    if (llRvPip.getVisibility() == View.VISIBLE) {
                        hideFilterPanel();
                    }
                }
            }


            @Override
            public void onStickerDeleted(Sticker sticker) {
                if (sticker instanceof TextSticker) {

                    if (currentTool == ToolType.TextMenu) {
                        btnAddText.setVisibility(View.VISIBLE);
                        rvTextToolControl.setVisibility(View.GONE);
                        currentTool = ToolType.TEXT;
                        textFilterControl.setVisibility(View.GONE);
                        hideButton.setVisibility(View.GONE);
                    }

                    showTextButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onStickerZoomFinished(Sticker sticker) {

            }


            @Override
            public void onStickerZoomed(float scaleFactor, float value) {

            }

            @Override
            public void onStickerSelected(Sticker sticker) {

                if (sticker instanceof TextSticker) {

                    // Closes any open bottom panel first so only the text panel is on screen.
                    if (llRvPip.getVisibility() == View.VISIBLE) {
                        hideFilterPanel();
                    }

                    textPanel.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.INVISIBLE);
                    rvTextToolControl.setVisibility(View.VISIBLE);
                    btnAddText.setVisibility(View.GONE);

                    if (textFilterControl.getVisibility() == View.GONE) {
                        textFilterControl.setVisibility(View.VISIBLE);
                        setPanelVisibility(View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE);
                    }


                    addTextAdapter.setSelectedPosition(1);

                    currentTool = ToolType.TextMenu;
                    // The sticker's own properties object becomes the shared one, so the controls
                    // edit that sticker.
                    textProperties = ((TextSticker) sticker).getAddTextProperties();
                    currentTextSticker = (TextSticker) stickerView.getCurrentSticker();
                    hideButton.setVisibility(View.VISIBLE);
                    showTextButton.setVisibility(View.GONE);

                    // Must be false before loadPropertiesToControls: every seek bar listener
                    // returns early unless textEditing is set, and it is only set when the user
                    // starts touching a control.
                    textEditing = false;
                    loadPropertiesToControls();
                    // Also pushes the properties into the preview view so later measurements use
                    // this sticker's style.
                    applyTextPropertiesToView();
                }

                if (sticker instanceof DrawableSticker) {

                    if (currentTool == ToolType.TextMenu) {
                        btnAddText.setVisibility(View.VISIBLE);
                        rvTextToolControl.setVisibility(View.GONE);
                        currentTool = ToolType.TEXT;
                        textFilterControl.setVisibility(View.GONE);
                        hideButton.setVisibility(View.GONE);
                        showTextButton.setVisibility(View.VISIBLE);
                    }

                    // onBackPressed is used here to close the bottom panel, or to leave the text
                    // panel when the current tool is TEXT.
                    if (llRvPip.getVisibility() == View.VISIBLE) {
                        onBackPressed();
                    } else if (currentTool == ToolType.TEXT) {
                        onBackPressed();
                    }
                }
            }

            @Override
            public void onStickerTouchedDown(Sticker sticker) {

            }

            @Override
            public void onStickerScaled(float scalex, float scaley) {

            }

            @Override
            public void onStickerRotated(float angle, float scaleFactor) {

            }

            @Override
            public void onStickerAdded(Sticker sticker) {
                Log.d("PictureSelectorTag", "Sticker Added...");
            }


        });

        // The sticker view's background is white; it is then left unlocked and constrained, as
        // above.
        stickerView.setBackgroundColor(Color.WHITE);
        stickerView.setLocked(false);
        stickerView.setConstrained(true);

        // Sticker categories load on a background task; the pager is filled when it finishes.
        loadStickerData();


        // The preview text view that the text dialog and the style controls act on.
        operationTextView = findViewById(R.id.operationTvPIP);

        initFontPanel();
        initTextColorPanel();
        initBorderShadowPanel();
        initBackgroundPanel();
        initAlignSpacingPanel();

    }


    /**
     * Three-column font grid. Picking a font applies the typeface to the preview at once and, 100
     * ms later, copies the preview's measured size, typeface and font index into the properties
     * and the sticker, giving the view time to be measured with the new typeface.
     */
    private void initFontPanel() {
        rvFont.setLayoutManager(new GridLayoutManager(this, 3));
        fontsAdapter = new FontsAdapter(this);
        rvFont.setAdapter(fontsAdapter);
        selectedFont = new FontsAdapter.TextFont() {
            @Override
            public void onFontLoaded(Typeface textFont, int fontType) {
                fontsAdapter.setSelectedPosition(fontType);
                operationTextView.setTypeface(textFont);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        textProperties.setTextHeight(operationTextView.getMeasuredHeight());
                        textProperties.setTextWidth(operationTextView.getMeasuredWidth());
                        textProperties.setTypeface(textFont);
                        textProperties.setFontIndex(fontType);
                        currentTextSticker.setAddTextProperties(textProperties);
                    }
                }, 100);
            }
        };
        fontsAdapter.setTextFontListener(selectedFont);
    }

    /**
     * Text colour list and opacity bar. A colour tap stores both the colour and its index, so
     * loadPropertiesToControls can reselect it later.
     */
    private void initTextColorPanel() {
        rvColor.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        final ArrayList<Integer> colors = DataBinder.getColorList("TextColor");
        textColorAdapter = new TextColorAdapter(colors, 1, this);
        rvColor.setAdapter(textColorAdapter);
        colorListener = new TextColorAdapter.Color() {
            @Override
            public void onColorSelected(int color) {
                textColorAdapter.setSelectedPosition(color);
                // The adapter reports a position, which is mapped through the same list the
                // adapter shows.
                textProperties.setTextColor(colors.get(color));
                textProperties.setTextColorIndex(color);
                currentTextSticker.setAddTextProperties(textProperties);
            }
        };
        textColorAdapter.setColorListener(colorListener);

        textOpacitySeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Ignores changes made by setProgress from loadPropertiesToControls; only user
                // drags, which set textEditing in onStartTrackingTouch, get through.
                if (!textEditing) {
                    return;
                }
                opacityValue.setText(String.valueOf(progress));
                textOpacityValue = progress;
                // Inverted scale: progress 55 gives alpha 200, and the preview colour is rebuilt
                // from the stored RGB with that alpha.
                textProperties.setTextAlpha(255 - textOpacityValue);
                int r = Color.red(textProperties.getTextColor());
                int g = Color.green(textProperties.getTextColor());
                int bl = Color.blue(textProperties.getTextColor());
                operationTextView.setTextColor(Color.argb(255 - textOpacityValue, r, g, bl));
                currentTextSticker.setAddTextProperties(textProperties);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                textEditing = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

    }

    /**
     * Border and shadow colour lists, the two tab buttons that swap between the border and shadow
     * sub-panels, and the border width, shadow angle and blur bars.
     */
    private void initBorderShadowPanel() {
        rvBorderColor.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        final ArrayList<Integer> borderColors = DataBinder.getColorList("Border");
        borderColorAdapter = new TextColorAdapter(borderColors, 1, this);
        rvBorderColor.setAdapter(borderColorAdapter);
        // Each panel gets its own listener object; the colorListener field ends up holding
        // whichever was assigned last, while each adapter keeps the one it was given.
        colorListener = new TextColorAdapter.Color() {
            @Override
            public void onColorSelected(int color) {
                borderColorAdapter.setSelectedPosition(color);
                textProperties.setTextBorderColorIndex(color);
                // A list entry equal to 1 is handled as the off choice: border colour 0, border
                // hidden and the width bar reset to 0. Any other entry turns the border on with
                // that colour.
                if (borderColors.get(color).equals(1)) {
                    textProperties.setTextBorderColor(0);
                    textProperties.setShowBorder(false);
                    currentTextSticker.setAddTextProperties(textProperties);
                    borderSeek.setProgress(0);
                } else {
                    textProperties.setShowBorder(true);
                    textProperties.setTextBorderColor(borderColors.get(color));
                    currentTextSticker.setAddTextProperties(textProperties);
                }
            }
        };
        borderColorAdapter.setColorListener(colorListener);

        rvShadowColor.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        final ArrayList<Integer> shadowColors = DataBinder.getColorList("Shadow");
        shadowColorAdapter = new TextColorAdapter(shadowColors, 1, this);
        rvShadowColor.setAdapter(shadowColorAdapter);
        colorListener = new TextColorAdapter.Color() {
            @Override
            public void onColorSelected(int color) {
                shadowColorAdapter.setSelectedPosition(color);
                textProperties.setTextShadowColorIndex(color);

                // The shadow list uses the same off entry: the preview's shadow is cleared, colour
                // and offsets are zeroed, and the angle and blur bars return to 15 and 0.
                if (shadowColors.get(color).equals(1)) {
                    operationTextView.setShadowLayer(1.0f, 0, 0, 0);
                    textProperties.setTextHeight(operationTextView.getMeasuredHeight());
                    textProperties.setTextWidth(operationTextView.getMeasuredWidth());
                    textProperties.setTextShadowColor(0);
                    textProperties.setTextShadowDx(0);
                    textProperties.setTextShadowDy(0);
                    currentTextSticker.setAddTextProperties(textProperties);
                    angleSeek.setProgress(15);
                    blurSeek.setProgress(0);

                } else {
                    // Other colours keep the stored blur and offsets and change only the shadow
                    // colour.
                    operationTextView.setShadowLayer(textProperties.getTextShadowBlur(), textProperties.getTextShadowDx(), textProperties.getTextShadowDy(), shadowColors.get(color));
                    textProperties.setTextHeight(operationTextView.getMeasuredHeight());
                    textProperties.setTextWidth(operationTextView.getMeasuredWidth());
                    textProperties.setTextShadowColor(shadowColors.get(color));
                    currentTextSticker.setAddTextProperties(textProperties);
                }
            }
        };
        shadowColorAdapter.setColorListener(colorListener);

        btnBorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only switches when the border sub-panel is hidden, so a second tap on the active
                // button does nothing; the shadow button below mirrors this.
                if (rlBorder.getVisibility() == View.GONE) {
                    btnBorder.setTextColor(getResources().getColor(R.color.white));
                    btnBorder.setBackground(getResources().getDrawable(R.drawable.btn_text_style_selector));
                    btnShadow.setTextColor(getResources().getColor(fontColor));
                    btnShadow.setBackgroundColor(getResources().getColor(R.color.transparent));
                    rlBorder.setVisibility(View.VISIBLE);
                    rlShadow.setVisibility(View.GONE);
                }
            }
        });

        btnShadow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rlShadow.getVisibility() == View.GONE) {
                    btnShadow.setTextColor(getResources().getColor(R.color.white));
                    btnShadow.setBackground(getResources().getDrawable(R.drawable.btn_text_style_selector));
                    btnBorder.setTextColor(getResources().getColor(fontColor));
                    btnBorder.setBackgroundColor(getResources().getColor(R.color.transparent));
                    rlBorder.setVisibility(View.GONE);
                    rlShadow.setVisibility(View.VISIBLE);
                }
            }
        });

        borderSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                if (!textEditing) {
                    return;
                }
                borderValue.setText(String.valueOf(progress));
                textProperties.setTextBorderWidth(progress);
                currentTextSticker.setAddTextProperties(textProperties);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                textEditing = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        angleSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                if (!textEditing) {
                    return;
                }
                angleValue.setText(String.valueOf(progress));
                // progress 15 is the neutral position, values around it give the shadow offset
                int offset = 0;
                // Worked values: progress 10 gives offset -5, 15 gives 0 with the shadow off, 20
                // gives +5. The same offset is used for dx and dy, so the shadow moves diagonally.
                if (progress < 15) {
                    offset = -(15 - progress);
                    textProperties.setShowShadow(true);
                } else if (progress == 15) {
                    offset = 0;
                    textProperties.setShowShadow(false);
                } else if (progress > 15) {
                    offset = progress - 15;
                    textProperties.setShowShadow(true);
                }
                // The preview is updated first so its measured size can be copied into the
                // properties with the shadow applied.
                operationTextView.setShadowLayer(textProperties.getTextShadowBlur(), offset, offset, textProperties.getTextShadowColor());
                textProperties.setTextHeight(operationTextView.getMeasuredHeight());
                textProperties.setTextWidth(operationTextView.getMeasuredWidth());
                textProperties.setTextShadowDx(offset);
                textProperties.setTextShadowDy(offset);
                currentTextSticker.setAddTextProperties(textProperties);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                textEditing = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        blurSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                if (!textEditing) {
                    return;
                }
                blurValue.setText(String.valueOf(progress));

                // Blur 0 is stored as 1, because Paint.setShadowLayer removes the shadow when the
                // radius is 0; the label still shows 0.
                if (progress == 0) {
                    textProperties.setTextShadowBlur(1);
                } else {
                    textProperties.setTextShadowBlur(progress);
                }

                operationTextView.setShadowLayer(textProperties.getTextShadowBlur(), textProperties.getTextShadowDx(), textProperties.getTextShadowDy(), textProperties.getTextShadowColor());
                textProperties.setTextHeight(operationTextView.getMeasuredHeight());
                textProperties.setTextWidth(operationTextView.getMeasuredWidth());
                currentTextSticker.setAddTextProperties(textProperties);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                textEditing = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });


    }

    /**
     * Text background: colour list, full-width checkbox, opacity, corner radius, and vertical and
     * horizontal padding. Each control rebuilds the preview background or padding, then copies the
     * measured size and properties to the sticker.
     */
    private void initBackgroundPanel() {
        rvBGColor.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        final ArrayList<Integer> colorList = DataBinder.getColorList("BG");
        bgColorAdapter = new TextColorAdapter(colorList, 1, this);
        rvBGColor.setAdapter(bgColorAdapter);
        colorListener = new TextColorAdapter.Color() {
            @Override
            public void onColorSelected(int color) {
                bgColorAdapter.setSelectedPosition(color);
                textProperties.setBackgroundColorIndex(color);
                Integer bgColor = colorList.get(color);
                int r = Color.red(bgColor);
                int g = Color.green(bgColor);
                int b = Color.blue(bgColor);
                final GradientDrawable gradientDrawable = new GradientDrawable();
                // The drawable combines the chosen colour's RGB with the stored background alpha
                // and the stored radius converted from dp to px, so picking a colour keeps opacity
                // and rounding.
                gradientDrawable.setColor(Color.argb(textProperties.getBackgroundAlpha(), r, g, b));
                gradientDrawable.setCornerRadius(SystemUtil.dpToPx(getBaseContext(), textProperties.getBackgroundBorderRadius()));
                operationTextView.setBackground(gradientDrawable);

                // The off entry (value 1) hides the background but its value is still stored as
                // the background colour.
                if (colorList.get(color).equals(1)) {
                    textProperties.setShowBackground(false);
                } else {
                    textProperties.setShowBackground(true);
                }

                textProperties.setBackgroundColor(bgColor);
                textProperties.setTextHeight(operationTextView.getMeasuredHeight());
                textProperties.setTextWidth(operationTextView.getMeasuredWidth());
                currentTextSticker.setAddTextProperties(textProperties);
            }
        };
        bgColorAdapter.setColorListener(colorListener);


        fullScreenCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, final boolean b) {
                if (!textEditing) {
                    return;
                }
                // Checked makes the preview span the parent's width; the size is recorded 100 ms
                // later, after the new layout params have had time to take effect.
                if (b) {
                    operationTextView.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT));
                } else {
                    operationTextView.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT));
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        textProperties.setFullScreen(b);
                        textProperties.setTextHeight(operationTextView.getMeasuredHeight());
                        textProperties.setTextWidth(operationTextView.getMeasuredWidth());
                        currentTextSticker.setAddTextProperties(textProperties);
                    }
                }, 100);
            }
        });

        // A checkbox has no tracking callbacks, so a touch sets textEditing to let the change
        // through; returning false leaves the normal click handling in place.
        fullScreenCheck.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                textEditing = true;
                return false;
            }
        });

        bgOpacitySeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, final int progress, boolean b) {
                if (!textEditing) {
                    return;
                }

                bgOpacityValue.setText(String.valueOf(progress));
                // Same inverted scale as text opacity: progress 55 gives background alpha 200.
                textProperties.setBackgroundAlpha(255 - progress);
                int r = Color.red(textProperties.getBackgroundColor());
                int g = Color.green(textProperties.getBackgroundColor());
                int bl = Color.blue(textProperties.getBackgroundColor());
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setColor(Color.argb(textProperties.getBackgroundAlpha(), r, g, bl));
                gradientDrawable.setCornerRadius(SystemUtil.dpToPx(getBaseContext(), textProperties.getBackgroundBorderRadius()));
                operationTextView.setBackground(gradientDrawable);
                currentTextSticker.setAddTextProperties(textProperties);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                textEditing = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Corner radius in dp, snapped to multiples of stepSize when the drag ends.
        radiusSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private int stepSize = 10;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                if (!textEditing) {
                    return;
                }
                radiusValue.setText(String.valueOf(progress));
                textProperties.setBackgroundBorderRadius(progress);
                int rest = Math.round((progress / stepSize));
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setCornerRadius(SystemUtil.dpToPx(getBaseContext(), progress));
                int r = Color.red(textProperties.getBackgroundColor());
                int g = Color.green(textProperties.getBackgroundColor());
                int bl = Color.blue(textProperties.getBackgroundColor());
                gradientDrawable.setColor(Color.argb(textProperties.getBackgroundAlpha(), r, g, bl));
                operationTextView.setBackground(gradientDrawable);
                textProperties.setTextHeight(operationTextView.getMeasuredHeight());
                textProperties.setTextWidth(operationTextView.getMeasuredWidth());
                // The snapping setProgress in onStopTrackingTouch calls this again with
                // textEditing still true, so the snapped radius is what ends up stored.
                currentTextSticker.setAddTextProperties(textProperties);
                currentTextSticker.setAddTextProperties(textProperties);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                textEditing = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // snap the radius to the nearest step
                seekBar.setProgress(Math.round((seekBar.getProgress() + stepSize / 2) / stepSize) * stepSize);
            }
        });

        bgHeightSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, final int progress, boolean b) {
                if (!textEditing) {
                    return;
                }
                bgHeightValue.setText(String.valueOf(progress));
                int paddingLeft = operationTextView.getPaddingLeft();
                int paddingRight = operationTextView.getPaddingRight();
                // Top and bottom padding are both set to the progress in dp; left and right
                // padding are kept.
                operationTextView.setPadding(paddingLeft, SystemUtil.dpToPx(getBaseContext(), progress), paddingRight, SystemUtil.dpToPx(getBaseContext(), progress));
                textProperties.setPaddingHeight(progress);
                textProperties.setTextHeight(operationTextView.getMeasuredHeight());
                textProperties.setTextWidth(operationTextView.getMeasuredWidth());
                currentTextSticker.setAddTextProperties(textProperties);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                textEditing = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        bgWidthSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, final int progress, boolean b) {
                if (!textEditing) {
                    return;
                }
                bgWidthValue.setText(String.valueOf(progress));
                int paddingTop = operationTextView.getPaddingTop();
                int paddingBottom = operationTextView.getPaddingBottom();
                // Left and right padding are both set to the progress in dp; top and bottom are
                // kept.
                operationTextView.setPadding(SystemUtil.dpToPx(getBaseContext(), progress), paddingTop, SystemUtil.dpToPx(getBaseContext(), progress), paddingBottom);

                // when growing, wait for the text view to be measured again
                if ((progress - textProperties.getPaddingWidth()) > 0) {
                    // For example, stored width 10 and new progress 12 records after 50 ms, while
                    // progress 8 records at once. The stored width only changes inside this
                    // runnable, so quick successive steps all compare against the older value.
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
                textEditing = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

    }

    /**
     * Alignment icons and the letter and line spacing bars.
     */
    private void initAlignSpacingPanel() {


        alignLeftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 2, 4 and 3 are View.TEXT_ALIGNMENT_TEXT_START, CENTER and TEXT_END, which
                // updateAlignIcons compares against to tint the active icon.
                textProperties.setTextAlign(2);
                operationTextView.setTextAlignment(2);
                // The text is set to a changed value and then back, so the view redoes its text
                // layout for the new alignment; leading and trailing spaces are trimmed in the
                // process.
                operationTextView.setText(operationTextView.getText().toString().trim() + " ");
                operationTextView.setText(operationTextView.getText().toString().trim());
                textProperties.setTextHeight(operationTextView.getMeasuredHeight());
                textProperties.setTextWidth(operationTextView.getMeasuredWidth());
                currentTextSticker.setAddTextProperties(textProperties);
                updateAlignIcons(textProperties);
            }
        });

        alignCenterIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textProperties.setTextAlign(4);
                operationTextView.setTextAlignment(4);
                operationTextView.setText(operationTextView.getText().toString().trim() + " ");
                operationTextView.setText(operationTextView.getText().toString().trim());
                textProperties.setTextHeight(operationTextView.getMeasuredHeight());
                textProperties.setTextWidth(operationTextView.getMeasuredWidth());
                currentTextSticker.setAddTextProperties(textProperties);
                updateAlignIcons(textProperties);
            }
        });

        alignRightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textProperties.setTextAlign(3);
                operationTextView.setTextAlignment(3);
                operationTextView.setText(operationTextView.getText().toString().trim() + " ");
                operationTextView.setText(operationTextView.getText().toString().trim());
                textProperties.setTextHeight(operationTextView.getMeasuredHeight());
                textProperties.setTextWidth(operationTextView.getMeasuredWidth());
                currentTextSticker.setAddTextProperties(textProperties);
                updateAlignIcons(textProperties);
            }
        });

        spacingSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, final int progress, boolean b) {
                if (!textEditing) {
                    return;
                }
                spacingValue.setText(String.valueOf(progress));
                // Progress is letter spacing in hundredths of an em: 25 gives 0.25.
                final float spacing = (float) (progress / 100.0);
                operationTextView.setLetterSpacing(spacing);
                // Compares against the stored spacing times 100, so growing waits 50 ms for a new
                // measurement while shrinking records at once, as with the padding width bar.
                if ((progress - (int) (textProperties.getLetterSpacing() * 100.0)) > 0) {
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
                textEditing = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        gapSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, final int progress, boolean b) {
                if (!textEditing) {
                    return;
                }
                gapValue.setText(String.valueOf(progress));
                // Progress becomes extra line spacing in pixels with multiplier 1; the same pair
                // is stored so applyTextPropertiesToView can repeat it.
                operationTextView.setLineSpacing((float) progress, 1.0f);
                textProperties.setLineSpacing(progress);
                textProperties.setLineSpacingExtra((float) progress);
                textProperties.setLineSpacingMultiplier(1.0f);
                textProperties.setTextHeight(operationTextView.getMeasuredHeight());
                textProperties.setTextWidth(operationTextView.getMeasuredWidth());
                currentTextSticker.setAddTextProperties(textProperties);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                textEditing = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

    }


    /**
     * Save writes the collage and moves on to sharing; the download-more button opens the template
     * store with request code 263, handled in onActivityResult.
     */
    private void initActionButtons() {

        findViewById(R.id.txtSave).setOnClickListener(v -> {
            saveImage();
        });

        findViewById(R.id.llDownloadMore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PIPActivity.this, Pattern_Sticker_Spiral_Template_DownloadActivity.class);
                intent.putExtra(Constants.resNameKey, Constants.templateName);
                intent.putExtra(Constants.fromExtraKey, Constants.editScreenName);
                startActivityForResult(intent, 263);
                Helper.slideLeftTransition(activity);

            }
        });


    }

    /**
     * Builds the five-tab bottom bar. The pager holds five empty fragments only so the tab layout
     * has five tabs, paging is disabled, and each tab's click handler toggles a panel or starts an
     * action instead of changing pages.
     */
    private void initBottomTabs() {
        ViewGroup root = findViewById(R.id.tabBottom);

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.custom_tab_for_footer, root, false);
        root.addView(view);

        CustomViewPager viewPager = findViewById(R.id.viewPagerBottom);
        smartTabLayout = findViewById(R.id.viewPagerBottomTab);

        viewPager.setPagingEnabled(false);

        smartTabLayout.setDividerColors(ContextCompat.getColor(activity, R.color.transparent));

        final LayoutInflater tabInflater = LayoutInflater.from(smartTabLayout.getContext());

        smartTabLayout.setCustomTabView(new SmartTabLayout.TabProvider() {
            @Override
            public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
                View tabView = tabInflater.inflate(R.layout.custom_tab_bottom_single_item_collage, container, false);
                ImageView tabImageView = tabView.findViewById(R.id.img_collage);
                TextView textView = tabView.findViewById(R.id.textView);
                // Positions 0 to 4 match the five pages added below; any other position throws.
                switch (position) {
                    case 0:
                        tabImageView.setImageResource(R.drawable.ic_pip_frame);
                        textView.setText("画中画");
                        break;
                    case 1:
                        tabImageView.setImageResource(R.drawable.ic_filter);
                        textView.setText("滤镜");
                        break;
                    case 2:
                        tabImageView.setImageResource(R.drawable.ic_sticker);
                        textView.setText(Constants.stickerName);
                        break;
                    case 3:
                        tabImageView.setImageResource(R.drawable.ic_text);
                        textView.setText("文本");
                        break;
                    case 4:
                        tabImageView.setImageResource(R.drawable.ic_watermark);
                        textView.setText("水印");
                        break;
                    default:
                        throw new IllegalStateException("Invalid position: " + position);
                }
                return tabView;
            }
        });

        final FragmentPagerItems pages = new FragmentPagerItems(activity);
        pages.add(FragmentPagerItem.of("Fragment_Empty", Fragment_Empty.class));
        pages.add(FragmentPagerItem.of("Fragment_Empty", Fragment_Empty.class));
        pages.add(FragmentPagerItem.of("Fragment_Empty", Fragment_Empty.class));
        pages.add(FragmentPagerItem.of("Fragment_Empty", Fragment_Empty.class));
        pages.add(FragmentPagerItem.of("Fragment_Empty", Fragment_Empty.class));
        final FragmentPagerItemAdapter pagerAdapter = new FragmentPagerItemAdapter(getSupportFragmentManager(), pages);
        viewPager.setAdapter(pagerAdapter);

        smartTabLayout.setViewPager(viewPager);


        smartTabLayout.setSelected(false);
        // No tab starts selected; selection is tracked manually on the tab views and read back
        // with isSelected.
        smartTabLayout.getTabAt(0).setSelected(false);
        smartTabLayout.getTabAt(3).setSelected(false);
        // the watermark tab is always hidden
        smartTabLayout.getTabAt(4).setVisibility(View.GONE);
        smartTabLayout.setOnTabClickListener(new SmartTabLayout.OnTabClickListener() {
            @Override
            public void onTabClicked(int position) {

                switch (position) {
                    case 0:
                        // Tabs 0 to 2 act as toggles: a second tap hides the panel and clears the
                        // tab, a first tap marks the tab and shows its layout. The other tabs keep
                        // their selected flag until hideFilterPanel clears them all.
                        if (smartTabLayout.getTabAt(position).isSelected()) {
                            setBottomPanelState(View.GONE, View.GONE, View.GONE, View.GONE);
                            llRvPip.startAnimation(slideDownAnim);
                            llRvPip.setVisibility(View.GONE);
                            smartTabLayout.getTabAt(position).setSelected(false);
                        } else {
                            smartTabLayout.getTabAt(position).setSelected(true);
                            // setBottomPanelState's arguments are pip, sticker, filter, so tab 0
                            // shows pip, tab 1 the filter layout and tab 2 the sticker layout.
                            setBottomPanelState(View.VISIBLE, View.GONE, View.GONE, View.GONE);
                            llRvPip.startAnimation(slideUpAnim);
                            llRvPip.setVisibility(View.VISIBLE);
                        }
                        break;

                    case 1:
                        if (smartTabLayout.getTabAt(position).isSelected()) {
                            setBottomPanelState(View.GONE, View.GONE, View.GONE, View.GONE);
                            llRvPip.startAnimation(slideDownAnim);
                            llRvPip.setVisibility(View.GONE);
                            smartTabLayout.getTabAt(position).setSelected(false);
                        } else {
                            smartTabLayout.getTabAt(position).setSelected(true);
                            setBottomPanelState(View.GONE, View.GONE, View.VISIBLE, View.GONE);
                            llRvPip.startAnimation(slideUpAnim);
                            llRvPip.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 2:
                        if (smartTabLayout.getTabAt(position).isSelected()) {
                            setBottomPanelState(View.GONE, View.GONE, View.GONE, View.GONE);
                            llRvPip.startAnimation(slideDownAnim);
                            llRvPip.setVisibility(View.GONE);
                            smartTabLayout.getTabAt(position).setSelected(false);
                        } else {
                            smartTabLayout.getTabAt(position).setSelected(true);
                            setBottomPanelState(View.GONE, View.VISIBLE, View.GONE, View.GONE);
                            llRvPip.startAnimation(slideUpAnim);
                            llRvPip.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 3:
                        // The text tab never stays selected; it opens the new-text dialog and
                        // closes the bottom panel.
                        smartTabLayout.getTabAt(position).setSelected(false);
                        showTextEditDialog();
                        currentTool = ToolType.TEXT;
                        if (llRvPip.getVisibility() == View.VISIBLE) {
                            llRvPip.startAnimation(slideDownAnim);
                        }
                        llRvPip.setVisibility(View.GONE);
                        break;
                    case 4:
                        smartTabLayout.getTabAt(position).setSelected(true);
                        setBottomPanelState(View.GONE, View.GONE, View.GONE, View.GONE);
                        llRvPip.startAnimation(slideUpAnim);
                        llRvPip.setVisibility(View.VISIBLE);
                        // The watermark tab offers a rewarded ad only when one is already loaded;
                        // otherwise, online, it requests one unless a load is already running, and
                        // offline it only shows a toast.
                        if (rewardedAd != null) {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                            alertDialogBuilder.setTitle("Remove Watermark");
                            alertDialogBuilder.setMessage("Watch Ads to remove watermark from photo.");
                            alertDialogBuilder.setPositiveButton("Watch Ads", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // The reward amount and type come from the loaded ad and are
                                    // shown in the confirm dialog before the ad plays.
                                    RewardItem reward = rewardedAd.getRewardItem();
                                    int amount = reward.getAmount();
                                    String type = reward.getType();
                                    showRewardDialog(amount, type);
                                    dialogInterface.dismiss();
                                }
                            });

                            alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                            alertDialogBuilder.setCancelable(false);
                            alertDialogBuilder.show();
                        } else {
                            if (DataBinder.isNetworkAvailable(activity)) {
                                Toast.makeText(activity, "Please Wait Ads is Loaded!", Toast.LENGTH_LONG).show();
                                if (!rewardLoading) {
                                    if (MyRemoteConfig.getInstance().getRewardedInterstitialAdId() != null) {
                                        loadRewardedAd(MyRemoteConfig.getInstance().getRewardedInterstitialAdId());
                                    } else {
                                        loadRewardedAd(getResources().getString(R.string.admob_rewarded_interstitial_ads));
                                    }
                                }
                            } else {
                                Toast.makeText(activity, "失败，请检查您的网络连接！", Toast.LENGTH_LONG).show();
                            }

                        }
                        break;

                }

            }
        });

    }

    /**
     * Sets up the filter lists and the GPU renderer, decodes every picked image, builds the
     * background and then starts template loading, which needs the bitmaps.
     */
    private void initFilterPanel() {

        filters = DataBinder.getFilterList();

        // Both adapters get the same filter list, so a category tap can scroll the sub list to its
        // first filter.
        filterMainCategoryAdapter = new FilterMainCategoryAdapter(activity, filters, this);
        rvFilterCat.setAdapter(filterMainCategoryAdapter);

        filterSubCategoryAdapter = new FilterSubCategoryAdapter(activity, filters, this);
        rvFilter.setAdapter(filterSubCategoryAdapter);

        subCategories = filterSubCategoryAdapter.getSubCategories();

        //image editing on filters
        gpuImage = new GPUImage(activity);

        // A file that fails to compress is skipped together with its path, so bitmaps,
        // imagePaths and imageCount stay aligned. With no image that decodes, the screen says so
        // and closes.
        bitmaps = new ArrayList<>(imageCount);
        // Worked case with three paths where the second fails: at i = 1 bitmaps has size 1, so
        // path 1 is removed, i steps back to 0 and the loop's increment lands on the former third
        // path.
        for (int i = 0; i < imageCount; i++) {
            try {
                File input = new File(imagePaths.get(i));
                bitmaps.add(new Compressor(activity).setQuality(0).compressToBitmap(input));

            } catch (Exception e) {
                e.printStackTrace();
            }
            if (bitmaps.size() == i) {
                imagePaths.remove(i--);
                imageCount--;
            }
        }
        if (bitmaps.isEmpty()) {
            Toast.makeText(activity, "哎呀！出错了", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // The background always starts from the first decoded image.
        baseBitmap = ImageOperation.getResizedBitmap(bitmaps.get(0));
        baseBitmap = ImageOperation.prepareBackground(baseBitmap, activity);

        // Loads templates in the background; its onPostExecute applies the first or requested
        // template.
        new FetchData().execute();

    }


    /**
     * Shows one of the pip, sticker and filter layouts by the given visibilities. The panel host
     * is left INVISIBLE here; callers that open a panel set it VISIBLE afterwards.
     */
    public void setBottomPanelState(int pipVis, int stickerVis, int filterVis, int BgVis) {
        llRvPip.startAnimation(slideUpAnim);
        llRvPip.setVisibility(View.INVISIBLE);
        pipLayout.setVisibility(pipVis);
        stickerLayout.setVisibility(stickerVis);
        filterLayout.setVisibility(filterVis);

    }


    /**
     * Tints the icon for the stored alignment with colorAccent and the other two with fontColor;
     * any other alignment value leaves the tints unchanged.
     */
    public void updateAlignIcons(AddTextProperties textProperties) {
        if (textProperties.getTextAlign() == View.TEXT_ALIGNMENT_CENTER) {
            alignRightIcon.setColorFilter(ContextCompat.getColor(this, fontColor));
            alignCenterIcon.setColorFilter(ContextCompat.getColor(this, colorAccent));
            alignLeftIcon.setColorFilter(ContextCompat.getColor(this, fontColor));
        } else if (textProperties.getTextAlign() == View.TEXT_ALIGNMENT_TEXT_START) {
            alignRightIcon.setColorFilter(ContextCompat.getColor(this, fontColor));
            alignCenterIcon.setColorFilter(ContextCompat.getColor(this, fontColor));
            alignLeftIcon.setColorFilter(ContextCompat.getColor(this, colorAccent));
        } else if (textProperties.getTextAlign() == View.TEXT_ALIGNMENT_TEXT_END) {
            alignRightIcon.setColorFilter(ContextCompat.getColor(this, colorAccent));
            alignCenterIcon.setColorFilter(ContextCompat.getColor(this, fontColor));
            alignLeftIcon.setColorFilter(ContextCompat.getColor(this, fontColor));
        }
    }

    /**
     * Shows the font grid, colour, style, background and align panels in that argument order;
     * callers pass one VISIBLE to show a single panel.
     */
    private void setPanelVisibility(int fontVis, int colorVis, int styleVis, int bgVis, int alignVis) {
        rvFont.setVisibility(fontVis);
        textColorLayout.setVisibility(colorVis);
        styleLayout.setVisibility(styleVis);
        bgLayout.setVisibility(bgVis);
        alignLayout.setVisibility(alignVis);
    }


    @Override
    public void onStickerClick(Bitmap bitmap) {
        // Each tap adds a new drawable sticker made from the tapped bitmap.
        stickerView.addSticker(new DrawableSticker(new BitmapDrawable(getResources(), bitmap)));
    }

    private void onAddTextClicked(View v) {
        stickerView.setHandlingSticker(null);
        showTextEditDialog();
    }

    @Override
    public void onTextToolSelected(ToolType tool) {
        // Adapter positions 1 to 5 match Font, ColorText, Style, BG and Align, each opening its
        // own panel.
        switch (tool) {
            case Font:
                addTextAdapter.setSelectedPosition(1);
                setPanelVisibility(View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE);
                break;
            case ColorText:
                addTextAdapter.setSelectedPosition(2);
                setPanelVisibility(View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE);
                break;
            case Style:
                addTextAdapter.setSelectedPosition(3);
                setPanelVisibility(View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
                break;
            case BG:
                addTextAdapter.setSelectedPosition(4);
                setPanelVisibility(View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE);
                break;
            case Align:
                addTextAdapter.setSelectedPosition(5);
                setPanelVisibility(View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE);
                break;
            case Keyboard:
                // Keyboard reopens the text dialog for the current text sticker, hiding it while
                // editing, like the sticker edit icon. Needs currentTextSticker to be set.
                currentTextSticker.setVisible(false);
                stickerView.setHandlingSticker(null);
                textEditDialog = TextEditDialogFragment.showForEditText(PIPActivity.this, currentTextSticker.getAddTextProperties(), operationTextView);
                textEditor = new TextEditDialogFragment.TextEditor() {
                    @Override
                    public void onEditCancelled() {
                        if (operationTextView.getText().equals("")) {
                            bottomLayout.setVisibility(View.INVISIBLE);
                            textPanel.setVisibility(View.VISIBLE);
                            btnAddText.setVisibility(View.VISIBLE);
                            rvTextToolControl.setVisibility(View.GONE);
                            currentTool = ToolType.TEXT;
                            textFilterControl.setVisibility(View.GONE);
                            hideButton.setVisibility(View.GONE);
                            showTextButton.setVisibility(View.GONE);
                            stickerView.getStickers().remove(stickerView.getLastHandlingSticker());
                        } else {
                            // Cancelling with text left restores the sticker and returns to the
                            // font panel.
                            stickerView.restoreHandlingSticker();
                            addTextAdapter.setSelectedPosition(1);
                            setPanelVisibility(View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE);
                        }
                    }

                    @Override
                    public void onEditDone(AddTextProperties textProperties) {
                        PIPActivity.this.textProperties = textProperties;
                        // Done replaces the sticker with a fresh TextSticker holding the new
                        // properties, after reloading the controls with textEditing off.
                        stickerView.getStickers().remove(stickerView.getLastHandlingSticker());
                        currentTextSticker = new TextSticker(PIPActivity.this);
                        stickerView.addSticker(currentTextSticker);
                        textEditing = false;
                        loadPropertiesToControls();
                        currentTextSticker.setAddTextProperties(textProperties);
                    }
                };
                textEditDialog.setOnTextEditorListener(textEditor);
                setPanelVisibility(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
                break;
            default:
                break;
        }
    }


    @Override
    public void onFilterIndexChanged(int index) {
        // Called as the filter list scrolls, so the category highlight follows the visible filter.
        filterMainCategoryAdapter.setSelectedPosition(index);
    }

    @Override
    public void onCategorySelected(Filter filter, int position) {
        // A category tap scrolls the filter list to that category.
        filterSubCategoryAdapter.scrollToFilter(filter);
    }

    @Override
    public void onSubCategorySelected(SubCategory subCategory, int position, boolean isDownloaded) {
        filterCategoryIndex = position;
        // The position is stored for the current image before the asset is read, and the image and
        // the background are then re-rendered with the new filter.
        filterIndexes[currentImageIndex] = position;
        Bitmap filterBitmap = null;
        if (position != 0) {
            // Position 0 needs no lookup image; other positions read the filter's asset. An
            // IOException returns without re-rendering.
            try (InputStream in = getAssets().open(subCategory.getFilterFile())) {
                filterBitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                return;
            }
        }

        // these filters are built without a lookup bitmap
        if (position == 0) {
            gpuImage.setFilter(new GPUImageFilter());
        } else if (subCategory.getFilterNameFull().equals("Tropic")
                || subCategory.getFilterNameFull().equals("Valencia")
                || subCategory.getFilterNameFull().equals("Nashville")
                || subCategory.getFilterNameFull().equals("BW")
                || subCategory.getFilterNameFull().equals("Lomo")
                || subCategory.getFilterNameFull().equals("Autumn")
                || subCategory.getFilterNameFull().equals("Fresh")
                ) {
            gpuImage.setFilter(DataBinder.createFilter(PIPActivity.this, 0, null, subCategory.getFilterNameFull()));

        } else {
            gpuImage.setFilter(DataBinder.createFilter(PIPActivity.this, position, filterBitmap, subCategory.getFilterNameFull()));

        }
        // The filter is rendered from the unfiltered bitmap, so choosing a new filter replaces the
        // old one instead of stacking.
        touchImageViews[currentImageIndex].setImageBitmap(gpuImage.getBitmapWithFilterApplied(bitmaps.get(currentImageIndex)));
        backImage.setImageBitmap(gpuImage.getBitmapWithFilterApplied(baseBitmap));
    }

    /**
     * Captures the collage and saves it. Stickers are locked while capturing and unlocked
     * afterwards, including when the write fails.
     */
    public void saveImage() {
        saving = true;
        if (!stickerView.isLocked()) {
            stickerView.setLocked(true);
        }
        File file;
        captureLayout.setDrawingCacheEnabled(true);
        // Drawing cache of captureLayout: the template, images and the sticker view inside it.
        Bitmap bitmap = captureLayout.getDrawingCache();
        float aspRatio = (float) bitmap.getWidth() / (float) bitmap.getHeight();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The photosize preference chooses the target size; with no stored value it is 2048, and
        // any other stored value gives 1440.
        boolean is2k = preferences.getString("photosize", "2048").equals("2048");
        int destW = is2k ? 2048 : 1440;
        int destH = !is2k ? 1440 : 2048;

        // A capture at least as wide as the target keeps its own size. Otherwise the longer side
        // is scaled to the target: a 1080x1620 capture with a 2048 target becomes 1365x2048, and
        // 1080x1080 becomes 2048x2048.
        if (bitmap.getWidth() >= destW) {
            destW = bitmap.getWidth();
            destH = bitmap.getHeight();
        } else if (bitmap.getWidth() < bitmap.getHeight()) {
            destW = Math.round(destH * aspRatio);
        } else {
            destH = Math.round(destW / aspRatio);
        }

        // Separate scales, but both are derived from the same aspect ratio, so the image is not
        // stretched apart from rounding.
        float scaleWidth = ((float) destW / bitmap.getWidth());
        float scaleHeight = ((float) destH / bitmap.getHeight());
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);

        // "RECREATE" THE NEW BITMAP
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        file = FileUtils.saveBitmap(resizedBitmap, getResources().getString(R.string.save_image_name_5), activity);
        // A save that could not write is reported, and nothing opens.
        if (file == null) {
            Toast.makeText(activity, "Save failed", Toast.LENGTH_SHORT).show();
            stickerView.setLocked(false);
            return;
        }

        savedImagePath = file.getAbsolutePath();

        // With an interstitial ready and ads still allowed, the share screen is opened by the ad's
        // dismiss or failed-to-show callback instead of here.
        if (interstitialAd != null && showAds) {
            showInterstitialThenShare();
        } else {
            try {
                Intent intent = new Intent(activity, ShareActivity.class);
                intent.putExtra(Const.IMAGE_PATH, savedImagePath);
                startActivity(intent);
                Helper.slideLeftTransition(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Unlocks immediately, even when the ad and share screen are still pending.
        if (stickerView.isLocked()) {
            stickerView.setLocked(false);
        }
    }


    /**
     * Clears the selection on tabs 0 to 3 and slides the panel host down. It ends INVISIBLE, which
     * onBackPressed and other checks treat as closed because they test for VISIBLE.
     */
    public void hideFilterPanel() {
        smartTabLayout.getTabAt(0).setSelected(false);
        smartTabLayout.getTabAt(1).setSelected(false);
        smartTabLayout.getTabAt(2).setSelected(false);

        smartTabLayout.getTabAt(3).setSelected(false);

        llRvPip.startAnimation(slideDownAnim);
        llRvPip.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPieceFuncSelected(ToolType tool) {
        // Handles the quick tool row shown after tapping an image; each case acts on
        // currentImageIndex.
        switch (tool) {
            case ROTATE:
                // The bitmap itself is rotated by 90 degrees and then redisplayed through
                // applyFilterToBitmap, so the image keeps its stored filter.
                rotations[currentImageIndex] += 90;
                Bitmap src = bitmaps.get(currentImageIndex);
                Bitmap res = ImageOperation.rotateBitmap(src, 90);
                bitmaps.remove(currentImageIndex);
                bitmaps.add(currentImageIndex, res);
                touchImageViews[currentImageIndex].setImageBitmap(applyFilterToBitmap(currentImageIndex));
                break;
            case H_FLIP:
                addMirroredCopy();
                break;
            case REPLACE:
                // The picker returns later to MyResultCallback; the quick tools and text panel
                // close straight away.
                openPictureSelector();
                quickLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
                if (textPanel.getVisibility() == View.VISIBLE) {
                    textPanel.setVisibility(View.GONE);
                }
                break;
            case Cancel:
                quickLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }


    /**
     * Receives the single picked image and replaces the image at currentImageIndex.
     */
    private class MyResultCallback implements OnResultCallbackListener<LocalMedia> {
        public MyResultCallback(List<LocalMedia> list) {
            // Stores the passed list into selectedMedia.
            selectedMedia = list;
        }

        @Override
        public void onResult(List<LocalMedia> result) {


            // Media with a 0 width or height get their size read from the file, as an image or a
            // video depending on mime type.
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
            ArrayList<String> paths = extractPaths(result);
            // Only the first picked path is used. An empty result, or a file that cannot be read,
            // leaves the image unchanged.
            if ((paths == null) || paths.size() < 1) return;
            try {
                // The replacement is decoded before anything changes, so a decode failure leaves
                // the old image, path and bitmap in place.
                Bitmap fullSizeBitmap = new Compressor(activity).setQuality(0).compressToBitmap(new File(paths.get(0)));
                imagePaths.set(currentImageIndex, paths.get(0));

                touchImageViews[currentImageIndex].setImageBitmap(fullSizeBitmap);
                // Path, tag, bitmap and rotation are updated together to keep the parallel lists
                // aligned; the new image is shown without a filter.
                rotations[currentImageIndex] = 0;
                touchImageViews[currentImageIndex].setTag(imagePaths.get(currentImageIndex));
                bitmaps.set(currentImageIndex, fullSizeBitmap);
                // The background is rebuilt from the replacement, so after a replace it follows
                // this image rather than the first.
                baseBitmap = ImageOperation.getResizedBitmap(bitmaps.get(currentImageIndex));
                baseBitmap = ImageOperation.prepareBackground(baseBitmap, activity);
                backImage.setImageBitmap(baseBitmap);

            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        @Override
        public void onCancel() {
            Log.i("PictureSelectorTag", "PictureSelector Cancel");
        }
    }

    /**
     * Real file paths in the same order as the media list; an empty list gives an empty result,
     * never null.
     */
    ArrayList<String> extractPaths(List<LocalMedia> images) {
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < images.size(); i++) {
            paths.add((images.get(i)).getRealPath());
        }
        return paths;
    }

    /**
     * Pushes the shared text properties into the preview view so its measured size matches the
     * selected sticker.
     */
    public void applyTextPropertiesToView() {
        if (textProperties.isFullScreen()) {
            operationTextView.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT));
        }
        if (textProperties.isShowBackground()) {
            // Later background steps override earlier ones: the colour alone, then with the stored
            // alpha when below 255, then as a rounded drawable when the radius is above 0.
            if (textProperties.getBackgroundColor() != 0) {
                operationTextView.setBackgroundColor(textProperties.getBackgroundColor());
            }
            if (textProperties.getBackgroundAlpha() < 255) {
                int r = Color.red(textProperties.getBackgroundColor());
                int g = Color.green(textProperties.getBackgroundColor());
                int b = Color.blue(textProperties.getBackgroundColor());
                operationTextView.setBackgroundColor(Color.argb(textProperties.getBackgroundAlpha(), r, g, b));
            }
            if (textProperties.getBackgroundBorderRadius() > 0) {
                final GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setCornerRadius(SystemUtil.dpToPx(this, textProperties.getBackgroundBorderRadius()));
                int r = Color.red(textProperties.getBackgroundColor());
                int g = Color.green(textProperties.getBackgroundColor());
                int b = Color.blue(textProperties.getBackgroundColor());
                gradientDrawable.setColor(Color.argb(textProperties.getBackgroundAlpha(), r, g, b));
                operationTextView.setBackground(gradientDrawable);
            }
        }

        if (textProperties.getPaddingHeight() > 0) {
            // Vertical padding is in dp, converted to px.
            operationTextView.setPadding(operationTextView.getPaddingLeft(), SystemUtil.dpToPx(this, textProperties.getPaddingHeight()), operationTextView.getPaddingRight(), SystemUtil.dpToPx(this, textProperties.getPaddingHeight()));
        }

        if (textProperties.getPaddingWidth() > 0) {
            operationTextView.setPadding(textProperties.getPaddingWidth(), operationTextView.getPaddingTop(), textProperties.getPaddingWidth(), operationTextView.getPaddingBottom());
        }

        operationTextView.setText(textProperties.getText());
        operationTextView.setLetterSpacing(textProperties.getLetterSpacing());
        operationTextView.setLineSpacing(textProperties.getLineSpacingExtra(), textProperties.getLineSpacingMultiplier());
        // Horizontal padding ends as paddingWidth converted from dp, whatever the earlier padding
        // step set.
        operationTextView.setPadding(SystemUtil.dpToPx(this, textProperties.getPaddingWidth()), operationTextView.getPaddingTop(), SystemUtil.dpToPx(this, textProperties.getPaddingWidth()), operationTextView.getPaddingBottom());
        operationTextView.setTextColor(textProperties.getTextColor());
        operationTextView.setTextAlignment(textProperties.getTextAlign());
        operationTextView.setTextSize(textProperties.getTextSize());
        operationTextView.setTypeface(textProperties.getTypeface());
        operationTextView.invalidate();
    }

    /**
     * Copies the shared properties into every control. Callers set textEditing to false first, so
     * the setProgress and setChecked calls here do not run the write-back code in the listeners.
     */
    public void loadPropertiesToControls() {
        fontsAdapter.setSelectedPosition(textProperties.getFontIndex());
        textColorAdapter.setSelectedPosition(textProperties.getTextColorIndex());
        // Opacity bars show 255 minus alpha: alpha 200 shows as 55.
        textOpacitySeek.setProgress((255 - textProperties.getTextAlpha()));
        opacityValue.setText(String.valueOf(255 - textProperties.getTextAlpha()));
        borderColorAdapter.setSelectedPosition(textProperties.getTextBorderColorIndex());
        shadowColorAdapter.setSelectedPosition(textProperties.getTextShadowColorIndex());
        borderSeek.setProgress(textProperties.getTextBorderWidth());
        borderValue.setText(String.valueOf(textProperties.getTextBorderWidth()));
        // A shadow offset of 0 is shown as progress 15, the neutral position of the angle bar. Any
        // other offset is shown 15 further on, as the bar's listener maps progress back to offset.
        if (textProperties.getTextShadowDx() == 0) {
            angleSeek.setProgress(15);
        } else {
            angleSeek.setProgress(textProperties.getTextShadowDx() + 15);
        }
        angleValue.setText(String.valueOf(textProperties.getTextShadowDx() + 15));
        blurSeek.setProgress(textProperties.getTextShadowBlur());
        blurValue.setText(String.valueOf(textProperties.getTextShadowBlur()));

        bgColorAdapter.setSelectedPosition(textProperties.getBackgroundColorIndex());
        fullScreenCheck.setChecked(textProperties.isFullScreen());
        bgOpacitySeek.setProgress(255 - textProperties.getBackgroundAlpha());
        bgOpacityValue.setText(String.valueOf(255 - textProperties.getBackgroundAlpha()));
        radiusSeek.setProgress(textProperties.getBackgroundBorderRadius());
        radiusValue.setText(String.valueOf(textProperties.getBackgroundBorderRadius()));
        bgHeightSeek.setProgress(textProperties.getPaddingHeight());
        bgHeightValue.setText(String.valueOf(textProperties.getPaddingHeight()));
        bgWidthSeek.setProgress(textProperties.getPaddingWidth());
        bgWidthValue.setText(String.valueOf(textProperties.getPaddingWidth()));

        updateAlignIcons(textProperties);
        // Spacing is stored in ems and shown in hundredths: 0.25 shows as 25.
        spacingSeek.setProgress((int) (textProperties.getLetterSpacing() * 100.0));
        spacingValue.setText(String.valueOf((int) (textProperties.getLetterSpacing() * 100.0)));
        gapSeek.setProgress(textProperties.getLineSpacing());
        gapValue.setText(String.valueOf(textProperties.getLineSpacing()));

    }


    /**
     * Opens the gallery for exactly one image; the choice is delivered to MyResultCallback.
     */
    private void openPictureSelector() {
        PictureSelector.create(this)
                .openGallery(mimeType)
                .imageEngine(GlideEngine.getInstance())
                .setPictureUIStyle(pictureUiStyle)
                .setPictureWindowAnimationStyle(animationStyle)
                .isWeChatStyle(true)
                .isUseCustomCamera(false)
                .setLanguage(languageType)
                .isPageStrategy(false)
                .setRecyclerAnimationMode(animationMode)
                .isWithVideoImage(true).isMaxSelectEnabledMask(true)
                .setCaptureLoadingColor(ContextCompat.getColor(getContext(), R.color.app_color_blue))
                .maxSelectNum(1)
                .minSelectNum(1)
                .maxVideoSelectNum(1)
                .imageSpanCount(4)
                .isReturnEmpty(false)
                .isAndroidQTransform(true)
                .setRequestedOrientation(1)
                .isOriginalImageControl(false)
                .selectionMode(2)
                .isSingleDirectReturn(true)
                .isPreviewImage(true)

                .isZoomAnim(true)
                .synOrAsy(false)
                .cutOutQuality(90)
                .minimumCompressSize(100)
                .forResult(new MyResultCallback(this.selectedMedia));

    }

    /**
     * Opens the dialog for a new text. A finished non-empty text becomes a new TextSticker with
     * the tool row on the font panel; empty text or cancelling with no stickers backs out of the
     * text panel.
     */
    private void showTextEditDialog() {

        textEditDialog = TextEditDialogFragment.showForNewText(this, operationTextView);
        textEditor = new TextEditDialogFragment.TextEditor() {
            @Override
            public void onEditCancelled() {
                // With no stickers at all, cancel leaves the text panel through onBackPressed;
                // otherwise it returns to the add-text state.
                if (stickerView.getStickers().isEmpty()) {
                    onBackPressed();
                } else {
                    bottomLayout.setVisibility(View.INVISIBLE);
                    textPanel.setVisibility(View.VISIBLE);
                    btnAddText.setVisibility(View.VISIBLE);
                    rvTextToolControl.setVisibility(View.GONE);
                    currentTool = ToolType.TEXT;
                    textFilterControl.setVisibility(View.GONE);
                    hideButton.setVisibility(View.GONE);
                    showTextButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onEditDone(AddTextProperties textProperties) {
                PIPActivity.this.textProperties = textProperties;
                // An empty text creates nothing and leaves through onBackPressed.
                if(textProperties.getText().isEmpty()){
                    onBackPressed(); return;
                }
                addTextAdapter.setSelectedPosition(1);
                bottomLayout.setVisibility(View.INVISIBLE);
                textPanel.setVisibility(View.VISIBLE);
                rvTextToolControl.setVisibility(View.VISIBLE);
                btnAddText.setVisibility(View.GONE);
                hideButton.setVisibility(View.VISIBLE);
                showTextButton.setVisibility(View.GONE);

                textFilterControl.setVisibility(View.VISIBLE);
                setPanelVisibility(View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE);

                currentTool = ToolType.TextMenu;
                currentTextSticker = new TextSticker(PIPActivity.this);
                // textEditing is cleared before loading the controls so their listeners skip the
                // programmatic changes; the sticker gets its properties only after being added.
                textEditing = false;
                loadPropertiesToControls();
                stickerView.addSticker(currentTextSticker);
                currentTextSticker.setAddTextProperties(textProperties);
            }
        };
        textEditDialog.setOnTextEditorListener(textEditor);
    }

    /**
     * A horizontal mirror: preScale(-1, 1) flips x, and createBitmap shifts the result back into
     * the source bounds.
     */
    public Bitmap mirrorBitmap(Bitmap originalBitmap) {
        Matrix matrixFlip = new Matrix();
        matrixFlip.preScale(-1, 1);
        return Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrixFlip, false);
    }

    /**
     * The mirrored copy replaces the current image's bitmap, so the list stays aligned with the
     * paths, rotations and filters.
     */
    public void addMirroredCopy() {
        Bitmap toFlip = bitmaps.get(currentImageIndex);
        Bitmap flipped = mirrorBitmap(toFlip);
        bitmaps.set(currentImageIndex, flipped);
        // Renders with whatever filter gpuImage holds now, not the slot's stored filter index.
        touchImageViews[currentImageIndex].setImageBitmap(gpuImage.getBitmapWithFilterApplied(bitmaps.get(currentImageIndex)));
    }

    /**
     * Starts the background load of sticker categories; also called after returning from the
     * sticker store.
     */
    private void loadStickerData() {
        new FetchStickerData().execute();
    }

    /**
     * Clears the shared sticker lists on the main thread, reads sticker folders under the files
     * directory in the background, then fills the pager and tab bar and selects a page.
     */
    public class FetchStickerData extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Constants.stickerList.clear();
            DataBinder.stickerCategories = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            DataBinder.fetchStickerData dataTask = new DataBinder.fetchStickerData();
            // Reads downloaded sticker folders into DataBinder.stickerCategories.
            dataTask.fetch(String.valueOf(getFilesDir() + "/Sticker"));
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Constants.stickerList.addAll(DataBinder.stickerCategories);

            // One page per sticker category, each a four-column grid whose taps call
            // onStickerClick.
            stickerViewPager.setAdapter(new PagerAdapter() {

                @Override
                public int getCount() {
                    return Constants.stickerList.size();
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    return view.equals(object);
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    container.removeView((View) object);
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    LayoutInflater layoutInflater = LayoutInflater.from(getBaseContext());
                    View view = layoutInflater.inflate(R.layout.row_sticker_items, null, false);
                    RecyclerView recyclerView = view.findViewById(R.id.rv);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 4));
                    StickerAdapter adapter = new StickerAdapter(getApplicationContext(), Constants.stickerList.get(position).getStickerPathList(), getResources().getDisplayMetrics().widthPixels, PIPActivity.this);
                    recyclerView.setAdapter(adapter);
                    container.addView(view);
                    return view;
                }
            });
            bottomTabLayout.setUpWithAdapter(new TopTabAdapter(stickerViewPager, getApplicationContext(), Constants.stickerList));
            bottomTabLayout.setPositionThreshold(0.5f);
            bottomTabLayout.setBackgroundColor(getResources().getColor(R.color.footerColor));

            // Launched from the main screen, the first page stays selected. Otherwise a store
            // cancel restores the saved page, and any other source selects the category whose name
            // matches stickerNameTag.
            if (!templateTypeTag.equals(Constants.mainScreenName)) {
                for (int i = 0; i < Constants.stickerList.size(); i++) {
                    if (!templateTypeTag.equals(Constants.storeDownloadAction) && !templateTypeTag.equals(Constants.storeCancelAction)) {
                        // Read from the intent unless the tag came from the store, where
                        // onActivityResult has already set it.
                        stickerNameTag = getIntent().getStringExtra(Constants.effectPathKey);
                    }
                    if (templateTypeTag.equals(Constants.storeCancelAction)) {
                        stickerViewPager.setCurrentItem(currentStickerPage);
                    } else if (Constants.stickerList.get(i).getStickerName().equals(stickerNameTag)) {
                        stickerViewPager.setCurrentItem(i);
                    }
                }
            }
        }
    }

    /**
     * Replaces the frame content with the default PIP layout, sizes captureLayout to the template
     * once topLayer is laid out, and loads the frame, background and shaped images. Rotations and
     * filter indexes are reset to 0 for every image.
     */
    private void applyTemplate(SubTemplate template) {

        mainFrameLayout.removeAllViews();
        LayoutInflater inflater = getLayoutInflater();
        templateView = inflater.inflate(getResources().getLayout(R.layout.default_pip_layout), mainFrameLayout, false);
        mainFrameLayout.addView(templateView);
        backImage = templateView.findViewById(R.id.backImage);
        topLayer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the size is computed once per applied template.
                topLayer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                canvasWidthDp = (int) (topLayer.getMeasuredWidth() / Resources.getSystem().getDisplayMetrics().density);
                canvasHeightDp = (int) (topLayer.getMeasuredHeight() / Resources.getSystem().getDisplayMetrics().density);
                // type 0 is a square frame, type 1 a 2:3 portrait frame
                if (template.getType() == 0) {
                    if (canvasWidthDp < canvasHeightDp) {
                        cellWidth = canvasWidthDp;
                        cellHeight = canvasWidthDp;
                    } else {
                        cellWidth = canvasHeightDp;
                        cellHeight = canvasHeightDp;
                    }
                } else if (template.getType() == 1) {
                    cellWidth = (int) (canvasHeightDp / 1.5);
                    cellHeight = canvasHeightDp;
                }
                // Cell sizes are converted from dp back to pixels for the layout params.
                int pixelsWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cellWidth, activity.getResources().getDisplayMetrics());
                int pixelsHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cellHeight, activity.getResources().getDisplayMetrics());
                frameParams = new RelativeLayout.LayoutParams(pixelsWidth, pixelsHeight);
                captureLayout.setLayoutParams(frameParams);
            }
        });

        rotations = new int[imageCount];
        touchImageViews = new PorterShapeImageView[imageCount];
        filterIndexes = new int[imageCount];
        for (int i = 0; i < imageCount; i++) {
            rotations[i] = 0;
            filterIndexes[i] = 0;
            touchImageViews[i] = findViewById(R.id.touchImageView1);
        }

        mainImage = templateView.findViewById(R.id.mainImage);
        // The frame image is drawn over the shaped views by the template layout, loaded
        // asynchronously from the template's frame path.
        Glide.with(activity).load(template.getFramePath()).into(mainImage);
        backImage.setImageBitmap(baseBitmap);
        for (int i = 0; i < imageCount; i++) {
            // Each image view is clipped to the template's shape image read from its path.
            Drawable shapeDrawable = Drawable.createFromPath(template.getShapePath());
            touchImageViews[i].setShape(shapeDrawable);
            touchImageViews[i].setImageBitmap(bitmaps.get(i));
            // The tag records which path the view shows; the drag handler uses it to find list
            // positions.
            touchImageViews[i].setTag(imagePaths.get(i));
            touchImageViews[i].setOnClickListener(this);

        }

        setupDragListeners();

    }

    /**
     * Long-pressing an image starts a drag with the view as local state; dropping it on another
     * image swaps the two images with their paths and filter indexes.
     */
    public void setupDragListeners() {
        for (int i = 0; i < touchImageViews.length; i++) {
            touchImageViews[i].setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    ClipData data = ClipData.newPlainText("test", "drag:");
                    MyDragShadowBuilder shadowBuilder = new MyDragShadowBuilder(v);
                    v.startDrag(data, shadowBuilder, v, 0);
                    return true;
                }
            });
            touchImageViews[i].setOnDragListener(new View.OnDragListener() {
                public boolean onDrag(View dragged, DragEvent event) {
                    final PorterShapeImageView touchedView = (PorterShapeImageView) event.getLocalState();
                    final PorterShapeImageView secondTouchedView = (PorterShapeImageView) dragged;
                    switch (event.getAction()) {
                        case DragEvent.ACTION_DRAG_STARTED:
                            // The source view declines its own drag, so only other views can
                            // accept a drop.
                            return touchedView != secondTouchedView;
                        case DragEvent.ACTION_DRAG_LOCATION:
                            break;
                        case DragEvent.ACTION_DROP: {
                            // swap the two images together with their paths and filters
                            final String pathA = secondTouchedView.getTag().toString();
                            final String pathB = touchedView.getTag().toString();

                            Log.i("TagPosition", "path-" + indexOfPath(pathA) + " path1-" + indexOfPath(pathB));

                            secondTouchedView.setTag(pathB);
                            touchedView.setTag(pathA);

                            // Positions are read before the lists are swapped, so pos2 still
                            // points at the dragged image's bitmap and filter index.
                            final int pos1 = indexOfPath(pathA);
                            final int pos2 = indexOfPath(pathB);

                            if (filterCategoryIndex != 0) {
                                secondTouchedView.setImageBitmap(applyFilterToBitmap(pos2));
                                touchedView.setImageBitmap(applyFilterToBitmap(pos1));
                            } else {
                                secondTouchedView.setImageBitmap(bitmaps.get(pos2));
                                touchedView.setImageBitmap(bitmaps.get(pos1));
                            }
                            Collections.swap(bitmaps, pos1, pos2);
                            Collections.swap(imagePaths, pos1, pos2);

                            int ftemp = filterIndexes[pos1];
                            filterIndexes[pos1] = filterIndexes[pos2];
                            filterIndexes[pos2] = ftemp;
                            // The rotation reset runs on the main thread, which owns rotations
                            // and imagePaths. It matches both paths wherever they now sit in
                            // imagePaths.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    for (int i = 0; i < imagePaths.size(); i++) {
                                        if (imagePaths.get(i).equals(pathA) || imagePaths.get(i).equals(pathB)) {
                                            rotations[i] = 0;
                                        }
                                    }
                                }
                            });
                            break;
                        }
                        case DragEvent.ACTION_DRAG_ENDED:
                            // Without a successful drop the source view is redrawn from its own
                            // bitmap and filter.
                            if (!event.getResult()) {
                                String path = touchedView.getTag().toString();
                                touchedView.setImageBitmap(applyFilterToBitmap(indexOfPath(path)));
                            }
                            return true;
                        case DragEvent.ACTION_DRAG_ENTERED:
                        case DragEvent.ACTION_DRAG_EXITED:
                            return true;
                        default:
                            return false;
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Linear search over the first imageCount paths; with duplicates the first match wins, and 0
     * is returned when none matches.
     */
    private int indexOfPath(String path) {
        for (int i = 0; i < this.imageCount; i++) {
            if ((this.imagePaths.get(i)).equals(path))
                return i;
        }
        return 0;
    }

    /**
     * Applies the filter stored for the image at position. Filter 0 gives an unfiltered copy. A
     * lookup asset that cannot be opened leaves the lookup bitmap null. The shared gpuImage keeps
     * whatever filter was set last.
     */
    private Bitmap applyFilterToBitmap(int position) {
        int filterIndex = filterIndexes[position];
        // subCategories positions match the filter positions stored from onSubCategorySelected.
        SubCategory subCategory = subCategories.get(filterIndex);
        Bitmap filterBitmap = null;
        if (filterIndex != 0) {
            try (InputStream inputStream = getAssets().open(subCategory.getFilterFile())) {
                filterBitmap = BitmapFactory.decodeStream(inputStream);
            } catch (IOException e) {
                e.getMessage();
                filterBitmap = null;
            }
        }
        if (filterIndex == 0) {
            gpuImage.setFilter(new GPUImageFilter());

        } else if (subCategory.getFilterNameFull().equals("Tropic")
                || subCategory.getFilterNameFull().equals("Valencia")
                || subCategory.getFilterNameFull().equals("Nashville")
                || subCategory.getFilterNameFull().equals("BW")
                || subCategory.getFilterNameFull().equals("Lomo")
                || subCategory.getFilterNameFull().equals("Autumn")
                || subCategory.getFilterNameFull().equals("Fresh")

                ) {
            gpuImage.setFilter(DataBinder.createFilter(PIPActivity.this, 0, null, subCategory.getFilterNameFull()));
        } else {
            gpuImage.setFilter(DataBinder.createFilter(PIPActivity.this, filterIndex, filterBitmap, subCategory.getFilterNameFull()));

        }
        return gpuImage.getBitmapWithFilterApplied(bitmaps.get(position));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar home button is handled, routed through onBackPressed.
        if (item.getItemId() != android.R.id.home) {
            return false;
        }
        onBackPressed();
        return true;
    }

    private void loadInterstitialAd(String id) {
        // the request and the callback are built but no ad is requested with them
        new AdRequest.Builder().build();
        // When an ad is delivered here, its dismiss and failed-to-show callbacks clear it and open
        // ShareActivity with the saved path.
        new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {

                        interstitialAd = null;
                        Log.d("TAG", "The ad was dismissed.");

                        try {

                            Intent intent = new Intent(activity, ShareActivity.class);
                            intent.putExtra(Const.IMAGE_PATH, savedImagePath);
                            startActivity(intent);
                            Helper.slideLeftTransition(activity);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        interstitialAd = null;
                        Log.d("TAG", "The ad failed to show.");
                        // The share screen still opens, as it would after the ad.
                        startActivity(new Intent(activity, ShareActivity.class).putExtra(Const.IMAGE_PATH, savedImagePath));
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        Log.d("TAG", "The ad was shown.");
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                interstitialAd = null;
            }
        };
    }

    private void loadRewardedAd(String id) {
        // Does nothing while an ad is already held; rewardLoading brackets the request and is
        // cleared on success and on failure.
        if (rewardedAd == null) {
            rewardLoading = true;
            RewardedInterstitialAd.load(this, id,
                    new AdRequest.Builder().build(), new RewardedInterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(RewardedInterstitialAd ad) {
                            rewardedAd = ad;
                            rewardLoading = false;
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            rewardedAd = null;
                            rewardLoading = false;
                        }
                    });
        }
    }

    /**
     * Shows the confirm fragment with the reward amount and type; its show button plays the
     * rewarded ad.
     */
    private void showRewardDialog(int amount, String type) {
        AdDialogFragment dialogFragment = AdDialogFragment.newInstance(amount, type);
        dialogFragment.setAdDialogInteractionListener(new AdDialogFragment.AdDialogInteractionListener() {
            @Override
            public void onShowAd() {
                showRewardedAdThenUnlock();
            }

            @Override
            public void onCancelAd() {
            }
        });
        dialogFragment.show(getSupportFragmentManager(), "AdDialogFragment");
    }

    private void showRewardedAdThenUnlock() {
        // Nothing to show when no ad is loaded.
        if (rewardedAd == null) {
            return;
        }
        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // A failed show drops the ad and requests a new one at once.
                rewardedAd = null;
                if (MyRemoteConfig.getInstance().getRewardedInterstitialAdId() != null) {
                    loadRewardedAd(MyRemoteConfig.getInstance().getRewardedInterstitialAdId());
                } else {
                    loadRewardedAd(getResources().getString(R.string.admob_rewarded_interstitial_ads));
                }
            }

            @Override
            public void onAdShowedFullScreenContent() {
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // On dismissal the ad is dropped and showAds is cleared in both branches, so the
                // interstitial is skipped at the next save. The watermark view and tab are hidden
                // only when the reward was earned.
                rewardedAd = null;
                if (rewardEarned) {
                    watermarkView.setVisibility(View.GONE);
                    smartTabLayout.getTabAt(4).setVisibility(View.GONE);
                    showAds = false;
                } else {
                    showAds = false;
                }
            }
        });
        rewardedAd.show(this, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                rewardEarned = true;
                // Records the reward amount in the shared Constants.secondaryIndex.
                Constants.secondaryIndex = rewardItem.getAmount();
            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 263 is the template store and 9 the sticker store. On success the returned tags
        // replace the current ones and the data is reloaded; on cancel the tag becomes
        // storeCancelAction so the previous template or sticker page is restored.
        if (resultCode == RESULT_OK) {
            if (requestCode == 263) {
                mainFrameLayout.removeAllViews();
                templateTypeTag = data.getStringExtra(Constants.fromExtraKey);
                stickerNameTag = data.getStringExtra(Constants.effectPathKey);
                new FetchData().execute();
            } else if (requestCode == 9) {
                templateTypeTag = data.getStringExtra(Constants.fromExtraKey);
                stickerNameTag = data.getStringExtra(Constants.effectPathKey);

                loadStickerData();
            }
        } else {

            if (requestCode == 263) {
                templateTypeTag = Constants.storeCancelAction;
                new FetchData().execute();
            } else if (requestCode == 9) {
                templateTypeTag = Constants.storeCancelAction;

                loadStickerData();
            }
            // Non-OK results return here, including request codes this screen did not start.
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Clears the shared template list, loads templates from the files directory in the background,
     * then builds the template adapters and applies the template the screen should show.
     */
    public class FetchData extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DataBinder.templateItems.clear();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            DataBinder.fetchTemplateData dataTask = new DataBinder.fetchTemplateData();
            dataTask.loadTemplates(String.valueOf(getFilesDir() + "/Template"));
            // On a fresh install no pack has been downloaded yet: the default pack bundled in
            // assets/Template is copied in the store's layout and read from there.
            if (DataBinder.templateItems.isEmpty()) {
                copyDefaultTemplates("Template");
                dataTask.loadTemplates(String.valueOf(getFilesDir() + "/Template"));
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Both adapters share one template list, so a category position and a sub-template
            // position refer to the same data.
            templateCateAdapter = new TemplateCateAdapter(PIPActivity.this, DataBinder.getTemplateList(), templateCategoryListener);
            rvPip.setAdapter(templateCateAdapter);

            templateSubEffectAdapter = new TemplateSubEffectAdapter(PIPActivity.this, DataBinder.getTemplateList(), templateSubListener);
            rvEffect.setAdapter(templateSubEffectAdapter);

            // From the main screen the first template is applied.
            if (templateTypeTag.equals(Constants.mainScreenName)) {
                rvEffect.scrollToPosition(0);
                templateSubEffectAdapter.setSelectedTemplate(0);
                selectedTemplate = templateSubEffectAdapter.getItem(0);
                applyTemplate(selectedTemplate);

            } else {

                if (!templateTypeTag.equals(Constants.storeDownloadAction) && !templateTypeTag.equals(Constants.storeCancelAction)) {
                    stickerNameTag = getIntent().getStringExtra(Constants.effectPathKey);
                }

                if (templateTypeTag.equals(Constants.storeCancelAction)) {
                    rvEffect.scrollToPosition(templateIndex);
                    templateSubEffectAdapter.setSelectedTemplate(templateIndex);
                    applyTemplate(templateSubEffectAdapter.getItem(templateIndex));
                } else {
                    // Here stickerNameTag is used as a file path: its absolute form is matched
                    // against template paths by positionOfPath.
                    File file = new File(stickerNameTag);
                    String templatePath = file.getAbsolutePath();
                    int position = templateSubEffectAdapter.positionOfPath(templatePath);
                    rvEffect.scrollToPosition(position);
                    templateSubEffectAdapter.setSelectedTemplate(position);
                    applyTemplate(templateSubEffectAdapter.getItem(position));
                    // Opens the PIP panel so the chosen template's list is visible.
                    if (!smartTabLayout.getTabAt(0).isSelected()) {
                        smartTabLayout.getTabAt(0).setSelected(true);
                        setBottomPanelState(View.VISIBLE, View.GONE, View.GONE, View.GONE);
                        llRvPip.startAnimation(slideUpAnim);
                        llRvPip.setVisibility(View.VISIBLE);
                    }
                }

            }

        }
    }

    /**
     * Copies the asset file or folder at path (e.g. "Template") to the same path under
     * getFilesDir(). A file that fails to copy is left out.
     */
    private void copyDefaultTemplates(String path) {
        // AssetManager.list returns an empty array for a file, so that case is copied in 8 KB
        // chunks and a folder is walked recursively. An empty asset folder also lists as empty;
        // opening it then throws and the IOException is caught.
        try {
            String[] names = getAssets().list(path);
            if (names.length == 0) {
                File file = new File(getFilesDir(), path);
                file.getParentFile().mkdirs();
                try (InputStream in = getAssets().open(path); java.io.OutputStream out = new java.io.FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
            }
            for (String name : names) {
                copyDefaultTemplates(path + "/" + name);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A category tap shows that category's templates in the sub list.
     */
    TemplateCateAdapter.onSelectCategoryListener templateCategoryListener = new TemplateCateAdapter.onSelectCategoryListener() {
        @Override
        public void onTemplateCategorySelected(Template category, int position) {
            templateSubEffectAdapter.showCategory(category);
        }
    };

    /**
     * Scrolling the template list updates the category highlight; a template tap applies it only
     * when both its shape and frame files exist.
     */
    TemplateSubEffectAdapter.subCategoryListener templateSubListener = new TemplateSubEffectAdapter.subCategoryListener() {
        @Override
        public void onTemplateCategoryChanged(int position) {
            templateCateAdapter.setSelectedCategory(position);
        }

        @Override
        public void onSubTemplateSelected(SubTemplate subTemplate, int pos) {
            templateIndex = pos;
            // loading stays true when a file is missing, and is cleared only after the template is
            // applied.
            templateSubEffectAdapter.loading = true;
            File fMask = new File(subTemplate.getShapePath());
            File fFrame = new File(subTemplate.getFramePath());
            if (fMask.exists() && fFrame.exists()) {
                applyTemplate(subTemplate);
                templateSubEffectAdapter.loading = false;
            }
        }
    };

    @Override
    public void onClick(final View view) {
        // Routes clicks for the image views, back, text show/hide, and the text panel's close and
        // save buttons.
        switch (view.getId()) {
            // Tapping the image selects index 0, closes the text panel and bottom bar, clears the
            // sticker selection and shows the quick image tools.
            case R.id.touchImageView1:
                currentImageIndex = 0;
                if (textPanel.getVisibility() == View.VISIBLE) {
                    textPanel.setVisibility(View.GONE);
                    currentTool = ToolType.NONE;
                }

                if (bottomLayout.getVisibility() == View.VISIBLE) {
                    bottomLayout.setVisibility(View.INVISIBLE);
                    if (llRvPip.getVisibility() == View.VISIBLE) {
                        hideFilterPanel();
                    }
                }
                stickerView.setHandlingSticker(null);
                quickLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.ivBack:
                onBackPressed();
                break;

            // Hide folds the text tool row back to the add-text button; show does the reverse and
            // opens the font panel.
            case R.id.ivHide:
                showTextButton.setVisibility(View.VISIBLE);
                hideButton.setVisibility(View.GONE);
                btnAddText.setVisibility(View.VISIBLE);
                rvTextToolControl.setVisibility(View.GONE);
                currentTool = ToolType.TEXT;
                textFilterControl.setVisibility(View.GONE);
                break;

            case R.id.ivShow:
                showTextButton.setVisibility(View.GONE);
                hideButton.setVisibility(View.VISIBLE);
                rvTextToolControl.setVisibility(View.VISIBLE);
                btnAddText.setVisibility(View.GONE);
                if (textFilterControl.getVisibility() == View.GONE) {
                    textFilterControl.setVisibility(View.VISIBLE);
                    setPanelVisibility(View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE);
                }


                addTextAdapter.setSelectedPosition(1);
                currentTool = ToolType.TextMenu;
                break;
            case R.id.imgCloseText:
                onBackPressed();
                break;
            case R.id.imgSaveText:
                // In the tool row, the save button folds back to the add-text state; otherwise it
                // leaves the text panel.
                if (currentTool == ToolType.TextMenu) {
                    btnAddText.setVisibility(View.VISIBLE);
                    rvTextToolControl.setVisibility(View.GONE);
                    currentTool = ToolType.TEXT;
                    textFilterControl.setVisibility(View.GONE);
                    hideButton.setVisibility(View.GONE);
                    showTextButton.setVisibility(View.VISIBLE);
                } else {
                    onBackPressed();
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onBackPressed() {

        // Back closes one layer at a time, in this order: an open bottom panel, the text panel,
        // the text tool row, the quick image tools, and finally a confirm dialog to leave or save.
        if (llRvPip.getVisibility() == View.VISIBLE) {
            hideFilterPanel();
        } else if (currentTool == ToolType.TEXT) {

            currentTool = ToolType.NONE;
            hideButton.setVisibility(View.GONE);
            showTextButton.setVisibility(View.GONE);
            textPanel.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
            smartTabLayout.getTabAt(0).setSelected(false);
            smartTabLayout.getTabAt(1).setSelected(false);
            smartTabLayout.getTabAt(2).setSelected(false);

            smartTabLayout.getTabAt(3).setSelected(false);
            smartTabLayout.getTabAt(4).setSelected(false);

        } else if (currentTool == ToolType.TextMenu) {
            btnAddText.setVisibility(View.VISIBLE);
            rvTextToolControl.setVisibility(View.GONE);
            currentTool = ToolType.TEXT;
            textFilterControl.setVisibility(View.GONE);
            hideButton.setVisibility(View.GONE);
            showTextButton.setVisibility(View.VISIBLE);
        } else if (quickLayout.getVisibility() == View.VISIBLE) {
            quickLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);

            if (llRvPip.getVisibility() == View.VISIBLE) {
                hideFilterPanel();
            }
        } else {
            // Non-cancelable dialog: the first button finishes with a slide transition, the second
            // dismisses, the neutral one saves.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            alertDialogBuilder.setTitle(getResources().getString(R.string.alert_Title_text));
            alertDialogBuilder.setMessage(getResources().getString(R.string.alert_Supporting_text));
            alertDialogBuilder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                    Helper.slideRightTransition(activity);
                }
            });

            alertDialogBuilder.setNegativeButton("不", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });

            alertDialogBuilder.setNeutralButton("保存", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    saveImage();
                }
            });

            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.show();

        }
    }

    /**
     * Shows the non-cancelable loading dialog, then after one second dismisses it and shows the
     * interstitial if one is still held; the share screen is opened by the ad's callbacks.
     */
    public void showInterstitialThenShare() {

        loadingDialog.setCancelable(false);// set cancel able false.
        loadingDialog.setCanceledOnTouchOutside(false);// set Outside touch false
        loadingDialog.show();

        new Handler().postDelayed(new Runnable() {
            public void run() {
                Constants.dismissDialog(loadingDialog);
                if (interstitialAd != null) {
                    interstitialAd.show(PIPActivity.this);
                }
            }
        }, 1000);

    }

}
