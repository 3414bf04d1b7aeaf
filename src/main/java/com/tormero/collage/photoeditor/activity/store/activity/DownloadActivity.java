/*
 * Presents one store item, either a whole category or one subcategory, downloads its archive and
 * then lets the user pick photos to apply it to. Callers fill the static fields and listeners
 * before starting it; onCreate reads the item kind from the intent, sets picker limits and shows
 * Use when the item's folder already exists, Download otherwise. Download runs through the
 * watch-ad dialog and showRewardedAd to startDownloadIfNeeded, whose DownloadZipData task saves
 * the zip and, on success, hands it to UnZipTask. Use either reports back through useListener or
 * opens the picker, whose result starts the sticker editor or the collage screen.
 */
package com.tormero.collage.photoeditor.activity.store.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.app.PictureAppMaster;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.entity.MediaExtraInfo;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.luck.picture.lib.style.PictureSelectorUIStyle;
import com.luck.picture.lib.style.PictureWindowAnimationStyle;
import com.luck.picture.lib.tools.MediaUtils;
import com.luck.picture.lib.tools.SdkVersionUtils;
import com.tormero.collage.photoeditor.R;
import com.tormero.collage.photoeditor.activity.editor.EditorActivity;
import com.tormero.collage.photoeditor.activity.store.model.CategoryData;
import com.tormero.collage.photoeditor.activity.store.model.SubCategoryData;
import com.tormero.collage.photoeditor.col.PhotoCollageActivity;
import com.tormero.collage.photoeditor.photoselection.GlideEngine;
import com.tormero.collage.photoeditor.utils.Constants;
import com.tormero.collage.photoeditor.utils.DataBinder;
import com.tormero.collage.photoeditor.utils.Helper;
import com.tormero.collage.photoeditor.utils.MyRemoteConfig;

import dmax.dialog.SpotsDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * The nested tasks and callbacks below read and write this activity's fields directly instead of
 * taking them as arguments, so the order in which those fields are set matters and is noted where
 * it happens.
 */
