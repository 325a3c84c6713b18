// Stand-in for Google Play services' remote +1 button creator interface (obfuscated plus.a.a_2).
package com.google.android.gms.plus.a;

import android.os.IBinder;
import android.os.IInterface;

public interface a_2 {

    com.google.android.gms.a.b a(com.google.android.gms.a.b context, int size, int annotation, String url, int activityRequestCode);

    final class a_3 {

        private a_3() {
        }

        /** Only a binder in this process can carry a creator; there is no remote one here. */
        public static a_2 a(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(a_2.class.getName());
            return local instanceof a_2 ? (a_2) local : null;
        }
    }
}
