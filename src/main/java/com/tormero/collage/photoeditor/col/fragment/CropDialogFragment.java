package com.tormero.collage.photoeditor.col.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormero.collage.photoeditor.R;
import com.tormero.collage.photoeditor.col.adapter.AspectRatioPreviewAdapter;
import com.steelkiwi.cropiwa.AspectRatio;
import com.theartofdev.edmodo.cropper.CropImageView;

/**
 * Full-screen crop dialog. The bitmap and callback arrive through setters before the dialog is
 * shown, and the cropped result leaves only through OnCropPhoto.
 */
public class CropDialogFragment extends DialogFragment implements AspectRatioPreviewAdapter.OnNewSelectedListener, CropImageView.OnCropImageCompleteListener, CropImageView.OnSetImageUriCompleteListener {
    private CropImageView cropView;
    private Bitmap bitmap;
    private OnCropPhoto photoCallback;

    /**
     * Bitmap and callback are set before D2 is called, so both are in place by the time the view
     * is built.
     */
    public static CropDialogFragment newInstance(AppCompatActivity activity, OnCropPhoto onCropPhoto, Bitmap bitmap) {
        CropDialogFragment fragment = new CropDialogFragment();
        fragment.setBitmap(bitmap);
        fragment.setPhotoCallback(onCropPhoto);
        fragment.D2(activity.getSupportFragmentManager(), "CropDialogFragment");
        return fragment;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setPhotoCallback(OnCropPhoto onCropPhoto) {
        photoCallback = onCropPhoto;
    }

    AspectRatioPreviewAdapter ratioAdapter;
    private RelativeLayout loadingView;

    @Override
    public void H0(Bundle bundle) {
        super.H0(bundle);
        u2().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    }

    /**
     * 16 is WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, so the window ignores touches while the
     * overlay shows. Passing false clears that flag and hides the overlay.
     */
    public void setLoading(boolean z) {
        if (z) {
            D().getWindow().setFlags(16, 16);
            loadingView.setVisibility(View.VISIBLE);
            return;
        }
        D().getWindow().clearFlags(16);
        loadingView.setVisibility(View.GONE);
    }


    @Override
    public void N0(Bundle savedInstanceState) {
        super.N0(savedInstanceState);
        f2(true);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // 1024 is WindowManager.LayoutParams.FLAG_FULLSCREEN.
        u2().getWindow().setFlags(1024, 1024);

        View root = layoutInflater.inflate(R.layout.crop_layout, viewGroup, false);

        ratioAdapter = new AspectRatioPreviewAdapter(L());
        ratioAdapter.setListener(this);

        RecyclerView ratioList = root.findViewById(R.id.fixed_ratio_list);
        ratioList.setLayoutManager(new LinearLayoutManager(L(), LinearLayoutManager.HORIZONTAL, false));
        ratioList.setAdapter(ratioAdapter);

        // Highlights the first entry, while the crop view below is left unlocked whatever that
        // entry is.
        ratioAdapter.setSelectedPosition(0);
        cropView = root.findViewById(R.id.crop_view);
        cropView.setFixedAspectRatio(false);
        cropView.setOnSetImageUriCompleteListener(this);
        cropView.setOnCropImageCompleteListener(this);

        root.findViewById(R.id.imgSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result is not returned here; it arrives later in onCropImageComplete.
                cropView.getCroppedImageAsync();
            }
        });
        loadingView = root.findViewById(R.id.loadingView);
        loadingView.setVisibility(View.GONE);
        root.findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                r2();
            }
        });
        return root;
    }

    @Override
    public void k1() {
        super.k1();
        Dialog dialog = u2();
        if (dialog != null) {
            // -1 is MATCH_PARENT for both sides, and MEASURED_STATE_MASK (0xFF000000) used as a
            // color gives an opaque black background.
            dialog.getWindow().setLayout(-1, -1);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(ViewCompat.MEASURED_STATE_MASK));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        cropView = view.findViewById(R.id.crop_view);
        // The bitmap is set only here, after onCreateView has registered both listeners on the
        // crop view.
        cropView.setImageBitmap(bitmap);
    }

    @Override
    public void onRatioSelected(AspectRatio ratio, int position) {
        // The pair 10 and 10 unlocks the crop. Any other pair locks it and is passed to n in b, a
        // order.
        if (ratio.b() == 10 && ratio.a() == 10) {
            cropView.setFixedAspectRatio(false);
        } else {
            cropView.setFixedAspectRatio(true);
            cropView.n(ratio.b(), ratio.a());
        }
        ratioAdapter.setSelectedPosition(position);
    }

    @Override
    public void onSetImageUriComplete(CropImageView cropImageView, Uri uri, Exception error) {
        // Only a failure shows the alert, and its single button calls r2.
        if (error != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(D());
            builder.g(h0().getString(R.string.sdcard_error));
            builder.l("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    r2();
                }
            });
            builder.d(false);
            builder.q();
        }
    }

    @Override
    public void onCropImageComplete(CropImageView cropImageView, CropImageView.CropResult cropResult) {
        // A null b() takes the success path: the bitmap from a() goes to the callback before r2
        // runs. Any other value only shows a toast and leaves the dialog open.
        if (cropResult.b() == null) {
            setLoading(false);
            photoCallback.onPhotoCropped(cropResult.a());
            r2();
        } else {
            Toast.makeText(D(), "Image crop failed.", Toast.LENGTH_SHORT).show();
        }
    }

    public interface OnCropPhoto {
        void onPhotoCropped(Bitmap bitmapCropped);
    }
}
