/*
 * Loads and shows a full-screen app-open ad each time the app process comes back to the
 * foreground. The constructor registers for per-activity callbacks, which keep currentActivity
 * pointing at the latest started or resumed activity, and for process lifecycle events, whose
 * ON_START reaches onStart. While a splash or feedback screen is on top, onStart only preloads;
 * otherwise it tries showAdIfAvailable on that activity. A loaded ad stays in appOpenAd until it
 * is dismissed or fails to show, and then a new load starts.
 */
package com.tormero.collage.photoeditor.model;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.tormero.collage.photoeditor.R;
import com.tormero.collage.photoeditor.activity.FeedbackActivity;
import com.tormero.collage.photoeditor.activity.MyApplication;
import com.tormero.collage.photoeditor.activity.SplashActivity;

public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    private static final String LOG_TAG = "AppOpenManager";
    /**
     * Static, so it is shared by every instance; set when the ad actually appears and cleared on
     * dismissal, which stops a second ad being shown over one on screen.
     */
    private static boolean isShowingAd = false;
    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;

    private final MyApplication myApplication;
    private Activity currentActivity;

    public AppOpenManager(MyApplication myApplication) {
        this.myApplication = myApplication;
        myApplication.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    private AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    public void fetchAd() {
        // Skips a new request while a loaded ad is still held, so at most one unshown ad is kept.
        if (isAdAvailable()) {
            return;
        }
        this.loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            public void onAdLoaded(AppOpenAd appOpenAd) {
                // Storing the ad is what makes isAdAvailable true; a failed load leaves it null,
                // so the next onStart or show attempt requests again.
                AppOpenManager.this.appOpenAd = appOpenAd;
            }

            public void onAdFailedToLoad(LoadAdError loadAdError) {
            }
        };
        AdRequest adRequest = getAdRequest();
        String adUnitId = myApplication.getResources().getString(R.string.admob_app_open_placement);
        AppOpenAd.AppOpenAdLoadCallback appOpenAdLoadCallback = this.loadCallback;
        AppOpenAd.load(myApplication, adUnitId, adRequest, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, appOpenAdLoadCallback);
    }

    public boolean isAdAvailable() {
        return this.appOpenAd != null;
    }


    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    public void onActivityDestroyed(Activity activity) {
        // Cleared whenever any activity is destroyed, not only when it matches currentActivity.
        this.currentActivity = null;
    }

    public void onActivityPaused(Activity activity) {
    }

    public void onActivityResumed(Activity activity) {
        this.currentActivity = activity;
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    public void onActivityStarted(Activity activity) {
        this.currentActivity = activity;
    }

    public void onActivityStopped(Activity activity) {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        Activity activity2 = this.currentActivity;
        // On these two screens the ad is only loaded, never shown; fetchAd returns early if an ad
        // is already held, so this branch only loads when nothing is held.
        if ((activity2 instanceof SplashActivity) || (activity2 instanceof FeedbackActivity)) {
            Log.d(LOG_TAG, "onStartSplashScreen");
            if (isShowingAd || !isAdAvailable()) {
                this.fetchAd();
            }
        } else {
            this.showAdIfAvailable();
            Log.d(LOG_TAG, "onStartOther");
        }
        Log.d(LOG_TAG, "onStart");
    }


    public void showAdIfAvailable() {
        if (!isShowingAd && isAdAvailable()) {
            Log.d(LOG_TAG, "Will show ad.");
            FullScreenContentCallback contentCallback = new FullScreenContentCallback() {
                public void onAdDismissedFullScreenContent() {
                    AppOpenManager.this.appOpenAd = null;
                    AppOpenManager.isShowingAd = false;
                    AppOpenManager.this.fetchAd();
                }

                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    AppOpenManager.this.appOpenAd = null;
                    AppOpenManager.this.fetchAd();
                }

                public void onAdShowedFullScreenContent() {
                    AppOpenManager.isShowingAd = true;
                }
            };
            // The callback is attached before show so that both dismissal and failure drop the
            // used ad and start the next load.
            this.appOpenAd.setFullScreenContentCallback(contentCallback);
            // Shown over the most recently started or resumed activity recorded by the callbacks
            // above.
            this.appOpenAd.show(this.currentActivity);
        } else {
            Log.d(LOG_TAG, "Can not show ad.");
            // A load is requested whether an ad is on screen or none is loaded; fetchAd returns at
            // once if one is still held.
            this.fetchAd();
        }
    }
}
