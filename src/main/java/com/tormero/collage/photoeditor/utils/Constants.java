/*
 * Holds app-wide mutable static state shared between screens: the editor's current selections
 * (sub-category, aspect ratio, square view, padding, color, filter and other indices) and the
 * sticker, filter, adjustment and background lists. It also holds preference keys, screen and
 * action names, and store URLs. Static helpers build store and share intents, dismiss dialogs with
 * guards, format file sizes, look up a media file path and size a three-column GridView to fit its
 * rows. The fields are plain statics, so each reader sees whatever the last writer stored.
 */
package com.tormero.collage.photoeditor.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.GridView;

import com.tormero.collage.photoeditor.R;
import com.tormero.collage.photoeditor.activity.editor.insta.InstaAdapter;
import com.tormero.collage.photoeditor.col.models.AdjustModel;
import com.tormero.collage.photoeditor.model.Background;
import com.tormero.collage.photoeditor.model.StickerData;
import com.tormero.collage.photoeditor.model.SubCategory;
import com.steelkiwi.cropiwa.AspectRatio;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class Constants {

    public static SubCategory selectedSubCategory;
    public static String adsLoadInterstitialKey = "isAdsLoadInterstitial";
    public static AspectRatio aspectRatio;
    public static InstaAdapter.SquareView selectedSquareView;
    public static int primaryIndex;
    public static int secondaryIndex;
    public static int tertiaryIndex;

    /**
     * Shared mutable lists; every caller reads and edits the same instance.
     */
    public static ArrayList<StickerData> stickerList = new ArrayList<>();

    public static ArrayList<StickerData> downloadedStickers = new ArrayList<>();

    /**
     * Taken from the store.url system property when it is set, otherwise the default shown.
     */
    public static String storeBaseUrl = System.getProperty("store.url", "https://assets.example/admin/public/");
    /**
     * Both image URLs are built once when the class loads, so assigning storeBaseUrl later does
     * not change them.
     */
    public static String categoryImageBaseUrl = storeBaseUrl + "assets/images/category/";
    public static String subcategoryImageBaseUrl = storeBaseUrl + "assets/images/subcategory/";

    public static int typeOne = 1;
    public static int typeTwo = 2;
    public static int typeOneAlt = 1;
    public static int typeTwoAlt = 2;
    public static int typeThree = 3;
    public static String prefsName = "MyAppPrfs";

    public static String installCountKey = "installCount";
    public static String installedKey = "installed";

    public static String isFetchedRemoteConfigKey = "isFetchedRemoteConfig";

    public static String openCountKey = "openCount";

    public static String openCountStartKey = "openCountStart";
    public static String openCountStartShareKey = "openCountStartShare";

    public static String notAvailableValue = "notavailable";

    public static String availableValue = "available";

    public static String notAvailableShareValue = "notavailableshare";

    public static String availableShareValue = "availableshare";


    public static String pendingPath;
    public static String storeUrl = "https://play.google.com/store/apps/details?id=com.tormero.collage.photoeditor";
    /**
     * The concatenation copies the value at class load; later changes to storeUrl do not reach
     * storeUrlCopy.
     */
    public static String storeUrlCopy = ""+storeUrl;

    public static int unusedCounter = 0;


    //Photo Filter
    public static List<GPUImageFilter> gpuFilters = new ArrayList<>();
    //Adjust Model
    public static List<AdjustModel> adjustModels = new ArrayList<>();


   public static int selectedPadding = 0;
    public static int selectedBgColor = 1;
    public static int selectedRatioIndex = 0;
    public static int selectedSquareIndex = 0;
    public static int selectedBgColorIndex = 0;
    public static int selectedFilterIndex = 0;
    public static int selectedSplashIndex = 0;
    public static int selectedBlurIndex = 0;



    public static int drawableIconColorRes = R.color.drawableIconColor;
    public static int buttonSelectedColorRes = R.color.Button_Selected_Color;
    public static int transparentColorRes = R.color.transparent;

    public static int selectedMosaicIndex = 0;
    public static boolean flag = false;

    public static ArrayList<Background> backgrounds = new ArrayList<>();

    public static int cycleIndex = 0;

    // Cycles through 0, 1, 2
    public static void advanceCycleIndex()
    {
        if(cycleIndex == 2) {
            cycleIndex = 0;
        }
        else
        {
            cycleIndex++;
        }
    }


    public static String mainScreenName = "Main";
    public static String storeScreenName = "Store";

    public static String storeDownloadAction = "StoreDownload";
    public static String storeCancelAction = "StoreCancel";

    public static String fromExtraKey = "From";
    public static String effectPathKey = "EffectPath";
    public static String resNameKey = "ResName";

    public static String editScreenName = "Edit";

    public static String patternName = "Pattern";

    public static String stickerName = "Sticker";

    public static String templateName = "Template";

    public static String spiralName = "Spiral";

    public static String subcategoryName = "Subcategory";

    public static String categoryName = "Category";

    public static String imagesName = "Images";


    public static void openMoreApps(Context context) {
        // The target URI is read from the more_apps string resource.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(context.getResources().getString(R.string.more_apps))));
    }

    public static void openStoreListing(Context context) {
        final String appPackageName=context.getPackageName();
        final Uri uri = Uri.parse("market://details?id=" + appPackageName);
        final Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);

        // These flags open the store as a separate task and document and keep it out of the
        // activity history stack.
        rateAppIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            context.startActivity(rateAppIntent);
        } catch (ActivityNotFoundException e) {
            // Runs only when no app handles the market scheme, and opens the same package id as a
            // web store URL.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }

    public static void shareApp(Context con) {

        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");

        // The shared text is a newline followed by the store link with hl=en; the subject is a
        // fixed placeholder string.
        String link = "https://play.google.com/store/apps/details?id=" + con.getPackageName() + "&hl=en";

        String body = "\n" + link;

        String sub = "Subject Here";

        share.putExtra(android.content.Intent.EXTRA_SUBJECT, sub);

        share.putExtra(android.content.Intent.EXTRA_TEXT, body);

        con.startActivity(Intent.createChooser(share, "Share via"));
    }

    /**
     * Dismisses only a non-null dialog that is showing. When its base context is an Activity, it
     * dismisses only while that Activity is neither finishing nor destroyed; any other context is
     * dismissed directly.
     */
    public static void dismissDialogSafely(Dialog dialog) {
        Log.d("DIALOG", "Dismiss Dialog With Check");
        if (dialog != null) {
            if (dialog.isShowing()) {
                // The cast requires the dialog's context to be a ContextWrapper; getBaseContext
                // then yields the wrapped context that is checked below.
                Context context = ((ContextWrapper) dialog.getContext())
                        .getBaseContext();
                if (context instanceof Activity) {
                    if (!((Activity) context).isFinishing()
                            && !((Activity) context).isDestroyed()) {
                        dismissDialog(dialog);
                    }
                } else {
                    dismissDialog(dialog);
                }
            }
        }
    }

    public static void dismissDialog(Dialog dialog) {
        // Any exception from dismiss is logged and swallowed, so callers never see a failure; the
        // finally log runs in every case.
        try {
            dialog.dismiss();
        } catch (final IllegalArgumentException e) {
            Log.d("DIALOG", "Dismiss Dialog With Try Catch : "
                    + e.getMessage());
        } catch (final Exception e) {
            Log.d("DIALOG", "Dismiss Dialog With Try Catch : "
                    + e.getMessage());
        } finally {
            Log.d("DIALOG", "Dismiss Dialog With Try Catch : "
                    + "finally ");
        }
    }

    /**
     * Returns "0" with no unit for zero or negative sizes.
     */
    public static String formatFileSize(long size) {
        if (size <= 0)
            return "0";
        final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
        // digitGroups is the floor of the base-1024 logarithm. For 1536 bytes the logarithm is
        // about 1.06, giving 1 and "1.5 KB" (1536/1024); 500 bytes gives 0 and "500 B".
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        // The pattern keeps at most two decimals and drops trailing zeros, so 2048 bytes prints "2
        // KB".
        return new DecimalFormat("###0.##").format(size
                / Math.pow(1024, digitGroups))
                + " " + units[digitGroups];
    }

    public static String getRealPathFromUri(Activity activity, Uri contentUri) {
        // Queries only the DATA column and returns its value from the first row; managedQuery ties
        // the cursor's lifetime to the activity.
        Cursor cursor = activity.managedQuery(contentUri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    public static boolean fitGridViewHeight(GridView gridView) {

        Adapter listAdapter = gridView.getAdapter();
        if (listAdapter == null)
            return false;

        int totalHeight = 0;

        // Whole rows rounded up: with GRID_SPAN_COUNT 3, 6 items give 2 and 5 items give 2. Only
        // the first `rows` items are measured, each taken as one row's height.
        int rows =
                (listAdapter.getCount() + GRID_SPAN_COUNT - 1) / GRID_SPAN_COUNT;
        for (int i = 0; i < rows; i++) {
            View listItem = listAdapter.getView(i, null, gridView);
            // measure(0, 0) passes UNSPECIFIED specs, so each item reports its natural height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        // Adds GRID_Spacing once between each pair of adjacent rows: two rows of 100 px give 100 +
        // 100 + 1 = 201.
        params.height = totalHeight
                + (GRID_Spacing * (rows - 1));
        gridView.setLayoutParams(params);
        gridView.requestLayout();

        return true;
    }

    /**
     * Used by fitGridViewHeight as the column count and as the pixel gap added between rows.
     */
    private static final int GRID_SPAN_COUNT = 3;
    private static final int GRID_Spacing = 1;
}
