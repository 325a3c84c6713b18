// Stand-in for Google Play services' AdSize: only the smart banner size the app asks for.
package com.google.android.gms.ads;

public final class AdSize {
    /**
     * Fixed at 50 dp, unlike Play services, which sizes the smart banner by screen height.
     */
    public static final AdSize SMART_BANNER = new AdSize(50);

    /** Height of the placeholder banner, in dp. */
    final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
