package com.tormero.collage.photoeditor.activity.editor.mosaic;

import android.content.Context;
import android.widget.ImageView;

import com.tormero.collage.photoeditor.R;
import com.tormero.collage.photoeditor.activity.editor.ThumbAdapter;

import java.util.List;

/**
 * Mosaic brushes: none (index 0), blur, mosaic and a texture.
 */
public class MosaicAdapter extends ThumbAdapter<MosaicAdapter.MosaicItem> {

    private MosaicChangeListener listener;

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
        items.add(new MosaicItem(R.drawable.thumb_none, 0, Mode.BLUR));
        items.add(new MosaicItem(R.drawable.thumb_blur, 0, Mode.BLUR));
        items.add(new MosaicItem(R.drawable.thumb_mosaic, 0, Mode.MOSAIC));
        items.add(new MosaicItem(R.drawable.mosaic_texture_1, R.drawable.mosaic_texture_1, Mode.TEXTURE));
    }

    public List<MosaicItem> getMosaicItems() {
        return items;
    }

    @Override
    protected void bindThumb(ImageView thumb, MosaicItem item) {
        thumb.setImageResource(item.thumbResId);
    }

    @Override
    protected void onItemSelected(MosaicItem item, int index) {
        listener.onMosaicChanged(item, index);
    }
}
