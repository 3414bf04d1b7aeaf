/*
 * Receives the outcome of a rewarded-ad load on behalf of one DownloadActivity. A loaded ad is
 * stored and, when the loading dialog is still open, that dialog closes and the ad shows at once.
 * A failed load clears the ad and sets allowDownload, so the next tap downloads without one.
 */
package com.tormero.collage.photoeditor.activity.store.activity;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

class AdLoadCallback extends RewardedAdLoadCallback {
    final DownloadActivity activity;

    AdLoadCallback(DownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded(RewardedAd rewardedAd) {
        activity.rewardedAd = rewardedAd;
        if (activity.loadingDialog.isShowing()) {
            activity.loadingDialog.dismiss();
            activity.showRewardedAd();
        }
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        activity.rewardedAd = null;

        if (activity.loadingDialog.isShowing()) {
            activity.loadingDialog.dismiss();
        }
        activity.allowDownload = true;
    }
}
