/*
 * Binds one tab per sticker pack and holds which tab is highlighted. RecyclerTabLayout reads the
 * ViewPager through getViewPager, writes currentIndicatorPosition through the setter and then
 * rebinds the tabs. onBindViewHolder paints the matching tab with the selected colour. A tapped
 * tab only turns the pager; the pager's page callbacks in RecyclerTabLayout move the highlight.
 */
package com.tormero.collage.photoeditor.col.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.tormero.collage.photoeditor.R;
import com.tormero.collage.photoeditor.model.StickerData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The tabs over the sticker pager, one per pack, showing the pack's first sticker (its name when it
 * has none). A tap turns the pager to that pack; RecyclerTabLayout moves the current tab.
 */
public class TopTabAdapter extends RecyclerView.Adapter<TopTabAdapter.ViewHolder> {

    private final ViewPager viewPager;
    private final Context context;
    private final ArrayList<StickerData> stickerPacks;
    /**
     * Starts at 0, so the first tab is highlighted until RecyclerTabLayout sets it.
     */
    private int currentIndicatorPosition;

    public TopTabAdapter(ViewPager viewPager, Context context, ArrayList<StickerData> stickerPacks) {
        this.viewPager = viewPager;
        this.context = context;
        this.stickerPacks = stickerPacks;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public int getCurrentIndicatorPosition() {
        return currentIndicatorPosition;
    }

    public void setCurrentIndicatorPosition(int position) {
        this.currentIndicatorPosition = position;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_sticker_tab, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        StickerData pack = stickerPacks.get(position);
        List<String> paths = pack.getStickerPathList();
        if (paths != null && !paths.isEmpty()) {
            // Name visibility is set in both branches because holders are recycled between packs
            // with and without stickers.
            holder.name.setVisibility(View.GONE);
            Glide.with(context).load(new File(paths.get(0))).into(holder.thumb);
        } else {
            // Clearing cancels any pending load and removes a thumbnail left by this holder's
            // previous pack.
            Glide.with(context).clear(holder.thumb);
            holder.name.setVisibility(View.VISIBLE);
            holder.name.setText(pack.getStickerName());
        }
        // Every tab is given a background, so a recycled holder loses an old highlight.
        holder.itemView.setBackgroundResource(position == currentIndicatorPosition
                ? R.color.sticker_tab_selected : android.R.color.transparent);
    }

    @Override
    public int getItemCount() {
        return stickerPacks.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.ivTab);
            name = itemView.findViewById(R.id.tvTab);
            itemView.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    // The tab does not change the highlight itself; the page change it causes
                    // reaches RecyclerTabLayout.scrollToTab.
                    viewPager.setCurrentItem(position);
                }
            });
        }
    }
}