public class DownloadActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView titleView;
    private ImageView bannerView;
    private RelativeLayout cancelLayout;
    private RelativeLayout progressLayout;
    private ProgressBar progressBar;
    private LinearLayout downloadButton;
    private Button useButton;
    /**
     * Static inputs set by the caller before this activity starts; as static fields they outlive
     * the instance and are seen unchanged by the next one unless overwritten.
     */
    public static String displayTitle;
    public static String bannerUrl;
    public static SubCategoryData subCategory;
    private TextView progressText;
    public static CategoryData category;
    /**
     * Must be non-null when onCreate runs, since onCreate switches on it and a switch on a null
     * String throws NullPointerException; it is also the first folder level under getFilesDir()
     * for every item.
     */
    public static String categoryType;
    /**
     * Set by startDownload and read later by DownloadZipData and unzipDownloadedFile: zipPath is
     * the archive's file, folderName its folder under getFilesDir(), and subFolderName is appended
     * to the extraction root only when extractToRoot is false.
     */
    String zipPath;
    String subFolderName;
    String folderName;
    String resultPath;
    /**
     * Item kind read from the intent extra under Constants.fromExtraKey; refreshView calls equals
     * on it directly, so a missing extra throws there.
     */
    String itemType;
    String downloadUrl;
    boolean extractToRoot;
    /**
     * Created or recreated in DownloadZipData.doInBackground; unzipDownloadedFile takes its
     * canonical path as the extraction root, so it is only valid after a download has run.
     */
    File unzipDir;
    /**
     * The item's own folder name ending in a slash, set by startDownloadIfNeeded and appended by
     * UnzipUtil to the extraction root for every entry it writes.
     */
    String itemFolder;
    /**
     * Both listeners are called without a null check: onReady and onUnzipped from this class,
     * onUse from the Use button when the intent says SINGLE_RES, so callers must set whichever
     * their path reaches.
     */
    public static onDownloadComplete downloadCompleteListener;
    public static OnUseListener useListener;
    Activity activity = this;
    /**
     * The current download, kept so the cancel button can tell whether a transfer is still
     * running.
     */
    DownloadZipData downloadTask;
    /**
     * Set by AdLoadCallback when an ad loads and cleared when it fails to load, fails to show or
     * is dismissed, so a non-null value means an ad is ready to show once.
     */
    RewardedAd rewardedAd;
    /**
     * Set true only by the reward listener in showRewardedAd and never reset here, so after one
     * reward every later ad dismissal on this screen also starts a download.
     */
    private boolean adRewarded = false;
    /**
     * Shown by showRewardedAd when there is no ad and allowDownload is false; AdLoadCallback
     * checks isShowing to decide whether a user is waiting for the ad.
     */
    SpotsDialog loadingDialog;
    /**
     * Lets showRewardedAd download with no ad loaded; it starts true and is set true again by
     * AdLoadCallback after a failed load.
     */
    boolean allowDownload = true;
    private int mimeType = PictureMimeType.ofImage();
    private PictureWindowAnimationStyle animationStyle = PictureWindowAnimationStyle.ofDefaultWindowAnimationStyle();
    private int languageCode = -1;
    private int animationMode = -1;
    /**
     * Picker limits filled in onCreate from categoryType; for a type other than Sticker or Pattern
     * they keep their default of zero.
     */
    private int selectionMode;
    private PictureSelectorUIStyle pickerStyle;
    private int maxSelectNum;
    private int minSelectNum;
    /**
     * Last list returned by the picker; it is also passed to, and reassigned by,
     * MyResultCallback's constructor.
     */
    List<LocalMedia> selectedMedia;

    /**
     * Starts extraction of zipPath into the download folder. Example: with folderName Sticker, a
     * category item unpacks into <files>/Sticker/, while a subcategory whose subFolderName is
     * Animals unpacks into <files>/Sticker/Animals/. getCanonicalPath may throw IOException, which
     * the caller records.
     */
    public void unzipDownloadedFile() throws IOException {
        if (extractToRoot) {
            new UnZipTask().execute(zipPath, unzipDir.getCanonicalPath() + "/");
        } else {
            new UnZipTask().execute(zipPath, unzipDir.getCanonicalPath() + "/" + subFolderName + "/");
        }
    }

    /**
     * Sets the title and banner and picks Download or Use from whether the item's folder under
     * getFilesDir() already exists; it runs once, from onCreate.
     */
    public void refreshView() {

        File file = null;

        titleView.setText(displayTitle);

        // Subcategory items live at <categoryType>/<category name>/<title>, category items at
        // <categoryType>/<name>; for any other itemType file stays null.
        if (itemType.equals(Constants.subcategoryName)) {

            file = new File(getFilesDir(), categoryType + "/" + subCategory.getCategoryName() + "/" + subCategory.getTitle());

        } else if (itemType.equals(Constants.categoryName)) {

            file = new File(getFilesDir(), categoryType + "/" + category.getName());

        }

        CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(this);
        circularProgressDrawable.setStrokeWidth(5f);
        circularProgressDrawable.setCenterRadius(30f);
        circularProgressDrawable.start();

        // The progress view R.id.pbar is hidden whether the banner loads or fails; both callbacks
        // return false so Glide still applies the image or its own failure handling.
        Glide
                .with(activity)
                .load(bannerUrl)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                        findViewById(R.id.pbar).setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                        findViewById(R.id.pbar).setVisibility(View.GONE);
                        return false;
                    }
                })
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate()
                .into(bannerView);

        // Both halves test file.exists() only after an itemType match, so the null file of an
        // unknown itemType is never dereferenced and that case falls through to Download.
        if (
                (itemType.equals(Constants.categoryName)
                &&
                file.exists())
            ||
                (itemType.equals(Constants.subcategoryName)
                &&
                file.exists())
        ) {

            downloadButton.setVisibility(View.GONE);
            useButton.setVisibility(View.VISIBLE);

        } else {

            downloadButton.setVisibility(View.VISIBLE);
            useButton.setVisibility(View.GONE);

        }
    }

    /**
     * Receives the picker's result: fills in missing media sizes, turns the selection into file
     * paths and launches the screen that applies the downloaded item.
     */
    private class MyResultCallback implements OnResultCallbackListener<LocalMedia> {
        /**
         * Only stores the given list, which openPictureSelector passes from selectedMedia itself.
         */
        public MyResultCallback(List<LocalMedia> list) {
            selectedMedia = list;
        }

        @Override
        public void onResult(List<LocalMedia> list) {
            for (LocalMedia media : list) {
                // A zero width or height is replaced by a size measured from the file, as image or
                // video according to its MIME type; media of neither kind keep their zeros.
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
            selectedMedia = list;

            // paths keeps the picker's order, one real path per item; an empty selection ends here
            // without leaving the screen.
            ArrayList<String> paths = collectPaths(list);

            if (paths == null || paths.size() < 1) {
                return;
            }

            // Only Sticker and Pattern launch a screen; any other categoryType leaves the user on
            // this screen.
            switch (categoryType) {
                case "Sticker": {
                    // The sticker editor gets resultPath as the effect and the first picked photo
                    // through the static Constants.pendingPath rather than through the intent.
                    Intent intent = new Intent(DownloadActivity.this.activity, EditorActivity.class);
                    intent.putExtra(Constants.fromExtraKey, Constants.storeScreenName);
                    intent.putExtra(Constants.effectPathKey, resultPath);
                    Constants.pendingPath = paths.get(0);
                    // onReady is reported before the next screen starts and this one finishes.
                    downloadCompleteListener.onReady();
                    startActivity(intent);
                    finish();
                    Helper.slideLeftTransition(activity);
                    break;
                }
                case "Pattern": {
                    // The collage screen gets resultPath and every picked path in one list extra.
                    Intent intent = new Intent(DownloadActivity.this.activity, PhotoCollageActivity.class);
                    intent.putExtra(Constants.fromExtraKey, Constants.storeScreenName);
                    intent.putExtra(Constants.effectPathKey, resultPath);
                    intent.putStringArrayListExtra("KEY_DATA_RESULT", paths); // ds path anh nhan duoc
                    downloadCompleteListener.onReady();
                    startActivity(intent);
                    finish();
                    Helper.slideLeftTransition(activity);
                    break;
                }
            }
        }

        @Override
        public void onCancel() {
            Log.i("PictureSelectorTag", "PictureSelector Cancel");
        }

    }

    /**
     * Builds a new list of getRealPath values in selection order; it never returns null, and an
     * empty input gives an empty list.
     */
    ArrayList<String> collectPaths(List<LocalMedia> selected) {
        ArrayList<String> result = new ArrayList<>();

        for(int i = 0, len = selected.size(); i < len; i++){
            result.add(selected.get(i).getRealPath());
        }

        return result;
    }

    /**
     * Asks before showing an ad: Show goes to showRewardedAd, Cancel only closes the dialog.
     */
    private void showWatchAdDialog() {
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_watch_ad_layout);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.findViewById(R.id.btnShow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showRewardedAd runs before the dialog closes; it may itself open the loading
                // dialog or start the download.
                showRewardedAd();
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Looks up the views and sends every clickable one to onClick, which tells them apart by
     * identity.
     */
    private void initViews() {
        titleView = findViewById(R.id.txt_sticker_name);
        bannerView = findViewById(R.id.img_sticker_banner);
        cancelLayout = findViewById(R.id.btn_Cancel);
        progressLayout = findViewById(R.id.llProgress);
        progressBar = findViewById(R.id.progressBar);
        progressText = findViewById(R.id.txtProgress);
        downloadButton = findViewById(R.id.btn_download);
        useButton = findViewById(R.id.btn_Use);

        downloadButton.setOnClickListener(this);
        useButton.setOnClickListener(this);
        cancelLayout.setOnClickListener(this);

        // Starts in the Download state; refreshView, called next in onCreate, switches to Use when
        // the item is already on disk.
        progressLayout.setVisibility(View.GONE);
        downloadButton.setVisibility(View.VISIBLE);
        useButton.setVisibility(View.GONE);
    }

    /**
     * Stores the listener statically, so it applies to every later instance until replaced.
     */
    public static void setUseListener(OnUseListener listener) {
        useListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Download leads to the ad dialog only when DataBinder.isNetworkAvailable returns true;
        // otherwise a toast is shown and nothing else changes.
        if (v == downloadButton) {
            if (DataBinder.isNetworkAvailable(activity)) {
                showWatchAdDialog();
            } else {
                Toast.makeText(activity, "失败，请检查您的网络连接！", Toast.LENGTH_SHORT).show();
            }
        } else if (v == useButton) {
            // An absent WHERE extra leaves the empty string, so the equals below never sees null.
            String whereFrom = "";

            if (getIntent().getStringExtra("WHERE") != null) {
                whereFrom = getIntent().getStringExtra("WHERE");
            }

            // SINGLE_RES callers get the chosen item back through useListener and this screen
            // closes; every other caller goes on to the picker.
            if (whereFrom.equals("SINGLE_RES")) {
                useListener.onUse(categoryType, itemType, category, subCategory);
                finish();
            } else {

                // resultPath is what the next screen receives as the effect: a category's name, a
                // sticker subcategory's title, or for other subcategories a full file path.
                // Example: a Pattern subcategory with category Floral and primary image p1.png
                // gives <files>/Pattern/Floral/p1.png.
                if (itemType.equals(Constants.categoryName)) {
                    resultPath = category.getName();
                } else {
                    if (categoryType.equals(Constants.stickerName)) {

                        resultPath = subCategory.getTitle();

                    } else {

                        resultPath = getFilesDir()+"/"+categoryType+"/"+subCategory.getCategoryName()+"/"+subCategory.getPrimaryImage();
                    }

                }

                openPictureSelector();

            }

        } else if (v == cancelLayout) {

            // While the transfer runs, the button stops it and the task's cancel path closes the
            // screen; otherwise the button closes the screen at once.
            if (downloadTask != null && downloadTask.getStatus() == AsyncTask.Status.RUNNING) {
                // cancel(true) goes first and cancelDownload next, both on the main thread;
                // onCancelled is delivered later on that thread, so it already sees running false
                // and finishes the activity.
                downloadTask.cancel(true);
                downloadTask.cancelDownload();
            } else {
                finish();
                Helper.slideRightTransition(activity);
            }

        }
    }

    @Override
    public void onBackPressed() {
        // The transition helper runs after super.onBackPressed, which by default finishes the
        // activity.
        super.onBackPressed();
        Helper.slideRightTransition(activity);
    }

    /**
     * Order matters: itemType must be read before refreshView, and the picker limits come from the
     * static categoryType set by the caller.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        itemType = getIntent().getStringExtra(Constants.fromExtraKey);
        pickerStyle = PictureSelectorUIStyle.ofDefaultStyle();

        // Sticker allows exactly one photo, Pattern two to eighteen; both use
        // PictureConfig.MULTIPLE as the selection mode.
        switch (categoryType){
            case "Sticker":{
                maxSelectNum = 1;
                minSelectNum = 1;
                selectionMode = PictureConfig.MULTIPLE;
                break;
            }
            case "Pattern":{
                maxSelectNum = 18;
                minSelectNum = 2;
                selectionMode = PictureConfig.MULTIPLE;
                break;
            }
        }

        initViews();
        refreshView();
        // Created after the views; it is only shown by showRewardedAd and closed by
        // AdLoadCallback.
        loadingDialog = new SpotsDialog(DownloadActivity.this,"加载资源中…",R.style.Custom);

        // The listener is created but never registered.
        new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        };
        // Prefers the remote-config message, falling back to the string resource when it is null.
        if (MyRemoteConfig.getInstance().getStickerDownloadMessage() != null) {
            showMessage(MyRemoteConfig.getInstance().getStickerDownloadMessage());
        } else {
            showMessage(getResources().getString(R.string.sticker_download_revered_video));
        }
    }

    /**
     * Chooses among three paths: show a loaded ad and download after it is dismissed with a
     * reward, download straight away when allowDownload is set, or show the loading dialog and
     * wait for AdLoadCallback, which calls back here once an ad arrives.
     */
    final void showRewardedAd() {

        if (rewardedAd != null) {

            // The callback is set before show so that dismissal and failure are seen; both clear
            // rewardedAd, since a rewarded ad is shown once.
            rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    rewardedAd = null;
                }

                // Dismissal starts the download only if the reward listener has already set
                // adRewarded.
                @Override
                public void onAdDismissedFullScreenContent() {
                    rewardedAd = null;
                    if (adRewarded) {
                        downloadButton.setVisibility(View.GONE);
                        useButton.setVisibility(View.GONE);
                        progressLayout.setVisibility(View.VISIBLE);

                        if (DataBinder.isNetworkAvailable(DownloadActivity.this)) {

                            startDownloadIfNeeded();

                        } else {
                            Toast.makeText(activity, "失败，请检查您的网络连接！", Toast.LENGTH_SHORT).show();
                        }
                    }

                    if (MyRemoteConfig.getInstance().getStickerDownloadMessage() != null) {
                        showMessage(MyRemoteConfig.getInstance().getStickerDownloadMessage());
                    } else {
                        showMessage(getResources().getString(R.string.sticker_download_revered_video));
                    }
                }
            });

            // The reward listener only flags the reward; the download waits for the ad to be
            // dismissed.
            rewardedAd.show(activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    adRewarded = true;
                }
            });
        } else if (allowDownload) {

            // No ad is loaded but downloading is allowed, so the progress view replaces both
            // buttons and the download starts directly.
            downloadButton.setVisibility(View.GONE);
            useButton.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);

            if (DataBinder.isNetworkAvailable(activity)) {

                startDownloadIfNeeded();

            } else {
                Toast.makeText(activity, "失败，请检查您的网络连接！", Toast.LENGTH_SHORT).show();
            }
        } else {
            // No ad and no permission to download yet: the loading dialog waits for
            // AdLoadCallback, which closes it and calls this method again when an ad loads.
            loadingDialog.show();
        }

    }

    /**
     * Records the download parameters for the task and the unzip step to read, then runs
     * DownloadZipData. Example: folderName Sticker gives zipPath <files>/Sticker/DownloadZip, and
     * the archive unpacks beside it.
     */
    public void startDownload(String url, String folderName, String subFolderName, boolean extractToRoot) {
        this.downloadUrl = url;
        this.folderName = folderName;
        this.subFolderName = subFolderName;
        this.extractToRoot = extractToRoot;

        zipPath = String.valueOf(this.getFilesDir()+"/"+folderName+"/DownloadZip");

        // A new task each time, since an AsyncTask can execute only once.
        downloadTask = new DownloadZipData();
        downloadTask.execute();
    }

    /**
     * Turns the current item into a download: category items unpack at the category folder root,
     * subcategory zips into a folder named after their category, and items marked as images start
     * nothing.
     */
    public void startDownloadIfNeeded() {
        downloadButton.setVisibility(View.GONE);
        useButton.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);

        if (itemType.equals(Constants.categoryName)) {
            // Example: folder name f1 and image pack.zip give Constants.categoryImageBaseUrl +
            // f1/pack.zip, saved under <files>/<categoryType>/.
            startDownload(Constants.categoryImageBaseUrl + category.getFolderName() + "/" + category.getImage(), categoryType, "", true);
            // itemFolder is set after the task starts, which is early enough because it is first
            // read during extraction, and extraction starts from onPostExecute on this same
            // thread.
            itemFolder = category.getName() + "/";
        } else {
            if (!subCategory.getZiporimage().equals(Constants.imagesName)) {
                startDownload(Constants.subcategoryImageBaseUrl + subCategory.getFolderName() + "/" + subCategory.getStickers(), categoryType, subCategory.getCategoryName(), false);
                itemFolder = subCategory.getTitle() + "/";
            } else {
                // Image items are not zips: nothing downloads here, so the progress must not stay up.
                progressLayout.setVisibility(View.GONE);
                downloadButton.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Opens the gallery picker with the limits chosen in onCreate; its result goes to
     * MyResultCallback.
     */
    public void openPictureSelector() {
        PictureSelector.create(activity)
                .openGallery(mimeType)
                .imageEngine(GlideEngine.getInstance())
                .setPictureUIStyle(pickerStyle)
                .setPictureWindowAnimationStyle(animationStyle)
                .isWeChatStyle(true)
                .isUseCustomCamera(false)
                .setLanguage(languageCode)
                .isPageStrategy(false)
                .setRecyclerAnimationMode(animationMode)
                .isWithVideoImage(true)
                .isMaxSelectEnabledMask(true)
                .setCaptureLoadingColor(ContextCompat.getColor(activity, R.color.app_color_blue))
                .maxSelectNum(maxSelectNum)
                .minSelectNum(minSelectNum)
                .maxVideoSelectNum(1)
                .imageSpanCount(4)
                .isReturnEmpty(false)
                .isAndroidQTransform(true)
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .isOriginalImageControl(false)
                .selectionMode(selectionMode)
                .isSingleDirectReturn(true)
                .isPreviewImage( true)
                .isZoomAnim(true)
                .synOrAsy(false)


                .cutOutQuality(90)
                .minimumCompressSize(100)
                .forResult(
                        new MyResultCallback(selectedMedia));

    }

    /**
     * Extracts one zip into destDir, putting every file entry into destDir + itemFolder under its
     * second path segment.
     */
    public class UnzipUtil {
        private String zipPath;
        private String destDir;

        public UnzipUtil(String zipPath, String destDir) {
            this.zipPath = zipPath;
            this.destDir = destDir;
            // The constructor creates destDir if it is not already a directory.
            _dirChecker("");
        }

        private void _dirChecker(String dir) {
            File f = new File(destDir + dir);

            if (!f.isDirectory()) {
                f.mkdirs();
            }
        }

        /**
         * Returns true when the loop reaches the end of the archive and false on any exception,
         * which is also reported to Crashlytics.
         */
        public boolean extract() {
            try (FileInputStream fin = new FileInputStream(zipPath);
                 ZipInputStream zin = new ZipInputStream(fin)) {
                ZipEntry ze = null;
                String destinationDirectory = destDir;

                while ((ze = zin.getNextEntry()) != null) {
                    Log.v("Decompress", "Unzipping " + itemFolder);

                    // Compares the canonical path of itemFolder under the destination with the
                    // destination string; when it does not start with it, the entry is skipped
                    // with only a log line.
                    if (!new File(destinationDirectory, itemFolder).getCanonicalPath().startsWith(destinationDirectory)) {
                        Log.d("SecurityException", "");
                    } else {
                        // Directory entries create destDir + itemFolder; file entries are written
                        // into that folder, so it must already exist when the first file arrives.
                        if (ze.isDirectory()) {
                            _dirChecker(itemFolder);
                        } else {

                            // Entries are written flat into the item folder, using the second path segment as file name.
                            String path = ze.getName();
                            // Example: entry stickers/star.png becomes destDir + itemFolder +
                            // star.png, and a/b/c.png would use b; an entry name with no slash has
                            // no second token, throws, and fails the whole extract.
                            String[] tokens = path.split("/");

                            // Each write replaces any file of the same name; the read loop ends at
                            // -1 at the end of the current entry, not of the whole archive.
                            try (FileOutputStream fout = new FileOutputStream(destDir + itemFolder + tokens[1])) {
                                byte[] buffer = new byte[8192];
                                int count;
                                while ((count = zin.read(buffer)) != -1) {
                                    fout.write(buffer, 0, count);
                                }
                            }
                            zin.closeEntry();
                        }
                    }

                }
                return true;

            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.e("Decompress", "unzip", e);
                return false;
            }
        }
    }

    /**
     * Runs UnzipUtil off the main thread; params are the zip path and the destination root, in
     * that order, as unzipDownloadedFile passes them.
     */
    private class UnZipTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            String filePath = params[0];
            String destinationPath = params[1];

            try {
                UnzipUtil unzipper = new UnzipUtil(filePath, destinationPath);
                if (!unzipper.extract()) {
                    return false;
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                // Success is reported with extractToRoot, which is true only for category items.
                downloadCompleteListener.onUnzipped(extractToRoot);
            } else {
                // The pack did not unpack, so Use (shown once the zip arrived) gives way to Download.
                useButton.setVisibility(View.GONE);
                downloadButton.setVisibility(View.VISIBLE);
                Toast.makeText(activity, "Some Issue In Download! Try Again.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Downloads downloadUrl to zipPath off the main thread, publishing percent progress, and on
     * success starts extraction.
     */
    public class DownloadZipData extends AsyncTask<Void, Integer, Void> {

        /**
         * Length reported by the server, used as the 100% mark for progress.
         */
        int contentLength;
        /**
         * Volatile because cancelDownload writes it on the main thread while the download loop
         * reads it on the worker thread.
         */
        private volatile boolean running = true;
        /**
         * Empty until the task finishes: true after a full read, false after an exception; a
         * response with no known length leaves it empty, which onPostExecute treats as failure.
         */
        String resultStatus = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {

            // The download folder is <files>/<folderName>; the zip is written inside it, so it
            // must exist before the output stream opens.
            unzipDir = new File(String.valueOf(getFilesDir()), folderName);

            if (!unzipDir.exists()) {
                unzipDir.mkdir();
            } else {
                // delete removes only an empty folder; it is made again for the zip written into it.
                unzipDir.delete();
                unzipDir.mkdir();
            }

            try {
                URL url = new URL(downloadUrl);
                Log.d("DownloadUrl", "" + url);
                URLConnection urlConnection = null;

                // Either branch installs a process-wide default socket factory for
                // HttpsURLConnection, which later connections in the app use too; newer systems
                // build it from the platform's default trust manager.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {

                    TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    trustManagerFactory.init((KeyStore) null);
                    TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

                    // More than one trust manager, or one that is not X509, throws; the catch
                    // below records it and the download ends as failed.
                    if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                        throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
                    }

                    X509TrustManager trustManager = (X509TrustManager) trustManagers[0];
                    SSLContext sslContext = SSLContext.getInstance("SSL");
                    sslContext.init(null, new TrustManager[]{trustManager}, null);
                    HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());

                } else {

                    try {
                        SSLContext sslContext = SSLContext.getInstance("SSL");
                        sslContext.init(null, null, new SecureRandom());
                        HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());

                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }

                }

                // The cast requires an https URL; any other scheme throws ClassCastException,
                // which also ends as a failed download.
                urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.connect();

                // this will be useful so that you can show a tipical 0-100% progress bar
                contentLength = urlConnection.getContentLength();
                Log.d("lenghtOfFile", "" + contentLength);

                // getContentLength returns -1 when the length is unknown; then nothing is written
                // and the task returns with an empty resultStatus.
                if (contentLength > 0) {
                    // download the file
                    try (InputStream is = new BufferedInputStream(urlConnection.getInputStream());
                         OutputStream fileOutputStream = new FileOutputStream(zipPath)) {

                        byte data[] = new byte[1024];
                        int count;
                        long total = 0;

                        // Cancel stops the read between blocks.
                        while (running && (count = is.read(data)) != -1) {
                            // total is a long, so total * 100 cannot overflow before the division.
                            // Example: 512000 of 2048000 bytes gives 25 %.
                            total += count;

                            // publishing the progress....
                            publishProgress((int) ((total * 100) / contentLength));
                            fileOutputStream.write(data, 0, count);
                        }
                    }

                    // Set even when a cancel stopped the loop early; onPostExecute checks running
                    // first, so a partial file is never unzipped.
                    resultStatus = "true";
                } else {
                    return null;
                }

            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                resultStatus = "false";
            }
            return null;
        }

        /**
         * Routes cancellation into onPostExecute, which, with running already false, finishes the
         * activity.
         */
        @Override
        protected void onCancelled(Void aVoid) {
            super.onCancelled(aVoid);
            onPostExecute(aVoid);

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // running is false only after the cancel button, so this branch covers both a
            // completed and a failed transfer.
            if (running) {
                // Use shows only when the zip really arrived; a failed download offers Download again.
                if (resultStatus.equalsIgnoreCase("true")) {
                    downloadButton.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.GONE);
                    useButton.setVisibility(View.VISIBLE);
                } else {
                    cancelLayout.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.GONE);
                    downloadButton.setVisibility(View.VISIBLE);
                    Toast.makeText(activity, "Some Issue In Download! Try Again.", Toast.LENGTH_SHORT).show();
                }
            } else {
                finish();
            }

            // A cancelled download is neither unzipped nor reported.
            if (running && resultStatus.equalsIgnoreCase("true")) {
                try {
                    // Extraction starts only after a complete download; a failure to resolve the
                    // folder path is logged and recorded.
                    unzipDownloadedFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }

        /**
         * Runs on the main thread with the percentage from doInBackground.
         */
        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            progressBar.setProgress(progress[0]);
            progressText.setText(progress[0] + " %");
        }

        /**
         * Lets the read loop stop between blocks; called by the cancel button right after
         * cancel(true).
         */
        public void cancelDownload() {

            running = false;
        }

    }

    /**
     * Implemented by callers that open this screen with WHERE set to SINGLE_RES; receives the item
     * they chose.
     */
    public interface OnUseListener{
        void onUse(String type, String itemType, CategoryData category, SubCategoryData subCategory);
    }

    public interface onDownloadComplete {
        /**
         * fromCategory carries extractToRoot: true for a category item, false for a subcategory.
         */
        void onUnzipped(boolean fromCategory);

        /**
         * Called just before the editor or collage screen starts.
         */
        void onReady();
    }
    /**
     * Called from onCreate and after each ad dismissal with the remote-config message or the
     * string fallback.
     */
    private void showMessage(String message) {
        // Intentionally does nothing.
    }

}
