/*
 * Loads one photo, lays it out as a two-view or four-view mirror or as a 3D shape made of two or
 * four tiles, lets the user apply GPU filters and add image and text stickers, and saves the
 * composed capture area before opening a share screen. The photo reaches sourceBitmap through
 * AsyncLoadData. Each later mirror, shape or filter choice rebuilds the tiles from sourceBitmap or
 * filteredBitmap, through onMirrorSelected, onEffectSelected or showThreeDItem. A bottom tab bar
 * opens the submenus, and the shared field mode tells the delayed filter callback which of the two
 * layouts to redraw. Text stickers are created and edited through a dialog plus a set of sliders
 * and lists that write into one shared AddTextProperties and push it to currentTextSticker, with
 * isTextEditing deciding whether a slider change is applied. An interstitial and a rewarded ad are
 * loaded up front, and saving may show the interstitial before the share screen opens.
 */
package com.tormero.collage.photoeditor.activity.mirror;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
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

import com.app.mylib.mask.TouchImageViewWidget;
import com.app.mylib.util.Const;
import com.app.mylib.util.CustomViewPager;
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
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.tormero.collage.photoeditor.R;
import com.tormero.collage.photoeditor.activity.ShareActivity;
import com.tormero.collage.photoeditor.activity.store.activity.Pattern_Sticker_Spiral_Template_DownloadActivity;
import com.tormero.collage.photoeditor.adapter.FilterMainCategoryAdapter;
import com.tormero.collage.photoeditor.adapter.FilterSubCategoryAdapter;
import com.tormero.collage.photoeditor.adapter.MirrorAdapter;
import com.tormero.collage.photoeditor.adapter.ThreeDEffectAdapter;
import com.tormero.collage.photoeditor.col.adapter.AddTextAdapter;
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
import com.tormero.collage.photoeditor.model.Mirror;
import com.tormero.collage.photoeditor.model.SubCategory;
import com.tormero.collage.photoeditor.model.ThreeDEffect;
import com.tormero.collage.photoeditor.utils.Constants;
import com.tormero.collage.photoeditor.utils.DataBinder;
import com.tormero.collage.photoeditor.utils.Helper;
import com.tormero.collage.photoeditor.utils.MyRemoteConfig;

import dmax.dialog.SpotsDialog;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * Acts as the callback for the mirror, 3D, sticker, text-tool and filter adapters and as the click
 * listener for the show and hide icons, so those adapters and views call straight back into the
 * methods below.
 */
public class MirrorActivity extends AppCompatActivity implements MirrorAdapter.MirrorCallback, ThreeDEffectAdapter.ThreeDCallback, StickerAdapter.OnClickStickerListener, View.OnClickListener, AddTextAdapter.OnTextToolSelected, FilterMainCategoryAdapter.onSelectCategoryListener, FilterSubCategoryAdapter.subCategoryListener {
	public final String logTag = MirrorActivity.class.getSimpleName();
	/**
	 * One toggle per 3D shape type, 0 to 15. swapPhotos handles the even types and applyShapeSwap
	 * the odd ones, and each call flips the type's value between 0 and 1 so that the next pick of
	 * the same shape swaps which tile holds the mirrored copy. Because the fields are static, the
	 * values outlive this activity and carry over to the next instance in the same process.
	 */
	public static int mirrorFlipState1;
	public static int mirrorFlipState3;
	public static int mirrorFlipState5;
	public static int mirrorFlipState7;
	public static int mirrorFlipState9;
	public static int mirrorFlipState11;
	public static int mirrorFlipState13;
	public static int mirrorFlipState15;
	public static int mirrorFlipState0;
	public static int mirrorFlipState2;
	public static int mirrorFlipState4;
	public static int mirrorFlipState6;
	public static int mirrorFlipState8;
	public static int mirrorFlipState10;
	public static int mirrorFlipState12;
	public static int mirrorFlipState14;
	/**
	 * Last raw value of the text opacity slider. The alpha stored on the text is 255 minus this
	 * value, so 0 means fully opaque. Static, so every instance shares it.
	 */
	public static int textOpacity = 100;
	public TextView textPreview;
	public FontsAdapter fontsAdapter;
	public TextColorAdapter textColorAdapter;
	public TextColorAdapter borderColorAdapter;
	public TextColorAdapter shadowColorAdapter;
	public TextColorAdapter bgColorAdapter;
	public StickerView stickerView;
	/**
	 * Replaced in onCreate by the launching intent's fromExtraKey extra, and after the download
	 * screen by its result or by the cancel action. FetchStickerData compares it with Constants
	 * values to choose which sticker page to open.
	 */
	public String pendingStickerKey = "";
	/**
	 * Category name that FetchStickerData matches against each downloaded category to pick the
	 * page to show.
	 */
	public String stickerNameKey;
	RecyclerView filterSubList;
	SpotsDialog loadingDialog;
	Activity selfActivity = this;
	/**
	 * Indices last chosen in the mirror list and in the 3D list. The delayed filter callback
	 * replays them, so a new filter appears on the layout the user already picked.
	 */
	int selectedMirror = 0, selectedShape = 0;
	/**
	 * 0 after the mirror tab was last opened, 1 after the 3D tab. onSubCategorySelected reads it
	 * to decide whether to redraw a mirror or a shape.
	 */
	int mode = 0;
	/**
	 * True until the 3D tab is opened for the first time. That first opening replays the current
	 * filter so a shape is drawn without a tap.
	 */
	boolean firstFilterOpen = true;
	/**
	 * Square size computed once from topLayer in the layout listener and applied to captureLayout.
	 */
	LinearLayout.LayoutParams captureParams;
	RelativeLayout bottomLayout;
	ConstraintLayout addTextSticker;
	/**
	 * sourceBitmap is the working image that every layout is built from, and several mirror types
	 * replace it with a flipped copy. filteredBitmap holds the last output of the GPU filter; once
	 * set, it takes the place of the freshly loaded file in onMirrorSelected, onEffectSelected and
	 * showThreeDItem.
	 */
	Bitmap sourceBitmap, filteredBitmap;
	SmartTabLayout bottomTabs;
	RelativeLayout submenuLayout;
	RelativeLayout borderRelative;
	GPUImageView gpuImageView;
	ImageView watermarkImage, shapeImageView;
	private ImageView hideIcon, showIcon;
	LinearLayout mainFrame, topLayer, captureLayout, mainLayout1, shapeLayout;
	LinearLayout mirrorLayout, mirror3DLayout, mirrorFilterLayout, stickerLayout;
	LinearLayout downloadStickerLayout;
	RecyclerView mirrorList, mirror3DList, filterCategoryList;
	ThreeDEffectAdapter threeDAdapter;
	private FilterMainCategoryAdapter filterCategoryAdapter;
	private FilterSubCategoryAdapter filterSubAdapter;
	TouchImageViewWidget shapeImage1, shapeImage2, shapeImage3, shapeImage4;
	TouchImageViewWidget photoTop, photoBottom, photoThird, photoFourth, photoFifth, photoSixth;
	Animation slideUpAnim, slideDownAnim;
	/**
	 * Filled in initViews from DataBinder. Each entry's position, dimen and orientation values
	 * drive onMirrorSelected.
	 */
	ArrayList<Mirror> mirrorItems = new ArrayList<>();
	/**
	 * Loaded lazily on the first opening of the 3D tab. onEffectSelected and showThreeDItem index
	 * into it, so it must be filled before either runs.
	 */
	ArrayList<ThreeDEffect> threeDItems = new ArrayList<>();
	Button saveButton;
	ViewPager stickerPager;
	RecyclerTabLayout stickerTabs;
	private ConstraintLayout addTextLayout;
	private ConstraintLayout textFilterLayout;
	private RecyclerView textToolList;
	private AddTextAdapter addTextAdapter = new AddTextAdapter(this, this);
	private TextView addTextButton;
	private ConstraintLayout textColorLayout;
	private ConstraintLayout styleLayout;
	private ConstraintLayout bgLayout;
	private ConstraintLayout alignLayout;
	private SeekBar textOpacitySeek;
	private SeekBar bgOpacitySeek;
	private SeekBar bgWidthSeek;
	private SeekBar bgHeightSeek;
	private SeekBar borderRadiusSeek;
	private TextView opacityValue;
	private TextView borderValue;
	private TextView angleValue;
	private TextView blurValue;
	private TextView bgOpacityValue;
	private TextView borderRadiusValue;
	private TextView bgWidthValue;
	private TextView bgHeightValue;
	private SeekBar letterSpacingSeek;
	private SeekBar lineGapSeek;
	private TextView spacingValue;
	private TextView gapValue;
	private RecyclerView fontRecycler;
	private FontsAdapter.TextFont fontListener;
	private RecyclerView textColorList;
	private RecyclerView borderColorList;
	private RecyclerView shadowColorList;
	private RecyclerView bgColorList;
	private TextColorAdapter.Color colorListener;
	private ImageView alignRightIcon;
	private ImageView alignCenterIcon;
	private ImageView alignLeftIcon;
	private AppCompatCheckBox fullScreenCheck;
	private TextEditDialogFragment textEditDialog;
	private AddTextProperties textProperties;
	private TextEditDialogFragment.TextEditor textEditor;
	private TextView borderTab;
	private TextView shadowTab;
	private SeekBar borderWidthSeek;
	private SeekBar angleSeek;
	private SeekBar blurSeek;
	private ScrollView borderScroll;
	private ScrollView shadowScroll;

	TextSticker currentTextSticker;
	ToolType currentTool;
	SubCategory currentSubCategory;
	/**
	 * Loaded lazily on the first opening of the filter tab. Its first category's first sub-filter
	 * becomes currentSubCategory.
	 */
	List<Filter> filters = new ArrayList<>();
	/**
	 * Gate for the text sliders and the full-width check. Touching a control sets it to true, and
	 * the text flows set it back to false before syncTextControls moves the controls. This way
	 * setProgress calls from code do not write stale values back into textProperties.
	 */
	boolean isTextEditing = false;
	int accentColorRes = R.color.colorAccent, fontColorRes = R.color.fontColor;
	/**
	 * Mirror type last applied by applyMirrorEffect. 0 is the single-image layout, and for it the
	 * photoTop and photoBottom touch sync stays off.
	 */
	int currentPhotoIndex = 0;
	/**
	 * shapeMode is 0 for two-tile shapes and equals the shape type for four-tile ones, and the
	 * touch listeners use it to choose the sync path. layoutMode is 0 for the two-view frame and 1
	 * for the four-view layout. The text callbacks also pass it to setVisibility, where 0 equals
	 * View.VISIBLE. shapeSelected becomes 1 once any 3D shape has been drawn, and it then keeps
	 * the mirror frames hidden when the 3D tab opens.
	 */
	int shapeMode = 0, layoutMode = 0, shapeSelected = 0;
	/**
	 * Absolute path of the last saved image. saveImage and the interstitial callbacks read it when
	 * they open the share screen.
	 */
	String savedImagePath;
	/**
	 * Position of the most recently built page of the sticker pager. After a cancelled download
	 * the pager returns to this page.
	 */
	int stickerPageIndex = 0;
	/**
	 * Path of the photo being edited, taken from the launching intent. The load task and each
	 * mirror or shape choice re-read the file from it.
	 */
	String imagePath;
	/**
	 * Copy of the fakeSelection flag from the last filter choice. When true, the delayed redraw of
	 * a 3D shape uses showThreeDItem, which neither reloads the file nor toggles the shape's flip
	 * state.
	 */
	boolean keepFilterTab = false;
	private InterstitialAd interstitialAd;
	private RewardedInterstitialAd rewardedAd;
	/**
	 * True while a rewarded load is in flight. The watermark tab checks it so it does not start a
	 * second load.
	 */
	boolean rewardedLoading;
	/**
	 * 是否可以展示广告
	 */
	boolean canShowAd = true;
	/**
	 * 是否奖励
	 */
	private boolean rewardEarned = false;

