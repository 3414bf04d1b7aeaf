/*
 * Decides when to ask for a store rating and shows that prompt. trackLaunch keeps a launch count,
 * the first-launch time and a stop flag in the "apprater" preferences. Once there have been at
 * least three launches and three days have passed, it opens showRateDialog with its own
 * preferences editor. Each of the dialog's three buttons logs an analytics event through logEvent;
 * rate and never set the stop flag, and rate also opens the store page.
 */
package com.tormero.collage.photoeditor.utils;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.tormero.collage.photoeditor.R;

public class AppRater {

    /**
     * Assigned at the end of trackLaunch and read by logEvent, so trackLaunch must run before any
     * dialog button is tapped.
     */
    private static FirebaseAnalytics analytics;

    /**
     * The event* strings are event names, the next three are bundle keys, and the *Button strings
     * are the values stored under those keys.
     */
    private static String eventRate = "event_rate";
    private static String eventNever = "event_never";
    private static String eventLater = "event_later";

    private static String later = "later";
    private static String rate = "rate";
    private static String never = "never";

    private static String laterButton = "later_button";
    private static String rateButton = "rate_button";
    private static String neverButton = "never_button";

    public static void trackLaunch(Context con) {
        // Mode 0 is MODE_PRIVATE; this same file and these keys are read back on every launch.
        SharedPreferences prefs = con.getSharedPreferences("apprater", 0);
        // Once "never" or "rate" has been chosen, counting stops and the dialog is never shown
        // again.
        if (prefs.getBoolean("dontshowagain", false)) { return ; }

        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // Wait for 3 days and 3 launches before show the dialog
        if (launch_count >= 3) {
            // 3*24*60*60*1000 = 259,200,000 ms, which still fits in an int. The never and rate
            // buttons set the stop flag, so only after a "later" tap does the dialog come back on
            // every later launch.
            if (System.currentTimeMillis() >= date_firstLaunch + (3 * 24 * 60 * 60 * 1000)) {
                showRateDialog(con, editor);
            }
        }
        // Commits the count and first-launch time even when the dialog opens; the dialog's rate
        // and never buttons later commit this same editor again with the stop flag added.
        editor.commit();
        analytics = FirebaseAnalytics.getInstance(con);
    }

    /**
     * Logs one event whose bundle holds a single string pair, for example event_rate carrying
     * rate=rate_button.
     */
    private static void logEvent(String name, String value, String eventName){
        Bundle bundle = new Bundle();
        bundle.putString(name,value);
        analytics.logEvent(eventName, bundle);
    }

    static String getRateName(){
        return rate;
    }

    static String getRateButtonName(){
        return rateButton;
    }

    static String getEventNeverName() { return eventNever; }

    /**
     * editor may be null. In that case the never button only dismisses, logging nothing, and
     * neither the never nor the rate button stores a flag.
     */
    public static void showRateDialog(final Context context, final SharedPreferences.Editor editor) {
        // The layout must contain btnRateUs, btnLater and btnNever, and the window's default
        // background is replaced with a transparent one.
        final Dialog dialog = new Dialog(context);

        dialog.setContentView(R.layout.custom_dialog_rateus);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView rateButton = dialog.findViewById(R.id.btnRateUs);
        TextView laterButton= dialog.findViewById(R.id.btnLater);
        TextView neverButton= dialog.findViewById(R.id.btnNever);


        rateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                logEvent(getRateName(), getRateButtonName(), eventRate);
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                // Tries the market scheme first; if no app handles it, the same package id is
                // opened as a Play Store web URL.
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getApplicationContext().getPackageName())));
                } catch (ActivityNotFoundException e) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getApplicationContext().getPackageName())));
                }
                dialog.dismiss();
            }
        });

        // Later only logs and closes; it changes no preference.
        laterButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                logEvent(later, AppRater.laterButton, eventLater);
                dialog.dismiss();
            }
        });

        neverButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (editor != null) {
                    logEvent(never, AppRater.neverButton, getEventNeverName());
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }



}
