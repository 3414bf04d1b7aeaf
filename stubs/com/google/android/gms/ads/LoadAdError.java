/*
 * Stand-in for Google Mobile Ads (not served on Maven Central). Plain: no ad server, no ad ever
 * loads or shows; every load reports "no fill" through the caller's own failure callback.
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public static final int ERROR_CODE_NO_FILL = 3;

    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
