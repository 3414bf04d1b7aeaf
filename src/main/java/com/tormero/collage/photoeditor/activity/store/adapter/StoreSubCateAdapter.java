/*
 * Lists a category's sub-items in a RecyclerView, as linear rows with a title when viewMode equals
 * Constants.typeOneAlt and as grid cells otherwise. Each bind loads the remote banner with Glide.
 * It also checks app-private files under folderName and the item's category name to choose between
 * a Download and a Use button. Taps go to an onSelectSubCateListener: the Download button and the
 * item body need DataBinder to report a network connection, while Use does not. The item list is
 * stored by reference, so changes to it need a notify call.
 */
package com.tormero.collage.photoeditor.activity.store.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tormero.collage.photoeditor.R;
import com.tormero.collage.photoeditor.activity.store.model.SubCategoryData;
import com.tormero.collage.photoeditor.model.GlideApp;
import com.tormero.collage.photoeditor.utils.Constants;
import com.tormero.collage.photoeditor.utils.DataBinder;

import java.io.File;
import java.util.List;

public class StoreSubCateAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    int viewMode;
    List<SubCategoryData> items;
    onSelectSubCateListener  listener;
    String folderName;

    /**
     * onDownloadSubCate comes from the Download button and onItemClick from the item body, both
     * with the item and its binding position; onUseSubCate carries only the item.
     */
    public interface onSelectSubCateListener{
        void onDownloadSubCate(SubCategoryData item, int position);
        void onUseSubCate(SubCategoryData item);
        void onItemClick(SubCategoryData item, int position);
    }
    /**
     * viewMode is set only here, so one adapter uses the same layout for every item.
     */
    public StoreSubCateAdapter(Context context, int viewMode, String folderName, List<SubCategoryData> items, onSelectSubCateListener listener){
        this.context = context;
        this.viewMode = viewMode;
        this.folderName = folderName;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Any viewMode other than typeOneAlt falls through to the grid cell.
        if(this.viewMode == Constants.typeOneAlt){
            return new StoreSubCateAdapter.LinearViewHolder(LayoutInflater.from(this.context).inflate(R.layout.adapter_store_list_item, viewGroup, false));
        }

        return new StoreSubCateAdapter.GridViewHolder(LayoutInflater.from(this.context).inflate(R.layout.adapter_store_grid_item, viewGroup, false));

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

        SubCategoryData data = items.get(i);
        // The holder is cast by testing viewMode against Constants.typeOneAlt, so this test and the
        // one in onCreateViewHolder must pick the same branch, or the cast fails.
        if(this.viewMode == Constants.typeOneAlt){
            StoreSubCateAdapter.LinearViewHolder holder = (StoreSubCateAdapter.LinearViewHolder) viewHolder;

            // Image
            GlideApp.with(this.context)
                    .load(Constants.subcategoryImageBaseUrl + data.getFolderName() + "/banner/" + data.getPrimaryImage())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.placeholder_banner)
                    .dontAnimate()
                    .into(holder.thumbnail);

            // Name
            holder.nameText.setText(data.getTitle());

            // Video Icon
            holder.videoIcon.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_icon_video));

            // Button
            if(new File(this.context.getFilesDir(), this.folderName + "/" + data.getCategoryName() + "/" + data.getTitle()).exists()){
                // The row counts as downloaded when getFilesDir()/folderName/categoryName/title
                // exists; for folderName "sticker", category "Cats" and title "Cute" that is
                // files/sticker/Cats/Cute.
                holder.downloadButton.setVisibility(View.GONE);
                holder.useButton.setVisibility(View.VISIBLE);
            }else{
                holder.downloadButton.setVisibility(View.VISIBLE);
                holder.useButton.setVisibility(View.GONE);
            }
        }
        else{
            // Grid cells have no title; only the banner, the video icon and the Download or Use
            // button are bound.
            StoreSubCateAdapter.GridViewHolder holder = (StoreSubCateAdapter.GridViewHolder) viewHolder;

            // Same banner URL as the linear row but with a template placeholder while loading;
            // DiskCacheStrategy.ALL keeps both the fetched image and its decoded, resized form in
            // Glide's disk cache.
            GlideApp.with(this.context)
                    .load(Constants.subcategoryImageBaseUrl + data.getFolderName() + "/banner/" + data.getPrimaryImage())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_placeholder_template)
                    .dontAnimate()
                    .into(holder.thumb);

            // Video Icon
            holder.videoIcon.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_icon_video));

            // Button
            String[] stickers = data.getStickers().split(",");
            // getStickers holds list text such as ["a.png","b.png"]. Splitting on commas and
            // stripping the brackets and quotes gives a.png and b.png. Only the first two entries
            // are checked; a one-entry list such as ["a.png"] checks its one entry twice.
            String sticker1 = stickers[0].replaceAll("[\\[\\]\"]", "");
            String sticker2 = stickers[stickers.length > 1 ? 1 : 0].replaceAll("[\\[\\]\"]", "");
            // All three files are looked up by bare file name in one folder,
            // getFilesDir()/folderName/categoryName.
            File stickerFile1 = new File(this.context.getFilesDir(), this.folderName + "/" + data.getCategoryName() + "/" + sticker1);
            File stickerFile2 = new File(this.context.getFilesDir(), this.folderName + "/" + data.getCategoryName() + "/" + sticker2);
            // The thumbnail is checked locally by its primary image name, while the shown banner
            // comes from the remote /banner/ path.
            File thumbFile = new File(this.context.getFilesDir(), this.folderName + "/" + data.getCategoryName() + "/" +data.getPrimaryImage());
            // Use is shown only when both sticker files and the thumbnail exist; if any one is
            // missing, Download is offered again.
            if(stickerFile1.exists() && stickerFile2.exists() && thumbFile.exists()){
                holder.downloadButton.setVisibility(View.GONE);
                holder.useButton.setVisibility(View.VISIBLE);
            }else{
                holder.downloadButton.setVisibility(View.VISIBLE);
                holder.useButton.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Row holder for the typeOneAlt mode; it inflates the same adapter_store_list_item layout as
     * the list rows of StoreCateAdapter, so the view ids are the same.
     */
    public class LinearViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail, videoIcon;
        private TextView nameText;
        private Button useButton;
        private LinearLayout downloadButton;

        public LinearViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.img);
            nameText = view.findViewById(R.id.txtName);
            useButton = view.findViewById(R.id.btnUse);
            downloadButton = view.findViewById(R.id.btnDownload);
            videoIcon = view.findViewById(R.id.icVideo);
            // Each listener reads getBindingAdapterPosition when tapped instead of keeping a
            // position from bind time, so it follows items that have moved.
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(DataBinder.isNetworkAvailable(context)) {
                        if (listener != null) {
                            listener.onDownloadSubCate(items.get(getBindingAdapterPosition()), getBindingAdapterPosition());
                        }
                    }else{
                        // With no network the listener is skipped and only a short toast appears.
                        Toast.makeText(context, "失败，请检查您的网络连接！", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // Use has no network check; the bind makes it visible only when the item's files were
            // found on disk.
            useButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener != null){
                        listener.onUseSubCate(items.get(getBindingAdapterPosition()));
                    }
                }
            });
            // The row body reports onItemClick, a separate callback from the Download button's
            // onDownloadSubCate, behind the same network check.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(DataBinder.isNetworkAvailable(context)) {
                        if(listener != null){
                            listener.onItemClick(items.get(getBindingAdapterPosition()), getBindingAdapterPosition());
                        }
                    }else{
                        Toast.makeText(context, "失败，请检查您的网络连接！", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Grid cell holder for every viewMode other than typeOneAlt; its clicks are wired the same way
     * as LinearViewHolder, but it holds no name text.
     */
    public class GridViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumb,videoIcon;
        private Button useButton;
        private LinearLayout downloadButton;
        public GridViewHolder(View view)
        {
            super(view);
            this.thumb = view.findViewById(R.id.thumb);
            this.useButton = view.findViewById(R.id.btnUse);
            this.downloadButton = view.findViewById(R.id.btnDownload);
            this.videoIcon = view.findViewById(R.id.icVideo);
            // Download reports onDownloadSubCate only when a network connection is reported.
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(DataBinder.isNetworkAvailable(context)) {
                        if (listener != null) {
                            listener.onDownloadSubCate(items.get(getBindingAdapterPosition()), getBindingAdapterPosition());
                        }
                    }else{
                        Toast.makeText(context, "失败，请检查您的网络连接！", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // Use passes the item straight to the listener with no network check.
            useButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener != null){
                        listener.onUseSubCate(items.get(getBindingAdapterPosition()));
                    }
                }
            });
            // Tapping the cell body reports onItemClick with the position read at tap time.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(DataBinder.isNetworkAvailable(context)) {
                        if (listener != null) {
                            listener.onItemClick(items.get(getBindingAdapterPosition()), getBindingAdapterPosition());
                        }
                    }else{
                        Toast.makeText(context, "失败，请检查您的网络连接！", Toast.LENGTH_SHORT).show();
                    }
                }
            });


        }
    }
}
