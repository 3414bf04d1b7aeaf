/*
 * Supplies the picture selector library with image loading through Glide, as a lazily created
 * singleton. Folder covers are decoded as center-cropped bitmaps and shown with rounded corners,
 * grid thumbnails load as fixed-size center crops with a placeholder, and full images and GIFs
 * load without size overrides.
 */
package com.tormero.collage.photoeditor.photoselection;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;
import com.tormero.collage.photoeditor.R;

public class GlideEngine implements ImageEngine {
    private static GlideEngine instance;

    private GlideEngine() {
    }

    public static GlideEngine getInstance() {
        if (instance == null) {
            synchronized (GlideEngine.class) {
                if (instance == null) {
                    instance = new GlideEngine();
                }
            }
        }
        return instance;
    }

    /**
     * Requests a GIF drawable so animated sources play in the ImageView.
     */
    public void loadAsGifImage(Context context, String url, ImageView imageView) {
        Glide.with(context).asGif().load(url).into(imageView);
    }

    @Override
    public void loadFolderImage(Context context, String url, ImageView imageView) {
        // sizeMultiplier(0.5f) halves the 180x180 override, so Glide decodes about 90x90 before
        // center-cropping; the placeholder shows until the custom target receives the bitmap.
        Glide.with(context).asBitmap().load(url).override(180, 180).centerCrop().sizeMultiplier(0.5f)
                .placeholder(R.drawable.picture_image_placeholder).into(new BitmapImageViewTarget(imageView) {
            @Override
            protected void setResource(Bitmap resource) {
                // Wrapping the bitmap in a RoundedBitmapDrawable rounds its corners; the radius of
                // 8 is in pixels, so it does not scale with screen density.
                RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                roundedBitmapDrawable.setCornerRadius(8);
                imageView.setImageDrawable(roundedBitmapDrawable);
            }
        });
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView, SubsamplingScaleImageView longImageView,
                          OnImageCompleteCallback callback) {
        Glide.with(context).load(url).into(imageView);
    }

    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        // Grid cells get a fixed 200x200 center-cropped decode, so thumbnails fill square cells
        // whatever the source's aspect ratio, with the placeholder shown until loading finishes.
        Glide.with(context).load(url).override(200, 200).centerCrop().placeholder(R.drawable.picture_image_placeholder)
                .into(imageView);
    }
}
