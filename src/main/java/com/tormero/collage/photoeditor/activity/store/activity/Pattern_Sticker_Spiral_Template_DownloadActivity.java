/*
 * Lists the store items of one resource type (Spiral, Template, Sticker or another name) and hands
 * the chosen item back to the caller or on to the next screen. onCreate reads the resource type
 * and pick mode from the intent, then a chain of asynchronous Retrofit requests runs: the resource
 * list gives the id whose name matches the type, that id gives the categories, and an opened
 * category gives its subcategories. Selection callbacks either return a path as the activity
 * result when the pick mode is the edit screen, or open DownloadActivity (fed through its static
 * fields) or DownloadDialog, or open a gallery picker whose result starts StillCutPhotoActivity
 * for Spiral. Fields such as resourceType, resultPath and the selected positions carry state
 * between these steps, and the download callbacks use the positions later to refresh single rows.
 */
package com.tormero.collage.photoeditor.activity.store.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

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
import com.tormero.collage.photoeditor.activity.spiral.StillCutPhotoActivity;
import com.tormero.collage.photoeditor.activity.store.adapter.StoreCateAdapter;
import com.tormero.collage.photoeditor.activity.store.adapter.StoreSubCateAdapter;
import com.tormero.collage.photoeditor.activity.store.model.Category;
import com.tormero.collage.photoeditor.activity.store.model.CategoryData;
import com.tormero.collage.photoeditor.activity.store.model.Resource;
import com.tormero.collage.photoeditor.activity.store.model.ResourceData;
import com.tormero.collage.photoeditor.activity.store.model.SubCategory;
import com.tormero.collage.photoeditor.activity.store.model.SubCategoryData;
import com.tormero.collage.photoeditor.activity.store.net.ApiStoreClient;
import com.tormero.collage.photoeditor.activity.store.net.ApiStoreInterface;
import com.tormero.collage.photoeditor.activity.store.util.DownloadDialog;
import com.tormero.collage.photoeditor.photoselection.GlideEngine;
import com.tormero.collage.photoeditor.utils.Constants;
import com.tormero.collage.photoeditor.utils.DataBinder;
import com.tormero.collage.photoeditor.utils.Helper;
import com.tormero.collage.photoeditor.utils.MyRemoteConfig;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the click listener for the back and retry buttons, and as DownloadActivity's use
 * listener, registered in onCreate, so DownloadActivity can call back into onUse.
 */
public class Pattern_Sticker_Spiral_Template_DownloadActivity extends AppCompatActivity implements View.OnClickListener, DownloadActivity.OnUseListener {

    /**
     * Holds this activity as the Context passed to PictureSelector, ContextCompat and the Helper
     * transitions.
     */
    Activity activity = this;

    private Button retryButton;
    private LinearLayout dataLayout, noDataLayout;

    RecyclerView categoryRecycler, subCategoryRecycler;
    List<ResourceData> resourceList = new ArrayList<>();
    List<CategoryData> categoryList;
    List<SubCategoryData> subCategoryList;
    /**
     * Filled by loadResources from the matching resource entry and sent as the parameter of the
     * category request.
     */
    int resourceId;
    /**
     * pickMode is compared with Constants.editScreenName to decide between returning a result and
     * going on; resultPath is built just before a result is set or the gallery is opened.
     */
    String resourceType, pickMode, resultPath;
    StoreCateAdapter categoryAdapter;
    StoreSubCateAdapter subCategoryAdapter;
    CategoryData selectedCategory;
    SubCategoryData selectedSubCategory;
    /**
     * The selected positions are stored before a download screen opens, so that onUnzipped can
     * refresh just that row afterwards.
     */
    int categoryViewType;
    int selectedCategoryPosition;
    int selectedSubCategoryPosition;
    /**
     * Passed to every StoreSubCateAdapter that loadSubCategories creates; the initial 1 is
     * overwritten by initViews and then by setupLayoutManager.
     */
    int subCategoryLayoutType = 1;
    /**
     * Static, so it holds the blur layout of the most recently created instance; initViews assigns
     * it and onCreate hands it to DownloadDialog.setup.
     */
    public static RelativeLayout blurLayout;

