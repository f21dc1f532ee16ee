// Stand-in for Google Mobile Ads' AdListener (com.google.android.gms:play-services-ads, v19-style
// API): a plain stand-in, not the SDK. Every callback does nothing unless overridden.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Supplier;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }

    public void onAdLeftApplication() {
    }

    /** The stand-ins' one answer to a load: the listener set when it arrives gets onAdFailedToLoad(NO_FILL). */
    static void postNoFill(Supplier<AdListener> current) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AdListener listener = current.get();
            if (listener != null) {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }
}
