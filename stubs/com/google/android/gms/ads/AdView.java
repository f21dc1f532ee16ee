// Stand-in for Google Mobile Ads' banner AdView (com.google.android.gms:play-services-ads,
// v19-style API): a plain stand-in, not the SDK. It is an empty view usable in a layout, and every
// load answers "no fill" through its listener on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** No ad can be had: the listener set when the answer arrives gets onAdFailedToLoad(NO_FILL). */
    public void loadAd(AdRequest request) {
        AdListener.postNoFill(() -> adListener);
    }
}
