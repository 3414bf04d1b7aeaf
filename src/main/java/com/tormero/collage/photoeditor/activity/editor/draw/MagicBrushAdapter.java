/*
 * Adapter for a picker of magic brushes, each a DrawBitmapModel built from a thumbnail and a list
 * of drawable frames. The models live in one static list shared by every instance and by any
 * caller of loadModels, which fills it once and afterwards returns it unchanged. Binding shows the
 * thumbnail and a border on the selected index. A tap stores the index, hands the matching model
 * to the BrushMagicListener and rebinds all rows.
 */
package com.tormero.collage.photoeditor.activity.editor.draw;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.recyclerview.widget.RecyclerView;

import com.tormero.collage.photoeditor.R;
import com.tormero.collage.photoeditor.col.utils.SystemUtil;
import com.tormero.collage.photoeditor.view.DrawBitmapModel;

import java.util.ArrayList;
import java.util.List;

public class MagicBrushAdapter extends RecyclerView.Adapter<MagicBrushAdapter.ViewHolder> {

    private Context context;
    /**
     * Shared static cache that starts as an empty list, so only the first loadModels call fills
     * it. Later calls from any adapter instance find it non-empty and add nothing.
     */
    public static List<DrawBitmapModel> models = new ArrayList<>();
    private BrushMagicListener listener;
    /**
     * Starts at 0, so the first brush shows a border before any tap.
     */
    private int selectedPosition;
    private int itemPadding = 0;

