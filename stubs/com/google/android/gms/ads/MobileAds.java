/*
 * Stand-in for Google Mobile Ads (not served here): no ad ever loads.
 */
package com.google.android.gms.ads;

public final class MobileAds {
    public static VersionInfo getVersion() {
        return new VersionInfo(0, 0);
    }
}
