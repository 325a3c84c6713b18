// Stand-in for Google Play services' local +1 view (obfuscated plus.a_2): a plain view showing "+1".
package com.google.android.gms.plus;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class a_2 extends TextView {

    /** The size is not used; this plain view has one size. */
    public a_2(Context context, int size) {
        super(context);
        setText("+1");
        setGravity(Gravity.CENTER);
    }
}
