/*
 * Shows the stickers of one pack as square cells a quarter of the screen wide and reports the
 * tapped sticker as a full bitmap. Cells are loaded for display through Glide from file paths. A
 * tap decodes the same file again with BitmapFactory and hands that bitmap to
 * OnClickStickerListener.
 */
package com.tormero.collage.photoeditor.col.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tormero.collage.photoeditor.R;

import java.io.File;
import java.util.List;

/** One sticker pack as a grid of four columns; a tap hands the sticker's picture to the screen. */
public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.ViewHolder> {

    public interface OnClickStickerListener {
        void onStickerClick(Bitmap bitmap);
    }

    private final Context context;
    private final List<String> stickerPaths;
    private final int itemSize;
    private final OnClickStickerListener listener;

    public StickerAdapter(Context context, List<String> stickerPaths, int screenWidth, OnClickStickerListener listener) {
        this.context = context;
        this.stickerPaths = stickerPaths;
        // A 1080 px screen gives 270 px cells, so four fit across.
        this.itemSize = screenWidth / 4;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_sticker, parent, false);
        // The size is fixed when the view is created, so recycled cells keep it and binding only
        // swaps the picture.
        view.getLayoutParams().width = itemSize;
        view.getLayoutParams().height = itemSize;
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Glide.with(context).load(new File(stickerPaths.get(position))).into(holder.sticker);
    }

    @Override
    public int getItemCount() {
        return stickerPaths.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView sticker;

        ViewHolder(View itemView) {
            super(itemView);
            // The item layout's root view is used as the ImageView itself.
            sticker = (ImageView) itemView;
            itemView.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // decodeFile returns null when the file cannot be read or decoded, and then the
                // tap is ignored.
                Bitmap bitmap = BitmapFactory.decodeFile(stickerPaths.get(position));
                if (bitmap != null) {
                    listener.onStickerClick(bitmap);
                }
            });
        }
    }
}
