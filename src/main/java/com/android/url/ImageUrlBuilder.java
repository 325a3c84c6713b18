/*
 * Builds the server URLs and request parameters the app uses to fetch image lists and images and
 * to report device details. Each URL starts from getServerUrl, which prefers the stored server_url
 * setting over StringTable's part 1, and appends a decoded suffix. Image URLs then add a fixed key
 * literal, the image id, a size segment and part 16, with spaces turned into %20. The list
 * parameters join the ids of images already in the application's list with the stored except_ids
 * setting. MyApplication.checkExceptIds runs before that setting is read.
 */
package com.android.url;

import android.content.Context;
import android.os.Build;

import com.loopj.android.http.RequestParams;
import com.android.objects.ImageData;
import com.android.utils.AppUtils;
import com.android.utils.Logger;
import com.ixnotix.walls.MyApplication;

import java.util.ArrayList;

public class ImageUrlBuilder {
    private static String TAG = "DataUrls";

    /**
     * Builds parameters for an image list request; a new StringTable decodes the parameter names
     * on each call.
     */
    public static RequestParams buildImageListParams(Context context, String key, String limit) {
        StringTable stringTable = new StringTable();
        String loadedIds = "";
        String except_ids = "";
        try {
            ArrayList<ImageData> imageDataList = new ArrayList<ImageData>();
            MyApplication myApplication = (MyApplication) context.getApplicationContext();
            imageDataList.clear();
            imageDataList.addAll(myApplication.getImageDataList());
            // When exactly one image is loaded, limit drops by one: "20" becomes "19". A limit
            // that is not an integer throws here, and the outer catch logs it, leaving except_ids
            // empty.
            if( imageDataList.size() == 1 ){
                limit = ""+(Integer.parseInt(limit)-1);
            }
            try {
                loadedIds = AppUtils.joinImageIds(imageDataList);
                myApplication.checkExceptIds();
                except_ids = AppUtils.getString(context, "except_ids", "");
                Logger.log("getimages", "imageDataIds:" + AppUtils.parseIdList(AppUtils.getString(context, "except_ids", "")).size());
                Logger.log("getimages", "except_ids:" + except_ids);
                Logger.log("getimages", "imageData:" + imageDataList.size());
                // Loaded ids "A" and stored ids "B" give "A,B". With no stored ids the loaded ids
                // are used alone, and with nothing loaded the stored ids stay as they are.
                if (except_ids.length() > 0) {
                    if (loadedIds.length() > 0) {
                        except_ids = loadedIds + "," + except_ids;
                    }
                } else {
                    except_ids = loadedIds;
                }
            } catch (Exception e) {
                // On failure only the ids of the loaded images are excluded
                except_ids = loadedIds;
                // The exception is rethrown so the outer catch logs it. except_ids_temp is then
                // not saved, but the parameters still carry the loaded ids.
                throw e;
            }
            AppUtils.saveString(context, "except_ids_temp", except_ids);
        } catch (Exception e) {
            Logger.logException(e);
        }
        // Parameters are built even after a failure above, using whatever limit and except_ids
        // hold at that point.
        RequestParams params = new RequestParams();
        params.put(stringTable.getPart9(), "API_KEY_PLACEHOLDER");
        params.put(stringTable.getPart10(), key);
        params.put(stringTable.getPart11(), limit);
        params.put(stringTable.getPart12(), except_ids);
        Logger.log("getimages", "params:" + params);
        return params;
    }

    /**
     * The server's address: the stored setting "server_url" when set, else StringTable's first part.
     */
    private static String getServerUrl(Context context, StringTable stringTable) {
        // An empty stored value counts as unset, so clearing the setting falls back to the
        // built-in address.
        String serverUrl = AppUtils.getString(context, "server_url", "");
        return serverUrl.length() > 0 ? serverUrl : stringTable.getPart1();
    }

    public static String getDataUrl(Context context) {
        StringTable stringTable = new StringTable();
        return getServerUrl(context, stringTable) + stringTable.getPart3();
    }

