/*
 * Runs the main wallpaper grid screen: it pages through a server-side image list twelve at a time,
 * shows each page in twelve fixed thumbnail slots, and opens detail, download or about screens
 * from the grid. loadPage moves currentPage and then either redraws from imageList or posts a
 * request whose ImageListHandler appends the results, stores them in the application object and
 * redraws through loadImages. When launched with a pick or get-content action, it answers the
 * caller with a scanned content Uri for an image file that a child screen returns. Each rotation
 * re-inflates the layout and re-binds every view through applyLayoutForOrientation and initViews.
 * Shared preferences drive image quality, orientation, push frequency and the rating and plus-one
 * prompt counters.
 */
package com.ixnotix.walls;

import cz.msebera.android.httpclient.Header;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ImperialMinds.AnimalsBirdsWallpapersHD.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.android.analytics.AnalyticsUtils;
import com.android.objects.Category;
import com.android.objects.ImageData;
import com.android.objects.ResponceData;
import com.android.progressview.ProgressDialogHelper;
import com.android.url.ImageUrlBuilder;
import com.android.utils.AppConstants;
import com.android.utils.AppLinks;
import com.android.utils.AppSettings;
import com.android.utils.AppUtils;
import com.android.utils.BackPressHelper;
import com.android.utils.CrashHandler;
import com.android.utils.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Extends BaseAdActivity; handler, permissionHelper and the ad methods used here (setupAdView,
 * hideAd, startActivityWithAd, showAdThenFinish, hideRotateAd, maybeProcessAd) are not declared in
 * this class and come from the superclass chain.
 */
public class DashboardActivity extends BaseAdActivity {
    private String TAG = "DashboardActivity";
    /**
     * Full-screen loading overlay, created on first use by showLoading and reused for every later
     * show and hide.
     */
    ProgressDialogHelper progressOverlay;
    ImageLoader imageLoader;
    /**
     * The receiver most recently registered for update broadcasts; registerUpdateReceiver replaces
     * it on each initViews call.
     */
    UpdateReceiver updateReceiver;

    /**
     * Size passed to ImageUrlBuilder for every thumbnail URL; mirrors the image_quality_frequency
     * preference, for which the quality dialog saves 0 when its Original option is chosen, and
     * defaults to 720.
     */
    private int imageQuality = 720;
    /**
     * Every image record fetched so far, across all pages, indexed by absolute position, so page p
     * occupies indices p * 12 to p * 12 + 11. ImageListHandler appends to it and restoreImageList
     * replaces its contents from the application object.
     */
    private ArrayList<ImageData> imageList = new ArrayList<ImageData>();
    /**
     * True when the screen was launched with ACTION_PICK or ACTION_GET_CONTENT; forwarded to the
     * detail and download screens as isHandleimage.
     */
    boolean handleImage = false;
    /**
     * Action put on the result Intent in handleImageResult; starts as ACTION_PICK and is
     * overwritten by any action on the launch Intent.
     */
    String action = Intent.ACTION_PICK;
    /**
     * Kept as a field because the quality dialog's positive button reads the checked radio id
     * after the dialog has been built and shown.
     */
    RadioGroup qualityGroup;

    private Toolbar toolbar;
    /**
     * The one dialog this screen tracks; every show method calls dismissDialog first, so opening
     * one dialog closes the one before it.
     */
    private AlertDialog dialog;

    private LinearLayout rootLayout, bottomBar;
    private ImageView thumbnail01, thumbnail02, thumbnail03, thumbnail04, thumbnail05, thumbnail06, thumbnail07,
            thumbnail08, thumbnail09, thumbnail10, thumbnail11, thumbnail12,
            previousIcon, nextIcon, myDownloadIcon, appShareIcon, orientationIcon;

    private FrameLayout previousFrame, nextFrame, myDownloadFrame, appShareFrame, orientationFrame;

    private TextView noMediaText, pageText;

    private ProgressBar progressBar01, progressBar02, progressBar03, progressBar04, progressBar05,
            progressBar06, progressBar07, progressBar08, progressBar09, progressBar10, progressBar11, progressBar12;

    private AsyncHttpClient httpClient;
    /**
     * pageSize is the slot count of the grid; currentPage is zero-based; totalCount is the
     * server's total_count and stays 0 until a successful answer or the application object
     * supplies one.
     */
    private int pageSize = 12, currentPage = 0, totalCount = 0;

