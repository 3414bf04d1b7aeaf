/*
 * Shows 3D effect previews labelled "3D-1", "3D-2" and so on, and marks the selected one with an
 * icon. A tap records the new selection, redraws every row and tells the activity which position
 * was tapped. It inflates the same row layout as the mirror list. The activity given to the
 * constructor serves as the context for inflation and Glide and also as the ThreeDCallback, so it
 * must implement that interface.
 */
package com.tormero.collage.photoeditor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tormero.collage.photoeditor.R;
import com.tormero.collage.photoeditor.model.ThreeDEffect;

import java.util.ArrayList;

public class ThreeDEffectAdapter extends RecyclerView.Adapter<ThreeDEffectAdapter.ViewHolder> {

    ArrayList<ThreeDEffect> effects;
    Activity activity;
    ThreeDCallback callback;

    /**
     * Kept as a decimal string and parsed on every bind. The value "0" marks the first effect as
     * selected before any tap.
     */
    String selectedPosition = "0";

    public interface ThreeDCallback
    {
        void onEffectSelected(int position);
    }

    public ThreeDEffectAdapter(Activity activity, ArrayList<ThreeDEffect> effects) {
        this.activity = activity;
        this.effects = effects;
        // This cast throws ClassCastException when the adapter is built if the activity does not
        // implement ThreeDCallback.
        callback = (ThreeDCallback) activity;
    }

    @NonNull
    @Override
    public ThreeDEffectAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(activity).inflate(R.layout.adapter_mirror, parent, false);
        return new ThreeDEffectAdapter.ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull ThreeDEffectAdapter.ViewHolder holder, int position) {


        // Each bind compares against the stored selection, so a recycled row shows the icon only
        // if it is the selected one.
        if (position==Integer.parseInt(selectedPosition)) {
            holder.flipIcon.setVisibility(View.VISIBLE);
        } else {
            holder.flipIcon.setVisibility(View.GONE);
        }

        // Labels are 1-based, so position 0 shows "3D-1".
        holder.titleText.setText("3D-"+(position+1));

        Glide.with(activity).load(effects.get(position).getImage()).into(holder.imageView);

        holder.borderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = String.valueOf(position);
                // notifyDataSetChanged rebinds every row, so the previously selected row hides its
                // icon before the activity is told.
                notifyDataSetChanged();
                callback.onEffectSelected(position);
            }
        });
    }



    @Override
    public int getItemCount() {

        return effects.size();

    }


    public class ViewHolder extends RecyclerView.ViewHolder
    {

        ImageView imageView, flipIcon;
        TextView titleText;
        LinearLayout borderLayout;
        RelativeLayout outerBorder;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.imageView);

            flipIcon = itemView.findViewById(R.id.ivFlip);

            outerBorder = itemView.findViewById(R.id.border1);

            borderLayout = itemView.findViewById(R.id.border);

            titleText = itemView.findViewById(R.id.txtMirrorTitle);

        }
    }

}
