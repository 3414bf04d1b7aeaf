/*
 * Checks when the home screen's rate dialog appears by launching MainActivity repeatedly against
 * the "apprater" SharedPreferences. The first test counts launches on day one, then back-dates the
 * first-launch time and checks that "Never" stops later dialogs. The second test seeds the launch
 * count and date so the next launch opens the dialog. It then leaves only a browser able to take
 * the store link and checks where "Rate us" goes.
 */
package com.tormero.collage.photoeditor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.tormero.collage.photoeditor.R;
import com.tormero.collage.photoeditor.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The rate dialog's launch rule, as the home screen applies it on every start.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

    /**
     * Each call builds a fresh MainActivity and runs it through setup(), which is where the launch
     * rule is applied.
     */
    private static void launchHome() {
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void dialogShowsFromTheThirdLaunchOnceThreeDaysHavePassedUntilNever() {
        // Mode 0 is MODE_PRIVATE. This is the same file the rater writes, so the test can read and
        // seed its keys.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0);
        launchHome();
        launchHome();
        launchHome();
        assertNull("third launch on the first day", ShadowDialog.getLatestDialog());

        // Back-dates the first launch by 4 days, which is 345,600,000 ms. The 4L makes the whole
        // product long arithmetic.
        prefs.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 4L * 24 * 60 * 60 * 1000).commit();
        launchHome();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.btnNever).performClick();
        assertTrue(prefs.getBoolean("dontshowagain", false));
        launchHome();
        // assertSame passes only if the latest dialog is still the earlier one, meaning no new
        // dialog was built.
        assertSame("no new dialog after never", dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void rateOpensTheStorePageInABrowserWhenNoStoreAppIsInstalled() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // With a launch count of 2 and a date four days back, the single launchHome below is the
        // third launch and shows the dialog.
        app.getSharedPreferences("apprater", 0).edit().putLong("launch_count", 2)
                .putLong("date_firstlaunch", System.currentTimeMillis() - 4L * 24 * 60 * 60 * 1000).commit();
        launchHome();
        Dialog dialog = ShadowDialog.getLatestDialog();

        // only a browser is installed: nothing takes the market:// link
        String page = "https://play.google.com/store/apps/details?id=" + app.getPackageName();
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser);
        // With activity checking on, starting an intent that no registered activity resolves
        // throws ActivityNotFoundException instead of being recorded.
        shadowOf(app).checkActivities(true);

        dialog.findViewById(R.id.btnRateUs).performClick();
        // The only recorded start is the https store page, and the dialog is dismissed afterwards.
        assertEquals(page, shadowOf(app).getNextStartedActivity().getDataString());
        assertFalse(dialog.isShowing());
    }
}
