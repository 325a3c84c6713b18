// Stand-in for Google Play services' AdView: a plain placeholder view; no network.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener adListener;

    /** Answers a load; the listener is read when this runs, since callers set it after loadAd. */
    private final Runnable loaded = new Runnable() {
        public void run() {
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        }
    };

    public AdView(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.DKGRAY);
    }

    /** Nothing is requested, so the unit id is not used. */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
        setMinHeight(Math.round(adSize.heightDp * getResources().getDisplayMetrics().density));
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Always answers onAdLoaded, where Play services may call onAdFailedToLoad.
     */
    public void loadAd(AdRequest adRequest) {
        handler.removeCallbacks(loaded);
        handler.post(loaded);
    }

    public void pause() {
    }

    public void resume() {
    }

    /** A destroyed banner gets no pending callback. */
    public void destroy() {
        handler.removeCallbacks(loaded);
    }
}
