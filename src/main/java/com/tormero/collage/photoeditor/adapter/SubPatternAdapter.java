/*
 * Shows sub-pattern thumbnails through Glide and forwards each tap to the listener with the tapped
 * item and its position. The highlighted border depends only on selectedPosition, which is set
 * from outside through setSelectedPosition. Taps do not change it, so to move the highlight the
 * caller must set the new position and then notify the adapter.
 */
package com.tormero.collage.photoeditor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tormero.collage.photoeditor.R;
import com.tormero.collage.photoeditor.model.SubPattern;

import java.util.ArrayList;

public class SubPatternAdapter extends RecyclerView.Adapter<SubPatternAdapter.ViewHolder> {

    ArrayList<SubPattern> subPatterns;
    Activity activity;
    /**
     * An empty string means no row is highlighted. Otherwise it holds a decimal position such as
     * "3".
     */
    String selectedPosition = "";
    OnClickSubPattern listener;

    public interface OnClickSubPattern
    {
        void onSubPatternClicked(SubPattern subPattern, int position);
    }

    public SubPatternAdapter(Activity activity, ArrayList<SubPattern> subPatterns, OnClickSubPattern listener) {
        this.subPatterns = subPatterns;
        this.activity = activity;
        this.listener = listener;
    }

    @NonNull
    @Override
    public SubPatternAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(activity).inflate(R.layout.adapter_sub_pattern, parent, false);
        return new SubPatternAdapter.ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull SubPatternAdapter.ViewHolder holder, int position) {

        if(selectedPosition.equals("")) {
            holder.border.setVisibility(View.INVISIBLE);
        } else if(position == Integer.parseInt(selectedPosition)) {
            holder.border.setVisibility(View.VISIBLE);
        } else {
            holder.border.setVisibility(View.INVISIBLE);
        }

        Glide.with(activity).load(subPatterns.get(position).getThumb()).into(holder.imageView);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position passed on is the one captured when this row was last bound.
                listener.onSubPatternClicked(subPatterns.get(position), position);
            }
        });
    }

    @Override
    public int getItemCount() {

        return subPatterns.size();

    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        RelativeLayout border;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.imageView);

            border = itemView.findViewById(R.id.border);

        }
    }

    /**
     * No row is rebound here. The new highlight appears only after the caller notifies the
     * adapter.
     */
    public void setSelectedPosition(String selectedPosition) {

        this.selectedPosition = selectedPosition;

    }

}
