/*
 * Adds ad handling to an AppCompatActivity base class: a banner container driven by runnables
 * posted on one Handler, and interstitial ads that are either preloaded into a shared static
 * instance or loaded on demand. The banner path runs setupAdView, then checkAdRunnable after 1.5
 * s, then refreshAd. refreshAd either inserts the shared ad view from AppSettings and starts
 * rotateAdRunnable, or hides the layout and polls again through retryAdRunnable. For
 * interstitials, preloadIfNeeded fills the static ad, which startActivityWithAd and
 * showAdThenFinish show before continuing, while maybeProcessAd and processAd lead through
 * AppUtils counters to showInterstitialAd. The class also checks and requests storage permissions
 * and forwards lifecycle events to the shared ad view and Google Analytics.
 */
package com.ixnotix.walls;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;

import com.ImperialMinds.AnimalsBirdsWallpapersHD.R;
import com.android.analytics.AnalyticsUtils;
import com.android.permission.PermissionHelper;
import com.android.utils.AppLinks;
import com.android.utils.AppSettings;
import com.android.utils.AppUtils;
import com.android.utils.Logger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;

/**
 * Subclasses call setupAdView with their container id once the layout holding that id is inflated,
 * since it uses findViewById and adContainer otherwise stays null.
 */
public class BaseAdActivity extends AppCompatActivity {

    private String logTag = "LocalBaseActivity";
    /**
     * Null until setupAdView runs. Every later use checks for null, except the layer-type step in
     * setupAdView, which sits inside a try block.
     */
    protected LinearLayout adContainer;
    /**
     * Per-activity interstitial used only by showInterstitialAd, which replaces it with a new
     * instance whenever the current one is not loaded.
     */
    protected InterstitialAd loadingInterstitialAd;
    /**
     * Built lazily and set back to null on dismiss, so the next show builds a fresh dialog.
     */
    private ProgressDialog progressDialog;

    public PermissionHelper permissionHelper = new PermissionHelper();
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the activity, which
     * is the main thread. All runnables below therefore run on the UI thread and may touch views.
     */
    public Handler handler = new Handler();

    /**
     * Network gate before the first refresh. If the device is offline, nothing in this class posts
     * it again, so the banner stays absent until setupAdView runs again.
     */
    protected Runnable checkAdRunnable = new Runnable() {
        public void run() {
            if (AppUtils.isNetworkAvailable(getActivity())) {
                refreshAd();
            }
        }
    };

    /**
     * Posted by refreshAd while the ad is not loaded, which forms a 1.5 s poll. The poll ends once
     * the ad loads or the network is gone, because refreshAd then schedules nothing.
     */
    protected Runnable retryAdRunnable = new Runnable() {
        public void run() {
            refreshAd();
        }
    };

    /**
     * Set to true only when refreshAd actually inserted the ad view; rotateAd refuses to act while
     * this is false.
     */
    protected boolean adShown = false;
    /**
     * Tracks the rotation phase. Starting at true means the first rotation tick shows the
     * container rather than hiding it.
     */
    protected boolean adHidden = true;
    /**
     * Copied from the "rotate_data" preference by setupAdView and rotateAd, and read again on
     * every tick.
     */
    protected boolean rotateData = false;

    /**
     * Example with rotateData false, posted by refreshAd: adHidden starts true, so the tick shows
     * the container and waits 60000 ms. The next tick hides it and waits 3000 ms, then it shows
     * again, giving a 63 s cycle of 60 s visible and 3 s hidden. With rotateData true, the
     * container is kept visible and checked every 60 s.
     */
    protected Runnable rotateAdRunnable = new Runnable() {
        public void run() {
            if (rotateData) {
                adHidden = false;
                // Only GONE is switched to VISIBLE, so a container made INVISIBLE elsewhere is
                // left as it is.
                if (adContainer != null && adContainer.getVisibility() == View.GONE)
                    adContainer.setVisibility(View.VISIBLE);
                handler.postDelayed(rotateAdRunnable, 60000);
            } else {
                if (!adHidden) {
                    adHidden = true;
                    if (adContainer != null && adContainer.getVisibility() == View.VISIBLE)
                        adContainer.setVisibility(View.GONE);
                    handler.postDelayed(rotateAdRunnable, 3000);
                } else {
                    adHidden = false;
                    if (adContainer != null && adContainer.getVisibility() == View.GONE)
                        adContainer.setVisibility(View.VISIBLE);
                    handler.postDelayed(rotateAdRunnable, 60000);
                }
            }
        }
    };