    /**
     * Selection bounds for the picker, chosen per resource type in initViews.
     */
    private int maxSelectNum;
    private int minSelectNum;
    /**
     * Limits the picker to images.
     */
    private int mediaType = PictureMimeType.ofImage();
    private PictureSelectorUIStyle pictureUiStyle;
    List<LocalMedia> selectedMedia;
    private PictureWindowAnimationStyle animationStyle = PictureWindowAnimationStyle.ofDefaultWindowAnimationStyle();

    /**
     * Both -1 values go to the picker unchanged; nothing in this class changes them.
     */
    private int language = -1;
    private int recyclerAnimationMode = -1;


    /**
     * Finds and wires the views, shows resourceType as the toolbar title and chooses the picker's
     * selection limits; it must run after resourceType is read, because the switch throws on a
     * null String.
     */
    private void initViews() {

        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView mTitleView = findViewById(R.id.toolbar_title);
        findViewById(R.id.btn_Back).setOnClickListener(this);
        mTitleView.setText(resourceType);

        dataLayout = findViewById(R.id.llData);
        categoryRecycler = findViewById(R.id.rvCategory);
        subCategoryRecycler = findViewById(R.id.rvSubCategory);

        noDataLayout = findViewById(R.id.llNoData);
        retryButton = findViewById(R.id.btnRetry);
        blurLayout = findViewById(R.id.blur_layout);

        retryButton.setOnClickListener(this);

        // A two-column default that setupLayoutManager, called next in onCreate, replaces for
        // every type other than Spiral.
        subCategoryRecycler.setLayoutManager(new GridLayoutManager(this, 2));
        subCategoryLayoutType = Constants.typeTwoAlt;

        // Spiral, Template and Sticker each allow exactly one image (min 1, max 1); any other name
        // allows between 2 and 18.
        switch (resourceType) {
            case "Spiral":
                maxSelectNum = 1;
                minSelectNum = 1;
                break;
            case "Template":
                maxSelectNum = 1;
                minSelectNum = 1;
                break;
            case "Sticker":
                maxSelectNum = 1;
                minSelectNum = 1;
                break;
            default:
                maxSelectNum = 18;
                minSelectNum = 2;
                break;
        }

    }


