/*
 * Shows a full-screen dialog for cropping a bitmap that is handed in before the dialog is shown.
 * Picking an entry in the horizontal ratio list switches the CropImageView between free and
 * fixed-ratio cropping. The save button starts an asynchronous crop, and onCropImageComplete
 * passes the result to the OnCropPhoto callback and closes the dialog. The bitmap and callback are
 * kept only in fields set by the setters, and the fragment is retained, so they survive activity
 * recreation without being saved to a bundle. setLoading acts on the host activity's window, not
 * on the dialog's.
 */
package com.tormero.collage.photoeditor.col.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormero.collage.photoeditor.R;
import com.tormero.collage.photoeditor.col.adapter.AspectRatioPreviewAdapter;
import com.steelkiwi.cropiwa.AspectRatio;
import com.theartofdev.edmodo.cropper.CropImageView;

public class CropDialogFragment extends DialogFragment implements AspectRatioPreviewAdapter.OnNewSelectedListener, CropImageView.OnCropImageCompleteListener, CropImageView.OnSetImageUriCompleteListener {
    /**
     * Found in onCreateView and found again from the same root in onViewCreated, where the bitmap
     * is loaded into it.
     */
    private CropImageView cropView;
    private Bitmap bitmap;
    /**
     * Must be set before a crop completes, because onCropImageComplete calls it with no null
     * check.
     */
    private OnCropPhoto photoCallback;

    /**
     * Bitmap and callback are set before show is called, so both are in place by the time the view
     * is built.
     */
    public static CropDialogFragment newInstance(AppCompatActivity activity, OnCropPhoto onCropPhoto, Bitmap bitmap) {
        CropDialogFragment fragment = new CropDialogFragment();
        fragment.setBitmap(bitmap);
        fragment.setPhotoCallback(onCropPhoto);
        // show commits a fragment transaction, so the view is built later; callers get back a
        // fragment that is already on its way to the screen and must not call show again.
        fragment.show(activity.getSupportFragmentManager(), "CropDialogFragment");
        return fragment;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setPhotoCallback(OnCropPhoto onCropPhoto) {
        photoCallback = onCropPhoto;
    }

    /**
     * Created in onCreateView; onNewAspectRatioSelected moves its highlight after it updates the
     * crop view.
     */
    AspectRatioPreviewAdapter ratioAdapter;
    /**
     * Null until onCreateView runs, so setLoading must not be called before the view exists.
     */
    private RelativeLayout loadingView;

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Changes the dialog window's attribute object in place, giving the dialog the
        // DialogAnimation style for entering and leaving.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    }

    /**
     * The window ignores touches while the overlay shows. Passing false clears that flag and hides
     * the overlay.
     */
    public void setLoading(boolean loading) {
        if (loading) {
            // The flag goes on the activity's window, so taps are blocked on the whole screen
            // behind the dialog as well.
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            loadingView.setVisibility(View.VISIBLE);
            return;
        }
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        loadingView.setVisibility(View.GONE);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, with its bitmap and callback fields, across configuration changes,
        // since neither is restored from the saved state.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The dialog already exists when onCreateView runs, so its window can be made fullscreen
        // before the layout is inflated.
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        View root = layoutInflater.inflate(R.layout.crop_layout, viewGroup, false);

        ratioAdapter = new AspectRatioPreviewAdapter(getContext());
        ratioAdapter.setListener(this);

        RecyclerView ratioList = root.findViewById(R.id.fixed_ratio_list);
        ratioList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        ratioList.setAdapter(ratioAdapter);

        // Position 0 starts highlighted while the crop itself starts unlocked, set two lines
        // below.
        ratioAdapter.setSelectedPosition(0);
        cropView = root.findViewById(R.id.crop_view);
        cropView.setFixedAspectRatio(false);
        cropView.setOnSetImageUriCompleteListener(this);
        cropView.setOnCropImageCompleteListener(this);

        root.findViewById(R.id.imgSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns at once; the cropped bitmap or an error arrives later through
                // onCropImageComplete, the listener set above.
                cropView.getCroppedImageAsync();
            }
        });
        loadingView = root.findViewById(R.id.loadingView);
        // The overlay starts hidden, so the window stays touchable until setLoading(true) is
        // called.
        loadingView.setVisibility(View.GONE);
        root.findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Runs in onStart, once the dialog window is about to show, so the dialog fills the
            // screen on a black background instead of keeping its default size.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        cropView = view.findViewById(R.id.crop_view);
        // Loads the bitmap supplied by newInstance or setBitmap into the crop view.
        cropView.setImageBitmap(bitmap);
    }

    @Override
    public void onNewAspectRatioSelected(AspectRatio ratio, int position) {
        // The pair 10 and 10 unlocks the crop. Any other pair locks it and is passed to setAspectRatio in width, height
        // order.
        if (ratio.getWidth() == 10 && ratio.getHeight() == 10) {
            cropView.setFixedAspectRatio(false);
        } else {
            cropView.setFixedAspectRatio(true);
            cropView.setAspectRatio(ratio.getWidth(), ratio.getHeight());
        }
        // The highlight moves only after the crop view has been updated for the chosen ratio.
        ratioAdapter.setSelectedPosition(position);
    }

    @Override
    public void onSetImageUriComplete(CropImageView cropImageView, Uri uri, Exception error) {
        // Only a failure shows the alert, and its single button calls dismiss.
        if (error != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getResources().getString(R.string.sdcard_error));
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dismiss();
                }
            });
            // With cancel turned off, back and outside taps do nothing, so Ok is the only way out,
            // and it closes the crop dialog as well.
            builder.setCancelable(false);
            builder.show();
        }
    }

    @Override
    public void onCropImageComplete(CropImageView cropImageView, CropImageView.CropResult cropResult) {
        // A null getError() takes the success path: the bitmap from getBitmap() goes to the callback before dismiss
        // runs. Any other value only shows a toast and leaves the dialog open.
        if (cropResult.getError() == null) {
            // Clears the not-touchable flag on the activity window before the dialog goes, so the
            // activity never stays frozen after a successful crop.
            setLoading(false);
            photoCallback.onPhotoCropped(cropResult.getBitmap());
            dismiss();
        } else {
            Toast.makeText(getActivity(), "Image crop failed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Receives the cropped bitmap once for each successful crop, just before the dialog is
     * dismissed.
     */
    public interface OnCropPhoto {
        void onPhotoCropped(Bitmap bitmapCropped);
    }
}