    public MagicBrushAdapter(Context context, BrushMagicListener listener) {
        this.context = context;
        this.itemPadding = SystemUtil.dpToPx(context, 2);
        this.listener = listener;
        // loadModels returns the very list it added to, so this assignment leaves models pointing
        // at the same object.
        models = loadModels(context);
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.magic_brush_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Only the thumbnail resource is shown here; the frame list stays inside the model and
        // reaches the listener on selection.
        holder.thumb.setImageResource(models.get(position).getThumbResId());
        if (selectedPosition == position) {
            holder.border.setVisibility(View.VISIBLE);
        }
        else {
            // INVISIBLE rather than GONE keeps the border's layout space reserved when the item is
            // not selected.
            holder.border.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public int getItemCount() {
        return models.size();
    }


    /**
     * Builds fourteen models in fixed order, so positions 0 to 13 map to magic_b_thumb1 through
     * magic_b_thumb14. Each model gets its thumbnail id, its frame list, the flag true and the
     * context.
     */
    public static List<DrawBitmapModel> loadModels(Context context){
        // Example: the first call sees an empty list, adds 14 entries and returns a list of size
        // 14. A second call sees size 14, skips this block and returns the same list without
        // duplicates.
        if(models == null || models.isEmpty()){
            List<Integer> blur = new ArrayList<>();
            blur.add(R.drawable.m_1_1);
            blur.add(R.drawable.m_1_2);
            blur.add(R.drawable.m_1_3);
            blur.add(R.drawable.m_1_4);
            models.add(new DrawBitmapModel(R.drawable.magic_b_thumb1, blur, true, context));
            List<Integer> blur1 = new ArrayList<>();
            blur1.add(R.drawable.m_2_1);
            blur1.add(R.drawable.m_2_2);
            blur1.add(R.drawable.m_2_3);
            blur1.add(R.drawable.m_2_4);
            models.add(new DrawBitmapModel(R.drawable.magic_b_thumb2, blur1, true, context));
            List<Integer> blur2 = new ArrayList<>();
            blur2.add(R.drawable.m_3_1);
            blur2.add(R.drawable.m_3_2);
            blur2.add(R.drawable.m_3_3);
            blur2.add(R.drawable.m_3_4);
            models.add(new DrawBitmapModel(R.drawable.magic_b_thumb3, blur2, true, context));
            List<Integer> blur3 = new ArrayList<>();
            blur3.add(R.drawable.m_4_1);
            blur3.add(R.drawable.m_4_2);
            blur3.add(R.drawable.m_4_3);
            blur3.add(R.drawable.m_4_4);
            models.add(new DrawBitmapModel(R.drawable.magic_b_thumb4, blur3, true, context));
            List<Integer> blur4 = new ArrayList<>();
            blur4.add(R.drawable.m_5_1);
            blur4.add(R.drawable.m_5_2);
            blur4.add(R.drawable.m_5_3);
            blur4.add(R.drawable.m_5_4);
            models.add(new DrawBitmapModel(R.drawable.magic_b_thumb5, blur4, true, context));
            List<Integer> blur5 = new ArrayList<>();
            blur5.add(R.drawable.m_6_1);
            blur5.add(R.drawable.m_6_2);
            blur5.add(R.drawable.m_6_3);
            blur5.add(R.drawable.m_6_4);
            models.add(new DrawBitmapModel(R.drawable.magic_b_thumb6, blur5, true, context));
            List<Integer> blur6 = new ArrayList<>();
            blur6.add(R.drawable.m_7_1);
            blur6.add(R.drawable.m_7_2);
            blur6.add(R.drawable.m_7_3);
            blur6.add(R.drawable.m_7_4);
            models.add(new DrawBitmapModel(R.drawable.magic_b_thumb7, blur6, true, context));
            List<Integer> blur7 = new ArrayList<>();
            blur7.add(R.drawable.m_8_1);
            blur7.add(R.drawable.m_8_2);
            blur7.add(R.drawable.m_8_3);
            // Frame counts differ per brush: this one has three, the seven before it have four
            // each, and the later ones have four to six.
            models.add(new DrawBitmapModel(R.drawable.magic_b_thumb8, blur7, true, context));

            // From here the lists are named paint rather than blur, but they are built and passed
            // exactly like the earlier ones, with the same flag true.
            List<Integer> paint = new ArrayList<>();
            paint.add(R.drawable.m_9_1);
            paint.add(R.drawable.m_9_2);
            paint.add(R.drawable.m_9_3);
            paint.add(R.drawable.m_9_4);
            paint.add(R.drawable.m_9_5);
            models.add(new DrawBitmapModel(R.drawable.magic_b_thumb9, paint, true, context));
            List<Integer> paint2 = new ArrayList<>();
            paint2.add(R.drawable.m_10_1);
            paint2.add(R.drawable.m_10_2);
            paint2.add(R.drawable.m_10_3);
            paint2.add(R.drawable.m_10_4);
            paint2.add(R.drawable.m_10_5);
            paint2.add(R.drawable.m_10_6);
            models.add(new DrawBitmapModel(R.drawable.magic_b_thumb10, paint2, true, context));
            List<Integer> paint3 = new ArrayList<>();
            paint3.add(R.drawable.m_11_1);
            paint3.add(R.drawable.m_11_2);
            paint3.add(R.drawable.m_11_3);
            paint3.add(R.drawable.m_11_4);
            paint3.add(R.drawable.m_11_5);
            models.add(new DrawBitmapModel(R.drawable.magic_b_thumb11, paint3, true, context));
            List<Integer> paint4 = new ArrayList<>();
            paint4.add(R.drawable.m_12_1);
            paint4.add(R.drawable.m_12_2);
            paint4.add(R.drawable.m_12_3);
            paint4.add(R.drawable.m_12_4);
            paint4.add(R.drawable.m_12_5);
            models.add(new DrawBitmapModel(R.drawable.magic_b_thumb12, paint4, true, context));
            List<Integer> paint5 = new ArrayList<>();
            paint5.add(R.drawable.m_13_1);
            paint5.add(R.drawable.m_13_2);
            paint5.add(R.drawable.m_13_3);
            paint5.add(R.drawable.m_13_4);
            models.add(new DrawBitmapModel(R.drawable.magic_b_thumb13, paint5, true, context));
            List<Integer> paint6 = new ArrayList<>();
            paint6.add(R.drawable.m_14_1);
            paint6.add(R.drawable.m_14_2);
            paint6.add(R.drawable.m_14_3);
            paint6.add(R.drawable.m_14_4);
            paint6.add(R.drawable.m_14_5);
            models.add(new DrawBitmapModel(R.drawable.magic_b_thumb14, paint6, true, context));
        }
        // Returns the static list itself, so any change a caller makes to it is seen by every
        // adapter.
        return models;
    }

    /**
     * Only stores the index. Unlike a tap, it does not call notifyDataSetChanged, so the border
     * moves only when the caller or RecyclerView rebinds rows.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }


    class ViewHolder extends RecyclerView.ViewHolder {

        ImageFilterView thumb;
        ImageView border;



        ViewHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.ivThumb);
            border = itemView.findViewById(R.id.ivBorder);

            // The whole item view is clickable here, not just the thumbnail.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPosition = getLayoutPosition();
                    // The listener comes from the constructor and is called without a null check,
                    // with the model read from the shared static list at the drawn index.
                    listener.onMagicBrushSelected(models.get(selectedPosition));
                    // A full rebind hides the previous border and shows the new one.
                    notifyDataSetChanged();
                }
            });
        }
    }


}
