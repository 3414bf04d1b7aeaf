package com.tormero.collage.photoeditor.activity.pip.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormero.collage.photoeditor.R;
import com.tormero.collage.photoeditor.model.SubTemplate;
import com.tormero.collage.photoeditor.model.Template;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One flat list of every template of every category, in category order. A tap selects the
 * template and reports its category and the template itself.
 */
public class TemplateSubEffectAdapter extends RecyclerView.Adapter<TemplateSubEffectAdapter.ViewHolder> {
    Context context;
    RecyclerView recyclerView;
    List<SubTemplate> subList = new ArrayList<>();
    subCategoryListener listener;
    int selectedPosition = 0;
    /**
     * Set by the screen while it applies a selected template; it stays set when the template's
     * files are missing. Clicks do not depend on it.
     */
    public boolean loading;

    /**
     * The categories' lists are joined, so positions run across categories: categories with 3 and
     * 4 templates take positions 0-2 and 3-6.
     */
    public TemplateSubEffectAdapter(Context c, List<Template> categories, subCategoryListener listener) {
        this.context = c;
        this.listener = listener;
        for (Template category : categories) {
            subList.addAll(category.getSubList());
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbView;
        View selectedView;

        public ViewHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.imgTemplateThumb);
            selectedView = itemView.findViewById(R.id.template_selected_view);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int idx = getAdapterPosition();
                    if (idx == RecyclerView.NO_POSITION) {
                        return;
                    }
                    SubTemplate subTemplate = subList.get(idx);
                    setSelectedTemplate(idx);
                    if (listener != null) {
                        listener.onTemplateCategoryChanged(subTemplate.getTemplate().getIndex());
                        listener.onSubTemplateSelected(subTemplate, idx);
                    }
                }
            });
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_template_sub_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.selectedView.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
        holder.thumbView.setImageBitmap(BitmapFactory.decodeFile(subList.get(position).getThumbPath()));
    }

    @Override
    public int getItemCount() {
        return subList.size();
    }

    /**
     * Moves the highlight to position without calling the listener.
     */
    public void setSelectedTemplate(int position) {
        int oldPos = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(oldPos);
        notifyItemChanged(position);
    }

    public SubTemplate getItem(int position) {
        return subList.get(position);
    }

    /**
     * The position of the template whose thumbnail is at path (the store returns the thumbnail
     * path). A path ending in a category name gives that category's first template; anything
     * else gives 0.
     */
    public int positionOfPath(String path) {
        for (int i = 0; i < subList.size(); i++) {
            if (subList.get(i).getThumbPath().equals(path)) {
                return i;
            }
        }
        String name = new File(path).getName();
        for (int i = 0; i < subList.size(); i++) {
            if (subList.get(i).getTemplate().getCateName().equals(name)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Scrolls so the category's first template comes first. A null category is ignored.
     */
    public void showCategory(Template category) {
        if (category == null || recyclerView == null) {
            return;
        }
        int index = subList.indexOf(category.leftMarginData());
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (index >= 0 && layoutManager != null) {
            layoutManager.scrollToPositionWithOffset(index, 0);
        }
    }

    public interface subCategoryListener {
        void onTemplateCategoryChanged(int position);

        void onSubTemplateSelected(SubTemplate subTemplate, int pos);
    }
}
