package com.tormero.collage.photoeditor.activity.editor.splash;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormero.collage.photoeditor.R;
import com.tormero.collage.photoeditor.col.sticker.SplashSticker;

import java.util.ArrayList;
import java.util.List;

/**
 * Shapes for the splash and blur tools: none (index 0, no sticker), then one shape sticker per
 * mask drawable. Uses the effect thumbnail item layout; one entry is bordered, the first by default.
 */
public class SplashAdapter extends RecyclerView.Adapter<SplashAdapter.ViewHolder> {

    private static final int[] SHAPES = {R.drawable.splash_shape_1, R.drawable.splash_shape_2, R.drawable.splash_shape_3};

    /**
     * true: taps go to the splash listener; false: to the blur listener.
     */
    private boolean isSplash;
    private SplashChangeListener splashListener;
    private BlurSplashChangeListener blurListener;
    private List<SplashItem> splashItems = new ArrayList<>();
    private int selectedIndex = 0;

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

    private void loadItems(Context context) {
        splashItems.add(new SplashItem(null, R.drawable.thumb_none));
        for (int shape : SHAPES) {
            splashItems.add(new SplashItem(new SplashSticker(BitmapFactory.decodeResource(context.getResources(), shape)), shape));
        }
    }

    public List<SplashItem> getSplashItems() {
        return splashItems;
    }

    /**
     * Moves the border only; the caller applies the shape itself.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.effect_thumb_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.thumb.setImageResource(splashItems.get(position).thumbResId);
        holder.border.setVisibility(selectedIndex == position ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return splashItems.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView thumb;
        ImageView border;

        ViewHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.ivThumb);
            border = itemView.findViewById(R.id.ivBorder);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedIndex = getLayoutPosition();
                    SplashSticker sticker = splashItems.get(selectedIndex).sticker;
                    if (isSplash) {
                        splashListener.onSplashChanged(sticker, selectedIndex);
                    } else {
                        blurListener.onBlurSplashChanged(sticker, selectedIndex);
                    }
                    notifyDataSetChanged();
                }
            });
        }
    }
}
