// Stand-in for Google Play services' remote creator loader (obfuscated a.c): no remote creator exists here, so a(Context) always throws.
package com.google.android.gms.a;

import android.content.Context;
import android.os.IBinder;

public abstract class c {
    private final String creatorClassName;

    protected c(String creatorClassName) {
        this.creatorClassName = creatorClassName;
    }

    protected final Object a(Context context) {
        throw new IllegalStateException("Remote creator " + creatorClassName + " is not available");
    }

    /** Turns the remote creator's binder into the creator. */
    protected abstract Object b(IBinder binder);
}