    /*show progress during ad loading*/
    private void toggleProgressDialog(boolean show) {
        // Showing is gated by "show_progress" but hiding is not, so a dialog shown earlier is
        // still dismissed after the flag changes. Any exception is printed and swallowed so the ad
        // flow goes on.
        try {
            if (show) {
                if (!AppUtils.getBoolean(getActivity(), "show_progress", false))
                    return;
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(AppUtils.getThemedContext(getActivity()));
                    progressDialog.setMessage(getString(R.string.please_wait)); // Setting Message
                    progressDialog.setTitle(""); // Setting Title
                    progressDialog.setIndeterminate(true);
                    // Cancelable, so the user can leave the spinner with back. The load keeps
                    // running, and onAdLoaded still shows the ad when it arrives.
                    progressDialog.setCancelable(true);
                }
                progressDialog.show(); // Display Progress Dialog
            } else {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Static, so one ad preloaded in any BaseAdActivity can be shown from another. It is nulled on
     * load failure, which makes the next startActivityWithAd that finds no ad due preload again.
     */
    private static InterstitialAd interstitialAd;

    /**
     * Every call builds a new instance and overwrites the static one, along with anything it held.
     * startActivityWithAd checks the loaded and loading state before calling; preloadIfNeeded does
     * not.
     */
    private void preloadInterstitialAd() {
        Logger.log(logTag, "preloadGoogleInterstitialAd  Call");
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // This listener only logs and tracks. Showing the preloaded ad is left to showAdThenFinish
        // and startActivityWithAd, which install their own listener when they show it.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                try {
                    AnalyticsUtils.trackEvent(getActivity(), "Google Play Store", "Admob Ad", "Interstitial Failed To ReceiveAd");
                    interstitialAd = null;
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                try {
                    Logger.log(logTag, "preloadGoogleInterstitialAd New onAdLoaded");
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                try {
                    AnalyticsUtils.trackEvent(getActivity(), "Google Play Store", "Admob Ad", "Interstitial Add Clicked");
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });
        Logger.log(logTag, "preloadGoogleInterstitialAd  New Request");
        // addTestDevice is the AdMob builder call that marks the given device ids to receive test
        // ads; the ids come from AppLinks.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AppLinks.firstTestDevice)
                .addTestDevice(AppLinks.secondTestDevice)
                .addTestDevice(AppLinks.thirdTestDevice)
                .build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * If an ad is already loaded, it is shown at once. Otherwise a new instance is created, the
     * progress dialog is shown, and the ad is shown from onAdLoaded. The user therefore waits for
     * the load instead of the ad being skipped.
     */
    protected void showInterstitialAd() {
        if (loadingInterstitialAd != null && loadingInterstitialAd.isLoaded()) {
            Logger.log(logTag, "interstitialAd Loaded");
            try {
                AnalyticsUtils.trackEvent(getActivity(), "Google Play Store", "Admob Ad", "Interstitial Add Loaded Displayed");
            } catch (Exception e) {
                Logger.logException(e);
            }
            loadingInterstitialAd.show();
        } else {
            Logger.log(logTag, "interstitialAd Load");
            toggleProgressDialog(true);
            loadingInterstitialAd = new InterstitialAd(this);
            loadingInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(AppLinks.firstTestDevice)
                    .addTestDevice(AppLinks.secondTestDevice)
                    .addTestDevice(AppLinks.thirdTestDevice)
                    .build();
            loadingInterstitialAd.loadAd(adRequest);
            loadingInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    try {
                        // Dismissing on failure too keeps the spinner from staying up when no ad
                        // will come.
                        toggleProgressDialog(false);
                        AnalyticsUtils.trackEvent(getActivity(), "Google Play Store", "Admob Ad", "Interstitial Failed To ReceiveAd");
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    try {
                        toggleProgressDialog(false);
                        // isLoaded is checked again before show, and the show is wrapped in a try
                        // so a failure only gets logged.
                        if (loadingInterstitialAd.isLoaded()) {
                            try {
                                AnalyticsUtils.trackEvent(getActivity(), "Google Play Store", "Admob Ad", "Interstitial Add Displayed");
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                            loadingInterstitialAd.show();
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    try {
                        // The dialog is normally gone already; toggleProgressDialog(false) does
                        // nothing when it is not showing.
                        toggleProgressDialog(false);
                        AnalyticsUtils.trackEvent(getActivity(), "Google Play Store", "Admob Ad", "Interstitial Add Clicked");
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
        }
    }


    /**
     * Runtime permissions exist only from API 23 (M), so older versions return true. From M on,
     * both write and read access must be granted; write is checked first, and either one missing
     * returns false.
     */
    public boolean hasStoragePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Either way the passed activity ends with RESULT_OK. If the static ad is loaded, finishing
     * waits for the user to close the ad; otherwise the activity finishes at once.
     */
    public void showAdThenFinish(final Activity activity) {
        if (BaseAdActivity.interstitialAd != null &&
                BaseAdActivity.interstitialAd.isLoaded()) {
            Logger.log(logTag, "interstitialAd Already Loaded");
            try {
                AnalyticsUtils.trackEvent(getActivity(), "Google Play Store", "Admob Ad", "Interstitial Add Loaded Displayed");
            } catch (Exception e) {
                Logger.logException(e);
            }
            BaseAdActivity.interstitialAd.show();
            // This listener replaces the one set in preloadInterstitialAd, so later callbacks of
            // this ad only finish the activity.
            BaseAdActivity.interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
            });
        } else {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

    /**
     * Decision path: with "show_progress" on, ads off, ad-free, blocked or offline, or
     * direct_position 0, the intent starts at once. Otherwise the direct counter is incremented.
     * If canShowDirectAd allows it and the static ad is loaded, the ad is shown and the intent
     * starts when the ad is closed. In every path a null intent means nothing is started, although
     * an ad may still be shown.
     */
    public void startActivityWithAd(final Activity activity, final Intent intent, final int requestCode) {
        try {
            if (AppUtils.getBoolean(getActivity(), "show_progress", false)) {
                if (intent != null) {
                    activity.startActivityForResult(intent, requestCode);
                }
            } else if (AppUtils.isAdEnabled(getActivity())) {
                if (!AppUtils.isAdFree(getActivity()) && !AppUtils.isAdBlocked(getActivity()) && AppUtils.isNetworkAvailable(getActivity())){
                    // Defaults to 5 when unset; only zero versus non-zero matters in this method.
                    int pos = AppUtils.getInt(getActivity(), "direct_position", 5);
                    if (pos == 0) {
                        if (intent != null) {
                            activity.startActivityForResult(intent, requestCode);
                        }
                    } else {
                        // The counter is incremented before the check, so every call counts,
                        // including calls where no ad turns out to be ready.
                        AppUtils.incrementDirectCounter(getActivity());
                        if (AppUtils.canShowDirectAd(getActivity())) {
                            if (BaseAdActivity.interstitialAd != null &&
                                    BaseAdActivity.interstitialAd.isLoaded()) {
                                Logger.log(logTag, "interstitialAd Already Loaded");
                                try {
                                    AnalyticsUtils.trackEvent(getActivity(), "Google Play Store", "Admob Ad", "Interstitial Add Loaded Displayed");
                                } catch (Exception e) {
                                    Logger.logException(e);
                                }
                                // The shown ad is recorded before show(), so the record is kept
                                // even if showing fails and the exception is logged.
                                AppUtils.onDirectAdShown(getActivity());
                                BaseAdActivity.interstitialAd.show();
                                BaseAdActivity.interstitialAd.setAdListener(new AdListener() {
                                    @Override
                                    public void onAdClosed() {
                                        super.onAdClosed();
                                        // A new preload starts before the intent, so the next due
                                        // call has a chance to find a loaded ad.
                                        preloadInterstitialAd();
                                        if (intent != null) {
                                            activity.startActivityForResult(intent, requestCode);
                                        }
                                    }
                                });
                            } else if (intent != null) {
                                // No ad is ready: the intent starts now and the ad stays due.
                                activity.startActivityForResult(intent, requestCode);
                            }
                        } else {
                            // A preload starts only when there is no ad, or the existing one is
                            // neither loaded nor loading. A loaded ad is kept for the next due
                            // call, and a loading one is left to finish.
                            if (BaseAdActivity.interstitialAd != null &&
                                    !BaseAdActivity.interstitialAd.isLoaded() && !BaseAdActivity.interstitialAd.isLoading()) {
                                preloadInterstitialAd();
                            } else if (BaseAdActivity.interstitialAd == null) {
                                preloadInterstitialAd();
                            }
                            if (intent != null) {
                                activity.startActivityForResult(intent, requestCode);
                            }
                        }
                    }
                }
                else {
                    if (intent != null) {
                        activity.startActivityForResult(intent, requestCode);
                    }
                }
            }else {
                    if (intent != null) {
                        activity.startActivityForResult(intent, requestCode);
                    }
            }
        } catch (Exception e) {
            // An exception thrown before startActivityForResult is only logged, and the intent is
            // then not started.
            Logger.logException(e);
        }
    }

    public void setupAdView(int adId) {
        // rotate_data is read once here; rotateAd reads it again when a rotation is due.
        setRotateData(AppUtils.getBoolean(getActivity(), "rotate_data", false));
        adContainer = (LinearLayout) findViewById(adId);
        try {
            // Because any API 21+ device already qualifies, the model check only matters below
            // Lollipop. Qualifying devices draw the container with a software layer instead of
            // hardware acceleration.
            boolean isHardwareBoost = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
            boolean isNexus = (Build.MODEL.toLowerCase().contains("nexus")) ? true : false;
            if (isHardwareBoost || isNexus) {
                adContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        try {
            if (AppUtils.isAdEnabled(getActivity())) {
                if (!AppUtils.isAdFree(getActivity()) && !AppUtils.isAdBlocked(getActivity()) && AppUtils.isNetworkAvailable(getActivity())){
                    // Any pending check is removed before posting, so repeated setup calls leave
                    // one check queued, due after 1500 ms.
                    handler.removeCallbacks(checkAdRunnable);
                    handler.postDelayed(checkAdRunnable, 1500);
                }
                else {
                    // When ads are not allowed, the rotation stops, the container is emptied and
                    // hidden, and the shared ad view is destroyed.
                    hideRotateAd();
                }
            } else {
                hideRotateAd();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void requestStoragePermissions(int requestId) {
        // Defaults to true, so the combined request happens once per install unless a rationale
        // case comes first.
        boolean firstTimePermission = AppUtils.getBoolean(getActivity(), "firstTimePermission", true);
        // shouldShowRequestPermissionRationale is true after an earlier denial without "don't ask
        // again". In that case only the first permission with a rationale is asked for again. The
        // result arrives in onRequestPermissionsResult with requestId.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(getActivity(), new String[]
                    {
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    }, requestId);
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(getActivity(), new String[]
                    {
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    }, requestId);
        } else if (firstTimePermission) {
            // The flag is saved before the request, so later calls without a rationale skip this
            // branch even if this request is dismissed.
            AppUtils.saveBoolean(getActivity(), "firstTimePermission", false);
            ActivityCompat.requestPermissions(getActivity(), new String[]
                    {
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    }, requestId);
        } else {
            // This is reached once the first request was made and the platform reports no
            // rationale, as it does after "don't ask again".
            permissionHelper.showPermissionDeniedDialog(getActivity());
        }
    }

    protected void setRotateData(boolean rotateData) {
        this.rotateData = rotateData;
    }

    @Override
    protected void onDestroy() {
        try {
            // All three runnables are removed, so none of them runs against this activity's views
            // after destruction. The static interstitial is not touched.
            handler.removeCallbacks(checkAdRunnable);
            handler.removeCallbacks(retryAdRunnable);
            handler.removeCallbacks(rotateAdRunnable);
        } catch (Exception e) {
            Logger.logException(e);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        try {
            // The shared ad view is paused only when it is both ready and loaded. This happens
            // before super.onPause, and onResume mirrors it after super.onResume.
            if (AppSettings.isAdViewReady(getActivity())) {
                if (AppSettings.isAdLoaded(getActivity())) {
                    AppSettings.pauseAdView(getActivity());
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (AppSettings.isAdViewReady(getActivity())) {
                if (AppSettings.isAdLoaded(getActivity())) {
                    AppSettings.resumeAdView(getActivity());
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    protected void onStart() {
        try {
            // reportActivityStart and reportActivityStop are the Google Analytics calls for
            // automatic screen tracking, and they are paired in onStart and onStop.
            GoogleAnalytics.getInstance(this).reportActivityStart(this);
        } catch (Exception e) {
            Logger.logException(e);
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        try {
            GoogleAnalytics.getInstance(this).reportActivityStop(this);
        } catch (Exception e) {
            Logger.logException(e);
        }
        super.onStop();
    }

    /**
     * Gives the anonymous runnables and listeners a way to reach the activity as a Context without
     * qualifying this.
     */
    public Activity getActivity() {
        return BaseAdActivity.this;
    }

    /**
     * Returns Configuration.ORIENTATION_LANDSCAPE for landscape and ORIENTATION_PORTRAIT for
     * everything else. A square display is first set to ORIENTATION_SQUARE and then folded into
     * portrait, so square is never returned. For example, 1080x1920 gives portrait, 1920x1080
     * landscape, and 1000x1000 portrait.
     */
    public int getOrientationType() {
        // Display width and height follow the current rotation, so the result reflects how the
        // device is held now.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        int orientation;

        if (display.getWidth() == display.getHeight()) {
            orientation = Configuration.ORIENTATION_SQUARE;
        } else {
            if (display.getWidth() < display.getHeight()) {
                orientation = Configuration.ORIENTATION_PORTRAIT;
            } else {
                orientation = Configuration.ORIENTATION_LANDSCAPE;
            }
        }
        if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
            if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                orientation = Configuration.ORIENTATION_PORTRAIT;
            }
        } else {
            orientation = Configuration.ORIENTATION_LANDSCAPE;
        }
        return orientation;
    }

    protected void showAdView() {
        if (AppUtils.isNetworkAvailable(getActivity())){
            if (adContainer != null){
                try {
                    // addView throws when the child already has a parent, so the ad view is first
                    // detached from this container. If adding still fails, the exception is logged
                    // and the container stays visible but empty.
                    adContainer.removeAllViews();
                    adContainer.setVisibility(View.VISIBLE);
                    adContainer.addView(AppSettings.getAdView(getActivity()));
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }
    }

    /**
     * Examples: online with the ad loaded, the view is inserted, adShown becomes true and rotation
     * starts after 3 s. Online without the ad, the layout is hidden and refreshAd runs again after
     * 1.5 s. Offline, adShown stays false and nothing is scheduled.
     */
    protected void refreshAd() {
        adShown = false;
        if (AppUtils.isNetworkAvailable(getActivity())){
            handler.removeCallbacks(retryAdRunnable);
            if (AppSettings.isAdLoaded(getActivity())) {
                showAdView();
                adShown = true;
                handler.removeCallbacks(rotateAdRunnable);
                handler.postDelayed(rotateAdRunnable, 3000);
            } else {
                // The layout must contain a view with id adLayout, since this result is used
                // without a null check, whatever id setupAdView was given.
                if (findViewById(R.id.adLayout).getVisibility() == View.VISIBLE)
                    findViewById(R.id.adLayout).setVisibility(View.GONE);
                handler.postDelayed(retryAdRunnable, 1500);
            }
        }
    }

    /**
     * Acts only when the container exists, the shared ad view is ready and refreshAd has shown it.
     * Setting adHidden to false before posting makes the immediate tick, with rotate_data off,
     * hide the container for 3 s and then show it for 60 s.
     */
    public void rotateAd() {
        try {
            Logger.log(logTag, "rotateAd Call");
            if (adContainer != null && AppSettings.isAdViewReady(getActivity()) && adShown) {
                Logger.log(logTag, "rotateAd Call with add loaded");
                // The counter advances on every qualifying call, whether or not a rotation then
                // becomes due.
                AppUtils.incrementRotateCounter(getActivity());
                if (AppUtils.canShowRotateAd(getActivity())) {
                    setRotateData(AppUtils.getBoolean(getActivity(), "rotate_data", false));
                    Logger.log(logTag, "canShowRotateAd Now");
                    adHidden = false;
                    handler.removeCallbacks(rotateAdRunnable);
                    handler.post(rotateAdRunnable);
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * Stops all three loops and empties and hides the container, but leaves the shared ad view
     * alive. hideRotateAd does the reverse: it destroys the view but stops only the rotation.
     */
    public void hideAd() {
        try {
            handler.removeCallbacks(checkAdRunnable);
            handler.removeCallbacks(retryAdRunnable);
            handler.removeCallbacks(rotateAdRunnable);
        } catch (Exception e) {
            Logger.logException(e);
        }
        try {
            if (adContainer != null) {
                adContainer.removeAllViews();
                if (adContainer.getVisibility() == View.VISIBLE)
                    adContainer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void hideRotateAd() {
        try {
            handler.removeCallbacks(rotateAdRunnable);
            if (adContainer != null) {
                adContainer.removeAllViews();
                if (adContainer.getVisibility() == View.VISIBLE)
                    adContainer.setVisibility(View.GONE);
            }
            try {
                if (AppSettings.isAdViewReady(getActivity())) {
                    if (AppSettings.isAdLoaded(getActivity())) {
                        // The shared ad view is destroyed only when it is both ready and loaded.
                        AppSettings.destroyAdView(getActivity());
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /* Decides which ad should be processed */
    public void maybeProcessAd() {
        if (AppUtils.getBoolean(getActivity(), "show_progress", false)) {
            processAd();
        } else if (AppUtils.isAdEnabled(getActivity())) {
            if (!AppUtils.isAdFree(getActivity()) && !AppUtils.isAdBlocked(getActivity()) && AppUtils.isNetworkAvailable(getActivity())){
                int pos = AppUtils.getInt(getActivity(), "direct_position", 5);
                if (pos == 0) {
                    processAd();
                }
            }
        }
    }

    public void preloadIfNeeded() {
        // Preloading happens only with "show_progress" off, ads allowed, and a non-zero
        // direct_position, which are exactly the cases where startActivityWithAd may show the
        // static ad.
        if (!AppUtils.getBoolean(getActivity(), "show_progress", false)) {
            if (AppUtils.isAdEnabled(getActivity())) {
                if (!AppUtils.isAdFree(getActivity()) && !AppUtils.isAdBlocked(getActivity()) && AppUtils.isNetworkAvailable(getActivity())){
                    int pos = AppUtils.getInt(getActivity(), "direct_position", 5);
                    if (pos != 0) {
                        preloadInterstitialAd();
                    }
                }
            }
        }
    }

    /**
     * The same eligibility checks are repeated here, so a direct call still respects ad-free,
     * blocked and offline states. Both counters advance on each eligible call before
     * canShowInterstitialAd decides.
     */
    public void processAd() {
        try {
            if (AppUtils.isAdEnabled(getActivity())) {
                if (!AppUtils.isAdFree(getActivity()) && !AppUtils.isAdBlocked(getActivity()) && AppUtils.isNetworkAvailable(getActivity())){
                    Logger.log(logTag, "processAd incrementCommonCounter");
                    AppUtils.incrementCommonCounter(getActivity());
                    AppUtils.incrementInterstitialCounter(getActivity());
                    if (AppUtils.canShowInterstitialAd(getActivity())) {
                        Logger.log(logTag, "processAd loadInterstitialAd");
                        loadInterstitialAd();
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * This wrapper catches and logs any exception from showInterstitialAd. Being protected, it can
     * be overridden by subclasses.
     */
    protected void loadInterstitialAd() {
        try {
            showInterstitialAd();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

}