    /**
     * First step of the request chain: fetches every resource entry, finds those whose name equals
     * resourceType, stores the id and starts loadCategories. The loop does not stop at a match, so
     * each matching entry starts its own category request with the id stored at that moment.
     */
    public void loadResources() {
        ApiStoreInterface apiService =
                ApiStoreClient.getInstance().getStoreClient(this).create(ApiStoreInterface.class);

        Call<Resource> call = apiService.getResource();

        call.enqueue(new Callback<Resource>() {
            @Override
            public void onResponse(Call<Resource> call, Response<Resource> response) {
                try {
                    // Only HTTP 200 with status "1" goes on; any other reply leaves the screen as
                    // it is, since only onFailure switches to the retry layout.
                    if (response.code() == 200) {
                        Resource data = response.body();
                        if (data != null && data.getStatus().equals("1")) {
                            resourceList = response.body().getResponse();
                            if (resourceList.size() > 0) {
                                for (int i = 0; i < resourceList.size(); i++) {
                                    if (resourceList.get(i).getName().equals(resourceType)) {
                                        resourceType = resourceList.get(i).getName();
                                        resourceId = resourceList.get(i).getId();

                                        loadCategories();
                                    }
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    // An exception thrown while reading the reply is printed and reported to
                    // Crashlytics, and the screen stays as it was.
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            @Override
            public void onFailure(Call<Resource> call, Throwable t) {
                // A transport failure hides the data and shows the retry layout, whose button runs
                // loadResources again.
                dataLayout.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Opens the image picker with the limits from initViews; the picked media reach
     * MyResultCallback.onResult, and a cancel reaches onCancel.
     */
    public void openGallery() {
        PictureSelector.create(activity).openGallery(mediaType)
                .imageEngine(GlideEngine.getInstance())
                .setPictureUIStyle(pictureUiStyle)
                .setPictureWindowAnimationStyle(animationStyle)
                .isWeChatStyle(true)
                .isUseCustomCamera(false)
                .setLanguage(language)
                .isPageStrategy(false)
                .setRecyclerAnimationMode(recyclerAnimationMode)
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
                .selectionMode(PictureConfig.MULTIPLE)
                .isSingleDirectReturn(true)
                .isPreviewImage(true)
                .isZoomAnim(true)
                .synOrAsy(false)
                .cutOutQuality(90)
                .minimumCompressSize(100)
                .forResult(new MyResultCallback(selectedMedia));
    }

    /**
     * Second step of the chain: loads the categories of resourceId. The first category's
     * hassubcategory flag decides the layout of the whole list: "No" gives a vertical list of
     * typeTwo rows, where opening a row goes to a download screen; any other value gives a
     * horizontal strip of typeOne rows, and the first category is opened at once.
     */
    public void loadCategories() {
        ApiStoreInterface apiService =
                ApiStoreClient.getInstance().getStoreClient(this).create(ApiStoreInterface.class);

        Call<Category> call = apiService.getCategory(String.valueOf(resourceId));

        call.enqueue(new Callback<Category>() {
            @Override
            public void onResponse(Call<Category> call, Response<Category> response) {
                try {
                    if (response.code() == 200) {
                        Category data = response.body();
                        if (data != null && data.getStatus().equals("1")) {
                            categoryList = response.body().getResponse();
                            if (categoryList.size() > 0) {
                                if (categoryList != null) {
                                    if (categoryList.get(0).getHassubcategory().equals("No")) {
                                        categoryAdapter = new StoreCateAdapter(Pattern_Sticker_Spiral_Template_DownloadActivity.this, resourceType, categoryList, categoryListener, Constants.typeTwo);
                                        categoryRecycler.setLayoutManager(new LinearLayoutManager(Pattern_Sticker_Spiral_Template_DownloadActivity.this, RecyclerView.VERTICAL, false));
                                    } else {
                                        categoryAdapter = new StoreCateAdapter(Pattern_Sticker_Spiral_Template_DownloadActivity.this, resourceType, categoryList, categoryListener, Constants.typeOne);
                                        categoryRecycler.setLayoutManager(new LinearLayoutManager(Pattern_Sticker_Spiral_Template_DownloadActivity.this, RecyclerView.HORIZONTAL, false));
                                        // Opening position 0 right away fills the subcategory list
                                        // without a tap and makes selectedCategoryPosition 0.
                                        categoryListener.onOpenCategory(categoryList.get(0), Constants.typeOne, 0);
                                    }
                                    categoryRecycler.setHasFixedSize(true);
                                    categoryRecycler.setAdapter(categoryAdapter);
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            @Override
            public void onFailure(Call<Category> call, Throwable t) {
                // Same retry layout as a failed resource request.
                dataLayout.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Starts the chain only when DataBinder reports a network; otherwise it shows the retry layout
     * straight away.
     */
    public void loadInitialData() {

        if (DataBinder.isNetworkAvailable(this)) {
            dataLayout.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
            loadResources();
        } else {
            dataLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Third step: loads the subcategories of one category and replaces the adapter with a new one
     * built with subCategoryLayoutType, so the rows match the layout manager that
     * setupLayoutManager chose. An empty reply keeps the previous adapter and its rows.
     */
    public void loadSubCategories(String categoryId) {
        ApiStoreInterface apiService =
                ApiStoreClient.getInstance().getStoreClient(this).create(ApiStoreInterface.class);

        final Call<SubCategory> call = apiService.getSubCategory(categoryId);

        call.enqueue(new Callback<SubCategory>() {
            @Override
            public void onResponse(Call<SubCategory> call, Response<SubCategory> response) {
                try {
                    if (response.code() == 200) {
                        SubCategory data = response.body();
                        if (data != null && data.getStatus().equals("1")) {
                            subCategoryList = response.body().getResponse();
                            if (subCategoryList.size() > 0) {
                                if (subCategoryList != null) {
                                    subCategoryAdapter = new StoreSubCateAdapter(Pattern_Sticker_Spiral_Template_DownloadActivity.this, subCategoryLayoutType, resourceType, subCategoryList, subCategoryListener);
                                    subCategoryRecycler.setAdapter(subCategoryAdapter);
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            @Override
            public void onFailure(Call<SubCategory> call, Throwable t) {
                // Same retry layout as a failed resource request.
                dataLayout.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Maps each picked item to its real path, keeping the picker's order; an empty list gives an
     * empty list.
     */
    ArrayList<String> getMediaPaths(List<LocalMedia> result) {
        ArrayList<String> mediaPaths = new ArrayList<>();
        for (int i = 0; i < result.size(); i++) {
            mediaPaths.add(result.get(i).getRealPath());
        }
        return mediaPaths;
    }

    /**
     * Receives the picker's result. The constructor stores the given list in the activity's
     * selectedMedia field, and onResult replaces it with the list that was picked.
     */
    private class MyResultCallback implements OnResultCallbackListener<LocalMedia> {

        public MyResultCallback(List<LocalMedia> list) {
            selectedMedia = list;
        }

        @Override
        public void onResult(List<LocalMedia> result) {

            // Fill in missing dimensions for images and videos
            for (LocalMedia media : result) {
                // A width or height of 0 is filled in by reading the file itself, with the image
                // size reader or the video size reader chosen by mime type.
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

            //Set Media Data
            selectedMedia = result;

            ArrayList<String> paths = getMediaPaths(result);
            // Only Spiral acts on the pick; with its limit of one image, paths.get(0) is that
            // image. Template, Sticker and other types do nothing here.
            if (paths != null && paths.size() >= 1) {
                switch (resourceType) {
                    case "Spiral":
                        Intent intent = new Intent(activity, StillCutPhotoActivity.class);
                        intent.putExtra("New", "New");
                        // resultPath was set in onUseSubCate just before the gallery was
                        // opened.
                        intent.putExtra(Constants.effectPathKey, resultPath);
                        intent.putExtra("Path",paths.get(0));
                        startActivity(intent);
                        // The store screen closes after the editor is started, so the editor
                        // replaces it in the back stack.
                        finish();
                        Helper.slideLeftTransition(activity);
                        break;
                    case "Template":
                        break;
                    case "Sticker":
                        break;
                    default:
                        break;
                }

            }

        }

        @Override
        public void onCancel() {
            // A cancel only logs; the store list stays open.
            Log.i("PictureSelectorTag", "PictureSelector Cancel");
        }
    }


    /**
     * Handles category rows: onUseCategory returns the category name as the effect path, only in
     * edit-screen mode, and onOpenCategory either loads subcategories or opens DownloadActivity.
     */
    StoreCateAdapter.onSelectCategoryListener categoryListener = new StoreCateAdapter.onSelectCategoryListener() {
        @Override
        public void onUseCategory(CategoryData category) {
            if (pickMode.equals(Constants.editScreenName)) {
                resultPath = category.getName();
                Intent resultIntent = new Intent();
                resultIntent.putExtra(Constants.fromExtraKey, Constants.storeDownloadAction);
                resultIntent.putExtra(Constants.effectPathKey, resultPath);
                setResult(Activity.RESULT_OK, resultIntent);
                finish();
            }
        }


        @Override
        public void onOpenCategory(CategoryData category, int viewType, int position) {
            // Stores the selection first, because onUnzipped later refreshes the row at
            // selectedCategoryPosition.
            selectedCategory = category;
            categoryViewType = viewType;
            selectedCategoryPosition = position;
            if (viewType == Constants.typeOne) {
                //Load Sub Categories
                loadSubCategories(String.valueOf(category.getId()));
            } else {
                // Only the pattern and sticker types open a download screen from a category; any
                // other type does nothing for a non-typeOne category.
                if (resourceType.equals(Constants.patternName) || resourceType.equals(Constants.stickerName)) {
                    Intent intent = new Intent(Pattern_Sticker_Spiral_Template_DownloadActivity.this, DownloadActivity.class);
                    intent.putExtra("WHERE", "SINGLE_RES");
                    intent.putExtra(Constants.fromExtraKey, Constants.categoryName);
                    // DownloadActivity gets its data through static fields, not intent extras, so
                    // they are all set before startActivity; subCategory is cleared so a value
                    // from an earlier subcategory open is not carried over.
                    DownloadActivity.categoryType = resourceType;
                    DownloadActivity.category = category;
                    DownloadActivity.subCategory = null;
                    DownloadActivity.displayTitle = category.getName();
                    // The banner is the category image base URL followed by the folder, "/thumb/"
                    // and the secondary image; for folder "abc" and image "x.png" that is the base
                    // followed by "abc/thumb/x.png".
                    DownloadActivity.bannerUrl = Constants.categoryImageBaseUrl + category.getFolderName() + "/thumb/" + category.getSeconryImage();
                    DownloadActivity.downloadCompleteListener = downloadListener;
                    startActivity(intent);
                    Helper.slideLeftTransition(activity);
                }
            }
        }
    };

    /**
     * Handles subcategory rows: use, download and plain taps.
     */
    StoreSubCateAdapter.onSelectSubCateListener subCategoryListener = new StoreSubCateAdapter.onSelectSubCateListener() {
        @Override
        public void onUseSubCate(SubCategoryData subCategoryData) {
            // In edit-screen mode each of the three types sets a result and finishes. Spiral and
            // Template return the file path getFilesDir()/type/category/primary image, for example
            // ".../files/Spiral/Waves/a.png"; Sticker returns the subcategory title instead.
            // Spiral's result carries no fromExtraKey, while Template and Sticker add
            // storeDownloadAction.
            switch (resourceType) {
                case "Spiral":
                    if (pickMode.equals(Constants.editScreenName)) {
                        resultPath = getFilesDir() + "/" + resourceType + "/" + subCategoryData.getCategoryName() + "/" + subCategoryData.getPrimaryImage();
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra(Constants.effectPathKey, resultPath);
                        setResult(Activity.RESULT_OK, resultIntent);
                        finish();
                        Helper.slideRightTransition(activity);
                        return;
                    }
                    break;
                case "Template":
                    if (pickMode.equals(Constants.editScreenName)) {
                        resultPath = getFilesDir() + "/" + resourceType + "/" + subCategoryData.getCategoryName() + "/" + subCategoryData.getPrimaryImage();
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra(Constants.fromExtraKey, Constants.storeDownloadAction);
                        resultIntent.putExtra(Constants.effectPathKey, resultPath);
                        setResult(Activity.RESULT_OK, resultIntent);
                        finish();
                        Helper.slideRightTransition(activity);
                        return;
                    }
                    break;
                case "Sticker":
                    if (pickMode.equals(Constants.editScreenName)) {
                        resultPath = subCategoryData.getTitle();
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra(Constants.fromExtraKey, Constants.storeDownloadAction);
                        resultIntent.putExtra(Constants.effectPathKey, resultPath);
                        setResult(Activity.RESULT_OK, resultIntent);
                        finish();
                        Helper.slideRightTransition(activity);
                        return;
                    }
                    break;
            }

            //go to gallery for select image and then go to spiral activity
            resultPath = getFilesDir() + "/" + resourceType + "/" + subCategoryData.getCategoryName() + "/" + subCategoryData.getPrimaryImage();
            openGallery();
        }

        @Override
        public void onDownloadSubCate(SubCategoryData subCategoryData, int position) {

            // The position is stored so that onUnzipped can refresh this row once the download
            // finishes.
            selectedSubCategory = subCategoryData;
            selectedSubCategoryPosition = position;
            if (resourceType.equals(Constants.patternName) || resourceType.equals(Constants.stickerName)) {
                Intent intent = new Intent(Pattern_Sticker_Spiral_Template_DownloadActivity.this, DownloadActivity.class);
                intent.putExtra("WHERE", "SINGLE_RES");
                intent.putExtra(Constants.fromExtraKey, Constants.subcategoryName);
                DownloadActivity.categoryType = resourceType;
                DownloadActivity.category = null;
                DownloadActivity.subCategory = selectedSubCategory;
                DownloadActivity.displayTitle = subCategoryData.getTitle();
                // Pattern and sticker banners use the secondary image under "/banner/"; the dialog
                // branch below uses the primary image under the same folder.
                DownloadActivity.bannerUrl = Constants.subcategoryImageBaseUrl + subCategoryData.getFolderName() + "/banner/" + subCategoryData.getSeconryImage();
                DownloadActivity.downloadCompleteListener = downloadListener;
                startActivity(intent);
                Helper.slideLeftTransition(activity);
            } else {
                // Other types download inside a dialog instead of a new screen;
                // dialogDownloadListener refreshes the list when it finishes.
                DownloadDialog.getInstance().showDownloadDialog(resourceType, null, selectedSubCategory, "subCategory", subCategoryData.getTitle(), Constants.subcategoryImageBaseUrl + subCategoryData.getFolderName() + "/banner/" + subCategoryData.getPrimaryImage(), dialogDownloadListener);
            }
        }

        @Override
        public void onItemClick(SubCategoryData subCategoryData, int position) {
            // Same as the download path for pattern and sticker; for other types a tap only
            // records the selection.
            selectedSubCategory = subCategoryData;
            selectedSubCategoryPosition = position;
            if (resourceType.equals(Constants.patternName) || resourceType.equals(Constants.stickerName)) {
                Intent intent = new Intent(Pattern_Sticker_Spiral_Template_DownloadActivity.this, DownloadActivity.class);
                intent.putExtra("WHERE", "SINGLE_RES");
                intent.putExtra(Constants.fromExtraKey, Constants.subcategoryName);
                DownloadActivity.categoryType = resourceType;
                DownloadActivity.category = null;
                DownloadActivity.subCategory = selectedSubCategory;
                DownloadActivity.displayTitle = subCategoryData.getTitle();
                DownloadActivity.bannerUrl = Constants.subcategoryImageBaseUrl + subCategoryData.getFolderName() + "/banner/" + subCategoryData.getSeconryImage();
                DownloadActivity.downloadCompleteListener = downloadListener;
                startActivity(intent);
                Helper.slideLeftTransition(activity);
            }
        }
    };

    /**
     * Receives events from DownloadActivity: onReady closes this store screen, and onUnzipped
     * redraws just the row stored before DownloadActivity was opened.
     */
    DownloadActivity.onDownloadComplete downloadListener = new DownloadActivity.onDownloadComplete() {
        @Override
        public void onReady() {
            finish();
        }

        @Override
        public void onUnzipped(boolean isCategory) {
            if (isCategory) {
                // categoryAdapter exists by then, because a category can only be opened after
                // loadCategories has created it.
                categoryAdapter.notifyItemChanged(selectedCategoryPosition);
            } else {
                subCategoryAdapter.notifyItemChanged(selectedSubCategoryPosition);
            }
        }
    };

    /**
     * The dialog callback carries no position, so the whole subcategory list is redrawn.
     */
    DownloadDialog.onDownloadComplete dialogDownloadListener = new DownloadDialog.onDownloadComplete() {
        @Override
        public void onDialogDownloadFinished() {
            subCategoryAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide runs after super, so it applies to the screen that is closing.
        Helper.slideRightTransition(activity);
    }

    @Override
    public void onClick(View view) {
        // Retry checks the network again and restarts the chain from loadResources; without a
        // network only a toast is shown.
        if (view == retryButton) {
            if (DataBinder.isNetworkAvailable(Pattern_Sticker_Spiral_Template_DownloadActivity.this)) {
                dataLayout.setVisibility(View.VISIBLE);
                noDataLayout.setVisibility(View.GONE);
                Toast.makeText(Pattern_Sticker_Spiral_Template_DownloadActivity.this, "Please Wait..", Toast.LENGTH_SHORT).show();
                loadResources();
            } else {
                Toast.makeText(Pattern_Sticker_Spiral_Template_DownloadActivity.this, "请检查网络连接！", Toast.LENGTH_SHORT).show();
            }
        }
        // Handled apart from the retry check, so the back button works on both the data and the
        // retry layouts.
        if (view.getId() == R.id.btn_Back)
            onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pattern_sticker_template_spiral_download);
        if (getIntent() != null) {
            // Both extras are needed: resourceType drives the type switches and the title, and
            // pickMode is dereferenced with equals in every selection handler.
            resourceType = getIntent().getStringExtra(Constants.resNameKey);
            pickMode = getIntent().getStringExtra(Constants.fromExtraKey);
        } else {
            Toast.makeText(this, "Something Went Wrong", Toast.LENGTH_SHORT).show();
            finish();
            Helper.slideRightTransition(activity);
        }
        // Order matters. initViews finds the recyclers that setupLayoutManager configures, and it
        // assigns blurLayout, which DownloadDialog.setup reads two lines later. Both switches need
        // a non-null resourceType, because a switch on a null String throws NullPointerException.
        initViews();
        setupLayoutManager(resourceType);
        loadInitialData();
        DownloadDialog.getInstance().setup(this, blurLayout);

        //Open Gallery Config
        pictureUiStyle = PictureSelectorUIStyle.ofDefaultStyle();
        // Registers this activity with DownloadActivity so that its use action arrives in onUse.
        DownloadActivity.setUseListener(this);
    }

    /**
     * Picks the subcategory layout and the matching row type for the adapter: Spiral gets a
     * two-column grid (typeTwoAlt), Template a two-column staggered grid with no gap handling
     * (typeThree), and Sticker or any other type a vertical list (typeOneAlt). It must run before
     * loadSubCategories builds an adapter, which onCreate ensures by calling it before
     * loadInitialData.
     */
    public void setupLayoutManager(String type) {
        switch (type) {
            case "Spiral":
                subCategoryRecycler.setLayoutManager(new GridLayoutManager(this, 2));
                subCategoryLayoutType = Constants.typeTwoAlt;
                break;
            case "Template":
                StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                manager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
                subCategoryRecycler.setHasFixedSize(true);
                subCategoryRecycler.setLayoutManager(manager);
                subCategoryLayoutType = Constants.typeThree;
                break;
            default:
                subCategoryRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
                subCategoryLayoutType = Constants.typeOneAlt;
                break;
        }
    }

    @Override
    public void onUse(String categoryType, String type, CategoryData category, SubCategoryData subCategory) {
        // resourceType is overwritten before dispatch, so the type switch in onUseSubCate
        // and the path built from it follow DownloadActivity's category type, not the intent's.
        resourceType = categoryType;
        // A type equal to Constants.categoryName goes to the category handler; any other value is
        // treated as a subcategory.
        if (type.equals(Constants.categoryName)) {
            categoryListener.onUseCategory(category);
        } else {
            subCategoryListener.onUseSubCate(subCategory);
        }
    }
}
