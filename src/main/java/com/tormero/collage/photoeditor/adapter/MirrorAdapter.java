/*
 * Shows mirror previews labelled "M-1", "M-2" and so on, and marks the selected one with a done
 * icon. A tap records the new selection, redraws every row and tells the activity which position
 * was tapped. The activity given to the constructor serves as the context for inflation and Glide
 * and also as the MirrorCallback, so it must implement that interface.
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
import com.tormero.collage.photoeditor.model.Mirror;

import java.util.ArrayList;

public class MirrorAdapter extends RecyclerView.Adapter<MirrorAdapter.ViewHolder> {

    ArrayList<Mirror> mirrors;
    Activity activity;
    MirrorCallback callback;

    /**
     * Kept as a decimal string and parsed on every bind. The value "0" marks the first mirror as
     * selected before any tap.
     */
    String selectedPosition = "0";

    public interface MirrorCallback
    {
        void onMirrorSelected(int position);
    }

    public MirrorAdapter(Activity activity, ArrayList<Mirror> mirrors) {
        this.activity = activity;
        this.mirrors = mirrors;
        // This cast throws ClassCastException when the adapter is built if the activity does not
        // implement MirrorCallback.
        callback = (MirrorCallback) activity;
    }

    @NonNull
    @Override
    public MirrorAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(activity).inflate(R.layout.adapter_mirror, parent, false);
        return new MirrorAdapter.ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull MirrorAdapter.ViewHolder holder, int position) {

        // Each bind compares against the stored selection, so a recycled row shows the icon only
        // if it is the selected one.
        if (position==Integer.parseInt(selectedPosition)) {
            holder.doneIcon.setVisibility(View.VISIBLE);
        } else {
            holder.doneIcon.setVisibility(View.GONE);
        }

        Glide.with(activity).load(mirrors.get(position).getImage()).into(holder.imageView);
        // Labels are 1-based, so position 0 shows "M-1".
        holder.titleText.setText("M-"+(position+1));
        holder.borderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = String.valueOf(position);
                // notifyDataSetChanged rebinds every row, so the previously selected row hides its
                // done icon before the activity is told.
                notifyDataSetChanged();
                callback.onMirrorSelected(position);
            }
        });
    }



    @Override
    public int getItemCount() {

        return mirrors.size();

    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView, doneIcon;
        TextView titleText;

        LinearLayout borderLayout;
        RelativeLayout outerBorder;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.imageView);

            doneIcon = itemView.findViewById(R.id.ivdone);

            outerBorder = itemView.findViewById(R.id.border1);

            titleText = itemView.findViewById(R.id.txtMirrorTitle);

            borderLayout = itemView.findViewById(R.id.border);


        }
    }
}
