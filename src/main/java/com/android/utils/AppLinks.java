package com.android.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.ImperialMinds.AnimalsBirdsWallpapersHD.R;

import java.io.File;

/**
 * Store links, sharing, and the ad test devices.
 */
public class AppLinks {
    // Devices that get test ads instead of live ones.
    public static final String firstTestDevice = "5FBE4042F4487A30CFEF405346833814";
    public static final String secondTestDevice = "0C7533CB9526983A6C7EC3479BA27B75";
    public static final String thirdTestDevice = "A7B3B10E266C84DF03A277F4834F50E0";

    private static final String STORE_APP_URL = "https://play.google.com/store/apps/details?id=";
    private static final String STORE_MARKET_URL = "market://details?id=";
    private static final String STORE_SEARCH_URL = "https://play.google.com/store/search?q=";

    public static String getAppUrl(Context context) {
        // Built from the package name at runtime, which can differ from the R class's package.
        return STORE_APP_URL + context.getPackageName();
    }

    /**
     * Opens this app in the store app, or on the store web page when no store app is installed.
     */
    public static void openRateUs(Activity activity) {
        try {
            try {
                // The market scheme opens only in a store app; when none is installed,
                // startActivity throws ActivityNotFoundException and the web page opens instead.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_MARKET_URL + activity.getPackageName()));
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getAppUrl(activity)));
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public static void openMoreApps(Activity activity) {
        try {
            // The store's search for the publisher, the second part of the package name.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_SEARCH_URL + activity.getPackageName().split("\\.")[1]));
            activity.startActivity(intent);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Sends the app's store link as text through a chooser.
     */
    public static void shareApp(Activity activity) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
            intent.putExtra(Intent.EXTRA_TEXT, getAppUrl(activity));
            // The chooser lets the user pick a target app each time.
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_apps)));
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Sends the saved image at path through a chooser, with name as its subject. The image goes as
     * the media store's content Uri for the file when the media scanner has indexed it; otherwise
     * as a file Uri, which the app's target, API 23, may hand to another app.
     */
    public static void shareImage(Activity activity, String path, String name) {
        try {
            File file = new File(path);
            Uri uri = getMediaStoreUri(activity, file);
            if (uri == null) {
                uri = Uri.fromFile(file);
            }
            Logger.log("shareImage", "uri:" + uri);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/jpeg");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_SUBJECT, name);
            // URI grants apply to content Uris only; a file Uri gets no effect from this flag.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.app_name)));
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * The content Uri of the media store row for the file, or null when there is none.
     */
    private static Uri getMediaStoreUri(Context context, File file) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID},
                    MediaStore.Images.Media.DATA + "=?",
                    new String[]{file.getAbsolutePath()}, null);
            // When several rows match, the first is used.
            if (cursor != null && cursor.moveToFirst()) {
                long id = cursor.getLong(0);
                // The row id appended to the images collection Uri gives that row's content Uri.
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            }
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
