/*
 * Shows a full-screen dialog that previews GPUImage filters on a bitmap handed in before the
 * dialog is shown. A category list and a filter list are both built from one list returned by
 * DataBinder. Picking a category scrolls the filter list, and the filter adapter reports indices
 * back through onFilterIndexChanged, which moves the category highlight. Picking a filter builds a
 * GPUImage filter and redraws the preview from the untouched source bitmap, so one filter replaces
 * the last instead of stacking. Save hands the preview's current bitmap to OnFilterSavePhoto and
 * closes the dialog.
 */
package com.tormero.collage.photoeditor.col.fragment;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.tormero.collage.photoeditor.R;
import com.tormero.collage.photoeditor.adapter.FilterMainCategoryAdapter;
import com.tormero.collage.photoeditor.adapter.FilterSubCategoryAdapter;
import com.tormero.collage.photoeditor.model.Filter;
import com.tormero.collage.photoeditor.model.SubCategory;
import com.tormero.collage.photoeditor.utils.DataBinder;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class FilterDialogFragment extends DialogFragment implements FilterMainCategoryAdapter.onSelectCategoryListener, FilterSubCategoryAdapter.subCategoryListener {
    /**
     * The unfiltered source; each filter is applied to this, never to the preview's current image.
     */
    private Bitmap bitmap;
    private RecyclerView categoryList;
    private RecyclerView filterList;
    private FilterMainCategoryAdapter mainCategoryAdapter;
    private FilterSubCategoryAdapter subCategoryAdapter;
    private ImageView previewView;
    /**
     * Called on save with no null check, so it must be set before the user can tap save.
     */
    private OnFilterSavePhoto saveCallback;

    public static FilterDialogFragment newInstance(AppCompatActivity activity, OnFilterSavePhoto onFilterSavePhoto, Bitmap bitmap) {
        FilterDialogFragment fragment = new FilterDialogFragment();
        fragment.setBitmap(bitmap);
        fragment.setSaveCallback(onFilterSavePhoto);
        fragment.show(activity.getSupportFragmentManager(), "FilterDialogFragment");
        return fragment;
    }

    @Override
    public void onCategorySelected(Filter filter, int pos) {
        // Passes the Filter object itself, not pos, so the filter adapter finds the matching place
        // in the shared list.
        subCategoryAdapter.scrollToFilter(filter);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    }

    public void setSaveCallback(OnFilterSavePhoto onFilterSavePhoto) {
        saveCallback = onFilterSavePhoto;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the bitmap and callback fields across configuration changes, since neither is
        // saved to a bundle.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        View root = layoutInflater.inflate(R.layout.filter_layout, viewGroup, false);

        categoryList = root.findViewById(R.id.rvFilterCat);
        filterList = root.findViewById(R.id.rvFilterView);

        // Made each time the view is built; onSubCategorySelected uses it, so no selection may
        // arrive before onCreateView.
        gpuImage = new GPUImage(getActivity());


        // One list backs both adapters, which is what lets onCategorySelected and
        // onFilterIndexChanged map positions between the two lists.
        List<Filter> filters = DataBinder.getFilterList();

        mainCategoryAdapter = new FilterMainCategoryAdapter(getActivity(), filters, this);
        categoryList.setAdapter(mainCategoryAdapter);

        subCategoryAdapter = new FilterSubCategoryAdapter(getActivity(), filters, this);
        filterList.setAdapter(subCategoryAdapter);

        previewView = root.findViewById(R.id.preview);
        // setImageBitmap wraps the bitmap in a BitmapDrawable, and every later preview update goes
        // through setImageBitmap too; the cast in the save handler relies on this.
        previewView.setImageBitmap(bitmap);
        ImageView save = root.findViewById(R.id.imgSave);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends whatever the preview shows: the original bitmap if no filter was picked,
                // otherwise the last filtered result.
                saveCallback.onFilterSaved(((BitmapDrawable) previewView.getDrawable()).getBitmap());
                dismiss();
            }
        });
        root.findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onFilterIndexChanged(int position) {
        // The index reported by the filter adapter is passed on unchanged as the category position
        // to highlight.
        mainCategoryAdapter.setSelectedPosition(position);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
    }

    GPUImage gpuImage;

    @Override
    public void onSubCategorySelected(SubCategory subCategory, int position, boolean fromUser) {
        Bitmap filterBitmap;
        // Position 0 reads no asset. Any other position opens the asset named by getFilterFile and
        // closes it when done; an IOException or an undecodable stream leaves filterBitmap null.
        if (position != 0) {
            try (InputStream stream = requireActivity().getAssets().open(subCategory.getFilterFile())) {
                filterBitmap = BitmapFactory.decodeStream(stream);
            } catch (IOException e) {
                filterBitmap = null;
                e.getMessage();
            }
        } else {
            filterBitmap = null;
        }
        if (position == 0) {
            // Position 0 uses the plain GPUImageFilter, which draws the image unchanged, so
            // picking it brings back the original look.
            gpuImage.setFilter(new GPUImageFilter());
        } else if (subCategory.getFilterNameFull().equals("Tropic")
                || subCategory.getFilterNameFull().equals("Valencia")
                || subCategory.getFilterNameFull().equals("Nashville")
                || subCategory.getFilterNameFull().equals("BW")
                || subCategory.getFilterNameFull().equals("Lomo")
                || subCategory.getFilterNameFull().equals("Autumn")
                || subCategory.getFilterNameFull().equals("Fresh")
        ) {
            // For the seven names listed, createFilter gets index 0 and a null bitmap, so an asset
            // decoded above is not passed on; every other filter gets its list position and the
            // decoded bitmap.
            gpuImage.setFilter(DataBinder.createFilter(getActivity(), 0, null, subCategory.getFilterNameFull()));
        } else {
            gpuImage.setFilter(DataBinder.createFilter(getActivity(), position, filterBitmap, subCategory.getFilterNameFull()));
        }
        // Always starts from the source bitmap, so picking Lomo and then position 0 shows the
        // original image again, not Lomo.
        previewView.setImageBitmap(gpuImage.getBitmapWithFilterApplied(bitmap));
    }

    /**
     * Receives the bitmap that the preview shows at the moment save is tapped.
     */
    public interface OnFilterSavePhoto {
        void onFilterSaved(Bitmap bitmapFilter);
    }
}
