/*
 * Stand-in for Google Mobile Ads (not served on Maven Central). Plain: no ad server, no ad ever
 * loads or shows; every load reports "no fill" through the caller's own failure callback.
 */
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    int getAmount();

    String getType();
}
