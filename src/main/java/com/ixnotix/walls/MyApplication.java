/*
 * Holds process-wide state for the app: the current image list and count, one shared banner
 * AdView, the Google Analytics tracker, and the image loader setup. onCreate saves the package
 * name and an HTTP user agent and starts the image loader. Analytics is set up only when
 * initAnalytics is called, and until then sendScreenView, trackEvent and dispatchAnalytics fail on
 * a null field and just log. The banner is created lazily by getAdView through loadAdBanner. It is
 * moved between screens by detaching it from its old parent, and it is cleared when loading fails
 * or destroyAdView runs. Two methods compare a stored list of excluded image ids with the
 * persisted image total.
 */
package com.ixnotix.walls;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.view.ViewGroup;

import com.ImperialMinds.AnimalsBirdsWallpapersHD.R;
import com.android.analytics.AnalyticsUtils;
import com.android.utils.AppLinks;
import com.android.utils.AppUtils;
import com.android.utils.Logger;
import com.android.objects.ImageData;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.util.ArrayList;

public class MyApplication extends Application {
    private String tag = "MyApplication";
    /**
     * setImageDataList copies into this list, and getImageDataList hands out this same list
     * object.
     */
    private ArrayList<ImageData> imageDataList = new ArrayList<ImageData>();
    /**
     * Only positive values are persisted, under "total_image_ids".
     */
    private int imageCount = 0;
    /**
     * True only after onAdLoaded; reset when a new load starts, when loading fails and in
     * destroyAdView.
     */
    public boolean adLoaded = false;
    public AdView adView;
    public GoogleAnalytics analytics;
    public Tracker tracker;

    /**
     * Checks only that the Play services package is installed; a NameNotFoundException means
     * false.
     */
    private boolean isPlayServicesAvailable() {
        boolean isInstalled = true;
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo("com.google.android.gms", PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }
        Logger.log("checkPlayServices", "app_installed:" + isInstalled);
        return isInstalled;
    }

