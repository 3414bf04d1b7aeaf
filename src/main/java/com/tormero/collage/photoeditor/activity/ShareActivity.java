package com.tormero.collage.photoeditor.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.app.mylib.util.Const;
import com.tormero.collage.photoeditor.R;

import java.io.File;

/**
 * Opened after every save with the saved JPEG's absolute path under Const.IMAGE_PATH. It shows the
 * image and shares it as a content Uri from the manifest's FileProvider.
 */
public class ShareActivity extends AppCompatActivity implements View.OnClickListener {

    String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        imagePath = getIntent().getStringExtra(Const.IMAGE_PATH);

        // A failed save passes a null path: the screen then shows no image.
        ImageView savedImage = findViewById(R.id.imgSavedImage);
        if (imagePath != null) {
            savedImage.setImageBitmap(BitmapFactory.decodeFile(imagePath));
        }

        findViewById(R.id.btnShare).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnShare && imagePath != null) {
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(imagePath));

            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/jpeg");
            share.putExtra(Intent.EXTRA_STREAM, uri);
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            startActivity(Intent.createChooser(share, getString(R.string.share_via)));
        }
    }
}
