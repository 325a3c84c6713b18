package com.android.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.ContextThemeWrapper;

import com.ImperialMinds.AnimalsBirdsWallpapersHD.R;
import com.android.objects.ImageData;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

/**
 * App-wide helpers: the settings store, device and package details, dates, the saved wallpapers
 * on storage, the ad rules and the notification schedule.
 */
public class AppUtils {
    /**
     * Logs from this class are written under this tag.
     */
    private static final String TAG = "AppUtils";
    private static final String PREFS_NAME = "wallpaper_settings";

    // Saved wallpapers are named "Animals Birds_" + id + "_" + file + ".jpg".
    private static final String SAVED_IMAGE_EXTENSION = ".jpg";

    private static final int PUSH_REQUEST_CODE = 7001;

    /**
     * One generator shared by every call, so values drawn in quick succession do not come from
     * fresh, similarly seeded instances.
     */
    private static final Random random = new Random();

    // Set by initialize; getDownloadedImages, which takes no context, reads the folder through it.
    private static Context appContext;

    /**
     * Must run before any other call: MyApplication.onCreate calls it first. debug turns the
     * Logger output on or off.
     */
    public static void initialize(boolean debug, Context context) {
        Logger.enabled = debug;
        // Only the application context is kept, so this static field never holds an activity
        // alive.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Opening the store here loads it before the first read.
        getPreferences(appContext);
    }

