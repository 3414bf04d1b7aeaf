package com.tormero.collage.photoeditor.activity.editor.mosaic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormero.collage.photoeditor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Mosaic brushes: none (index 0), blur, mosaic and a texture. Uses the effect thumbnail item layout; one
 * entry is bordered, the first by default.
 */
public class MosaicAdapter extends RecyclerView.Adapter<MosaicAdapter.ViewHolder> {

    private MosaicChangeListener listener;
    private List<MosaicItem> mosaicItems = new ArrayList<>();
    private int selectedIndex = 0;

    public interface MosaicChangeListener {
        void onMosaicChanged(MosaicItem item, int index);
    }

    /**
     * BLUR and MOSAIC brushes reveal an effect layer below the photo; TEXTURE brushes paint their
     * texture over it.
     */
    public enum Mode {
        BLUR,
        MOSAIC,
        TEXTURE
    }

    public static class MosaicItem {
        public int thumbResId;
        /**
         * Drawable painted by a TEXTURE brush; 0 for the other modes.
         */
        public int textureResId;
        public Mode mode;

        public MosaicItem(int thumbResId, int textureResId, Mode mode) {
            this.thumbResId = thumbResId;
            this.textureResId = textureResId;
            this.mode = mode;
        }
    }

    public MosaicAdapter(Context context, MosaicChangeListener listener) {
        this.listener = listener;
        mosaicItems.add(new MosaicItem(R.drawable.thumb_none, 0, Mode.BLUR));
        mosaicItems.add(new MosaicItem(R.drawable.thumb_blur, 0, Mode.BLUR));
        mosaicItems.add(new MosaicItem(R.drawable.thumb_mosaic, 0, Mode.MOSAIC));
        mosaicItems.add(new MosaicItem(R.drawable.mosaic_texture_1, R.drawable.mosaic_texture_1, Mode.TEXTURE));
    }

    public List<MosaicItem> getMosaicItems() {
        return mosaicItems;
    }

    /**
     * Moves the border only; the caller applies the item itself.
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
        holder.thumb.setImageResource(mosaicItems.get(position).thumbResId);
        holder.border.setVisibility(selectedIndex == position ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return mosaicItems.size();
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
                    listener.onMosaicChanged(mosaicItems.get(selectedIndex), selectedIndex);
                    notifyDataSetChanged();
                }
            });
        }
    }
}
