// Stand-in for Google Mobile Ads' AdRequest (com.google.android.gms:play-services-ads, v19-style
// API): a plain stand-in, not the SDK. A request carries nothing.
package com.google.android.gms.ads;

public final class AdRequest {
    /** The error code a load reports when no ad is available. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
