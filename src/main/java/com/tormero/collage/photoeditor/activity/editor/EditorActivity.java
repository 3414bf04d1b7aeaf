/*
 * Runs the photo editing screen. AsyncLoadData loads and downscales the photo named by
 * Constants.pendingPath off the UI thread, then shows it in originalImage over a blurred backImage
 * copy inside canvasFrame. Tools picked from toolsRecycler (filter, ratio and background, adjust,
 * brush, splash, blur, mosaic, crop, stickers and text) set currentTool and record what they need
 * to roll back; their close methods, reached from close and save buttons and from onBackPressed,
 * either commit into the static Constants fields or undo the session. Tool results become
 * workingBitmap, and applyWorkingBitmap rebuilds the previews and reapplies the GPUImage filter
 * and adjust values. Saving captures canvasFrame in SaveBitmapAsFile, either at once or after a
 * loaded interstitial ad is dismissed, then opens ShareActivity with the file path.
 */
package com.tormero.collage.photoeditor.activity.editor;

import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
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
import android.view.GestureDetector;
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
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.app.mylib.util.Const;
import com.cepheuen.elegantnumberbutton.view.ElegantNumberButton;
import com.github.chrisbanes.photoview.PhotoViewAttacher;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.tormero.collage.photoeditor.R;
import com.tormero.collage.photoeditor.activity.ShareActivity;
import com.tormero.collage.photoeditor.activity.editor.draw.BrushMagicListener;
import com.tormero.collage.photoeditor.activity.editor.draw.BrushPatternListener;
import com.tormero.collage.photoeditor.activity.editor.draw.ColorAdapter;
import com.tormero.collage.photoeditor.activity.editor.draw.MagicBrushAdapter;
import com.tormero.collage.photoeditor.activity.editor.draw.PatternDrawAdapter;
import com.tormero.collage.photoeditor.activity.editor.filterscolor.DegreeSeekBar;
import com.tormero.collage.photoeditor.activity.editor.filterscolor.FilterUtils;
import com.tormero.collage.photoeditor.activity.editor.insta.InstaAdapter;
import com.tormero.collage.photoeditor.activity.editor.mosaic.MosaicAdapter;
import com.tormero.collage.photoeditor.activity.editor.mosaic.MosaicView;
import com.tormero.collage.photoeditor.activity.editor.splash.SplashAdapter;
import com.tormero.collage.photoeditor.activity.editor.splash.SplashView;
import com.tormero.collage.photoeditor.activity.store.activity.Pattern_Sticker_Spiral_Template_DownloadActivity;
import com.tormero.collage.photoeditor.adapter.FilterMainCategoryAdapter;
import com.tormero.collage.photoeditor.adapter.FilterSubCategoryAdapter;
import com.tormero.collage.photoeditor.col.adapter.AddTextAdapter;
import com.tormero.collage.photoeditor.col.adapter.AspectRatioPreviewAdapter;
import com.tormero.collage.photoeditor.col.adapter.EditingToolsAdapter;
import com.tormero.collage.photoeditor.col.adapter.RecyclerTabLayout;
import com.tormero.collage.photoeditor.col.adapter.StickerAdapter;
import com.tormero.collage.photoeditor.col.adapter.TopTabAdapter;
import com.tormero.collage.photoeditor.col.addtext.AddTextProperties;
import com.tormero.collage.photoeditor.col.addtext.TextEditDialogFragment;
import com.tormero.collage.photoeditor.col.addtext.adapter.FontsAdapter;
import com.tormero.collage.photoeditor.col.addtext.adapter.TextColorAdapter;
import com.tormero.collage.photoeditor.col.adjust.AdjustImage;
import com.tormero.collage.photoeditor.col.adjust.AdjustListener;
import com.tormero.collage.photoeditor.col.event.AlignHorizontallyEvent;
import com.tormero.collage.photoeditor.col.event.DeleteIconEvent;
import com.tormero.collage.photoeditor.col.event.EditTextIconEvent;
import com.tormero.collage.photoeditor.col.event.FlipHorizontallyEvent;
import com.tormero.collage.photoeditor.col.event.ZoomIconEvent;
import com.tormero.collage.photoeditor.col.fragment.CropDialogFragment;
import com.tormero.collage.photoeditor.col.models.AdjustModel;
import com.tormero.collage.photoeditor.col.photocollage.BitmapStickerIcon;
import com.tormero.collage.photoeditor.col.photocollage.DrawableSticker;
import com.tormero.collage.photoeditor.col.sticker.SplashSticker;
import com.tormero.collage.photoeditor.col.sticker.Sticker;
import com.tormero.collage.photoeditor.col.sticker.StickerView;
import com.tormero.collage.photoeditor.col.sticker.TextSticker;
import com.tormero.collage.photoeditor.col.utils.FileUtils;
import com.tormero.collage.photoeditor.col.utils.RatioAnimation;
import com.tormero.collage.photoeditor.col.utils.SystemUtil;
import com.tormero.collage.photoeditor.col.utils.ToolType;
import com.tormero.collage.photoeditor.model.Filter;
import com.tormero.collage.photoeditor.model.SubCategory;
import com.tormero.collage.photoeditor.utils.Constants;
import com.tormero.collage.photoeditor.utils.DataBinder;
import com.tormero.collage.photoeditor.utils.Helper;
import com.tormero.collage.photoeditor.utils.ImageOperation;
import com.tormero.collage.photoeditor.utils.MosaicUtil;
import com.tormero.collage.photoeditor.utils.MyRemoteConfig;
import com.tormero.collage.photoeditor.utils.PermissionsUtils;
import com.tormero.collage.photoeditor.view.BrushDrawingView;
import com.tormero.collage.photoeditor.view.DrawBitmapModel;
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
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;

