/*
 * Runs a photo cut-out screen: it loads an image from the "Path" extra, checks it for faces with
 * ML Kit, then asks Huawei's image segmentation for a foreground, and passes both bitmaps to a
 * splash editor where the user paints or erases the mask. Control runs onCreate → initViews →
 * loadImageDelayed → loadResizedImage → detectFaces → segmentForeground → showSplashEditor. When
 * no face is found or detection fails, a dialog lets the user go on with an empty mask or leave.
 * The static sourceBitmap and foregroundBitmap fields carry the images between these steps and are
 * handed to SpiralEffectActivity on save.
 */
package com.tormero.collage.photoeditor.activity.spiral;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.mlsdk.MLAnalyzerFactory;
import com.huawei.hms.mlsdk.common.MLFrame;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentation;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationAnalyzer;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationSetting;
import com.tormero.collage.photoeditor.R;
import com.tormero.collage.photoeditor.activity.spiral.splash.SplashContainerView;
import com.tormero.collage.photoeditor.activity.spiral.splash.SplashView;
import com.tormero.collage.photoeditor.activity.spiral.utils.BitmapUtils;
import com.tormero.collage.photoeditor.activity.spiral.utils.ScreenInfoUtil;
import com.tormero.collage.photoeditor.activity.spiral.utils.Util;
import com.tormero.collage.photoeditor.activity.spiral.view.NoRecycleImageView;
import com.tormero.collage.photoeditor.activity.spiral.view.TouchImageView;
import com.tormero.collage.photoeditor.utils.Constants;
import com.tormero.collage.photoeditor.utils.Helper;

import java.util.List;

/**
 * Activity that hosts the cut-out editor; it handles its own button clicks through onClick and
 * receives editor state changes through ControlEnable and brush changes through BrushSize.
 */
public class StillCutPhotoActivity extends AppCompatActivity implements View.OnClickListener {
    TouchImageView previewView;
    private SplashContainerView splashContainer;
    private Button saveButton;
    private FrameLayout previewFrame;
    private ImageView previewIcon;
    private LinearLayout bottomBar;
    private ImageView dotPaintIcon;
    private ImageView solidPaintIcon;
    private ImageView addIcon;
    private TextView addText;
    private ImageView subIcon;
    private TextView subText;
    private ImageView moveIcon;
    private TextView moveText;
    private ImageView resetIcon;
    private TextView resetText;
    private ImageView posResetIcon;
    private TextView posResetText;
    private SeekBar brushWidthSeekBar;
    private FrameLayout maskView;
    TextView progressText;
    private NoRecycleImageView backgroundView;
    private String imagePath;
    /**
     * Decoded, downsampled copy of the picked image; the same object becomes sourceBitmap, so it
     * must not be recycled separately.
     */
    private Bitmap resizedBitmap;
    private static String logTag = "CaptureImageFragment";
    /**
     * Static so the images outlive this activity: saveAndExit copies them into
     * SpiralEffectActivity, and releaseBitmaps recycles and clears them before a new image is
     * loaded.
     */
    public static Bitmap sourceBitmap;
    public static Bitmap foregroundBitmap;
    boolean isLandscape;
    /**
     * Placeholder height; onCreate replaces it with screen height minus 190dp before initViews
     * sizes the container with it, so that order must be kept.
     */
    int splashHeight = 1680;
    /**
     * Lazily measured canvas size, filled on first use by getCanvasWidth/getCanvasHeight and then
     * never refreshed.
     */
    private Integer cachedWidth;
    private Integer cachedHeight;
    /**
     * Stays true until the user saves or cancels; onDestroy passes it to splashContainer.release
     * so the container can tell an abandoned edit from a finished one.
     */
    private boolean resultPending = true;
    private MLImageSegmentationAnalyzer segmentationAnalyzer;
    /**
     * Last brush style sent to the container, used by the paint buttons to skip re-sending the
     * style that is already active.
     */
    private int brushMode = 0;
    /**
     * Read from the "New" extra in onCreate; "New" starts a fresh load, and any other value,
     * including null, reopens the editor on the existing static bitmaps.
     */
    public String entryMode = "";
    public String extraData;
    InputImage inputImage;
    FaceDetector faceDetector;