	/**
	 * Screen width in pixels, read once in onCreate.
	 */
	private int screenWidthPx = 0;
	/**
	 * topLayer's measured width and height in dp. minSizeDp and cropSizeDp both take the smaller
	 * of the two, which makes the capture area square.
	 */
	int minSizeDp, screenWidthDp, screenHeightDp, cropSizeDp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mirror);

		// Modal spinner shown while AsyncLoadData decodes the photo.
		loadingDialog = new SpotsDialog(this, "Please Wait...", R.style.Custom);

		// getStringExtra gives null when the extra is absent, and FetchStickerData calls equals on
		// this value.
		pendingStickerKey = getIntent().getStringExtra(Constants.fromExtraKey);

		// Must run first: it binds every view that the later calls touch, and it starts the
		// background photo load and sticker fetch.
		initViews();
		bindTouchListeners();
		// A second spinner, shown for one second before the interstitial in showAdThenShare.
		adDialog = new SpotsDialog(this, "Showing ADS...", R.style.Custom);

		screenWidthPx = getResources().getDisplayMetrics().widthPixels;

		initBottomTabs();

		// Waits for the first layout pass so that topLayer has measured sizes, then sizes
		// captureLayout from them.
		topLayer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removes itself first so the sizing runs once, instead of on every later layout
				// pass.
				topLayer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				// Dividing pixels by density gives dp. For example, 1080 px at density 3 gives 360
				// dp.
				screenWidthDp = (int) ((topLayer.getMeasuredWidth()) / Resources.getSystem().getDisplayMetrics().density);

				screenHeightDp = (int) ((topLayer.getMeasuredHeight()) / Resources.getSystem().getDisplayMetrics().density);

				// Example: a 360x560 dp topLayer gives 360 for both sides, so at density 3
				// captureLayout becomes 1080x1080 px. When the sides are equal, the height branch
				// runs and gives the same value.
				if (screenWidthDp < screenHeightDp) {
					minSizeDp = screenWidthDp;
					cropSizeDp = screenWidthDp;
				} else {
					minSizeDp = screenHeightDp;
					cropSizeDp = screenHeightDp;
				}
				int widthInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, minSizeDp, selfActivity.getResources().getDisplayMetrics());
				int heightInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cropSizeDp, selfActivity.getResources().getDisplayMetrics());
				captureParams = new LinearLayout.LayoutParams(widthInPx, heightInPx);
				captureLayout.setLayoutParams(captureParams);

			}
		});

		initPlaceholder();

		OnInitializationCompleteListener listener = new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
				if (MyRemoteConfig.getInstance().getRewardedInterstitialAdId() != null) {
					loadRewardedAd(MyRemoteConfig.getInstance().getRewardedInterstitialAdId());
				} else {
					loadRewardedAd(getResources().getString(R.string.admob_rewarded_interstitial_ads));
				}
			}
		};

		// The save-flow interstitial uses the remote-config id when one is set and the bundled
		// string resource otherwise.
		if (MyRemoteConfig.getInstance().getMirrorSaveInterstitialAdId() != null) {
			loadInterstitialAd(MyRemoteConfig.getInstance().getMirrorSaveInterstitialAdId());
		} else {
			loadInterstitialAd(getResources().getString(R.string.admob_mirror_save_interstitial));
		}
	}

	/**
	 * Wires the save button and keeps the tiles of each layout moving together. When one
	 * TouchImageViewWidget reports a move, its siblings are told to follow through the widget's
	 * own match methods. Each call passes the moved view and the indices of the moved tile and of
	 * the follower.
	 */
	private void bindTouchListeners() {
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				saveImage();
			}
		});

		shapeImage1.setOnTouchImageViewListener(new TouchImageViewWidget.OnTouchImageViewListener() {
			@Override
			public void onMove() {
				// shapeMode 0 means a two-tile shape, so only the other half follows. For
				// four-tile shapes the other three follow, and each is given its own tile index.
				if (shapeMode != 0) {
					shapeImage2.matchShapeImage(shapeImage1, 1, 2);
					shapeImage3.matchShapeImage(shapeImage1, 1, 3);
					shapeImage4.matchShapeImage(shapeImage1, 1, 4);
				} else {
					shapeImage2.setShapeImagePosition(shapeImage1);
				}
			}
		});

		shapeImage2.setOnTouchImageViewListener(new TouchImageViewWidget.OnTouchImageViewListener() {
			@Override
			public void onMove() {
				if (shapeMode != 0) {
					shapeImage1.matchShapeImage(shapeImage2, 2, 1);
					shapeImage3.matchShapeImage(shapeImage2, 2, 3);
					shapeImage4.matchShapeImage(shapeImage2, 2, 4);
				} else {
					shapeImage1.setShapeImagePosition(shapeImage2);
				}
			}
		});

		shapeImage3.setOnTouchImageViewListener(new TouchImageViewWidget.OnTouchImageViewListener() {
			@Override
			public void onMove() {
				// Tiles 3 and 4 are made visible only for four-tile shapes, so their listeners
				// sync all three siblings without checking shapeMode.
				shapeImage1.matchShapeImage(shapeImage3, 3, 1);
				shapeImage2.matchShapeImage(shapeImage3, 3, 2);
				shapeImage4.matchShapeImage(shapeImage3, 3, 4);
			}
		});

		shapeImage4.setOnTouchImageViewListener(new TouchImageViewWidget.OnTouchImageViewListener() {
			@Override
			public void onMove() {
				shapeImage1.matchShapeImage(shapeImage4, 4, 1);
				shapeImage2.matchShapeImage(shapeImage4, 4, 2);
				shapeImage3.matchShapeImage(shapeImage4, 4, 3);
			}
		});

		// In the four-view mirror layout, photoThird to photoSixth are tiles 1 to 4, and a move of
		// one updates the other three.
		photoThird.setOnTouchImageViewListener(new TouchImageViewWidget.OnTouchImageViewListener() {
			@Override
			public void onMove() {
				photoFourth.matchMirrorImage(photoThird, 1, 2);
				photoFifth.matchMirrorImage(photoThird, 1, 3);
				photoSixth.matchMirrorImage(photoThird, 1, 4);
			}
		});

		photoFourth.setOnTouchImageViewListener(new TouchImageViewWidget.OnTouchImageViewListener() {
			@Override
			public void onMove() {
				photoThird.matchMirrorImage(photoFourth, 2, 1);
				photoFifth.matchMirrorImage(photoFourth, 2, 3);
				photoSixth.matchMirrorImage(photoFourth, 2, 4);
			}
		});

		photoFifth.setOnTouchImageViewListener(new TouchImageViewWidget.OnTouchImageViewListener() {
			@Override
			public void onMove() {
				photoThird.matchMirrorImage(photoFifth, 3, 1);
				photoFourth.matchMirrorImage(photoFifth, 3, 2);
				photoSixth.matchMirrorImage(photoFifth, 3, 4);
			}
		});

		photoSixth.setOnTouchImageViewListener(new TouchImageViewWidget.OnTouchImageViewListener() {
			@Override
			public void onMove() {
				photoThird.matchMirrorImage(photoSixth, 4, 1);
				photoFourth.matchMirrorImage(photoSixth, 4, 2);
				photoFifth.matchMirrorImage(photoSixth, 4, 3);
			}
		});

		photoTop.setOnTouchImageViewListener(new TouchImageViewWidget.OnTouchImageViewListener() {
			@Override
			public void onMove() {
				// With currentPhotoIndex 0, the single-image layout is showing and photoBottom is
				// hidden, so nothing is synced. Otherwise the current mirror type is passed along
				// with the moved view.
				if (currentPhotoIndex != 0) {
					photoBottom.matchImagePosition(photoTop, currentPhotoIndex);
				}
			}
		});

		photoBottom.setOnTouchImageViewListener(new TouchImageViewWidget.OnTouchImageViewListener() {
			@Override
			public void onMove() {
				if (currentPhotoIndex != 0) {
					photoTop.matchImagePosition(photoBottom, currentPhotoIndex);
				}
			}
		});
	}

	/**
	 * Returns a new mirrored copy for VERTICAL (y scaled by -1) or HORIZONTAL (x scaled by -1).
	 * Any other value, including null, returns the input bitmap itself. The bitmap must not be null.
	 */
	public static Bitmap flipBitmap(Bitmap bitmap, Direction direction) {
		Matrix mat = new Matrix();
		if (direction == Direction.VERTICAL) {
			mat.preScale(1f, -1f);
		} else {
			if (direction != Direction.HORIZONTAL) {
				return bitmap;
			}
			mat.preScale(-1f, 1f);
		}
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat, true);
	}

	SpotsDialog adDialog;

	/**
	 * Shows AdDialogFragment with the rewarded ad's amount and type. Only its confirm action calls
	 * showRewardedAd; cancel does nothing.
	 */
	private void showAdDialog(int rewardAmount, String rewardType) {
		AdDialogFragment fragment = AdDialogFragment.newInstance(rewardAmount, rewardType);
		fragment.setAdDialogInteractionListener(new AdDialogFragment.AdDialogInteractionListener() {
			@Override
			public void onShowAd() {
				showRewardedAd();
			}

			@Override
			public void onCancelAd() {
			}
		});
		fragment.show(getSupportFragmentManager(), "AdDialogFragment");
	}

	/**
	 * Binds every view, loads the mirror list, starts the background photo load and sticker fetch,
	 * and sets up the sticker view and all text controls. The photo load and the fetch are
	 * AsyncTasks, so their results arrive after this method and onCreate have returned.
	 */
	private void initViews() {
		bottomLayout = findViewById(R.id.bottomLt);
		addTextSticker = findViewById(R.id.rlAddTextSticker);
		addTextSticker.setVisibility(View.GONE);
		watermarkImage = findViewById(R.id.txtWatermark);

		// The condition is always true, so the watermark view starts hidden.
		if (1 == 1) {
			watermarkImage.setVisibility(View.GONE);
		}

		// The list is replaced with DataBinder's mirror list rather than filled in place, and the
		// adapter below is built on the new list.
		mirrorItems.clear();
		mirrorItems = DataBinder.getMirrorList();
		slideUpAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
		slideDownAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
		saveButton = findViewById(R.id.btnSaveMirror);
		stickerPager = findViewById(R.id.sticker_viewpaper);
		stickerTabs = findViewById(R.id.recycler_tab_layout);

		mainFrame = findViewById(R.id.mainFrameLayout);
		topLayer = findViewById(R.id.topLayer);

		captureLayout = findViewById(R.id.captureLayout);

		mainLayout1 = findViewById(R.id.mainLayout1);

		borderRelative = findViewById(R.id.borderRelative);

		submenuLayout = findViewById(R.id.submenulayout);

		submenuLayout.setVisibility(View.GONE);
		shapeLayout = findViewById(R.id.shapeLayout);
		shapeImageView = findViewById(R.id.shapeImageView);

		shapeImage1 = findViewById(R.id.shapeImageView1);
		shapeImage2 = findViewById(R.id.shapeImageView2);
		shapeImage3 = findViewById(R.id.shapeImageView3);
		shapeImage4 = findViewById(R.id.shapeImageView4);


		photoTop = findViewById(R.id.imageView1);
		photoBottom = findViewById(R.id.imageView2);
		photoThird = findViewById(R.id.imageView3);
		photoFourth = findViewById(R.id.imageView4);
		photoFifth = findViewById(R.id.imageView5);
		photoSixth = findViewById(R.id.imageView6);

		mirrorLayout = findViewById(R.id.layout_mirror);
		mirror3DLayout = findViewById(R.id.layout_mirror_3d);
		mirrorFilterLayout = findViewById(R.id.layout_mirror_filter);

		mirrorList = findViewById(R.id.recyclerViewMirror);
		mirror3DList = findViewById(R.id.recyclerViewMirror3D);
		filterCategoryList = findViewById(R.id.rvFilterCat);
		filterSubList = findViewById(R.id.recyclerViewMirrorFilter);

		mirrorList.setLayoutManager(new LinearLayoutManager(selfActivity, LinearLayoutManager.HORIZONTAL, false));
		mirror3DList.setLayoutManager(new LinearLayoutManager(selfActivity, LinearLayoutManager.HORIZONTAL, false));
		filterSubList.setLayoutManager(new LinearLayoutManager(selfActivity, LinearLayoutManager.HORIZONTAL, false));
		filterCategoryList.setLayoutManager(new LinearLayoutManager(selfActivity, LinearLayoutManager.HORIZONTAL, false));
		mirrorAdapter = new MirrorAdapter(selfActivity, mirrorItems);
		mirrorList.setAdapter(mirrorAdapter);
		// Starts on the two-view frame, matching the visibility set just below.
		layoutMode = 0;
		mainFrame.setVisibility(View.VISIBLE);
		mainLayout1.setVisibility(View.GONE);

		gpuImageView = findViewById(R.id.gpuImageView);

		// Takes the first path of the KEY_DATA_RESULT string list. The launching intent must carry
		// extras with a non-empty list, otherwise this line throws.
		imagePath = getIntent().getExtras().getStringArrayList("KEY_DATA_RESULT").get(0);

		// Decoding runs off the main thread. Its onPostExecute shows the image and applies mirror
		// entry 0.
		if (imagePath != null) {
			new AsyncLoadData().execute();
		}

		stickerLayout = findViewById(R.id.stickerlayoutmain);

		downloadStickerLayout = findViewById(R.id.llDownloadMoreSticker);

		// Opens the download screen with request code 9. onActivityResult answers that code by
		// fetching the stickers again.
		downloadStickerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MirrorActivity.this, Pattern_Sticker_Spiral_Template_DownloadActivity.class);
				intent.putExtra(Constants.resNameKey, Constants.stickerName);
				intent.putExtra(Constants.fromExtraKey, Constants.editScreenName);
				startActivityForResult(intent, 9);
				Helper.slideLeftTransition(MirrorActivity.this);
			}
		});

		// Default text settings, used until a text sticker is created or tapped.
		textProperties = AddTextProperties.getDefaultProperties();

		addTextLayout = findViewById(R.id.addTextLayout);
		textFilterLayout = findViewById(R.id.textFilterControl);
		addTextButton = findViewById(R.id.btnAddText);
		textToolList = findViewById(R.id.rvTextToolControl);
		textToolList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
		textToolList.setAdapter(addTextAdapter);
		textToolList.setVisibility(View.GONE);
		addTextButton.setOnClickListener(view -> onTextToolClick(view));
		showIcon = findViewById(R.id.ivShow);
		hideIcon = findViewById(R.id.ivHide);
		showIcon.setOnClickListener(this);
		hideIcon.setOnClickListener(this);

		//font
		fontRecycler = findViewById(R.id.rvFont);

		//color
		textColorLayout = findViewById(R.id.textColorLayout);
		textColorList = findViewById(R.id.rvColor);
		textOpacitySeek = findViewById(R.id.textColorOpacity);
		opacityValue = findViewById(R.id.tvOpacity);

		//Style
		styleLayout = findViewById(R.id.styleLayout);
		borderTab = findViewById(R.id.btnBorder);
		shadowTab = findViewById(R.id.btnShadow);
		borderColorList = findViewById(R.id.rvBorderColor);
		borderWidthSeek = findViewById(R.id.textBorderSeekBar);
		borderValue = findViewById(R.id.tvBorderValue);
		shadowColorList = findViewById(R.id.rvShadowColor);
		angleSeek = findViewById(R.id.textAngleSeekBar);
		blurSeek = findViewById(R.id.textBlurSeekBar);
		angleValue = findViewById(R.id.tvAngleValue);
		blurValue = findViewById(R.id.tvBlurValue);
		borderScroll = findViewById(R.id.rlBorder);
		shadowScroll = findViewById(R.id.rlShadow);

		//BG
		bgLayout = findViewById(R.id.BGLayout);
		bgColorList = findViewById(R.id.rvBGColor);
		bgOpacitySeek = findViewById(R.id.BGColorOpacity);
		bgOpacityValue = findViewById(R.id.tvBGOpacityValue);
		fullScreenCheck = findViewById(R.id.backgroundFullScreen);
		borderRadiusSeek = findViewById(R.id.textBorderRadiusSeekBar);
		borderRadiusValue = findViewById(R.id.tvBorderRadiusValue);
		bgWidthSeek = findViewById(R.id.textBGWidthSeekBar);
		bgWidthValue = findViewById(R.id.tvBGWidthValue);
		bgHeightSeek = findViewById(R.id.textBGHeightSeekBar);
		bgHeightValue = findViewById(R.id.tvBGHeightValue);

		//Align
		alignLayout = findViewById(R.id.AlignLayout);
		alignLeftIcon = findViewById(R.id.ivAlignLeft);
		alignCenterIcon = findViewById(R.id.ivAlignCenter);
		alignRightIcon = findViewById(R.id.ivAlignRight);
		letterSpacingSeek = findViewById(R.id.textSpacingSeekBar);
		spacingValue = findViewById(R.id.tvSpacingValue);
		lineGapSeek = findViewById(R.id.textGapingSeekBar);
		gapValue = findViewById(R.id.tvGapingValue);

		stickerView = findViewById(R.id.sticker_view);

		// The four main panels start hidden. Only the first, second, third and sixth arguments
		// reach a view.
		setMainPanelVisibility(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);

		// Each corner icon pairs a drawable with the event class that runs when that icon is
		// tapped. The five icons are handed to the sticker view together below.
		BitmapStickerIcon deleteIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.border_cancel_icon), 0, "REMOVE");
		deleteIcon.setIconEvent(new DeleteIconEvent());

		BitmapStickerIcon zoomIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.border_move_icon), 3, "ZOOM");
		zoomIcon.setIconEvent(new ZoomIconEvent());

		BitmapStickerIcon flipIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.border_flip_icon), 1, "FLIP");
		flipIcon.setIconEvent(new FlipHorizontallyEvent());

		BitmapStickerIcon editIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.border_edit_icon), 1, "EDIT");
		editIcon.setIconEvent(new EditTextIconEvent());

		BitmapStickerIcon alignIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.border_center_icon), 2, "ALIGN_HORIZONTALLY");
		alignIcon.setIconEvent(new AlignHorizontallyEvent());

		stickerView.setIcons(Arrays.asList(deleteIcon, zoomIcon, flipIcon, editIcon, alignIcon));

		// Stickers start unlocked so they can be moved. saveImage locks them for the capture and
		// unlocks them again afterwards.
		stickerView.setLocked(false);
		stickerView.setConstrained(true);

		stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
			@Override
			public void onStickerEditRequested(Sticker sticker) {
				// Editing a text sticker hides it and opens the edit dialog on its properties. On
				// done, the old sticker is removed and a new TextSticker takes its place, so an
				// edit is done as a replace.
				if (sticker instanceof TextSticker) {
					// If a submenu is open, the bottom bar is swapped for the text bar before the
					// dialog opens.
					if (submenuLayout.getVisibility() == View.VISIBLE) {
						bottomLayout.setVisibility(View.GONE);
						addTextSticker.setVisibility(View.VISIBLE);
						currentTool = ToolType.TEXT;
					}
					sticker.setVisible(false);
					stickerView.setHandlingSticker(null);

					hideIcon.setVisibility(View.GONE);
					showIcon.setVisibility(View.VISIBLE);
					textEditDialog = TextEditDialogFragment.showForEditText(MirrorActivity.this, ((TextSticker) sticker).getAddTextProperties(), textPreview);
					textEditor = new TextEditDialogFragment.TextEditor() {
						@Override
						public void onEditCancelled() {
							// If the preview text is empty after cancel, the hidden sticker is
							// removed and the text bar returns to its add state. Otherwise
							// restoreHandlingSticker brings the hidden sticker back.
							if (textPreview.getText().equals("")) {
								bottomLayout.setVisibility(View.GONE);
								addTextSticker.setVisibility(layoutMode);
								addTextButton.setVisibility(View.VISIBLE);
								textToolList.setVisibility(View.GONE);
								currentTool = ToolType.TEXT;
								textFilterLayout.setVisibility(View.GONE);
								stickerView.getStickers().remove(stickerView.getLastHandlingSticker());
								hideIcon.setVisibility(View.GONE);
								showIcon.setVisibility(View.GONE);
							} else {
								stickerView.restoreHandlingSticker();
							}
						}

						@Override
						public void onEditDone(AddTextProperties textProperties) {
							// Only when the current tool is STICKER does done also open the text
							// tool bar on the font page.
							if (currentTool == ToolType.STICKER) {
								textToolList.setVisibility(View.VISIBLE);
								addTextButton.setVisibility(View.GONE);
								if (textFilterLayout.getVisibility() == View.GONE) {
									textFilterLayout.setVisibility(View.VISIBLE);
									setTextPanelVisibility(View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE);
								}
							}

							MirrorActivity.this.textProperties = textProperties;
							// Cleared before syncTextControls so that the slider callbacks fired
							// by setProgress return early. Otherwise they would write the old
							// slider values into the new properties.
							isTextEditing = false;

							syncTextControls();
							addTextAdapter.setSelectedPosition(1);
							// The sticker hidden for editing is dropped, and a fresh one carrying
							// the edited properties is added in its place.
							stickerView.getStickers().remove(stickerView.getLastHandlingSticker());
							currentTextSticker = new TextSticker(MirrorActivity.this);

							stickerView.addSticker(currentTextSticker);

							currentTextSticker.setAddTextProperties(MirrorActivity.this.textProperties);
							hideIcon.setVisibility(View.VISIBLE);
							showIcon.setVisibility(View.GONE);

						}
					};
					textEditDialog.setOnTextEditorListener(textEditor);
				}

			}

			@Override
			public void onStickerTouchedDown(Sticker sticker) {
			}

			@Override
			public void onStickerDragFinished(Sticker sticker) {

			}

			@Override
			public void onStickerChanged() {
				Log.d(logTag, "Sticker Added...");
			}

			@Override
			public void onStickerDeleted(Sticker sticker) {
				// Deleting a text sticker while the tool menu is open drops back to the plain
				// add-text state. The show icon is hidden in either case.
				if (sticker instanceof TextSticker) {
					if (currentTool == ToolType.TextMenu) {
						addTextButton.setVisibility(View.VISIBLE);
						textToolList.setVisibility(View.GONE);
						currentTool = ToolType.TEXT;
						textFilterLayout.setVisibility(View.GONE);
						hideIcon.setVisibility(View.GONE);
					}
					showIcon.setVisibility(View.GONE);
				}
			}

			@Override
			public void onStickerFlipped(Sticker sticker) {

			}

			@Override
			public void onStickerMoved(float x, float y) {

			}

			@Override
			public void onStickerClicked(Sticker curSticker) {
				// Tapping a text sticker closes any open submenu and opens the text tool bar on
				// the font page. It then loads the sticker's own properties into the shared
				// textProperties, the controls and the preview, so later control changes edit this
				// sticker.
				if (curSticker instanceof TextSticker) {
					if (submenuLayout.getVisibility() == View.VISIBLE) hideFilterPanel();

					addTextSticker.setVisibility(View.VISIBLE);
					bottomLayout.setVisibility(View.GONE);
					textToolList.setVisibility(View.VISIBLE);
					addTextButton.setVisibility(View.GONE);
					if (textFilterLayout.getVisibility() == View.GONE) {
						textFilterLayout.setVisibility(View.VISIBLE);
						setTextPanelVisibility(View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE);
					}
					addTextAdapter.setSelectedPosition(1);
					currentTool = ToolType.TextMenu;

					textProperties = ((TextSticker) curSticker).getAddTextProperties();
					currentTextSticker = (TextSticker) stickerView.getCurrentSticker();
					hideIcon.setVisibility(View.VISIBLE);
					showIcon.setVisibility(View.GONE);
					isTextEditing = false;

					syncTextControls();
					applyTextProperties();

				}
				// Tapping an image sticker leaves the text tool menu. It then uses onBackPressed
				// to close an open submenu or to leave text mode.
				if (curSticker instanceof DrawableSticker) {
					if (currentTool == ToolType.TextMenu) {
						addTextButton.setVisibility(View.VISIBLE);
						textToolList.setVisibility(View.GONE);
						currentTool = ToolType.TEXT;
						textFilterLayout.setVisibility(View.GONE);
						hideIcon.setVisibility(View.GONE);
						showIcon.setVisibility(View.VISIBLE);
					}

					if (submenuLayout.getVisibility() == View.VISIBLE) {
						onBackPressed();
					} else if (currentTool == ToolType.TEXT) {
						onBackPressed();
					}
				}
			}

			@Override
			public void onStickerZoomFinished(Sticker sticker) {

			}

			@Override
			public void onStickerZoomed(float x, float y) {

			}

			@Override
			public void onStickerRotated(float x, float y) {
			}

			@Override
			public void onStickerAdded(Sticker sticker) {
				Log.d(logTag, "Sticker Added...");
			}


		});

		// Starts the background load of downloaded sticker categories into the sticker pager.
		fetchStickers();

		// textPreview is bound after the sticker listener that uses it. The listener bodies run
		// later, on user input, by which time the field is set.
		textPreview = findViewById(R.id.operationTvMirror);

		// The helpers below attach listeners to the font, color, style and background views bound
		// above, so they must run after those lookups.
		initFontControls();

		initTextColorControls();

		initBorderShadowControls();

		initBgControls();

		initTextListeners();
	}

	/**
	 * Three-column font grid. Choosing a font changes the preview at once. After 100 ms the
	 * preview's measured size, the typeface and the font index are stored in textProperties and
	 * pushed to currentTextSticker, which gives the preview time to be measured with the new font.
	 */
	private void initFontControls() {
		fontRecycler.setLayoutManager(new GridLayoutManager(this, 3));
		fontsAdapter = new FontsAdapter(this);
		fontRecycler.setAdapter(fontsAdapter);
		fontListener = new FontsAdapter.TextFont() {
			@Override
			public void onFontLoaded(Typeface typeface, int position) {
				fontsAdapter.setSelectedPosition(position);
				textPreview.setTypeface(typeface);
				// new Handler() binds to the looper of the current thread, here the main thread,
				// so the delayed block runs on the UI thread.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						textProperties.setTextHeight(textPreview.getMeasuredHeight());
						textProperties.setTextWidth(textPreview.getMeasuredWidth());
						textProperties.setTypeface(typeface);
						textProperties.setFontIndex(position);
						// currentTextSticker is dereferenced without a check, so a text sticker
						// must exist by the time the delay ends.
						currentTextSticker.setAddTextProperties(textProperties);
					}
				}, 100);
			}
		};
		fontsAdapter.setTextFontListener(fontListener);
	}

	/**
	 * Builds a six-tab bar backed by a pager of empty fragments that cannot be swiped. The pager
	 * only feeds SmartTabLayout; the click listener does the real work by showing a submenu panel.
	 * Tabs 0 to 3 toggle their panel using the tab's selected flag, tab 4 starts text entry and
	 * tab 5 offers the rewarded ad.
	 */
	private void initBottomTabs() {
		ViewGroup rlTabBottom = findViewById(R.id.tabBottom);
		View inflate = LayoutInflater.from(this).inflate(R.layout.custom_tab_bottom_collage, rlTabBottom, false);
		rlTabBottom.addView(inflate);

		CustomViewPager viewPagerBottom = findViewById(R.id.viewPagerBottom);
		bottomTabs = findViewById(R.id.viewPagerBottomTab);

		// Paging is off so a swipe cannot change tabs; only clicks do.
		viewPagerBottom.setPagingEnabled(false);
		bottomTabs.setDividerColors(ContextCompat.getColor(selfActivity, R.color.transparent));
		final LayoutInflater inflater = LayoutInflater.from(bottomTabs.getContext());
		bottomTabs.setCustomTabView(new SmartTabLayout.TabProvider() {
			@Override
			public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
				View view = inflater.inflate(R.layout.custom_tab_bottom_single_item_collage, container, false);
				TextView title = view.findViewById(R.id.textView);
				ImageView imageView = view.findViewById(R.id.img_collage);

				// Positions 0 to 5 match the six pages added below, and any other position throws.
				switch (position) {
					case 0:
						imageView.setImageResource(R.drawable.ic_mirror);
						title.setText("镜像");
						break;
					case 1:
						imageView.setImageResource(R.drawable.ic_3d_mirror);
						title.setText("3D镜像");
						break;
					case 2:
						imageView.setImageResource(R.drawable.ic_filter);
						title.setText("滤镜");
						break;
					case 3:
						imageView.setImageResource(R.drawable.ic_sticker);
						title.setText(Constants.stickerName);
						break;
					case 4:
						imageView.setImageResource(R.drawable.ic_text);
						title.setText("文本");
						break;
					case 5:
						imageView.setImageResource(R.drawable.ic_watermark);
						title.setText("水印");
						break;
					default:
						throw new IllegalStateException("Invalid position: " + position);
				}

				return view;
			}
		});

		// Six identical empty pages, one per tab. Their count fixes how many tabs the strip
		// creates.
		FragmentPagerItems pages = new FragmentPagerItems(selfActivity);
		pages.add(FragmentPagerItem.of("Fragment_Empty", Fragment_Empty.class));
		pages.add(FragmentPagerItem.of("Fragment_Empty", Fragment_Empty.class));
		pages.add(FragmentPagerItem.of("Fragment_Empty", Fragment_Empty.class));
		pages.add(FragmentPagerItem.of("Fragment_Empty", Fragment_Empty.class));
		pages.add(FragmentPagerItem.of("Fragment_Empty", Fragment_Empty.class));
		pages.add(FragmentPagerItem.of("Fragment_Empty", Fragment_Empty.class));
		FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(getSupportFragmentManager(), pages);
		viewPagerBottom.setAdapter(adapter);
		bottomTabs.setViewPager(viewPagerBottom);

		// All tabs start unselected, so the first tap on each of tabs 0 to 3 opens its panel.
		bottomTabs.setSelected(false);
		bottomTabs.getTabAt(0).setSelected(false);
		bottomTabs.getTabAt(4).setSelected(false);
		// Always true, so the watermark tab starts hidden. showRewardedAd also hides it after a
		// reward.
		if (1 == 1) {
			bottomTabs.getTabAt(5).setVisibility(View.GONE);
		}
		bottomTabs.setOnTabClickListener(new SmartTabLayout.OnTabClickListener() {
			@Override
			public void onTabClicked(final int position) {
				switch (position) {
					case 0:
						// A second tap on a selected tab closes every panel and the submenu, and
						// clears the flag.
						if (bottomTabs.getTabAt(position).isSelected()) {
							setMainPanelVisibility(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
							submenuLayout.setVisibility(View.GONE);
							bottomTabs.getTabAt(position).setSelected(false);
						} else {
							bottomTabs.getTabAt(position).setSelected(true);
							submenuLayout.startAnimation(slideUpAnim);
							submenuLayout.setVisibility(View.VISIBLE);
							// mode 0 tells the delayed filter callback to redraw a mirror rather
							// than a shape.
							mode = 0;
							setMainPanelVisibility(View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
							// The 3D shape views are hidden, and the mirror frame chosen by
							// layoutMode is shown again, so the last mirror layout reappears as it
							// was.
							shapeImageView.setVisibility(View.GONE);
							shapeLayout.setVisibility(View.GONE);
							if (layoutMode == 0) {
								mainFrame.setVisibility(View.VISIBLE);
								mainLayout1.setVisibility(View.GONE);
							} else if (layoutMode == 1) {
								mainFrame.setVisibility(View.GONE);
								mainLayout1.setVisibility(View.VISIBLE);
							}
						}
						break;
					case 1:
						if (bottomTabs.getTabAt(position).isSelected()) {
							setMainPanelVisibility(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
							submenuLayout.setVisibility(View.GONE);
							bottomTabs.getTabAt(position).setSelected(false);
						} else {
							// The 3D list and its adapter are created once, on the first opening.
							if (threeDItems.size() == 0) {
								threeDItems.clear();
								threeDItems = DataBinder.getThreeDEffects();
								threeDAdapter = new ThreeDEffectAdapter(selfActivity, threeDItems);
								mirror3DList.setAdapter(threeDAdapter);
							}

							bottomTabs.getTabAt(position).setSelected(true);
							submenuLayout.startAnimation(slideUpAnim);
							submenuLayout.setVisibility(View.VISIBLE);
							mode = 1;
							setMainPanelVisibility(View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);

							// Once a shape has been drawn, the mirror frames stay hidden behind
							// the shape views.
							if (shapeSelected == 1) {
								mainFrame.setVisibility(View.GONE);
								mainLayout1.setVisibility(View.GONE);
							}
							shapeImageView.setVisibility(View.VISIBLE);
							shapeLayout.setVisibility(View.VISIBLE);

							// Runs only on the first open. It re-applies the chosen filter (position 0,
							// no filter, when none was picked), and its
							// delayed callback, with keepFilterTab false and mode 1, ends in
							// onEffectSelected(selectedShape). Shape 0 is therefore drawn without
							// a tap, so threeDItems must be filled before this point.
							if (firstFilterOpen) {
								onSubCategorySelected(currentSubCategory, filterSubAdapter == null ? 0 : filterSubAdapter.selectedPosition, false);
								firstFilterOpen = false;
							}
						}


						break;
					case 2:
						if (bottomTabs.getTabAt(position).isSelected()) {
							setMainPanelVisibility(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
							submenuLayout.setVisibility(View.GONE);
							bottomTabs.getTabAt(position).setSelected(false);
						} else {
							// The filter lists load once. currentSubCategory starts at the first
							// sub-filter of the first category.
							if (filters.size() == 0) {
								filters.clear();
								filters = DataBinder.getFilterList();
								currentSubCategory = filters.get(0).getSubList().get(0);
								filterCategoryAdapter = new FilterMainCategoryAdapter(selfActivity, filters, MirrorActivity.this);
								filterCategoryList.setAdapter(filterCategoryAdapter);
								filterSubAdapter = new FilterSubCategoryAdapter(selfActivity, filters, MirrorActivity.this);
								filterSubList.setAdapter(filterSubAdapter);
							}

							bottomTabs.getTabAt(position).setSelected(true);
							setMainPanelVisibility(View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE);
							submenuLayout.startAnimation(slideUpAnim);
							submenuLayout.setVisibility(View.VISIBLE);
						}

						break;
					case 3:
						if (bottomTabs.getTabAt(position).isSelected()) {
							setMainPanelVisibility(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
							submenuLayout.setVisibility(View.GONE);
							bottomTabs.getTabAt(position).setSelected(false);
						} else {
							bottomTabs.getTabAt(position).setSelected(true);
							setMainPanelVisibility(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE);
							submenuLayout.startAnimation(slideUpAnim);
							submenuLayout.setVisibility(View.VISIBLE);
						}

						break;
					case 4:
						// The text tab is never left selected. currentTool is set to TEXT right
						// after the dialog opens, so a later cancel that calls onBackPressed takes
						// the TEXT branch and brings back the bottom bar.
						bottomTabs.getTabAt(position).setSelected(false);
						openTextEditor();
						currentTool = ToolType.TEXT;
						setMainPanelVisibility(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
						break;
					case 5:
						// This tab hides the submenu and every panel before offering the ad.
						bottomTabs.getTabAt(position).setSelected(true);
						setMainPanelVisibility(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
						submenuLayout.setVisibility(View.GONE);

						// With a loaded rewarded ad, a confirm dialog leads to showAdDialog with
						// the ad's reward amount and type. Without one, a load is started if none
						// is in flight and the network is up; with no network, a toast asks the
						// user to check the connection.
						if (rewardedAd != null) {
							AlertDialog.Builder builder = new AlertDialog.Builder(selfActivity);
							builder.setTitle("Remove Watermark");
							builder.setMessage("Watch Ads to remove watermark from photo.");
							builder.setPositiveButton("Watch Ads", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									RewardItem rewardItem = rewardedAd.getRewardItem();
									int rewardAmount = rewardItem.getAmount();
									String rewardType = rewardItem.getType();
									showAdDialog(rewardAmount, rewardType);
									dialog.dismiss();
								}
							});
							builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							});
							builder.setCancelable(false);
							builder.show();
						} else {
							if (DataBinder.isNetworkAvailable(selfActivity)) {
								Toast.makeText(selfActivity, "Please Wait Ads is Loaded!", Toast.LENGTH_LONG).show();

								if (!rewardedLoading) {
									if (MyRemoteConfig.getInstance().getRewardedInterstitialAdId() != null) {
										loadRewardedAd(MyRemoteConfig.getInstance().getRewardedInterstitialAdId());
									} else {
										loadRewardedAd(getResources().getString(R.string.admob_rewarded_interstitial_ads));
									}
								}
							} else {
								Toast.makeText(selfActivity, "失败，请检查您的网络连接！", Toast.LENGTH_LONG).show();
							}
						}
						break;
				}
			}
		});
	}

	/**
	 * Sets up the alignment icons and the letter and line spacing sliders. Each one writes its
	 * change into the preview, copies the preview's measured size into textProperties and pushes
	 * the whole set to currentTextSticker, so the sticker is redrawn from the same properties
	 * object the preview shows.
	 */
	private void initTextListeners() {
		alignLeftIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				textProperties.setTextAlign(View.TEXT_ALIGNMENT_TEXT_START);
				textPreview.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
				// The text is set first with a trailing space and then trimmed, so it changes
				// twice. The final text is the trimmed preview text, which drops any leading and
				// trailing spaces.
				textPreview.setText(textPreview.getText().toString().trim() + " ");
				textPreview.setText(textPreview.getText().toString().trim());

				textProperties.setTextHeight(textPreview.getMeasuredHeight());
				textProperties.setTextWidth(textPreview.getMeasuredWidth());
				currentTextSticker.setAddTextProperties(textProperties);
				updateAlignIcons(textProperties);
			}
		});
		alignCenterIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				textProperties.setTextAlign(View.TEXT_ALIGNMENT_CENTER);
				textPreview.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
				textPreview.setText(textPreview.getText().toString().trim() + " ");
				textPreview.setText(textPreview.getText().toString().trim());

				textProperties.setTextHeight(textPreview.getMeasuredHeight());
				textProperties.setTextWidth(textPreview.getMeasuredWidth());
				currentTextSticker.setAddTextProperties(textProperties);
				updateAlignIcons(textProperties);
			}
		});
		alignRightIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				textProperties.setTextAlign(View.TEXT_ALIGNMENT_TEXT_END);
				textPreview.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
				textPreview.setText(textPreview.getText().toString().trim() + " ");
				textPreview.setText(textPreview.getText().toString().trim());

				textProperties.setTextHeight(textPreview.getMeasuredHeight());
				textProperties.setTextWidth(textPreview.getMeasuredWidth());
				currentTextSticker.setAddTextProperties(textProperties);
				updateAlignIcons(textProperties);
			}
		});
		letterSpacingSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
				// Ignored until the user touches the bar, which sets isTextEditing. This keeps
				// setProgress calls made by syncTextControls from writing back.
				if (!isTextEditing) return;
				spacingValue.setText(String.valueOf(progress));
				// Progress is in hundredths of an em, so 25 gives a letter spacing of 0.25.
				final float spacingVal = (float) (progress / 100.0);
				textPreview.setLetterSpacing(spacingVal);
				// Example: a stored spacing of 0.10 and progress 25 give diff 15, which is above
				// 0, so the write waits 50 ms. A value that shrinks or stays equal is written at
				// once.
				int diff = progress - (int) (textProperties.getLetterSpacing() * 100.0);
				// when the text grows, wait for the preview to be measured again
				if (diff > 0) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							textProperties.setLetterSpacing(spacingVal);
							textProperties.setTextHeight(textPreview.getMeasuredHeight());
							textProperties.setTextWidth(textPreview.getMeasuredWidth());
							currentTextSticker.setAddTextProperties(textProperties);
						}
					}, 50);
				} else {
					textProperties.setLetterSpacing(spacingVal);
					textProperties.setTextHeight(textPreview.getMeasuredHeight());
					textProperties.setTextWidth(textPreview.getMeasuredWidth());
					currentTextSticker.setAddTextProperties(textProperties);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				isTextEditing = true;
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		lineGapSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (!isTextEditing) return;
				gapValue.setText(String.valueOf(progress));
				// Progress is the extra line spacing with multiplier 1, and it is stored as both
				// lineSpacing and lineSpacingExtra.
				textPreview.setLineSpacing(progress, 1.0f);

				textProperties.setLineSpacing(progress);
				textProperties.setLineSpacingExtra(progress);
				textProperties.setLineSpacingMultiplier(1.0f);
				textProperties.setTextHeight(textPreview.getMeasuredHeight());
				textProperties.setTextWidth(textPreview.getMeasuredWidth());
				currentTextSticker.setAddTextProperties(textProperties);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				isTextEditing = true;
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}

	/**
	 * Sets up the text color list and the opacity slider. The color callback stores both the color
	 * and its list index, and syncTextControls uses the index to reselect the color later.
	 */
	private void initTextColorControls() {
		textColorList.setLayoutManager(new LinearLayoutManager(selfActivity, LinearLayoutManager.HORIZONTAL, false));
		ArrayList<Integer> colors = DataBinder.getColorList("TextColor");
		textColorAdapter = new TextColorAdapter(colors, 1, this);
		textColorList.setAdapter(textColorAdapter);
		colorListener = new TextColorAdapter.Color() {
			@Override
			public void onColorSelected(int position) {
				textColorAdapter.setSelectedPosition(position);
				textProperties.setTextColor(colors.get(position));
				textProperties.setTextColorIndex(position);
				currentTextSticker.setAddTextProperties(textProperties);
			}
		};
		textColorAdapter.setColorListener(colorListener);
		textOpacitySeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (!isTextEditing) return;
				opacityValue.setText(String.valueOf(progress));
				textOpacity = progress;
				// The slider measures transparency, so alpha is 255 minus progress. For example,
				// progress 55 gives alpha 200 and progress 0 gives full opacity.
				textProperties.setTextAlpha(255 - progress);
				int r = Color.red(textProperties.getTextColor());
				int g = Color.green(textProperties.getTextColor());
				int b = Color.blue(textProperties.getTextColor());
				// The preview shows the stored color's red, green and blue with the new alpha. The
				// stored text color itself is left unchanged.
				textPreview.setTextColor(Color.argb(255 - progress, r, g, b));

				currentTextSticker.setAddTextProperties(textProperties);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				isTextEditing = true;
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}

	/**
	 * Sets up the border and shadow color lists, the switch between the border and shadow pages,
	 * and the width, angle and blur sliders. colorListener is reassigned for each list; each
	 * adapter keeps the callback it was given, while the field ends up holding the last one.
	 */
	private void initBorderShadowControls() {
		borderColorList.setLayoutManager(new LinearLayoutManager(selfActivity, LinearLayoutManager.HORIZONTAL, false));
		ArrayList<Integer> borderColors = DataBinder.getColorList("Border");
		borderColorAdapter = new TextColorAdapter(borderColors, 1, this);
		borderColorList.setAdapter(borderColorAdapter);
		colorListener = new TextColorAdapter.Color() {
			@Override
			public void onColorSelected(int position) {
				borderColorAdapter.setSelectedPosition(position);
				textProperties.setTextBorderColorIndex(position);
				// a value of 1 in the color list means "no border"
				if ((int) borderColors.get(position) == 1) {
					textProperties.setTextBorderColor(0);
					textProperties.setShowBorder(false);
					currentTextSticker.setAddTextProperties(textProperties);
					// Moves the width slider to 0 to match the removed border. Its callback writes
					// only while isTextEditing is true.
					borderWidthSeek.setProgress(0);
					return;
				}
				textProperties.setShowBorder(true);
				textProperties.setTextBorderColor(borderColors.get(position));
				currentTextSticker.setAddTextProperties(textProperties);
			}
		};
		borderColorAdapter.setColorListener(colorListener);

		shadowColorList.setLayoutManager(new LinearLayoutManager(selfActivity, LinearLayoutManager.HORIZONTAL, false));
		ArrayList<Integer> shadowColors = DataBinder.getColorList("Shadow");
		shadowColorAdapter = new TextColorAdapter(shadowColors, 1, this);
		shadowColorList.setAdapter(shadowColorAdapter);
		colorListener = new TextColorAdapter.Color() {
			@Override
			public void onColorSelected(int position) {
				shadowColorAdapter.setSelectedPosition(position);
				textProperties.setTextShadowColorIndex(position);
				// a value of 1 in the color list means "no shadow"
				if ((int) shadowColors.get(position) == 1) {
					// A shadow of radius 1 in a transparent color hides the shadow. The stored
					// offsets go to 0, and the angle slider goes to 15, its zero point.
					textPreview.setShadowLayer(1, 0, 0, Color.TRANSPARENT);
					textProperties.setTextHeight(textPreview.getMeasuredHeight());
					textProperties.setTextWidth(textPreview.getMeasuredWidth());
					textProperties.setTextShadowColor(Color.TRANSPARENT);
					textProperties.setTextShadowDx(0);
					textProperties.setTextShadowDy(0);
					currentTextSticker.setAddTextProperties(textProperties);
					angleSeek.setProgress(15);
					blurSeek.setProgress(0);
					return;
				}
				// Keeps the stored blur and offsets and changes only the color.
				textPreview.setShadowLayer(textProperties.getTextShadowBlur(), textProperties.getTextShadowDx(), textProperties.getTextShadowDy(), shadowColors.get(position));
				textProperties.setTextHeight(textPreview.getMeasuredHeight());
				textProperties.setTextWidth(textPreview.getMeasuredWidth());
				textProperties.setTextShadowColor((int) shadowColors.get(position));
				currentTextSticker.setAddTextProperties(textProperties);
			}
		};
		shadowColorAdapter.setColorListener(colorListener);

		borderTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Switches only when the border page has visibility View.GONE, so a
				// second tap on the active tab does nothing.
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
			public void onClick(View view) {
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

		borderWidthSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (!isTextEditing) return;
				// The preview paint switches to stroke style at the chosen width.
				textPreview.getPaint().setStrokeWidth(progress);
				textPreview.getPaint().setStyle(Paint.Style.STROKE);
				textProperties.setTextHeight(textPreview.getMeasuredHeight());
				textProperties.setTextWidth(textPreview.getMeasuredWidth());
				borderValue.setText(String.valueOf(progress));
				textProperties.setTextBorderWidth(progress);
				currentTextSticker.setAddTextProperties(textProperties);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				isTextEditing = true;
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});

		angleSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (!isTextEditing) return;
				angleValue.setText(String.valueOf(progress));
				// progress 15 is the zero shadow offset
				int angle = 0;
				// Examples: progress 10 gives offset -5, 15 gives 0 with the shadow off, and 20
				// gives 5. The same value is used for x and y, so the shadow moves along the
				// diagonal.
				if (progress < 15) {
					angle = -(15 - progress);
					textProperties.setShowShadow(true);
				} else if (progress == 15) {
					textProperties.setShowShadow(false);
				} else if (progress > 15) {
					angle = progress - 15;
					textProperties.setShowShadow(true);
				}
				textPreview.setShadowLayer(textProperties.getTextShadowBlur(), angle, angle, textProperties.getTextShadowColor());
				textProperties.setTextHeight(textPreview.getMeasuredHeight());
				textProperties.setTextWidth(textPreview.getMeasuredWidth());
				textProperties.setTextShadowDx(angle);
				textProperties.setTextShadowDy(angle);
				currentTextSticker.setAddTextProperties(textProperties);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				isTextEditing = true;
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		blurSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (!isTextEditing) return;
				blurValue.setText(String.valueOf(progress));

				// A shadow radius of 0 removes the shadow layer on Android, so 0 is stored as 1 to
				// keep the shadow drawn.
				if (progress == 0) {
					textProperties.setTextShadowBlur(1);
				} else {
					textProperties.setTextShadowBlur(progress);
				}
				textPreview.setShadowLayer(textProperties.getTextShadowBlur(), textProperties.getTextShadowDx(), textProperties.getTextShadowDy(), textProperties.getTextShadowColor());

				textProperties.setTextHeight(textPreview.getMeasuredHeight());
				textProperties.setTextWidth(textPreview.getMeasuredWidth());
				currentTextSticker.setAddTextProperties(textProperties);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				isTextEditing = true;
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}

	/**
	 * Sets up the background color list, the full-width check and the opacity, corner-radius,
	 * height and width sliders. The color, opacity and radius handlers each rebuild a
	 * GradientDrawable from the stored color, background alpha and corner radius in dp, so
	 * changing one keeps the other two.
	 */
	private void initBgControls() {
		bgColorList.setLayoutManager(new LinearLayoutManager(selfActivity, LinearLayoutManager.HORIZONTAL, false));
		ArrayList<Integer> colors = DataBinder.getColorList("BG");
		bgColorAdapter = new TextColorAdapter(colors, 1, this);
		bgColorList.setAdapter(bgColorAdapter);
		colorListener = new TextColorAdapter.Color() {
			@Override
			public void onColorSelected(int position) {
				bgColorAdapter.setSelectedPosition(position);
				textProperties.setBackgroundColorIndex(position);
				// The entry's red, green and blue are combined with the stored background alpha.
				// For example, with alpha 200 a red entry is drawn partly see-through.
				int bgColor = (int) colors.get(position);
				int r = Color.red(bgColor);
				int g = Color.green(bgColor);
				int b = Color.blue(bgColor);
				GradientDrawable gradientDrawable = new GradientDrawable();
				gradientDrawable.setColor(Color.argb(textProperties.getBackgroundAlpha(), r, g, b));
				Context context = getBaseContext();
				Objects.requireNonNull(context);
				gradientDrawable.setCornerRadius(SystemUtil.dpToPx(context, textProperties.getBackgroundBorderRadius()));
				textPreview.setBackground(gradientDrawable);
				// a value of 1 in the color list means "no background"
				if ((int) colors.get(position) == 1) {
					textPreview.setBackground(null);
					textProperties.setShowBackground(false);
				} else {
					textProperties.setShowBackground(true);
				}
				textProperties.setBackgroundColor(bgColor);
				textProperties.setTextHeight(textPreview.getMeasuredHeight());
				textProperties.setTextWidth(textPreview.getMeasuredWidth());
				currentTextSticker.setAddTextProperties(textProperties);
			}
		};
		bgColorAdapter.setColorListener(colorListener);

		fullScreenCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
				if (!isTextEditing) return;
				if (isChecked) {
					// Checked makes the preview as wide as its parent; unchecked wraps it to the
					// text.
					textPreview.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT));
				} else {
					textPreview.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT));
				}
				// The new width is measured only after 100 ms, once the changed layout params have
				// taken effect.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						textProperties.setFullScreen(isChecked);
						textProperties.setTextHeight(textPreview.getMeasuredHeight());
						textProperties.setTextWidth(textPreview.getMeasuredWidth());
						currentTextSticker.setAddTextProperties(textProperties);
					}
				}, 100);
			}
		});
		// A touch marks the check as changed by the user, so the checked callback applies.
		// Returning false lets the normal toggle run. setChecked from syncTextControls arrives
		// with isTextEditing false and is ignored.
		fullScreenCheck.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				isTextEditing = true;
				return false;
			}
		});
		bgOpacitySeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (!isTextEditing) return;
				bgOpacityValue.setText(String.valueOf(progress));
				// Uses the same transparency mapping as text opacity, alpha = 255 - progress.
				textProperties.setBackgroundAlpha(255 - progress);

				int bgColor = textProperties.getBackgroundColor();
				int r = Color.red(bgColor);
				int g = Color.green(bgColor);
				int b = Color.blue(bgColor);

				GradientDrawable gradientDrawable = new GradientDrawable();
				gradientDrawable.setColor(Color.argb(textProperties.getBackgroundAlpha(), r, g, b));
				Context context = getBaseContext();
				Objects.requireNonNull(context);
				gradientDrawable.setCornerRadius(SystemUtil.dpToPx(context, textProperties.getBackgroundBorderRadius()));
				textPreview.setBackground(gradientDrawable);

				currentTextSticker.setAddTextProperties(textProperties);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				isTextEditing = true;
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		borderRadiusSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (!isTextEditing) return;
				borderRadiusValue.setText(String.valueOf(progress));
				textProperties.setBackgroundBorderRadius(progress);
				GradientDrawable gradientDrawable = new GradientDrawable();
				Context context = getBaseContext();
				Objects.requireNonNull(context);
				gradientDrawable.setCornerRadius(SystemUtil.dpToPx(context, progress));
				int bgColor = textProperties.getBackgroundColor();
				int r = Color.red(bgColor);
				int g = Color.green(bgColor);
				int b = Color.blue(bgColor);
				gradientDrawable.setColor(Color.argb(textProperties.getBackgroundAlpha(), r, g, b));
				textPreview.setBackground(gradientDrawable);
				textProperties.setTextHeight(textPreview.getMeasuredHeight());
				textProperties.setTextWidth(textPreview.getMeasuredWidth());
				currentTextSticker.setAddTextProperties(textProperties);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				isTextEditing = true;
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		bgHeightSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (!isTextEditing) return;
				bgHeightValue.setText(String.valueOf(progress));
				int paddingLeft = textPreview.getPaddingLeft();
				Context context = getBaseContext();
				Objects.requireNonNull(context);
				// Height is applied as top and bottom padding in dp, and the left and right
				// padding stay as they are.
				textPreview.setPadding(paddingLeft, SystemUtil.dpToPx(context, progress), textPreview.getPaddingRight(), SystemUtil.dpToPx(getBaseContext(), progress));
				textProperties.setPaddingHeight(progress);
				textProperties.setTextHeight(textPreview.getMeasuredHeight());
				textProperties.setTextWidth(textPreview.getMeasuredWidth());
				currentTextSticker.setAddTextProperties(textProperties);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				isTextEditing = true;
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		bgWidthSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
				if (!isTextEditing) return;
				bgWidthValue.setText(String.valueOf(progress));
				Context context = getBaseContext();
				Objects.requireNonNull(context);
				// Width is applied as left and right padding in dp. The wait below gives the
				// preview time to be measured when the padding grows.
				textPreview.setPadding(SystemUtil.dpToPx(context, progress), textPreview.getPaddingTop(), SystemUtil.dpToPx(getBaseContext(), progress), textPreview.getPaddingBottom());
				// when the text grows, wait for the preview to be measured again
				if (progress - textProperties.getPaddingWidth() > 0) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							textProperties.setPaddingWidth(progress);
							textProperties.setTextHeight(textPreview.getMeasuredHeight());
							textProperties.setTextWidth(textPreview.getMeasuredWidth());
							currentTextSticker.setAddTextProperties(textProperties);
						}
					}, 50);
				} else {
					textProperties.setPaddingWidth(progress);
					textProperties.setTextHeight(textPreview.getMeasuredHeight());
					textProperties.setTextWidth(textPreview.getMeasuredWidth());
					currentTextSticker.setAddTextProperties(textProperties);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				isTextEditing = true;
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}

	/**
	 * Prepares the shape tiles for a 3D effect. type is the entry's position value, count its tile
	 * count and orientation its width value. A count of 2 shows only shapeImage1 and 2 with weight
	 * sum 2 and sets shapeMode to 0; any other count shows all four tiles with weight sum 4 and
	 * sets shapeMode to type. Even types go to swapPhotos and odd ones to applyShapeSwap, so
	 * choosing the same shape again swaps which tile holds the mirrored copy.
	 */
	private void applyShapeLayout(int type, int count, int orientation) {

		// Padding is cleared first because swapPhotos for type 14 and applyShapeSwap for type 15
		// add padding of their own.
		shapeImage1.setPadding(0, 0, 0, 0);
		shapeImage2.setPadding(0, 0, 0, 0);
		if (count == 2) {
			shapeMode = 0;
			shapeLayout.setWeightSum(2);
			shapeImage3.setVisibility(View.GONE);
			shapeImage4.setVisibility(View.GONE);
			Matrix matrix = new Matrix();
			matrix.postRotate(0);
			if ((type % 2 == 0)) {
				swapPhotos(type);
			} else {
				applyShapeSwap(type, orientation);
			}
			shapeImage1.invalidate();
			shapeImage2.invalidate();
		} else {
			shapeMode = type;
			shapeLayout.setWeightSum(4);
			shapeImage3.setVisibility(View.VISIBLE);
			shapeImage4.setVisibility(View.VISIBLE);
			if ((type % 2 == 0)) {
				swapPhotos(type);
			} else {
				applyShapeSwap(type, orientation);
			}
			shapeImage1.invalidate();
			shapeImage2.invalidate();
			shapeImage3.invalidate();
			shapeImage4.invalidate();
		}

	}

	/**
	 * Sets up the tiles the same way as applyShapeLayout but assigns the bitmaps directly and
	 * leaves the flip flags alone. Even types put the left-right mirror in tiles 1 and 3, and odd
	 * types put it in tiles 2 and 4. showThreeDItem uses it to redraw the current shape with new
	 * pixels without swapping its sides.
	 */
	private void applyShapeBitmaps(int type, int count) {
		if (count == 2) {
			shapeMode = 0;
			shapeLayout.setWeightSum(2);
			shapeImage3.setVisibility(View.GONE);
			shapeImage4.setVisibility(View.GONE);
			if ((type % 2 == 0)) {
				shapeImage1.setImageBitmap(flipBitmap(sourceBitmap, Direction.HORIZONTAL));
				shapeImage2.setImageBitmap(sourceBitmap);
			} else {
				shapeImage1.setImageBitmap(sourceBitmap);
				shapeImage2.setImageBitmap(flipBitmap(sourceBitmap, Direction.HORIZONTAL));
			}
			shapeImage1.invalidate();
			shapeImage2.invalidate();
		} else {
			shapeMode = type;
			shapeLayout.setWeightSum(4);
			shapeImage3.setVisibility(View.VISIBLE);
			shapeImage4.setVisibility(View.VISIBLE);
			if ((type % 2 == 0)) {
				shapeImage1.setImageBitmap(flipBitmap(sourceBitmap, Direction.HORIZONTAL));
				shapeImage2.setImageBitmap(sourceBitmap);
				shapeImage3.setImageBitmap(flipBitmap(sourceBitmap, Direction.HORIZONTAL));
				shapeImage4.setImageBitmap(sourceBitmap);
			} else {
				shapeImage1.setImageBitmap(sourceBitmap);
				shapeImage2.setImageBitmap(flipBitmap(sourceBitmap, Direction.HORIZONTAL));
				shapeImage3.setImageBitmap(sourceBitmap);
				shapeImage4.setImageBitmap(flipBitmap(sourceBitmap, Direction.HORIZONTAL));
			}
			shapeImage1.invalidate();
			shapeImage2.invalidate();
			shapeImage3.invalidate();
			shapeImage4.invalidate();
		}
	}

	/**
	 * Shows one of the five text tool pages (font grid, color, style, background, align). Callers
	 * pass VISIBLE for one page and GONE for the rest.
	 */
	private void setTextPanelVisibility(int fontLtVisibility, int textColorVisibility, int styleVisibility, int bgVisibility, int alignVisibility) {
		fontRecycler.setVisibility(fontLtVisibility);
		textColorLayout.setVisibility(textColorVisibility);
		styleLayout.setVisibility(styleVisibility);
		bgLayout.setVisibility(bgVisibility);
		alignLayout.setVisibility(alignVisibility);
	}

	/**
	 * Each argument is passed straight to setVisibility. Callers pass View.VISIBLE for the
	 * panel of the chosen tab and View.GONE for the others.
	 */
	private void setMainPanelVisibility(int mirrorVisibility, int mirror3DVisibility, int filtersVisibility, int collageVisibility, int gridVisibility, int stickerVisibility, int backgroundVisibility) {
		// The first, second, third and sixth arguments go to the mirror, 3D, filter and sticker
		// panels.
		mirrorLayout.setVisibility(mirrorVisibility);
		mirror3DLayout.setVisibility(mirror3DVisibility);
		mirrorFilterLayout.setVisibility(filtersVisibility);
		stickerLayout.setVisibility(stickerVisibility);
	}

	private void initPlaceholder() {
	}

	/**
	 * Shows the loaded rewarded ad. The reward callback sets rewardEarned during the ad, and the
	 * dismissal callback reads it; with a reward, the watermark and its tab are hidden. In either
	 * case canShowAd becomes false, so later saves go straight to the share screen. If the ad
	 * fails to show, it is dropped and a new one is loaded.
	 */
	private void showRewardedAd() {
		if (rewardedAd == null) {
			return;
		}
		rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
			@Override
			public void onAdDismissedFullScreenContent() {
				rewardedAd = null;
				if (rewardEarned) {
					watermarkImage.setVisibility(View.GONE);
					bottomTabs.getTabAt(5).setVisibility(View.GONE);
					canShowAd = false;

				} else {
					canShowAd = false;
				}
			}

			@Override
			public void onAdFailedToShowFullScreenContent(AdError adError) {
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
		});
		rewardedAd.show(this, new OnUserEarnedRewardListener() {
			@Override
			public void onUserEarnedReward(RewardItem rewardItem) {
				rewardEarned = true;
				// The reward amount is copied into the shared Constants.tertiaryIndex.
				Constants.tertiaryIndex = rewardItem.getAmount();
			}
		});
	}

	/**
	 * Shows the ad spinner for one second, then dismisses it and shows the interstitial. The share
	 * screen is opened by the interstitial's dismiss or show-failure callback, which
	 * loadInterstitialAd registers.
	 */
	public void showAdThenShare() {
		adDialog.show();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Constants.dismissDialogSafely(adDialog);
				if (interstitialAd != null) {
					interstitialAd.show(MirrorActivity.this);
				}
			}
		}, 1000);
	}

	//add text functionality implementation

	private void onTextToolClick(View v) {
		stickerView.setHandlingSticker(null);
		openTextEditor();
	}

	/**
	 * Loads the interstitial for the save flow. When it loads, the ad is stored and callbacks are
	 * registered: on dismissal and on show failure the field is cleared and ShareActivity opens
	 * with savedImagePath, so the share screen gets the image that saveImage has just written.
	 */
	private void loadInterstitialAd(String string) {
		AdRequest adRequest = new AdRequest.Builder().build();
		InterstitialAdLoadCallback loadCallback = new InterstitialAdLoadCallback() {
			@Override
			public void onAdLoaded(InterstitialAd ad) {
				interstitialAd = ad;
				ad.setFullScreenContentCallback(new FullScreenContentCallback() {
					@Override
					public void onAdDismissedFullScreenContent() {
						interstitialAd = null;
						Log.d("TAG", "The ad was dismissed.");
						try {
							Intent intent = new Intent(getApplicationContext(), ShareActivity.class);
							intent.putExtra(Const.IMAGE_PATH, savedImagePath);
							startActivity(intent);
							Helper.slideLeftTransition(selfActivity);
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
						startActivity(new Intent(getApplicationContext(), ShareActivity.class).putExtra(Const.IMAGE_PATH, savedImagePath));
					}

					@Override
					public void onAdShowedFullScreenContent() {
						Log.d("TAG", "The ad was shown.");
					}
				});
			}

			@Override
			public void onAdFailedToLoad(LoadAdError loadAdError) {
				// After a failed load the field stays null, and saveImage then goes straight to
				// the share screen.
				interstitialAd = null;
			}
		};
		InterstitialAd.load(this, string, adRequest, loadCallback);
	}

	/**
	 * Starts a rewarded interstitial load only when no ad is held. rewardedLoading stays true
	 * until the load succeeds or fails.
	 */
	private void loadRewardedAd(String string) {
		if (rewardedAd == null) {
			rewardedLoading = true;
			AdRequest adRequest = new AdRequest.Builder().build();
			RewardedInterstitialAdLoadCallback loadCallback = new RewardedInterstitialAdLoadCallback() {
				@Override
				public void onAdLoaded(RewardedInterstitialAd ad) {
					rewardedAd = ad;
					rewardedLoading = false;
				}

				@Override
				public void onAdFailedToLoad(LoadAdError loadAdError) {
					rewardedAd = null;
					rewardedLoading = false;
				}
			};
			RewardedInterstitialAd.load(this, string, adRequest, loadCallback);
		}
	}

	/**
	 * Flip axes for flipBitmap: VERTICAL turns the image upside down, and HORIZONTAL mirrors it
	 * left to right.
	 */
	public enum Direction {
		VERTICAL,
		HORIZONTAL;
	}

	/**
	 * Reloads the sticker categories from the app's files/Sticker folder on a background thread,
	 * then rebuilds the sticker pager and tab strip and picks the page to show. onPreExecute
	 * empties Constants.downloadedStickers and replaces DataBinder.stickerCategories before the
	 * fetch fills the latter. onPostExecute then copies the result into the former, so both lists
	 * hold only this run's categories.
	 */
	public class FetchStickerData extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Constants.downloadedStickers.clear();
			DataBinder.stickerCategories = new ArrayList<>();
		}

		@Override
		protected Void doInBackground(Void... voids) {
			new DataBinder.fetchStickerData().fetch(String.valueOf(getFilesDir() + "/Sticker"));
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			Constants.downloadedStickers.addAll(DataBinder.stickerCategories);

			stickerPager.setAdapter(new PagerAdapter() {
				@Override
				public int getCount() {
					return Constants.downloadedStickers.size();
				}

				@Override
				public Object instantiateItem(ViewGroup container, int position) {
					// Each page is a four-column grid of the category's sticker paths, and a tap
					// on a sticker comes back through onStickerClick.
					View pageView = LayoutInflater.from(getBaseContext()).inflate(R.layout.row_sticker_items, null, false);
					RecyclerView recyclerView = pageView.findViewById(R.id.rv);
					recyclerView.setHasFixedSize(true);
					recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 4));
					recyclerView.setAdapter(new StickerAdapter(getApplicationContext(), Constants.downloadedStickers.get(position).getStickerPathList(), getResources().getDisplayMetrics().widthPixels, MirrorActivity.this));
					container.addView(pageView);
					// Records the last page the pager built; a cancelled download returns to it.
					stickerPageIndex = position;
					return pageView;
				}

				@Override
				public boolean isViewFromObject(View view, Object object) {
					return view.equals(object);
				}

				@Override
				public void destroyItem(ViewGroup container, int position, Object object) {
					container.removeView((View) object);
				}
			});
			stickerTabs.setUpWithAdapter(new TopTabAdapter(stickerPager, getApplicationContext(), Constants.downloadedStickers));
			stickerTabs.setPositionThreshold(0.5f);
			stickerTabs.setBackgroundColor(getResources().getColor(R.color.footerColor));
			// pendingStickerKey must be non-null here. A launch from the main screen leaves the
			// pager on its first page.
			if (!pendingStickerKey.equals(Constants.mainScreenName)) {
				for (int i = 0; i < Constants.downloadedStickers.size(); i++) {

					// Unless the key is the download or cancel action, stickerNameKey is read
					// again from the launching intent's effectPathKey extra on each pass.
					if (!pendingStickerKey.equals(Constants.storeDownloadAction) && !pendingStickerKey.equals(Constants.storeCancelAction)) {
						stickerNameKey = getIntent().getStringExtra(Constants.effectPathKey);
					}

					// After a cancel the pager returns to stickerPageIndex. Otherwise every
					// category whose name equals stickerNameKey is made current in turn, so when
					// names repeat the last match wins.
					if (pendingStickerKey.equals(Constants.storeCancelAction)) {
						stickerPager.setCurrentItem(stickerPageIndex);
					} else {
						if (Constants.downloadedStickers.get(i).getStickerName().equals(stickerNameKey)) {
							stickerPager.setCurrentItem(i);
						}
					}

				}
			}

		}
	}

	/**
	 * Decodes the chosen photo into sourceBitmap under a spinner that cannot be cancelled. The
	 * background step compresses the file to JPEG at quality 50; on an IOException the error is
	 * recorded and sourceBitmap keeps its previous value. onPostExecute shows the image in the
	 * single view and the GPU view, closes the spinner and applies mirror entry 0, which reads the
	 * file again itself.
	 */
	private class AsyncLoadData extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog.show();
			loadingDialog.setCancelable(false);
			loadingDialog.setCanceledOnTouchOutside(false);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				sourceBitmap = new Compressor(MirrorActivity.this).setQuality(50).setCompressFormat(Bitmap.CompressFormat.JPEG).compressToBitmap(new File(imagePath));
			} catch (IOException e) {
				e.printStackTrace();
				FirebaseCrashlytics.getInstance().recordException(e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			// Starts in the single-image layout, with the bottom half hidden.
			photoBottom.setVisibility(View.GONE);
			photoTop.setImageBitmap(sourceBitmap);
			// The GPU view keeps the unflipped image, and onSubCategorySelected renders each
			// filter from it.
			gpuImageView.setImage(sourceBitmap);
			Constants.dismissDialogSafely(loadingDialog);
			onMirrorSelected(0);
		}
	}

	/**
	 * Opens the new-text dialog. On cancel, an empty canvas goes back and otherwise the add-text
	 * bar stays. On done, empty text goes back; otherwise the text tool bar opens on the font page
	 * and a new TextSticker is added with the entered properties.
	 */
	private void openTextEditor() {
		textEditDialog = TextEditDialogFragment.showForNewText(this, textPreview);
		textEditor = new TextEditDialogFragment.TextEditor() {
			@Override
			public void onEditCancelled() {
				if (stickerView.getStickers().isEmpty()) {
					MirrorActivity.this.onBackPressed();
				} else {
					bottomLayout.setVisibility(View.GONE);
					addTextSticker.setVisibility(layoutMode);
					addTextButton.setVisibility(View.VISIBLE);
					textToolList.setVisibility(View.GONE);
					currentTool = ToolType.TEXT;
					textFilterLayout.setVisibility(View.GONE);
					hideIcon.setVisibility(View.GONE);
					showIcon.setVisibility(View.GONE);
				}
			}

			@Override
			public void onEditDone(AddTextProperties textProperties) {
				MirrorActivity.this.textProperties = textProperties;

				if (MirrorActivity.this.textProperties.getText().isEmpty()) {
					MirrorActivity.this.onBackPressed();
					return;
				}
				addTextAdapter.setSelectedPosition(1);
				bottomLayout.setVisibility(View.GONE);
				addTextSticker.setVisibility(layoutMode);
				textToolList.setVisibility(View.VISIBLE);
				addTextButton.setVisibility(View.GONE);
				hideIcon.setVisibility(View.VISIBLE);
				showIcon.setVisibility(View.GONE);

				textFilterLayout.setVisibility(View.VISIBLE);
				setTextPanelVisibility(View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE);
				currentTool = ToolType.TextMenu;

				currentTextSticker = new TextSticker(MirrorActivity.this);
				// As in the edit flow, cleared before the controls are synced so their callbacks
				// do not apply.
				isTextEditing = false;

				syncTextControls();
				stickerView.addSticker(currentTextSticker);

				currentTextSticker.setAddTextProperties(MirrorActivity.this.textProperties);

			}
		};
		textEditDialog.setOnTextEditorListener(textEditor);
	}

	//add sticker functionality implementation

	private void fetchStickers() {
		new FetchStickerData().execute();
	}

	@Override
	public void onStickerClick(Bitmap b) {
		// Wraps the tapped sticker bitmap in a drawable and adds it as a movable sticker.
		stickerView.addSticker(new DrawableSticker(new BitmapDrawable(getResources(), b)));
	}

	/**
	 * Rebuilds the preview from textProperties when a text sticker is tapped: width mode,
	 * background, padding, text, spacing, color, alignment, size and typeface. The background
	 * steps run in order and later ones win: a plain color, then the color with its alpha when
	 * alpha is below 255, then a rounded drawable when the radius is above 0. When the background
	 * flag is off, the preview keeps its current background.
	 */
	public void applyTextProperties() {
		// The full-screen flag sets the preview to full width, and a false flag back to its own
		// width, as the full-screen check does.
		if (textProperties.isFullScreen()) {
			textPreview.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT));
		} else {
			textPreview.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT));
		}
		if (textProperties.isShowBackground()) {
			if (textProperties.getBackgroundColor() != 0) {
				textPreview.setBackgroundColor(textProperties.getBackgroundColor());
			}
			if (textProperties.getBackgroundAlpha() < 255) {
				int r = Color.red(textProperties.getBackgroundColor());
				int g = Color.green(textProperties.getBackgroundColor());
				int b = Color.blue(textProperties.getBackgroundColor());
				textPreview.setBackgroundColor(Color.argb(textProperties.getBackgroundAlpha(), r, g, b));
			}
			if (textProperties.getBackgroundBorderRadius() > 0) {
				GradientDrawable gradientDrawable = new GradientDrawable();
				gradientDrawable.setCornerRadius(SystemUtil.dpToPx(this, textProperties.getBackgroundBorderRadius()));
				int r = Color.red(textProperties.getBackgroundColor());
				int g = Color.green(textProperties.getBackgroundColor());
				int b = Color.blue(textProperties.getBackgroundColor());
				gradientDrawable.setColor(Color.argb(textProperties.getBackgroundAlpha(), r, g, b));
				textPreview.setBackground(gradientDrawable);
			}
		}
		if (textProperties.getPaddingHeight() > 0) {
			// The stored height is in dp, as the height slider applies it.
			textPreview.setPadding(textPreview.getPaddingLeft(), SystemUtil.dpToPx(this, textProperties.getPaddingHeight()), textPreview.getPaddingRight(), SystemUtil.dpToPx(this, textProperties.getPaddingHeight()));
		}
		if (textProperties.getPaddingWidth() > 0) {
			textPreview.setPadding(textProperties.getPaddingWidth(), textPreview.getPaddingTop(), textProperties.getPaddingWidth(), textPreview.getPaddingBottom());
		}
		textPreview.setText(textProperties.getText());
		textPreview.setLetterSpacing(textProperties.getLetterSpacing());
		textPreview.setLineSpacing(textProperties.getLineSpacingExtra(), textProperties.getLineSpacingMultiplier());
		// This dp-converted horizontal padding is set last, so it decides the final left and right
		// padding.
		textPreview.setPadding(SystemUtil.dpToPx(this, textProperties.getPaddingWidth()), textPreview.getPaddingTop(), SystemUtil.dpToPx(this, textProperties.getPaddingWidth()), textPreview.getPaddingBottom());
		textPreview.setTextColor(textProperties.getTextColor());
		textPreview.setTextAlignment(textProperties.getTextAlign());
		textPreview.setTextSize(textProperties.getTextSize());
		textPreview.setTypeface(textProperties.getTypeface());
		textPreview.invalidate();
	}

	/**
	 * Tints the icon of the stored alignment with the accent color and the other two with the font
	 * color. Any other alignment value leaves the tints as they were.
	 */
	public void updateAlignIcons(AddTextProperties textProperties) {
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
	 * Fills the mirror views for layout type. count 2 uses the two-view frame, photoTop and
	 * photoBottom. Any other value uses the four views photoThird to photoSixth. A number with no
	 * branch leaves the images as they were. currentPhotoIndex keeps type for the touch sync.
	 */
	public void applyMirrorEffect(int type, int count) {
		currentPhotoIndex = type;
		if (count == 2) {
			// View.setForeground needs API 23, hence the check. The overlay added by types 17 and
			// 18 is cleared before each new type.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				photoBottom.setForeground(null);
			}
			if (type == 1) {
				photoTop.setImageBitmap(sourceBitmap);
				photoBottom.setImageBitmap(flipBitmap(sourceBitmap, Direction.HORIZONTAL));
			} else if (type == 2) {
				photoTop.setImageBitmap(flipBitmap(sourceBitmap, Direction.HORIZONTAL));
				photoBottom.setImageBitmap(sourceBitmap);
			} else if (type == 3) {
				photoTop.setImageBitmap(sourceBitmap);
				photoBottom.setImageBitmap(flipBitmap(sourceBitmap, Direction.VERTICAL));
			} else if (type == 4) {
				photoBottom.setImageBitmap(sourceBitmap);
				// Types 4, 11, 12 and 18 in this branch replace sourceBitmap with a flipped copy.
				// This does not build up over repeated choices, because onMirrorSelected restores
				// sourceBitmap from the file or from filteredBitmap before each call, and
				// flipBitmap never changes its input.
				sourceBitmap = flipBitmap(sourceBitmap, Direction.VERTICAL);
				photoTop.setImageBitmap(sourceBitmap);
			} else if (type == 9) {
				photoTop.setImageBitmap(sourceBitmap);
				photoBottom.setImageBitmap(sourceBitmap);
			} else if (type == 10) {
				photoTop.setImageBitmap(sourceBitmap);
				photoBottom.setImageBitmap(sourceBitmap);
			} else if (type == 11) {
				photoTop.setImageBitmap(sourceBitmap);
				// Flipping left to right and then top to bottom turns the bottom view of type 11
				// by 180 degrees. Type 12 does the same in the other order.
				sourceBitmap = flipBitmap(sourceBitmap, Direction.HORIZONTAL);
				photoBottom.setImageBitmap(flipBitmap(sourceBitmap, Direction.VERTICAL));
			} else if (type == 12) {
				photoTop.setImageBitmap(sourceBitmap);
				sourceBitmap = flipBitmap(sourceBitmap, Direction.VERTICAL);
				photoBottom.setImageBitmap(flipBitmap(sourceBitmap, Direction.HORIZONTAL));
			} else if (type == 17) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					// Types 17 and 18 overlay the bottom view with the mirror_effect_forground
					// drawable.
					photoBottom.setForeground(getResources().getDrawable(R.drawable.mirror_effect_forground));
				}
				photoTop.setImageBitmap(sourceBitmap);
				photoBottom.setImageBitmap(flipBitmap(sourceBitmap, Direction.VERTICAL));
			} else if (type == 18) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					photoBottom.setForeground(getResources().getDrawable(R.drawable.mirror_effect_forground));
				}
				sourceBitmap = flipBitmap(sourceBitmap, Direction.HORIZONTAL);
				photoTop.setImageBitmap(sourceBitmap);
				photoBottom.setImageBitmap(flipBitmap(sourceBitmap, Direction.VERTICAL));
			}
			photoTop.invalidate();
			photoBottom.invalidate();
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				photoFifth.setForeground(null);
				photoSixth.setForeground(null);
			}
			// Type 5: photoThird and photoFourth get the image and its left-right mirror, and
			// photoFifth and photoSixth get the same pair turned upside down. Type 19 repeats this
			// and adds the foreground overlay.
			if (type == 5) {
				photoThird.setImageBitmap(sourceBitmap);
				photoFourth.setImageBitmap(flipBitmap(sourceBitmap, Direction.HORIZONTAL));
				sourceBitmap = flipBitmap(sourceBitmap, Direction.VERTICAL);
				photoFifth.setImageBitmap(sourceBitmap);
				photoSixth.setImageBitmap(flipBitmap(sourceBitmap, Direction.HORIZONTAL));
			} else if (type == 6) {
				photoFourth.setImageBitmap(sourceBitmap);
				photoSixth.setImageBitmap(flipBitmap(sourceBitmap, Direction.VERTICAL));
				sourceBitmap = flipBitmap(sourceBitmap, Direction.HORIZONTAL);
				photoThird.setImageBitmap(sourceBitmap);
				photoFifth.setImageBitmap(flipBitmap(sourceBitmap, Direction.VERTICAL));
			} else if (type == 7) {
				photoFifth.setImageBitmap(sourceBitmap);
				photoSixth.setImageBitmap(flipBitmap(sourceBitmap, Direction.HORIZONTAL));
				sourceBitmap = flipBitmap(sourceBitmap, Direction.VERTICAL);
				photoThird.setImageBitmap(sourceBitmap);
				photoFourth.setImageBitmap(flipBitmap(sourceBitmap, Direction.HORIZONTAL));
			} else if (type == 8) {
				photoSixth.setImageBitmap(sourceBitmap);
				photoFourth.setImageBitmap(flipBitmap(sourceBitmap, Direction.VERTICAL));
				sourceBitmap = flipBitmap(sourceBitmap, Direction.HORIZONTAL);
				photoFifth.setImageBitmap(sourceBitmap);
				photoThird.setImageBitmap(flipBitmap(sourceBitmap, Direction.VERTICAL));
			} else if (type == 13) {
				// Types 13 to 16 use only left-right mirrors and never change sourceBitmap.
				photoSixth.setImageBitmap(sourceBitmap);
				photoFourth.setImageBitmap(sourceBitmap);
				photoFifth.setImageBitmap(flipBitmap(sourceBitmap, Direction.HORIZONTAL));
				photoThird.setImageBitmap(flipBitmap(sourceBitmap, Direction.HORIZONTAL));
			} else if (type == 14) {
				photoThird.setImageBitmap(sourceBitmap);
				photoSixth.setImageBitmap(sourceBitmap);
				photoFourth.setImageBitmap(flipBitmap(sourceBitmap, Direction.HORIZONTAL));
				photoFifth.setImageBitmap(flipBitmap(sourceBitmap, Direction.HORIZONTAL));
			} else if (type == 15) {
				photoFourth.setImageBitmap(sourceBitmap);
				photoFifth.setImageBitmap(sourceBitmap);
				photoThird.setImageBitmap(flipBitmap(sourceBitmap, Direction.HORIZONTAL));
				photoSixth.setImageBitmap(flipBitmap(sourceBitmap, Direction.HORIZONTAL));
			} else if (type == 16) {
				photoThird.setImageBitmap(sourceBitmap);
				photoFourth.setImageBitmap(flipBitmap(sourceBitmap, Direction.HORIZONTAL));
				photoFifth.setImageBitmap(sourceBitmap);
				photoSixth.setImageBitmap(flipBitmap(sourceBitmap, Direction.HORIZONTAL));
			} else if (type == 19) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					photoFifth.setForeground(getResources().getDrawable(R.drawable.mirror_effect_forground));
					photoSixth.setForeground(getResources().getDrawable(R.drawable.mirror_effect_forground));
				}
				photoThird.setImageBitmap(sourceBitmap);
				photoFourth.setImageBitmap(flipBitmap(sourceBitmap, Direction.HORIZONTAL));
				sourceBitmap = flipBitmap(sourceBitmap, Direction.VERTICAL);
				photoFifth.setImageBitmap(sourceBitmap);
				photoSixth.setImageBitmap(flipBitmap(sourceBitmap, Direction.HORIZONTAL));
			} else if (type == 20) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					photoFifth.setForeground(getResources().getDrawable(R.drawable.mirror_effect_forground));
					photoSixth.setForeground(getResources().getDrawable(R.drawable.mirror_effect_forground));
				}
				photoFourth.setImageBitmap(sourceBitmap);
				photoSixth.setImageBitmap(flipBitmap(sourceBitmap, Direction.VERTICAL));
				sourceBitmap = flipBitmap(sourceBitmap, Direction.HORIZONTAL);
				photoThird.setImageBitmap(sourceBitmap);
				photoFifth.setImageBitmap(flipBitmap(sourceBitmap, Direction.VERTICAL));
			}
			photoThird.invalidate();
			photoFourth.invalidate();
			photoThird.invalidate();
			photoSixth.invalidate();
		}

	}

	/**
	 * Toggles the tiles for the even shape types 0 to 14. The first call for a type puts the
	 * left-right mirror in tile 1 and the original in tile 2, and also fills tiles 3 and 4 for
	 * types 8 and 12, where type 12 starts the other way round. It then flips the type's static
	 * flag so the next call reverses the tiles. Any other value changes nothing.
	 */
	public void swapPhotos(int swapValue) {
		if (swapValue == 0) {
			if (mirrorFlipState0 == 0) {
				shapeImage1.setImageBitmap(flipBitmap(sourceBitmap, Direction.HORIZONTAL));
				shapeImage2.setImageBitmap(sourceBitmap);
				mirrorFlipState0 = 1;
			} else {
				shapeImage1.setImageBitmap(sourceBitmap);
				shapeImage2.setImageBitmap(flipBitmap(sourceBitmap, Direction.HORIZONTAL));
				mirrorFlipState0 = 0;
			}

		}
		if (swapValue == 2) {
			if (mirrorFlipState2 == 0) {
				shapeImage1.setImageBitmap(flipBitmap(sourceBitmap, Direction.HORIZONTAL));
				shapeImage2.setImageBitmap(sourceBitmap);
				mirrorFlipState2 = 1;
			} else {
				shapeImage1.setImageBitmap(sourceBitmap);
				shapeImage2.setImageBitmap(flipBitmap(sourceBitmap, Direction.HORIZONTAL));
				mirrorFlipState2 = 0;
			}
		}
		if (swapValue == 4) {
			if (mirrorFlipState4 == 0) {
				shapeImage1.setImageBitmap(flipBitmap(sourceBitmap, Direction.HORIZONTAL));
				shapeImage2.setImageBitmap(sourceBitmap);
				mirrorFlipState4 = 1;
			} else {
				shapeImage1.setImageBitmap(sourceBitmap);
				shapeImage2.setImageBitmap(flipBitmap(sourceBitmap, Direction.HORIZONTAL));
				mirrorFlipState4 = 0;
			}
		}
		if (swapValue == 6) {
			if (mirrorFlipState6 == 0) {
				shapeImage1.setImageBitmap(flipBitmap(sourceBitmap, Direction.HORIZONTAL));
				shapeImage2.setImageBitmap(sourceBitmap);
				mirrorFlipState6 = 1;
			} else {
				shapeImage1.setImageBitmap(sourceBitmap);
				shapeImage2.setImageBitmap(flipBitmap(sourceBitmap, Direction.HORIZONTAL));
				mirrorFlipState6 = 0;
			}
		}
		if (swapValue == 8) {
			if (mirrorFlipState8 == 0) {
				shapeImage1.setImageBitmap(flipBitmap(sourceBitmap, Direction.HORIZONTAL));
				shapeImage2.setImageBitmap(sourceBitmap);
				shapeImage3.setImageBitmap(flipBitmap(sourceBitmap, Direction.HORIZONTAL));
				shapeImage4.setImageBitmap(sourceBitmap);
				mirrorFlipState8 = 1;
			} else {
				shapeImage1.setImageBitmap(sourceBitmap);
				shapeImage2.setImageBitmap(flipBitmap(sourceBitmap, Direction.HORIZONTAL));
				shapeImage3.setImageBitmap(sourceBitmap);
				shapeImage4.setImageBitmap(flipBitmap(sourceBitmap, Direction.HORIZONTAL));
				mirrorFlipState8 = 0;
			}
		}
		if (swapValue == 10) {
			if (mirrorFlipState10 == 0) {
				shapeImage1.setImageBitmap(flipBitmap(sourceBitmap, Direction.HORIZONTAL));
				shapeImage2.setImageBitmap(sourceBitmap);
				mirrorFlipState10 = 1;
			} else {
				shapeImage1.setImageBitmap(sourceBitmap);
				shapeImage2.setImageBitmap(flipBitmap(sourceBitmap, Direction.HORIZONTAL));
				mirrorFlipState10 = 0;
			}
		}
		if (swapValue == 12) {
			if (mirrorFlipState12 == 0) {
				shapeImage1.setImageBitmap(sourceBitmap);
				shapeImage2.setImageBitmap(flipBitmap(sourceBitmap, Direction.HORIZONTAL));
				shapeImage3.setImageBitmap(sourceBitmap);
				shapeImage4.setImageBitmap(flipBitmap(sourceBitmap, Direction.HORIZONTAL));
				mirrorFlipState12 = 1;
			} else {
				shapeImage1.setImageBitmap(flipBitmap(sourceBitmap, Direction.HORIZONTAL));
				shapeImage2.setImageBitmap(sourceBitmap);
				shapeImage3.setImageBitmap(flipBitmap(sourceBitmap, Direction.HORIZONTAL));
				shapeImage4.setImageBitmap(sourceBitmap);
				mirrorFlipState12 = 0;
			}
		}
		if (swapValue == 14) {
			// The screen size is read here only to be logged.
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int width = dm.widthPixels;
			int height = dm.heightPixels;
			Log.e("***********", "*************");
			Log.e("wdt ", "" + width);
			Log.e("hgt ", "" + height);
			Log.e("***********", "*************");
			// Fixed pixel padding for this shape. applyShapeLayout resets the padding of
			// shapeImage1 and 2 before every shape, so it stays only while this shape is shown.
			shapeImage1.setPadding(0, 120, 5, 0);
			shapeImage2.setPadding(5, 120, 0, 0);
			if (mirrorFlipState14 == 0) {
				shapeImage1.setImageBitmap(flipBitmap(sourceBitmap, Direction.HORIZONTAL));
				shapeImage2.setImageBitmap(sourceBitmap);
				mirrorFlipState14 = 1;
			} else {
				shapeImage1.setImageBitmap(sourceBitmap);
				shapeImage2.setImageBitmap(flipBitmap(sourceBitmap, Direction.HORIZONTAL));
				mirrorFlipState14 = 0;
			}
		}

	}

	/**
	 * Odd-type counterpart of swapPhotos, for types 1 to 15. The first call for a type puts the
	 * original in tile 1 and the mirror in tile 2, and also fills tiles 3 and 4 for types 7 and
	 * 13. The type's flag then flips so the next call reverses the tiles.
	 */
	public void applyShapeSwap(int swapValue, int orientation) {
		if (swapValue == 1) {
			if (mirrorFlipState1 == 0) {
				shapeImage1.setImageBitmap(sourceBitmap);
				shapeImage2.setImageBitmap(flipBitmap(sourceBitmap, Direction.HORIZONTAL));
				mirrorFlipState1 = 1;
			} else {
				shapeImage1.setImageBitmap(flipBitmap(sourceBitmap, Direction.HORIZONTAL));
				shapeImage2.setImageBitmap(sourceBitmap);
				mirrorFlipState1 = 0;
			}
		}
		if (swapValue == 3) {
			if (mirrorFlipState3 == 0) {
				shapeImage1.setImageBitmap(sourceBitmap);
				shapeImage2.setImageBitmap(flipBitmap(sourceBitmap, Direction.HORIZONTAL));
				mirrorFlipState3 = 1;
			} else {
				shapeImage1.setImageBitmap(flipBitmap(sourceBitmap, Direction.HORIZONTAL));
				shapeImage2.setImageBitmap(sourceBitmap);
				mirrorFlipState3 = 0;
			}
		}
		if (swapValue == 5) {
			if (mirrorFlipState5 == 0) {
				shapeImage1.setImageBitmap(sourceBitmap);
				shapeImage2.setImageBitmap(flipBitmap(sourceBitmap, Direction.HORIZONTAL));
				mirrorFlipState5 = 1;
			} else {
				shapeImage1.setImageBitmap(flipBitmap(sourceBitmap, Direction.HORIZONTAL));
				shapeImage2.setImageBitmap(sourceBitmap);
				mirrorFlipState5 = 0;
			}
		}
		if (swapValue == 7) {
			if (mirrorFlipState7 == 0) {
				shapeImage1.setImageBitmap(sourceBitmap);
				shapeImage2.setImageBitmap(flipBitmap(sourceBitmap, Direction.HORIZONTAL));
				shapeImage3.setImageBitmap(sourceBitmap);
				shapeImage4.setImageBitmap(flipBitmap(sourceBitmap, Direction.HORIZONTAL));
				mirrorFlipState7 = 1;
			} else {
				shapeImage1.setImageBitmap(flipBitmap(sourceBitmap, Direction.HORIZONTAL));
				shapeImage2.setImageBitmap(sourceBitmap);
				shapeImage3.setImageBitmap(flipBitmap(sourceBitmap, Direction.HORIZONTAL));
				shapeImage4.setImageBitmap(sourceBitmap);
				mirrorFlipState7 = 0;
			}
		}
		if (swapValue == 9) {
			if (mirrorFlipState9 == 0) {
				shapeImage1.setImageBitmap(sourceBitmap);
				shapeImage2.setImageBitmap(flipBitmap(sourceBitmap, Direction.HORIZONTAL));
				mirrorFlipState9 = 1;
			} else {
				shapeImage1.setImageBitmap(flipBitmap(sourceBitmap, Direction.HORIZONTAL));
				shapeImage2.setImageBitmap(sourceBitmap);
				mirrorFlipState9 = 0;
			}
		}
		if (swapValue == 11) {
			if (mirrorFlipState11 == 0) {
				shapeImage1.setImageBitmap(sourceBitmap);
				shapeImage2.setImageBitmap(flipBitmap(sourceBitmap, Direction.HORIZONTAL));
				mirrorFlipState11 = 1;
			} else {
				shapeImage1.setImageBitmap(flipBitmap(sourceBitmap, Direction.HORIZONTAL));
				shapeImage2.setImageBitmap(sourceBitmap);
				mirrorFlipState11 = 0;
			}
		}
		if (swapValue == 13) {
			if (mirrorFlipState13 == 0) {
				shapeImage1.setImageBitmap(sourceBitmap);
				shapeImage2.setImageBitmap(flipBitmap(sourceBitmap, Direction.HORIZONTAL));
				shapeImage3.setImageBitmap(sourceBitmap);
				shapeImage4.setImageBitmap(flipBitmap(sourceBitmap, Direction.HORIZONTAL));
				mirrorFlipState13 = 1;
			} else {
				shapeImage1.setImageBitmap(flipBitmap(sourceBitmap, Direction.HORIZONTAL));
				shapeImage2.setImageBitmap(sourceBitmap);
				shapeImage3.setImageBitmap(flipBitmap(sourceBitmap, Direction.HORIZONTAL));
				shapeImage4.setImageBitmap(sourceBitmap);
				mirrorFlipState13 = 0;
			}
		}
		if (swapValue == 15) {
			// Type 15 adds a 2 px top padding to both halves. Like the type 14 padding,
			// applyShapeLayout clears it before the next shape.
			shapeImage1.setPadding(0, 2, 0, 0);
			shapeImage2.setPadding(0, 2, 0, 0);
			if (mirrorFlipState15 == 0) {
				shapeImage1.setImageBitmap(sourceBitmap);
				shapeImage2.setImageBitmap(flipBitmap(sourceBitmap, Direction.HORIZONTAL));
				mirrorFlipState15 = 1;
			} else {
				shapeImage1.setImageBitmap(flipBitmap(sourceBitmap, Direction.HORIZONTAL));
				shapeImage2.setImageBitmap(sourceBitmap);
				mirrorFlipState15 = 0;
			}
		}
	}

	/**
	 * Moves every text control to match textProperties, using the inverse of each slider's
	 * mapping. For example, alpha 200 shows as opacity 55, a shadow offset of -5 shows as angle 10
	 * (0 as the centre value 15) and a letter spacing of 0.25 shows as 25. It must run with
	 * isTextEditing false so that the slider callbacks it triggers return early.
	 */
	public void syncTextControls() {
		//font
		fontsAdapter.setSelectedPosition(textProperties.getFontIndex());
		//color
		textColorAdapter.setSelectedPosition(textProperties.getTextColorIndex());
		textOpacitySeek.setProgress(255 - textProperties.getTextAlpha());
		opacityValue.setText(String.valueOf(255 - textProperties.getTextAlpha()));

		//Style
		borderColorAdapter.setSelectedPosition(textProperties.getTextBorderColorIndex());
		shadowColorAdapter.setSelectedPosition(textProperties.getTextShadowColorIndex());
		borderWidthSeek.setProgress(textProperties.getTextBorderWidth());
		borderValue.setText(String.valueOf(textProperties.getTextBorderWidth()));
		if (textProperties.getTextShadowDx() == 0) {
			angleSeek.setProgress(15);
		} else {
			angleSeek.setProgress(textProperties.getTextShadowDx() + 15);
		}
		angleValue.setText(String.valueOf(textProperties.getTextShadowDx()));
		blurSeek.setProgress(textProperties.getTextShadowBlur());
		blurValue.setText(String.valueOf(textProperties.getTextShadowBlur()));

		//BG
		bgColorAdapter.setSelectedPosition(textProperties.getBackgroundColorIndex());
		fullScreenCheck.setChecked(textProperties.isFullScreen());
		bgOpacitySeek.setProgress(255 - textProperties.getBackgroundAlpha());
		bgOpacityValue.setText(String.valueOf(255 - textProperties.getBackgroundAlpha()));
		borderRadiusSeek.setProgress(textProperties.getBackgroundBorderRadius());
		borderRadiusValue.setText(String.valueOf(textProperties.getBackgroundBorderRadius()));
		bgHeightSeek.setProgress(textProperties.getPaddingHeight());
		bgHeightValue.setText(String.valueOf(textProperties.getPaddingHeight()));
		bgWidthSeek.setProgress(textProperties.getPaddingWidth());
		bgWidthValue.setText(String.valueOf(textProperties.getPaddingWidth()));

		//Align
		updateAlignIcons(textProperties);
		letterSpacingSeek.setProgress((int) (textProperties.getLetterSpacing() * 100.0));
		spacingValue.setText(String.valueOf((int) (textProperties.getLetterSpacing() * 100.0)));
		lineGapSeek.setProgress(textProperties.getLineSpacing());
		gapValue.setText(String.valueOf(textProperties.getLineSpacing()));
	}

	/**
	 * Draws 3D shape shapeType from threeDItems, which must already be loaded and hold that index.
	 * It reloads sourceBitmap from the file with Compressor at quality 0, unless a filter result
	 * exists. It then hides both mirror frames, sets the shape overlay and passes the item's
	 * position, dimen and width values to applyShapeLayout, which also toggles that shape's flip
	 * state.
	 */
	@Override
	public void onEffectSelected(int shapeType) {
		this.selectedShape = shapeType;
		try {
			sourceBitmap = new Compressor(this).setQuality(0).compressToBitmap(new File(imagePath));
		} catch (IOException e) {
			e.printStackTrace();
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		if (filteredBitmap != null) {
			sourceBitmap = filteredBitmap;
		}
		shapeSelected = 1;
		mainFrame.setVisibility(View.GONE);
		mainLayout1.setVisibility(View.GONE);
		shapeImageView.setImageResource(threeDItems.get(shapeType).getShape());
		applyShapeLayout(threeDItems.get(shapeType).getPosition(), threeDItems.get(shapeType).getDimen(), threeDItems.get(shapeType).getWidth());
	}

	@Override
	public void onFilterIndexChanged(int position) {
		filterCategoryAdapter.setSelectedPosition(position);
	}

	@Override
	public void onSubCategorySelected(SubCategory subCategory, final int position, final boolean fakeSelection) {
		currentSubCategory = subCategory;
		keepFilterTab = fakeSelection;
		Bitmap bmp = null;
		if (position != 0) {
			try (InputStream in = getAssets().open(subCategory.getFilterFile())) {
				bmp = BitmapFactory.decodeStream(in);
			} catch (IOException ignore) {
				return;
			}
		}
		if (position == 0) {
			gpuImageView.setFilter(new GPUImageFilter());
		} else if (subCategory.getFilterNameFull().equals("Tropic") || subCategory.getFilterNameFull().equals("Valencia")
		   || subCategory.getFilterNameFull().equals("Nashville") || subCategory.getFilterNameFull().equals("BW")
		   || subCategory.getFilterNameFull().equals("Lomo") || subCategory.getFilterNameFull().equals("Autumn")
		   || subCategory.getFilterNameFull().equals("Fresh")) {
			gpuImageView.setFilter(DataBinder.createFilter(selfActivity, 0, null, subCategory.getFilterNameFull()));

		} else {
			gpuImageView.setFilter(DataBinder.createFilter(selfActivity, position, bmp, subCategory.getFilterNameFull()));
		}

		// The filtered bitmap is read 100 ms after setFilter rather than straight away, and the
		// layout is redrawn from it in the same callback.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				filteredBitmap = gpuImageView.getGPUImage().getBitmapWithFilterApplied();
				sourceBitmap = filteredBitmap;

				// mode picks the layout to redraw. For a 3D shape, keepFilterTab true redraws
				// through showThreeDItem, which keeps the tile sides; false goes through
				// onEffectSelected, which toggles them.
				if (keepFilterTab) {
					if (mode == 0) {
						onMirrorSelected(selectedMirror);
					} else if (mode == 1) {
						showThreeDItem(selectedShape);
					}
				} else {
					if (mode == 0) {
						onMirrorSelected(selectedMirror);
					} else if (mode == 1) {
						onEffectSelected(selectedShape);
					}

				}
			}
		}, 100);
	}

	MirrorAdapter mirrorAdapter;

	@Override
	public void onMirrorSelected(int position) {
		selectedMirror = position;
		try {
			sourceBitmap = new Compressor(this).setQuality(0).compressToBitmap(new File(imagePath));
		} catch (IOException e) {
			e.printStackTrace();
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		if (filteredBitmap != null) {
			sourceBitmap = filteredBitmap;
		}
		// Entry position 0 is the plain image: photoBottom hides, and currentPhotoIndex 0 switches
		// the touch sync off.
		if (mirrorItems.get(position).getPosition() != 0) {
			photoBottom.setVisibility(View.VISIBLE);
		} else {
			photoBottom.setVisibility(View.GONE);
			currentPhotoIndex = 0;
			photoTop.setImageBitmap(sourceBitmap);
			photoTop.invalidate();
		}

		// dimen 4 uses mainLayout1. dimen 2 uses the two-view frame, stacked when orientation is 1
		// and side by side otherwise. Any other dimen keeps the current frame.
		if (mirrorItems.get(position).getDimen() == 4) {
			mainFrame.setVisibility(View.GONE);
			mainLayout1.setVisibility(View.VISIBLE);
			layoutMode = 1;
		} else if (mirrorItems.get(position).getDimen() == 2) {
			mainFrame.setVisibility(View.VISIBLE);
			mainLayout1.setVisibility(View.GONE);
			layoutMode = 0;
			if (mirrorItems.get(position).getOrientation() == 1) {
				mainFrame.setOrientation(LinearLayout.VERTICAL);
			} else {
				mainFrame.setOrientation(LinearLayout.HORIZONTAL);
			}
		}

		applyMirrorEffect(mirrorItems.get(position).getPosition(), mirrorItems.get(position).getDimen());

	}

	@Override
	public void onTextToolSelected(ToolType toolType) {
		switch (toolType) {
			case Keyboard:
				currentTextSticker.setVisible(false);
				stickerView.setHandlingSticker(null);
				textEditDialog = TextEditDialogFragment.showForEditText(this, currentTextSticker.getAddTextProperties(), textPreview);
				textEditor = new TextEditDialogFragment.TextEditor() {
					@Override
					public void onEditCancelled() {
						if (textPreview.getText().equals("")) {
							bottomLayout.setVisibility(View.GONE);
							addTextSticker.setVisibility(layoutMode);
							addTextButton.setVisibility(View.VISIBLE);
							textToolList.setVisibility(View.GONE);
							currentTool = ToolType.TEXT;
							textFilterLayout.setVisibility(View.GONE);
							stickerView.getStickers().remove(stickerView.getLastHandlingSticker());
							hideIcon.setVisibility(View.GONE);
							showIcon.setVisibility(View.GONE);
						} else {
							stickerView.restoreHandlingSticker();
							addTextAdapter.setSelectedPosition(1);
							setTextPanelVisibility(View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE);
						}
					}

					@Override
					public void onEditDone(AddTextProperties textProperties) {
						MirrorActivity.this.textProperties = textProperties;
						stickerView.getStickers().remove(stickerView.getLastHandlingSticker());
						currentTextSticker = new TextSticker(MirrorActivity.this);
						stickerView.addSticker(currentTextSticker);
						isTextEditing = false;

						syncTextControls();
						currentTextSticker.setAddTextProperties(MirrorActivity.this.textProperties);

					}
				};
				textEditDialog.setOnTextEditorListener(textEditor);
				setTextPanelVisibility(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
				break;
			case Font:
				addTextAdapter.setSelectedPosition(1);
				setTextPanelVisibility(View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE);
				break;
			case ColorText:
				addTextAdapter.setSelectedPosition(2);
				setTextPanelVisibility(View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE);
				break;
			case Style:
				addTextAdapter.setSelectedPosition(3);
				setTextPanelVisibility(View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
				break;
			case BG:
				addTextAdapter.setSelectedPosition(4);
				setTextPanelVisibility(View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE);
				break;
			case Align:
				addTextAdapter.setSelectedPosition(5);
				setTextPanelVisibility(View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE);
				break;
			default:
				break;
		}

	}

	@Override
	public void onCategorySelected(Filter filter, int id) {
		filterSubAdapter.scrollToFilter(filter);
	}

	/**
	 * Captures captureLayout, scales it to the output size and saves it under a fixed name.
	 * Stickers are locked for the capture and unlocked afterwards. Any exception is recorded,
	 * the stickers are unlocked and the user is told the save failed.
	 */
	public void saveImage() {
		try {
			if (!stickerView.isLocked()) {
				stickerView.setLocked(true);
			}

			// The drawing cache gives the current rendering of captureLayout as a bitmap.
			captureLayout.setDrawingCacheEnabled(true);

			Bitmap bmp = captureLayout.getDrawingCache();
			float aspectRatio = (float) bmp.getWidth() / bmp.getHeight();

			int actualWidth = 0;
			int actualHeight = 0;
			// The photosize preference selects the target size: 2048 when the value is 2048 or
			// unset, 1440 for any other value. Both targets are square.
			boolean is2K = PreferenceManager.getDefaultSharedPreferences(MirrorActivity.this).getString("photosize", "2048").equals("2048");
			if (is2K) {
				actualHeight = 2048;
				actualWidth = Math.round(actualHeight * 1);
			} else {
				actualWidth = 1440;
				actualHeight = Math.round(actualWidth * 1);
			}

			// A capture at least as wide as the target keeps its own size. A smaller one is scaled
			// up with its aspect kept: portrait captures fix the height at the target, and others
			// fix the width. Example with 2048: a 1080x1080 capture becomes 2048x2048. With 1440,
			// a 1000x1200 capture has aspect 0.833 and becomes 1200x1440.
			if (bmp.getWidth() >= actualWidth) {
				actualWidth = bmp.getWidth();
				actualHeight = bmp.getHeight();
			} else {
				if (bmp.getWidth() < bmp.getHeight()) {
					actualWidth = Math.round(actualHeight * aspectRatio);
				} else {
					actualHeight = Math.round(actualWidth / aspectRatio);
				}
			}

			Matrix matrix = new Matrix();
			matrix.postScale((float) actualWidth / bmp.getWidth(), (float) actualHeight / bmp.getHeight());

			bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
			// Writes the scaled bitmap under the name from save_image_name_3 and keeps its
			// absolute path for the share screen.
			savedImagePath = FileUtils.saveBitmap(bmp, getResources().getString(R.string.save_image_name_3), selfActivity).getAbsolutePath();
			// The interstitial runs only when one is loaded and no rewarded ad has been watched.
			// In that case the share screen opens from the ad's callbacks instead of here.
			if (interstitialAd != null && canShowAd) {
				showAdThenShare();
			} else {
				try {

					Intent intent = new Intent(selfActivity, ShareActivity.class);
					intent.putExtra(Const.IMAGE_PATH, savedImagePath);
					startActivity(intent);
					Helper.slideLeftTransition(selfActivity);
				} catch (Exception e) {
					e.printStackTrace();
					FirebaseCrashlytics.getInstance().recordException(e);
				}

			}
			// Unlocks the stickers again so they can be edited after the capture.
			if (stickerView.isLocked()) {
				stickerView.setLocked(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
			FirebaseCrashlytics.getInstance().recordException(e);
			stickerView.setLocked(false);
			Toast.makeText(selfActivity, "Save failed", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 9 is the sticker download screen. On either
		// outcome the sticker pages are reloaded. A cancel sets storeCancelAction so the pager
		// returns to the remembered page.
		if (resultCode == RESULT_OK) {
			if (requestCode == 9) {
				pendingStickerKey = data.getStringExtra(Constants.fromExtraKey);
				stickerNameKey = data.getStringExtra(Constants.effectPathKey);
				fetchStickers();
			}
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			if (requestCode == 9) {
				pendingStickerKey = Constants.storeCancelAction;
				fetchStickers();
			}
		}
	}

	/**
	 * Closes the submenu with the slide-down animation and clears the selected flag on tabs 0 to
	 * 3, so the next tap on any of them opens its panel again.
	 */
	public void hideFilterPanel() {
		bottomTabs.getTabAt(0).setSelected(false);
		bottomTabs.getTabAt(1).setSelected(false);
		bottomTabs.getTabAt(2).setSelected(false);
		bottomTabs.getTabAt(3).setSelected(false);
		submenuLayout.startAnimation(slideDownAnim);
		submenuLayout.setVisibility(View.GONE);
	}

	/**
	 * Redraws 3D shape effectIndex without reading the file and without toggling its flip state.
	 * It uses filteredBitmap when set and the current sourceBitmap otherwise, then passes the
	 * item's position and dimen to applyShapeBitmaps.
	 */
	public void showThreeDItem(int effectIndex) {
		this.selectedShape = effectIndex;
		if (filteredBitmap != null) {
			sourceBitmap = filteredBitmap;
		}
		shapeSelected = 1;
		mainFrame.setVisibility(View.GONE);
		mainLayout1.setVisibility(View.GONE);
		shapeImageView.setImageResource(threeDItems.get(effectIndex).getShape());
		applyShapeBitmaps(threeDItems.get(effectIndex).getPosition(), threeDItems.get(effectIndex).getDimen());
	}

	@Override
	public void onBackPressed() {
		if (submenuLayout.getVisibility() == View.VISIBLE) {
			hideFilterPanel();
		} else if (currentTool == ToolType.TEXT) {
			currentTool = ToolType.NONE;
			hideIcon.setVisibility(View.GONE);
			showIcon.setVisibility(View.GONE);
			addTextSticker.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.VISIBLE);
			bottomTabs.getTabAt(0).setSelected(false);
			bottomTabs.getTabAt(1).setSelected(false);
			bottomTabs.getTabAt(2).setSelected(false);
			bottomTabs.getTabAt(3).setSelected(false);
			bottomTabs.getTabAt(4).setSelected(false);
		} else if (currentTool == ToolType.TextMenu) {
			addTextButton.setVisibility(View.VISIBLE);
			textToolList.setVisibility(View.GONE);
			currentTool = ToolType.TEXT;
			textFilterLayout.setVisibility(View.GONE);
			hideIcon.setVisibility(View.GONE);
			showIcon.setVisibility(View.VISIBLE);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(selfActivity);
			builder.setTitle(getResources().getString(R.string.alert_Title_text));
			builder.setMessage(getResources().getString(R.string.alert_Supporting_text));
			builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
					Helper.slideRightTransition(selfActivity);
				}
			});
			builder.setNegativeButton("不", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			// The neutral button dismisses the dialog and runs the full save flow, which ends on
			// the share screen.
			builder.setNeutralButton("保存", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					saveImage();
				}
			});
			builder.setCancelable(false);
			builder.show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imgCloseText:
				onBackPressed();
				break;
			case R.id.imgSaveText:
				if (currentTool == ToolType.TextMenu) {
					addTextButton.setVisibility(View.VISIBLE);
					textToolList.setVisibility(View.GONE);
					currentTool = ToolType.TEXT;
					textFilterLayout.setVisibility(View.GONE);
					hideIcon.setVisibility(View.GONE);
					showIcon.setVisibility(View.VISIBLE);
					break;
				}
				onBackPressed();
				break;
			case R.id.ivBack:
				onBackPressed();
				break;
			// Hide collapses the text tool panels back to the add-text button and sets the tool to
			// TEXT.
			case R.id.ivHide:
				showIcon.setVisibility(View.VISIBLE);
				hideIcon.setVisibility(View.GONE);
				addTextButton.setVisibility(View.VISIBLE);
				textToolList.setVisibility(View.GONE);
				currentTool = ToolType.TEXT;
				textFilterLayout.setVisibility(View.GONE);
				break;
			// Show reopens the tool bar on the font page when the panels were hidden and sets the
			// tool to TextMenu.
			case R.id.ivShow:
				showIcon.setVisibility(View.GONE);
				hideIcon.setVisibility(View.VISIBLE);
				textToolList.setVisibility(View.VISIBLE);
				addTextButton.setVisibility(View.GONE);
				if (textFilterLayout.getVisibility() == View.GONE) {
					textFilterLayout.setVisibility(View.VISIBLE);
					setTextPanelVisibility(View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE);
				}
				addTextAdapter.setSelectedPosition(1);
				currentTool = ToolType.TextMenu;
				break;
			default:
				break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return true;
	}
}
