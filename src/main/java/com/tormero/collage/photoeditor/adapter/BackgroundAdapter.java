/*
 * Shows each Background as a row with a thumbnail loaded through Glide and its title, and on a tap
 * hands that background's sub-pattern list to the hosting activity. The activity given to the
 * constructor serves as the context for inflation and Glide and also as the BackgroundCallback, so
 * it must implement that interface. A tap records the row's position as a string and redraws every
 * row before calling back.
 */
package com.tormero.collage.photoeditor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tormero.collage.photoeditor.R;
import com.tormero.collage.photoeditor.model.Background;
import com.tormero.collage.photoeditor.model.SubPattern;

import java.util.ArrayList;

public class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.ViewHolder> {

    ArrayList<Background> backgrounds;
    Activity activity;
    BackgroundCallback callback;

    String selectedPosition = "";

    /**
     * Implemented by the hosting activity, which receives the sub-pattern list of the background
     * that was tapped.
     */
    public interface BackgroundCallback
    {
        void onSubPatternsSelected(ArrayList<SubPattern> subPatterns);
    }

    public BackgroundAdapter(Activity activity, ArrayList<Background> backgrounds) {
        this.backgrounds = backgrounds;
        this.activity = activity;
        // This cast throws ClassCastException when the adapter is built if the activity does not
        // implement BackgroundCallback.
        callback = (BackgroundCallback) activity;
    }

    @NonNull
    @Override
    public BackgroundAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(activity).inflate(R.layout.adapter_background, parent, false);
        return new BackgroundAdapter.ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull BackgroundAdapter.ViewHolder holder, int position) {

        Glide.with(activity).load(backgrounds.get(position).getThumbPath()).into(holder.thumbnail);

        holder.nameText.setText(backgrounds.get(position).getTitle());

        // The listener captures the position of this bind, so a tap reports the index this holder
        // had when it was last bound.
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored as a decimal string, for example "4" after a tap on the fifth row; it
                // starts empty before any tap.
                selectedPosition = String.valueOf(position);
                notifyDataSetChanged();
                callback.onSubPatternsSelected((ArrayList<SubPattern>) backgrounds.get(position).getSubPatternPath());
            }
        });

    }



    @Override
    public int getItemCount() {

        return backgrounds.size();

    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        TextView nameText;

        RelativeLayout border;
        RelativeLayout mainLayout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            thumbnail = itemView.findViewById(R.id.imgBackground);

            border = itemView.findViewById(R.id.border);
            mainLayout = itemView.findViewById(R.id.rlMain);

            nameText = itemView.findViewById(R.id.tvName);

        }
    }

}