    /**
     * Sets up the shared ImageLoader: the cache directory comes from StorageUtils (external
     * preferred), with three loader threads, a weak-reference memory cache, an unbounded disk
     * cache, and images decoded as ARGB_8888 at their exact target size. Any exception is logged,
     * so app start continues without a configured loader.
     */
    public void initImageLoader() {

        try {
            File cacheDir = StorageUtils.getCacheDirectory(getApplicationContext(), true);
            Logger.log(tag, "cacheDir:" + cacheDir.getAbsolutePath());
            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.ARGB_8888).imageScaleType(ImageScaleType.EXACTLY).build();
            ImageLoaderConfiguration configimgLoader = new ImageLoaderConfiguration.Builder(getApplicationContext()).threadPoolSize(3).denyCacheImageMultipleSizesInMemory().memoryCache(new WeakMemoryCache()).diskCache(new UnlimitedDiskCache(cacheDir)).defaultDisplayImageOptions(options).build();
            ImageLoader.getInstance().init(configimgLoader);
        }catch (Exception e){
            Logger.logException(e);
        }
    }

    public void setImageCount(int imageCount) {
        this.imageCount = imageCount;
        // A zero or negative count is kept in memory but leaves the stored total at its last
        // positive value.
        if (this.imageCount > 0)
            AppUtils.saveInt(getApplicationContext(), "total_image_ids", this.imageCount);
    }

    /**
     * Builds a new smart banner bound to the given context, stores it in adView and starts the
     * request with the AppLinks test devices. Any exception is logged; if the AdView constructor
     * throws, the field keeps its old value.
     */
    public void loadAdBanner(final Context context) {
        try {
            adLoaded = false;
            adView = new AdView(context);
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            adView.setAdSize(AdSize.SMART_BANNER);
            AdRequest adRequest = new AdRequest.Builder().addTestDevice(AppLinks.firstTestDevice).addTestDevice(AppLinks.secondTestDevice).addTestDevice(AppLinks.thirdTestDevice).build();
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {

                @Override
                public void onAdClosed() {
                    super.onAdClosed();

                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    try {

                        adLoaded = false;
                        try {
                            if (adView != null) {
                                // The failed view is destroyed and cleared, so the next getAdView
                                // builds a new banner.
                                adView.destroy();
                                adView = null;
                            }
                        } catch (Exception e) {
                            Logger.logException(e);

                        }

                        AnalyticsUtils.trackEvent(context, "Google Play Store", "Admob Ad", "Banner Failed To ReceiveAd");
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();

                }

                @Override
                public void onAdLoaded() {

                    super.onAdLoaded();
                    // Setting this flag is what lets resumeAdView and pauseAdView act on the
                    // banner.
                    adLoaded = true;

                    AnalyticsUtils.trackEvent(context, "Google Play Store", "Admob Ad", "Banner Add Displayed");


                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    try {

                        AnalyticsUtils.trackEvent(context, "Google Play Store", "Admob Ad", "Banner Add Clicked");

                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

            });
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Asks the media scanner to index one file. When the scan returns a URI, ACTION_MEDIA_MOUNTED
     * is broadcast with that URI; a null URI sends nothing. A null file throws inside the try and
     * is only logged.
     */
    public void refreshGallery(final File file) {

        try {

            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {

                @Override
                public void onScanCompleted(String path, Uri uri) {

                    Logger.log(tag, "Gallery Refreshed Successfully");
                    try {
                        if (path != null) {
                            Logger.log(tag, "Gallery Refreshed path:" + path);
                        }
                        if (uri != null) {
                            Logger.log(tag, "Gallery Refreshed uri:" + uri);
                            getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, uri));
                        }
                    } catch (Exception e) {
                        Logger.logException(e);

                    }

                }
            });
        } catch (Exception e) {
            Logger.logException(e);
        }

    }


    /**
     * Before initAnalytics, or if it failed, tracker is null and the exception is only logged.
     */
    public void sendScreenView(String screenName) {
        try {
            tracker.setScreenName(screenName);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * For the name "Admob Ad" (any case) the fields are remapped and screenName is ignored. The
     * category becomes event, the action is name plus "::Google Play Service Available" or "Not
     * Available", and the label is "<manufacturer>:<model>" followed by the stored
     * screen_information. For example, ("Home", "Admob Ad", "Banner Add Clicked") sends category
     * "Banner Add Clicked" and action "Admob Ad::Google Play Service Available". Other names send
     * screenName, name and event as category, action and label.
     */
    public void trackEvent(String screenName, String name, String event) {
        try {
            if (name.equalsIgnoreCase("Admob Ad")) {
                String adEvent = event;
                try {
                    adEvent = Build.MANUFACTURER + ":" + Build.MODEL + AppUtils.getString(getApplicationContext(), "screen_information", "");
                } catch (Exception ex) {
                    Logger.logException(ex);
                    // The fallback label puts a space after the colon and drops the screen
                    // information.
                    adEvent = Build.MANUFACTURER + ": " + Build.MODEL;
                }
                String isPlayServiceAvailable = "Google Play Service ";
                isPlayServiceAvailable += isPlayServicesAvailable() ? "Available" : "Not Available";
                tracker.send(new HitBuilders.EventBuilder().setCategory(event).setAction(name + "::" + isPlayServiceAvailable).setLabel(adEvent).build());
            } else {
                tracker.send(new HitBuilders.EventBuilder().setCategory(screenName).setAction(name).setLabel(event).build());
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * The field list is cleared before copying, so passing in the list from getImageDataList
     * leaves it empty.
     */
    public void setImageDataList(ArrayList<ImageData> imageDataList) {
        this.imageDataList.clear();
        this.imageDataList.addAll(imageDataList);
        try {
            // Needs at least two items; with zero or one nothing is saved. One item chosen through
            // AppUtils.randomInt is stored as Gson JSON under "APP_NOTIFY_DATA".
            if (imageDataList.size() > 1) {
                ImageData imageData = imageDataList.get(AppUtils.randomInt(0, imageDataList.size() - 1));
                com.google.gson.Gson gson = new com.google.gson.Gson();
                String categoryDetails = gson.toJson(imageData);
                Logger.log(tag, "Category::" + categoryDetails);
                AppUtils.saveString(getApplicationContext(), "APP_NOTIFY_DATA", categoryDetails);
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }

    }

    /**
     * An Android view can have only one parent, so an existing banner is detached before being
     * returned for another layout. Without a banner, a new one is loaded, and null is returned if
     * creating it threw.
     */
    public AdView getAdView(Context context) {
        if (adView != null) {
            Logger.log(tag, "getAdView:!null");

            try {
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }

            return adView;
        } else {
            Logger.log(tag, "getAdView:null");
            loadAdBanner(context);
            return adView;
        }
    }

    public ArrayList<ImageData> getImageDataList() {
        return imageDataList;
    }

    /**
     * Same scan as refreshGallery, but the result is only logged and no broadcast is sent.
     */
    public void scanGalleryFile(final File file) {
        try {
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {

                @Override
                public void onScanCompleted(String path, Uri uri) {
                    Logger.log(tag, "Gallery Refreshed Successfully");
                    try {
                        if (uri != null) {
                            Logger.log(tag, "Gallery Refreshed uri:" + uri);
                        }
                        if (path != null) {
                            Logger.log(tag, "Gallery Refreshed path:" + path);
                        }
                    } catch (Exception e) {
                        Logger.logException(e);

                    }

                }
            });
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public int getImageCount() {
        return imageCount;
    }

    /**
     * Detaches and destroys the banner if there is one. The field and adLoaded are cleared in
     * every case, so the next getAdView builds a fresh banner.
     */
    public void destroyAdView(Context context) {
        try {
            Logger.log(tag, "call:addDestory");

            if (adView != null) {
                try {
                    if (adView.getParent() != null) {
                        ((ViewGroup) adView.getParent()).removeView(adView);
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
                adView.destroy();
            }
            adView = null;
            adLoaded = false;
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * The threshold is total - (total % 12 + 12). For a total of 100 it is 100 - (4 + 12) = 84, so
     * 84 or more stored ids empty "except_ids". For totals up to 23 the threshold is zero or
     * negative, so any non-empty list is cleared. With no stored total nothing is cleared.
     */
    public void checkSplashExceptIds() {
        int totalImages = AppUtils.getInt(getApplicationContext(), "total_image_ids", 0);
        ArrayList imageDataIds = AppUtils.parseIdList(AppUtils.getString(getApplicationContext(), "except_ids", ""));
        Logger.log("checkSplashExpectIds", "except_ids:" + AppUtils.getString(getApplicationContext(), "except_ids", ""));
        Logger.log("checkSplashExpectIds", "imageDataIds:" + imageDataIds.size());
        Logger.log("checkSplashExpectIds", "total:" + totalImages);
        Logger.log("checkSplashExpectIds", "total_module:" + (totalImages - (totalImages % 12 + 12)));

        // Clear the excluded ids once they cover nearly all images
        if (imageDataIds.size() > 0 && totalImages > 0 && imageDataIds.size() >= (totalImages - (totalImages % 12 + 12)))
            AppUtils.saveString(getApplicationContext(), "except_ids", "");
    }

    /**
     * Counts the ids in "except_ids_temp" against the same threshold, but empties "except_ids"
     * when it is met; "except_ids_temp" itself is left as it is.
     */
    public void checkExceptIds() {
        int totalImages = AppUtils.getInt(getApplicationContext(), "total_image_ids", 0);
        ArrayList imageDataIds = AppUtils.parseIdList(AppUtils.getString(getApplicationContext(), "except_ids_temp", ""));
        Logger.log("checkExpectIds", "except_ids_temp:" + AppUtils.getString(getApplicationContext(), "except_ids_temp", ""));
        Logger.log("checkExpectIds", "imageDataIds:" + imageDataIds.size());
        Logger.log("checkExpectIds", "total:" + totalImages);
        Logger.log("checkExpectIds", "total_module:" + (totalImages - (totalImages % 12 + 12)));

        if (imageDataIds.size() > 0 && totalImages > 0 && imageDataIds.size() >= (totalImages - (totalImages % 12 + 12)))
            AppUtils.saveString(getApplicationContext(), "except_ids", "");
    }


    /**
     * Hits are dispatched every 30 * 60 = 1800 seconds, and the session timeout is 1800 seconds
     * too. Every hit is sampled and IPs are anonymized. An exception part way through leaves
     * tracker null or only partly configured.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void initAnalytics() {
        try {
            analytics = GoogleAnalytics.getInstance(getApplicationContext());
            analytics.setLocalDispatchPeriod(30 * 60);
            tracker = analytics.newTracker(getApplicationContext().getString(R.string.ga_trackingId));
            tracker.setAppVersion(AppUtils.getAppVersion(getApplicationContext()));
            tracker.setAppName(getApplicationContext().getString(R.string.app_name));
            tracker.setAppId(AppUtils.getAppId(getApplicationContext()));

            tracker.enableExceptionReporting(true);
            tracker.enableAdvertisingIdCollection(true);
            tracker.enableAutoActivityTracking(true);
            tracker.setSessionTimeout(30 * 60L);
            tracker.setSampleRate(100.0);
            tracker.setAnonymizeIp(true);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Sends queued hits now rather than waiting for the 30-minute period; before initAnalytics
     * this fails on null and is logged.
     */
    public void dispatchAnalytics() {
        try {
            analytics.dispatchLocalHits();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public boolean hasAdView() {
        return adView != null;
    }

    public boolean isAdLoaded() {
        return adLoaded;
    }

    public void resumeAdView() {
        // A banner that has not loaded yet, or has failed, is neither resumed nor paused.
        if (adView != null && adLoaded) {
            adView.resume();
        }
    }

    public void pauseAdView() {
        if (adView != null && adLoaded) {
            adView.pause();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppUtils.initialize(true, getApplicationContext());
        // The package name is stored under the key "SmartWallpapers".
        AppUtils.saveString(getApplicationContext(), "SmartWallpapers", getApplicationContext().getPackageName());

        try {

            // The user agent is the http.agent system property followed by
            // "(versionCode;versionName)", for example "...(12;1.4)". If the property is unset,
            // string concatenation puts "null" in its place.
            String third = "(" + getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionCode +
                    ";" + getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName + ")";
            String user_agent = System.getProperty("http.agent") + third;

            AppUtils.saveString(getApplicationContext(), "User_Agent", user_agent);
            Logger.log("onCreate", "http.agent:" + AppUtils.getString(getApplicationContext(), "User_Agent", ""));
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logException(e);
        }
        // Only the image loader starts here; analytics waits for an explicit initAnalytics call.
        initImageLoader();


    }
}