    /**
     * Asks the segmentation analyzer for the foreground of resizedBitmap asynchronously; on a
     * non-null result it stores the foreground in the shared field and opens the editor.
     */
    private void segmentForeground()
    {
      MLImageSegmentationSetting setting =
                new MLImageSegmentationSetting.Factory()
                        .setAnalyzerType(0)
                        .create();

        // A new analyzer is obtained on every call and kept in the field.
        segmentationAnalyzer = MLAnalyzerFactory.getInstance().getImageSegmentationAnalyzer(setting);

        // hasBitmap checks only for null, so a recycled bitmap would still pass to the analyzer.
        if (!hasBitmap(resizedBitmap))
            Toast.makeText(getApplicationContext(), "Please Select Picture", Toast.LENGTH_SHORT).show();

        else {
            Task<MLImageSegmentation> task = segmentationAnalyzer.asyncAnalyseFrame(new MLFrame.Creator().setBitmap(resizedBitmap).create());
            task.addOnSuccessListener(new OnSuccessListener<MLImageSegmentation>() {
                @Override
                public void onSuccess(MLImageSegmentation mlImageSegmentation) {
                    // A null result counts as failure: only a toast is shown and the editor stays
                    // closed, with the progress mask still up.
                    if (mlImageSegmentation != null) {
                        foregroundBitmap = mlImageSegmentation.getForeground();
                        showSplashEditor();
                    } else {
                        showFailMessage();
                    }

                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    // On analyzer failure the activity is closed and a short "Fail" toast is
                    // shown.
                    StillCutPhotoActivity.this.finish();
                    showFailMessage();

                }
            });
        }
    }

