package app.vpn.client.ads;

import com.google.android.gms.ads.AdListener;

/**
 * Ad listener named for the ad it listens to (for example "InterstitialAd" or "BottomBannerAd").
 * Subclasses override the callbacks they need.
 */
public class AdCallback extends AdListener {
    public final String name;

    public AdCallback(String name) {
        this.name = name;
    }
}