    /**
     * Points at the cache address with a 0x0 size segment. The two random five-digit numbers after
     * the id make the URL differ on each call.
     */
    public static String getFullImageUrl(Context context, ImageData imageData, int width, int height) {
        StringTable stringTable = new StringTable();
        return (getCacheDataUrl(context) + "/" + "API_KEY_PLACEHOLDER" + imageData.id + AppUtils.randomInt(10000, 99999) + AppUtils.randomInt(10000, 99999) + "/" + "0" + "x" + "0" + "/" + stringTable.getPart16() + "/" + "wallpaper.jpg").replace(" ", "%20");
    }

    /**
     * Returns a file URL for the recorded local copy when there is one and isLocalAllowed is true.
     * Otherwise it uses the alt-data address with a fixed ten-digit number after the id, so the
     * same image and size always give the same URL. For example, size 300 gives a 300x300 segment.
     */
    public static String getImageUrl(Context context, ImageData imageData, int size, boolean isLocalAllowed) {
        StringTable stringTable = new StringTable();
        if (imageData.sdcardPath != null && imageData.sdcardPath.length() > 0 && isLocalAllowed) {
            return "file://" + imageData.sdcardPath;
        } else {
            return (getAltDataUrl(context) + "/" + "API_KEY_PLACEHOLDER" + imageData.id + "6237859014" + "/" + size + "x" + size + "/" + stringTable.getPart16() + "/" + "wallpaper.jpg").replace(" ", "%20");
        }
    }

    public static String getAltDataUrl(Context context) {
        StringTable stringTable = new StringTable();
        return getServerUrl(context, stringTable) + stringTable.getPart4();
    }

    /**
     * Builds the same URL as getFullImageUrl, except that the size segment is 2x2.
     */
    public static String getSmallImageUrl(Context context, ImageData imageData, int width, int height) {
        StringTable stringTable = new StringTable();
        return (getCacheDataUrl(context) + "/" + "API_KEY_PLACEHOLDER" + imageData.id + AppUtils.randomInt(10000, 99999) + AppUtils.randomInt(10000, 99999) + "/" + "2" + "x" + "2" + "/" + stringTable.getPart16() + "/" + "wallpaper.jpg").replace(" ", "%20");
    }

    public static String getCacheDataUrl(Context context) {
        StringTable stringTable = new StringTable();
        return getServerUrl(context, stringTable) + stringTable.getPart5();
    }

    public static String getStatusUrl(Context context) {
        StringTable stringTable = new StringTable();
        return getServerUrl(context, stringTable) + stringTable.getPart6();
    }

    public static String getBaseUrlB(Context context) {
        StringTable stringTable = new StringTable();
        return getServerUrl(context, stringTable) + stringTable.getPart2();
    }

    /**
     * Collects device details for a report. The app version is read in its own try block, apart
     * from the device id and OS version, so a failure there leaves only that value empty while the
     * rest are still sent.
     */
    public static RequestParams buildDeviceParams(Context context) {
        StringTable stringTable = new StringTable();
        String appVersion = "";
        try {
            appVersion += context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            Logger.logException(e);
        }
        String deviceId = "";
        String osVersion = "";
        try {
            deviceId += AppUtils.getDeviceId(context);
            osVersion += Build.VERSION.RELEASE;
        } catch (Exception e) {
            Logger.logException(e);
        }
        RequestParams params = new RequestParams();
        params.put(stringTable.getPart9(), "API_KEY_PLACEHOLDER");
        params.put(stringTable.getPart13(), deviceId);
        params.put(stringTable.getPart14(), appVersion);
        params.put(stringTable.getPart15(), osVersion);
        params.put(stringTable.getPart17(), "Google Play Store");
        params.put(stringTable.getPart13(), deviceId);
        // The two counters come from stored ints that default to 0 and are sent as decimal
        // strings.
        params.put(stringTable.getPart21(), AppUtils.getInt(context, "notification_generate_count", 0) + "");
        params.put(stringTable.getPart22(), AppUtils.getInt(context, "notification_open", 0) + "");
        Logger.log("getawstart", "params:" + params);
        return params;
    }
}
