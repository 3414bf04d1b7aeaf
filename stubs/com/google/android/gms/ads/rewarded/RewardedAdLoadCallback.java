/*
 * Stand-in for Google Mobile Ads (not served on Maven Central). Plain: no ad server, no ad ever
 * loads or shows; every load reports "no fill" through the caller's own failure callback.
 */
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAdLoadCallback {
    public void onAdLoaded(RewardedAd ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
