/*
 * Stand-in for com.google.android.gms.ads.AdRequest (Google Mobile Ads SDK; ad services are not
 * rebuilt here): an empty request.
 */
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
