/*
 * Radio button that applies the app typeface when it is built and, on API levels below 17
 * (JELLY_BEAN_MR1), prefixes its text with three spaces. All three constructors run
 * applyTypefaceAndPadding. setTextMy adds the same prefix to text set later, so text set on old
 * devices stays aligned with the text set at construction.
 */
package com.android.customviews;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.android.utils.AppUtils;
import com.android.utils.Logger;

public class CRadioButton extends RadioButton {
    private String TAG = "CRadioButton";

    public CRadioButton(Context context) {
        super(context);
        applyTypefaceAndPadding();
    }

    public CRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypefaceAndPadding();
    }

    public CRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTypefaceAndPadding();
    }

    /**
     * Returns the running device's API level; the context argument is not used.
     */
    public int getSdkVersion(Context context) {
        return Build.VERSION.SDK_INT;
    }

    public void applyTypefaceAndPadding() {
        // Skipped in the layout editor's edit mode. A failure while loading the typeface is
        // logged, not thrown, and leaves the text unpadded.
        if (!isInEditMode()) {
            try {
                setTypeface(AppUtils.getTypeface(getContext()));
                if (getSdkVersion(getContext()) < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    CharSequence text = getText();
                    text = "   " + text;
                    setText(text);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Sets text with the prefix the constructors add below API 17: "Dark" becomes "   Dark" there
     * and stays "Dark" on newer devices.
     */
    public void setTextMy(CharSequence text) {
        if (getSdkVersion(getContext()) < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            text = "   " + text;
            setText(text);
        } else {
            setText(text);
        }
    }
}
