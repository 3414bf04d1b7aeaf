/*
 * Stand-in for Google Mobile Ads (not served on Maven Central). Plain: no ad server, no ad ever
 * loads or shows; every load reports "no fill" through the caller's own failure callback.
 */
package com.google.android.gms.ads;

public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }
}
