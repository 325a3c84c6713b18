package com.android.utils;

/**
 * Request codes and setting keys shared by the activities. The request codes stay clear of
 * PermissionHelper.REQUEST_RESUME_LAUNCH (111) and the literal codes the activities use themselves
 * (222, 333, 444, 555 and 9824), and below 0x10000, as permission requests require.
 */
public class AppConstants {
    // Storage permission requests that continue with the action that asked for them.
    public static final int REQUEST_SHARE = 1;
    public static final int REQUEST_SET_WALLPAPER = 2;
    public static final int REQUEST_DOWNLOAD = 3;

    // Storage permission request from the dashboard's downloads button.
    public static final int REQ_CODE_STORAGE_PERMISSION = 4;

    /**
     * This must stay distinct from the storage request codes above.
     */
    public static final int PLUS_ONE_REQUEST_CODE = 5;

    // Boolean settings. The no-service one is set when the server answers statuscode 3, the
    // ads-disabled one when it answers disabled_ad 1.
    public static final String PREF_KEY_NO_SERVICE = "no_service";
    /**
     * Changing a key string leaves values saved earlier under the old key unread.
     */
    public static final String PREF_KEY_ADS_DISABLED = "ads_disabled";

    // Boolean settings written by ImageDetailsActivity from the image list answer.
    public static final String FLAG_NO_MORE_IMAGES = "no_more_images";
    public static final String FLAG_ALSOLIKE_TEXT_JUMP = "alsolike_text_jump";
}