    /**
     * Last known orientation, read by applyLayoutForOrientation for the fullscreen flag and by
     * setupToolbar.
     */
    int orientation = Configuration.ORIENTATION_PORTRAIT;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // A launch action of pick or get-content switches the screen into chooser mode: the launch
        // is tracked, the image cache is cleared, handleImage is set for the child screens and
        // CrashHandler becomes the default uncaught exception handler.
        if (null != getIntent() && null != getIntent().getAction())
        {
            action = getIntent().getAction();
            if (action.equals(Intent.ACTION_PICK) || action.equals(Intent.ACTION_GET_CONTENT))
            {
                Logger.log(TAG, "Handle action:" + action);
                AnalyticsUtils.sendPendingHits(getActivity());

                try
                {
                    // The event label strips the android.intent.action. prefix, so ACTION_PICK is
                    // tracked as PICK.
                    AnalyticsUtils.trackEvent(getActivity(), "Google Play Store",
                            "Dashboard", action.replace("android.intent.action.", ""));
                    // clearCache also stamps last_user_update with today's date and shows the
                    // cache-cleared message.
                    clearCache();
                }
                catch (Exception e1)
                {
                    Logger.logException(e1);
                }
                handleImage = true;
                Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(getActivity()));
            }
        }

        // Read before any thumbnail is drawn, because loadImages builds every URL from
        // imageQuality.
        imageQuality = AppUtils.getInt(getActivity(), "image_quality_frequency", 720);
        AnalyticsUtils.trackScreen(getActivity(), "Dashboard");
        initImageLoader();

        // A JSON image record stored under APP_NOTIFY_DATA is parsed and added to the list, which
        // is handed to the application object just before restoreImageList reads it back; a
        // missing or empty value skips this step.
        String notify_data = AppUtils.getString(getApplicationContext(), "APP_NOTIFY_DATA", "");
        if (null != notify_data && notify_data.length() > 0)
        {
            Logger.log(TAG, "Category Image Deatails::" + notify_data);
            Gson gsonObj = new Gson();
            ImageData imagedata = gsonObj.fromJson(notify_data, ImageData.class);
            if (null != imagedata)
            {
                imageList.add(imagedata);
                storeImageList(getActivity(), imageList, totalCount);
            }
        }

        // Reloads imageList and totalCount from the application object, so a list fetched earlier
        // in the process can serve pages without a new request.
        restoreImageList(getActivity());
        // The screen_orientation preference defaults to true, meaning portrait; false locks
        // landscape. toggleOrientation flips it.
        if(AppUtils.getBoolean(getActivity(), "screen_orientation", true))
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // The orientation must be known before applyLayoutForOrientation, which reads it for the
        // fullscreen flag.
        orientation = getOrientationType();
        applyLayoutForOrientation();

        if (AppUtils.isNetworkAvailable(getActivity()))
        {
            // Runs only with a network; the first page itself is loaded later by the global layout
            // listener that initViews installs.
            preloadIfNeeded();
        }
    }

    /**
     * A press that BackPressHelper counts as the second sets RESULT_OK and finishes through
     * showAdThenFinish; any other press starts a 3000 ms window and shows the exit message.
     */
    @Override public void onBackPressed()
    {
        if (BackPressHelper.isPressedTwice())
        {
            setResult(RESULT_OK);
            showAdThenFinish(getActivity());
        }
        else
        {
            BackPressHelper.startTimer(3000L);
            Toast.makeText(getActivity(), getString(R.string.exit_msg), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Request codes match the launchers in this class: 222 from openImageDetails, 444 from
     * openDownloadActivity, 555 from openAboutUs and PLUS_ONE_REQUEST_CODE from startPlusOne; any
     * other code goes to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (222 == requestCode) {
            overridePendingTransition(R.anim.view_transition_fade_in, R.anim.view_transition_fade_out);
            // The ad view is set up again on return because hideAd ran before the child screen was
            // opened.
            setupAdView(R.id.adLayout);
            // The list is reloaded from the application object before a returned path is handled,
            // so the grid works from whatever list the application holds on return.
            restoreImageList(getActivity());

            // A non-empty sdcardPath extra means the child screen produced a file to hand back;
            // handleImageResult scans it and finishes this screen with its content Uri.
            if (null != data && null != data.getExtras() && data.getExtras().containsKey("sdcardPath")) {
                String sdcardPath = data.getStringExtra("sdcardPath");
                if (null != sdcardPath && sdcardPath.length() != 0) {
                    handleImageResult(sdcardPath);
                }
            }
        } else if (444 == requestCode) {
            // The download screen's return does not reload the list; only a returned path is
            // handled.
            overridePendingTransition(R.anim.view_transition_fade_in, R.anim.view_transition_fade_out);
            setupAdView(R.id.adLayout);
            if (null != data && null != data.getExtras() && data.getExtras().containsKey("sdcardPath")) {
                String sdcardPath = data.getStringExtra("sdcardPath");

                if (null != sdcardPath && sdcardPath.length() != 0) {
                    handleImageResult(sdcardPath);
                }
            }
        } else if (555 == requestCode) {
            // The about screen returns nothing to act on; only the fade transition is applied.
            overridePendingTransition(R.anim.view_transition_fade_in, R.anim.view_transition_fade_out);
        } else if (AppConstants.PLUS_ONE_REQUEST_CODE == requestCode) {
            overridePendingTransition(R.anim.view_transition_fade_in, R.anim.view_transition_fade_out);
            // A successful plus-one sets google_plus_count to -1, which keeps googlePlusRunnable
            // from opening the screen again; a cancel shows the follow-up dialog, where the user
            // decides whether to be asked again.
            switch (resultCode) {
                case RESULT_OK:
                    Logger.log(TAG, "here the operation was successful");
                    AppUtils.saveInt(getActivity(), "google_plus_count", -1);
                    break;
                case RESULT_CANCELED:
                    Logger.log(TAG, " here the user backed out or failed");
                    showPlusOneDialog();
                    break;
                default:
                    break;
            }
        } else {

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override public boolean onCreateOptionsMenu(Menu menu)
    {

        // The inflated menu holds the settings entries that onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Every menu action is tracked under the Dashboard category before it runs, each inside its
     * own try, so a failure in one is only logged. Unknown ids go to the superclass and its return
     * value is reported.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = true;
        int id = item.getItemId();

        if (id == R.id.tvClearCache)
        {

            try
            {
                AnalyticsUtils.trackEvent(getActivity(), "Google Play Store",
                        "Dashboard", getString(R.string.setting_clear_cache));
                clearCache();
            }
            catch (Exception e)
            {
                Logger.logException(e);
            }
        }
        else if (id == R.id.tvSettingRateus)
        {
            try
            {
                AnalyticsUtils.trackEvent(getActivity(), "Google Play Store",
                        "Dashboard", getString(R.string.btn_rate_us));
                // Rating from the menu sets rateus_count to -1, the same value the rate dialog
                // stores, so rateUsRunnable never shows the prompt again.
                AppUtils.saveInt(getActivity(), "rateus_count", -1);
                AppLinks.openRateUs(getActivity());
            }
            catch (Exception e)
            {
                Logger.logException(e);
            }
        }
        else if(id == R.id.tvbtn_g_plus)
        {
            try
            {
                AnalyticsUtils.trackEvent(getActivity(), "Google Play Store",
                        "Dashboard", getString(R.string.btn_g_plus));
                // startPlusOne resets google_plus_count before launching, and the result in
                // onActivityResult decides whether the automatic prompt stays off.
                startPlusOne();
            }
            catch (Exception e)
            {
                Logger.logException(e);
            }
        }
        else if (id == R.id.tvSettingAboutus)
        {
            try
            {
                AnalyticsUtils.trackEvent(getActivity(), "Google Play Store",
                        "Dashboard", getString(R.string.about_us));
                openAboutUs();
            }
            catch (Exception e)
            {
                Logger.logException(e);
            }
        }
        else if (id == R.id.tvSettingContactus)
        {
            try {
                AnalyticsUtils.trackEvent(getActivity(), "Google Play Store",
                        "Dashboard", getString(R.string.contact_us));
                sendFeedback();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        else if (id == R.id.tvImage_quality)
        {
            try {
                AnalyticsUtils.trackEvent(getActivity(), "Google Play Store",
                        "Dashboard", getString(R.string.image_quality));

                showImageQualityDialog();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        else if (id == R.id.tvSettingNotification)
        {
            try {
                AnalyticsUtils.trackEvent(getActivity(), "Google Play Store",
                        "Dashboard", getString(R.string.send_notification));
                showFrequencyDialog();

            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        else if (id == R.id.tvSettingMoreapps)
        {
            try {
                AnalyticsUtils.trackEvent(getActivity(), "Google Play Store",
                        "Dashboard", getString(R.string.moreapps));
                AppLinks.openMoreApps(getActivity());
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        else
        {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Dims previous on the first page and dims next while the total is unknown, then checks the
     * current page against the page count. It only dims, never undims; callers undim first.
     * Example: totalCount 30 gives 2 full pages and a remainder of 6, so 3 pages; on page 2 next
     * is dimmed, and a page of 3 or more is pulled back by one with next dimmed.
     */
    private void updatePageButtons() {
        if (currentPage == 0) {
            dimPreviousButton();
        }
        if (totalCount == 0) {
            dimNextButton();
        }

        if (currentPage != 0 && totalCount != 0)
        {
            int full_page = totalCount / pageSize;
            int remain_page = totalCount % pageSize;
            // Rounds up, so any remainder adds one partial page.
            int total_page = (remain_page > 0) ? (full_page + 1) : full_page;

            Logger.log("initNextPrevious", "full_page:" + full_page);
            Logger.log("initNextPrevious", "remain_page:" + remain_page);
            Logger.log("initNextPrevious", "page:" + currentPage);
            Logger.log("initNextPrevious", "total_page:" + total_page);
            Logger.log("initNextPrevious", " (imageData.size()):" + imageList.size());

            if (currentPage < total_page) {
                Logger.log("initNextPrevious", "(page < total_page)");
                // currentPage + 1 equal to total_page means the last page is showing.
                if ((currentPage + 1) == total_page) {
                    Logger.log("initNextPrevious", "((page + 1) == total_page)");
                    dimNextButton();
                }
            } else {
                Logger.log("initNextPrevious", "(page < total_page) else");
                dimNextButton();
                // A page at or past the end is moved back one page and next is dimmed.
                currentPage = currentPage - 1;
            }
        }
    }

    private void dimNextButton() {
        // Multiplying by a partly transparent gray darkens the icon to mark it as unavailable; the
        // undim methods multiply by white, which leaves the icon's own colours.
        int color = Color.parseColor("#77777777");
        nextIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    private void undimNextButton() {
        int color = Color.parseColor("#FFFFFF");
        nextIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    private void dimPreviousButton() {
        int color = Color.parseColor("#77777777");
        previousIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }
    private void undimPreviousButton() {
        int color = Color.parseColor("#FFFFFF");
        previousIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * When a configuration change arrives here, dialogs and thumbnails are cleared while the old
     * views still exist, then every view field is nulled before applyLayoutForOrientation inflates
     * the layout again and initViews binds the new views.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        Logger.log(TAG, "onConfigurationChanged:" + newConfig.orientation);

        try
        {
            // resetImages and showLoading must run before the fields are nulled, since they act on
            // the old thumbnails and progress bars.
            dismissDialog();
            permissionHelper.dismissDialog();
            resetImages();
            showLoading(false);

            thumbnail01 = null;
            thumbnail02 = null;
            thumbnail03 = null;
            thumbnail04 = null;
            thumbnail05 = null;
            thumbnail06 = null;
            thumbnail07 = null;
            thumbnail08 = null;
            thumbnail09 = null;
            thumbnail10 = null;
            thumbnail11 = null;
            thumbnail12 = null;
            toolbar = null;
            previousIcon = null;
            nextIcon = null;
            previousFrame = null;
            nextFrame = null;
            myDownloadIcon = null;
            appShareIcon = null;
            orientationIcon = null;
            orientationFrame = null;
            myDownloadFrame = null;
            appShareFrame = null;
            progressBar01 = null;
            progressBar02 = null;
            progressBar03 = null;
            progressBar04 = null;
            progressBar05 = null;
            progressBar06 = null;
            progressBar07 = null;
            progressBar08 = null;
            progressBar09 = null;
            progressBar10 = null;
            progressBar11 = null;
            progressBar12 = null;
            pageText = null;
            noMediaText = null;
            rootLayout = null;
        }
        catch (Exception e)
        {
            Logger.logException(e);
        }

        // Orientation values other than landscape and portrait leave the field unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            orientation = Configuration.ORIENTATION_LANDSCAPE;
        }
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            orientation = Configuration.ORIENTATION_PORTRAIT;
        }

        applyLayoutForOrientation();
    }

    /**
     * ImageLoader.getInstance returns the library's shared loader; no configuration happens here,
     * and an exception leaves imageLoader null and is only logged.
     */
    private void initImageLoader()
    {
        try
        {
            this.imageLoader = ImageLoader.getInstance();
        }
        catch (Exception e)
        {
            Logger.logException(e);
        }
    }

    /**
     * Both branches inflate the same layout; only the fullscreen window flag differs, set in
     * landscape and cleared in portrait. AppSettings.load runs only with a network, and initViews
     * runs last so it binds the freshly inflated views.
     */
    private void applyLayoutForOrientation()
    {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_dashboard);
        }
        else
        {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_dashboard);
        }

        if (AppUtils.isNetworkAvailable(getActivity()))
        {
            AppSettings.load(getActivity());
        }

        initViews();
    }

    /**
     * setSupportActionBar must receive the toolbar before getSupportActionBar returns a bar to
     * configure; bottomBar has to be bound already because it is coloured below.
     */
    private void setupToolbar()
    {
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        toolbar.invalidate();
        if (null != getSupportActionBar())
        {
            getSupportActionBar().setTitle(R.string.title_dashboard);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            // Both branches apply the same translucent black to the action bar and the bottom bar.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                try
                {
                    getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#35000000")));
                    bottomBar.setBackgroundColor(Color.parseColor("#35000000"));
                }
                catch (Exception e)
                {
                    Logger.logException(e);
                }
            }
            else
            {
                try
                {
                    getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#35000000")));
                    bottomBar.setBackgroundColor(Color.parseColor("#35000000"));
                }
                catch (Exception e)
                {
                    Logger.logException(e);
                }
            }
        }
    }

    /**
     * Binds every view of the freshly inflated layout, wires the click listeners and hides all
     * twelve slot spinners, then defers the first page load until layout. It runs on create and
     * again after each rotation, so whatever it registers or posts is removed before being added
     * again.
     */
    private void initViews()
    {
        // toolbar and bottomBar are bound before setupToolbar, which colours both.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        bottomBar = (LinearLayout) findViewById(R.id.lay_bootom_bar);
        setupToolbar();
        registerUpdateReceiver();

        rootLayout = (LinearLayout) findViewById(R.id.root_layout);

        noMediaText = (TextView) findViewById(R.id.imgNoMedia);
        noMediaText.setBackgroundResource(R.drawable.bg_white);
        noMediaText.setText(R.string.no_service_available);
        noMediaText.setVisibility(View.GONE);

        pageText = (TextView) findViewById(R.id.txt_page);
        pageText.setVisibility(View.GONE);

        nextIcon = (ImageView) findViewById(R.id.img_next);
        nextFrame = (FrameLayout) findViewById(R.id.frm_next);
        // Next and previous share one listener, which compares the clicked view with nextFrame and
        // previousFrame.
        nextFrame.setOnClickListener(pageClickListener);

        previousIcon = (ImageView) findViewById(R.id.img_previous);
        previousFrame = (FrameLayout) findViewById(R.id.frm_previous);
        previousFrame.setOnClickListener(pageClickListener);

        appShareIcon = (ImageView) findViewById(R.id.imgAppShare);
        appShareFrame = (FrameLayout) findViewById(R.id.frmAppShare);
        appShareFrame.setOnClickListener(shareClickListener);

        orientationIcon = (ImageView) findViewById(R.id.imgScreenOrientation);
        orientationFrame = (FrameLayout) findViewById(R.id.frmScreenOrientation);
        orientationFrame.setOnClickListener(orientationClickListener);
        // The orientation button stays visible while its caption is hidden but still takes up its
        // space.
        orientationFrame.setVisibility(View.VISIBLE);
        View txtview = findViewById(R.id.txtScreenOrientation);
        txtview.setVisibility(View.INVISIBLE);

        myDownloadIcon = (ImageView) findViewById(R.id.imgMydownload);
        myDownloadFrame = (FrameLayout) findViewById(R.id.frmMydownload);
        myDownloadFrame.setOnClickListener(downloadClickListener);

        // All twelve slots share imageClickListener, which tells them apart by identity against
        // these fields, so the fields must point at the current views.
        thumbnail01 = (ImageView) findViewById(R.id.image01);
        thumbnail01.setOnClickListener(imageClickListener);

        thumbnail02 = (ImageView) findViewById(R.id.image02);
        thumbnail02.setOnClickListener(imageClickListener);

        thumbnail03 = (ImageView) findViewById(R.id.image03);
        thumbnail03.setOnClickListener(imageClickListener);

        thumbnail04 = (ImageView) findViewById(R.id.image04);
        thumbnail04.setOnClickListener(imageClickListener);

        thumbnail05 = (ImageView) findViewById(R.id.image05);
        thumbnail05.setOnClickListener(imageClickListener);

        thumbnail06 = (ImageView) findViewById(R.id.image06);
        thumbnail06.setOnClickListener(imageClickListener);

        thumbnail07 = (ImageView) findViewById(R.id.image07);
        thumbnail07.setOnClickListener(imageClickListener);

        thumbnail08 = (ImageView) findViewById(R.id.image08);
        thumbnail08.setOnClickListener(imageClickListener);

        thumbnail09 = (ImageView) findViewById(R.id.image09);
        thumbnail09.setOnClickListener(imageClickListener);

        thumbnail10 = (ImageView) findViewById(R.id.image10);
        thumbnail10.setOnClickListener(imageClickListener);

        thumbnail11 = (ImageView) findViewById(R.id.image11);
        thumbnail11.setOnClickListener(imageClickListener);

        thumbnail12 = (ImageView) findViewById(R.id.image12);
        thumbnail12.setOnClickListener(imageClickListener);

        progressBar01 = (ProgressBar) findViewById(R.id.progressBar01);
        progressBar01.setVisibility(View.GONE);

        progressBar02 = (ProgressBar) findViewById(R.id.progressBar02);
        progressBar02.setVisibility(View.GONE);

        progressBar03 = (ProgressBar) findViewById(R.id.progressBar03);
        progressBar03.setVisibility(View.GONE);

        progressBar04 = (ProgressBar) findViewById(R.id.progressBar04);
        progressBar04.setVisibility(View.GONE);

        progressBar05 = (ProgressBar) findViewById(R.id.progressBar05);
        progressBar05.setVisibility(View.GONE);

        progressBar06 = (ProgressBar) findViewById(R.id.progressBar06);
        progressBar06.setVisibility(View.GONE);

        progressBar07 = (ProgressBar) findViewById(R.id.progressBar07);
        progressBar07.setVisibility(View.GONE);

        progressBar08 = (ProgressBar) findViewById(R.id.progressBar08);
        progressBar08.setVisibility(View.GONE);

        progressBar09 = (ProgressBar) findViewById(R.id.progressBar09);
        progressBar09.setVisibility(View.GONE);

        progressBar10 = (ProgressBar) findViewById(R.id.progressBar10);
        progressBar10.setVisibility(View.GONE);

        progressBar11 = (ProgressBar) findViewById(R.id.progressBar11);
        progressBar11.setVisibility(View.GONE);

        progressBar12 = (ProgressBar) findViewById(R.id.progressBar12);
        progressBar12.setVisibility(View.GONE);

        // All five bar icons start undimmed; updatePageButtons dims them again once a page is
        // drawn.
        undimBarIcons();

        // Loading waits for the first global layout so the root layout has been measured; the
        // listener removes itself first, so it fires once per inflation. The older
        // removeGlobalOnLayoutListener name is used below Jelly Bean.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                try {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    Logger.log(TAG, "root_layout Width x Height:" + (rootLayout.getMeasuredWidth() + " x " + rootLayout.getMeasuredHeight()));

                    if (AppUtils.isNetworkAvailable(getActivity())) {
                        // -2 matches none of the direction values, so loadPage keeps currentPage;
                        // after a rotation the same page is shown again, served from imageList
                        // when the list already holds it.
                        loadPage(-2);
                    } else {
                        permissionHelper.showAlertDialog(getActivity(), getString(R.string.connection_title),
                                getString(R.string.connection_not_available));
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });

        // Removing before posting leaves one pending run of each prompt check when initViews runs
        // again after a rotation; both checks run 3000 ms later.
        handler.removeCallbacks(googlePlusRunnable);
        handler.postDelayed(googlePlusRunnable, 3000);

        handler.removeCallbacks(rateUsRunnable);
        handler.postDelayed(rateUsRunnable, 3000);

        setupAdView(R.id.adLayout);
        maybeProcessAd();
    }

    private void registerUpdateReceiver()
    {
        try
        {
            // initViews runs again on every rotation, so the receiver it registered before is
            // removed first.
            unregisterUpdateReceiver();
            updateReceiver = new UpdateReceiver();
            IntentFilter intentFilter = new IntentFilter();
            // The action is scoped by package name, and UpdateReceiver checks the same string
            // again before reading extras.
            intentFilter.addAction(getActivity().getPackageName() + ".UPDATE_ACTION");

            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver, intentFilter);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void unregisterUpdateReceiver()
    {
        try
        {
            // Does nothing while no receiver has been created.
            if (null != updateReceiver)
            {
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
            }
        } catch (Exception e)
        {
            Logger.logException(e);
        }
    }

    /**
     * Next and previous both go through here. Without a network only the alert shows. While
     * totalCount is 0 the page count is unknown, so the first page is requested. Otherwise an edge
     * check dims the button without moving, and a move undims both, asks loadPage for the new
     * page, redraws from imageList and recomputes the dimming.
     */
    View.OnClickListener pageClickListener = new View.OnClickListener() {
        @Override public void onClick(View view)
        {
            if (!AppUtils.isNetworkAvailable(getActivity()))
            {
                permissionHelper.showAlertDialog(getActivity(), getString(R.string.connection_title),
                        getString(R.string.connection_not_available));
            }
            else
            {
                if (totalCount != 0)
                {
                    Logger.log(TAG, "page number:" + (totalCount / pageSize));
                    if (view == nextFrame)
                    {
                        // totalCount / pageSize is integer division: with 30 images it is 2, so on
                        // page 2, the third and last page, next only dims.
                        if (currentPage == (totalCount / pageSize))
                        {
                            dimNextButton();
                        }
                        else
                        {
                            undimPreviousButton();
                            undimNextButton();
                            // loadPage may only start a request here; loadImages and
                            // updatePageButtons then redraw from the list as it stands, and
                            // ImageListHandler redraws again when the answer arrives.
                            loadPage(1);
                            loadImages();
                            updatePageButtons();
                        }
                    }
                    else if (view == previousFrame)
                    {
                        if (currentPage == 0)
                        {
                            dimPreviousButton();
                        }
                        else
                        {
                            undimNextButton();
                            undimPreviousButton();
                            loadPage(-1);
                            loadImages();
                            updatePageButtons();
                        }
                    }

                }
                else
                {
                    Logger.log(TAG, "total page is " + totalCount);
                    loadPage(0);
                }
            }
        }
    };

    View.OnClickListener orientationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleOrientation();
        }
    };

    View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                AnalyticsUtils.trackEvent(getActivity(), "Google Play Store",
                        "Dashboard", getString(R.string.share_apps));

                shareApp();

            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    };

    private void shareApp() {
        AppLinks.shareApp(getActivity());
    }

    View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                AnalyticsUtils.trackEvent(getActivity(), "Google Play Store",
                        "Dashboard", getString(R.string.my_download));

                startDownload();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    };

    /**
     * Opens the download screen at once when storage permission is held; otherwise requests it,
     * and onRequestPermissionsResult opens the screen once permission is granted.
     */
    private void startDownload()
    {
        if (hasStoragePermissions())
        {
            openDownloadActivity();
        }
        else
        {
            requestStoragePermissions(AppConstants.REQ_CODE_STORAGE_PERMISSION);
        }
    }

    /**
     * The tag set by loadImages carries the slot's image record; resetImages and releaseImages
     * clear it, so taps on empty slots only log. The absolute list position is the page offset
     * plus the slot index: on page 2, thumbnail05 gives 2 * 12 + 4 = 28.
     */
    View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final ImageData data = (ImageData) view.getTag();
            if (null != data)
            {
                int selectedPosition = (currentPage * pageSize);
                if (view == thumbnail01)
                {
                    selectedPosition = selectedPosition + 0;
                }
                else if (view == thumbnail02)
                {
                    selectedPosition = selectedPosition + 1;
                }
                else if (view == thumbnail03)
                {
                    selectedPosition = selectedPosition + 2;
                }
                else if (view == thumbnail04)
                {
                    selectedPosition = selectedPosition + 3;
                }
                else if (view == thumbnail05)
                {
                    selectedPosition = selectedPosition + 4;
                }
                else if (view == thumbnail06)
                {
                    selectedPosition = selectedPosition + 5;
                }
                else if (view == thumbnail07)
                {
                    selectedPosition = selectedPosition + 6;
                }
                else if (view == thumbnail08)
                {
                    selectedPosition = selectedPosition + 7;
                }
                else if (view == thumbnail09)
                {
                    selectedPosition = selectedPosition + 8;
                }
                else if (view == thumbnail10)
                {
                    selectedPosition = selectedPosition + 9;
                }
                else if (view == thumbnail11)
                {
                    selectedPosition = selectedPosition + 10;
                }
                else if (view == thumbnail12)
                {
                    selectedPosition = selectedPosition + 11;
                }
                // openImageDetails receives the record and its absolute position, which reaches
                // the detail screen as the start extra.
                openImageDetails(data, selectedPosition);
            }
            else
            {

                Logger.log(TAG, "No photo");
            }
        }
    };

    /**
     * Draws the current page from imageList into the twelve slots and updates the page label and
     * buttons; it never fetches, so the list must already hold the page. Slot i shows
     * imageList[currentPage * 12 + i] when that index exists and is left as it is otherwise.
     */
    private void loadImages()
    {
        // APP_IMAGE_QUALITY defaults to true and is set to false before the dialog opens, so the
        // quality dialog appears by itself only the first time a page is drawn.
        if  (AppUtils.getBoolean(getActivity(), "APP_IMAGE_QUALITY", true))
        {
            AppUtils.saveBoolean(getActivity(), "APP_IMAGE_QUALITY", false);
            showImageQualityDialog();
        }

        if (imageList.size() > 0)
        {
            // The label is one-based: currentPage 0 shows 1.
            pageText.setText(String.valueOf((currentPage + 1)));
            // Final because the loader listeners below capture it for their retry.
            final int selectedPosition = (currentPage * pageSize);
            updatePageButtons();

            if (imageList.size() > selectedPosition)
            {
                // The tag is what imageClickListener reads to open the detail screen, so it is set
                // before the image has loaded.
                thumbnail01.setTag(imageList.get(selectedPosition));

                //set image
                String ImageUrlData = ImageUrlBuilder.getImageUrl(getActivity(), imageList.get(selectedPosition), imageQuality, false);
                // The first slot's spinner is driven by toggleProgressDialog; the other slots use
                // their own setProgress methods.
                imageLoader.displayImage(ImageUrlData, thumbnail01, new ImageLoadingListener() {
                    @Override public void onLoadingStarted(String s, View v)
                    {
                        toggleProgressDialog(true);
                    }
                    @Override public void onLoadingCancelled(String s, View v)
                    {
                        toggleProgressDialog(false);
                    }
                    // On failure the spinner is hidden and the slot is displayed again from a URL
                    // built with the same arguments, this time with no listener, so the second
                    // attempt shows no spinner.
                    @Override public void onLoadingFailed(String s, View v, FailReason f)
                    {
                        toggleProgressDialog(false);
                        imageLoader.displayImage(ImageUrlBuilder.getImageUrl(getActivity(), imageList.get(selectedPosition), imageQuality, false), thumbnail01);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        toggleProgressDialog(false);
                    }
                });
            }

            // Slots 2 to 12 repeat the first slot's pattern with offsets 1 to 11, each with its
            // own spinner setter.
            if (imageList.size() > (selectedPosition + 1))
            {
                thumbnail02.setTag(imageList.get((selectedPosition + 1)));

                //set image
                String ImageUrlData = ImageUrlBuilder.getImageUrl(getActivity(), imageList.get((selectedPosition + 1)), imageQuality, false);
                imageLoader.displayImage(ImageUrlData, thumbnail02, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        setProgress02Visible(true);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        setProgress02Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        setProgress02Visible(false);
                        imageLoader.displayImage(ImageUrlBuilder.getImageUrl(getActivity(), imageList.get((selectedPosition + 1)), imageQuality, false), thumbnail02);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgress02Visible(false);
                    }
                });
            }

            if (imageList.size() > (selectedPosition + 2))
            {
                thumbnail03.setTag(imageList.get((selectedPosition + 2)));

                //set image
                String ImageUrlData = ImageUrlBuilder.getImageUrl(getActivity(), imageList.get((selectedPosition + 2)), imageQuality, false);
                imageLoader.displayImage(ImageUrlData, thumbnail03, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        setProgress03Visible(true);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        setProgress03Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        setProgress03Visible(false);
                        imageLoader.displayImage(ImageUrlBuilder.getImageUrl(getActivity(), imageList.get((selectedPosition + 2)), imageQuality, false), thumbnail03);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgress03Visible(false);
                    }
                });
            }

            if (imageList.size() > (selectedPosition + 3))
            {
                thumbnail04.setTag(imageList.get((selectedPosition + 3)));

                //set image
                String ImageUrlData = ImageUrlBuilder.getImageUrl(getActivity(), imageList.get((selectedPosition + 3)), imageQuality, false);
                imageLoader.displayImage(ImageUrlData, thumbnail04, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        setProgress04Visible(true);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        setProgress04Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        setProgress04Visible(false);
                        imageLoader.displayImage(ImageUrlBuilder.getImageUrl(getActivity(), imageList.get((selectedPosition + 3)), imageQuality, false), thumbnail04);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgress04Visible(false);
                    }
                });
            }

            if (imageList.size() > (selectedPosition + 4))
            {
                thumbnail05.setTag(imageList.get((selectedPosition + 4)));

                //set image
                String ImageUrlData = ImageUrlBuilder.getImageUrl(getActivity(), imageList.get((selectedPosition + 4)), imageQuality, false);
                imageLoader.displayImage(ImageUrlData, thumbnail05, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        setProgress05Visible(true);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        setProgress05Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        setProgress05Visible(false);
                        imageLoader.displayImage(ImageUrlBuilder.getImageUrl(getActivity(), imageList.get((selectedPosition + 4)), imageQuality, false), thumbnail05);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgress05Visible(false);
                    }
                });
            }

            if (imageList.size() > (selectedPosition + 5))
            {
                thumbnail06.setTag(imageList.get((selectedPosition + 5)));

                //set image
                String ImageUrlData = ImageUrlBuilder.getImageUrl(getActivity(), imageList.get((selectedPosition + 5)), imageQuality, false);
                imageLoader.displayImage(ImageUrlData, thumbnail06, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        setProgress06Visible(true);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        setProgress06Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        setProgress06Visible(false);
                        imageLoader.displayImage(ImageUrlBuilder.getImageUrl(getActivity(), imageList.get((selectedPosition + 5)), imageQuality, false), thumbnail06);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgress06Visible(false);
                    }
                });
            }

            if (imageList.size() > (selectedPosition + 6))
            {
                thumbnail07.setTag(imageList.get((selectedPosition + 6)));

                //set image
                String ImageUrlData = ImageUrlBuilder.getImageUrl(getActivity(), imageList.get((selectedPosition + 6)), imageQuality, false);
                imageLoader.displayImage(ImageUrlData, thumbnail07, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        setProgress07Visible(true);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        setProgress07Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        setProgress07Visible(false);
                        imageLoader.displayImage(ImageUrlBuilder.getImageUrl(getActivity(), imageList.get((selectedPosition + 6)), imageQuality, false), thumbnail07);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgress07Visible(false);
                    }
                });
            }

            if (imageList.size() > (selectedPosition + 7))
            {
                thumbnail08.setTag(imageList.get((selectedPosition + 7)));

                //set image
                String ImageUrlData = ImageUrlBuilder.getImageUrl(getActivity(), imageList.get((selectedPosition + 7)), imageQuality, false);
                imageLoader.displayImage(ImageUrlData, thumbnail08, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        setProgress08Visible(true);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        setProgress08Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        setProgress08Visible(false);
                        imageLoader.displayImage(ImageUrlBuilder.getImageUrl(getActivity(), imageList.get((selectedPosition + 7)), imageQuality, false), thumbnail08);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgress08Visible(false);
                    }
                });
            }

            if (imageList.size() > (selectedPosition + 8))
            {
                thumbnail09.setTag(imageList.get((selectedPosition + 8)));

                //set image
                String ImageUrlData = ImageUrlBuilder.getImageUrl(getActivity(), imageList.get((selectedPosition + 8)), imageQuality, false);
                imageLoader.displayImage(ImageUrlData, thumbnail09, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        setProgress09Visible(true);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        setProgress09Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        setProgress09Visible(false);
                        imageLoader.displayImage(ImageUrlBuilder.getImageUrl(getActivity(), imageList.get((selectedPosition + 8)), imageQuality, false), thumbnail09);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgress09Visible(false);
                    }
                });
            }

            if (imageList.size() > (selectedPosition + 9))
            {
                thumbnail10.setTag(imageList.get((selectedPosition + 9)));

                //set image
                String ImageUrlData = ImageUrlBuilder.getImageUrl(getActivity(), imageList.get((selectedPosition + 9)), imageQuality, false);
                imageLoader.displayImage(ImageUrlData, thumbnail10, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        setProgress10Visible(true);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        setProgress10Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        setProgress10Visible(false);
                        imageLoader.displayImage(ImageUrlBuilder.getImageUrl(getActivity(), imageList.get((selectedPosition + 9)), imageQuality, false), thumbnail10);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgress10Visible(false);
                    }
                });
            }

            if (imageList.size() > (selectedPosition + 10))
            {
                thumbnail11.setTag(imageList.get((selectedPosition + 10)));

                //set image
                String ImageUrlData = ImageUrlBuilder.getImageUrl(getActivity(), imageList.get((selectedPosition + 10)), imageQuality, false);
                imageLoader.displayImage(ImageUrlData, thumbnail11, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        setProgress11Visible(true);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        setProgress11Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        setProgress11Visible(false);
                        imageLoader.displayImage(ImageUrlBuilder.getImageUrl(getActivity(), imageList.get((selectedPosition + 10)), imageQuality, false), thumbnail11);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgress11Visible(false);
                    }
                });
            }

            // The last slot: with 30 images on page 2 the offset 24 + 11 = 35 is past the end, so
            // only the first six slots are filled.
            if (imageList.size() > (selectedPosition + 11))
            {
                thumbnail12.setTag(imageList.get((selectedPosition + 11)));

                //set image
                String ImageUrlData = ImageUrlBuilder.getImageUrl(getActivity(), imageList.get((selectedPosition + 11)), imageQuality, false);
                imageLoader.displayImage(ImageUrlData, thumbnail12, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        setProgress12Visible(true);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        setProgress12Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        setProgress12Visible(false);
                        imageLoader.displayImage(ImageUrlBuilder.getImageUrl(getActivity(), imageList.get((selectedPosition + 11)), imageQuality, false), thumbnail12);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgress12Visible(false);
                    }
                });
            }
        }
        else
        {
            // An empty list shows the no-images message and leaves the slots untouched.
            permissionHelper.showMessage(getActivity(), getString(R.string.No_images_found));
        }
    }

    /**
     * Used on destroy: each bound thumbnail loses its bitmap, drawable, drawing cache and tag, and
     * any pending loader task for it is cancelled. The null checks let it run when views were
     * never bound or were dropped.
     */
    private void releaseImages()
    {
        try
        {
            if (null != thumbnail01)
            {
                thumbnail01.setImageBitmap(null);
                thumbnail01.setImageDrawable(null);
                thumbnail01.destroyDrawingCache();
                thumbnail01.setImageResource(0);
                thumbnail01.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail01);
                thumbnail01.invalidate();
            }

            if (null != thumbnail02)
            {
                thumbnail02.setImageBitmap(null);
                thumbnail02.setImageDrawable(null);
                thumbnail02.destroyDrawingCache();
                thumbnail02.setImageResource(0);
                thumbnail02.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail02);
                thumbnail02.invalidate();
            }

            if (null != thumbnail03)
            {
                thumbnail03.setImageBitmap(null);
                thumbnail03.setImageDrawable(null);
                thumbnail03.destroyDrawingCache();
                thumbnail03.setImageResource(0);
                thumbnail03.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail03);
                thumbnail03.invalidate();
            }

            if (null != thumbnail04)
            {
                thumbnail04.setImageBitmap(null);
                thumbnail04.setImageDrawable(null);
                thumbnail04.destroyDrawingCache();
                thumbnail04.setImageResource(0);
                thumbnail04.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail04);
                thumbnail04.invalidate();
            }

            if (null != thumbnail05)
            {
                thumbnail05.setImageBitmap(null);
                thumbnail05.setImageDrawable(null);
                thumbnail05.destroyDrawingCache();
                thumbnail05.setImageResource(0);
                thumbnail05.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail05);
                thumbnail05.invalidate();
            }

            if (null != thumbnail06)
            {
                thumbnail06.setImageBitmap(null);
                thumbnail06.setImageDrawable(null);
                thumbnail06.destroyDrawingCache();
                thumbnail06.setImageResource(0);
                thumbnail06.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail06);
                thumbnail06.invalidate();
            }

            if (null != thumbnail07)
            {
                thumbnail07.setImageBitmap(null);
                thumbnail07.setImageDrawable(null);
                thumbnail07.destroyDrawingCache();
                thumbnail07.setImageResource(0);
                thumbnail07.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail07);
                thumbnail07.invalidate();
            }

            if (null != thumbnail08)
            {
                thumbnail08.setImageBitmap(null);
                thumbnail08.setImageDrawable(null);
                thumbnail08.destroyDrawingCache();
                thumbnail08.setImageResource(0);
                thumbnail08.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail08);
                thumbnail08.invalidate();
            }

            if (null != thumbnail09)
            {
                thumbnail09.setImageBitmap(null);
                thumbnail09.setImageDrawable(null);
                thumbnail09.destroyDrawingCache();
                thumbnail09.setImageResource(0);
                thumbnail09.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail09);
                thumbnail09.invalidate();
            }

            if (null != thumbnail10)
            {
                thumbnail10.setImageBitmap(null);
                thumbnail10.setImageDrawable(null);
                thumbnail10.destroyDrawingCache();
                thumbnail10.setImageResource(0);
                thumbnail10.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail10);
                thumbnail10.invalidate();
            }

            if (null != thumbnail11)
            {
                thumbnail11.setImageBitmap(null);
                thumbnail11.setImageDrawable(null);
                thumbnail11.destroyDrawingCache();
                thumbnail11.setImageResource(0);
                thumbnail11.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail11);
                thumbnail11.invalidate();
            }

            if (null != thumbnail12)
            {
                thumbnail12.setImageBitmap(null);
                thumbnail12.setImageDrawable(null);
                thumbnail12.destroyDrawingCache();
                thumbnail12.setImageResource(0);
                thumbnail12.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail12);
                thumbnail12.invalidate();
            }
        }
        catch (Exception e)
        {
            Logger.logException(e);
        }
    }

    /**
     * Returns every slot to the home_bg placeholder with no tag, cancels its pending load and
     * hides its spinner; callers run it before each redraw so slots past the list end keep neither
     * the previous page's image nor its record.
     */
    private void resetImages() {
        try {
            if (null != thumbnail01) {

                thumbnail01.invalidate();
                thumbnail01.setImageBitmap(null);
                thumbnail01.setImageResource(R.drawable.home_bg);
                thumbnail01.setTag(null);
                // Cancelling keeps a late load for the previous page from landing in the slot
                // after it was reset.
                imageLoader.cancelDisplayTask(thumbnail01);
            }

            if (null != thumbnail02) {

                thumbnail02.invalidate();
                thumbnail02.setImageBitmap(null);
                thumbnail02.setImageResource(R.drawable.home_bg);
                thumbnail02.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail02);
            }

            if (null != thumbnail03) {

                thumbnail03.invalidate();
                thumbnail03.setImageBitmap(null);
                thumbnail03.setImageResource(R.drawable.home_bg);
                thumbnail03.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail03);
            }

            if (null != thumbnail04) {

                thumbnail04.invalidate();
                thumbnail04.setImageBitmap(null);
                thumbnail04.setImageResource(R.drawable.home_bg);
                thumbnail04.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail04);
            }

            if (null != thumbnail05) {

                thumbnail05.invalidate();
                thumbnail05.setImageBitmap(null);
                thumbnail05.setImageResource(R.drawable.home_bg);
                thumbnail05.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail05);
            }

            if (null != thumbnail06) {

                thumbnail06.invalidate();
                thumbnail06.setImageBitmap(null);
                thumbnail06.setImageResource(R.drawable.home_bg);
                thumbnail06.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail06);
            }

            if (null != thumbnail07) {

                thumbnail07.invalidate();
                thumbnail07.setImageBitmap(null);
                thumbnail07.setImageResource(R.drawable.home_bg);
                thumbnail07.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail07);
            }

            if (null != thumbnail08) {

                thumbnail08.invalidate();
                thumbnail08.setImageBitmap(null);
                thumbnail08.setImageResource(R.drawable.home_bg);
                thumbnail08.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail08);
            }

            if (null != thumbnail09) {

                thumbnail09.invalidate();
                thumbnail09.setImageBitmap(null);
                thumbnail09.setImageResource(R.drawable.home_bg);
                thumbnail09.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail09);
            }

            if (null != thumbnail10) {

                thumbnail10.invalidate();
                thumbnail10.setImageBitmap(null);
                thumbnail10.setImageResource(R.drawable.home_bg);
                thumbnail10.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail10);
            }

            if (null != thumbnail11) {

                thumbnail11.invalidate();
                thumbnail11.setImageBitmap(null);
                thumbnail11.setImageResource(R.drawable.home_bg);
                thumbnail11.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail11);
            }

            if (null != thumbnail12) {

                thumbnail12.invalidate();
                thumbnail12.setImageBitmap(null);
                thumbnail12.setImageResource(R.drawable.home_bg);
                thumbnail12.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail12);
            }

            //image progress hide
            if (null != progressBar01) {

                // The first slot's spinner is hidden through toggleProgressDialog, the rest
                // through their own setters.
                toggleProgressDialog(false);
            }

            if (null != progressBar02) {

                setProgress02Visible(false);
            }

            if (null != progressBar03) {

                setProgress03Visible(false);
            }

            if (null != progressBar04) {

                setProgress04Visible(false);
            }

            if (null != progressBar05) {

                setProgress05Visible(false);
            }

            if (null != progressBar06) {

                setProgress06Visible(false);
            }

            if (null != progressBar07) {

                setProgress07Visible(false);
            }

            if (null != progressBar08) {

                setProgress08Visible(false);
            }

            if (null != progressBar09) {

                setProgress09Visible(false);
            }

            if (null != progressBar10) {

                setProgress10Visible(false);
            }

            if (null != progressBar11) {

                setProgress11Visible(false);
            }

            if (null != progressBar12) {

                setProgress12Visible(false);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Copies the application object's list into imageList and takes its count. If the application
     * is not a MyApplication, the cast fails before the clear and imageList keeps its contents;
     * the exception is only logged.
     */
    public void restoreImageList(Context context) {
        try {
            MyApplication app = (MyApplication) context.getApplicationContext();
            imageList.clear();
            imageList.addAll( app.getImageDataList());
            totalCount = app.getImageCount();

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Hands the given list and count to the application object, then calls its checkExceptIds;
     * failures are only logged.
     */
    public void storeImageList(Context context, ArrayList<ImageData> imageList, int totalCount) {
        try {
            MyApplication app = (MyApplication) context.getApplicationContext();
            app.setImageDataList(imageList);
            app.setImageCount(totalCount);
            app.checkExceptIds();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Setting google_plus_count to 0 before launching restarts the counter that googlePlusRunnable
     * compares with 9.
     */
    private void startPlusOne()
    {
        AppUtils.saveInt(getActivity(), "google_plus_count", 0);
        Intent intent = new Intent(getActivity(), PlusOneActivity.class);
        startActivityForResult(intent, AppConstants.PLUS_ONE_REQUEST_CODE);
        overridePendingTransition(R.anim.view_transition_fade_in, R.anim.view_transition_fade_out);
    }

    /**
     * Runs 3000 ms after each initViews. A stored -1 means never ask; otherwise the plus-one
     * screen opens once google_plus_count has reached 9, and only with a network.
     */
    Runnable googlePlusRunnable = new Runnable() {
        @Override
        public void run()
        {
            if  (AppUtils.getInt(getActivity(), "google_plus_count", 0) != -1
                && (AppUtils.isNetworkAvailable(getActivity())))
            {
                if (AppUtils.getInt(getActivity(), "google_plus_count", 0) >= 9)
                {
                    try {
                        AnalyticsUtils.trackEvent(getActivity(), "Google Play Store",
                                "Dashboard", getString(R.string.btn_g_plus) + " Dialog");
                    } catch (Exception e) {
                        Logger.logException(e);
                    }

                    startPlusOne();
                }
            }
        }
    };

    /**
     * Same pattern for rating: -1 means never ask, and the dialog shows once rateus_count has
     * reached 5 and a network is available.
     */
    Runnable rateUsRunnable = new Runnable() {
        @Override
        public void run() {

            if (AppUtils.getInt(getActivity(), "rateus_count", 0) != -1
                    && AppUtils.isNetworkAvailable(getActivity()))
            {
                if (AppUtils.getInt(getActivity(), "rateus_count", 0) >= 5)
                {
                    showRateUsDialog();
                }
            }
        }
    };

    /**
     * Dismisses the tracked dialog if it is showing, cancels it and drops the reference, so the
     * next show method starts from no dialog; errors are only logged.
     */
    private void dismissDialog()
    {
        try
        {
            if (null != dialog)
            {
                if (dialog.isShowing())
                {
                    dialog.dismiss();
                }
                dialog.cancel();
                dialog = null;
            }
        }
        catch (Exception e)
        {
            Logger.logException(e);
        }
    }

    /**
     * Flips the screen_orientation preference and requests the opposite fixed orientation; the
     * layout itself is rebuilt later, when the orientation change is delivered. The ad is hidden
     * and AppSettings released and loaded again around the switch.
     */
    private void toggleOrientation()
    {
        try
        {
            if(AppUtils.getBoolean(getActivity(), "screen_orientation", true))
            {
                AppUtils.saveBoolean(getActivity(), "screen_orientation", false);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            else
            {
                AppUtils.saveBoolean(getActivity(), "screen_orientation", true);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            try
            {
                hideAd();
                AppSettings.release(getActivity());
                AppSettings.load(getActivity());
            }
            catch (Exception e)
            {
                Logger.logException(e);
            }
        }
        catch (Exception e)
        {
            Logger.logException(e);
        }
    }

    /**
     * Builds the quality dialog with the radio button for the stored value checked: 320 poor, 480
     * low, 720 medium, 1080 high, and any other value, including the 0 saved for Original, checks
     * Original.
     */
    private void showImageQualityDialog()
    {
        try
        {
            dismissDialog();
            AlertDialog.Builder b = new AlertDialog.Builder(AppUtils.getThemedContext(getActivity()));
            b.setTitle(R.string.image_quality);

            LayoutInflater inflater = getActivity().getLayoutInflater();
            View convertView = inflater.inflate(R.layout.dialog_image_quality, null);
            b.setView(convertView);
            if (null != convertView)
            {
                qualityGroup = (RadioGroup) convertView.findViewById(R.id.radio_group_image_quality);
                int quality_type = AppUtils.getInt(getActivity(), "image_quality_frequency", 720);
                if (quality_type == 320)
                {
                    ((RadioButton) qualityGroup.findViewById(R.id.radio_button_original)).setChecked(false);
                    ((RadioButton) qualityGroup.findViewById(R.id.radio_button_high)).setChecked(false);
                    ((RadioButton) qualityGroup.findViewById(R.id.radio_button_medium)).setChecked(false);
                    ((RadioButton) qualityGroup.findViewById(R.id.radio_button_low)).setChecked(false);
                    ((RadioButton) qualityGroup.findViewById(R.id.radio_button_poor)).setChecked(true);
                }
                else if (quality_type == 480)
                {
                    ((RadioButton) qualityGroup.findViewById(R.id.radio_button_original)).setChecked(false);
                    ((RadioButton) qualityGroup.findViewById(R.id.radio_button_high)).setChecked(false);
                    ((RadioButton) qualityGroup.findViewById(R.id.radio_button_medium)).setChecked(false);
                    ((RadioButton) qualityGroup.findViewById(R.id.radio_button_low)).setChecked(true);
                    ((RadioButton) qualityGroup.findViewById(R.id.radio_button_poor)).setChecked(false);
                }
                else if (quality_type == 720)
                {
                    ((RadioButton) qualityGroup.findViewById(R.id.radio_button_original)).setChecked(false);
                    ((RadioButton) qualityGroup.findViewById(R.id.radio_button_high)).setChecked(false);
                    ((RadioButton) qualityGroup.findViewById(R.id.radio_button_medium)).setChecked(true);
                    ((RadioButton) qualityGroup.findViewById(R.id.radio_button_low)).setChecked(false);
                    ((RadioButton) qualityGroup.findViewById(R.id.radio_button_poor)).setChecked(false);
                }
                else if (quality_type == 1080)
                {
                    ((RadioButton) qualityGroup.findViewById(R.id.radio_button_original)).setChecked(false);
                    ((RadioButton) qualityGroup.findViewById(R.id.radio_button_high)).setChecked(true);
                    ((RadioButton) qualityGroup.findViewById(R.id.radio_button_medium)).setChecked(false);
                    ((RadioButton) qualityGroup.findViewById(R.id.radio_button_low)).setChecked(false);
                    ((RadioButton) qualityGroup.findViewById(R.id.radio_button_poor)).setChecked(false);
                }
                else
                {
                    //Original
                    ((RadioButton) qualityGroup.findViewById(R.id.radio_button_original)).setChecked(true);
                    ((RadioButton) qualityGroup.findViewById(R.id.radio_button_high)).setChecked(false);
                    ((RadioButton) qualityGroup.findViewById(R.id.radio_button_medium)).setChecked(false);
                    ((RadioButton) qualityGroup.findViewById(R.id.radio_button_low)).setChecked(false);
                    ((RadioButton) qualityGroup.findViewById(R.id.radio_button_poor)).setChecked(false);
                }

                TextView txtNote = (TextView) convertView.findViewById(R.id.txt_image_quality_note);
                // The note string is rendered as HTML.
                txtNote.setText(Html.fromHtml(getString(R.string.image_quality_note)));
            }

            b.setPositiveButton(R.string.btn_select, new DialogInterface.OnClickListener()
            {
                // Left empty because the working handler is attached to the button itself after
                // show, which keeps the dialog open until that handler has saved the choice and
                // redrawn.
                public void onClick(DialogInterface dialogInterface, int which) {}
            });

            b.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    if (dialog != null)
                    {
                        try
                        {
                            // Cancel only closes the dialog; the stored quality stays as it was.
                            dialog.dismiss();
                        }
                        catch (Exception e)
                        {
                            Logger.logException(e);
                        }
                    }
                }
            });
            dialog = b.create();
            dialog.show();

            // -1 and -2 are DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE; the buttons exist
            // only after show, so colouring and the listener come after it.
            dialog.getButton(-1).setTextColor(
                    getResources().getColor(R.color.colorAccent));
            dialog.getButton(-2).setTextColor(
                getResources().getColor(R.color.txt_light_gray));

            dialog.getButton(-1).setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    try
                    {
                        // Saves the size for the checked option; with nothing checked the default
                        // branch leaves the stored value as it was.
                        switch (qualityGroup.getCheckedRadioButtonId())
                        {
                            case R.id.radio_button_original:
                                //Original
                                AnalyticsUtils.trackEvent(getActivity(), "Google Play Store",
                                        getString(R.string.image_quality), getString(R.string.original));
                                AppUtils.saveInt(getActivity(), "image_quality_frequency", 0);
                                break;
                            case R.id.radio_button_high:
                                AnalyticsUtils.trackEvent(getActivity(), "Google Play Store",
                                        getString(R.string.image_quality), getString(R.string.best));
                                AppUtils.saveInt(getActivity(), "image_quality_frequency", 1080);
                                break;
                            case R.id.radio_button_medium:
                                AnalyticsUtils.trackEvent(getActivity(), "Google Play Store",
                                        getString(R.string.image_quality), getString(R.string.medium));
                                AppUtils.saveInt(getActivity(), "image_quality_frequency", 720);
                                break;
                            case R.id.radio_button_low:
                                AnalyticsUtils.trackEvent(getActivity(), "Google Play Store",
                                        getString(R.string.image_quality), getString(R.string.low));
                                AppUtils.saveInt(getActivity(), "image_quality_frequency", 480);
                                break;

                            case R.id.radio_button_poor:
                                AnalyticsUtils.trackEvent(getActivity(), "Google Play Store",
                                        getString(R.string.image_quality), getString(R.string.poor));
                                AppUtils.saveInt(getActivity(), "image_quality_frequency", 320);
                                break;

                            default:
                                break;
                        }
                        // Re-read from preferences with the same default of 720, then the current
                        // page is reset and redrawn so every thumbnail URL is rebuilt at the new
                        // size.
                        imageQuality = AppUtils.getInt(getActivity(), "image_quality_frequency", 720);

                        dismissDialog();
                        resetImages();
                        loadImages();
                    }
                    catch (Exception e)
                    {
                        Logger.logException(e);
                    }

                }

            });
        }
        catch (Exception e)
        {
            Logger.logException(e);
        }
    }

    /**
     * A single-choice list over freq_notification that preselects the stored index, or 1 when none
     * is stored; picking an item closes the dialog at once.
     */
    private void showFrequencyDialog() {
        try {
            dismissDialog();
            AlertDialog.Builder b = new AlertDialog.Builder(AppUtils.getThemedContext(getActivity()));
            final int actual_position = AppUtils.getInt(getActivity(), "send_push_frequency", 1);
            b.setTitle(R.string.freq);
            b.setSingleChoiceItems(R.array.freq_notification, actual_position, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int itemIndex) {
                    try {
                        // The chosen label is looked up only for analytics; a missing array
                        // resource is printed and the choice is still saved.
                        List<String> data = Arrays.asList(getResources().getStringArray(R.array.freq_notification));
                        String strFreq = data.get(itemIndex);
                        Logger.log(TAG, "showFreqSpinner:" + strFreq);

                        AnalyticsUtils.trackEvent(getActivity(), "Google Play Store",
                                getString(R.string.freq), strFreq);
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }

                    // Index 0 turns push off and every other index turns it on; the index itself
                    // is saved as the frequency, and schedulePush is then called with the new
                    // settings.
                    if (itemIndex == 0) {
                        AppUtils.saveBoolean(getActivity(), "send_push", false);
                    } else {
                        AppUtils.saveBoolean(getActivity(), "send_push", true);
                    }

                    AppUtils.saveInt(getActivity(), "send_push_frequency", itemIndex);
                    AppUtils.schedulePush(true, getApplicationContext());

                    dismissDialog();
                }
            });
            dialog = b.create();
            dialog.show();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Answers a pick or get-content request: the file is passed to the media scanner, and when the
     * scan yields a content Uri this screen finishes with RESULT_OK and an Intent carrying the
     * launch action and that Uri.
     */
    public void handleImageResult(String sdcardPath) {

        Logger.log(TAG, "handleImageResult sdcardPath:" + sdcardPath);

        try {
            showLoading(true);

            File imagefile = new File(sdcardPath);
            // Only an existing regular file is scanned.
            if (imagefile.isFile())
            {
                MediaScannerConnection.scanFile(getActivity(),
                        new String[]{imagefile.toString()}, null,
                        new MediaScannerConnection.OnScanCompletedListener()
                        {
                            public void onScanCompleted(String path, Uri uri)
                            {
                                if (null != uri)
                                {
                                    try
                                    {
                                        // The scan callback is not guaranteed to arrive on the
                                        // main thread, so hiding the overlay and finishing are
                                        // posted to it.
                                        getActivity().runOnUiThread(new Runnable() {
                                            public void run()
                                            {
                                                showLoading(false);
                                                Logger.log(TAG, "picUri : " + String.valueOf(uri));
                                                try {
                                                    // The Intent carries the launch action and the
                                                    // scanned Uri as its data.
                                                    Intent intent = new Intent(action, uri);
                                                    setResult(RESULT_OK, intent);
                                                    getActivity().finish();
                                                } catch (Exception e) {
                                                    Logger.logException(e);
                                                }
                                            }
                                        });
                                    }
                                    catch (Exception e)
                                    {
                                        Logger.logException(e);
                                        showLoading(false);
                                        permissionHelper.showMessage(getActivity(), getString(R.string.Fail_to_load_image));
                                    }
                                }
                            }
                        });
            }
        }
        catch (Exception e)
        {
            Logger.logException(e);
            showLoading(false);
            permissionHelper.showMessage(getActivity(), getString(R.string.Fail_to_load_image));
        }
    }

    //show loading window
    private void showLoading(boolean isShow)
    {
        try
        {
            if (isShow)
            {
                // Created once and reused; the colour is set again on every show.
                if (null == progressOverlay)
                {
                    progressOverlay = new ProgressDialogHelper(getActivity());
                }

                int color = Color.parseColor("#673AB7");
                progressOverlay.setColor(color);
                progressOverlay.run();
            }
            else
            {
                if (null != progressOverlay)
                {
                    progressOverlay.dismiss();
                }
            }
        }
        catch (Exception e)
        {
            Logger.logException(e);
        }
    }

    /**
     * Shows or hides the spinner over the first thumbnail only; the full-screen overlay belongs to
     * showLoading.
     */
    public void toggleProgressDialog(boolean show)
    {
        if (show) {
            progressBar01.setVisibility(View.VISIBLE);

        } else {

            progressBar01.setVisibility(View.GONE);
        }
    }

    // pageDirection: 1 = next page, -1 = previous page, 0 = first page; any other value keeps the current page
    public void loadPage(int pageDirection)
    {
        // Moves currentPage first, then serves the page from imageList when the list holds the
        // whole page or the whole reported total, and otherwise posts a request. The move stands
        // unless ImageListHandler undoes it. Example from a fresh start with -2: page 0 needs 12
        // images, the list is empty and totalCount is 0, so the page-count check is skipped and 0
        // and 12 are sent as offset and count.
        if (AppUtils.isNetworkAvailable(getActivity()))
        {
            try {
                boolean isRequestCall = true;
                if (pageDirection == 1) {
                    currentPage = currentPage + 1;
                }
                else if (pageDirection == -1)
                {
                    currentPage = currentPage - 1;
                }
                else if (pageDirection == 0) {
                    currentPage = 0;
                }

                int last_img_number = ((currentPage * pageSize) + pageSize);
                // last_img_number is one past the page's last index: page 1 needs 24 images, so a
                // list of 24 or more is drawn without a request.
                if (imageList.size() >= last_img_number)
                {
                    resetImages();
                    loadImages();
                }
                else if (totalCount != 0 && totalCount == imageList.size())
                {
                    // The list also serves the page once it holds every image the server reported,
                    // as on a short last page: with totalCount 30 and 30 images, page 2 needs 36
                    // but is drawn from the list.
                    resetImages();
                    loadImages();
                }
                else
                {
                    // The page-count check runs unless this is page 0 with no known total. Past
                    // the last page, currentPage steps back and no request is made: with
                    // totalCount 30, so 3 pages, page 3 returns to 2 and next is dimmed.
                    if (currentPage != 0 || totalCount != 0)
                    {
                        int full_page = totalCount / pageSize;
                        int remain_page = totalCount % pageSize;
                        int total_page = (remain_page > 0) ? (full_page + 1) : full_page;

                        Logger.log(TAG, "full_page:" + full_page);
                        Logger.log(TAG, "remain_page:" + remain_page);
                        Logger.log(TAG, "page:" + currentPage);
                        Logger.log(TAG, "total_page:" + total_page);

                        if (currentPage < total_page) {
                            Logger.log(TAG, "(page < total_page)");
                            isRequestCall = true;
                            // Reaching the last page dims next but still requests it.
                            if ((currentPage + 1) == total_page) {
                                Logger.log(TAG, "((page + 1) == total_page)");
                                dimNextButton();
                            }
                        } else {
                            Logger.log(TAG, "(page < total_page) else");
                            dimNextButton();
                            currentPage = currentPage - 1;
                            isRequestCall = false;
                        }
                    }

                    Logger.log(TAG, "isRequestCall:" + isRequestCall);
                    if (isRequestCall)
                    {
                        // Offset and count are sent as strings: page 2 with 12 per page sends 24
                        // and 12.
                        RequestParams requestParams = ImageUrlBuilder.buildImageListParams(getActivity(),
                                (currentPage * pageSize) + "", pageSize + "");
                        // Requests still running on the previous client for this context are
                        // cancelled before a fresh client is made.
                        if (null != httpClient)
                        {
                            httpClient.cancelRequests(getActivity(), true);
                        }

                        // Each request uses a new client with a 60-second timeout, redirects
                        // followed and the User_Agent preference as user agent; the handler keeps
                        // pageDirection so it can undo the page move.
                        httpClient = new AsyncHttpClient();
                        httpClient.setTimeout(60000);
                        httpClient.setEnableRedirects(true);
                        httpClient.setUserAgent(AppUtils.getString(getActivity(), "User_Agent", ""));
                        // The handler's onStart and onFinish show and hide the loading overlay
                        // around the call.
                        httpClient.post(getActivity(),
                                ImageUrlBuilder.getDataUrl(getActivity()),
                                requestParams,
                                new ImageListHandler(pageDirection));
                    }
                }
            } catch (Exception e)
            {
                Logger.logException(e);
            }
        }
        else
        {
            permissionHelper.showAlertDialog(getActivity(), getString(R.string.connection_title),
                    getString(R.string.connection_not_available));
        }
    }

    /**
     * Passes the record as JSON, its absolute position and the total as strings, and the chooser
     * flag. The ad is hidden first and set up again in onActivityResult for code 222; with a
     * network the launch goes through startActivityWithAd.
     */
    private void openImageDetails(ImageData data, int selectedPosition)
    {
        hideAd();
        String categoryImageData = (new Gson()).toJson(data);
        Logger.log(TAG, "Category::" + categoryImageData);

        Intent intent = new Intent(getActivity(), ImageDetailsActivity.class);
        intent.putExtra("start", selectedPosition + "");
        intent.putExtra("total", totalCount + "");
        intent.putExtra("Category", categoryImageData);
        intent.putExtra("isHandleimage", handleImage);
        if(AppUtils.isNetworkAvailable(getActivity()))
        {
            startActivityWithAd(getActivity(), intent, 222);
        }
        else
        {
            startActivityForResult(intent, 222);
        }

        overridePendingTransition(R.anim.view_transition_fade_in, R.anim.view_transition_fade_out);
    }

    /**
     * setProgress02Visible through setProgress12Visible each drive one slot's spinner and need
     * initViews to have bound that bar.
     */
    public void setProgress02Visible(boolean show)
    {
        if (show) {
            progressBar02.setVisibility(View.VISIBLE);

        } else {

            progressBar02.setVisibility(View.GONE);
        }
    }

    public void setProgress03Visible(boolean show)
    {
        if (show) {
            progressBar03.setVisibility(View.VISIBLE);

        } else {

            progressBar03.setVisibility(View.GONE);
        }
    }

    public void setProgress04Visible(boolean show)
    {
        if (show) {
            progressBar04.setVisibility(View.VISIBLE);

        } else {

            progressBar04.setVisibility(View.GONE);
        }
    }

    public void setProgress05Visible(boolean show)
    {
        if (show) {
            progressBar05.setVisibility(View.VISIBLE);

        } else {

            progressBar05.setVisibility(View.GONE);
        }
    }

    public void setProgress06Visible(boolean show)
    {
        if (show) {
            progressBar06.setVisibility(View.VISIBLE);

        } else {

            progressBar06.setVisibility(View.GONE);
        }
    }

    public void setProgress07Visible(boolean show)
    {
        if (show) {
            progressBar07.setVisibility(View.VISIBLE);

        } else {

            progressBar07.setVisibility(View.GONE);
        }
    }

    public void setProgress08Visible(boolean show)
    {
        if (show) {
            progressBar08.setVisibility(View.VISIBLE);

        } else {

            progressBar08.setVisibility(View.GONE);
        }
    }

    /**
     * Resets all toolbar icons to the undimmed white filter.
     */
    public void undimBarIcons() {
        try {

            int color = Color.parseColor("#FFFFFF");
            nextIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            previousIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            appShareIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            myDownloadIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            orientationIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);

        } catch (Exception e)
        {
            Logger.logException(e);
        }
    }

    public void setProgress09Visible(boolean show)
    {
        if (show) {
            progressBar09.setVisibility(View.VISIBLE);

        } else {

            progressBar09.setVisibility(View.GONE);
        }
    }

    /**
     * Request code 444 brings a returned file path back through onActivityResult to
     * handleImageResult; the chooser flag goes along as isHandleimage.
     */
    public void openDownloadActivity() {
        hideAd();
        Intent intent = new Intent(getActivity(), DownloadActivity.class);
        intent.putExtra("isHandleimage", handleImage);
        if(AppUtils.isNetworkAvailable(getActivity())) {
            startActivityWithAd(getActivity(), intent, 444);
        } else {
            startActivityForResult(intent, 444);
        }
    }

    public void setProgress10Visible(boolean show)
    {
        if (show) {
            progressBar10.setVisibility(View.VISIBLE);

        } else {

            progressBar10.setVisibility(View.GONE);
        }
    }

    /**
     * Follow-up after a cancelled plus-one: ticking never-ask sets google_plus_count to -1 so the
     * runnable stops opening the screen, otherwise the count restarts at 0. The OK listener is set
     * on the button after show so it reads the checkbox before closing.
     */
    public void showPlusOneDialog() {
        try {
            dismissDialog();

            AlertDialog.Builder b = new AlertDialog.Builder(AppUtils.getThemedContext(getActivity()));

            LayoutInflater inflater = getActivity().getLayoutInflater();
            View convertView = inflater.inflate(R.layout.dialog_plus_one_customview, null);
            b.setView(convertView);

            TextView noService = (TextView) convertView.findViewById(R.id.txt_never_ask_again);
            noService.setText(getString(R.string.plus_one_no_problem_desc));
            final CheckBox neverAskAgainBox = (CheckBox) convertView.findViewById(R.id.chk_box_never_ask_again);
            // Empty here; the working listener is attached to the button after show.
            b.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialogInterface, int which) {}
            });

            dialog = b.create();
            dialog.show();

            dialog.getButton(-1).setTextColor(getResources().getColor(R.color.colorAccent));
            dialog.getButton(-2).setTextColor(getResources().getColor(R.color.txt_light_gray));
            dialog.getButton(-1).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        if (neverAskAgainBox.isChecked()) {
                            AppUtils.saveInt(getActivity(), "google_plus_count", -1);
                        }else {
                            AppUtils.saveInt(getActivity(), "google_plus_count", 0);
                        }

                        dismissDialog();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void setProgress11Visible(boolean show)
    {
        if (show) {
            progressBar11.setVisibility(View.VISIBLE);

        } else {

            progressBar11.setVisibility(View.GONE);
        }
    }

    /**
     * Resets rateus_count to 0 as soon as it opens, so closing without rating restarts the count.
     * Rate stores -1 and opens the store page; remind later keeps 0.
     */
    public void showRateUsDialog() {
        try {
            dismissDialog();

            AppUtils.saveInt(getActivity(), "rateus_count", 0);
            String title = getString(R.string.rate_us_title);
            // Title and description are format strings filled with the app name, the description
            // also with the store name.
            title = (String.format(title, getString(R.string.app_name)));

            String desc = getString(R.string.rate_us_desc);
            desc = (String.format(desc, getString(R.string.app_name), "Google Play Store"));

            AlertDialog.Builder b = new AlertDialog.Builder(AppUtils.getThemedContext(getActivity()));
            b.setTitle(title);
            b.setMessage(desc);
            // Cancelable, so back or an outside tap closes it through the cancel and dismiss
            // listeners below.
            b.setCancelable(true);

            b.setPositiveButton(R.string.btn_rate_us, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int i) {
                    try {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // rate us & set flag
                        AnalyticsUtils.trackEvent(getActivity(), "Google Play Store",
                                "Dashboard", getString(R.string.btn_rate_us) + " Dialog");

                        AppUtils.saveInt(getActivity(), "rateus_count", -1);
                        AppLinks.openRateUs(getActivity());

                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
            b.setNegativeButton(R.string.btn_remind_later, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int i) {
                    try {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        AnalyticsUtils.trackEvent(getActivity(), "Google Play Store",
                                "Dashboard", getString(R.string.btn_remind_later) + " Dialog");

                        // Remind later keeps the counter at 0, so the prompt waits until it
                        // reaches 5 again.
                        AppUtils.saveInt(getActivity(), "rateus_count", 0);

                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });

            b.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialogInterface) {
                    // Runs after every close, including one from the rate button, so the -1 check
                    // is what keeps the rated state.
                    if (AppUtils.getInt(getActivity(), "rateus_count", 0) != -1) {
                        AppUtils.saveInt(getActivity(), "rateus_count", 0);
                    }
                }
            });

            b.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialogInterface) {
                    // Same guard for a cancel.
                    if (AppUtils.getInt(getActivity(), "rateus_count", 0) != -1) {
                        AppUtils.saveInt(getActivity(), "rateus_count", 0);
                    }
                }
            });

            dialog = b.create();
            dialog.show();

            dialog.getButton(-1).setTextColor(getResources().getColor(R.color.colorAccent));
            dialog.getButton(-2).setTextColor(getResources().getColor(R.color.txt_light_gray));
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void setProgress12Visible(boolean show) {
        if (show) {
            progressBar12.setVisibility(View.VISIBLE);

        } else {

            progressBar12.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the shared loader's memory cache and both of its disk-cache calls, then stores
     * today's date as dd-MM-yyyy under last_user_update. The confirmation is in its own try, so it
     * shows even when clearing failed.
     */
    public void clearCache() {
        try {
            ImageLoader imageLoader = ImageLoader.getInstance();
            if (null != imageLoader) {
                imageLoader.clearMemoryCache();
                imageLoader.clearDiskCache();
                imageLoader.clearDiscCache();

                // Update the last user update with current date.
                AppUtils.saveString(getApplicationContext(), "last_user_update", AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

        try {
            permissionHelper.showMessage(getActivity(), getString(R.string.cache_cleared));
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Request code 555 only brings the fade transition on return; with a network the launch goes
     * through startActivityWithAd.
     */
    public void openAboutUs() {
        Intent intent = new Intent(getActivity(), AboutUsActivity.class);
        if(AppUtils.isNetworkAvailable(getActivity()))
        {
            startActivityWithAd(getActivity(), intent, 555);
        }
        else
        {
            startActivityForResult(intent, 555);
        }

        overridePendingTransition(R.anim.view_transition_fade_in, R.anim.view_transition_fade_out);
    }

    /**
     * Builds a plain-text ACTION_SEND to the support address with the app name in the subject.
     * Among matching activities the last whose package ends with .gm or whose name contains gmail
     * becomes the explicit target; with no match the implicit Intent is started and the choice is
     * left to the system.
     */
    private void sendFeedback() {
        String subject = "Feedback for " + getString(R.string.app_name) + " downloaded from ";
        subject += "Google Play Store";

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.support_address)});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

        ResolveInfo resInfo = null;

        //Retrieve all services that can match the given intent
        PackageManager pm = getPackageManager();
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(emailIntent, 0);

        //Get GMail in the activity list
        for (ResolveInfo info : resolveInfos) {
            if (info.activityInfo.packageName.endsWith(".gm") ||
                    info.activityInfo.name.toLowerCase().contains("gmail")) {
                resInfo = info;
            }
        }

        //If GMail exists and was found in the previous steps
        if (resInfo != null) {
            //set the activity to launch, wrapping the package name
            //and the explicit targeted activity name
            emailIntent.setClassName(resInfo.activityInfo.packageName,
                    resInfo.activityInfo.name);
        }
        // An exception here reaches the try in onOptionsItemSelected, which logs it.
        startActivity(emailIntent);
    }

    /**
     * Only the storage request is handled: the download screen opens when permission is now held,
     * and nothing happens on refusal.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == AppConstants.REQ_CODE_STORAGE_PERMISSION) {
            if (hasStoragePermissions()) {
                openDownloadActivity();
            }
        }
    }

    /**
     * Removing both runnables keeps the delayed prompt checks from running after destruction;
     * images are released and the receiver unregistered before super.onDestroy.
     */
    @Override
    public void onDestroy()
    {
        try
        {
            hideAd();
            AppSettings.release(getActivity());
            handler.removeCallbacks(rateUsRunnable);
            handler.removeCallbacks(googlePlusRunnable);
            releaseImages();
            try {
                unregisterUpdateReceiver();
            } catch (Exception e)
            {
                Logger.logException(e);
            }
        }
        catch (Exception e)
        {
            Logger.logException(e);
        }
        // super.onDestroy is called after the cleanup whether or not that cleanup threw.
        super.onDestroy();
    }

    /**
     * Handles one list request. pageDirection is the move loadPage already applied to currentPage,
     * which this handler reverses when the server reports no images or no service.
     */
    private class ImageListHandler extends AsyncHttpResponseHandler
    {
        private int pageDirection;
        public ImageListHandler(int pageDirection)
        {
            this.pageDirection = pageDirection;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
        {
            try
            {
                // The body is decoded as UTF-8 and parsed as a Category; an empty body only shows
                // the no-images message and redraws nothing.
                String response = new String(responseBody, "UTF-8");
                if (response.length() > 0)
                {
                    Logger.log(TAG, "getImages response:" + response);

                    Gson gson = new Gson();
                    Type type = new TypeToken<Category>() {}.getType();
                    Category data  = gson.fromJson(response, type);
                    // Status 0 means no images for this request: the page move is reversed, so a
                    // next from page 1 that made it 2 brings it back to 1, and a first-page
                    // request stays at 0.
                    if  (null != data && data.statuscode == 0)
                    {
                        //adjust
                        if(pageDirection == 1)
                        {
                            currentPage = currentPage - 1;
                        }
                        else if(pageDirection == -1)
                        {
                            currentPage = currentPage + 1;
                        }
                        else if(pageDirection == 0)
                        {
                            currentPage = 0;
                        }

                        permissionHelper.showMessage(getActivity(),
                                getString(R.string.No_images_found));
                    }
                    else if (null != data && data.statuscode == 3)
                    {
                        // Status 3 also reverses the move, then stores the no-service flag, hides
                        // the rotating ad and shows the service dialog.
                        if(pageDirection == 1)
                        {
                            currentPage = currentPage - 1;
                        }
                        else if(pageDirection == -1)
                        {
                            currentPage = currentPage + 1;
                        }
                        else if(pageDirection == 0)
                        {
                            currentPage = 0;
                        }
                        AppUtils.saveBoolean(getActivity(), AppConstants.PREF_KEY_NO_SERVICE, true);
                        hideRotateAd();
                        permissionHelper.showServiceDialog(getActivity(), getActivity().getString(R.string.no_service_available), false, true);
                    }
                    else if (null != data && (data.statuscode == 1 || data.statuscode == 2)
                            && null != data.imageData && !data.imageData.isEmpty())
                    {
                        // Status 1 or 2 with a non-empty image list clears the no-service flag and
                        // keeps the page move. Status 2 also turns ads off; status 1 turns them
                        // back on.
                        AppUtils.saveBoolean(getActivity(), AppConstants.PREF_KEY_NO_SERVICE, false);

                        //disable googleads
                        if(data.statuscode == 2)
                        {
                            AppUtils.saveBoolean(getActivity(), AppConstants.PREF_KEY_ADS_DISABLED, true);
                            hideRotateAd();
                        }
                        else
                        {
                            AppUtils.saveBoolean(getActivity(), AppConstants.PREF_KEY_ADS_DISABLED, false);
                        }

                        // total_count arrives as a string; a value Integer.valueOf cannot parse
                        // throws into the catch below, which skips the store and the redraw.
                        totalCount = Integer.valueOf(data.total_count);
                        // Records are appended at the end of imageList, after the pages it already
                        // holds.
                        for (int i = 0; i < data.imageData.size(); i++)
                        {
                            imageList.add(data.imageData.get(i));
                        }
                    }
                    else
                    {
                        // Any other answer, including status 1 or 2 with no images, hides the
                        // no-media text and shows the no-images message without reversing the page
                        // move.
                        if (noMediaText.getVisibility() == View.VISIBLE)
                        {
                            noMediaText.setVisibility(View.GONE);
                        }

                        permissionHelper.showMessage(getActivity(),
                                getString(R.string.No_images_found));
                    }

                    // Every parsed answer ends here: the list goes to the application object, is
                    // read back, and the current page is redrawn.
                    storeImageList(getActivity(), imageList, totalCount);
                    restoreImageList(getActivity());

                    resetImages();
                    loadImages();
                }
                else
                {
                    permissionHelper.showMessage(getActivity(),
                            getString(R.string.No_images_found));
                }
            }
            catch (Exception e)
            {
                Logger.logException(e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // On failure the overlay is hidden, the page move loadPage made is undone and that
            // page is drawn again, as for a status 0 answer. The list is left as it was.
            try
            {
                Logger.log(TAG, "error:" + error.getMessage());
                showLoading(false);
                if(pageDirection == 1)
                {
                    currentPage = currentPage - 1;
                }
                else if(pageDirection == -1)
                {
                    currentPage = currentPage + 1;
                }
                resetImages();
                loadImages();
            }
            catch (Exception e)
            {
                Logger.logException(e);
            }
        }

        /**
         * The overlay covers the request from start to finish; onFinish runs after both success
         * and failure and hides it again.
         */
        @Override
        public void onStart()
        {
            super.onStart();
            showLoading(true);
        }

        @Override
        public void onFinish()
        {
            super.onFinish();
            showLoading(false);
        }
    }

    /**
     * Receives the package-scoped UPDATE_ACTION broadcast and, when it carries a non-empty
     * SPLASH_DATA JSON extra, applies the service, ad and update state it contains.
     */
    private class UpdateReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            Logger.log(TAG, "UpdateAppData UPDATE_ACTION Call:" + intent.getAction());
            // The action is checked against the package-scoped name before the extras are read.
            if (intent.getAction().equals(getActivity().getPackageName() + ".UPDATE_ACTION"))
            {
                Logger.log(TAG, "UpdateAppData UPDATE_ACTION Call:");
                Bundle bundle = intent.getExtras();
                if (bundle != null)
                {
                    if (bundle.containsKey(getActivity().getPackageName() + ".SPLASH_DATA"))
                    {
                        final String response = bundle.getString(getActivity().getPackageName() + ".SPLASH_DATA");
                        if (null != response && response.length() > 0)
                        {
                            Logger.log(TAG, "UpdateAppData response:" + response);
                            Gson gson = new Gson();
                            Type type = new TypeToken<ResponceData>() {}.getType();
                            // Parsed as ResponceData, a different shape from the Category used for
                            // image lists.
                            final ResponceData splashdata = gson.fromJson(response, type);
                            // Status 1 or 2 clears the no-service flag; the ad flag follows
                            // disabled_ad, where 1 turns ads off and hides the rotating ad and any
                            // other value turns them on.
                            if (null != splashdata && (splashdata.statuscode == 1 || splashdata.statuscode == 2))
                            {
                                AppUtils.saveBoolean(getActivity(), AppConstants.PREF_KEY_NO_SERVICE, false);

                                //disable googleads
                                if(splashdata.disabled_ad == 1)
                                {
                                    AppUtils.saveBoolean(getActivity(), AppConstants.PREF_KEY_ADS_DISABLED, true);
                                    hideRotateAd();
                                }
                                else
                                {
                                    AppUtils.saveBoolean(getActivity(), AppConstants.PREF_KEY_ADS_DISABLED, false);
                                }

                                if  (null != splashdata.meta_values)
                                {
                                    // update_app 1 or 2 leads to the update dialog only when
                                    // current_version_code is above the installed version code;
                                    // update_app and update_url are passed on to showUpdateDialog.
                                    if(splashdata.meta_values.update_app == 1
                                            || splashdata.meta_values.update_app == 2)
                                    {
                                        if(splashdata.meta_values.current_version_code > AppUtils.getVersionCode(getActivity()))
                                        {
                                            permissionHelper.showUpdateDialog(getActivity(),
                                                    splashdata.meta_values.update_app,
                                                    splashdata.meta_values.update_url);
                                        }
                                    }
                                }
                            }
                            else if (null != splashdata && splashdata.statuscode == 3)
                            {
                                // Status 3 stores the no-service flag, hides the rotating ad and
                                // shows the service dialog; other status values change nothing.
                                AppUtils.saveBoolean(getActivity(), AppConstants.PREF_KEY_NO_SERVICE, true);
                                hideRotateAd();
                                permissionHelper.showServiceDialog(getActivity(), getActivity().getString(R.string.no_service_available), false, true);
                            }
                        }
                    }
                }
            }
        }
    }
}
