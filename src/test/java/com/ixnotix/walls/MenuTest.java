/*
 * Exercises the options menu and the launch prompts against a fresh AppHost per test, stopping its
 * server after each. Tests act by calling the current screen's onOptionsItemSelected with a
 * RoboMenuItem, or by clicking dialog buttons and views. They then check stored AppUtils
 * preferences, scheduled alarms, posted notifications, toasts, the image loader's caches and the
 * intents the host records as started outside the app. Preference counters are seeded before
 * launch to force the rate and plus-one prompts.
 */
package com.ixnotix.walls;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ImperialMinds.AnimalsBirdsWallpapersHD.R;
import com.android.objects.ImageData;
import com.android.utils.AppUtils;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Rebuilt before every test, so no test sees another's app or server.
     */
    private AppHost host;

    @Before
    public void startServer() throws Exception {
        host = new AppHost(folder.newFolder(), 15);
    }

    @After
    public void stop() {
        host.server.stop();
    }

    /** Launches the app (without the first-fill quality prompt) and waits for the dashboard's first page. */
    private Activity dashboard() {
        // Storing false here keeps the quality dialog from covering the dashboard. The quality
        // test leaves the key unset and launches directly so that the dialog does appear.
        AppUtils.saveBoolean(host.app, "APP_IMAGE_QUALITY", false);
        return host.openDashboard();
    }

    private void menu(int id) {
        // Only the item id is carried by the fake item. The condition never holds, so runUntil
        // uses its whole bound of 1, giving posted work such as a dialog or a started activity
        // time to happen.
        host.screen().onOptionsItemSelected(new RoboMenuItem(id));
        host.runUntil(() -> false, 1);
    }

    private AlertDialog dialog() {
        // Only the latest dialog counts, and only while it is showing, so a dismissed one reads as
        // null and callers can wait on dialog() != null.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    @Test
    public void imageQualityDialogStoresTheChosenSizeAndChecksItWhenReopened() {
        // Launched without the dashboard() preset, so the first-fill quality dialog opens with
        // medium checked.
        host.launch();
        assertTrue(host.runUntil(() -> dialog() != null, 30));
        assertTrue(((RadioButton) dialog().findViewById(R.id.radio_button_medium)).isChecked());
        // Each pair is a radio id and the size it must store: original 0, high 1080, medium 720,
        // low 480, poor 320.
        int[][] choices = {{R.id.radio_button_original, 0}, {R.id.radio_button_high, 1080},
                {R.id.radio_button_medium, 720}, {R.id.radio_button_low, 480}, {R.id.radio_button_poor, 320}};
        for (int[] choice : choices) {
            ((RadioGroup) dialog().findViewById(R.id.radio_group_image_quality)).check(choice[0]);
            dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The default -5 matches none of the stored sizes, so a click that stored nothing
            // fails here instead of passing on the default.
            assertEquals(choice[1], AppUtils.getInt(host.app, "image_quality_frequency", -5));
            // Reopening from the menu proves the stored size is read back, because the radio just
            // chosen must be the checked one.
            menu(R.id.tvImage_quality);
            assertTrue(((RadioButton) dialog().findViewById(choice[0])).isChecked());
        }
    }

    @Test
    public void notificationFrequencySchedulesOrCancelsAndTheAlarmPostsTheStoredWallpaper() {
        dashboard();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) host.app.getSystemService(AlarmManager.class));
        menu(R.id.tvSettingNotification);
        ListView rows = dialog().getListView();
        // Row 3 of the frequency list must turn push on and schedule one alarm repeating every
        // seven days.
        rows.performItemClick(rows.getAdapter().getView(3, null, rows), 3, 3);
        assertTrue(AppUtils.getBoolean(host.app, "send_push", false));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(7 * AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

        // Firing the alarm by hand must post a notification naming the file of the wallpaper kept
        // as JSON under APP_NOTIFY_DATA, opening SplashActivity with notify_open, and counting one
        // generated notification.
        alarms.fireAlarm(alarm);
        NotificationManager notifications = host.app.getSystemService(NotificationManager.class);
        assertTrue(host.runUntil(() -> !shadowOf(notifications).getAllNotifications().isEmpty(), 10));
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        String file = new Gson().fromJson(AppUtils.getString(host.app, "APP_NOTIFY_DATA", ""), ImageData.class).file;
        assertEquals("New wallpaper: " + file, shadowOf(notification).getContentText().toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("notify_open", false));
        assertEquals(1, AppUtils.getInt(host.app, "notification_generate_count", 0));

        menu(R.id.tvSettingNotification);
        rows = dialog().getListView();
        // Row 0 turns push off and must cancel the alarm set above.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        assertFalse(AppUtils.getBoolean(host.app, "send_push", true));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void clearCacheEmptiesTheLoaderCachesAndSaysSo() {
        dashboard();
        // Waiting for all twelve pictures makes sure the memory cache is filled, so the empty
        // check after clearing means something.
        assertTrue(host.runUntil(() -> host.picturesShown() == 12, 30));
        ImageLoader loader = ImageLoader.getInstance();
        assertFalse(loader.getMemoryCache().keys().isEmpty());
        // The asserts follow this call with no run in between, so clearing and its toast must
        // happen inside the handler.
        host.screen().onOptionsItemSelected(new RoboMenuItem(R.id.tvClearCache));
        assertTrue(loader.getMemoryCache().keys().isEmpty());
        // listFiles returns null when the folder is gone, which also counts as cleared.
        File[] cached = loader.getDiskCache().getDirectory().listFiles();
        assertTrue(cached == null || cached.length == 0);
        assertEquals(host.app.getString(R.string.cache_cleared), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ratePromptOnTheFifthLaunchAndMenuItemsOpenTheStorePages() {
        // A stored 4 makes this launch the fifth, which must show the rate prompt. Accepting it
        // stores -1, which the wait detects, and opens the market link.
        AppUtils.saveInt(host.app, "rateus_count", 4);
        dashboard();
        assertTrue(host.runUntil(() -> dialog() != null, 10));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.runUntil(() -> AppUtils.getInt(host.app, "rateus_count", 0) == -1, 5));
        assertEquals("market://details?id=" + host.app.getPackageName(), host.lastOutside(Intent.ACTION_VIEW).getDataString());

        // Clearing the recorded intents leaves lastOutside to see only what the two menu items
        // start.
        host.outside.clear();
        menu(R.id.tvSettingMoreapps);
        assertTrue(host.lastOutside(Intent.ACTION_VIEW).getDataString().startsWith("https://play.google.com/store/search?q="));
        menu(R.id.tvSettingRateus);
        assertEquals("market://details?id=" + host.app.getPackageName(), host.lastOutside(Intent.ACTION_VIEW).getDataString());
    }

    @Test
    public void shareButtonSendsTheStoreLink() {
        dashboard().findViewById(R.id.frmAppShare).performClick();
        host.runUntil(() -> false, 1);
        Intent send = host.lastOutside(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(host.app.getPackageName()));
    }

    @Test
    public void aboutUsShowsVersionAndYearAndItsLinksStartIntents() {
        dashboard();
        menu(R.id.tvSettingAboutus);
        assertTrue(host.runUntil(() -> host.screen() instanceof AboutUsActivity, 10));
        assertTrue(host.texts().contains("Version 1.0"));
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        assertTrue(((TextView) host.screen().findViewById(R.id.txt_copyright)).getText().toString().contains(year));
        // Both links are clicked before one run. The website is found under ACTION_VIEW and the
        // mail under ACTION_SEND, so neither hides the other.
        host.screen().findViewById(R.id.txt_company).performClick();
        host.screen().findViewById(R.id.txt_support_address).performClick();
        host.runUntil(() -> false, 1);
        assertEquals(host.app.getString(R.string.support_website), host.lastOutside(Intent.ACTION_VIEW).getDataString());
        assertArrayEquals(new String[]{host.app.getString(R.string.support_address)},
                host.lastOutside(Intent.ACTION_SEND).getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void contactUsSendsAFeedbackMail() {
        dashboard();
        menu(R.id.tvSettingContactus);
        Intent mail = host.lastOutside(Intent.ACTION_SEND);
        assertArrayEquals(new String[]{host.app.getString(R.string.support_address)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Feedback for"));
    }

    @Test
    public void plusOnePromptRecordsItsResultAndACancelAsksAgain() {
        // A stored 8 makes this launch open PlusOneActivity. The OK result delivered below must
        // store -1 and return to the dashboard.
        AppUtils.saveInt(host.app, "google_plus_count", 8);
        dashboard();
        assertTrue(host.runUntil(() -> host.screen() instanceof PlusOneActivity, 10));
        Activity plusOne = host.screen();
        assertTrue(((ViewGroup) plusOne.findViewById(R.id.plus_one_standard_button)).getChildCount() > 0);
        plusOne.findViewById(R.id.plus_one_standard_button).performClick();
        host.runUntil(() -> false, 1);
        Intent flow = host.lastOutside(Intent.ACTION_VIEW);
        assertTrue(flow.getDataString().contains(host.app.getPackageName()));
        // Delivers RESULT_OK for the very intent the button started, as if the outside flow had
        // returned.
        shadowOf(plusOne).receiveResult(flow, Activity.RESULT_OK, null);
        assertTrue(host.runUntil(() -> host.screen() instanceof DashboardActivity, 10));
        assertEquals(-1, AppUtils.getInt(host.app, "google_plus_count", 0));

        menu(R.id.tvbtn_g_plus);
        assertTrue(host.runUntil(() -> host.screen() instanceof PlusOneActivity, 10));
        // Backing out counts as a cancel and must bring a dialog onto the dashboard. Ticking
        // never-ask-again and confirming keeps the count at -1.
        host.screen().onBackPressed();
        assertTrue(host.runUntil(() -> host.screen() instanceof DashboardActivity && dialog() != null, 10));
        ((CheckBox) dialog().findViewById(R.id.chk_box_never_ask_again)).setChecked(true);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(-1, AppUtils.getInt(host.app, "google_plus_count", 0));
    }
}
