/*
 * Shows store categories in a RecyclerView in one of two layouts chosen by categoryType. For
 * Constants.typeOne each entry is a text tab, and exactly one index is highlighted. Any other type
 * gets a list row with a remote thumbnail and a Download or Use button. Taps are passed to an
 * onSelectCategoryListener, and taps that open a category first need DataBinder to report a
 * network connection. The selection index, the captured RecyclerView and the categoryType test are
 * shared by binding and the click handlers, so the layout choice must match in onCreateViewHolder
 * and onBindViewHolder.
 */
package com.tormero.collage.photoeditor.activity.store.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tormero.collage.photoeditor.R;
import com.tormero.collage.photoeditor.activity.store.model.CategoryData;
import com.tormero.collage.photoeditor.model.GlideApp;
import com.tormero.collage.photoeditor.utils.Constants;
import com.tormero.collage.photoeditor.utils.DataBinder;
import com.tormero.collage.photoeditor.utils.ScrollAnim;

import java.io.File;
import java.util.List;

public class StoreCateAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    /**
     * The caller's list is stored by reference, not copied, so any change to it needs a matching
     * notify call before the next layout.
     */
    List<CategoryData> categories;
    onSelectCategoryListener listener;
    String folderName;
    int categoryType;
    /**
     * Set only in onCreateViewHolder for the typeOne layout, from the parent passed in; until such
     * a holder is created it stays null.
     */
    RecyclerView recyclerView;
    /**
     * Index of the highlighted typeOne entry; starting at 0 marks the first entry as selected
     * before any tap.
     */
    private int selectedPosition = 0;

    /**
     * onOpenCategory receives the tapped item with this adapter's categoryType and its position;
     * onUseCategory comes only from the Use button, which is visible only when the category folder
     * exists on disk.
     */
    public interface onSelectCategoryListener {
        void onOpenCategory(CategoryData item, int categoryType, int position);
        void onUseCategory(CategoryData item);
    }

    public StoreCateAdapter(Context context, String folderName, List<CategoryData> categories, onSelectCategoryListener listener, int categoryType) {
        this.context = context;
        this.categories = categories;
        this.listener = listener;
        this.categoryType = categoryType;
        this.folderName = folderName;
    }

    /**
     * Both the old and the new index are rebound, so the old row drops its selected state and the
     * new row gains it, and then the list scrolls to the new one. For example, moving from 2 to 5
     * rebinds rows 2 and 5 and scrolls to 5; a negative index skips its own notify, so -1 clears
     * the highlight without scrolling.
     */
    public void setSelectedPosition(int position) {
        int old = selectedPosition;
        selectedPosition = position;
        if (old >= 0) {
            notifyItemChanged(old);
        }
        if (selectedPosition >= 0) {
            notifyItemChanged(selectedPosition);
            ScrollAnim.scrollToPosition(recyclerView, selectedPosition);
        }
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Only this branch records the parent, and only when it is a RecyclerView; the first one
        // seen is kept.
        if (this.categoryType == Constants.typeOne) {
            if (recyclerView == null && viewGroup instanceof RecyclerView) {
                recyclerView = (RecyclerView) viewGroup;
            }
            return new SubCateViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_store_cate_item, viewGroup, false));
        }
        return new NoSubCateViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_store_list_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        CategoryData data = categories.get(i);
        // The casts below rely on this test taking the same branch as the one in
        // onCreateViewHolder.
        if (this.categoryType == Constants.typeOne) {
            SubCateViewHolder holderSub = (SubCateViewHolder) viewHolder;
            holderSub.groupName.setText(data.getName());
            // Selected is set on every bind, true or false, which clears the highlight from a
            // recycled view that last showed another entry.
            holderSub.container.setSelected(i == this.selectedPosition);
        } else {
            NoSubCateViewHolder holder = (NoSubCateViewHolder) viewHolder;

            // Image
            GlideApp.with(context)
                    .load(Constants.categoryImageBaseUrl + data.getFolderName() + "/thumb/" + data.getPrimaryImage())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.placeholder_banner)
                    .dontAnimate()
                    .into(holder.thumbnail);
            // Logs the thumbnail URL built above: base URL, the item's folder, /thumb/, then its
            // primary image name.
            Log.d("TAG","ThumbUrl:"+Constants.categoryImageBaseUrl + data.getFolderName() + "/thumb/" + data.getPrimaryImage());
            // Name
            holder.nameText.setText(data.getName());

            // Video Icon
            holder.videoIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_icon_video));

            // Button
            if(new File(context.getFilesDir(), this.folderName + "/" + data.getName()).exists()){
                // The category counts as downloaded when getFilesDir()/folderName/name exists;
                // with folderName "bg" and name "Nature" that is files/bg/Nature, and then only
                // Use is shown.
                holder.downloadButton.setVisibility(View.GONE);
                holder.useButton.setVisibility(View.VISIBLE);
            }else{
                holder.downloadButton.setVisibility(View.VISIBLE);
                holder.useButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Text tab for the typeOne layout; the whole item view is the click target and container
     * carries the selected state.
     */
    public class SubCateViewHolder extends RecyclerView.ViewHolder {
        TextView groupName;
        RelativeLayout container;

        public SubCateViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.rlCategory);
            groupName = view.findViewById(R.id.txt_group_name);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (DataBinder.isNetworkAvailable(context)) {
                        int position = getAdapterPosition();
                        // Tapping the entry that is already highlighted returns early, so the
                        // listener is not told again about the same category.
                        if (selectedPosition == position) {
                            return;
                        }
                        // The highlight moves and the list scrolls before the listener is called.
                        setSelectedPosition(position);
                        if (listener != null) {
                            listener.onOpenCategory(categories.get(position), categoryType, getBindingAdapterPosition());
                        }
                    } else {
                        // With no network neither the highlight nor the listener changes; only a
                        // short toast is shown.
                        Toast.makeText(context, "失败，请检查您的网络连接！", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * List row for every other categoryType: the Download button and the row body both open the
     * category, and Use passes the item to onUseCategory.
     */
    public class NoSubCateViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail, videoIcon;
        private TextView nameText;
        private Button useButton;
        private LinearLayout downloadButton;

        public NoSubCateViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.img);
            nameText = view.findViewById(R.id.txtName);
            useButton = view.findViewById(R.id.btnUse);
            downloadButton = view.findViewById(R.id.btnDownload);
            videoIcon = view.findViewById(R.id.icVideo);
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (DataBinder.isNetworkAvailable(context)) {
                        if (listener != null) {
                            listener.onOpenCategory(categories.get(getBindingAdapterPosition()), categoryType, getBindingAdapterPosition());
                        }
                    } else {
                        Toast.makeText(context, "失败，请检查您的网络连接！", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // Use has no network check, unlike the other two click targets; it is visible only
            // when the category folder exists locally.
            useButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onUseCategory(categories.get(getBindingAdapterPosition()));
                    }
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (DataBinder.isNetworkAvailable(context)) {
                        if (listener != null) {
                            listener.onOpenCategory(categories.get(getBindingAdapterPosition()), categoryType, getBindingAdapterPosition());
                        }
                    } else {
                        Toast.makeText(context, "失败，请检查您的网络连接！", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
}