public class EditorActivity extends AppCompatActivity implements View.OnClickListener,
        EditingToolsAdapter.OnItemSelected, AddTextAdapter.OnTextToolSelected,
        AspectRatioPreviewAdapter.OnNewSelectedListener,
        InstaAdapter.BackgroundInstaListener, AdjustListener,
        CropDialogFragment.OnCropPhoto, BrushMagicListener,
        SplashAdapter.SplashChangeListener, MosaicAdapter.MosaicChangeListener,
        SeekBar.OnSeekBarChangeListener, StickerAdapter.OnClickStickerListener,
        SplashAdapter.BlurSplashChangeListener,
        FilterMainCategoryAdapter.onSelectCategoryListener,
        FilterSubCategoryAdapter.subCategoryListener, BrushPatternListener {

    /**
     * Last text-opacity slider position, written by the text opacity listener. It is the slider
     * progress, not the alpha: the alpha stored on the text is 255 minus this value, so 100 here
     * means alpha 155.
     */
    public static int textAlpha = 100;
    /**
     * Shared TextView used to lay out and measure the edited text. The text controls apply each
     * property to it, copy its measured width and height into textProperties, and then push those
     * properties to currentTextSticker. It is also handed to TextEditDialogFragment when a dialog
     * opens.
     */
    public static TextView operationTextView;
    private static final String TAG = EditorActivity.class.getSimpleName();
    private FontsAdapter.TextFont textFont;
    private final EditingToolsAdapter toolsAdapter = new EditingToolsAdapter(this);
    private final AddTextAdapter addTextAdapter = new AddTextAdapter(this, this);
    /**
     * Name of the sticker category to open once the stickers load. It is read from the intent or
     * from the sticker store's result in onActivityResult, and FetchStickerData compares it with
     * each category name.
     */
    public String stickerNameExtra;
    public FontsAdapter fontsAdapter;
    public TextColorAdapter textColorAdapter;
    public TextColorAdapter borderAdapter;
    public TextColorAdapter shadowAdapter;
    public TextColorAdapter bgColorAdapter;
    /**
     * Where the screen was opened from, or the last store action. FetchStickerData uses it to
     * choose which sticker page to show and whether to open the sticker tool. onCreate overwrites
     * it with the intent extra.
     */
    public String stickerType = "";
    public StickerView stickerView;
    ViewPager stickerViewPager;
    /**
     * Pager page remembered just before the sticker store opens. FetchStickerData returns the
     * pager to it when the store is cancelled.
     */
    int stickerPageIndex = 0;
    AspectRatio aspectRatio;
    AspectRatioPreviewAdapter ratioPreviewAdapter;
    ColorAdapter.ColorListener colorListener;
    /**
     * Path of the photo to edit. loadData copies it from Constants.pendingPath, and AsyncLoadData
     * decodes it.
     */
    String imagePath = "";
    /**
     * Display width in pixels. screenHeight below is the display height minus the navigation bar
     * height. Both are measured once in onCreate and feed applyRatio.
     */
    int screenWidth;
    int screenHeight;
    /**
     * Canvas size chosen by applyRatio for the selected aspect ratio. canvasFrame animates towards
     * this size less 10 dp, and stickerView is laid out at that smaller size.
     */
    int canvasWidth;
    int canvasHeight;
    FrameLayout canvasFrame;
    /**
     * Text sticker that the text controls write to. A new TextSticker replaces it each time an
     * edit dialog finishes, and onStickerSelected points it at the text sticker the user taps.
     */
    TextSticker currentTextSticker;
    GPUImage gpuImage;
    ImageView backImage;
    ImageView originalImage;
    PhotoViewAttacher photoAttacher;
    /**
     * Resized copy of workingBitmap made by ImageOperation.getResizedBitmap. It is the input for
     * blurredBitmap, and onSubCategorySelected uses it as the backdrop while blurredBitmap is
     * still null.
     */
    Bitmap compressedBitmap;
    /**
     * Current edited photo without the GPU filter. It is shown while the compare button is held
     * and is the input for filter previews. Splash, blur, mosaic and crop results replace it.
     */
    Bitmap workingBitmap;
    /**
     * Base photo for the splash, blur, mosaic and crop tools. It is set only when the photo loads
     * and after a crop, so effect results are always built from the photo before any effect.
     */
    Bitmap sourceBitmap;
    Bitmap backupBitmap;
    /**
     * Filtered rendering of workingBitmap produced by onSubCategorySelected. The adjust slider and
     * refreshPreviews render from it, so adjust values apply on top of the chosen filter.
     */
    Bitmap originalPreview;
    /**
     * Filtered rendering of the blurred backdrop, kept in step with originalPreview so both layers
     * show the same filter.
     */
    Bitmap blurPreview;
    /**
     * Blurred copy of compressedBitmap shown as the backdrop when the "Blur" background is picked.
     * It is rebuilt on load, after a crop and after every tool result.
     */
    Bitmap blurredBitmap = null;
    /**
     * Effect layer for the mosaic tool: a blurred or pixelated version of sourceBitmap. When the
     * tool is saved, mosaicView combines it with sourceBitmap.
     */
    Bitmap mosaicSource;
    RecyclerTabLayout stickerTabLayout;
    // Set while the user touches a text control; cleared before the controls are filled from code
    boolean isUserInput = false;
    /**
     * Set after a successful save. onBackPressed then finishes without showing the unsaved-changes
     * prompt.
     */
    boolean saved = false;
    /**
     * Tells onMosaicChanged whether mosaicSource has been set since the last reset. An item whose
     * mode is neither blur nor mosaic sets sourceBitmap as the layer only while this is false, and
     * otherwise keeps the existing layer.
     */
    boolean mosaicInitialized = false;
    boolean filterApplied = false;
    /**
     * Working index for the ratio tool; copied to Constants.selectedRatioIndex only on save.
     */
    int ratioIndex = 0;
    /**
     * Colour resources for the selected and unselected states of the align icons and the
     * adjust-type icons and labels.
     */
    int accentColorRes = R.color.colorAccent;
    int iconColorRes = R.color.drawableIconColor;
    /**
     * Tool that is currently open; onBackPressed and the sticker callbacks branch on it. NONE
     * means no tool is open. Null is set after the exit prompt or the crop toast has been shown,
     * and the next back press then goes straight to the exit prompt.
     */
    private ToolType currentTool = ToolType.NONE;
    /**
     * Which effect was last committed. It is set by the save buttons of the splash, blur and
     * mosaic tools, and reset to ORIGINAL when the photo loads.
     */
    private EditorEnum.CurrentEditView currentEditView = EditorEnum.CurrentEditView.ORIGINAL;
    private EditorEnum.MOSAIC mosaicMode = EditorEnum.MOSAIC.BLUR;
    private EditorEnum.SPLASH splashMode = EditorEnum.SPLASH.SPLASH_SHAPE;
    private EditorEnum.BLUR blurMode = EditorEnum.BLUR.BLUR_SHAPE;
    /**
     * Blur radius for the blur tool. LoadBlurBitmap sets it from the number button, and
     * resetEffects puts it back to 3 after a crop.
     */
    private float blurRadius = 3;
    /**
     * Starts at 1, the same value onDestroy restores to Constants.selectedBgColor.
     */
    private int bgColorValue = 1;
    /**
     * Working background-colour position picked in the ratio tool. Together with bgColorValue, it
     * is copied into Constants only by closeInstaTool(true).
     */
    private int bgColorIndex = 0;
    /**
     * Working padding in dp from the padding slider. It is committed to Constants.selectedPadding
     * when the ratio tool is saved.
     */
    private int paddingValue = 0;

    // region feature section
    //filterTool
    private SubCategory currentSubCategory;
    /**
     * Position of the filter last passed to onSubCategorySelected, paired with currentSubCategory.
     * imgSaveFilter commits both, and applyWorkingBitmap and OnCrop re-apply them to each new
     * photo.
     */
    private int savedFilterIndex = 0;
    private RecyclerView toolsRecycler;
    private RecyclerView filterCatRecycler;
    private RecyclerView filterRecycler;
    private FilterMainCategoryAdapter filterCategoryAdapter;
    private FilterSubCategoryAdapter filterSubAdapter;

    //ratioTool
    private RecyclerView ratioRecycler;
    private InstaAdapter instaAdapter;
    /**
     * Working background square and its index, set by onBackgroundSelected. They are committed to
     * Constants only by closeInstaTool(true), and a cancel restores the committed square.
     */
    private InstaAdapter.SquareView selectedSquare;
    private int instaIndex = 0;
    private RecyclerView backgroundRecycler;
    private TextView ratioTab;
    private TextView borderLabel;
    private TextView backgroundTab;
    private RecyclerView colorsRecycler;
    private LinearLayout instaPaddingLayout;
    private ColorAdapter colorGridAdapter;
    private SeekBar paddingInstaSeekBar;

    //adjustTool
    private LinearLayout brightnessLayout;
    private ImageView brightnessIcon;
    private TextView brightnessLabel;
    private LinearLayout contrastLayout;
    private ImageView contrastIcon;
    private TextView contrastLabel;
    private LinearLayout saturationLayout;
    private ImageView saturationIcon;
    private TextView saturationLabel;
    private LinearLayout sharpenLayout;
    private ImageView sharpenIcon;
    private TextView sharpenLabel;
    private DegreeSeekBar adjustLevel;
    private AdjustImage adjustImage;
    /**
     * Index of the adjust type last passed to onAdjustChanged. closeAdjustTool uses it to put the
     * degree slider back in step with that type's value.
     */
    private int adjustIndex = 0;

    //brushTool
    private ColorAdapter brushColorAdapter;
    private PatternDrawAdapter patternAdapter;
    /**
     * Number of brush paths present when the brush tool opened. Closing with back removes any
     * paths drawn after that count.
     */
    private int savedBrushPaths = 0;
    private SeekBar brushSizeSeekBar;
    private BrushDrawingView brushDrawingView;
    private RecyclerView magicBrushRecycler;
    private LinearLayout brushModeLayout;
    private ImageView magicIcon;
    private ImageView lineIcon;
    private ImageView dashIcon;
    private ImageView neonIcon;
    private ImageView eraseIcon;
    /**
     * Brush mode icons in the order magic, line, dash, neon, erase. setBrushControls highlights
     * the icon at its selectedIndex, so the select methods pass 0 to 4 in this order. These
     * indexes differ from the draw modes passed to brushDrawingView.
     */
    private ImageView[] brushModeIcons;
    private RecyclerView brushColorRecycler;
    private RecyclerView patternRecycler;
    private Button modeButton;
    private SeekBar eraseSizeSeekBar;
    private Button saveButton;
    private LinearLayout saveControlLayout;
    RelativeLayout brushSaveControl;

    // splashTool
    private SplashView splashView;
    private ImageView splashBackImage;
    private RelativeLayout splashSection;
    private RecyclerView splashRecycler;
    private SplashAdapter splashAdapter;
    /**
     * Number of splash paths when the splash tool opened; closeSplashTool(true) removes paths
     * drawn after it.
     */
    private int savedSplashPaths = 0;
    /**
     * Splash shape picked but not yet saved. imgSaveSplash copies it to
     * Constants.selectedSplashIndex; index 0 means no shape.
     */
    private int splashIndex = 0;
    private SeekBar brushIntensitySeekBar, brushBlurIntensitySeekBar;
    private TextView splashDrawLabel, splashShapeLabel, blurDrawLabel, blurShapeLabel;
    private LinearLayout splashDrawLayout, blurDrawLayout;

    // blurTool
    private SplashView blurSplashView;
    private RecyclerView blurRecycler;
    private SplashAdapter blurAdapter;
    /**
     * Number of blur paths when the blur tool opened; closeBlurTool(true) removes paths drawn
     * after it.
     */
    private int savedBlurPaths = 0;
    private ImageView blurBackImage;
    private ElegantNumberButton blurNumberButton;
    /**
     * Blur shape picked but not yet saved. imgSaveBlur copies it to Constants.selectedBlurIndex.
     */
    private int blurIndex = 0;

    //mosaicTool
    private MosaicAdapter mosaicAdapter;
    private MosaicView mosaicView;
    private ImageView mosaicBackImage;
    private RecyclerView mosaicRecycler;
    private SeekBar mosaicSizeSeekBar;
    /**
     * Number of mosaic paths when the mosaic tool opened; closeMosaicTool(true) removes paths
     * drawn after it.
     */
    private int savedMosaicPaths = 0;
    /**
     * Mosaic item picked in this session. imgSaveMosaic commits it only when something has been
     * drawn.
     */
    private int mosaicIndex = 0;

    //textEditTool
    private RecyclerView fontRecycler;
    private RecyclerView textColorRecycler;
    private TextEditDialogFragment textEditDialog;
    /**
     * Properties of the text being edited. Every text control writes to this object and then hands
     * it to currentTextSticker.setAddTextProperties; a finished edit dialog replaces it.
     */
    private AddTextProperties textProperties;
    private TextEditDialogFragment.TextEditor textEditor;
    private TextColorAdapter.Color textColorListener;
    private ConstraintLayout addTextLayout, textFilterControl, alignLayout, textColorLayout, bgLayout, styleLayout;
    private LinearLayout spacingLayout;
    private RecyclerView textToolRecycler, borderColorRecycler, shadowColorRecycler, bgColorRecycler;

    private SeekBar textOpacitySeekBar, borderSeekBar, shadowAngleSeekBar,
            shadowBlurSeekBar, bgOpacitySeekBar, bgHeightSeekBar, bgWidthSeekBar,
            borderRadiusSeekBar, spacingSeekBar, gapSeekBar;

    private TextView opacityValue, borderValue, radiusValue, angleValue, blurValue,
            spacingValue, gapValue, bgOpacityValue, bgHeightValue, bgWidthValue;

    private AppCompatCheckBox fullScreenCheck;
    private TextView borderTab, shadowTab;
    private ScrollView borderScroll, shadowScroll;

    private ImageView alignLeftIcon, alignCenterIcon, alignRightIcon;

    //common
    private ConstraintLayout filterLayout, ratioLayout, adjustLayout, stickerLayout,
            brushLayout, splashLayout, blurLayout, mosaicLayout;
    private ImageView addStickerButton;
    private ImageView compareImage;
    private LinearLayout downloadMoreLayout;
    private RelativeLayout loadingView;

    //Sticker
    private SeekBar stickerAlphaSeekBar;
    private LinearLayout stickerListLayout;
    // endregion

    StickerView.OnStickerOperationListener stickerOperationListener = new StickerView.OnStickerOperationListener() {

        // Runs when the edit icon of a text sticker is used. An open sticker tool first gives way
        // to the text tool. The sticker is then hidden and unselected, and the edit dialog opens
        // with currentTextSticker's properties.
        @Override
        public void onStickerEditRequested(Sticker sticker) {
            if (sticker instanceof TextSticker) {
                if (currentTool == ToolType.STICKER) {
                    currentTool = ToolType.TEXT;
                    slideDown(stickerLayout);
                    addStickerButton.setVisibility(View.GONE);
                }
                sticker.setVisible(false);
                stickerView.setHandlingSticker(null);
                textEditDialog = TextEditDialogFragment.showForEditText
                        (EditorActivity.this, currentTextSticker.getAddTextProperties(), operationTextView);
                textEditor = new TextEditDialogFragment.TextEditor() {
                    @Override
                    public void onEditCancelled() {
                        // Cancel: if the measure view holds no text, currentTool is set to TEXT so
                        // that onBackPressed runs closeTextTool, and the hidden sticker is
                        // removed. Otherwise the font panel reopens and restoreHandlingSticker
                        // brings the sticker back.
                        if (operationTextView.getText().equals("")) {
                            textToolRecycler.setVisibility(View.GONE);
                            currentTool = ToolType.TEXT;
                            onBackPressed();
                            stickerView.getStickers().remove(stickerView.getLastHandlingSticker());
                        } else {
                            addTextAdapter.setSelectedPosition(1);
                            setTextControls(View.VISIBLE, View.GONE,
                                    View.GONE, View.GONE,
                                    View.GONE, true);
                            stickerView.restoreHandlingSticker();
                        }
                    }

                    @Override
                    public void onEditDone(AddTextProperties properties) {
                        // Done: the hidden old sticker is removed and a fresh TextSticker carries
                        // the new properties. isUserInput is cleared before updateTextControls, so
                        // the listeners ignore the slider positions set from code.
                        textProperties = properties;
                        stickerView.getStickers().remove(stickerView.getLastHandlingSticker());
                        currentTextSticker = new TextSticker(EditorActivity.this);
                        stickerView.addSticker(currentTextSticker);
                        isUserInput = false;
                        updateTextControls();
                        currentTool = ToolType.TEXT;
                        currentTextSticker.setAddTextProperties(textProperties);
                        addTextAdapter.setSelectedPosition(1);
                        setTextControls(View.VISIBLE, View.GONE,
                                View.GONE, View.GONE,
                                View.GONE, true);
                    }
                };
                textEditDialog.setOnTextEditorListener(textEditor);
            }
        }

        @Override
        public void onStickerAdded(Sticker sticker) {

        }

        @Override
        public void onStickerClicked(Sticker sticker) {

        }

        // A tap outside every sticker closes whichever of the text or sticker tool is open.
        @Override
        public void onStickerTouchOutside() {
            if (currentTool == ToolType.TEXT) {
                closeTextTool();
            } else if (currentTool == ToolType.STICKER) {
                closeStickerTool();
            }
        }

        // Deleting a sticker closes the tool of its own kind only: an image sticker closes the
        // sticker tool, and a text sticker closes the text tool.
        @Override
        public void onStickerDeleted(Sticker sticker) {
            if (sticker instanceof DrawableSticker) {
                if (currentTool == ToolType.STICKER) {
                    closeStickerTool();
                }
            } else if (sticker instanceof TextSticker) {
                if (currentTool == ToolType.TEXT) {
                    closeTextTool();
                }
            }
        }

        @Override
        public void onStickerDragFinished(Sticker sticker) {

        }

        @Override
        public void onTouchDown(float x, float y) {

        }

        // Switching the selection between the two sticker kinds. For an image sticker, an open
        // text tool is put away with only its panel and tab state reset. The sticker panel then
        // opens with the sticker list slid down, so the alpha slider and the add button are
        // reachable. Nothing happens if the sticker tool is already open.
        @Override
        public void onStickerSelected(Sticker sticker) {
            if (sticker instanceof DrawableSticker) {
                if (currentTool == ToolType.TEXT) {
                    slideDown(addTextLayout);
                    setTextControls(View.GONE, View.GONE,
                            View.GONE, View.GONE,
                            View.GONE, false);
                    currentTool = ToolType.NONE;
                    addTextAdapter.setSelectedTag("");
                }
                if (currentTool == ToolType.STICKER) {
                    return;
                }
                hideSaveControl();
                slideDown(toolsRecycler);
                slideUp(stickerLayout);
                slideDown(stickerListLayout);
                addStickerButton.setVisibility(View.VISIBLE);
                stickerAlphaSeekBar.setVisibility(View.VISIBLE);

                currentTool = ToolType.STICKER;
            } else if (sticker instanceof TextSticker) {
                // For a text sticker, the sticker panel closes if it was open, the text tool opens
                // if it was not, and the tapped sticker's properties fill the controls and the
                // measure view.
                if (currentTool == ToolType.STICKER) {
                    stickerAlphaSeekBar.setVisibility(View.GONE);
                    addStickerButton.setVisibility(View.GONE);
                    slideDown(stickerLayout);
                    currentTool = ToolType.NONE;
                }
                if (currentTool != ToolType.TEXT) {
                    hideSaveControl();
                    slideDown(toolsRecycler);
                    slideUp(addTextLayout);
                    currentTool = ToolType.TEXT;
                }

                // The properties come from the tapped sticker, and currentTextSticker comes from
                // stickerView's current sticker, so later control changes go to the sticker just
                // selected.
                textProperties = ((TextSticker) sticker).getAddTextProperties();
                currentTextSticker = (TextSticker) stickerView.getCurrentSticker();
                isUserInput = false;
                updateTextControls();
                applyTextProperties();
            }
        }

        @Override
        public void onStickerFlipped(Sticker sticker) {

        }

        @Override
        public void onTouchMove(float x, float y) {

        }

        @Override
        public void onTouchUp(float x, float y) {

        }

        @Override
        public void onStickerZoomFinished(Sticker sticker) {

        }
    };

    /**
     * Press-and-hold compare. On touch down, the unfiltered workingBitmap and blurredBitmap are
     * shown. On release, both previews are rendered again through whatever filter gpuImage holds,
     * which during the adjust tool is the adjust group. Other actions return true so the gesture
     * keeps arriving.
     */
    View.OnTouchListener compareTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    //Show the original image
                    originalImage.setImageBitmap(workingBitmap);
                    backImage.setImageBitmap(blurredBitmap);
                    return true;
                case MotionEvent.ACTION_UP:
                    //Show the preview image
                    backImage.setImageBitmap(gpuImage.getBitmapWithFilterApplied(blurPreview));
                    originalImage.setImageBitmap(gpuImage.getBitmapWithFilterApplied(originalPreview));
                    return false;
            }
            return true;
        }
    };

    /**
     * Opens the ratio tab and locks the stickers. Each adapter and the padding slider are set from
     * the committed Constants values, so the panel shows the last saved choice and not the unsaved
     * picks of a cancelled session.
     */
    private void showInstaTool() {
        stickerView.setLocked(true);
        ratioTab.setTextColor(getResources().getColor(R.color.colorAccent));
        backgroundTab.setTextColor(getResources().getColor(R.color.fontColor));
        borderLabel.setTextColor(getResources().getColor(R.color.fontColor));
        ratioRecycler.setVisibility(View.VISIBLE);
        backgroundRecycler.setVisibility(View.GONE);
        instaPaddingLayout.setVisibility(View.GONE);
        backgroundTab.setBackgroundResource(0);
        borderLabel.setBackgroundResource(0);
        brushDrawingView.setVisibility(View.GONE);
        ratioPreviewAdapter.setSelectedPosition(Constants.selectedRatioIndex);
        instaAdapter.setSelectedIndex(Constants.selectedSquareIndex);
        colorGridAdapter.setSelectedPosition(Constants.selectedBgColorIndex);
        paddingInstaSeekBar.setProgress(Constants.selectedPadding);
    }

    /**
     * With committed index 0, the view still gets a blur item, so drawing before an item is picked
     * uses blur. onMosaicChanged then builds or clears the effect layer for the committed index.
     */
    private void showMosaicTool() {
        mosaicAdapter.setSelectedIndex(Constants.selectedMosaicIndex);
        mosaicView.setLock(false);
        if (Constants.selectedMosaicIndex == 0) {
            mosaicView.setMosaicItem(new MosaicAdapter.MosaicItem(R.drawable.thumb_blur, 0, MosaicAdapter.Mode.BLUR));
        } else {
            mosaicView.setMosaicItem(mosaicAdapter.getMosaicItems().get(Constants.selectedMosaicIndex));
        }
        onMosaicChanged(mosaicAdapter.getMosaicItems().get(Constants.selectedMosaicIndex), Constants.selectedMosaicIndex);
    }

    /**
     * Renders both stored previews through the current gpuImage filter. workingBitmap is not
     * touched, so adjust values stack on the filtered previews.
     */
    private void refreshPreviews() {
        originalImage.setImageBitmap(gpuImage.getBitmapWithFilterApplied(originalPreview));
        backImage.setImageBitmap(gpuImage.getBitmapWithFilterApplied(blurPreview));
    }

    // splashTool

    private void showSplashTool() {
        // The shape label is placed at 30% and the draw label at 70% of the row. The view is then
        // redrawn for the current splashMode, and the committed splash index is selected.
        ConstraintLayout.LayoutParams shapeParams = (ConstraintLayout.LayoutParams) splashShapeLabel.getLayoutParams();
        shapeParams.horizontalBias = 0.3f;
        splashShapeLabel.setLayoutParams(shapeParams);

        ConstraintLayout.LayoutParams drawParams = (ConstraintLayout.LayoutParams) splashDrawLabel.getLayoutParams();
        drawParams.horizontalBias = 0.7f;
        splashDrawLabel.setLayoutParams(drawParams);

        updateSplashMode();
        splashAdapter.setSelectedIndex(Constants.selectedSplashIndex);
    }

    /**
     * Reloads the sticker categories on a background task; onActivityResult and the delayed start
     * from initViews both use this.
     */
    private void loadStickers() {
        new FetchStickerData().execute();
    }

    /**
     * Neon brush: draw mode 2 and icon 3. The colour selection resets to the first swatch. The
     * pattern toggle is hidden, because only the line brush offers patterns.
     */
    private void selectNeonBrush() {
        ((ColorAdapter) brushColorRecycler.getAdapter()).setSelectedPosition(0);
        brushColorRecycler.scrollToPosition(0);
        setBrushControls(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, 3);
        brushDrawingView.setDrawMode(2);
        brushDrawingView.setBrushDrawingMode(true);
        modeButton.setVisibility(View.GONE);
        brushColorRecycler.setVisibility(View.VISIBLE);
        patternRecycler.setVisibility(View.GONE);
    }

    /**
     * Line brush: draw mode 1 and icon 1. The mode button is labelled for switching to patterns,
     * and the colour list is shown first.
     */
    private void selectLineBrush() {
        setBrushControls(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, 1);
        brushDrawingView.setDrawMode(1);
        brushDrawingView.setBrushDrawingMode(true);
        brushColorRecycler.scrollToPosition(0);
        ((ColorAdapter) brushColorRecycler.getAdapter()).setSelectedPosition(0);
        modeButton.setText("Pattern");
        modeButton.setVisibility(View.VISIBLE);
        brushColorRecycler.setVisibility(View.VISIBLE);
        patternRecycler.setVisibility(View.GONE);
    }

    /**
     * Dash brush: draw mode 5 and icon 2. It uses colour only, so the pattern toggle is hidden.
     */
    private void selectDashBrush() {
        setBrushControls(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, 2);
        brushDrawingView.setDrawMode(5);
        brushDrawingView.setBrushDrawingMode(true);
        brushColorRecycler.scrollToPosition(0);
        ((ColorAdapter) brushColorRecycler.getAdapter()).setSelectedPosition(0);
        modeButton.setVisibility(View.GONE);
        brushColorRecycler.setVisibility(View.VISIBLE);
        patternRecycler.setVisibility(View.GONE);
    }

    /**
     * Eraser: icon 4. Only the eraser-size slider is shown, and the brush-size slider and mode row
     * are hidden.
     */
    private void selectEraser() {
        brushDrawingView.enableEraser();
        setBrushControls(View.GONE, View.GONE, View.VISIBLE, View.GONE, 4);
    }

    /**
     * Magic brush: the first model from MagicBrushAdapter.loadModels is set as the brush, with
     * draw mode 3 and icon 0. The magic list is shown and reset to its first item. onToolSelected
     * calls this each time the brush tool opens, so each session starts on the magic brush.
     */
    private void selectMagicBrush() {
        DrawBitmapModel selectedBrush = MagicBrushAdapter.loadModels(getApplicationContext()).get(0);
        brushDrawingView.setCurrentMagicBrush(selectedBrush);
        brushDrawingView.setDrawMode(3);
        brushDrawingView.setBrushDrawingMode(true);
        setBrushControls(View.VISIBLE, View.GONE, View.GONE, View.VISIBLE, 0);
        ((MagicBrushAdapter) magicBrushRecycler.getAdapter()).setSelectedPosition(0);
        magicBrushRecycler.scrollToPosition(0);
    }

    private void setupAlignControls() {
        alignLeftIcon.setOnClickListener(view -> {
            // These values go straight to setTextAlignment and are later matched in
            // updateAlignIcons, which highlights the icon of the same alignment.
            textProperties.setTextAlign(View.TEXT_ALIGNMENT_TEXT_START);
            operationTextView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            // The text is set with a trailing space and then trimmed, so the view is handed new
            // text twice and lays out again under the new alignment. Its measured size is then
            // copied into textProperties for the sticker.
            operationTextView.setText(operationTextView.getText().toString().trim() + " ");
            operationTextView.setText(operationTextView.getText().toString().trim());

            textProperties.setTextHeight(operationTextView.getMeasuredHeight());
            textProperties.setTextWidth(operationTextView.getMeasuredWidth());
            currentTextSticker.setAddTextProperties(textProperties);
            updateAlignIcons(textProperties);
        });
        alignCenterIcon.setOnClickListener(view -> {
            textProperties.setTextAlign(View.TEXT_ALIGNMENT_CENTER);
            operationTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            operationTextView.setText(operationTextView.getText().toString().trim() + " ");
            operationTextView.setText(operationTextView.getText().toString().trim());

            textProperties.setTextHeight(operationTextView.getMeasuredHeight());
            textProperties.setTextWidth(operationTextView.getMeasuredWidth());
            currentTextSticker.setAddTextProperties(textProperties);
            updateAlignIcons(textProperties);
        });
        alignRightIcon.setOnClickListener(view -> {
            textProperties.setTextAlign(View.TEXT_ALIGNMENT_TEXT_END);
            operationTextView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
            operationTextView.setText(operationTextView.getText().toString().trim() + " ");
            operationTextView.setText(operationTextView.getText().toString().trim());

            textProperties.setTextHeight(operationTextView.getMeasuredHeight());
            textProperties.setTextWidth(operationTextView.getMeasuredWidth());
            currentTextSticker.setAddTextProperties(textProperties);
            updateAlignIcons(textProperties);
        });

        // Letter spacing listener. Changes made from code are ignored until onStartTrackingTouch
        // sets isUserInput.
        spacingSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
                if (!isUserInput) {
                    return;
                }

                spacingValue.setText(String.valueOf(progress));
                // Progress is in hundredths of an em, so 25 gives a letter spacing of 0.25.
                float spacing = (float) (progress / 100.0);
                operationTextView.setLetterSpacing(spacing);

                // When the spacing grows, the measured size is read 50 ms later so the wider text
                // has been laid out. When it shrinks or stays the same, it is read at once.
                // Example: stored spacing 0.10 and progress 15 give 15 − 10 = 5 > 0, so the update
                // is delayed.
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
                isUserInput = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        gapSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!isUserInput) return;
                gapValue.setText(String.valueOf(progress));
                // Progress is the extra line spacing in pixels with a multiplier of 1. It is
                // stored both as line spacing and as spacing extra: updateTextControls reads the
                // first back into the slider, and applyTextProperties replays the second.
                operationTextView.setLineSpacing((float) progress, 1);
                textProperties.setLineSpacing(progress);
                textProperties.setLineSpacingExtra(progress);
                textProperties.setLineSpacingMultiplier(1);
                textProperties.setTextHeight(operationTextView.getMeasuredHeight());
                textProperties.setTextWidth(operationTextView.getMeasuredWidth());
                currentTextSticker.setAddTextProperties(textProperties);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isUserInput = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void setupRecyclers() {
        // add tools
        toolsRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        toolsRecycler.setAdapter(toolsAdapter);

        textToolRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        textToolRecycler.setAdapter(addTextAdapter);

        filterCatRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        filterCatRecycler.setHasFixedSize(true);

        filterRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        filterRecycler.setHasFixedSize(true);

        //get filter category list
        List<Filter> filterList = DataBinder.getFilterList();
        // The committed filter resets to the first sub-category of the first category each time
        // the screen is created. The filter list must hold at least one category with at least one
        // sub-category.
        Constants.selectedSubCategory = filterList.get(0).getSubList().get(0);
        Constants.selectedFilterIndex = 0;

        filterCategoryAdapter = new FilterMainCategoryAdapter(this, filterList, this);
        filterCatRecycler.setAdapter(filterCategoryAdapter);

        filterSubAdapter = new FilterSubCategoryAdapter(this, filterList, this);
        filterRecycler.setAdapter(filterSubAdapter);

        // ratio settings
        LinearLayoutManager ratioLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        ratioRecycler.setLayoutManager(ratioLayoutManager);
        ratioRecycler.setHasFixedSize(true);
        // The ratio preview list starts on index 0, matching the square canvas that AsyncLoadData
        // sets with applyRatio(0).
        ratioPreviewAdapter = new AspectRatioPreviewAdapter(true, this);
        ratioPreviewAdapter.setListener(this);
        ratioRecycler.setAdapter(ratioPreviewAdapter);
        ratioPreviewAdapter.setSelectedPosition(0);

        backgroundRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        instaAdapter = new InstaAdapter(this, this);
        backgroundRecycler.setAdapter(instaAdapter);
        backgroundRecycler.setVisibility(View.GONE);
        // The committed and the working background both start from the adapter's default square.
        Constants.selectedSquareView = instaAdapter.getSelectedSquareView();
        selectedSquare = instaAdapter.getSelectedSquareView();

        LinearLayoutManager colorLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        colorsRecycler.setLayoutManager(colorLayoutManager);
        colorsRecycler.setHasFixedSize(true);
        colorGridAdapter = new ColorAdapter(this, true);
        colorsRecycler.setAdapter(colorGridAdapter);

        // adjust settings
        initAdjustModels();
        // initAdjustModels has just filled Constants.adjustModels. The slider is centred, an
        // AdjustImage is built, and brightness is highlighted. createFilters then seeds
        // Constants.gpuFilters, the group that closeAdjustTool puts back on gpuImage.
        adjustLevel.setCurrentDegrees(0);
        adjustImage = new AdjustImage(this, this);
        selectAdjustType(0);
        Constants.gpuFilters = adjustImage.createFilters();

        brushColorRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        brushColorRecycler.setHasFixedSize(true);
        brushColorAdapter = new ColorAdapter(this);
        brushColorRecycler.setAdapter(brushColorAdapter);

        // brush settings
        LinearLayoutManager brushLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        magicBrushRecycler.setLayoutManager(brushLayoutManager);
        magicBrushRecycler.setHasFixedSize(true);
        MagicBrushAdapter magicAdapter = new MagicBrushAdapter(this, this);
        magicBrushRecycler.setAdapter(magicAdapter);
        patternAdapter = new PatternDrawAdapter(this, this);
        patternRecycler.setAdapter(patternAdapter);

        // splash settings
        splashRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        splashRecycler.setHasFixedSize(true);
        splashAdapter = new SplashAdapter(this, this, true);
        splashRecycler.setAdapter(splashAdapter);

        // blur settings
        blurRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        blurRecycler.setHasFixedSize(true);
        blurAdapter = new SplashAdapter(this, this, false, 1);
        blurRecycler.setAdapter(blurAdapter);

        // mosaic settings
        mosaicRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mosaicRecycler.setHasFixedSize(true);
        mosaicAdapter = new MosaicAdapter(this, this);
        mosaicRecycler.setAdapter(mosaicAdapter);

        // Ratio-tool background colour. It is applied to originalImage at once and kept only as
        // working values. Any colour other than fully transparent adds a 3 dp inset, so the colour
        // shows as a frame around the photo; transparent removes the inset.
        colorListener = new ColorAdapter.ColorListener() {
            @Override
            public void onColorSelected(int color, int position) {
                originalImage.setBackgroundColor(color);
                bgColorIndex = position;
                bgColorValue = color;
                if (color != Color.parseColor("#00000000")) {
                    int margin = SystemUtil.dpToPx(EditorActivity.this, 3);
                    originalImage.setPadding(margin, margin, margin, margin);
                } else {
                    originalImage.setPadding(0, 0, 0, 0);
                }
            }
        };
        colorGridAdapter.setColorListener(colorListener);

        // The same field is reused for the brush palette. The ratio adapter already holds its own
        // listener, so reassigning the field does not change it.
        colorListener = new ColorAdapter.ColorListener() {
            @Override
            public void onColorSelected(int color, int position) {
                brushDrawingView.setBrushColor(color);
            }
        };
        brushColorAdapter.setColorListener(colorListener);
    }

    private void setupSeekBars() {
        blurNumberButton.setOnValueChangeListener(new ElegantNumberButton.OnValueChangeListener() {
            @Override
            public void onValueChange(ElegantNumberButton view, int oldValue, int newValue) {
                // Each value change starts its own LoadBlurBitmap. That task records the radius at
                // once and swaps the blur layer when its blur is done.
                new LoadBlurBitmap(newValue).execute();
            }
        });

        // The adjust slider spans −50 to 50 degrees, with 0 at the centre.
        adjustLevel.setDegreeRange(-50, 50);
        adjustLevel.setScrollingListener(new DegreeSeekBar.ScrollingListener()
        {
            @Override
            public void onScrollStart() {}
            @Override
            public void onScrollEnd() {}

            @Override
            public void onScroll(int degrees) {
                // Maps the degree range −50..50 linearly onto the model's min..max: origin = min +
                // (max − min)/100 × (degrees + 50). Example with min −1 and max 1: baseValue = 1,
                // tuningValue = 0.02, and degrees 25 give −1 + 0.02 × 75 = 0.5; degrees 0 give the
                // midpoint 0.
                AdjustModel adjustModel = adjustImage.getSelectedModel();
                float baseValue = adjustModel.getMaxValue() - (adjustModel.getMaxValue() + adjustModel.getMinValue()) / 2f;
                float tuningValue = baseValue / 50f;

                adjustModel.setOriginValue(adjustModel.getMinValue() + tuningValue * Math.abs(degrees + 50));
                // Rebuilds the adjust filter group from the changed model and renders both
                // previews through it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        gpuImage.setFilter(new GPUImageFilterGroup(adjustImage.createFilters()));
                        refreshPreviews();
                    }
                });
            }
        });

        // These seven sliders share the activity's onProgressChanged and onStopTrackingTouch,
        // which switch on the view id.
        eraseSizeSeekBar.setOnSeekBarChangeListener(this);
        brushSizeSeekBar.setOnSeekBarChangeListener(this);
        paddingInstaSeekBar.setOnSeekBarChangeListener(this);
        brushIntensitySeekBar.setOnSeekBarChangeListener(this);
        brushBlurIntensitySeekBar.setOnSeekBarChangeListener(this);
        mosaicSizeSeekBar.setOnSeekBarChangeListener(this);
        stickerAlphaSeekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Applies splashMode. Shape mode re-applies the committed splash item, passes mode 0 to
     * splashView, uses a hardware layer and shows the shape list. Draw mode gives splashView a
     * splash bitmap made from sourceBitmap over the plain sourceBitmap, passes mode 1, uses a
     * software layer and shows the brush-size row.
     */
    private void updateSplashMode() {
        if (splashMode == EditorEnum.SPLASH.SPLASH_SHAPE) {
            onSplashChanged(splashAdapter.getSplashItems().get(Constants.selectedSplashIndex).sticker, Constants.selectedSplashIndex);
            splashView.setCurrentSplashMode(0);
            splashView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            splashAdapter.setSelectedIndex(Constants.selectedSplashIndex);

            splashDrawLabel.setTextColor(getResources().getColor(R.color.fontColor));
            splashShapeLabel.setTextColor(getResources().getColor(R.color.colorAccent));
            splashDrawLayout.setVisibility(View.GONE);
            splashRecycler.setVisibility(View.VISIBLE);
            splashMode = EditorEnum.SPLASH.SPLASH_SHAPE;
        } else {
            splashView.setVisibility(View.VISIBLE);
            splashView.setImageBitmap(FilterUtils.getSplashBitmap(sourceBitmap));
            splashBackImage.setImageBitmap(sourceBitmap);
            splashView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            splashShapeLabel.setTextColor(getResources().getColor(R.color.fontColor));
            splashDrawLabel.setTextColor(getResources().getColor(R.color.colorAccent));
            splashView.setCurrentSplashMode(1);
            splashDrawLayout.setVisibility(View.VISIBLE);
            splashRecycler.setVisibility(View.GONE);
            splashMode = EditorEnum.SPLASH.SPLASH_DRAW;
        }
        splashView.refreshDrawableState();
        splashView.invalidate();
    }

    /**
     * Wires the text background panel: colour list, full-width check, opacity, corner radius, and
     * vertical and horizontal padding. Each control redraws the measure view and pushes
     * textProperties to the sticker.
     */
    private void setupTextBackgroundControls() {
        bgColorRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        final ArrayList<Integer> colors = DataBinder.getColorList("BG");
        bgColorAdapter = new TextColorAdapter(colors, 1, this);
        bgColorRecycler.setAdapter(bgColorAdapter);
        textColorListener = new TextColorAdapter.Color() {
            @Override
            public void onColorSelected(int type) {
                // The tapped position indexes both the adapter and the colour list. The background
                // is drawn as a GradientDrawable using the stored background alpha and the stored
                // corner radius, converted from dp. A colour entry equal to 1 turns showBackground
                // off.
                bgColorAdapter.setSelectedPosition(type);
                textProperties.setBackgroundColorIndex(type);

                int color = colors.get(type);
                int red = Color.red(color);
                int green = Color.green(color);
                int blue = Color.blue(color);
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setColor(Color.argb(textProperties.getBackgroundAlpha(), red, green, blue));
                gradientDrawable.setCornerRadius(SystemUtil.dpToPx(Objects.requireNonNull(getBaseContext()), textProperties.getBackgroundBorderRadius()));
                operationTextView.setBackground(gradientDrawable);

                if (colors.get(type) == 1) {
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
        // The check switches the measure view's width between MATCH_PARENT and WRAP_CONTENT. The
        // new size is read 100 ms later, after the layout change.
        fullScreenCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean checked) {
                if (!isUserInput) return;
                if (checked) {
                    operationTextView.setLayoutParams(
                            new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT));
                } else {
                    operationTextView.setLayoutParams(
                            new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT));
                }

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        textProperties.setFullScreen(checked);
                        textProperties.setTextHeight(operationTextView.getMeasuredHeight());
                        textProperties.setTextWidth(operationTextView.getMeasuredWidth());
                        currentTextSticker.setAddTextProperties(textProperties);
                    }
                }, 100);
            }
        });
        // Touching the check arms isUserInput. updateTextControls calls setChecked from code, and
        // the change listener must skip that call.
        fullScreenCheck.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                isUserInput = true;
                return false;
            }
        });

        bgOpacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
                // Progress is transparency: alpha = 255 − progress, so 0 is opaque and 255 is
                // invisible. Example: progress 55 gives alpha 200, drawn with the stored colour
                // and corner radius.
                if (!isUserInput) return;
                bgOpacityValue.setText(String.valueOf(progress));
                textProperties.setBackgroundAlpha(255 - progress);
                int red = Color.red(textProperties.getBackgroundColor());
                int green = Color.green(textProperties.getBackgroundColor());
                int blue = Color.blue(textProperties.getBackgroundColor());
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setColor(Color.argb(textProperties.getBackgroundAlpha(), red, green, blue));
                gradientDrawable.setCornerRadius(SystemUtil.dpToPx(
                        Objects.requireNonNull(getBaseContext()), textProperties.getBackgroundBorderRadius()));
                operationTextView.setBackground(gradientDrawable);

                currentTextSticker.setAddTextProperties(textProperties);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isUserInput = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        borderRadiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private int step = 10;

            @Override
            public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
                if (!isUserInput) return;
                radiusValue.setText(String.valueOf(progress));
                textProperties.setBackgroundBorderRadius(progress);
                Math.round(progress / step);
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setCornerRadius(SystemUtil.dpToPx(Objects.requireNonNull(getBaseContext()), progress));
                int red = Color.red(textProperties.getBackgroundColor());
                int green = Color.green(textProperties.getBackgroundColor());
                int blue = Color.blue(textProperties.getBackgroundColor());
                gradientDrawable.setColor(Color.argb(textProperties.getBackgroundAlpha(), red, green, blue));
                operationTextView.setBackground(gradientDrawable);
                textProperties.setTextHeight(operationTextView.getMeasuredHeight());
                textProperties.setTextWidth(operationTextView.getMeasuredWidth());
                currentTextSticker.setAddTextProperties(textProperties);

                currentTextSticker.setAddTextProperties(textProperties);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isUserInput = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release, the radius snaps to the nearest multiple of 10, rounding halves up:
                // 34 → 39/10 = 3 → 30, and 35 → 40. setProgress calls onProgressChanged again
                // while isUserInput is still true, so the snapped radius is applied.
                int progress = seekBar.getProgress();
                int modVal = progress + (step / 2);
                int roundedProgress = Math.round(modVal / step) * step;
                seekBar.setProgress(roundedProgress);
            }
        });

        bgHeightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
                // Progress in dp becomes the top and bottom padding of the measure view; the left
                // and right padding are kept.
                if (!isUserInput) return;
                bgHeightValue.setText(String.valueOf(progress));
                operationTextView.setPadding(
                        operationTextView.getPaddingLeft(),
                        SystemUtil.dpToPx(Objects.requireNonNull(getBaseContext()), progress),
                        operationTextView.getPaddingRight(),
                        SystemUtil.dpToPx(getBaseContext(), progress));
                textProperties.setPaddingHeight(progress);
                textProperties.setTextHeight(operationTextView.getMeasuredHeight());
                textProperties.setTextWidth(operationTextView.getMeasuredWidth());
                currentTextSticker.setAddTextProperties(textProperties);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isUserInput = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        bgWidthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
                // Progress in dp becomes the left and right padding. As with letter spacing, a
                // wider value is measured 50 ms later so the grown view has been laid out; a
                // narrower or equal value is measured at once.
                if (!isUserInput) return;
                bgWidthValue.setText(String.valueOf(progress));
                operationTextView.setPadding(
                        SystemUtil.dpToPx(Objects.requireNonNull(getBaseContext()), progress),
                        operationTextView.getPaddingTop(),
                        SystemUtil.dpToPx(getBaseContext(), progress),
                        operationTextView.getPaddingBottom()
                );
                if ((progress - textProperties.getPaddingWidth()) > 0) {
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
                isUserInput = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void setupTextColorControls() {
        textColorRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        ArrayList<Integer> colors = DataBinder.getColorList("TextColor");
        textColorAdapter = new TextColorAdapter(colors, 1, this);
        textColorRecycler.setAdapter(textColorAdapter);
        // Picking a text colour stores the colour and its index on textProperties and pushes them
        // to the sticker.
        textColorListener = new TextColorAdapter.Color() {
            @Override
            public void onColorSelected(int type) {
                textColorAdapter.setSelectedPosition(type);
                textProperties.setTextColor(colors.get(type));
                textProperties.setTextColorIndex(type);
                currentTextSticker.setAddTextProperties(textProperties);
            }
        };
        textColorAdapter.setColorListener(textColorListener);
        textOpacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
                // Progress is transparency here as well: the measure view's text colour is rebuilt
                // with alpha 255 − progress. Example: progress 55 gives alpha 200.
                // updateTextControls maps it back as 255 − alpha.
                if (!isUserInput) return;
                opacityValue.setText(String.valueOf(progress));
                textAlpha = progress;
                textProperties.setTextAlpha(255 - progress);
                int red = Color.red(textProperties.getTextColor());
                int green = Color.green(textProperties.getTextColor());
                int blue = Color.blue(textProperties.getTextColor());
                operationTextView.setTextColor(Color.argb(255 - progress, red, green, blue));
                currentTextSticker.setAddTextProperties(textProperties);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isUserInput = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void setupFontControls() {
        fontRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        fontsAdapter = new FontsAdapter(this);
        fontRecycler.setAdapter(fontsAdapter);
        textFont = new FontsAdapter.TextFont() {
            @Override
            public void onFontLoaded(final Typeface typeface, final int index) {
                // The typeface is set on the measure view at once. Its size is read 100 ms later,
                // after the new font has been laid out, and stored with the typeface and font
                // index.
                fontsAdapter.setSelectedPosition(index);
                operationTextView.setTypeface(typeface);
                new Handler().postDelayed(() -> {
                    textProperties.setTextHeight(operationTextView.getMeasuredHeight());
                    textProperties.setTextWidth(operationTextView.getMeasuredWidth());
                    textProperties.setTypeface(typeface);
                    textProperties.setFontIndex(index);
                    currentTextSticker.setAddTextProperties(textProperties);
                }, 100);
            }
        };
        fontsAdapter.setTextFontListener(textFont);
    }

    private void setupTextStyleControls() {
        borderColorRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        final ArrayList<Integer> borderColors = DataBinder.getColorList("Border");
        borderAdapter = new TextColorAdapter(borderColors, 1, this);
        borderColorRecycler.setAdapter(borderAdapter);
        textColorListener = new TextColorAdapter.Color() {
            @Override
            public void onColorSelected(int type) {
                borderAdapter.setSelectedPosition(type);
                textProperties.setTextBorderColorIndex(type);
                // A border colour entry equal to 1 switches the border off: the colour becomes 0,
                // showBorder becomes false, and the width slider goes back to 0. Any other entry
                // turns the border on with that colour.
                if (borderColors.get(type) == 1) {
                    textProperties.setTextBorderColor(0);
                    textProperties.setShowBorder(false);
                    currentTextSticker.setAddTextProperties(textProperties);
                    borderSeekBar.setProgress(0);
                } else {
                    textProperties.setShowBorder(true);
                    textProperties.setTextBorderColor(borderColors.get(type));
                    currentTextSticker.setAddTextProperties(textProperties);
                }
            }
        };
        borderAdapter.setColorListener(textColorListener);
        shadowColorRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        final ArrayList<Integer> shadowColors = DataBinder.getColorList("Shadow");
        shadowAdapter = new TextColorAdapter(shadowColors, 1, this);
        shadowColorRecycler.setAdapter(shadowAdapter);
        textColorListener = new TextColorAdapter.Color() {
            @Override
            public void onColorSelected(int type) {
                shadowAdapter.setSelectedPosition(type);
                textProperties.setTextShadowColorIndex(type);
                // A shadow colour entry equal to 1 clears the shadow: the layer becomes
                // transparent with zero offsets, the angle slider returns to its neutral 15, and
                // blur returns to 0. Other entries keep the stored blur and offsets and change
                // only the colour.
                if (shadowColors.get(type) == 1) {
                    operationTextView.setShadowLayer(1, 0, 0, Color.TRANSPARENT);
                    textProperties.setTextHeight(operationTextView.getMeasuredHeight());
                    textProperties.setTextWidth(operationTextView.getMeasuredWidth());
                    textProperties.setTextShadowColor(Color.TRANSPARENT);
                    textProperties.setTextShadowDx(0);
                    textProperties.setTextShadowDy(0);
                    currentTextSticker.setAddTextProperties(textProperties);
                    shadowAngleSeekBar.setProgress(15);
                    shadowBlurSeekBar.setProgress(0);
                } else {
                    operationTextView.setShadowLayer(
                            textProperties.getTextShadowBlur(),
                            textProperties.getTextShadowDx(),
                            textProperties.getTextShadowDy(),
                            shadowColors.get(type));
                    textProperties.setTextHeight(operationTextView.getMeasuredHeight());
                    textProperties.setTextWidth(operationTextView.getMeasuredWidth());
                    textProperties.setTextShadowColor(shadowColors.get(type));
                    currentTextSticker.setAddTextProperties(textProperties);
                }

            }
        };
        shadowAdapter.setColorListener(textColorListener);
        // The border and shadow tabs switch between their two scroll panels. A tab that is already
        // showing ignores the click.
        borderTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (borderScroll.getVisibility() == View.GONE) {
                    borderTab.setTextColor(getResources().getColor(R.color.white));
                    borderTab.setBackground(getResources().getDrawable(R.drawable.btn_text_style_selector));

                    shadowTab.setTextColor(getResources().getColor(R.color.fontColor));
                    shadowTab.setBackgroundColor(getResources().getColor(R.color.transparent));

                    borderScroll.setVisibility(View.VISIBLE);
                    shadowScroll.setVisibility(View.GONE);
                }
            }
        });
        shadowTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shadowScroll.getVisibility() == View.GONE) {
                    shadowTab.setTextColor(getResources().getColor(R.color.white));
                    shadowTab.setBackground(getResources().getDrawable(R.drawable.btn_text_style_selector));

                    borderTab.setTextColor(getResources().getColor(R.color.fontColor));
                    borderTab.setBackgroundColor(getResources().getColor(R.color.transparent));

                    borderScroll.setVisibility(View.GONE);
                    shadowScroll.setVisibility(View.VISIBLE);
                }
            }
        });
        borderSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
                if (!isUserInput) return;
                borderValue.setText(String.valueOf(progress));
                textProperties.setTextBorderWidth(progress);
                currentTextSticker.setAddTextProperties(textProperties);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isUserInput = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        shadowAngleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
                if (!isUserInput) return;
                angleValue.setText(String.valueOf(progress));
                // Progress 15 is the neutral point. Below it the offset is negative, and above it
                // positive, with the same value used for x and y. Example: progress 10 gives
                // offset −5 and progress 20 gives +5. At exactly 15 the shadow is marked hidden.
                int shadowOffset = 0;
                if (progress < 15) {
                    shadowOffset = -(15 - progress);
                    textProperties.setShowShadow(true);
                } else if (progress == 15) {
                    textProperties.setShowShadow(false);
                } else if (progress > 15) {
                    shadowOffset = progress - 15;
                    textProperties.setShowShadow(true);
                }
                operationTextView.setShadowLayer(textProperties.getTextShadowBlur(), shadowOffset, shadowOffset, textProperties.getTextShadowColor());
                textProperties.setTextHeight(operationTextView.getMeasuredHeight());
                textProperties.setTextWidth(operationTextView.getMeasuredWidth());
                textProperties.setTextShadowDx(shadowOffset);
                textProperties.setTextShadowDy(shadowOffset);
                currentTextSticker.setAddTextProperties(textProperties);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isUserInput = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        shadowBlurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
                if (!isUserInput) return;
                blurValue.setText(String.valueOf(progress));
                // A blur of 0 is stored as 1. Paint removes the shadow layer when the radius is 0,
                // so the stored radius stays positive.
                if (progress == 0) {
                    textProperties.setTextShadowBlur(1);
                } else {
                    textProperties.setTextShadowBlur(progress);
                }
                operationTextView.setShadowLayer(
                        textProperties.getTextShadowBlur(),
                        textProperties.getTextShadowDx(),
                        textProperties.getTextShadowDy(),
                        textProperties.getTextShadowColor());

                textProperties.setTextHeight(operationTextView.getMeasuredHeight());
                textProperties.setTextWidth(operationTextView.getMeasuredWidth());

                currentTextSticker.setAddTextProperties(textProperties);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isUserInput = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Applies blurMode the same way updateSplashMode applies splashMode. Draw mode unlocks the
     * view and gives it sourceBitmap blurred with the current blurRadius, and shows the radius
     * number button.
     */
    private void updateBlurMode() {
        if (blurMode == EditorEnum.BLUR.BLUR_SHAPE) {
            onBlurSplashChanged(blurAdapter.getSplashItems().get(Constants.selectedBlurIndex).sticker, Constants.selectedBlurIndex);
            blurSplashView.setCurrentSplashMode(0);
            blurSplashView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            blurAdapter.setSelectedIndex(Constants.selectedBlurIndex);

            blurDrawLabel.setTextColor(getResources().getColor(R.color.fontColor));
            blurShapeLabel.setTextColor(getResources().getColor(R.color.colorAccent));
            blurDrawLayout.setVisibility(View.GONE);
            blurRecycler.setVisibility(View.VISIBLE);
            blurMode = EditorEnum.BLUR.BLUR_SHAPE;
        } else {
            blurSplashView.setLock(false);
            blurSplashView.setImageBitmap(FilterUtils.getBlurBitmap(sourceBitmap, blurRadius));
            blurBackImage.setImageBitmap(sourceBitmap);
            blurNumberButton.setVisibility(View.VISIBLE);
            blurSplashView.setVisibility(View.VISIBLE);
            blurSplashView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            blurShapeLabel.setTextColor(getResources().getColor(R.color.fontColor));
            blurDrawLabel.setTextColor(getResources().getColor(R.color.colorAccent));
            blurSplashView.setCurrentSplashMode(1);
            blurDrawLayout.setVisibility(View.VISIBLE);
            blurRecycler.setVisibility(View.GONE);
            blurMode = EditorEnum.BLUR.BLUR_DRAW;
        }
        blurSplashView.refreshDrawableState();
        blurSplashView.invalidate();
    }

    /**
     * Shows the panels for one brush mode and dims every mode icon except selectedIndex to 45%
     * alpha.
     */
    private void setBrushControls(int brushVisibility, int brushModeLayoutVisibility,
                    int eraseSizeSeekBarVisibility, int magicBrushRecyclerVisibility,
                    int selectedIndex) {
        brushSizeSeekBar.setVisibility(brushVisibility);
        brushModeLayout.setVisibility(brushModeLayoutVisibility);
        eraseSizeSeekBar.setVisibility(eraseSizeSeekBarVisibility);
        magicBrushRecycler.setVisibility(magicBrushRecyclerVisibility);

        for (int i = 0; i < brushModeIcons.length; i++) {
            if (i == selectedIndex) {
                brushModeIcons[i].setAlpha(1f);
            } else {
                brushModeIcons[i].setAlpha(0.45f);
            }
        }
    }

    /**
     * Shows one of the three ratio-tool panels and colours the three tab labels with the given
     * colour resources.
     */
    private void setInstaTabs(int ratioLayoutVisibility,
                    int instaRecyclerVisibility,
                    int instaPaddingVisibility,
                    int colorResRatio,
                    int colorResBackground,
                    int colorResBorder
    ) {
        ratioRecycler.setVisibility(ratioLayoutVisibility);
        backgroundRecycler.setVisibility(instaRecyclerVisibility);
        instaPaddingLayout.setVisibility(instaPaddingVisibility);
        ratioTab.setTextColor(getResources().getColor(colorResRatio));
        backgroundTab.setTextColor(getResources().getColor(colorResBackground));
        borderLabel.setTextColor(getResources().getColor(colorResBorder));
    }

    /**
     * Sets the visibility of each of the five text panels, and shows or hides their shared
     * container textFilterControl.
     */
    private void setTextControls(final int fontRecyclerVisibility,
                    final int textColorLayoutVisibility,
                    final int styleLayoutVisibility,
                    final int bgLayoutVisibility,
                    final int alignLayoutVisibility,
                    final boolean showControl
    ) {
        fontRecycler.setVisibility(fontRecyclerVisibility);
        textColorLayout.setVisibility(textColorLayoutVisibility);
        styleLayout.setVisibility(styleLayoutVisibility);
        bgLayout.setVisibility(bgLayoutVisibility);
        alignLayout.setVisibility(alignLayoutVisibility);

        if (showControl) {
            textFilterControl.setVisibility(View.VISIBLE);
        } else {
            textFilterControl.setVisibility(View.GONE);
        }
    }

    /**
     * Closes the sticker tool: deselects the sticker, hides the alpha slider and the add button,
     * brings back the sticker list, the tools bar and the save bar, and resets currentTool.
     */
    private void closeStickerTool() {
        stickerView.setHandlingSticker(null);
        stickerAlphaSeekBar.setVisibility(View.GONE);
        addStickerButton.setVisibility(View.GONE);
        slideUp(stickerListLayout);
        slideDown(stickerLayout);
        slideUp(toolsRecycler);
        showSaveControl();
        currentTool = ToolType.NONE;
    }

    /**
     * Closes the text tool: deselects the sticker, hides the text panels and clears the tab
     * selection, so the next text tool session starts with no tab chosen.
     */
    private void closeTextTool() {
        stickerView.setHandlingSticker(null);
        slideDown(addTextLayout);
        slideUp(toolsRecycler);
        showSaveControl();
        setTextControls(View.GONE, View.GONE,
                View.GONE, View.GONE,
                View.GONE, false);

        currentTool = ToolType.NONE;
        addTextAdapter.setSelectedTag("");
    }

    /**
     * Rebuilds Constants.adjustModels with four models in the order brightness, contrast,
     * saturation, sharpen. That order is the index used by selectAdjustType, adjustIndex and
     * closeAdjustTool. The slider maths uses only each model's min and max values.
     */
    private void initAdjustModels() {
        Constants.adjustModels = new ArrayList<>();
        Constants.adjustModels.add(new AdjustModel(getString(R.string.brightness), "brightness", R.drawable.ic_a_brightness, -1f, 0f, 1f));
        Constants.adjustModels.add(new AdjustModel(getString(R.string.contrast), "contrast", R.drawable.ic_a_contrast, 0.5f, 1f, 1.5f));
        Constants.adjustModels.add(new AdjustModel(getString(R.string.saturation), "saturation", R.drawable.ic_a_saturation, 0f, 1f, 2f));
        Constants.adjustModels.add(new AdjustModel(getString(R.string.sharpen), "sharpen", R.drawable.ic_a_sharpen, 0f, 0f, 10f));
    }

    private void initViews() {
        stickerView = findViewById(R.id.sticker_view);
        stickerView.setBackgroundColor(Color.WHITE);
        stickerView.setLocked(false);
        stickerView.setConstrained(true);

        brushDrawingView = findViewById(R.id.brushView);
        backImage = findViewById(R.id.backImage);
        originalImage = findViewById(R.id.originalImage);
        canvasFrame = findViewById(R.id.framelayoutmain);

        stickerViewPager = findViewById(R.id.sticker_viewpaper);
        stickerTabLayout = findViewById(R.id.recycler_tab_layout);
        stickerListLayout = findViewById(R.id.wrapStickerList);

        toolsRecycler = findViewById(R.id.rvConstraintTools);
        filterCatRecycler = findViewById(R.id.rvFilterCat);
        filterRecycler = findViewById(R.id.rvFilterView);
        ratioRecycler = findViewById(R.id.rvRatioView);

        backgroundRecycler = findViewById(R.id.rv_background);
        colorsRecycler = findViewById(R.id.rv_colors);
        ratioTab = findViewById(R.id.ratio);
        borderLabel = findViewById(R.id.border);
        backgroundTab = findViewById(R.id.background);

        brightnessLayout = findViewById(R.id.llBrightness);
        brightnessIcon = findViewById(R.id.ivBrightness);
        brightnessLabel = findViewById(R.id.tvBrightness);
        contrastLayout = findViewById(R.id.llContrast);
        contrastIcon = findViewById(R.id.ivContrast);
        contrastLabel = findViewById(R.id.tvContrast);
        saturationLayout = findViewById(R.id.llSaturation);
        saturationIcon = findViewById(R.id.ivSaturation);
        saturationLabel = findViewById(R.id.tvSaturation);
        sharpenLayout = findViewById(R.id.llSharpen);
        sharpenIcon = findViewById(R.id.ivSharpen);
        sharpenLabel = findViewById(R.id.tvSharpen);

        filterLayout = findViewById(R.id.filterLayout);
        ratioLayout = findViewById(R.id.ratioLayout);
        adjustLayout = findViewById(R.id.adjustLayout);
        adjustLevel = findViewById(R.id.adjustLevel);

        stickerLayout = findViewById(R.id.stickerLayout);
        stickerAlphaSeekBar = findViewById(R.id.stickerAlpha);
        stickerAlphaSeekBar.setVisibility(View.GONE);

        brushLayout = findViewById(R.id.brushLayout);
        modeButton = findViewById(R.id.btnMode);
        patternRecycler = findViewById(R.id.rvPatternBush);
        brushColorRecycler = findViewById(R.id.rvColorBush);
        magicBrushRecycler = findViewById(R.id.rvMagicBush);
        brushModeLayout = findViewById(R.id.llLineMode);
        magicIcon = findViewById(R.id.ivMagic);
        lineIcon = findViewById(R.id.ivLine);
        dashIcon = findViewById(R.id.ivDash);
        neonIcon = findViewById(R.id.ivNeon);
        eraseIcon = findViewById(R.id.ivErase);
        brushModeIcons = new ImageView[]{magicIcon, lineIcon, dashIcon, neonIcon, eraseIcon};

        paddingInstaSeekBar = findViewById(R.id.paddingInsta);

        brushSizeSeekBar = findViewById(R.id.brushSize);
        eraseSizeSeekBar = findViewById(R.id.eraseSize);
        loadingView = findViewById(R.id.loadingView);
        loadingView.setVisibility(View.VISIBLE);
        saveButton = findViewById(R.id.save);
        saveControlLayout = findViewById(R.id.saveControl);
        brushSaveControl = findViewById(R.id.brushSaveControl);
        // The seek bar listeners are attached later, in setupSeekBars, so these calls only
        // position the sliders and do not change the brush.
        brushSizeSeekBar.setProgress(20);
        eraseSizeSeekBar.setProgress(20);

        splashLayout = findViewById(R.id.splashLayout);
        splashView = findViewById(R.id.splashView);
        splashBackImage = findViewById(R.id.splashBackImage);
        splashSection = findViewById(R.id.layoutSplash);
        splashRecycler = findViewById(R.id.rvSplashView);
        splashDrawLayout = findViewById(R.id.splashDrawLayout);
        brushIntensitySeekBar = findViewById(R.id.brushIntensity);
        splashDrawLabel = findViewById(R.id.drawSplash);
        splashShapeLabel = findViewById(R.id.shape);
        splashDrawLayout.setVisibility(View.GONE);

        blurLayout = findViewById(R.id.blurLayout);
        blurSplashView = findViewById(R.id.blurSplashView);
        blurBackImage = findViewById(R.id.blurBackImage);
        blurRecycler = findViewById(R.id.rvBlurView);
        blurDrawLayout = findViewById(R.id.blurDrawLayout);
        brushBlurIntensitySeekBar = findViewById(R.id.brushBlurIntensity);
        blurDrawLabel = findViewById(R.id.drawBlur);
        blurNumberButton = findViewById(R.id.blurNumber);
        blurShapeLabel = findViewById(R.id.shapeBlur);
        blurDrawLayout.setVisibility(View.GONE);

        mosaicLayout = findViewById(R.id.mosaicLayout);
        mosaicView = findViewById(R.id.mosaicView);
        mosaicBackImage = findViewById(R.id.mosaicbackImage);
        mosaicRecycler = findViewById(R.id.rvMosaic);
        mosaicSizeSeekBar = findViewById(R.id.mosaicSize);
        mosaicView.setVisibility(View.GONE);

        // Starts from default text properties, so the text listeners have an object to write to
        // before any text has been added.
        textProperties = AddTextProperties.getDefaultProperties();
        spacingLayout = findViewById(R.id.llSpacing);
        addTextLayout = findViewById(R.id.addTextLayout);
        textFilterControl = findViewById(R.id.textFilterControl);
        textToolRecycler = findViewById(R.id.rvTextToolControl);
        textToolRecycler.setVisibility(View.GONE);
        fontRecycler = findViewById(R.id.rvFont);
        textColorLayout = findViewById(R.id.textColorLayout);
        textColorRecycler = findViewById(R.id.rvColor);
        textOpacitySeekBar = findViewById(R.id.textColorOpacity);
        opacityValue = findViewById(R.id.tvOpacity);
        styleLayout = findViewById(R.id.styleLayout);
        borderTab = findViewById(R.id.btnBorder);
        shadowTab = findViewById(R.id.btnShadow);
        borderColorRecycler = findViewById(R.id.rvBorderColor);
        borderSeekBar = findViewById(R.id.textBorderSeekBar);
        borderValue = findViewById(R.id.tvBorderValue);
        shadowColorRecycler = findViewById(R.id.rvShadowColor);
        shadowAngleSeekBar = findViewById(R.id.textAngleSeekBar);
        shadowBlurSeekBar = findViewById(R.id.textBlurSeekBar);
        angleValue = findViewById(R.id.tvAngleValue);
        blurValue = findViewById(R.id.tvBlurValue);
        borderScroll = findViewById(R.id.rlBorder);
        shadowScroll = findViewById(R.id.rlShadow);

        bgLayout = findViewById(R.id.BGLayout);
        bgColorRecycler = findViewById(R.id.rvBGColor);
        bgOpacitySeekBar = findViewById(R.id.BGColorOpacity);
        bgOpacityValue = findViewById(R.id.tvBGOpacityValue);
        fullScreenCheck = findViewById(R.id.backgroundFullScreen);
        borderRadiusSeekBar = findViewById(R.id.textBorderRadiusSeekBar);
        radiusValue = findViewById(R.id.tvBorderRadiusValue);
        bgWidthSeekBar = findViewById(R.id.textBGWidthSeekBar);
        bgWidthValue = findViewById(R.id.tvBGWidthValue);
        bgHeightSeekBar = findViewById(R.id.textBGHeightSeekBar);
        bgHeightValue = findViewById(R.id.tvBGHeightValue);

        alignLayout = findViewById(R.id.AlignLayout);
        alignLeftIcon = findViewById(R.id.ivAlignLeft);
        alignCenterIcon = findViewById(R.id.ivAlignCenter);
        alignRightIcon = findViewById(R.id.ivAlignRight);
        spacingSeekBar = findViewById(R.id.textSpacingSeekBar);
        spacingValue = findViewById(R.id.tvSpacingValue);
        gapSeekBar = findViewById(R.id.textGapingSeekBar);
        gapValue = findViewById(R.id.tvGapingValue);

        downloadMoreLayout = findViewById(R.id.llDownloadMoreSticker);

        compareImage = findViewById(R.id.compareAdjust);
        compareImage.setOnTouchListener(compareTouchListener);
        compareImage.setVisibility(View.GONE);
        instaPaddingLayout = findViewById(R.id.instagramPadding);
        instaPaddingLayout.setVisibility(View.GONE);

        addStickerButton = findViewById(R.id.addNewSticker);
        addStickerButton.setVisibility(View.GONE);
        addStickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addStickerButton.setVisibility(View.GONE);
                slideUp(stickerListLayout);
            }
        });

        // Five corner icons for stickers, each tied to its event: remove, zoom, flip horizontally,
        // edit text, and centre horizontally.
        BitmapStickerIcon deleteIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.border_cancel_icon),
                0, "REMOVE");
        deleteIcon.setIconEvent(new DeleteIconEvent());
        BitmapStickerIcon zoomIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.border_move_icon),
                3, "ZOOM");
        zoomIcon.setIconEvent(new ZoomIconEvent());
        BitmapStickerIcon flipIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.border_flip_icon),
                1, "FLIP");
        flipIcon.setIconEvent(new FlipHorizontallyEvent());
        BitmapStickerIcon editIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.border_edit_icon),
                1, "EDIT");
        editIcon.setIconEvent(new EditTextIconEvent());
        BitmapStickerIcon alignIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.border_center_icon),
                2, "ALIGN_HORIZONTALLY");
        alignIcon.setIconEvent(new AlignHorizontallyEvent());

        stickerView.setIcons(Arrays.asList(deleteIcon, zoomIcon, flipIcon, editIcon, alignIcon));
        stickerView.setBackgroundColor(Color.BLACK);
        stickerView.setLocked(false);
        stickerView.setConstrained(true);
        stickerView.setOnStickerOperationListener(stickerOperationListener);
        // The tool panels are made invisible with alpha 0 and moved down only after the first
        // layout pass, through post. slideDown moves a view by its height, which is 0 before
        // layout. Alpha returns to 1 after 800 ms, once the panels have moved.
        brushLayout.setAlpha(0);
        adjustLayout.setAlpha(0);
        filterLayout.setAlpha(0);
        ratioLayout.setAlpha(0);
        stickerLayout.setAlpha(0);
        addTextLayout.setAlpha(0);
        findViewById(R.id.activitylayout).post(this::hideToolLayouts);

        new Handler().postDelayed(() -> showToolLayouts(), 800);
        // Sticker categories start loading 1 s after creation.
        new Handler().postDelayed(() -> startStickerLoading(), 1000);

        // operationTextView is assigned before the text setup methods run, because their listeners
        // write to it.
        operationTextView = findViewById(R.id.operationTxtEditor);

        setupFontControls();
        setupTextColorControls();
        setupTextStyleControls();
        setupTextBackgroundControls();
        setupAlignControls();
    }

    /**
     * Slides every tool panel below its resting place and hides the text control container;
     * initViews runs this after the first layout pass.
     */
    private void hideToolLayouts() {
        slideDown(brushLayout);
        slideDown(adjustLayout);
        slideDown(filterLayout);
        slideDown(ratioLayout);
        slideDown(stickerLayout);
        slideDown(addTextLayout);
        textFilterControl.setVisibility(View.GONE);
    }

    /**
     * Makes the tool panels visible again after hideToolLayouts has moved them down.
     */
    private void showToolLayouts() {
        brushLayout.setAlpha(1);
        adjustLayout.setAlpha(1);
        filterLayout.setAlpha(1);
        ratioLayout.setAlpha(1);
        stickerLayout.setAlpha(1);
        addTextLayout.setAlpha(1);
    }

    private void startStickerLoading() { loadStickers(); }


    // region load ad
    private InterstitialAd interstitialAd;

    /**
     * Loads one interstitial ad for the save flow. Once it is dismissed, or if it fails to show,
     * the field is cleared and the save runs, so the ad appears just before saving. If loading
     * fails, the field stays null and the save buttons save directly.
     */
    private void loadInterstitialAd(String adUnitId) {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAdLoadCallback callback = new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
                ad.setFullScreenContentCallback(
                        new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                interstitialAd = null;
                                Log.d("TAG", "The ad was dismissed.");
                                try {
                                    (new SaveBitmapAsFile()).execute();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                }
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                interstitialAd = null;
                                Log.d("TAG", "The ad failed to show.");
                                // The save still runs, as it would after the ad.
                                (new SaveBitmapAsFile()).execute();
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
        InterstitialAd.load(this, adUnitId, adRequest, callback);
    }
    // endregion

    private void loadData() {
        // gpuImage must exist before the photo loads, since applyWorkingBitmap, OnCrop and the
        // compare button render through it. The committed filter and splash indexes start at 0.
        gpuImage = new GPUImage(this);
        Constants.selectedFilterIndex = 0;
        Constants.selectedSplashIndex = 0;

        // Any single tap, double tap or double-tap event on the photo closes an open text or
        // sticker tool and deselects the sticker. Returning false lets the attacher handle the
        // gesture as usual.
        photoAttacher = new PhotoViewAttacher(originalImage);
        photoAttacher.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (currentTool == ToolType.TEXT) {
                    closeTextTool();
                } else if (currentTool == ToolType.STICKER) {
                    closeStickerTool();
                }
                stickerView.setHandlingSticker(null);
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (currentTool == ToolType.TEXT) {
                    closeTextTool();
                } else if (currentTool == ToolType.STICKER) {
                    closeStickerTool();
                }
                stickerView.setHandlingSticker(null);
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                if (currentTool == ToolType.TEXT) {
                    closeTextTool();
                } else if (currentTool == ToolType.STICKER) {
                    closeStickerTool();
                }
                stickerView.setHandlingSticker(null);
                return false;
            }
        });
        // The load task runs only when a pending path exists. Otherwise no photo is loaded, and
        // the loading view made visible in initViews stays up.
        imagePath = Constants.pendingPath;
        if (imagePath != null) {
            new AsyncLoadData().execute();
        }
    }

    /**
     * Opens the dialog for a new text. Cancelling, or finishing with empty text, goes through
     * onBackPressed, which closes the text tool because currentTool is TEXT. Non-empty text
     * creates the sticker, fills the controls and opens the font panel.
     */
    private void openTextEditor() {
        textEditDialog = TextEditDialogFragment.showForNewText(this, operationTextView);
        textEditor = new TextEditDialogFragment.TextEditor() {
            @Override
            public void onEditCancelled() {
                onBackPressed();
            }

            @Override
            public void onEditDone(AddTextProperties properties) {
                textProperties = properties;
                if (textProperties.getText().isEmpty()) {
                    onBackPressed();
                } else {
                    textToolRecycler.setVisibility(View.VISIBLE);
                    addTextAdapter.setSelectedPosition(1);
                    setTextControls(View.VISIBLE, View.GONE,
                            View.GONE, View.GONE,
                            View.GONE, true);
                    currentTextSticker = new TextSticker(EditorActivity.this);
                    isUserInput = false;
                    updateTextControls();
                    stickerView.addSticker(currentTextSticker);
                    currentTextSticker.setAddTextProperties(textProperties);
                }
            }
        };
        textEditDialog.setOnTextEditorListener(textEditor);
    }

    /**
     * The same bitmap can sit in several fields; after loading, sourceBitmap, workingBitmap and
     * backupBitmap share one object. The isRecycled check skips a bitmap already recycled through
     * another field.
     */
    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Clears every drawn splash, blur and mosaic path and their committed shape indexes, and sets
     * the blur radius back to 3. OnCrop runs this because those paths belong to the photo before
     * the crop.
     */
    private void resetEffects() {
        splashView.reset();
        blurSplashView.reset();
        mosaicView.reset();
        mosaicInitialized = false;
        Constants.selectedSplashIndex = 0;
        Constants.selectedBlurIndex = 0;
        Constants.selectedMosaicIndex = 0;
        blurRadius = 3f;
    }

    /**
     * Closes the adjust tool and restores the committed Constants.gpuFilters on gpuImage;
     * imgSaveAdjust rebuilds that group before calling this with apply true.
     */
    private void closeAdjustTool(boolean apply) {
        slideDown(adjustLayout);
        slideUp(toolsRecycler);
        showSaveControl();
        brushDrawingView.setVisibility(View.VISIBLE);
        gpuImage.setFilter(new GPUImageFilterGroup(Constants.gpuFilters));
        refreshPreviews();
        // apply true copies each live value into Constants.adjustModels, and false copies the
        // committed values back into the live models. The slider is then synced to the type at
        // adjustIndex.
        for (int i = 0; adjustImage.getAdjustModels().size() > i; i++) {
            if (apply) {
                Constants.adjustModels.get(i).setOriginValue(adjustImage.getAdjustModels().get(i).getOriginValue());
            } else {
                adjustImage.getAdjustModels().get(i).setOriginValue(Constants.adjustModels.get(i).getOriginValue());
            }
            if (i == adjustIndex) {
                onAdjustChanged(adjustImage.getAdjustModels().get(i), i);
            }
        }
        currentTool = ToolType.NONE;
        stickerView.setLocked(false);
    }

    private void closeBlurTool(boolean isBack) {
        if (isBack) {
            // Rolls back only the paths drawn in this session. Example: 3 paths existed on opening
            // and there are 7 now, so 7 − 3 = 4 are removed. When nothing existed before, every
            // path goes; when the count has not changed, nothing is removed.
            if (savedBlurPaths == blurSplashView.getSizeOfPaths() || blurSplashView.getSizeOfPaths() == 0) {

            } else if (savedBlurPaths == 0) {
                blurSplashView.removeLastPaths(blurSplashView.getSizeOfPaths());
            } else {
                savedBlurPaths = blurSplashView.getSizeOfPaths() - savedBlurPaths;
                blurSplashView.removeLastPaths(savedBlurPaths);
            }
        } else {
            // The result is plain sourceBitmap when shape 0 is committed and nothing was drawn in
            // draw mode. Otherwise blurSplashView renders its result over sourceBitmap.
            // applyWorkingBitmap then rebuilds the previews.
            if (Constants.selectedBlurIndex == 0 && (blurMode != EditorEnum.BLUR.BLUR_DRAW || blurSplashView.getSizeOfPaths() == 0)) {
                workingBitmap = sourceBitmap;
            } else {
                workingBitmap = blurSplashView.getResultBitmap(sourceBitmap);
            }
            applyWorkingBitmap();
        }

        slideUp(toolsRecycler);
        showSaveBar();
        showSaveControl();
        blurLayout.setVisibility(View.GONE);
        currentTool = ToolType.NONE;
    }

    private void closeBrushTool(boolean isBack) {
        // Back removes only the brush paths drawn since the tool opened, as in closeBlurTool.
        // Saving keeps them, because the brush view stays over the photo rather than being merged
        // into workingBitmap.
        if (isBack && savedBrushPaths != brushDrawingView.getSizeOfPaths()) {
            if (savedBrushPaths == 0) {
                brushDrawingView.removeLastPaths(brushDrawingView.getSizeOfPaths());
            } else {
                savedBrushPaths = brushDrawingView.getSizeOfPaths() - savedBrushPaths;
                brushDrawingView.removeLastPaths(savedBrushPaths);
            }
        }
        brushDrawingView.setBrushDrawingMode(false);
        slideDown(brushLayout);
        slideUp(toolsRecycler);
        brushSaveControl.setVisibility(View.GONE);
        showSaveControl();
        currentTool = ToolType.NONE;

        stickerView.setLocked(false);
    }

    private void closeFilterTool(SubCategory filter, int index) {
        slideDown(filterLayout);
        slideUp(toolsRecycler);
        showSaveControl();
        filterSubAdapter.setSelectedPosition(index);
        // Applies the given filter: the committed one on back or close, or the previewed one after
        // imgSaveFilter has committed it. Passing true also rebuilds the adjust models and
        // AdjustImage, which sets adjust values back to their starting state.
        onSubCategorySelected(filter, index, true);
        brushDrawingView.setVisibility(View.VISIBLE);
        currentTool = ToolType.NONE;
        stickerView.setLocked(false);
    }

    private void closeInstaTool(boolean apply) {
        // Save copies every working choice of the ratio tool into Constants.
        if (apply) {
            Constants.aspectRatio = aspectRatio;
            Constants.selectedRatioIndex = ratioIndex;
            Constants.selectedSquareView = selectedSquare;
            Constants.selectedBgColor = bgColorValue;
            Constants.selectedPadding = paddingValue;
            Constants.selectedSquareIndex = instaIndex;
            Constants.selectedBgColorIndex = bgColorIndex;
            Constants.selectedPadding = paddingValue;
        } else {
            // Cancel replays the committed square and ratio through the same handlers, then
            // reapplies the committed background colour, its 3 dp inset and the committed padding
            // margin to originalImage.
            onBackgroundSelected(Constants.selectedSquareView, Constants.selectedSquareIndex);
            onNewAspectRatioSelected(Constants.aspectRatio, Constants.selectedRatioIndex);
            toolsAdapter.setItemSelected(false);
            originalImage.setBackgroundColor(Constants.selectedBgColor);
            if (Constants.selectedBgColor != Color.parseColor("#00000000")) {
                int padding = SystemUtil.dpToPx(this, 3);
                originalImage.setPadding(padding, padding, padding, padding);
            } else {
                originalImage.setPadding(0, 0, 0, 0);
            }
            int margin = SystemUtil.dpToPx(this, Constants.selectedPadding);
            RelativeLayout.LayoutParams parameter = (RelativeLayout.LayoutParams) originalImage.getLayoutParams();
            parameter.setMargins(margin, margin, margin, margin);
            originalImage.setLayoutParams(parameter);
        }

        // After either branch the ratio list shows the committed index, so an unsaved pick is not
        // left highlighted.
        ratioPreviewAdapter.setSelectedPosition(Constants.selectedRatioIndex);
        slideDown(ratioLayout);
        slideUp(toolsRecycler);
        showSaveControl();

        brushDrawingView.setVisibility(View.VISIBLE);
        stickerView.setLocked(false);
        currentTool = ToolType.NONE;
    }

    private void closeMosaicTool(boolean isBack) {
        if (isBack) {
            // Back rolls back mosaic paths drawn in this session, using the same counting as
            // closeBlurTool.
            if (savedMosaicPaths == mosaicView.getSizeOfPaths() || mosaicView.getSizeOfPaths() == 0) {

            } else if (savedMosaicPaths == 0) {
                mosaicView.removeLastPaths(mosaicView.getSizeOfPaths());
            } else {
                savedMosaicPaths = mosaicView.getSizeOfPaths() - savedMosaicPaths;
                mosaicView.removeLastPaths(savedMosaicPaths);
            }
        } else {
            // Save with a committed item other than 0 merges the mosaic layer into a new
            // workingBitmap; item 0 keeps sourceBitmap.
            if (Constants.selectedMosaicIndex != 0) {
                workingBitmap = mosaicView.getResultBitmap(sourceBitmap, mosaicSource);
            } else {
                workingBitmap = sourceBitmap;
            }
            applyWorkingBitmap();
        }

        slideUp(toolsRecycler);
        showSaveBar();
        showSaveControl();
        mosaicLayout.setVisibility(View.GONE);
        currentTool = ToolType.NONE;
    }

    private void closeSplashTool(boolean isBack) {
        if (isBack) {
            // Back rolls back splash paths drawn in this session, using the same counting as
            // closeBlurTool.
            if (savedSplashPaths == splashView.getSizeOfPaths() || splashView.getSizeOfPaths() == 0) {

            } else if (savedSplashPaths == 0) {
                splashView.removeLastPaths(splashView.getSizeOfPaths());
            } else {
                savedSplashPaths = splashView.getSizeOfPaths() - savedSplashPaths;
                splashView.removeLastPaths(savedSplashPaths);
            }
        } else {
            // Save uses plain sourceBitmap when shape 0 is committed and nothing was drawn in draw
            // mode; otherwise splashView renders its result over sourceBitmap.
            if (Constants.selectedSplashIndex == 0 && (splashMode != EditorEnum.SPLASH.SPLASH_DRAW || splashView.getSizeOfPaths() == 0)) {
                workingBitmap = sourceBitmap;
            } else {
                workingBitmap = splashView.getResultBitmap(sourceBitmap);
            }
            applyWorkingBitmap();
        }

        slideUp(toolsRecycler);
        showSaveBar();
        showSaveControl();
        splashLayout.setVisibility(View.GONE);
        currentTool = ToolType.NONE;

    }

    /**
     * The blur radius number button is limited to 0..10 before the current blur mode is drawn.
     */
    private void showBlurTool() {
        blurNumberButton.setRange(0, 10);
        updateBlurMode();
        blurAdapter.setSelectedIndex(Constants.selectedBlurIndex);
    }

    /**
     * Makes workingBitmap the shown photo. The resized copy and blurred backdrop are rebuilt from
     * it, the last previewed filter is reapplied (which also resets the adjust models), and
     * gpuImage is left holding the adjust group.
     */
    private void applyWorkingBitmap() {
        compressedBitmap = ImageOperation.getResizedBitmap(workingBitmap);
        backImage.setImageBitmap(compressedBitmap);
        originalImage.setImageBitmap(workingBitmap);
        blurredBitmap = ImageOperation.getBlurredBitmap(compressedBitmap, 1, 20);
        backImage.setImageBitmap(blurredBitmap);
        originalPreview = workingBitmap;
        blurPreview = blurredBitmap;
        filterApplied = false;
        onSubCategorySelected(currentSubCategory, savedFilterIndex, true);
        gpuImage.setFilter(new GPUImageFilterGroup(adjustImage.createFilters()));
    }

    /**
     * A picked sticker bitmap is added as a DrawableSticker. The sticker list slides away, and the
     * add button and alpha slider appear.
     */
    @Override
    public void onStickerClick(Bitmap bmp) {
        stickerView.addSticker(new DrawableSticker(new BitmapDrawable(getResources(), bmp)));
        slideDown(stickerListLayout);
        addStickerButton.setVisibility(View.VISIBLE);
        stickerAlphaSeekBar.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the chosen tool; currentTool is set first so that back presses and close buttons know
     * what to close.
     */
    @Override
    public void onToolSelected(ToolType type) {
        currentTool = type;
        switch (type) {
            case FILTER:
                stickerView.setLocked(true);
                brushDrawingView.setVisibility(View.GONE);
                hideSaveControl();
                this.slideDown(toolsRecycler);
                filterApplied = true;

                slideUp(filterLayout);
                break;
            case INSTA:
                hideSaveControl();
                this.slideDown(toolsRecycler);
                slideUp(ratioLayout);
                showInstaTool();
                break;
            case ADJUST:
                stickerView.setLocked(true);
                brushDrawingView.setVisibility(View.GONE);
                hideSaveControl();
                slideUp(adjustLayout);
                this.slideDown(toolsRecycler);
                break;
            // The brush tool records the current path count before drawing starts, so
            // closeBrushTool(true) can remove only this session's paths. It always opens on the
            // magic brush.
            case BRUSH:
                brushDrawingView.setBrushDrawingMode(true);
                slideDown(toolsRecycler);
                slideUp(brushLayout);
                hideSaveBar();
                brushSaveControl.setVisibility(View.VISIBLE);
                //draw
                savedBrushPaths = brushDrawingView.getSizeOfPaths();
                selectMagicBrush();
                stickerView.setLocked(true);
                break;
            case SPLASH:
                hideSaveControl();
                this.slideDown(toolsRecycler);
                splashLayout.setVisibility(View.VISIBLE);
                //splash
                savedSplashPaths = splashView.getSizeOfPaths();
                showSplashTool();
                break;
            case BLUR:
                hideSaveControl();
                this.slideDown(toolsRecycler);
                blurLayout.setVisibility(View.VISIBLE);
                //blur
                savedBlurPaths = blurSplashView.getSizeOfPaths();
                showBlurTool();
                break;
            case MOSAIC:
                hideSaveControl();
                this.slideDown(toolsRecycler);
                savedMosaicPaths = mosaicView.getSizeOfPaths();
                mosaicLayout.setVisibility(View.VISIBLE);
                //mosaic
                showMosaicTool();
                break;
            case CROP:
                // Crop opens its dialog on sourceBitmap and leaves currentTool as CROP.
                // onPhotoCropped receives the result, and a back press meanwhile shows the
                // press-again toast.
                CropDialogFragment.newInstance(this, this, sourceBitmap);
                break;
            case STICKER:
                stickerView.setLocked(false);
                hideSaveControl();
                slideDown(toolsRecycler);
                slideUp(stickerLayout);
                break;
            // The text tool opens the new-text dialog straight away; the text panel is slid up
            // behind it.
            case TEXT:
                stickerView.setLocked(false);
                hideSaveControl();
                this.slideDown(toolsRecycler);
                slideUp(addTextLayout);
                openTextEditor();
                break;
            case OVERLAY:
                hideSaveControl();
                break;
            case ORIGINAL:
                stickerView.setLocked(false);
                currentEditView = EditorEnum.CurrentEditView.ORIGINAL;
                break;
            default:
                break;
        }
    }

    @Override
    public void onTextToolSelected(ToolType type) {
        switch (type) {
            // Keyboard reopens the edit dialog for currentTextSticker, hiding it meanwhile, as
            // onStickerEditRequested does. The difference is that a cancel with text only restores
            // the sticker and does not reopen the font panel.
            case Keyboard:
                addTextAdapter.setSelectedTag("");
                currentTextSticker.setVisible(false);
                stickerView.setHandlingSticker(null);
                textEditDialog = TextEditDialogFragment.showForEditText(
                        EditorActivity.this, currentTextSticker.getAddTextProperties(), operationTextView);
                textEditor = new TextEditDialogFragment.TextEditor() {
                    @Override
                    public void onEditCancelled() {
                        if (operationTextView.getText().equals("")) {
                            textToolRecycler.setVisibility(View.GONE);
                            currentTool = ToolType.TEXT;
                            onBackPressed();
                            stickerView.getStickers().remove(stickerView.getLastHandlingSticker());
                        } else {
                            stickerView.restoreHandlingSticker();
                        }
                    }

                    @Override
                    public void onEditDone(AddTextProperties properties) {
                        textProperties = properties;
                        stickerView.getStickers().remove(stickerView.getLastHandlingSticker());
                        currentTextSticker = new TextSticker(EditorActivity.this);
                        stickerView.addSticker(currentTextSticker);
                        isUserInput = false;
                        updateTextControls();
                        currentTextSticker.setAddTextProperties(textProperties);
                        addTextAdapter.setSelectedPosition(1);
                        setTextControls(View.VISIBLE, View.GONE,
                                View.GONE, View.GONE,
                                View.GONE, true);
                    }
                };
                textEditDialog.setOnTextEditorListener(textEditor);
                setTextControls(View.GONE, View.GONE,
                        View.GONE, View.GONE,
                        View.GONE, false);
                break;
            case Font:
                // The tags "1" to "5" are the item numbers passed to setSelectedPosition. Tapping the
                // tab that is already selected clears the tag and hides every panel.
                if (addTextAdapter.getSelectedTag().equals("1")) {
                    addTextAdapter.setSelectedTag("");
                    setTextControls(View.GONE, View.GONE,
                            View.GONE, View.GONE,
                            View.GONE, false);
                } else {
                    addTextAdapter.setSelectedPosition(1);
                    setTextControls(View.VISIBLE, View.GONE,
                            View.GONE, View.GONE,
                            View.GONE, true);
                }
                break;
            case ColorText:
                if (addTextAdapter.getSelectedTag().equals("2")) {
                    addTextAdapter.setSelectedTag("");
                    setTextControls(View.GONE, View.GONE,
                            View.GONE, View.GONE,
                            View.GONE, false);
                } else {
                    addTextAdapter.setSelectedPosition(2);
                    setTextControls(View.GONE, View.VISIBLE,
                            View.GONE, View.GONE,
                            View.GONE, true);
                }
                break;
            case Style:
                if (addTextAdapter.getSelectedTag().equals("3")) {
                    addTextAdapter.setSelectedTag("");
                    setTextControls(View.GONE, View.GONE,
                            View.GONE, View.GONE,
                            View.GONE, false);
                } else {
                    addTextAdapter.setSelectedPosition(3);
                    setTextControls(View.GONE, View.GONE,
                            View.VISIBLE, View.GONE,
                            View.GONE, true);
                }
                break;
            case BG:
                if (addTextAdapter.getSelectedTag().equals("4")) {
                    addTextAdapter.setSelectedTag("");
                    setTextControls(View.GONE, View.GONE,
                            View.GONE, View.GONE,
                            View.GONE, false);
                } else {
                    addTextAdapter.setSelectedPosition(4);
                    setTextControls(View.GONE, View.GONE,
                            View.GONE, View.VISIBLE,
                            View.GONE, true);
                }
                break;
            case Align:
                if (addTextAdapter.getSelectedTag().equals("5")) {
                    addTextAdapter.setSelectedTag("");
                    setTextControls(View.GONE, View.GONE,
                            View.GONE, View.GONE,
                            View.GONE, false);
                } else {
                    addTextAdapter.setSelectedPosition(5);
                    setTextControls(View.GONE, View.GONE,
                            View.GONE, View.GONE,
                            View.VISIBLE, true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Picking a category scrolls the filter strip to that category's first filter, through
     * filterSubAdapter.scrollToFilter.
     */
    @Override
    public void onCategorySelected(Filter filter, int index) {
        filterSubAdapter.scrollToFilter(filter);
    }

    /**
     * Scrolling the filter strip into another category highlights that category.
     */
    @Override
    public void onFilterIndexChanged(int filterType) {
        filterCategoryAdapter.setSelectedPosition(filterType);
    }

    /**
     * Records the working ratio index and resizes the canvas at once. The index is committed only
     * by closeInstaTool(true).
     */
    @Override
    public void onNewAspectRatioSelected(AspectRatio aspectRatio, int index) {
        ratioIndex = index;
        applyRatio(ratioIndex);
        ratioPreviewAdapter.setSelectedPosition(index);
    }

    /**
     * A colour square paints stickerView's background and hides the backdrop. The square named
     * "Blur" shows backImage, the blurred photo, behind it. Any other square sets a drawable
     * resource as the background.
     */
    @Override
    public void onBackgroundSelected(InstaAdapter.SquareView squareValue, int index) {
        selectedSquare = squareValue;
        instaIndex = index;
        if (squareValue.isColor) {
            stickerView.setBackgroundColor(squareValue.value);
            backImage.setVisibility(View.GONE);
        } else if (squareValue.name.equals("Blur")) {
            backImage.setVisibility(View.VISIBLE);
        } else {
            stickerView.setBackgroundResource(squareValue.value);
            backImage.setVisibility(View.GONE);
        }
        stickerView.invalidate();
    }

    public void showLoading(boolean show) {
        if (show) {
            // While loading, the window ignores touches and the loading view covers the screen;
            // false lifts both.
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            loadingView.setVisibility(View.VISIBLE);
        } else {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            loadingView.setVisibility(View.GONE);
        }
    }

    public void showSaveBar() {
        saveControlLayout.setVisibility(View.VISIBLE);
    }

    public void showSaveControl() {
        saveControlLayout.setVisibility(View.VISIBLE);
    }

    public void hideSaveBar() {
        saveControlLayout.setVisibility(View.GONE);
    }

    public void hideSaveControl() {
        saveControlLayout.setVisibility(View.GONE);
    }


    /**
     * Colours the icon matching the stored alignment with the accent and the other two with the
     * icon colour. Any other alignment value leaves the icons as they are.
     */
    public void updateAlignIcons(AddTextProperties textProperties) {
        switch (textProperties.getTextAlign()) {
            case View.TEXT_ALIGNMENT_CENTER:
                alignRightIcon.setColorFilter(ContextCompat.getColor(this, iconColorRes));
                alignCenterIcon.setColorFilter(ContextCompat.getColor(this, accentColorRes));
                alignLeftIcon.setColorFilter(ContextCompat.getColor(this, iconColorRes));
                break;
            case View.TEXT_ALIGNMENT_TEXT_START:
                alignRightIcon.setColorFilter(ContextCompat.getColor(this, iconColorRes));
                alignCenterIcon.setColorFilter(ContextCompat.getColor(this, iconColorRes));
                alignLeftIcon.setColorFilter(ContextCompat.getColor(this, accentColorRes));
                break;
            case View.TEXT_ALIGNMENT_TEXT_END:
                alignRightIcon.setColorFilter(ContextCompat.getColor(this, accentColorRes));
                alignCenterIcon.setColorFilter(ContextCompat.getColor(this, iconColorRes));
                alignLeftIcon.setColorFilter(ContextCompat.getColor(this, iconColorRes));
                break;
        }
    }


    @Override
    public void onBlurSplashChanged(SplashSticker sticker, int index) {
        blurIndex = index;
        // Index 0 means no blur shape: the blur view and radius button hide. Any other index lays
        // the shape over sourceBitmap blurred with blurRadius.
        if (index == 0) {
            blurSplashView.setVisibility(View.GONE);
            blurNumberButton.setVisibility(View.GONE);
        } else {
            blurSplashView.setVisibility(View.VISIBLE);
            blurNumberButton.setVisibility(View.VISIBLE);
            blurSplashView.setImageBitmap(FilterUtils.getBlurBitmap(sourceBitmap, blurRadius));
            blurSplashView.addSticker(sticker);
        }
        blurBackImage.setImageBitmap(sourceBitmap);
    }

    /**
     * Shows the loaded ad, whose dismiss or failure callback then runs the save. With no ad loaded
     * this does nothing, so callers check interstitialAd first.
     */
    public void showInterstitialAd() {
        InterstitialAd ad = interstitialAd;
        if (ad != null) {
            ad.show(this);
        }
    }

    /**
     * Converts dp with the system display density, truncating. Example: at density 2.75, 194 dp
     * gives 533 px and 10 dp gives 27 px.
     */
    public int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Navigation bar height as real display height minus usable height. Example: 2340 real and
     * 2200 usable give 140. Any failure, or no difference, gives 0.
     */
    public final int getNavigationBarHeight() {
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int usableHeight = metrics.heightPixels;
            getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            int realHeight = metrics.heightPixels;
            if (realHeight > usableHeight) {
                return realHeight - usableHeight;
            }
        } catch (Exception ignored) {
        }
        return 0;
    }

    /**
     * The cropped bitmap becomes both the base and the shown photo; OnCrop then clears the effect
     * paths and rebuilds the previews.
     */
    @Override
    public void onPhotoCropped(Bitmap bitmap) {
        sourceBitmap = bitmap;
        workingBitmap = bitmap;
        new OnCrop().execute();
    }

    public void applyRatio(int ratio) {
        try {
            int width = screenWidth;
            // Height-bound ratios use the screen height less 194 dp, the room the tool bars take.
            // Example: 2200 px at density 2.75 leaves 2200 − 533 = 1667.
            int height = (screenHeight - dpToPx(194));

            // Index to aspect (width:height): 0 square, 1 4:3, 2 3:4, 3 5:4, 4 4:5, 5 3:2, 6 2:3,
            // 7 9:16, 8 16:9. Integer division truncates before the multiplication. Example: width
            // 1080 with case 3 gives (1080/5)×4 = 864. Any other index keeps the previous canvas.
            switch (ratio) {
                case 0:
                    canvasWidth = canvasHeight = screenWidth;
                    break;
                case 1:
                    canvasWidth = width;
                    canvasHeight = (width / 4) * 3;
                    break;
                case 2:
                    canvasWidth = (height / 4) * 3;
                    canvasHeight = height;
                    break;
                case 3:
                    canvasWidth = width;
                    canvasHeight = (width / 5) * 4;
                    break;
                case 4:
                    canvasWidth = (height / 5) * 4;
                    canvasHeight = height;
                    break;
                case 5:
                    canvasWidth = width;
                    canvasHeight = (width / 3) * 2;
                    break;
                // Case 6 multiplies before dividing. Example: height 1667 gives 3334/3 = 1111.
                case 6:
                    canvasHeight = height;
                    canvasWidth = (height * 2) / 3;
                    break;
                case 7:
                    canvasWidth = (height / 16) * 9;
                    canvasHeight = height;
                    break;
                case 8:
                    canvasWidth = width;
                    canvasHeight = (width / 16) * 9;
                    break;
                default:
                    break;
            }

            // canvasFrame animates over 300 ms from its current layout size to the canvas size
            // less 10 dp. Example: a 1080 square canvas at density 2.75 becomes 1053 × 1053.
            Animation animation = new RatioAnimation(
                    canvasFrame,
                    canvasFrame.getLayoutParams().width,
                    canvasFrame.getLayoutParams().height,
                    (float) canvasWidth - dpToPx(10),
                    (float) canvasHeight - dpToPx(10));

            animation.setDuration(300);
            canvasFrame.startAnimation(animation);

            // stickerView is given the same reduced size centred in its parent at once, while the
            // frame animates. Any exception in this method is dropped, and the layout stays as it
            // was.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    canvasWidth - dpToPx(10),
                    (canvasHeight - dpToPx(10)));

            layoutParams.gravity = Gravity.CENTER;
            stickerView.setLayoutParams(layoutParams);
        } catch (Exception ignored) {

        }
    }

    /**
     * Replays textProperties onto the measure view when a text sticker is selected. Background
     * colour, alpha and corner radius are applied only when showBackground is set. The horizontal
     * padding ends up as paddingWidth converted from dp, followed by text, spacing, colour,
     * alignment, size and typeface.
     */
    public void applyTextProperties() {
        if (textProperties.isFullScreen()) {
            operationTextView.setLayoutParams(
                    new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT));
        }
        if (textProperties.isShowBackground()) {
            if (textProperties.getBackgroundColor() != 0) {
                operationTextView.setBackgroundColor(textProperties.getBackgroundColor());
            }
            if (textProperties.getBackgroundAlpha() < 255) {
                int red = Color.red(textProperties.getBackgroundColor());
                int green = Color.green(textProperties.getBackgroundColor());
                int blue = Color.blue(textProperties.getBackgroundColor());
                operationTextView.setBackgroundColor(Color.argb(textProperties.getBackgroundAlpha(), red, green, blue));
            }
            if (textProperties.getBackgroundBorderRadius() > 0) {
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setCornerRadius(SystemUtil.dpToPx(this, textProperties.getBackgroundBorderRadius()));
                int red = Color.red(textProperties.getBackgroundColor());
                int green = Color.green(textProperties.getBackgroundColor());
                int blue = Color.blue(textProperties.getBackgroundColor());
                gradientDrawable.setColor(Color.argb(textProperties.getBackgroundAlpha(), red, green, blue));
                operationTextView.setBackground(gradientDrawable);
            }
        }

        if (textProperties.getPaddingHeight() > 0) {
            operationTextView.setPadding(
                    operationTextView.getPaddingLeft(),
                    SystemUtil.dpToPx(this, textProperties.getPaddingHeight()),
                    operationTextView.getPaddingRight(),
                    SystemUtil.dpToPx(this, textProperties.getPaddingHeight()));
        }
        if (textProperties.getPaddingWidth() > 0) {
            operationTextView.setPadding(
                    textProperties.getPaddingWidth(),
                    operationTextView.getPaddingTop(),
                    textProperties.getPaddingWidth(),
                    operationTextView.getPaddingBottom());
        }
        operationTextView.setText(textProperties.getText());
        operationTextView.setLetterSpacing(textProperties.getLetterSpacing());
        operationTextView.setLineSpacing(textProperties.getLineSpacingExtra(), textProperties.getLineSpacingMultiplier());
        operationTextView.setPadding(SystemUtil.dpToPx(this, textProperties.getPaddingWidth()), operationTextView.getPaddingTop(), SystemUtil.dpToPx(this, textProperties.getPaddingWidth()), operationTextView.getPaddingBottom());
        operationTextView.setTextColor(textProperties.getTextColor());
        operationTextView.setTextAlignment(textProperties.getTextAlign());
        operationTextView.setTextSize(textProperties.getTextSize());
        operationTextView.setTypeface(textProperties.getTypeface());
        operationTextView.invalidate();
    }

    /**
     * Moves every text control to match textProperties. Callers clear isUserInput first, and every
     * text listener returns early while it is false, so these programmatic moves are not written
     * back.
     */
    public void updateTextControls() {
        fontsAdapter.setSelectedPosition(textProperties.getFontIndex());
        textColorAdapter.setSelectedPosition(textProperties.getTextColorIndex());
        textOpacitySeekBar.setProgress(255 - textProperties.getTextAlpha());
        opacityValue.setText(String.valueOf(255 - textProperties.getTextAlpha()));

        borderAdapter.setSelectedPosition(textProperties.getTextBorderColorIndex());
        shadowAdapter.setSelectedPosition(textProperties.getTextShadowColorIndex());
        borderSeekBar.setProgress(textProperties.getTextBorderWidth());
        borderValue.setText(String.valueOf(textProperties.getTextBorderWidth()));
        // Shadow offset maps back to the angle slider as offset + 15. Example: offset −5 gives
        // progress 10, and 0 gives the neutral 15.
        if (textProperties.getTextShadowDx() == 0) {
            shadowAngleSeekBar.setProgress(15);
        } else {
            shadowAngleSeekBar.setProgress(textProperties.getTextShadowDx() + 15);
        }
        angleValue.setText(String.valueOf(textProperties.getTextShadowDx()));
        shadowBlurSeekBar.setProgress(textProperties.getTextShadowBlur());
        blurValue.setText(String.valueOf(textProperties.getTextShadowBlur()));

        bgColorAdapter.setSelectedPosition(textProperties.getBackgroundColorIndex());
        fullScreenCheck.setChecked(textProperties.isFullScreen());
        bgOpacitySeekBar.setProgress(255 - textProperties.getBackgroundAlpha());
        bgOpacityValue.setText(String.valueOf(255 - textProperties.getBackgroundAlpha()));
        borderRadiusSeekBar.setProgress(textProperties.getBackgroundBorderRadius());
        radiusValue.setText(String.valueOf(textProperties.getBackgroundBorderRadius()));
        bgHeightSeekBar.setProgress(textProperties.getPaddingHeight());
        bgHeightValue.setText(String.valueOf(textProperties.getPaddingHeight()));
        bgWidthSeekBar.setProgress(textProperties.getPaddingWidth());
        bgWidthValue.setText(String.valueOf(textProperties.getPaddingWidth()));

        updateAlignIcons(textProperties);
        spacingSeekBar.setProgress((int) (textProperties.getLetterSpacing() * 100.0));
        spacingValue.setText(String.valueOf((int) (textProperties.getLetterSpacing() * 100.0)));

        gapSeekBar.setProgress(textProperties.getLineSpacing());
        gapValue.setText(String.valueOf(textProperties.getLineSpacing()));
    }

    /**
     * Highlights one adjust type, 0 brightness to 3 sharpen, in the order of initAdjustModels, and
     * tells adjustImage which model the slider now edits.
     */
    public void selectAdjustType(int position) {
        switch (position) {
            case 0:
                brightnessLabel.setTextColor(ContextCompat.getColor(this, accentColorRes));
                brightnessIcon.setColorFilter(ContextCompat.getColor(this, accentColorRes));
                contrastLabel.setTextColor(ContextCompat.getColor(this, iconColorRes));
                contrastIcon.setColorFilter(ContextCompat.getColor(this, iconColorRes));
                saturationLabel.setTextColor(ContextCompat.getColor(this, iconColorRes));
                saturationIcon.setColorFilter(ContextCompat.getColor(this, iconColorRes));
                sharpenLabel.setTextColor(ContextCompat.getColor(this, iconColorRes));
                sharpenIcon.setColorFilter(ContextCompat.getColor(this, iconColorRes));
                adjustImage.setSelectedIndex(0);
                break;
            case 1:
                brightnessLabel.setTextColor(ContextCompat.getColor(this, iconColorRes));
                brightnessIcon.setColorFilter(ContextCompat.getColor(this, iconColorRes));
                contrastLabel.setTextColor(ContextCompat.getColor(this, accentColorRes));
                contrastIcon.setColorFilter(ContextCompat.getColor(this, accentColorRes));
                saturationLabel.setTextColor(ContextCompat.getColor(this, iconColorRes));
                saturationIcon.setColorFilter(ContextCompat.getColor(this, iconColorRes));
                sharpenLabel.setTextColor(ContextCompat.getColor(this, iconColorRes));
                sharpenIcon.setColorFilter(ContextCompat.getColor(this, iconColorRes));
                adjustImage.setSelectedIndex(1);
                break;
            case 2:
                brightnessLabel.setTextColor(ContextCompat.getColor(this, iconColorRes));
                brightnessIcon.setColorFilter(ContextCompat.getColor(this, iconColorRes));
                contrastLabel.setTextColor(ContextCompat.getColor(this, iconColorRes));
                contrastIcon.setColorFilter(ContextCompat.getColor(this, iconColorRes));
                saturationLabel.setTextColor(ContextCompat.getColor(this, accentColorRes));
                saturationIcon.setColorFilter(ContextCompat.getColor(this, accentColorRes));
                sharpenLabel.setTextColor(ContextCompat.getColor(this, iconColorRes));
                sharpenIcon.setColorFilter(ContextCompat.getColor(this, iconColorRes));
                adjustImage.setSelectedIndex(2);
                break;
            case 3:
                brightnessLabel.setTextColor(ContextCompat.getColor(this, iconColorRes));
                brightnessIcon.setColorFilter(ContextCompat.getColor(this, iconColorRes));
                contrastLabel.setTextColor(ContextCompat.getColor(this, iconColorRes));
                contrastIcon.setColorFilter(ContextCompat.getColor(this, iconColorRes));
                saturationLabel.setTextColor(ContextCompat.getColor(this, iconColorRes));
                saturationIcon.setColorFilter(ContextCompat.getColor(this, iconColorRes));
                sharpenLabel.setTextColor(ContextCompat.getColor(this, accentColorRes));
                sharpenIcon.setColorFilter(ContextCompat.getColor(this, accentColorRes));
                adjustImage.setSelectedIndex(3);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 9 is the sticker store started from llDownloadMoreSticker. A cancel marks
        // stickerType as the store-cancel action, so the reload returns the pager to
        // stickerPageIndex. A success takes the category name the store sent back. Results that
        // are not OK return before super.onActivityResult.
        if (resultCode != RESULT_OK) {
            if (requestCode == 9) {
                stickerType = Constants.storeCancelAction;
                loadStickers();
            }
            return;
        } else {
            if (requestCode == 9) {
                stickerType = data.getStringExtra(Constants.fromExtraKey);
                stickerNameExtra = data.getStringExtra(Constants.effectPathKey);
                loadStickers();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Routes back presses: an open tool is closed as if cancelled, and with no tool open, the exit
     * prompt is shown unless the photo has been saved.
     */
    @Override
    public void onBackPressed() {
        // currentTool is null after the prompt or the crop toast, and a switch on a null enum
        // throws. So the null case is handled here and returns before the switch.
        if (currentTool == null) {
            if (saved) {
                finish();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getResources().getString(R.string.alert_Title_text));
                builder.setMessage(getResources().getString(R.string.alert_Supporting_text));
                // Positive button finishes with the slide-right transition. Negative only
                // dismisses. Neutral saves after the permission check, through the ad when one is
                // loaded.
                builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                        Helper.slideRightTransition(EditorActivity.this);
                    }
                });
                builder.setNegativeButton("不", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                builder.setNeutralButton("保存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        if (!PermissionsUtils.checkPermissions(EditorActivity.this)) {
                            return;
                        }
                        if (interstitialAd != null) {
                            showInterstitialAd();
                        } else {
                            (new SaveBitmapAsFile()).execute();
                        }
                    }
                });
                // The prompt cannot be cancelled, so it closes only through one of its three
                // buttons.
                builder.setCancelable(false);
                builder.show();
                return;
            }
        }

        try {
            switch (currentTool) {
                case FILTER:
                    closeFilterTool(Constants.selectedSubCategory, Constants.selectedFilterIndex);
                    return;
                case INSTA:
                    closeInstaTool(false);
                    return;
                case ADJUST:
                    closeAdjustTool(false);
                    return;
                case BRUSH:
                    closeBrushTool(true);
                    return;
                case SPLASH:
                    closeSplashTool(true);
                    return;
                case BLUR:
                    closeBlurTool(true);
                    return;
                case MOSAIC:
                    closeMosaicTool(true);
                    return;
                // These cases show the press-again toast and set currentTool to null, so the next
                // back press goes to the exit prompt.
                case BEAUTY:
                case CROP:
                    Toast.makeText(
                            EditorActivity.this.getApplicationContext(),
                            getString(R.string.press_one_more_time),
                            Toast.LENGTH_SHORT).show();
                    currentTool = null;
                    return;
                case STICKER:
                    closeStickerTool();
                    return;
                case TEXT:
                    closeTextTool();
                    return;
                // With no tool open, the screen finishes if the photo was saved and shows the exit
                // prompt otherwise. currentTool then becomes null, so a later back press opens the
                // prompt directly.
                case NONE:
                    if (saved) {
                        finish();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(getResources().getString(R.string.alert_Title_text));
                        builder.setMessage(getResources().getString(R.string.alert_Supporting_text));
                        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                                Helper.slideRightTransition(EditorActivity.this);
                            }
                        });
                        builder.setNegativeButton("不", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                        builder.setNeutralButton("保存", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                if (!PermissionsUtils.checkPermissions(EditorActivity.this)) {
                                    return;
                                }
                                if (interstitialAd != null) {
                                    showInterstitialAd();
                                } else {
                                    (new SaveBitmapAsFile()).execute();
                                }
                            }
                        });
                        builder.setCancelable(false);
                        builder.show();
                    }
                    // Any exception raised while closing a tool is dropped, so a back press does
                    // nothing further.
                    currentTool = null;
                    return;
                default:
                    super.onBackPressed();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.exitEditMode:
                this.onBackPressed();
                break;
            case R.id.redo:
                brushDrawingView.redo();
                break;
            case R.id.undo:
                brushDrawingView.undo();
                break;
            case R.id.redoMosaic:
                mosaicView.redo();
                break;
            case R.id.undoMosaic:
                mosaicView.undo();
                break;
            case R.id.redoSplash:
                splashView.redo();
                break;
            case R.id.undoSplash:
                splashView.undo();
                break;
            case R.id.redoBlur:
                blurSplashView.redo();
                break;
            case R.id.undoBlur:
                blurSplashView.undo();
                break;
            case R.id.ivMagic:
                if (brushDrawingView.getBrushDrawingMode() != 3)
                    selectMagicBrush();
                break;
            case R.id.ivLine:
                if (brushDrawingView.getBrushDrawingMode() != 1)
                    selectLineBrush();
                break;
            case R.id.ivDash:
                if (brushDrawingView.getBrushDrawingMode() != 5)
                    selectDashBrush();
                break;
            case R.id.ivNeon:
                if (brushDrawingView.getBrushDrawingMode() != 2)
                    selectNeonBrush();
                break;
            case R.id.ivErase:
                if (brushDrawingView.getBrushDrawingMode() != 4)
                    selectEraser();
                break;
            case R.id.shapeBlur:
                blurMode = EditorEnum.BLUR.BLUR_SHAPE;
                updateBlurMode();
                break;
            case R.id.drawBlur:
                blurMode = EditorEnum.BLUR.BLUR_DRAW;
                updateBlurMode();
                break;
            case R.id.shape:
                splashMode = EditorEnum.SPLASH.SPLASH_SHAPE;
                updateSplashMode();
                break;
            case R.id.drawSplash:
                splashMode = EditorEnum.SPLASH.SPLASH_DRAW;
                updateSplashMode();
                break;
            // Switches the line brush between the colour palette and the pattern list, and applies
            // the selection last made in the list being shown.
            case R.id.btnMode:
                if (brushColorRecycler.getVisibility() == View.VISIBLE) {
                    modeButton.setText("Color");
                    brushColorRecycler.setVisibility(View.GONE);
                    patternRecycler.setVisibility(View.VISIBLE);
                    brushDrawingView.setBrushDrawable(DataBinder.getPatternDrawables(this).get(patternAdapter.selectedPosition));
                } else {
                    modeButton.setText("Pattern");
                    brushColorRecycler.setVisibility(View.VISIBLE);
                    patternRecycler.setVisibility(View.GONE);
                    brushDrawingView.setBrushColor(
                            DataBinder.getBrushColors().get(brushColorAdapter.selectedPosition));
                }
                break;
            // Close reapplies the committed filter; imgSaveFilter below commits the previewed one
            // first.
            case R.id.imgCloseFilter:
                closeFilterTool(Constants.selectedSubCategory, Constants.selectedFilterIndex);
                break;
            case R.id.imgSaveFilter:
                // Commits the previewed filter before closing, because the close path applies
                // Constants.selectedSubCategory.
                Constants.selectedFilterIndex = savedFilterIndex;
                Constants.selectedSubCategory = currentSubCategory;
                closeFilterTool(Constants.selectedSubCategory, Constants.selectedFilterIndex);
                break;
            // Save and close buttons of the text and sticker tools all go through onBackPressed,
            // which closes whichever of the two is open.
            case R.id.imgSaveText:
            case R.id.imgCloseSticker:
            case R.id.imgCloseText:
            case R.id.imgSaveSticker:
                showSaveControl();
                onBackPressed();
                break;
            // The three ratio-tool tabs each show one panel and highlight their own label.
            case R.id.ratio:
                setInstaTabs(View.VISIBLE, View.GONE,
                        View.GONE, R.color.colorAccent,
                        R.color.fontColor, R.color.fontColor);
                break;
            case R.id.background:
                setInstaTabs(View.GONE, View.VISIBLE,
                        View.GONE, R.color.fontColor,
                        R.color.colorAccent, R.color.fontColor);
                break;
            case R.id.border:
                setInstaTabs(View.GONE, View.GONE,
                        View.VISIBLE, R.color.fontColor,
                        R.color.fontColor, R.color.colorAccent);
                break;
            case R.id.imgClose:
                closeInstaTool(false);
                break;
            case R.id.imgSave:
                closeInstaTool(true);
                break;
            case R.id.imgCloseAdjust:
                closeAdjustTool(false);
                break;
            // Save rebuilds the committed group from the live adjust values before closing,
            // because closeAdjustTool puts Constants.gpuFilters on gpuImage.
            case R.id.imgSaveAdjust:
                Constants.gpuFilters.clear();
                Constants.gpuFilters = adjustImage.createFilters();
                closeAdjustTool(true);
                break;
            case R.id.imgCloseSplash:
                closeSplashTool(true);
                break;
            // Shape mode commits the picked index and records SPLASH_SHAPE when it is not 0. Draw
            // mode with paths records SPLASH_DRAW and sets the committed index to 0, so
            // closeSplashTool renders the drawn paths.
            case R.id.imgSaveSplash:
                if (splashMode == EditorEnum.SPLASH.SPLASH_SHAPE) {
                    Constants.selectedSplashIndex = splashIndex;
                    if (Constants.selectedSplashIndex != 0) {
                        currentEditView = EditorEnum.CurrentEditView.SPLASH_SHAPE;
                    }
                } else if (splashMode == EditorEnum.SPLASH.SPLASH_DRAW) {
                    if (splashView.getSizeOfPaths() != 0) {
                        currentEditView = EditorEnum.CurrentEditView.SPLASH_DRAW;
                        Constants.selectedSplashIndex = 0;
                    }
                }
                closeSplashTool(false);
                break;
            case R.id.imgCloseMosaic:
                closeMosaicTool(true);
                break;
            case R.id.imgCloseBlur:
                closeBlurTool(true);
                break;
            // Commits the blur tool the same way imgSaveSplash commits splash: the picked shape in
            // shape mode, or the drawn paths with index 0 in draw mode.
            case R.id.imgSaveBlur:
                if (blurMode == EditorEnum.BLUR.BLUR_SHAPE) {
                    Constants.selectedBlurIndex = blurIndex;
                    if (Constants.selectedBlurIndex != 0) {
                        currentEditView = EditorEnum.CurrentEditView.BLUR_SHAPE;
                    }
                } else if (blurMode == EditorEnum.BLUR.BLUR_DRAW) {
                    if (blurSplashView.getSizeOfPaths() != 0) {
                        currentEditView = EditorEnum.CurrentEditView.BLUR_DRAW;
                        Constants.selectedBlurIndex = 0;
                    }
                }
                closeBlurTool(false);
                break;
            // Saving needs the permissions checked by PermissionsUtils first. With a loaded ad,
            // the save runs after the ad is dismissed or fails to show; otherwise it runs at once.
            case R.id.save:
                if (!PermissionsUtils.checkPermissions(this)) {
                    return;
                }
                if (interstitialAd != null) {
                    showInterstitialAd();
                } else {
                    (new SaveBitmapAsFile()).execute();
                }
                break;
            // The mosaic item is committed only when paths were drawn. With none, the committed
            // index stays as it was and closeMosaicTool uses it.
            case R.id.imgSaveMosaic:
                if (mosaicView.getSizeOfPaths() != 0) {
                    Constants.selectedMosaicIndex = mosaicIndex;
                    currentEditView = EditorEnum.CurrentEditView.MOSAIC;
                }
                closeMosaicTool(false);
                break;
            case R.id.imgCloseBrush:
                closeBrushTool(true);
                break;
            case R.id.imgSaveBrush:
                closeBrushTool(false);
                break;
            case R.id.llSharpen:
                selectAdjustType(3);
                break;
            case R.id.llSaturation:
                selectAdjustType(2);
                break;
            case R.id.llContrast:
                selectAdjustType(1);
                break;
            case R.id.llBrightness:
                selectAdjustType(0);
                break;
            // Remembers the current sticker page and opens the sticker store with request code 9,
            // which onActivityResult handles.
            case R.id.llDownloadMoreSticker:
                stickerPageIndex = stickerViewPager.getCurrentItem();
                Intent intent = new Intent(this, Pattern_Sticker_Spiral_Template_DownloadActivity.class);
                intent.putExtra(Constants.resNameKey, Constants.stickerName);
                intent.putExtra(Constants.fromExtraKey, Constants.editScreenName);
                startActivityForResult(intent, 9);
                Helper.slideLeftTransition(this);
                break;
            default:
                break;
        }
    }

    // region workflow overrides
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);

        // Below API 26, the soft keyboard does not resize or pan the window.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        screenWidth = displayMetrics.widthPixels;
        // The canvas starts as a square as wide as the screen. screenHeight leaves out the
        // navigation bar so the height-bound ratios in applyRatio fit the visible area.
        screenHeight = displayMetrics.heightPixels - getNavigationBarHeight();
        canvasWidth = canvasHeight = screenWidth;

        stickerType = getIntent().getStringExtra(Constants.fromExtraKey);

        // Order matters: initViews finds the views, and setupRecyclers builds the adapters and
        // AdjustImage. loadData creates gpuImage and starts loading, and setupSeekBars attaches
        // listeners that use adjustImage and the views.
        initViews();
        setupRecyclers();
        loadData();
        setupSeekBars();

        new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        };

        // The ad unit id comes from remote config when it has one, and from the string resource
        // otherwise.
        if (MyRemoteConfig.getInstance().getEditorInterstitialAdId() != null) {
            loadInterstitialAd(MyRemoteConfig.getInstance().getEditorInterstitialAdId());
        } else {
            loadInterstitialAd(getResources().getString(R.string.admob_editor_save_interstitial_ads));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases every bitmap the screen holds; recycleBitmap skips nulls and bitmaps already
        // recycled through another field.
        recycleBitmap(compressedBitmap);
        recycleBitmap(workingBitmap);
        recycleBitmap(sourceBitmap);
        recycleBitmap(backupBitmap);
        recycleBitmap(originalPreview);
        recycleBitmap(blurPreview);
        recycleBitmap(mosaicSource);

        // The committed choices are static and outlive this screen, so they are reset here and the
        // next editor session starts from a square canvas with no effects.
        Constants.selectedRatioIndex = 0;
        Constants.selectedBgColor = 1;
        Constants.selectedPadding = 0;
        Constants.selectedSquareIndex = 0;
        Constants.selectedBgColorIndex = 0;
        Constants.selectedSplashIndex = 0;
        Constants.selectedBlurIndex = 0;
        Constants.selectedMosaicIndex = 0;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.brushSize:
                // Brush size is the progress plus 10, so slider 0 still draws a 10-unit line; the
                // slider starts at 20, which gives 30.
                brushDrawingView.setBrushSize(progress + 10);
                break;
            // Padding progress in dp becomes an equal margin on all four sides of the photo and is
            // kept as the working padding.
            case R.id.paddingInsta:
                paddingValue = progress;
                int margin = SystemUtil.dpToPx(this, progress);
                RelativeLayout.LayoutParams parameter = (RelativeLayout.LayoutParams) originalImage.getLayoutParams();
                parameter.setMargins(margin, margin, margin, margin);
                originalImage.setLayoutParams(parameter);
                break;
            case R.id.eraseSize:
                brushDrawingView.setBrushEraserSize(progress);
                break;
            case R.id.mosaicSize:
                // Mosaic, splash and blur brush sizes are the progress plus 25, so slider 0 still
                // gives size 25.
                mosaicView.setBrushBitmapSize(progress + 25);
                break;
            case R.id.brushIntensity:
                // The splash brush size needs a visible splash view; with no shape picked, a toast
                // asks for one and the size is not changed.
                if (splashView.getVisibility() == View.GONE) {
                    Toast.makeText(this, "Please Select any one Shape!", Toast.LENGTH_SHORT).show();
                    return;
                }
                splashView.setBrushBitmapSize(progress + 25);
                break;
            case R.id.brushBlurIntensity:
                if (blurSplashView.getVisibility() == View.GONE) {
                    Toast.makeText(this, "Please Select any one Shape!", Toast.LENGTH_SHORT).show();
                    return;
                }
                blurSplashView.setBrushBitmapSize(progress + 25);
                break;
            // The progress is used directly as the selected sticker's alpha; with no sticker
            // selected, nothing happens.
            case R.id.stickerAlpha:
                Sticker currentSticker = stickerView.getCurrentSticker();
                if (currentSticker != null) {
                    currentSticker.setAlpha(progress);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * The eraser and the three effect brushes apply a new size only when the slider is released:
     * the eraser is re-enabled, and the effect views rebuild their brush.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.eraseSize:
                brushDrawingView.enableEraser();
                break;
            case R.id.mosaicSize:
                mosaicView.updateBrush();
                break;
            case R.id.brushIntensity:
                splashView.updateBrush();
                break;
            case R.id.brushBlurIntensity:
                blurSplashView.updateBrush();
                break;
            default:
                break;
        }
    }
    // endregion

    @Override
    public void onSplashChanged(SplashSticker sticker, int index) {
        // Index 0 means no splash shape and hides the view. Any other index lays the shape over a
        // splash bitmap made from sourceBitmap. The plain sourceBitmap always sits behind it.
        splashIndex = index;
        if (index == 0) {
            splashView.setVisibility(View.GONE);
        } else {
            splashView.setVisibility(View.VISIBLE);
            splashView.setImageBitmap(FilterUtils.getSplashBitmap(sourceBitmap));
            splashView.addSticker(sticker);
        }
        splashBackImage.setImageBitmap(sourceBitmap);
    }

    @Override
    public void onMosaicChanged(MosaicAdapter.MosaicItem item, int mosaicIndex) {
        this.mosaicIndex = mosaicIndex;
        // Index 0 clears the tool: the plain photo is shown, and the mosaic view is hidden and its
        // paths reset.
        if (mosaicIndex == 0) {
            mosaicBackImage.setImageBitmap(sourceBitmap);
            mosaicView.setVisibility(View.GONE);
            mosaicView.reset();
        } else {
            mosaicView.setVisibility(View.VISIBLE);
            // Blur and mosaic items rebuild the effect layer from sourceBitmap each time they are
            // picked, and mark the layer as initialised.
            if (item.mode == MosaicAdapter.Mode.BLUR) {
                mosaicSource = FilterUtils.getBlurMosaicBitmap(sourceBitmap);
                mosaicBackImage.setImageBitmap(mosaicSource);
                mosaicMode = EditorEnum.MOSAIC.BLUR;
                mosaicInitialized = true;
            } else if (item.mode == MosaicAdapter.Mode.MOSAIC) {
                mosaicSource = MosaicUtil.getMosaicBitmap(sourceBitmap);
                mosaicBackImage.setImageBitmap(mosaicSource);
                mosaicMode = EditorEnum.MOSAIC.MOSAIC;
                mosaicInitialized = true;
            } else if (!mosaicInitialized) {
                mosaicBackImage.setImageBitmap(sourceBitmap);
                mosaicSource = sourceBitmap;
                mosaicInitialized = true;
            }
            // The view draws over sourceBitmap with the chosen item, and closeMosaicTool merges
            // its paths with mosaicSource.
            mosaicView.setImageBitmap(sourceBitmap);
            mosaicView.setMosaicItem(item);
        }
    }

    @Override
    public void onPatternSelected(Drawable drawable) {
        brushDrawingView.setBrushDrawable(drawable);
    }

    @Override
    public void onMagicBrushSelected(DrawBitmapModel magicBrush) {
        brushDrawingView.setCurrentMagicBrush(magicBrush);
    }

    @Override
    public void onAdjustChanged(AdjustModel adjustModel, int adjustTypeIndex) {
        adjustIndex = adjustTypeIndex;
        float baseValue = adjustModel.getMaxValue() - (adjustModel.getMaxValue() + adjustModel.getMinValue()) / 2f;
        float tuningValue = baseValue / 50f;
        // Inverse of the onScroll mapping: degrees = (origin − min) / tuningValue − 50, truncated
        // to int. Example with min −1 and max 1: origin 0.5 gives 1.5 / 0.02 − 50 = 25.
        adjustLevel.setCurrentDegrees((int) ((adjustModel.getOriginValue() - adjustModel.getMinValue()) / tuningValue) - 50);
    }

    /**
     * Moves the view down by its own height from its resting place; a view not yet laid out has
     * height 0 and does not move.
     */
    public void slideDown(View layout) {
        ObjectAnimator animate = ObjectAnimator.ofFloat(layout, "translationY", 0f, layout.getHeight());
        animate.start();
    }

    /**
     * Moves the view from one height below back to its resting place.
     */
    public void slideUp(View layout) {
        ObjectAnimator animate = ObjectAnimator.ofFloat(layout, "translationY", layout.getHeight(), 0f);
        animate.start();
    }

    /**
     * Previews a filter on both layers and remembers it as currentSubCategory and savedFilterIndex
     * for imgSaveFilter and for re-applying after tool results.
     */
    @Override
    public void onSubCategorySelected(SubCategory filter, int position, boolean isForPreview) {
        currentSubCategory = filter;
        savedFilterIndex = position;
        Bitmap filterBmp = null;
        // Other positions need a lookup bitmap from the assets. If it cannot be opened, the method
        // returns with the previous filter and previews unchanged.
        if (position != 0) {
            try (InputStream in = getAssets().open(filter.getFilterFile())) {
                filterBmp = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                return;
            }
        }
        // Position 0 is the plain, unfiltered GPUImageFilter.
        if (position == 0) {
            gpuImage.setFilter(new GPUImageFilter());
        } else if (filter.getFilterNameFull().equals("Tropic")
                || filter.getFilterNameFull().equals("Valencia")
                || filter.getFilterNameFull().equals("Nashville")
                || filter.getFilterNameFull().equals("BW")
                || filter.getFilterNameFull().equals("Lomo")
                || filter.getFilterNameFull().equals("Autumn")
                || filter.getFilterNameFull().equals("Fresh")) {
            // These named filters are built by name alone, with position 0 and no lookup bitmap.
            // Every other filter gets its position and lookup bitmap.
            gpuImage.setFilter(DataBinder.createFilter(this, 0, null,
                    filter.getFilterNameFull()));
        } else {
            gpuImage.setFilter(DataBinder.createFilter(this, position, filterBmp,
                    filter.getFilterNameFull()));
        }
        // The filtered photo is taken back from the view as originalPreview, so adjust rendering
        // later starts from the filtered image.
        originalImage.setImageBitmap(gpuImage.getBitmapWithFilterApplied(workingBitmap));
        originalPreview = ((BitmapDrawable) originalImage.getDrawable()).getBitmap();
        // The backdrop is rendered from blurredBitmap, or from compressedBitmap while no blurred
        // copy exists yet.
        if (blurredBitmap != null) {
            backImage.setImageBitmap(gpuImage.getBitmapWithFilterApplied(blurredBitmap));
        } else {
            backImage.setImageBitmap(gpuImage.getBitmapWithFilterApplied(compressedBitmap));
        }
        blurPreview = ((BitmapDrawable) backImage.getDrawable()).getBitmap();
        // With isForPreview true, the adjust models, the slider and AdjustImage are rebuilt, so
        // the adjust tool starts from its defaults after a filter change.
        if (isForPreview) {
            initAdjustModels();
            adjustLevel.setCurrentDegrees(0);
            adjustImage = new AdjustImage(this, this);
        }
    }

    // region internal classes

    private class AsyncLoadData extends AsyncTask<Void, Void, Void> {

        /**
         * Loads the photo behind the loading overlay, which also blocks touches until
         * onPostExecute hides it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading(true);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Compressor decodes the file at imagePath as JPEG with quality 0. Any failure returns
            // early and leaves workingBitmap null, so onPostExecute takes the error path.
            try {
                compressedBitmap = new Compressor(EditorActivity.this)
                        .setQuality(0)
                        .setCompressFormat(Bitmap.CompressFormat.JPEG)
                        .compressToBitmap(new File(imagePath));
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            // After loading, workingBitmap, sourceBitmap and backupBitmap all refer to the same
            // decoded bitmap, and compressedBitmap is the resized copy for the backdrop.
            workingBitmap = compressedBitmap;
            compressedBitmap = ImageOperation.getResizedBitmap(workingBitmap);
            sourceBitmap = workingBitmap;
            backupBitmap = workingBitmap;
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A photo that could not be read leaves the editor with the error toast.
            if (workingBitmap == null) {
                showLoading(false);
                Toast.makeText(EditorActivity.this.getApplicationContext(), "哎呀！出错了", Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            // The square canvas is applied first, and the blurred backdrop is built from the
            // resized copy. Both previews start unfiltered.
            applyRatio(0);
            backImage.setImageBitmap(compressedBitmap);
            originalImage.setImageBitmap(workingBitmap);

            blurredBitmap = ImageOperation.getBlurredBitmap(compressedBitmap, 1, 20);
            backImage.setImageBitmap(blurredBitmap);
            originalPreview = workingBitmap;
            blurPreview = blurredBitmap;
            currentEditView = EditorEnum.CurrentEditView.ORIGINAL;
            showLoading(false);
            mosaicBackImage.setImageBitmap(sourceBitmap);
        }
    }

    /**
     * Captures canvasFrame, scales it to the chosen output size and writes it to a file, then
     * opens ShareActivity with the path.
     */
    class SaveBitmapAsFile extends AsyncTask<Void, String, String> {
        private Bitmap drawingCache;

        @Override
        protected void onPreExecute() {
            stickerView.setLocked(true);
            showLoading(true);
            // The views are captured here, on the UI thread; the background only scales and saves.
            canvasFrame.setDrawingCacheEnabled(true);
            drawingCache = canvasFrame.getDrawingCache();
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Default output is 2048 on a side, or 1440 when the "photosize" preference is not
            // "2048". A capture at least that wide keeps its own size. Otherwise the long side is
            // set to the target and the other follows the aspect ratio: 1053 × 1404 at 2048 gives
            // 1536 × 2048, and 1053 × 790 at 1440 gives 1440 × 1080.
            float bitmapRatio = ((float) drawingCache.getWidth()) / ((float) drawingCache.getHeight());
            boolean isLargeSize = PreferenceManager.getDefaultSharedPreferences(EditorActivity.this)
                    .getString("photosize", "2048").equals("2048");
            int newWidth = 2048;
            int newHeight = 1440;
            if (isLargeSize) {
                newHeight = 2048;
            } else {
                newWidth = 1440;
            }
            if (drawingCache.getWidth() >= newWidth) {
                newWidth = drawingCache.getWidth();
                newHeight = drawingCache.getHeight();
            } else if (drawingCache.getWidth() < drawingCache.getHeight()) {
                newWidth = Math.round(((float) newHeight) * bitmapRatio);
            } else {
                newHeight = Math.round(((float) newWidth) / bitmapRatio);
            }
            Matrix matrix = new Matrix();
            matrix.postScale(((float) newWidth) / ((float) drawingCache.getWidth()), ((float) newHeight) / ((float) drawingCache.getHeight()));
            Bitmap scaledBitmap = Bitmap.createBitmap(drawingCache, 0, 0, drawingCache.getWidth(), drawingCache.getHeight(), matrix, true);
            String fileNamePrefix = EditorActivity.this.getResources().getString(R.string.save_image_name_2);
            File savedFile = FileUtils.saveBitmap(scaledBitmap, fileNamePrefix, EditorActivity.this);
            // The saved file is passed to the media scanner so the media store indexes it. An
            // exception there returns null, which onPostExecute reports as an error.
            try {
                MediaScannerConnection.scanFile(EditorActivity.this.getApplicationContext(), new String[]{savedFile.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {

                    }
                });
            } catch (Exception e) {
                e.getMessage();
                return null;
            }
            return savedFile.getAbsolutePath();
        }

        @Override
        protected void onPostExecute(String pathName) {
            super.onPostExecute(pathName);
            showLoading(false);
            // A null path shows the error toast and leaves saved false. Success marks the photo
            // saved, so back no longer prompts, and opens ShareActivity with the file path.
            if (pathName == null) {
                Toast.makeText(EditorActivity.this.getApplicationContext(), "哎呀！出错了", Toast.LENGTH_LONG).show();
                return;
            }
            saved = true;

            Intent intent = new Intent(EditorActivity.this, ShareActivity.class);
            intent.putExtra(Const.IMAGE_PATH, pathName);
            startActivity(intent);
            Helper.slideLeftTransition(EditorActivity.this);
        }
    }

    /**
     * Rebuilds the sticker pager from the sticker files stored under the app's files directory,
     * then opens the requested category.
     */
    public class FetchStickerData extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The shared list is emptied, and the existing pager adapter is told about it before
            // new data arrives, so the pager is never handed a list longer than the one it last
            // saw.
            Constants.stickerList.clear();
            if (stickerViewPager.getAdapter() != null) {
                stickerViewPager.getAdapter().notifyDataSetChanged();
            }
            DataBinder.stickerCategories = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The fetch fills DataBinder.stickerCategories off the UI thread; onPostExecute copies
            // it into Constants.stickerList.
            new DataBinder.fetchStickerData().fetch(String.valueOf(getFilesDir() + "/Sticker"));
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            Constants.stickerList.addAll(DataBinder.stickerCategories);

            // A new adapter gives one page per category, each a four-column grid of that
            // category's stickers sized from the screen width, with the activity as click
            // listener.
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
                    View view = LayoutInflater.from(EditorActivity.this.getBaseContext()).inflate(R.layout.row_sticker_items, null, false);
                    RecyclerView recyclerView = view.findViewById(R.id.rv);

                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 4));
                    recyclerView.setAdapter(new StickerAdapter(getApplicationContext(), Constants.stickerList.get(position).getStickerPathList(), getResources().getDisplayMetrics().widthPixels, EditorActivity.this));
                    container.addView(view);
                    return view;
                }
            });
            stickerTabLayout.setUpWithAdapter(new TopTabAdapter(stickerViewPager, getApplicationContext(), Constants.stickerList));
            stickerTabLayout.setPositionThreshold(0.5f);
            stickerTabLayout.setBackgroundColor(getResources().getColor(R.color.footerColor));

            // Except when opened from the main screen, the pager returns to the remembered page
            // after a store cancel. Otherwise it opens the category whose name matches
            // stickerNameExtra, opening the sticker tool first when it is not already open.
            // Outside the two store actions, the name comes from the intent extra.
            if (!stickerType.equals(Constants.mainScreenName)) {
                for (int i = 0; i < Constants.stickerList.size(); i++) {
                    if (!stickerType.equals(Constants.storeDownloadAction) && !stickerType.equals(Constants.storeCancelAction)) {
                        stickerNameExtra = getIntent().getStringExtra(Constants.effectPathKey);
                    }
                    if (stickerType.equals(Constants.storeCancelAction)) {
                        stickerViewPager.setCurrentItem(stickerPageIndex);
                    } else if (Constants.stickerList.get(i).getStickerName().equals(stickerNameExtra)) {
                        if (currentTool != ToolType.STICKER) {
                            onToolSelected(ToolType.STICKER);
                        }
                        stickerViewPager.setCurrentItem(i);
                    }
                }
            }
        }
    }

    class LoadBlurBitmap extends AsyncTask<Void, Bitmap, Bitmap> {
        private float radius;

        /**
         * The radius is recorded in blurRadius as soon as the task is created, so updateBlurMode
         * and onBlurSplashChanged use it even before this blur finishes.
         */
        public LoadBlurBitmap(float radius) {
            this.radius = radius;
            blurRadius = radius;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            return FilterUtils.getBlurBitmap(sourceBitmap, radius);
        }

        /**
         * The freshly blurred bitmap replaces the image in blurSplashView.
         */
        @Override
        protected void onPostExecute(Bitmap bmp) {
            if (currentEditView != EditorEnum.CurrentEditView.BLUR_DRAW && currentEditView != EditorEnum.CurrentEditView.BLUR_SHAPE) {
                blurSplashView.setImageBitmap(bmp);
            } else {
                blurSplashView.setImageBitmap(bmp);
            }
        }
    }

    private class OnCrop extends AsyncTask<Void, Void, Void> {

        /**
         * Effect paths and shape indexes are cleared before the cropped photo is shown, because
         * they were drawn for the old size.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading(true);
            resetEffects();
        }

        /**
         * Only the resize runs off the UI thread; the blur and the filter rendering run in
         * onPostExecute.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            compressedBitmap = ImageOperation.getResizedBitmap(workingBitmap);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            backImage.setImageBitmap(compressedBitmap);
            originalImage.setImageBitmap(workingBitmap);

            blurredBitmap = ImageOperation.getBlurredBitmap(compressedBitmap, 1, 20);
            backImage.setImageBitmap(blurredBitmap);
            originalPreview = workingBitmap;
            blurPreview = blurredBitmap;
            filterApplied = false;
            // As in applyWorkingBitmap, the last previewed filter is reapplied and the adjust
            // group is put back on gpuImage before the overlay is lifted.
            onSubCategorySelected(currentSubCategory, savedFilterIndex, true);
            gpuImage.setFilter(new GPUImageFilterGroup(adjustImage.createFilters()));
            showLoading(false);
        }
    }

    // endregion
}
