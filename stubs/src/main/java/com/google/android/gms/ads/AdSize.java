/*
 * Stand-in for com.google.android.gms.ads.AdSize (Google Mobile Ads SDK; ad services are not
 * rebuilt here): the banner size constant the app names.
 */
package com.google.android.gms.ads;

public final class AdSize {
    /**
     * Has no dimensions, unlike the SDK's.
     */
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
