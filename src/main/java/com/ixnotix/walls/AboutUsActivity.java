package com.ixnotix.walls;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ImperialMinds.AnimalsBirdsWallpapersHD.R;
import com.android.analytics.AnalyticsUtils;
import com.android.utils.AppUtils;
import com.android.utils.Logger;

import java.util.Calendar;
import java.util.List;

public class AboutUsActivity extends BaseAdActivity {
    private String tag = "AboutUsActivity";
    /**
     * Shared by every layout rebuild, so the same listener is reattached to each new
     * support-address view.
     */
    View.OnClickListener supportAddressListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            sendFeedback();
        }
    };
    /**
     * Any failure, such as no app able to open the URL, is logged and the tap does nothing else.
     */
    View.OnClickListener supportWebsiteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                Intent websiteIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AboutUsActivity.this.getString(R.string.support_website)));
                startActivity(websiteIntent);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    };
    /**
     * Reassigned on every rebuild; after setContentView the old view references belong to the
     * discarded layout.
     */
    TextView versionText, copyrightText;
    /**
     * Holds a Configuration.ORIENTATION_* value; applyLayoutForOrientation reads it to decide
     * whether to go fullscreen.
     */
    int orientationMode;

    /**
     * Both branches load the same layout and differ only in the window's fullscreen flag.
     */
    private void applyLayoutForOrientation() {
        if (orientationMode == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_about_us);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_about_us);
        }
        // Runs after setContentView because findViewById searches only the layout just set.
        setupViews();

    }

    private void setupViews() {
        TextView companyText = (TextView) findViewById(R.id.txt_company);
        companyText.setTypeface(AppUtils.getLinkTypeface(getActivity()));
        companyText.setOnClickListener(supportWebsiteListener);


        TextView supportHeading = (TextView) findViewById(R.id.txt_support);
        supportHeading.setTypeface(AppUtils.getTextTypeface(getActivity()));


        TextView supportAddress = (TextView) findViewById(R.id.txt_support_address);
        supportAddress.setTypeface(AppUtils.getLinkTypeface(getActivity()));
        supportAddress.setOnClickListener(supportAddressListener);


        versionText = (TextView) findViewById(R.id.txt_version);
        versionText.setTypeface(AppUtils.getTextTypeface(getActivity()));
        try {
            // If the package lookup fails, the text keeps whatever the layout gave it.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            versionText.setText("Version " + versionName);
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            Logger.logException(e);
        } catch (Exception e) {
            Logger.logException(e);
        }

        copyrightText = (TextView) findViewById(R.id.txt_copyright);
        copyrightText.setTypeface(AppUtils.getTextTypeface(getActivity()));
        try {
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            // The current year, as a string, fills the format in the txt_copyright_dynsmic
            // resource.
            copyrightText.setText(String.format(getString(R.string.txt_copyright_dynsmic), year + ""));
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * The message carries a recipient and subject but no body text. The subject reads "Feedback
     * for <app_name> downloaded from Google Play Store".
     */
    private void sendFeedback() {

        String feedBackBody = "Feedback for " + getString(R.string.app_name) + " downloaded from ";
        String emailSubject = "";
        feedBackBody += "Google Play Store";
        emailSubject = feedBackBody;

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.support_address)});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);

        PackageManager pm = getPackageManager();
        List<ResolveInfo> list = pm.queryIntentActivities(emailIntent, 0);
        ResolveInfo best = null;
        // Prefer a Gmail client when one can handle the intent
        for (final ResolveInfo info : list)
            if (info.activityInfo.packageName.endsWith(".gm") ||
                    info.activityInfo.name.toLowerCase().contains("gmail"))
                best = info;

        // When no client matched, the intent stays unpinned and the system picks the handler.
        if (best != null)
            emailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
        // With no handler at all there is nothing to send the mail with, and the tap does nothing.
        try {
            startActivity(emailIntent);
        } catch (ActivityNotFoundException e) {
            Logger.logException(e);
        }
    }

    /**
     * Android calls this, instead of recreating the activity, only for changes the activity
     * declares it handles itself. The layout is therefore rebuilt here by hand.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // A failure here is logged so the layout rebuild below still runs.
            permissionHelper.dismissDialog();
        } catch (Exception e) {
            Logger.logException(e);
        }
        // Any other orientation value keeps the previous mode, so the layout is rebuilt with the
        // last fullscreen choice.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientationMode = Configuration.ORIENTATION_LANDSCAPE;
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientationMode = Configuration.ORIENTATION_PORTRAIT;
        }

        applyLayoutForOrientation();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsUtils.trackScreen(getActivity(), "About us");
        // The preference defaults to true, so with nothing stored the screen is locked to
        // portrait; false requests landscape.
        boolean lock = AppUtils.getBoolean(getActivity(), "screen_orientation", true);
        if (lock) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // This must be set before the layout is built, since applyLayoutForOrientation reads it to
        // choose fullscreen.
        orientationMode =getOrientationType();
        applyLayoutForOrientation();
    }
}
