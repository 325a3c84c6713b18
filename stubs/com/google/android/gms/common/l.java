// Stand-in for a Google Play services flag holder (obfuscated common.l): the one flag common.util.f reads.
package com.google.android.gms.common;

public final class l {
    public static boolean c_3;

    private l() {
    }
}
