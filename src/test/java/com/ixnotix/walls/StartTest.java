/*
 * Drives the app under Robolectric from the splash screen, through one status request to the
 * host's local server, to the dashboard. Each test builds a fresh host over a temporary folder,
 * sets the server's answer or the device state, launches the splash and checks what follows: saved
 * preferences, dialogs, outside intents and tracker hits. The status answer is awaited through a
 * preference that startServer seeds and that the app resets. After that, the test moves the main
 * looper's clock by hand to pass the app's timed steps.
 */
package com.ixnotix.walls;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ImperialMinds.AnimalsBirdsWallpapersHD.R;
import com.android.utils.AppConstants;
import com.android.utils.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Rebuilt before each test by startServer and its server stopped after each one; splash is set
     * by each test's launch.
     */
    private AppHost host;
    private Activity splash;

    @Before
    public void startServer() throws Exception {
        // The folder comes from the rule, so each test starts with new, empty files.
        host = new AppHost(folder.newFolder(), 3);
        // Any status answer resets this count, which tells the answer has been handled.
        AppUtils.saveInt(host.app, "notification_generate_count", 5);
    }

    @After
    public void stop() {
        // Stops the server so that it does not keep running into the next test.
        host.server.stop();
    }

    @Test
    public void launchAsksForStatusAndOpensDashboardAfterThreeSeconds() {
        launchAndAwaitAnswer();
        // This is 2900 ms on the looper clock, just short of three seconds, so no activity may
        // have been started yet.
        idle(2900);
        assertNull(shadowOf(splash).peekNextStartedActivityForResult());
        assertTrue(host.runUntil(() -> host.screen() instanceof DashboardActivity, 10));
    }

    @Test
    public void offlineLaunchSeedsSettingsAndShowsConnectionDialogInsteadOfDashboard() {
        // With no active network the app takes the offline path, so no status answer arrives and
        // launchAndAwaitAnswer would time out.
        shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The seeds show which values the offline launch keeps and which it rewrites:
        // direct_position 9 and google_plus_count -1 stay, rateus_count goes from 2 to 3, and
        // notification_open and the no-service flag are cleared.
        AppUtils.saveInt(host.app, "direct_position", 9);
        AppUtils.saveInt(host.app, "rateus_count", 2);
        AppUtils.saveInt(host.app, "google_plus_count", -1);
        AppUtils.saveInt(host.app, "notification_open", 1);
        AppUtils.saveBoolean(host.app, AppConstants.PREF_KEY_NO_SERVICE, true);
        splash = host.launch();
        // This is well past the three-second splash delay, so any dashboard start would have
        // happened by now.
        idle(5000);

        assertEquals(host.app.getString(R.string.connection_not_available), message(latestDialog()));
        assertNull(shadowOf(splash).peekNextStartedActivityForResult());
        // interstitial_position and rotate_position are expected at 7 and 3 even though nothing
        // seeded them.
        assertEquals(7, AppUtils.getInt(host.app, "interstitial_position", 0));
        assertEquals(9, AppUtils.getInt(host.app, "direct_position", 0));
        assertEquals(3, AppUtils.getInt(host.app, "rotate_position", 0));
        assertEquals(3, AppUtils.getInt(host.app, "rateus_count", 0));
        assertEquals(-1, AppUtils.getInt(host.app, "google_plus_count", 0));
        assertEquals(0, AppUtils.getInt(host.app, "notification_open", 1));
        assertFalse(AppUtils.getBoolean(host.app, AppConstants.PREF_KEY_NO_SERVICE, true));
        // Still 5, which shows that no status answer was handled.
        assertEquals(5, AppUtils.getInt(host.app, "notification_generate_count", 0));
    }

    @Test
    public void statusAnswerSetsAdSettingsAndNoUpdateAtTheAppsVersion() {
        // The seeded positions 2, 9 and 4 are expected to be overwritten by the answer to 7, 5 and
        // 3.
        host.server.setDisabledAd(1);
        host.server.setUpdate(1, 1, "");
        AppUtils.saveInt(host.app, "interstitial_position", 2);
        AppUtils.saveInt(host.app, "direct_position", 9);
        AppUtils.saveInt(host.app, "rotate_position", 4);
        launchAndAwaitAnswer();

        assertTrue(AppUtils.getBoolean(host.app, AppConstants.PREF_KEY_ADS_DISABLED, false));
        assertFalse(AppUtils.getBoolean(host.app, AppConstants.PREF_KEY_NO_SERVICE, true));
        assertEquals(7, AppUtils.getInt(host.app, "interstitial_position", 0));
        assertEquals(5, AppUtils.getInt(host.app, "direct_position", 0));
        assertEquals(3, AppUtils.getInt(host.app, "rotate_position", 0));
        // An update flag of 1 with version code 1 must bring no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(host.runUntil(() -> host.screen() instanceof DashboardActivity, 10));
    }

    @Test
    public void newerVersionShowsForcedUpdateDialogOnSplashInsteadOfDashboard() {
        // Update flag 2 with version 2 is expected to block the dashboard behind a dialog.
        host.server.setUpdate(2, 2, "");
        launchAndAwaitAnswer();
        idle(5000);
        assertNull(shadowOf(splash).peekNextStartedActivityForResult());

        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button leaves the app with a VIEW intent, which the host records in
        // outside, and finishes the splash.
        assertTrue(host.runUntil(() -> !host.outside.isEmpty(), 5));
        assertEquals("android.intent.action.VIEW", host.outside.get(0).getAction());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void optionalUpdateLaterGoesOnToTheDashboard() {
        // Flag 1 with a newer version gives a dialog whose negative button lets the launch go on.
        host.server.setUpdate(1, 2, "");
        launchAndAwaitAnswer();
        idle(5000);
        assertNull(shadowOf(splash).peekNextStartedActivityForResult());

        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Also waiting for shown pictures proves that the dashboard loaded its first page, not
        // only that it opened.
        assertTrue(host.runUntil(() -> host.screen() instanceof DashboardActivity && host.picturesShown() > 0, 20));
        assertTrue(host.outside.isEmpty());
    }

    @Test
    public void optionalUpdateDialogBackGoesOnToTheDashboard() {
        host.server.setUpdate(1, 2, "");
        launchAndAwaitAnswer();
        idle(5000);

        // Back on the dialog must act like the negative button.
        latestDialog().onBackPressed();
        assertTrue(host.runUntil(() -> host.screen() instanceof DashboardActivity && host.picturesShown() > 0, 20));
    }

    @Test
    public void noServiceAnswerShowsNoServiceDialogOnSplashInsteadOfDashboard() {
        // Status code 3 is expected to set the no-service flag and show its dialog on the splash.
        host.server.setStatus(3);
        launchAndAwaitAnswer();
        idle(5000);

        assertTrue(AppUtils.getBoolean(host.app, AppConstants.PREF_KEY_NO_SERVICE, false));
        assertEquals(host.app.getString(R.string.no_service_available), message(latestDialog()));
        assertNull(shadowOf(splash).peekNextStartedActivityForResult());
    }

    @Test
    public void answerAfterTheDashboardOpenedReachesItByBroadcast() {
        // A returning user: no image-quality dialog on the first page.
        AppUtils.saveBoolean(host.app, "APP_IMAGE_QUALITY", false);
        launchAndAwaitAnswer();
        // The dashboard's first page must be shown before the rotation.
        assertTrue(host.runUntil(() -> host.screen() instanceof DashboardActivity && host.picturesShown() > 0, 10));
        Activity dashboard = host.screen();
        // A rotation lays the dashboard out again, and it still answers with one dialog.
        RuntimeEnvironment.setQualifiers("+land");
        host.top().configurationChange();
        // Waits until the relaid dashboard has a tagged first picture again before counting its
        // dialogs.
        assertTrue(host.runUntil(() -> dashboard.findViewById(R.id.image01).getTag() != null, 10));
        long shown = dialogsOf(dashboard);
        // The second answer is requested straight from the splash object while the dashboard is on
        // top, so only a broadcast can bring it to the dashboard.
        host.server.setUpdate(1, 2, "");
        ((SplashActivity) splash).fetchAppData();

        assertTrue(host.runUntil(() -> dialogsOf(dashboard) > shown, 20));
        // The extra second gives time for any second delivery, so that the next check would see a
        // second dialog.
        idle(1000);
        assertEquals(shown + 1, dialogsOf(dashboard));
        // The dialog must belong to the dashboard, not the splash.
        assertSame(dashboard, owner(latestDialog()));
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.runUntil(() -> !host.outside.isEmpty(), 5));
        assertEquals("android.intent.action.VIEW", host.outside.get(0).getAction());
    }

    @Test
    public void backTwiceWithinThreeSecondsLeavesDashboardAndSplash() {
        launchAndAwaitAnswer();
        assertTrue(host.runUntil(() -> host.screen() instanceof DashboardActivity, 10));
        Activity dashboard = host.screen();

        // The first back only shows the exit toast.
        dashboard.onBackPressed();
        assertEquals(host.app.getString(R.string.exit_msg), ShadowToast.getTextOfLatestToast());
        // 3.1 s passes the three-second window, so this back counts as a first press again: a
        // second toast and no finish.
        idle(3100);
        dashboard.onBackPressed();
        assertFalse(dashboard.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());

        // This back comes right after the previous one, within the window, so the dashboard and
        // the splash both finish and the host's stack shrinks to one.
        dashboard.onBackPressed();
        assertTrue(host.runUntil(() -> host.stack.size() == 1 && splash.isFinishing(), 10));
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void dashboardScreenAndActionsReachTheTracker() {
        launchAndAwaitAnswer();
        assertTrue(host.runUntil(() -> host.screen() instanceof DashboardActivity, 10));
        // The tap on the share control should send the event hit that is looked for below.
        host.screen().findViewById(R.id.frmAppShare).performClick();

        boolean screenView = false, shareEvent = false;
        // The tracker keeps every hit as a map of the tracker's values plus the hit's own; both
        // hits are searched for across all of them.
        for (Map<String, String> hit : ((MyApplication) host.app).tracker.getSentHits()) {
            screenView |= "screenview".equals(hit.get("hitType")) && "Dashboard".equals(hit.get("screenName"));
            shareEvent |= "event".equals(hit.get("hitType")) && "Dashboard".equals(hit.get("action"))
                    && host.app.getString(R.string.share_apps).equals(hit.get("label"));
        }
        assertTrue(screenView);
        assertTrue(shareEvent);
    }

    /** Launches the app and runs the main looper, without moving its clock, until the status answer is handled. */
    private void launchAndAwaitAnswer() {
        splash = host.launch();
        long deadline = System.currentTimeMillis() + 30000;
        // The default of -1 keeps the loop waiting if the key is missing; only the app's reset to
        // 0 ends it.
        while (AppUtils.getInt(host.app, "notification_generate_count", -1) != 0) {
            assertTrue("no status answer", System.currentTimeMillis() < deadline);
            // idle() runs only tasks already due and leaves the clock alone, so timed steps such
            // as the splash delay do not run here.
            shadowOf(getMainLooper()).idle();
            try {
                // Real time passes between rounds so the server's answer can arrive; the 30-second
                // deadline is on the wall clock.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Interruption fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    private static void idle(long millis) {
        // Moves the main looper's clock forward and runs every task that falls due within that
        // span, without waiting in real time.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static Dialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails unless a dialog was shown and is still showing.
        assertTrue(dialog != null && dialog.isShowing());
        return dialog;
    }

    private static String message(Dialog dialog) {
        // Reads the alert dialog's message view; a dialog without one would fail here.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static long dialogsOf(Activity activity) {
        // Counts every dialog shown so far whose context leads to this activity, which tells the
        // dashboard's dialogs from the splash's.
        return ShadowDialog.getShownDialogs().stream().filter(dialog -> owner(dialog) == activity).count();
    }

    private static Activity owner(Dialog dialog) {
        Context context = dialog.getContext();
        // A dialog's context may be a theme wrapper around its activity, so base contexts are
        // unwrapped until an activity or a non-wrapper is reached.
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }
}
