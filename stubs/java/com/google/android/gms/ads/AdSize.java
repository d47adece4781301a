// Stand-in for Google Mobile Ads' banner size (plain stand-in, no ad served).
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
