package com.android.permission;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.ImperialMinds.AnimalsBirdsWallpapersHD.R;
import com.android.utils.AppLinks;
import com.android.utils.AppUtils;
import com.android.utils.Logger;

import java.lang.reflect.Method;

/**
 * Toasts and the app's dialogs. One helper shows at most one dialog at a time: showing another
 * closes the one before, and dismissDialog closes it.
 */
public class PermissionHelper {
    // SplashActivity.onActivityResult restarts its dashboard launch for this request code, so a
    // screen opened from a dialog resumes the start when the user comes back.
    public static final int REQUEST_RESUME_LAUNCH = 111;

    /**
     * The one dialog this helper shows, or null when none is showing.
     */
    private AlertDialog dialog;

    public void showMessage(Context context, String msg) {
        try {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * The connection dialog: Settings opens the wireless settings (coming back resumes the
     * splash's launch), Cancel closes it.
     */
    public void showAlertDialog(final Activity activity, String title, String msg) {
        showSettingsDialog(activity, title, msg, new Runnable() {
            @Override
            public void run() {
                try {
                    activity.startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS), REQUEST_RESUME_LAUNCH);
                } catch (ActivityNotFoundException e) {
                    // Used when nothing handles the wireless settings. If this also fails, the
                    // Settings click handler logs the failure.
                    activity.startActivityForResult(new Intent(Settings.ACTION_SETTINGS), REQUEST_RESUME_LAUNCH);
                }
            }
        });
    }

    /**
     * A message with an OK button. With finishOnOk, OK also finishes the activity.
     */
    public void showNotice(Activity activity, String msg, boolean cancelable, boolean finishOnOk) {
        showOkDialog(activity, null, msg, cancelable, finishOnOk);
    }

    /**
     * The no-service dialog, titled with the app name. Callers pass cancelable false and
     * finishOnOk true, so the only way on is OK, which leaves the screen.
     */
    public void showServiceDialog(Activity activity, String msg, boolean cancelable, boolean finishOnOk) {
        showOkDialog(activity, activity.getString(R.string.app_name), msg, cancelable, finishOnOk);
    }

    private void showOkDialog(final Activity activity, String title, String msg, boolean cancelable, final boolean finishOnOk) {
        try {
            // The dialog is built on a themed wrapper, not on the bare activity.
            AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getThemedContext(activity));
            if (title != null) {
                builder.setTitle(title);
            }
            builder.setMessage(msg);
            builder.setCancelable(cancelable);
            builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // Closed before finishing, so the dialog is not left showing on a finishing
                    // activity.
                    dismissDialog();
                    if (finishOnOk) {
                        activity.finish();
                    }
                }
            });
            show(activity, builder);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * updateApp 1 is an optional update (Update or Later), 2 a forced one (Update only, not
     * cancelable, and the screen finishes once the store opens). Update opens url, or the app's
     * store page when url is empty; Later and cancelling go on as coming back from it does.
     */
    public void showUpdateDialog(final Activity activity, final int updateApp, final String url) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getThemedContext(activity));
            builder.setTitle("Update available");
            builder.setMessage("A new version of " + activity.getString(R.string.app_name) + " is available.");
            builder.setCancelable(updateApp != 2);
            builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dismissDialog();
                    try {
                        // A null or empty url falls back to the app's store page.
                        String link = (url != null && url.length() > 0) ? url : AppLinks.getAppUrl(activity);
                        // Started for a result, so coming back from the store resumes the splash's
                        // launch.
                        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), REQUEST_RESUME_LAUNCH);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                    // A forced update finishes the screen even when the store could not be opened.
                    if (updateApp == 2) {
                        activity.finish();
                    }
                }
            });
            if (updateApp != 2) {
                builder.setNegativeButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // cancel(), not dismiss(), so the cancel listener runs and Later follows
                        // the same path as back or an outside tap.
                        dialogInterface.cancel();
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        dismissDialog();
                        try {
                            // onActivityResult is protected, so it is reached through reflection.
                            // invoke dispatches to the activity's own override. The launch then
                            // goes on as if the user had come back from the store with
                            // RESULT_CANCELED.
                            Method onResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                            onResult.setAccessible(true);
                            onResult.invoke(activity, REQUEST_RESUME_LAUNCH, Activity.RESULT_CANCELED, null);
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                });
            }
            show(activity, builder);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Shown when storage permission can no longer be asked for: Settings opens the app's details
     * page in the system settings, where it can be granted.
     */
    public void showPermissionDeniedDialog(final Activity activity) {
        showSettingsDialog(activity, activity.getString(R.string.app_name),
                "Storage permission is needed to save wallpapers. Please allow it in the app settings.", new Runnable() {
            @Override
            public void run() {
                // Started without a request code, so coming back here does not resume any launch.
                activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null)));
            }
        });
    }

    /**
     * A message with Settings, which closes the dialog and runs openSettings, and Cancel.
     */
    private void showSettingsDialog(Activity activity, String title, String msg, final Runnable openSettings) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getThemedContext(activity));
            builder.setTitle(title);
            builder.setMessage(msg);
            builder.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dismissDialog();
                    try {
                        openSettings.run();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
            builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dismissDialog();
                }
            });
            show(activity, builder);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Closes the dialog this helper shows, if any.
     */
    public void dismissDialog() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        // Cleared even when dismiss threw, so the next show starts fresh.
        dialog = null;
    }

    /**
     * Replaces the current dialog with the built one; nothing is shown over a finishing activity.
     */
    private void show(Activity activity, AlertDialog.Builder builder) {
        // Closing first keeps at most one dialog open. A finishing activity still loses its old
        // dialog but gets no new one.
        dismissDialog();
        if (activity.isFinishing()) {
            return;
        }
        dialog = builder.create();
        // If show throws, the calling method's catch logs it. The field then holds a dialog that
        // is not showing, which dismissDialog skips.
        dialog.show();
    }
}
