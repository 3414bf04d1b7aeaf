package com.tormero.collage.photoeditor.activity.filmstrip;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.theartofdev.edmodo.cropper.CropImageView;
import com.tormero.collage.photoeditor.R;

/**
 * Crops the photo of one film-strip cell. The photo comes in, and the cropped one goes back, through
 * the static Film_Strip_Activity.cropBitmap; RESULT_OK tells the strip to show it. Cancel or Back
 * returns RESULT_CANCELED and the cell stays as it was.
 */
public class CropImageActivity extends AppCompatActivity implements View.OnClickListener {

    CropImageView cropImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);

        cropImageView = findViewById(R.id.cropImageView);
        cropImageView.setFixedAspectRatio(false);
        cropImageView.setImageBitmap(Film_Strip_Activity.cropBitmap);

        findViewById(R.id.btnCropCancel).setOnClickListener(this);
        findViewById(R.id.btnCropDone).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCropDone:
                Film_Strip_Activity.cropBitmap = cropImageView.getCroppedImage();
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.btnCropCancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }
}