    /**
     * Runs ML Kit face detection on the bitmap and uses the result to choose the next step: any
     * face leads to automatic segmentation, and no face or an error leads to the manual-cut
     * dialog.
     */
    private void detectFaces(Bitmap inputBitmap)
    {
        FaceDetectorOptions options =
                new FaceDetectorOptions.Builder()
                        .setPerformanceMode(2)
                        .setLandmarkMode(2)
                        .setClassificationMode(2)
                        .build();
        try {
            // Rotation 0 is passed, so the bitmap is analysed as it is, with no orientation
            // correction.
            inputImage = InputImage.fromBitmap(inputBitmap, 0);
            faceDetector = FaceDetection.getClient(options);
        } catch (Exception e) {
            e.printStackTrace();
        }

        faceDetector.process(inputImage).addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<List<Face>>()
        {
            @Override
            public void onSuccess(List<Face> faces)
            {
                int detectedFacesCount = 1;
                String result = "";
                for (Face face : faces)
                {
                    result = result.concat("\nFACE NUMBER. "+detectedFacesCount+": ")
                            .concat("\nSmile: " + (face.getSmilingProbability() * 100.0F) + "%")
                            .concat("\nleft eye open: " + (face.getLeftEyeOpenProbability() * 100.0F) +"%")
                            .concat("\nright eye open " + (face.getRightEyeOpenProbability() * 100.0F)+"%");

                    detectedFacesCount++;
                }
                // With an empty face list the progress mask is hidden and the user is asked
                // whether to cut out by hand; otherwise segmentation starts and the progress text
                // switches to "detecting elements".
                if (faces.size() == 0) {
                    showNoFaceDialog();
                    maskView.setVisibility(View.GONE);
                }
                else {
                    segmentForeground();
                    progressText.setText("检测元素中…");
                }
            }
        }).addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // A detection error is handled like finding no face, after a short error toast, so
                // the user can still cut out by hand.
                Toast.makeText(StillCutPhotoActivity.this, "哎呀！出错了", Toast.LENGTH_SHORT).show();
                maskView.setVisibility(View.GONE);
                showNoFaceDialog();
            }
        });

    }

    private void showFailMessage()
    {
        Toast.makeText(getApplicationContext(), "Fail", Toast.LENGTH_SHORT).show();
    }

    /**
     * Binds every view, sizes the splash container to screen width by splashHeight, and starts the
     * editor in add mode with the dot brush. It also sets the brush width range and installs the
     * touch-blocking mask.
     */
    private void initViews() {
        saveButton = findViewById(R.id.save);
        backgroundView = findViewById(R.id.bg_png);
        previewView = findViewById(R.id.iv_preview);
        splashContainer = findViewById(R.id.color_splash_view);
        previewFrame = findViewById(R.id.btnPreview);
        previewIcon = findViewById(R.id.ivPreview);
        dotPaintIcon = findViewById(R.id.ivDotPaint);
        solidPaintIcon =findViewById(R.id.ivSolidPaint);
        brushWidthSeekBar = findViewById(R.id.splash_brush_width_seekBar);
        bottomBar = findViewById(R.id.bottom_bar);
        addIcon = findViewById(R.id.color_splash_add_imgview);
        addText = findViewById(R.id.color_splash_add_txtview);
        subIcon = findViewById(R.id.color_splash_sub_imgview);
        subText = findViewById(R.id.color_splash_sub_txtview);
        moveIcon = findViewById(R.id.color_splash_moveControl);
        moveText = findViewById(R.id.color_splash_moveControl_txtview);
        resetIcon = findViewById(R.id.splash_reset_view);
        resetText = findViewById(R.id.splash_reset_txtview);
        posResetIcon = findViewById(R.id.splash_pos_reset_view);
        posResetText = findViewById(R.id.splash_pos_reset_txtview);
        maskView = findViewById(R.id.maksView);
        progressText =  findViewById(R.id.tvProgress);

        bottomBar.setBackgroundColor(getResources().getColor(R.color.BGColorEditor));
        // The toolbar and preview button stay hidden until showSplashEditor reveals them once the
        // bitmaps are ready.
        bottomBar.setVisibility(View.INVISIBLE);
        previewFrame.setVisibility(View.GONE);

        // Only the save button is registered here; onClick also handles other view ids that are
        // wired to this listener elsewhere.
        saveButton.setOnClickListener(this);



        splashContainer.getLayoutParams().width = ScreenInfoUtil.getScreenWidth(this);
        splashContainer.getLayoutParams().height = splashHeight;
        splashContainer.setPaintBrushStyle(SplashView.STYLE_DOT);
        splashContainer.setControlEnableListener(new ControlEnable());
        // set initial add mode
        if (splashContainer != null)
            splashContainer.setAddMode(true);

        // The slider range is 0 to 80dp in pixels; BrushSize adds 20 to the slider value, so the
        // stroke width runs from 20 to max+20.
        int maxBrushWidth = ScreenInfoUtil.dp2px(this,
                80.0F);


        brushWidthSeekBar.setIndeterminateDrawable(
                new ColorDrawable(getResources().getColor(R.color.colorAccent)));
        brushWidthSeekBar.setMax(maxBrushWidth);
        brushWidthSeekBar.setOnSeekBarChangeListener(new BrushSize());
        // Sets the start value to a sixth of the range; for a max of 240 px that is 40, giving a
        // stroke of 60. Setting the progress fires BrushSize, which shows the brush preview, so
        // the preview is hidden again just after.
        brushWidthSeekBar.setProgress(maxBrushWidth / 6);

        if (splashContainer != null)
            splashContainer.hideBrushPreview();

        // Matches the dot style set on the container above, so the first dot-paint click does
        // not re-send it.
        brushMode = SplashView.STYLE_DOT;
        // The mask consumes every touch, so the views beneath it get none while detection and
        // segmentation run.
        maskView.setOnTouchListener(new maskTouch());
    }

    /**
     * Measures and caches the previewView parent's size on first call. In portrait the width and
     * height are stored swapped, and getDisplaySize swaps them back.
     */
    private Integer getCanvasWidth() {
        if (this.cachedWidth == null) {
            if (this.isLandscape) {
                Object parent = this.previewView.getParent();
                this.cachedWidth = ((View) parent).getWidth();
            } else {
                Object parent = this.previewView.getParent();
                this.cachedWidth = ((View) parent).getHeight();
            }
        }
        return cachedWidth;
    }


    /**
     * Counterpart of getCanvasWidth, with the opposite dimension for each orientation, cached the
     * same way.
     */
    private Integer getCanvasHeight() {
        if (this.cachedHeight == null) {
            if (this.isLandscape) {
                Object parent = this.previewView.getParent();
                this.cachedHeight = ((View) parent).getHeight();
            } else {
                Object parent = this.previewView.getParent();
                this.cachedHeight = ((View) parent).getWidth();
            }
        }
        return cachedHeight;
    }



    /**
     * Returns (width, height) of the previewView parent in both orientations. Example in portrait
     * with a 1080×1500 parent: the cache holds width 1500 and height 1080, and the swap here gives
     * (1080, 1500).
     */
    private Pair<Integer, Integer> getDisplaySize() {
        Integer h;
        Integer w = this.getCanvasWidth();
        Integer originalWidth = w;
        Integer originalHeight = h = this.getCanvasHeight();
        if (this.isLandscape) {
            w = originalWidth;
            h = originalHeight;
        } else {
            w = originalHeight;
            h = originalWidth;
        }
        Log.i(logTag, "height:" + h + ",width:" + w);
        return new Pair<Integer, Integer>(w, h);
    }

    /**
     * After 100 ms on the main-thread handler, starts a fresh load when entryMode is "New" and
     * otherwise reopens the editor on the bitmaps already held in the static fields.
     */
    private void loadImageDelayed() {
        int delay = 100;
        (new Handler()).postDelayed(new Runnable() {
            public final void run() {
                if ("New".equals(entryMode)) {
                    // Recycles the previous run's shared bitmaps before the new image is decoded,
                    // so stale images are never shown next to the new one.
                    releaseBitmaps();
                    // The handler was created on the main thread, so this block already runs on
                    // the UI thread and runOnUiThread executes it directly.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                           progressText.setText("检测人脸中…");
                            imagePath = getIntent().getStringExtra("Path");
                            loadResizedImage();
                        }
                    });
                }
                else {
                    showSplashEditor();
                }
            }
        }, delay);
    }


    /**
     * Decodes the image at imagePath downsampled to the display size, shows it, publishes it as
     * sourceBitmap and starts face detection. A null path does nothing, which leaves the progress
     * mask on screen.
     */
    private void loadResizedImage() {
        if (imagePath != null) {
            Pair<Integer, Integer> resizePair = getDisplaySize();
            resizedBitmap = BitmapUtils.decodeSampledBitmap(StillCutPhotoActivity.this, imagePath, resizePair.first, resizePair.second);
            Log.i("imageSlicer", "resized image size width:" + resizedBitmap.getWidth() + ",height: " + resizedBitmap.getHeight());
            previewView.setImageBitmap(resizedBitmap);
            sourceBitmap= resizedBitmap;
            detectFaces(sourceBitmap);
        }
    }

    /**
     * Recycles only a live bitmap, so calling it again on the same or a null bitmap is harmless.
     */
    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Non-cancelable dialog asking whether to cut out by hand since no face was found: "yes" opens
     * the editor with an empty mask, and "no" closes the activity.
     */
    private void showNoFaceDialog()
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setCancelable(false);
        dialog.setMessage("未检测到人脸，需要手动抠图么?");
        dialog.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showSplashEditor();
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
                dialog.dismiss();
            }
        });
        dialog.create().show();
    }

    /**
     * Opens the editor on sourceBitmap and foregroundBitmap and switches every view from the
     * loading state to the editing state.
     */
    public void showSplashEditor() {
        if (sourceBitmap == null || sourceBitmap.isRecycled())
            Toast.makeText(this, "Please select an image!", Toast.LENGTH_SHORT).show();
        else {
            // With no usable foreground, a new ARGB_8888 bitmap the size of the source is made; it
            // starts fully transparent, so the user builds the mask by hand.
            if (foregroundBitmap == null || foregroundBitmap.isRecycled())
                foregroundBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);

            runOnUiThread(new Runnable() {
                public final void run() {
                    if (splashContainer != null) {
                        previewView.setImageBitmap(foregroundBitmap);
                        // The container gets the original, the mask and splashHeight together;
                        // invalidate forces a redraw with the new images.
                        splashContainer.setImageBitmaps(sourceBitmap, foregroundBitmap,splashHeight);
                        splashContainer.invalidate();
                        Pair<Integer, Integer> size = getDisplaySize();
                        // Loads the blank background scaled to the display size; it is only shown
                        // during preview, under the masked result.
                        backgroundView.setImageBitmap(Util.decodeScaledBitmap(StillCutPhotoActivity.this, R.drawable.blank_bg, size.first, size.second));
                    }

                    // Mode 1 highlights the add control, matching the add mode set in initViews.
                    setEditMode(1);
                    maskView.setVisibility(View.GONE);
                    previewFrame.setVisibility(View.VISIBLE);
                    previewView.setVisibility(View.GONE);
                    backgroundView.setVisibility(View.GONE);
                    splashContainer.setVisibility(View.VISIBLE);
                    bottomBar.setVisibility(View.VISIBLE);
                    bottomBar.setBackgroundColor(getResources().getColor(R.color.transparent));
                }
            });
        }
    }


    /**
     * Returns a copy of bmpSrc in which every pixel is replaced by the sourceBitmap pixel at the
     * same position, scaled by bmpSrc's alpha (SRC_IN). Opaque mask areas show the original photo,
     * and transparent areas stay transparent.
     */
    @SuppressWarnings("RedundantSuppression")
    public Bitmap applyMask(Bitmap bmpSrc) {
        @SuppressWarnings("UnnecessaryLocalVariable")
        int width = bmpSrc.getWidth();
        @SuppressWarnings("UnnecessaryLocalVariable")
        int height = bmpSrc.getHeight();

        Bitmap.Config c = bmpSrc.getConfig();
        // When the source does not report a config, ARGB_8888 is used so the copy still has an
        // alpha channel.
        if (c == null) {
            c = Bitmap.Config.ARGB_8888;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, c);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(bmpSrc, 0, 0, null);
        Paint mPaint = new Paint();
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // sourceBitmap is drawn unscaled at the origin, so the two bitmaps must share a size;
        // otherwise only their overlap is kept.
        canvas.drawBitmap(sourceBitmap, 0, 0, mPaint);

        return bitmap;
    }

    /**
     * Leaves without a result and recycles the editor's result bitmap only when it is a live
     * bitmap distinct from both shared static bitmaps, which other screens may still use.
     */
    public void cancelEdit() {
        Bitmap resultBitmap = this.splashContainer.getResultBitmap();
        boolean shouldRecycleResultBitmap = true;
        if ((resultBitmap == null || resultBitmap.isRecycled()) || resultBitmap == sourceBitmap) {
            shouldRecycleResultBitmap = false;
        } else if (resultBitmap == foregroundBitmap) {
            shouldRecycleResultBitmap = false;
        }

        if (shouldRecycleResultBitmap)
            resultBitmap.recycle();

        // Cleared before finish so that onDestroy reports to the container that the edit ended
        // deliberately.
        resultPending = false;
        setResult(RESULT_CANCELED);
        finish();
        Helper.slideRightTransition(this);
    }

    /**
     * Masks the original with the edited result and publishes both bitmaps through
     * SpiralEffectActivity's static fields. In "New" mode it launches that activity with the
     * effect path; otherwise it returns RESULT_OK to the caller.
     */
    public void saveAndExit()
    {
        if (splashContainer != null) {
            // The masked result replaces the shared foreground, so the old foreground object is no
            // longer referenced from here.
            foregroundBitmap = applyMask(this.splashContainer.getResultBitmap());
            resultPending = false;
            if ("New".equals(entryMode)) {
                Intent intent = new Intent(StillCutPhotoActivity.this, SpiralEffectActivity.class);
                intent.putExtra(Constants.effectPathKey, extraData);
                startActivity(intent);
            } else {
                setResult(RESULT_OK);
            }

            SpiralEffectActivity.sourceBitmap = sourceBitmap;
            SpiralEffectActivity.foregroundBitmap = foregroundBitmap;
            finish();
            Helper.slideLeftTransition(this);
        }
    }

    /**
     * Recycles the shared bitmaps and nulls the fields so that showSplashEditor's null checks see
     * them as absent.
     */
    public void releaseBitmaps() {
        recycleBitmap(sourceBitmap);
        recycleBitmap(foregroundBitmap);
        sourceBitmap = null;
        foregroundBitmap = null;
    }

    public void onBackPressed() {
        super.onBackPressed();
        cancelEdit();
    }

    /**
     * Dispatches by view id. Paint and erase set the container's add mode and then highlight the
     * matching control, and the brush buttons change style only when it differs from brushMode.
     */
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.flRedo: {
                if (this.splashContainer != null) {
                    this.splashContainer.redo();
                }

                break;
            }
            case R.id.flUndo: {
                if (this.splashContainer != null) {
                    this.splashContainer.undo();
                }

                break;
            }
            case R.id.llReset: {
                if (this.splashContainer != null) {
                    this.splashContainer.reset();
                }

                break;
            }
            case R.id.llFull: {
                if (this.splashContainer != null) {
                    this.splashContainer.fitToFull();
                }

                break;
            }
            case R.id.llErase: {
                if (this.splashContainer != null) {
                    this.splashContainer.setAddMode(false);
                }

                this.setEditMode(2);
                break;
            }
            case R.id.llPaint: {
                if (this.splashContainer != null) {
                    this.splashContainer.setAddMode(true);
                }

                this.setEditMode(1);
                break;
            }
            case R.id.llMove: {
                // setEditMode turns move mode off first, so it must run before setMoveMode(true)
                // or move mode would be cancelled straight away.
                this.setEditMode(3);
                if (this.splashContainer != null) {
                    this.splashContainer.setMoveMode(true);
                }

                break;
            }
            case R.id.exitEditMode: {
                this.cancelEdit();
                break;
            }

            case R.id.save: {
                this.saveAndExit();
                break;
            }

            case R.id.btnPreview: {
                this.togglePreview();
                break;
            }
            case R.id.flDotPaint:
            {
                // Skips re-sending the style when the dot brush is already active, but the icon
                // colours are refreshed either way.
                if (this.splashContainer != null && this.brushMode != SplashView.STYLE_DOT) {
                    this.brushMode = SplashView.STYLE_DOT;
                    this.splashContainer.setPaintBrushStyle(SplashView.STYLE_DOT);
                }
                this.dotPaintIcon.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent));
                this.solidPaintIcon.setColorFilter(ContextCompat.getColor(this, R.color.drawableIconColor));
                break;
            }
            case R.id.flSolidPaint:
            {
                if (this.splashContainer != null && this.brushMode != SplashView.STYLE_SOLID) {
                    this.brushMode = SplashView.STYLE_SOLID;
                    this.splashContainer.setPaintBrushStyle(SplashView.STYLE_SOLID);
                }
                this.dotPaintIcon.setColorFilter(ContextCompat.getColor(this, R.color.drawableIconColor));
                this.solidPaintIcon.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent));
                break;
            }

        }
    }

    /**
     * Touch listener for the progress mask; returning true marks every event as handled.
     */
    public class maskTouch implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    }

    /**
     * Reads the orientation and computes the editor height before initViews uses them. It then
     * reads the entry mode and effect path from the intent and starts the delayed load.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cut_bg);

        Configuration configuration = getResources().getConfiguration();
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;

        // The editor gets the screen height minus 190dp, room left for the toolbar and other
        // controls.
        splashHeight= ScreenInfoUtil.getScreenHeight(this)-ScreenInfoUtil.dp2px(this,190);

        initViews();

        entryMode= getIntent().getStringExtra("New");
        extraData = getIntent().getStringExtra(Constants.effectPathKey);
        loadImageDelayed();
    }

    /**
     * Lets the container release its resources, telling it whether an edit was still pending.
     */
    public void onDestroy() {
        super.onDestroy();
        imagePath = null;
        if (splashContainer != null)
            splashContainer.release(resultPending);
    }

    public void onResume() {
        super.onResume();
    }

    /**
     * Saves the image path and, only once they have been measured, the cached canvas dimensions.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("KEY_IMAGE_URI", this.imagePath);
        if (this.cachedHeight != null) {
            outState.putInt("KEY_IMAGE_MAX_WIDTH", this.cachedHeight.intValue());
        }

        if (this.cachedWidth != null) {
            outState.putInt("KEY_IMAGE_MAX_HEIGHT", this.cachedWidth.intValue());
        }

    }

    /**
     * Toggles preview by toolbar visibility. A visible bar means editing, so the masked result is
     * shown over the blank background; otherwise editing is restored with zoom reset.
     */
    public void togglePreview() {
        {
            if (bottomBar.getVisibility() == View.VISIBLE)
            {
                bottomBar.setVisibility(View.INVISIBLE);
                bottomBar.setBackgroundColor(getResources().getColor(R.color.BGColorEditor));
                previewIcon.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent));
                backgroundView.setVisibility(View.VISIBLE);
                // A new masked bitmap is built on every preview, so the preview always reflects
                // the latest strokes.
                previewView.setImageBitmap(this.applyMask(this.splashContainer.getResultBitmap()));
                previewView.setVisibility(View.VISIBLE);
                splashContainer.setVisibility(View.GONE);
            } else {
                bottomBar.setVisibility(View.VISIBLE);
                previewIcon.setColorFilter(ContextCompat.getColor(this, R.color.drawableIconColor));
                previewView.setVisibility(View.GONE);
                previewView.resetZoom();
                backgroundView.setVisibility(View.GONE);
                bottomBar.setBackgroundColor(getResources().getColor(R.color.transparent));
                splashContainer.setVisibility(View.VISIBLE);
            }

        }

    }

    /**
     * Clears move mode, then highlights the control for the mode: 1 add, 2 erase, 3 move. Any
     * other value only clears move mode and leaves the colours unchanged.
     */
    public void setEditMode(int mode) {
        this.splashContainer.setMoveMode(false);
        switch (mode) {
            case 2: {
                this.addIcon.setColorFilter(ContextCompat.getColor(this, R.color.drawableIconColor));
                this.addText.setTextColor(this.getResources().getColor(R.color.fontColor));
                this.subIcon.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent));
                this.subText.setTextColor(this.getResources().getColor(R.color.colorAccent));
                this.moveIcon.setColorFilter(ContextCompat.getColor(this, R.color.drawableIconColor));
                this.moveText.setTextColor(this.getResources().getColor(R.color.fontColor));
                break;
            }
            case 3: {
                this.addIcon.setColorFilter(ContextCompat.getColor(this, R.color.drawableIconColor));
                this.addText.setTextColor(this.getResources().getColor(R.color.fontColor));
                this.subIcon.setColorFilter(ContextCompat.getColor(this, R.color.drawableIconColor));
                this.subText.setTextColor(this.getResources().getColor(R.color.fontColor));
                this.moveIcon.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent));
                this.moveText.setTextColor(this.getResources().getColor(R.color.colorAccent));
                break;
            }
            case 1: {
                this.addIcon.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent));
                this.addText.setTextColor(this.getResources().getColor(R.color.colorAccent));
                this.subIcon.setColorFilter(ContextCompat.getColor(this, R.color.drawableIconColor));
                this.subText.setTextColor(this.getResources().getColor(R.color.fontColor));
                this.moveIcon.setColorFilter(ContextCompat.getColor(this, R.color.drawableIconColor));
                this.moveText.setTextColor(this.getResources().getColor(R.color.fontColor));
                break;
            }
        }
    }

    private boolean hasBitmap(Bitmap bitmap)
    {
        return bitmap != null;
    }


    /**
     * Receives enablement changes from the splash view and highlights the reset and position-reset
     * controls with the accent colour while they apply.
     */
    public class ControlEnable implements SplashView.OnChangesView {
        @Override
        public void onUndoEnabled(boolean enable) {
        }

        @Override
        public void onPositionResetEnabled(boolean enable) {
            if (enable) {
                posResetIcon.setColorFilter(ContextCompat.getColor(StillCutPhotoActivity.this, R.color.colorAccent));
                posResetText.setTextColor(getResources().getColor(R.color.colorAccent));
            } else {
                posResetIcon.setColorFilter(ContextCompat.getColor(StillCutPhotoActivity.this, R.color.drawableIconColor));
                posResetText.setTextColor(getResources().getColor(R.color.fontColor));
            }
        }

        @Override
        public void onRedoEnabled(boolean enable) {
        }

        @Override
        public void onResetEnabled(boolean enable) {
            if (enable) {
                resetIcon.setColorFilter(ContextCompat.getColor(StillCutPhotoActivity.this, R.color.colorAccent));
                resetText.setTextColor(getResources().getColor(R.color.colorAccent));
            } else {
                resetIcon.setColorFilter(ContextCompat.getColor(StillCutPhotoActivity.this, R.color.drawableIconColor));
                resetText.setTextColor(getResources().getColor(R.color.fontColor));
            }
        }

        @Override
        public void onChanged() {
        }
    }

    /**
     * Turns slider changes into stroke width, adding 20 so the width never drops below 20
     * (progress 40 gives 60). It shows the brush preview while the value changes and hides it when
     * the drag ends.
     */
    public class BrushSize implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (splashContainer != null) {
                int finalProgress = progress + 20;
                splashContainer.setStrokeWidth(finalProgress);
                splashContainer.showBrushPreview();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (splashContainer != null) {
                splashContainer.hideBrushPreview();
            }
        }
    }

}
