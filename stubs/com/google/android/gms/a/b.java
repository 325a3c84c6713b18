// Stand-in for Google Play services' object wrapper (obfuscated a.b): wraps an object and unwraps it back.
package com.google.android.gms.a;

public final class b {
    private final Object object;

    private b(Object object) {
        this.object = object;
    }

    public static b a(Object object) {
        return new b(object);
    }

    public static Object a(b wrapper) {
        return wrapper.object;
    }
}
