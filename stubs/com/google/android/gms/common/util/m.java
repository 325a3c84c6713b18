// Stand-in for Google Play services' platform version checks (obfuscated common.util.m): the ones common.util.f calls.
package com.google.android.gms.common.util;

import android.os.Build;

public final class m {

    private m() {
    }

    public static boolean h() {
        return Build.VERSION.SDK_INT >= 20;
    }

    public static boolean j() {
        return Build.VERSION.SDK_INT >= 21;
    }

    public static boolean l() {
        return Build.VERSION.SDK_INT >= 24;
    }
}
