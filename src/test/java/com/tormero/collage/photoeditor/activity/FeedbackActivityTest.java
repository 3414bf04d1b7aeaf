/*
 * Drives the feedback screen the way a user does: rows of the issue list are ticked and unticked,
 * then Send is pressed. The test then checks that the started chooser wraps a mailto SENDTO intent
 * whose body lists only the rows still ticked.
 */
package com.tormero.collage.photoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormero.collage.photoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Test
    public void sendCarriesTheTickedIssues() {
        // setup() takes the activity through create, start and resume, so its views and list
        // adapter exist.
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        RecyclerView issues = activity.findViewById(R.id.rvFeedbackIssues);
        // RecyclerView only binds rows during layout, and without it
        // findViewHolderForAdapterPosition finds nothing.
        issues.measure(0, 0);
        issues.layout(0, 0, 1000, 2000);

        // Tick rows 0 and 2, then tick and untick row 1.
        String first = tap(issues, 0), second = tap(issues, 1), third = tap(issues, 2);
        // Row 1 now has two taps in total, so it ends unticked.
        tap(issues, 1);

        activity.findViewById(R.id.btnSendFeedback).performClick();

        // The activity starts a chooser, and the email intent it offers is carried in the
        // chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
        String body = email.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body.contains(first));
        assertTrue(body.contains(third));
        // The row ticked and then unticked must not appear in the body.
        assertFalse(body.contains(second));
    }

    /**
     * Reads the row's label before the click, so the label is returned even if the click redraws
     * the row. Measuring and laying out again after the click lets any row change be bound before
     * the next lookup.
     */
    private static String tap(RecyclerView issues, int position) {
        RecyclerView.ViewHolder row = issues.findViewHolderForAdapterPosition(position);
        String issue = ((TextView) row.itemView.findViewById(R.id.tvTypeName)).getText().toString();
        row.itemView.performClick();
        issues.measure(0, 0);
        issues.layout(0, 0, 1000, 2000);
        return issue;
    }
}
