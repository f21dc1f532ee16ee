// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads, v19-style API), which
// these machines can't have: a plain stand-in, not the SDK. No ad can be had; nothing is sent.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context) {
        Log.i("Ads", "Mobile Ads stand-in initialized: no ad can be had");
    }
}
