/* Stand-in for Google Mobile Ads (not served by any registry here): an ad service that never fills. */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