    private static SharedPreferences getPreferences(Context context) {
        // Any context gives the same store, because the name is resolved against the application
        // context.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * apply writes in the background. An error is logged and the value is dropped.
     */
    public static void saveInt(Context context, String key, int value) {
        try {
            getPreferences(context).edit().putInt(key, value).apply();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * A value stored under this key with another type throws ClassCastException. That is logged,
     * and defaultValue is returned.
     */
    public static int getInt(Context context, String key, int defaultValue) {
        try {
            return getPreferences(context).getInt(key, defaultValue);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return defaultValue;
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        try {
            getPreferences(context).edit().putBoolean(key, value).apply();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        try {
            return getPreferences(context).getBoolean(key, defaultValue);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return defaultValue;
    }

    public static void saveString(Context context, String key, String value) {
        try {
            getPreferences(context).edit().putString(key, value).apply();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public static String getString(Context context, String key, String defaultValue) {
        try {
            return getPreferences(context).getString(key, defaultValue);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return defaultValue;
    }

    public static boolean isNetworkAvailable(Context context) {
        try {
            // getActiveNetworkInfo gives null when no network is active, which reads as
            // unavailable.
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        } catch (Exception e) {
            Logger.logException(e);
        }
        return false;
    }

    /**
     * Width in pixels of the display in the current orientation.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * A random number from min to max, both included.
     */
    public static int randomInt(int min, int max) {
        // Needs max >= min, or nextInt gets a bound of 0 or less and throws. Example: randomInt(1,
        // 3) calls nextInt(3), which gives 0 to 2, so the result is 1 to 3.
        return min + random.nextInt(max - min + 1);
    }

    public static String formatDate(long millis, String pattern) {
        // Locale.US keeps the digits and month names the same whatever the device language is. The
        // time zone is the device default.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    /**
     * Rewrites a date from one pattern to another, for example "25-12-2016" from "dd-MM-yyyy" to
     * "yyyy-MM-dd" gives "2016-12-25". A date that does not parse gives "".
     */
    public static String convertDateFormat(String date, String fromPattern, String toPattern) {
        try {
            // SimpleDateFormat is lenient by default, so "32-12-2016" rolls over to 1 January 2017
            // instead of failing.
            Date parsed = new SimpleDateFormat(fromPattern, Locale.US).parse(date);
            return new SimpleDateFormat(toPattern, Locale.US).format(parsed);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return "";
    }

    /**
     * Whole days from the first to the second yyyy-MM-dd date; negative when the second is
     * earlier, 0 when either does not parse.
     */
    public static int daysBetween(String firstDate, String secondDate) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            // UTC has no daylight saving, so every day is exactly 24 hours long.
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            // An empty or malformed date throws ParseException here, which gives 0, the same as
            // two equal dates.
            long first = format.parse(firstDate).getTime();
            long second = format.parse(secondDate).getTime();
            // Both dates are UTC midnights, so the division is exact. Example: "2016-12-25" to
            // "2017-01-01" is 7 days.
            return (int) ((second - first) / (24L * 60 * 60 * 1000));
        } catch (Exception e) {
            Logger.logException(e);
        }
        return 0;
    }

    private static PackageInfo getPackageInfo(Context context) throws Exception {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    public static int getVersionCode(Context context) {
        try {
            // 0 when the package cannot be read.
            return getPackageInfo(context).versionCode;
        } catch (Exception e) {
            Logger.logException(e);
        }
        return 0;
    }

    /**
     * The version name, for example "1.0".
     */
    public static String getAppVersion(Context context) {
        try {
            return getPackageInfo(context).versionName;
        } catch (Exception e) {
            Logger.logException(e);
        }
        return "";
    }

    /**
     * The package name.
     */
    public static String getAppId(Context context) {
        return context.getPackageName();
    }

    /**
     * Settings.Secure.ANDROID_ID, or "" when there is none.
     */
    public static String getDeviceId(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (id != null) {
                return id;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return "";
    }

    /**
     * "3,5,9" gives [3, 5, 9]; "" gives an empty list. Blank entries are skipped.
     */
    public static ArrayList<String> parseIdList(String ids) {
        ArrayList<String> list = new ArrayList<String>();
        if (ids == null) {
            return list;
        }
        // split drops trailing empty strings. The trim check drops inner blanks, so " 3 , ,5"
        // gives [3, 5], and "" gives [""], which is skipped.
        for (String id : ids.split(",")) {
            if (id.trim().length() > 0) {
                list.add(id.trim());
            }
        }
        return list;
    }

    /**
     * The ids of the images joined with commas, for example "3,5,9"; an empty list gives "".
     */
    public static String joinImageIds(List<ImageData> images) {
        StringBuilder ids = new StringBuilder();
        for (ImageData image : images) {
            // Null images and empty ids are skipped, so [3, null, 5] gives "3,5", which
            // parseIdList reads back. The list itself must not be null.
            if (image == null || image.id == null || image.id.length() == 0) {
                continue;
            }
            if (ids.length() > 0) {
                ids.append(",");
            }
            ids.append(image.id);
        }
        return ids.toString();
    }

    /**
     * The folder saved wallpapers go to: one named for the app in the shared Pictures storage.
     * With create it is made when missing, and "" is returned when it cannot be; without, the
     * path is returned whether or not the folder exists.
     */
    public static String getDownloadFolder(Context context, boolean create) {
        try {
            File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    context.getString(R.string.app_name));
            // mkdirs runs only when the folder is missing. A plain file already at that path makes
            // mkdirs fail, which gives "".
            if (create && !folder.isDirectory() && !folder.mkdirs()) {
                return "";
            }
            return folder.getAbsolutePath();
        } catch (Exception e) {
            Logger.logException(e);
        }
        return "";
    }

    /**
     * Reads id and file back from a saved wallpaper's name, "Animals Birds_" + id + "_" + file +
     * ".jpg": the id lies between the first and second "_", the file between the second "_" and
     * ".jpg". Returns null for any other name.
     */
    private static ImageData parseSavedImage(File file) {
        String name = file.getName();
        if (!file.isFile() || !name.endsWith(SAVED_IMAGE_EXTENSION)) {
            return null;
        }
        // Only the first two "_" split the name, so "Animals Birds_12_big_cat.jpg" gives id "12"
        // and file "big_cat".
        int idStart = name.indexOf('_');
        if (idStart < 0) {
            return null;
        }
        int idEnd = name.indexOf('_', idStart + 1);
        // The second check rejects an empty id, as in "Animals Birds__cat.jpg".
        if (idEnd < 0 || idEnd == idStart + 1) {
            return null;
        }
        ImageData imageData = new ImageData();
        imageData.id = name.substring(idStart + 1, idEnd);
        // The name ends in ".jpg", which holds no "_". So idEnd + 1 is never past the start of the
        // extension, and the file part can be empty but never negative in length.
        imageData.file = name.substring(idEnd + 1, name.length() - SAVED_IMAGE_EXTENSION.length());
        imageData.sdcardPath = file.getAbsolutePath();
        return imageData;
    }

    private static ArrayList<ImageData> listSavedImages(Context context) {
        ArrayList<ImageData> images = new ArrayList<ImageData>();
        String folder = getDownloadFolder(context, false);
        if (folder.length() == 0) {
            return images;
        }
        // listFiles gives null when the folder is missing or cannot be read.
        File[] files = new File(folder).listFiles();
        if (files == null) {
            return images;
        }
        // Newest first.
        final ArrayList<File> sorted = new ArrayList<File>();
        Collections.addAll(sorted, files);
        // Long.compare avoids the int overflow that subtracting two timestamps could cause. Files
        // are sorted before parsing, so skipped files do not disturb the order.
        Collections.sort(sorted, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        for (File file : sorted) {
            ImageData imageData = parseSavedImage(file);
            if (imageData != null) {
                images.add(imageData);
            }
        }
        return images;
    }

    /**
     * The saved wallpapers, newest first, each with id, file and sdcardPath set.
     */
    public static ArrayList<ImageData> getDownloadedImages() {
        try {
            // Before initialize, this is an empty list.
            if (appContext != null) {
                return listSavedImages(appContext);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return new ArrayList<ImageData>();
    }

    /**
     * The path of the saved wallpaper with this id, or "" when it is not saved.
     */
    public static String getImagePath(Context context, String id) {
        try {
            // The folder is listed and sorted on every call, so when two files share an id, the
            // newest one's path is returned.
            for (ImageData imageData : listSavedImages(context)) {
                // parseSavedImage never sets a null id. A null id argument therefore matches
                // nothing and gives "".
                if (imageData.id.equals(id)) {
                    return imageData.sdcardPath;
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return "";
    }

    public static boolean isImageDownloaded(Context context, String id) {
        return getImagePath(context, id).length() > 0;
    }

    /**
     * Deletes the file and its media store row.
     */
    public static void deleteImage(Context context, File file) {
        try {
            if (file.exists() && !file.delete()) {
                Logger.log(TAG, "deleteImage failed:" + file.getAbsolutePath());
            }
            // The media store row is removed by its path even when the file was missing or could
            // not be deleted.
            context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media.DATA + "=?", new String[]{file.getAbsolutePath()});
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Has the media scanner index a newly saved file.
     */
    public static void notifyImageSaved(Context context, File file) {
        try {
            // The "image/jpeg" type matches the ".jpg" name every saved wallpaper gets. No
            // callback is wanted.
            MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{file.getAbsolutePath()},
                    new String[]{"image/jpeg"}, null);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * A context for dialogs, with the AppCompat light alert dialog theme.
     */
    public static Context getThemedContext(Context context) {
        return new ContextThemeWrapper(context, androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog_Alert);
    }

    // No font files ship with the app, so the texts use the system typefaces.

    public static Typeface getTypeface(Context context) {
        return Typeface.DEFAULT;
    }

    public static Typeface getTitleTypeface(Context context) {
        return Typeface.DEFAULT_BOLD;
    }

    public static Typeface getMessageTypeface(Context context) {
        return Typeface.DEFAULT;
    }

    public static Typeface getLinkTypeface(Context context) {
        return Typeface.SANS_SERIF;
    }

    public static Typeface getTextTypeface(Context context) {
        return Typeface.DEFAULT;
    }

    /**
     * Records whether the next storage permission request is the first one, which asks for both
     * permissions at once (BaseAdActivity.requestStoragePermissions reads "firstTimePermission").
     * The splash passes false when the permissions are already granted.
     */
    public static void updatePermissionState(Context context, boolean firstTime) {
        saveBoolean(context, "firstTimePermission", firstTime);
    }

    /**
     * Runs just before the splash opens the dashboard: makes sure the wallpaper notification is
     * scheduled as the settings say, keeping an alarm that is already set.
     */
    public static void prepareDashboardLaunch(Activity activity) {
        schedulePush(false, activity.getApplicationContext());
    }

    /**
     * Ads start once "show_ad_after_days" days have passed since "last_user_ad_update_date"
     * (dd-MM-yyyy, recorded on the first launch).
     */
    public static boolean isAdEnabled(Context context) {
        try {
            long now = System.currentTimeMillis();
            // With no stored date, today is used, so days is 0 and ads show only when
            // "show_ad_after_days" is 0 or less. Its default, 0, turns them on.
            String firstDate = getString(context, "last_user_ad_update_date", "");
            if (firstDate.length() == 0) {
                firstDate = formatDate(now, "dd-MM-yyyy");
            }
            // A stored date that does not parse becomes "", and daysBetween then gives 0. Example:
            // a stored "25-12-2016" with "show_ad_after_days" 3 turns ads on from 28-12-2016.
            int days = daysBetween(convertDateFormat(firstDate, "dd-MM-yyyy", "yyyy-MM-dd"),
                    formatDate(now, "yyyy-MM-dd"));
            return days >= getInt(context, "show_ad_after_days", 0);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return false;
    }

    /**
     * True when the server has disabled ads.
     */
    public static boolean isAdFree(Context context) {
        return getBoolean(context, AppConstants.PREF_KEY_ADS_DISABLED, false);
    }

    /**
     * True when the server has reported no service.
     */
    public static boolean isAdBlocked(Context context) {
        return getBoolean(context, AppConstants.PREF_KEY_NO_SERVICE, false);
    }

    private static void incrementCounter(Context context, String key) {
        // A missing key counts from 0, so the first call stores 1.
        saveInt(context, key, getInt(context, key, 0) + 1);
    }

    /**
     * Counts every eligible step; the splash resets it on each launch.
     */
    public static void incrementCommonCounter(Context context) {
        incrementCounter(context, "Common_Counter");
    }

    public static void incrementInterstitialCounter(Context context) {
        incrementCounter(context, "Interstitial_Counter");
    }

    /**
     * True once the counter reaches "interstitial_position" (7 by default); the counter then
     * starts again from 0.
     */
    public static boolean canShowInterstitialAd(Context context) {
        // Asking consumes the answer: a true result resets the counter. With the default of 7, the
        // seventh increment makes the next check true. A position of 0 or less is true on every
        // check.
        if (getInt(context, "Interstitial_Counter", 0) >= getInt(context, "interstitial_position", 7)) {
            saveInt(context, "Interstitial_Counter", 0);
            return true;
        }
        return false;
    }

    public static void incrementDirectCounter(Context context) {
        incrementCounter(context, "Direct_Counter");
    }

    /**
     * True once the counter reaches "direct_position" (5 by default). It stays true until
     * onDirectAdShown resets the counter, so a step whose ad was not loaded yet leaves the ad due
     * for the next one.
     */
    public static boolean canShowDirectAd(Context context) {
        // Only reads, unlike the interstitial and rotate checks.
        return getInt(context, "Direct_Counter", 0) >= getInt(context, "direct_position", 5);
    }

    public static void onDirectAdShown(Context context) {
        saveInt(context, "Direct_Counter", 0);
    }

    public static void incrementRotateCounter(Context context) {
        incrementCounter(context, "Rotate_Counter");
    }

    /**
     * True once the counter reaches "rotate_position" (3 by default); the counter then starts
     * again from 0.
     */
    public static boolean canShowRotateAd(Context context) {
        if (getInt(context, "Rotate_Counter", 0) >= getInt(context, "rotate_position", 3)) {
            saveInt(context, "Rotate_Counter", 0);
            return true;
        }
        return false;
    }

    private static PendingIntent getPushIntent(Context context, int flags) {
        // Every call builds the same intent with PUSH_REQUEST_CODE, so a FLAG_NO_CREATE lookup
        // finds the alarm that was already set.
        Intent intent = new Intent(context, NotificationReceiver.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 31 a PendingIntent must state its mutability, and FLAG_IMMUTABLE exists
            // from API 23.
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getBroadcast(context, PUSH_REQUEST_CODE, intent, flags);
    }

    /**
     * Sets or cancels the repeating wallpaper notification by "send_push" (on by default) and
     * "send_push_frequency", the row of R.array.freq_notification: 0 off, 1 daily (the default),
     * 2 every 3 days, 3 weekly. With reschedule an alarm already set is replaced, so a new
     * frequency starts counting now; without, one already set is kept.
     */
    public static void schedulePush(boolean reschedule, Context context) {
        try {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            int frequency = getInt(context, "send_push_frequency", 1);
            if (!getBoolean(context, "send_push", true) || frequency == 0) {
                // FLAG_NO_CREATE gives null when nothing was scheduled, so turning push off twice
                // is harmless.
                PendingIntent pendingIntent = getPushIntent(context, PendingIntent.FLAG_NO_CREATE);
                if (pendingIntent != null) {
                    alarmManager.cancel(pendingIntent);
                    // The PendingIntent itself is cancelled as well, so later FLAG_NO_CREATE
                    // lookups return null and read as not scheduled.
                    pendingIntent.cancel();
                }
                Logger.log(TAG, "schedulePush: off");
                return;
            }
            // Keeps the running alarm, so each launch does not push the next notification another
            // interval away.
            if (!reschedule && getPushIntent(context, PendingIntent.FLAG_NO_CREATE) != null) {
                return;
            }
            long interval;
            if (frequency == 2) {
                interval = 3 * AlarmManager.INTERVAL_DAY;
            } else if (frequency == 3) {
                interval = 7 * AlarmManager.INTERVAL_DAY;
            } else {
                interval = AlarmManager.INTERVAL_DAY;
            }
            PendingIntent pendingIntent = getPushIntent(context, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(pendingIntent);
            // The first notification comes one interval from now, not at once. For example,
            // frequency 2 waits 3 × 86,400,000 = 259,200,000 ms. RTC does not wake a sleeping
            // device, so a due alarm waits for the next wake.
            alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + interval, interval, pendingIntent);
            Logger.log(TAG, "schedulePush: every " + interval + " ms");
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
