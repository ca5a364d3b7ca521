/*
 * Stand-in for Google Mobile Ads (not served here): an ad request, which the stand-in never fills.
 */
package com.google.android.gms.ads;

public final class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
