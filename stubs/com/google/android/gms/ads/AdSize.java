// Stand-in for Google Mobile Ads' AdSize (com.google.android.gms:play-services-ads, v19-style
// API): a plain stand-in, not the SDK.
package com.google.android.gms.ads;

/** A banner size in dp; SMART_BANNER's -1 and -2 mean full width and automatic height. */
public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
