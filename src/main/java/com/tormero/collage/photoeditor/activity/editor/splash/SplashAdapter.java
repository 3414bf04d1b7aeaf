/*
 * Builds the shape list shared by the splash and blur tools and sends each tap to the matching
 * listener. Index 0 is "none", with a null sticker. Every other entry wraps one mask drawable in a
 * SplashSticker and also uses that drawable as its thumbnail. isSplash decides which of the two
 * listeners is called.
 */
package com.tormero.collage.photoeditor.activity.editor.splash;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.tormero.collage.photoeditor.R;
import com.tormero.collage.photoeditor.activity.editor.ThumbAdapter;
import com.tormero.collage.photoeditor.col.sticker.SplashSticker;

import java.util.List;

/**
 * Shapes for the splash and blur tools: none (index 0, no sticker), then one shape sticker per
 * mask drawable.
 */
public class SplashAdapter extends ThumbAdapter<SplashAdapter.SplashItem> {

    /**
     * Each drawable serves as both mask and thumbnail. With three shapes the list holds four
     * entries, and the shapes take indexes 1-3.
     */
    private static final int[] SHAPES = {R.drawable.splash_shape_1, R.drawable.splash_shape_2, R.drawable.splash_shape_3};

    /**
     * true: taps go to the splash listener; false: to the blur listener.
     */
    private boolean isSplash;
    /**
     * Each constructor sets only one of these two, so isSplash has to match the constructor used,
     * or the tap goes to an unset listener.
     */
    private SplashChangeListener splashListener;
    private BlurSplashChangeListener blurListener;

    public interface SplashChangeListener {
        void onSplashChanged(SplashSticker sticker, int index);
    }

    public interface BlurSplashChangeListener {
        void onBlurSplashChanged(SplashSticker sticker, int index);
    }

    public static class SplashItem {
        /**
         * null for the "none" entry.
         */
        public SplashSticker sticker;
        public int thumbResId;

        public SplashItem(SplashSticker sticker, int thumbResId) {
            this.sticker = sticker;
            this.thumbResId = thumbResId;
        }
    }

    public SplashAdapter(Context context, SplashChangeListener listener, boolean isSplash) {
        this.splashListener = listener;
        this.isSplash = isSplash;
        // Items are loaded after the fields are set, so the list is complete before the adapter is
        // attached.
        loadItems(context);
    }

    /**
     * The blur tool's set; blurType only tells this constructor apart from the splash one.
     */
    public SplashAdapter(Context context, BlurSplashChangeListener listener, boolean isSplash, int blurType) {
        this.blurListener = listener;
        this.isSplash = isSplash;
        loadItems(context);
    }

    /**
     * Decodes every shape bitmap at construction, and each entry gets its own SplashSticker.
     */
    private void loadItems(Context context) {
        // The null sticker reaches the listener when "none" is tapped.
        items.add(new SplashItem(null, R.drawable.thumb_none));
        for (int shape : SHAPES) {
            items.add(new SplashItem(new SplashSticker(BitmapFactory.decodeResource(context.getResources(), shape)), shape));
        }
    }

    /**
     * Returns the adapter's own list, not a copy.
     */
    public List<SplashItem> getSplashItems() {
        return items;
    }

    @Override
    protected void bindThumb(ImageView thumb, SplashItem item) {
        thumb.setImageResource(item.thumbResId);
    }

    @Override
    protected void onItemSelected(SplashItem item, int index) {
        // The sticker is passed as is, so index 0 always reports null.
        if (isSplash) {
            splashListener.onSplashChanged(item.sticker, index);
        } else {
            blurListener.onBlurSplashChanged(item.sticker, index);
        }
    }
}
