package com.android.progressview;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Window;
import android.widget.ProgressBar;

import com.android.utils.Logger;

/**
 * A loading overlay over an activity: a borderless dialog holding one indeterminate ProgressBar
 * tinted with the colour given to setColor. The dialog is made on the first run() and reused.
 */
public class ProgressDialogHelper {
    private Activity activity;
    private Dialog dialog;
    private ProgressBar progressBar;
    /**
     * This stays 0, fully transparent, until setColor is called. Under SRC_IN that leaves the
     * spinner invisible.
     */
    private int color;

    public ProgressDialogHelper(Activity activity) {
        this.activity = activity;
    }

    // Takes effect at once when the overlay is already made, otherwise on the next run().
    public void setColor(int color) {
        this.color = color;
        if (progressBar != null) {
            applyColor();
        }
    }

    // Shows the overlay; a second call while it is showing leaves it as it is.
    public void run() {
        try {
            // No overlay is shown over a finishing activity.
            if (activity.isFinishing()) {
                return;
            }
            if (dialog == null) {
                progressBar = new ProgressBar(activity);
                progressBar.setIndeterminate(true);
                dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(progressBar);
                // Back does not close the overlay; only dismiss() does.
                dialog.setCancelable(false);
                // A transparent window background leaves only the spinner visible.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            applyColor();
            if (!dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    // Hides the overlay; does nothing when it was never shown or is already hidden.
    public void dismiss() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void applyColor() {
        // The framework shares the spinner drawable between ProgressBars, so it is mutated first.
        Drawable drawable = progressBar.getIndeterminateDrawable().mutate();
        // SRC_IN keeps the spinner's shape and alpha but replaces its colour.
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        progressBar.setIndeterminateDrawable(drawable);
    }
}
