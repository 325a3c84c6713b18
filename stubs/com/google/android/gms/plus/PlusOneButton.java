// Stand-in for Google Play services' PlusOneButton: a frame around the view plus.a.b builds; a click hands the listener a plain view intent for the url.
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class PlusOneButton extends FrameLayout {
    /** The layout sets no size or annotation, so both stay at 0. */
    private static final int SIZE = 0;
    private static final int ANNOTATION = 0;

    private OnPlusOneClickListener listener;
    private String url;

    public interface OnPlusOneClickListener {
        void onPlusOneClick(Intent intent);
    }

    public PlusOneButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (listener != null) {
                    // Before initialize there is no url, and so no intent.
                    listener.onPlusOneClick(url == null ? null : new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            }
        });
    }

    public void setOnPlusOneClickListener(OnPlusOneClickListener listener) {
        this.listener = listener;
    }

    public void initialize(String url, int activityRequestCode) {
        this.url = url;
        removeAllViews();
        addView(com.google.android.gms.plus.a.b.a(getContext(), SIZE, ANNOTATION, url, activityRequestCode));
    }
}
