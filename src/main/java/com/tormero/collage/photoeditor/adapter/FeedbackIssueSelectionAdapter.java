/*
 * Lists the feedback issues supplied by DataBinder as rows that can be toggled, and keeps the
 * public selectedFeedbacks list in step with each Feedback's own selected flag. A tap flips the
 * flag, adds the item to selectedFeedbacks or removes it, and then redraws every row so the item
 * view's selected state follows the flag.
 */
package com.tormero.collage.photoeditor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.tormero.collage.photoeditor.R;
import com.tormero.collage.photoeditor.model.Feedback;
import com.tormero.collage.photoeditor.utils.DataBinder;

import java.util.ArrayList;
import java.util.List;

public class FeedbackIssueSelectionAdapter extends RecyclerView.Adapter<FeedbackIssueSelectionAdapter.ViewHolder> {

    List<Feedback> feedbacks;
    /**
     * Read by the caller to learn which issues were chosen; items appear in the order they were
     * tapped on.
     */
    public List<Feedback> selectedFeedbacks;



    public FeedbackIssueSelectionAdapter(Context context)
    {
        feedbacks = DataBinder.getFeedbackIssues(context);
        selectedFeedbacks = new ArrayList<>();

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_feedback_type_item,parent,false));

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        Feedback feedback = feedbacks.get(position);

        holder.issueText.setText(feedback.getIssue());

        // The flag is applied again on every bind, so a recycled view never keeps the selected
        // look of another row.
        holder.itemView.setSelected(feedback.isSelected());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag and the list change together, so for an item toggled here the two
                // always agree.
                if (feedback.isSelected())
                {
                    feedback.setSelected(false);
                    selectedFeedbacks.remove(feedback);
                }
                else
                {
                    feedback.setSelected(true);
                    selectedFeedbacks.add(feedback);
                }
                // Every row is rebound, not only the tapped one.
                notifyDataSetChanged();
            }
        });

    }


    @Override
    public int getItemCount() {
        return feedbacks.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        AppCompatTextView issueText;

        public ViewHolder(@NonNull View itemView) {

            super(itemView);

            issueText = itemView.findViewById(R.id.tvTypeName);

        }

    }
}
