package com.tormero.collage.photoeditor.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormero.collage.photoeditor.R;
import com.tormero.collage.photoeditor.adapter.FeedbackIssueSelectionAdapter;
import com.tormero.collage.photoeditor.model.Feedback;

/**
 * Lets the user tick the issues of DataBinder.getFeedbackIssues and sends the ticked ones, one per
 * line, as an e-mail. AppOpenManager shows no app-open ad over this screen.
 */
public class FeedbackActivity extends AppCompatActivity implements View.OnClickListener {

    FeedbackIssueSelectionAdapter issueAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        RecyclerView issueRecycler = findViewById(R.id.rvFeedbackIssues);
        issueRecycler.setLayoutManager(new LinearLayoutManager(this));
        issueAdapter = new FeedbackIssueSelectionAdapter(this);
        issueRecycler.setAdapter(issueAdapter);

        findViewById(R.id.btnSendFeedback).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnSendFeedback) {
            StringBuilder body = new StringBuilder();
            for (Feedback feedback : issueAdapter.selectedFeedbacks) {
                body.append(feedback.getIssue()).append("\n");
            }

            // mailto: keeps the chooser to e-mail apps; the user fills in the recipient.
            Intent email = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
            email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_subject, getString(R.string.app_name)));
            email.putExtra(Intent.EXTRA_TEXT, body.toString());

            startActivity(Intent.createChooser(email, getString(R.string.send_feedback_via)));
        }
    }
}
