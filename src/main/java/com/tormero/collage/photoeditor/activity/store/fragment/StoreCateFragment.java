/*
 * Shows one store section, chosen by the store type and resource id in the fragment arguments: it
 * loads categories from the store API, and subcategories when a category has them, into two
 * RecyclerViews. Taps on a category or subcategory either load its subcategories, hand it to
 * DownloadActivity through that activity's static fields, or open a download dialog. "Use" taps
 * record selectedName and open the PictureSelector gallery. MyResultCallback then routes the
 * chosen paths to an editing screen picked by the store type and finishes the host activity. The
 * selected positions are shared with the download callbacks so that only the affected row is
 * redrawn.
 */
package com.tormero.collage.photoeditor.activity.store.fragment;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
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
import com.tormero.collage.photoeditor.activity.editor.EditorActivity;
import com.tormero.collage.photoeditor.activity.pip.PIPActivity;
import com.tormero.collage.photoeditor.activity.spiral.StillCutPhotoActivity;
import com.tormero.collage.photoeditor.activity.store.activity.DownloadActivity;
import com.tormero.collage.photoeditor.activity.store.activity.StoreActivity;
import com.tormero.collage.photoeditor.activity.store.adapter.StoreCateAdapter;
import com.tormero.collage.photoeditor.activity.store.adapter.StoreSubCateAdapter;
import com.tormero.collage.photoeditor.activity.store.model.Category;
import com.tormero.collage.photoeditor.activity.store.model.CategoryData;
import com.tormero.collage.photoeditor.activity.store.model.SubCategory;
import com.tormero.collage.photoeditor.activity.store.model.SubCategoryData;
import com.tormero.collage.photoeditor.activity.store.net.ApiStoreClient;
import com.tormero.collage.photoeditor.activity.store.net.ApiStoreInterface;
import com.tormero.collage.photoeditor.activity.store.util.DownloadDialog;
import com.tormero.collage.photoeditor.col.PhotoCollageActivity;
import com.tormero.collage.photoeditor.photoselection.GlideEngine;
import com.tormero.collage.photoeditor.utils.Constants;
import com.tormero.collage.photoeditor.utils.MyRemoteConfig;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StoreCateFragment extends Fragment {
    /**
     * Only images are offered in the gallery; this value goes straight into openGallery.
     */
    private int mediaType = PictureMimeType.ofImage();
    /**
     * The selection limits and mode are set in onCreateView from storeType; for a store type not
     * listed there they stay 0.
     */
    private int maxSelectNum;
    private int minSelectNum;
    private int selectionMode;
    private PictureSelectorUIStyle pictureUiStyle;
    /**
     * Replaced by the MyResultCallback constructor when the gallery opens, and by onResult once
     * media has been picked.
     */
    List<LocalMedia> selectedMedia;
    private PictureWindowAnimationStyle windowAnimationStyle= PictureWindowAnimationStyle.ofDefaultWindowAnimationStyle();
    private int language = -1;

    private int recyclerAnimationMode = -1;
    /**
     * storeType drives the subcategory layout, the gallery limits and the screen the result is
     * sent to. resId is sent as a string to getCategory.
     */
    String storeType;
    int resId;
    RecyclerView categoryRecyclerView;
    RecyclerView subCategoryRecyclerView;
    List<CategoryData> categories;
    List<SubCategoryData> subCategories;
    StoreCateAdapter categoryAdapter;
    StoreSubCateAdapter subCategoryAdapter;
    /**
     * The positions recorded with these selections let downloadCompleteListener refresh just the
     * row that was downloaded.
     */
    CategoryData selectedCategory;
    SubCategoryData selectedSubCategory;
    int selectedCategoryType, selectedCategoryPosition, selectedSubCategoryPosition;
    /**
     * Set by the "use" callbacks just before openPictureSelector and forwarded as the
     * effectPathKey extra. For stickers and categories it is a name, and for other subcategories
     * it is a local file path.
     */
    String selectedName;
    /**
     * Replaced by setupLayoutManager before any subcategory adapter is built, so this 1 only holds
     * until onCreateView runs.
     */
    int subCategoryLayoutType = 1;

    /**
     * Both values go into the arguments bundle under the same keys that onCreateView reads back,
     * so the fragment keeps them when the system recreates it.
     */
    public static StoreCateFragment newInstance(String storeType, int resId) {
        StoreCateFragment fragment = new StoreCateFragment();
        Bundle bundle = new Bundle();
        bundle.putString(Constants.resNameKey, storeType);
        bundle.putInt("ResID", resId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_store_cate, container, false);
        if (getArguments() != null) {
            storeType = getArguments().getString(Constants.resNameKey);
            resId = getArguments().getInt("ResID");
        } else {
            Toast.makeText(getContext(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
        // Both RecyclerViews must be looked up before setupLayoutManager and loadCategories, which
        // use them. The category request is asynchronous, so the list fills in later.
        categoryRecyclerView = view.findViewById(R.id.rvCategory);
        subCategoryRecyclerView = view.findViewById(R.id.rvSubCategory);
        setupLayoutManager(storeType);
        loadCategories();
        // Binds the shared DownloadDialog to this host activity, so dialog downloads started from
        // the subcategory list show there.
        DownloadDialog.getInstance().setup(getActivity(), StoreActivity.dialogConfig);
        pictureUiStyle = PictureSelectorUIStyle.ofDefaultStyle();
        // Pattern allows between 2 and 18 images for the collage. Template, Spiral and Sticker
        // allow exactly one, even though multiple mode is kept.
        switch (storeType) {
            case "Pattern":
                maxSelectNum = 18;
                minSelectNum = 2;
                selectionMode = PictureConfig.MULTIPLE;
                break;
            case "Template":
            case "Spiral":
            case "Sticker":
                minSelectNum = 1;
                maxSelectNum = 1;
                selectionMode = PictureConfig.MULTIPLE;
                break;
        }

        return view;
    }

    StoreCateAdapter.onSelectCategoryListener categoryListener = new StoreCateAdapter.onSelectCategoryListener() {
        @Override
        public void onUseCategory(CategoryData item) {
            selectedName = item.getName();
            openPictureSelector();
        }

        @Override
        public void onOpenCategory(CategoryData item, int type, int position) {
            selectedCategory = item;
            selectedCategoryType = type;
            selectedCategoryPosition = position;
            // typeOne is the mode loadCategories uses when categories have subcategories. Opening
            // such a category fetches its subcategories by id, which replaces the lower list.
            if (type == Constants.typeOne) {
                loadSubCategories(String.valueOf(item.getId()));
            } else if (storeType.equals(Constants.patternName) || storeType.equals(Constants.stickerName)) {
                Intent intent = new Intent(getActivity(), DownloadActivity.class);
                intent.putExtra(Constants.fromExtraKey, Constants.categoryName);
                DownloadActivity.categoryType = storeType;
                DownloadActivity.category = item;
                DownloadActivity.subCategory = null;
                DownloadActivity.displayTitle = item.getName();
                // The thumbnail banner is the base URL plus folder, "/thumb/" and the secondary
                // image; for example, folder "cats" and image "b.png" give base +
                // "cats/thumb/b.png".
                DownloadActivity.bannerUrl = Constants.categoryImageBaseUrl + item.getFolderName() + "/thumb/" + item.getSeconryImage();
                DownloadActivity.downloadCompleteListener = downloadCompleteListener;
                startActivity(intent);
            } else {
                Toast.makeText(getActivity(), "TOAss", Toast.LENGTH_SHORT).show();
            }
        }
    };

    StoreSubCateAdapter.onSelectSubCateListener subCategoryListener = new StoreSubCateAdapter.onSelectSubCateListener() {
        @Override
        public void onUseSubCate(SubCategoryData item) {
            // Stickers are identified by title. Every other type gets an absolute path built as
            // filesDir/storeType/categoryName/primaryImage, for example
            // .../files/Spiral/Cat1/a.png, where the downloaded content is expected.
            if (storeType.equals(Constants.stickerName)) {
                selectedName = item.getTitle();
            } else {
                selectedName = getContext().getFilesDir() + "/" + storeType + "/" + item.getCategoryName() + "/" + item.getPrimaryImage();
            }
            openPictureSelector();
        }

        @Override
        public void onItemClick(SubCategoryData item, int position) {
            // The selection is always recorded, but only pattern and sticker items open
            // DownloadActivity on a plain click; other types do nothing further here.
            selectedSubCategory = item;
            selectedSubCategoryPosition = position;
            if (storeType.equals(Constants.patternName) || storeType.equals(Constants.stickerName)) {
                Intent intent = new Intent(getActivity(), DownloadActivity.class);
                intent.putExtra(Constants.fromExtraKey, Constants.subcategoryName);
                DownloadActivity.categoryType = storeType;
                DownloadActivity.category = null;
                DownloadActivity.subCategory = selectedSubCategory;
                DownloadActivity.displayTitle = item.getTitle();
                DownloadActivity.bannerUrl = Constants.subcategoryImageBaseUrl + item.getFolderName() + "/banner/" + item.getSeconryImage();
                DownloadActivity.downloadCompleteListener = downloadCompleteListener;
                startActivity(intent);
            }
        }

        @Override
        public void onDownloadSubCate(SubCategoryData item, int position) {
            // Patterns and stickers go to DownloadActivity exactly as onItemClick does. Other
            // types download in place through DownloadDialog, whose banner uses the primary image
            // rather than the secondary one.
            selectedSubCategory = item;
            selectedSubCategoryPosition = position;
            if (storeType.equals(Constants.patternName) || storeType.equals(Constants.stickerName)) {
                Intent intent = new Intent(getActivity(), DownloadActivity.class);
                intent.putExtra(Constants.fromExtraKey, Constants.subcategoryName);
                DownloadActivity.categoryType = storeType;
                DownloadActivity.category = null;
                DownloadActivity.subCategory = selectedSubCategory;
                DownloadActivity.displayTitle = item.getTitle();
                DownloadActivity.bannerUrl = Constants.subcategoryImageBaseUrl + item.getFolderName() + "/banner/" + item.getSeconryImage();
                DownloadActivity.downloadCompleteListener = downloadCompleteListener;
                startActivity(intent);
            } else {
                DownloadDialog.getInstance().showDownloadDialog(storeType, null, selectedSubCategory, "subCategory", item.getTitle(), Constants.subcategoryImageBaseUrl + item.getFolderName() + "/banner/" + item.getPrimaryImage(), dialogDownloadListener);
            }
        }
    };
    /**
     * Receives DownloadActivity's completion events. onUnzipped uses the stored position to redraw
     * only the downloaded row, and isCategory selects which adapter that row belongs to; onReady
     * closes the host activity.
     */
    DownloadActivity.onDownloadComplete downloadCompleteListener = new DownloadActivity.onDownloadComplete() {
        @Override
        public void onUnzipped(boolean isCategory) {
            if (isCategory) {
                categoryAdapter.notifyItemChanged(selectedCategoryPosition);
            } else {
                subCategoryAdapter.notifyItemChanged(selectedSubCategoryPosition);
            }
        }

        @Override
        public void onReady() {
            getActivity().finish();
        }
    };

    /**
     * The dialog path redraws the whole subcategory list rather than a single row, so the
     * downloaded state shows on every item.
     */
    DownloadDialog.onDownloadComplete dialogDownloadListener = new DownloadDialog.onDownloadComplete() {
        @Override
        public void onDialogDownloadFinished() {
            subCategoryAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Opens the gallery with the limits and mode set in onCreateView, portrait only and four
     * thumbnails per row. The picked media is delivered to a new MyResultCallback, which carries
     * on from there.
     */
    public void openPictureSelector() {
        PictureSelector.create(getActivity())
                .openGallery(mediaType)
                .imageEngine(GlideEngine.getInstance())
                .setPictureUIStyle(pictureUiStyle)
                .setPictureWindowAnimationStyle(windowAnimationStyle)// 相册启动退出动画
                .isWeChatStyle(true)// 是否开启微信图片选择风格
                .isUseCustomCamera(false)
                .setLanguage(language)// Set the language in which the screen is displayed
                .isPageStrategy(false)// Pagination mode.
                .setRecyclerAnimationMode(recyclerAnimationMode)
                .isWithVideoImage(true)// Display pictures and videos.
                .isMaxSelectEnabledMask(true)
                .setCaptureLoadingColor(ContextCompat.getColor(getActivity(), R.color.app_color_blue))
                .maxSelectNum(maxSelectNum)// maximum selection.
                .minSelectNum(minSelectNum)// minimum selection.
                .maxVideoSelectNum(1)// video maximum selection.
                .imageSpanCount(4)// Every row display
                .isReturnEmpty(false)// When the selection is zero, is clicked to return the callback.
                .isAndroidQTransform(true)
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .isOriginalImageControl(false)
                .selectionMode(selectionMode)
                .isSingleDirectReturn(true)
                .isPreviewImage(true)
                .isZoomAnim(true)
                .synOrAsy(false)
                .cutOutQuality(90)
                .minimumCompressSize(100)
                .forResult(new MyResultCallback(selectedMedia));
    }

    /**
     * Collects each item's real path in selection order; an empty selection yields an empty list.
     */
    ArrayList<String> extractPaths(List<LocalMedia> result) {
        ArrayList<String> arrayList = new ArrayList<>();
        for (int i = 0; i < result.size(); i++) {
            arrayList.add(result.get(i).getRealPath());
        }
        return arrayList;
    }

    /**
     * Fetches the categories for resId asynchronously. The list is used only when the reply is
     * HTTP 200, has a body, has status "1" and has at least one entry. A network failure is
     * ignored, and exceptions while building the list are printed and reported to Crashlytics.
     */
    public void loadCategories() {
        ApiStoreInterface apiStoreInterface = ApiStoreClient.getInstance().getStoreClient(getContext()).create(ApiStoreInterface.class);
        Call<Category> callList = apiStoreInterface.getCategory(String.valueOf(resId));
        callList.enqueue(new Callback<Category>() {
            @Override
            public void onResponse(Call<Category> call, Response<Category> response) {
                try {
                    if (response.code() == 200) {
                        if (response.body() != null) {
                            if (response.body().getStatus().equals("1")) {
                                categories = response.body().getResponse();
                                if (categories.size() > 0) {
                                    if (categories != null) {
                                        // The first category decides for the whole list. "No"
                                        // means the categories are used directly, shown as a
                                        // vertical list in typeTwo mode. Anything else shows a
                                        // horizontal strip in typeOne mode and opens category 0 at
                                        // once, so its subcategories fill the lower list without a
                                        // tap.
                                        if (categories.get(0).getHassubcategory().equals("No")) {
                                            categoryAdapter = new StoreCateAdapter(getContext(), storeType, categories, categoryListener, Constants.typeTwo);
                                            categoryRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
                                        } else {
                                            categoryAdapter = new StoreCateAdapter(getContext(), storeType, categories, categoryListener, Constants.typeOne);
                                            categoryRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
                                            categoryListener.onOpenCategory(categories.get(0), Constants.typeOne, 0);
                                        }
                                        categoryRecyclerView.setHasFixedSize(true);
                                        categoryRecyclerView.setAdapter(categoryAdapter);
                                    }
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

            }
        });
    }

    /**
     * parent is the category id as a string. Each successful reply builds a new adapter and
     * replaces the old one; the layout manager set by setupLayoutManager stays in place. An empty
     * or failed reply leaves the previous list showing.
     */
    public void loadSubCategories(String parent) {
        ApiStoreInterface apiStoreInterface = ApiStoreClient.getInstance().getStoreClient(getContext()).create(ApiStoreInterface.class);
        Call<SubCategory> callList = apiStoreInterface.getSubCategory(parent);
        callList.enqueue(new Callback<SubCategory>() {
            @Override
            public void onResponse(Call<SubCategory> call, Response<SubCategory> response) {
                try {
                    if (response.code() == 200) {
                        if (response.body() != null) {
                            if (response.body().getStatus().equals("1")) {
                                subCategories = response.body().getResponse();
                                if (subCategories.size() > 0) {
                                    if (subCategories != null) {
                                        subCategoryAdapter = new StoreSubCateAdapter(getContext(), subCategoryLayoutType, storeType, subCategories, subCategoryListener);
                                        subCategoryRecyclerView.setAdapter(subCategoryAdapter);
                                    }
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

            }
        });
    }

    private class MyResultCallback implements OnResultCallbackListener<LocalMedia> {

        /**
         * Sets the fragment's selectedMedia to the list passed in when the gallery opens.
         */
        public MyResultCallback(List<LocalMedia> list) {
            selectedMedia = list;
        }

        /**
         * return LocalMedia result.
         */
        @Override
        public void onResult(List<LocalMedia> result) {
            // num stays -1 when storeType matches none of the cases below, and then no screen is
            // opened.
            Integer num = -1;
            for (LocalMedia media : result) {
                // When the gallery reports a zero width or height, the size is read from the file
                // itself. Images and videos use different readers, and media of other types keeps
                // its zero size.
                if (media.getWidth() == 0 || media.getHeight() == 0) {
                    if (PictureMimeType.isHasImage(media.getMimeType())) {
                        MediaExtraInfo imageSize = MediaUtils.getImageSize(media.getPath());
                        media.setWidth(imageSize.getWidth());
                        media.setHeight(imageSize.getHeight());
                    } else if (PictureMimeType.isHasVideo(media.getMimeType())) {
                        MediaExtraInfo videoSize = MediaUtils.getVideoSize(PictureAppMaster.getInstance().getAppContext(), media.getPath());
                        media.setWidth(videoSize.getWidth());
                        media.setHeight(videoSize.getHeight());
                    }
                }

            }
            selectedMedia = result;
            ArrayList<String> arrPath = extractPaths(result);
            if (arrPath != null) {
                // At least one path is needed, since the Spiral and Sticker routes read the first
                // one.
                if (arrPath.size() >= 1) {
                    // Maps the store type to a route: Spiral 0, Template 1, Sticker 2, Pattern 3.
                    switch (storeType) {
                        case "Spiral":
                            num = 0;
                            break;
                        case "Template":
                            num = 1;
                            break;
                        case "Sticker":
                            num = 2;
                            break;
                        case "Pattern":
                            num = 3;
                            break;
                    }
                    // Spiral and Sticker use only the first path; Template and Pattern pass every
                    // path under "KEY_DATA_RESULT". Each route forwards selectedName as the effect
                    // and finishes the host activity after starting the new screen.
                    switch (num) {
                        case 0:
                            Intent intent = new Intent(getContext(), StillCutPhotoActivity.class);
                            intent.putExtra("New", "New");
                            intent.putExtra(Constants.effectPathKey, selectedName);
                            intent.putExtra("Path", arrPath.get(0));
                            startActivity(intent);
                            getActivity().finish();
                            break;
                        case 1:
                            Intent pipIntent = new Intent(getContext(), PIPActivity.class);
                            pipIntent.putExtra(Constants.fromExtraKey, Constants.storeScreenName);
                            pipIntent.putExtra(Constants.effectPathKey, selectedName);
                            pipIntent.putStringArrayListExtra("KEY_DATA_RESULT", arrPath);
                            startActivity(pipIntent);
                            getActivity().finish();
                            break;
                        case 2:
                            Intent editorIntent = new Intent(getContext(), EditorActivity.class);
                            editorIntent.putExtra(Constants.fromExtraKey, Constants.storeScreenName);
                            editorIntent.putExtra(Constants.effectPathKey, selectedName);
                            // The editor gets the photo through the static Constants.pendingPath
                            // instead of an intent extra, so it is set before startActivity.
                            Constants.pendingPath = arrPath.get(0);
                            startActivity(editorIntent);
                            getActivity().finish();
                            break;
                        case 3:
                            Intent collageIntent = new Intent(getContext(), PhotoCollageActivity.class);
                            collageIntent.putExtra(Constants.fromExtraKey, Constants.storeScreenName);
                            collageIntent.putExtra(Constants.effectPathKey, selectedName);
                            collageIntent.putStringArrayListExtra("KEY_DATA_RESULT", arrPath);
                            startActivity(collageIntent);
                            getActivity().finish();
                            break;
                    }
                }
            }
        }

        /**
         * Cancel
         * return onCancel
         */
        @Override
        public void onCancel() {
            // Cancelling only logs; selectedName and the other selections stay as they were for
            // the next attempt.
            Log.i("PictureSelectorTag", "PictureSelector Cancel");
        }

    }

    /**
     * Gives the subcategory list its layout manager and records the matching item layout type,
     * which loadSubCategories passes to its adapter. Spiral uses a 2-column grid. Template uses a
     * 2-span vertical staggered grid with gap handling turned off. Every other type uses a
     * vertical list.
     */
    public void setupLayoutManager(String resName) {
        switch (resName) {
            case "Spiral":
                subCategoryRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
                subCategoryLayoutType = Constants.typeTwoAlt;
                break;

            case "Template":
                StaggeredGridLayoutManager staggeredManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                staggeredManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
                subCategoryRecyclerView.setHasFixedSize(true);
                subCategoryRecyclerView.setLayoutManager(staggeredManager);
                subCategoryLayoutType = Constants.typeThree;
                break;

            default:
                subCategoryRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
                subCategoryLayoutType = Constants.typeOneAlt;
                break;
        }
    }
}
