// Stand-in for Google Mobile Ads' InterstitialAd (com.google.android.gms:play-services-ads,
// v19-style API): a plain stand-in, not the SDK. Every load answers "no fill" through the listener
// on the main looper, so an ad is loaded only when a test marks it so with setLoadedForTest.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** No ad can be had: the listener set when the answer arrives gets onAdFailedToLoad(NO_FILL). */
    public void loadAd(AdRequest request) {
        AdListener.postNoFill(() -> adListener);
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** For tests only: marks the ad loaded (or not), as a filled load would. */
    public void setLoadedForTest(boolean loaded) {
        this.loaded = loaded;
    }

    /** Shows a loaded ad once: the listener sees it open and then close. */
    public void show() {
        if (!loaded) {
            Log.w("Ads", "The interstitial has not loaded.");
            return;
        }
        loaded = false;
        AdListener listener = adListener;
        if (listener != null) {
            listener.onAdOpened();
            listener.onAdClosed();
        }
    }
}
