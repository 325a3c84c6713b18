/*
 * Robolectric tests of when the app shows, hides and counts its ads: the banner cycle on the
 * dashboard and details screens, the direct and counted interstitials, and ads being switched off
 * by a setting or by a status answer. Each screen test builds an AppHost with 15 sample wallpapers
 * in a temporary folder, launches to the dashboard, then taps views and steps the main looper
 * through runUntil. It checks the banner inside R.id.adLayout and the analytics hits recorded by
 * MyApplication's tracker. adRules instead calls the AppUtils counters and the date rule directly
 * on the application's preferences, with no host, which is why stop checks for null.
 */
package com.ixnotix.walls;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.ImperialMinds.AnimalsBirdsWallpapersHD.R;
import com.android.utils.AppConstants;
import com.android.utils.AppSettings;
import com.android.utils.AppUtils;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * The analytics categories that hits() counts: DIRECT_AD for the interstitial shown when a
     * wallpaper is opened at its due position, and COUNTED_AD for the one shown on a counted step
     * in the details.
     */
    private static final String DIRECT_AD = "Interstitial Add Loaded Displayed", COUNTED_AD = "Interstitial Add Displayed";
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Set only by the tests that start a server; adRules leaves it null.
     */
    private AppHost host;

    @After
    public void stop() {
        if (host != null) {
            host.server.stop();
        }
    }

    @Test
    public void dashboardBannerCyclesAndInterstitialsComeAfterTheCountedSteps() throws Exception {
        host = new AppHost(folder.newFolder(), 15);
        launchToDashboard();
        assertTrue(host.runUntil(this::bannerShown, 10));
        AppUtils.saveBoolean(host.app, "rotate_data", false);

        // Four openings leave Direct_Counter one short of direct_position 5, so the direct ad is
        // not yet due and no DIRECT_AD hit may appear.
        for (int step = 1; step <= 4; step++) {
            openDetailsAndComeBack();
        }
        assertEquals(0, hits(DIRECT_AD));
        // Back on the dashboard the banner shows again, then (rotate_data off) hides 3 s and shows 60 s.
        assertTrue(host.runUntil(this::bannerShown, 10));
        // runUntil moves the looper clock 100 ms per step, so SystemClock.uptimeMillis here
        // measures looper time, not wall time.
        assertTrue(host.runUntil(() -> !bannerShown(), 90));
        long hidden = SystemClock.uptimeMillis();
        assertTrue(host.runUntil(this::bannerShown, 10));
        long shown = SystemClock.uptimeMillis();
        // The 100 ms tolerance equals one runUntil step, the finest step at which the switch can
        // be seen.
        assertEquals(3000, shown - hidden, 100);
        assertTrue(host.runUntil(() -> !bannerShown(), 90));
        assertEquals(60000, SystemClock.uptimeMillis() - shown, 100);

        // The fifth opening (direct_position 5) shows the preloaded interstitial, then opens the image.
        host.screen().findViewById(R.id.image01).performClick();
        assertTrue(host.runUntil(() -> host.screen() instanceof ImageDetailsActivity, 10));
        assertEquals(1, hits(DIRECT_AD));
        // Showing the direct ad puts the counter back to 0; the -1 default makes a missing key
        // fail the check.
        assertEquals(0, AppUtils.getInt(host.app, "Direct_Counter", -1));

        // In the details every step counts: the 3rd (rotate_position) hides the banner for 3 s at once,
        // the 7th (interstitial_position) shows an interstitial. A step runs the image's 2 s pan.
        assertTrue(host.runUntil(this::bannerShown, 10));
        for (int step = 1; step <= 7; step++) {
            host.screen().findViewById(R.id.frm_next).performClick();
            // idle runs only tasks that are already due, so the banner is checked before the 3 s
            // hide can end.
            shadowOf(Looper.getMainLooper()).idle();
            if (step <= 3) {
                assertEquals("step " + step, step < 3, bannerShown());
            }
            // Hits accumulate over the test, so a count of 1 from step 7 onward and 0 before it
            // places the first counted ad exactly on step 7.
            assertEquals("step " + step, step == 7 ? 1 : 0, hits(COUNTED_AD));
        }
    }

    @Test
    public void aDueDirectAdWithNoInterstitialStillOpensTheImage() throws Exception {
        host = new AppHost(folder.newFolder(), 15);
        launchToDashboard();
        // With the counter at 4, the next opening is the fifth, the one that is due for the direct
        // ad.
        AppUtils.saveInt(host.app, "Direct_Counter", 4);
        // The shared interstitial as a failed load leaves it.
        Field interstitial = BaseAdActivity.class.getDeclaredField("interstitialAd");
        interstitial.setAccessible(true);
        // The field is static, so the receiver passed to set is null.
        interstitial.set(null, null);

        host.screen().findViewById(R.id.image01).performClick();
        assertTrue(host.runUntil(() -> host.screen() instanceof ImageDetailsActivity, 10));
        // The screen check above shows the opening went ahead; zero hits shows no interstitial was
        // displayed first.
        assertEquals(0, hits(DIRECT_AD));
    }

    @Test
    public void adsDisabledSettingRemovesTheBannerAndStopsCounting() throws Exception {
        host = new AppHost(folder.newFolder(), 15);
        launchToDashboard();
        assertTrue(host.runUntil(this::bannerShown, 10));
        // As the status answer's disabled_ad 1 sets it (the stand-in's page answers would clear it again).
        AppUtils.saveBoolean(host.app, AppConstants.PREF_KEY_ADS_DISABLED, true);
        openDetailsAndComeBack();
        // Five seconds of looper time give the screens time to act on the setting before the
        // checks.
        long settled = SystemClock.uptimeMillis() + 5000;
        assertTrue(host.runUntil(() -> SystemClock.uptimeMillis() >= settled, 30));
        assertFalse(bannerShown());
        assertFalse(AppSettings.isAdViewReady(host.app));
        // The default 0 and a count still at 0 show that the opening was not counted.
        assertEquals(0, AppUtils.getInt(host.app, "Direct_Counter", 0));
    }

    @Test
    public void noServiceAnswerRemovesTheBannerAndStopsCounting() throws Exception {
        host = new AppHost(folder.newFolder(), 15);
        launchToDashboard();
        assertTrue(host.runUntil(this::bannerShown, 10));
        host.server.setStatus(3);
        host.screen().findViewById(R.id.frm_next).performClick();
        // The test expects the next status answer after this change to set the ad-blocked flag,
        // and waits up to 20 s for it.
        assertTrue(host.runUntil(() -> AppUtils.isAdBlocked(host.app), 20));
        assertFalse(bannerShown());
        assertFalse(AppSettings.isAdViewReady(host.app));
        host.screen().findViewById(R.id.image01).performClick();
        // Read straight after the click with no looper step, so only work done inside the click
        // itself could have changed the counter.
        assertEquals(0, AppUtils.getInt(host.app, "Direct_Counter", 0));
    }

    @Test
    public void adRules() {
        Context app = RuntimeEnvironment.getApplication();
        // Ads start show_ad_after_days days after last_user_ad_update_date (dd-MM-yyyy); no date counts as today.
        AppUtils.saveInt(app, "show_ad_after_days", 1);
        // No date is saved yet, so today counts as the start and one day has not passed.
        assertFalse(AppUtils.isAdEnabled(app));
        AppUtils.saveString(app, "last_user_ad_update_date", LocalDate.now().minusDays(2).format(DateTimeFormatter.ofPattern("dd-MM-yyyy")));
        AppUtils.saveInt(app, "show_ad_after_days", 2);
        // The date is two days back, so a wait of 2 days is reached and a wait of 3 days is not.
        assertTrue(AppUtils.isAdEnabled(app));
        AppUtils.saveInt(app, "show_ad_after_days", 3);
        assertFalse(AppUtils.isAdEnabled(app));

        // Interstitial and rotate counters fire on reaching their position and start again.
        AppUtils.saveInt(app, "interstitial_position", 2);
        AppUtils.saveInt(app, "rotate_position", 2);
        // With both positions at 2, the checks hold on steps 2 and 4 only, which shows that each
        // counter starts again after it fires.
        for (int step = 1; step <= 4; step++) {
            AppUtils.incrementInterstitialCounter(app);
            AppUtils.incrementRotateCounter(app);
            assertEquals(step % 2 == 0, AppUtils.canShowInterstitialAd(app));
            assertEquals(step % 2 == 0, AppUtils.canShowRotateAd(app));
        }
        // The direct ad stays due until it is shown.
        AppUtils.saveInt(app, "direct_position", 2);
        AppUtils.incrementDirectCounter(app);
        assertFalse(AppUtils.canShowDirectAd(app));
        AppUtils.incrementDirectCounter(app);
        assertTrue(AppUtils.canShowDirectAd(app));
        AppUtils.incrementDirectCounter(app);
        // A third increment, one past the position, still leaves the ad due; only onDirectAdShown
        // clears it.
        assertTrue(AppUtils.canShowDirectAd(app));
        AppUtils.onDirectAdShown(app);
        assertFalse(AppUtils.canShowDirectAd(app));
    }

    /** Up to the dashboard's first page, with the splash's status answer in (only it resets the count). */
    private void launchToDashboard() {
        // Set to 1 so that the wait below can see the status answer reset it to 0.
        AppUtils.saveInt(host.app, "notification_generate_count", 1);
        host.launch();
        assertTrue(host.runUntil(() -> host.screen() instanceof DashboardActivity
                && host.screen().findViewById(R.id.image01).getTag() != null
                && AppUtils.getInt(host.app, "notification_generate_count", 1) == 0, 30));
    }

    private void openDetailsAndComeBack() {
        host.screen().findViewById(R.id.image01).performClick();
        assertTrue(host.runUntil(() -> host.screen() instanceof ImageDetailsActivity, 10));
        // This finishes the details screen; runUntil then removes it from the stack and restarts
        // the dashboard.
        host.screen().onBackPressed();
        assertTrue(host.runUntil(() -> host.screen() instanceof DashboardActivity, 10));
    }

    /** MyApplication's banner, loaded, shown in the screen's R.id.adLayout. */
    private boolean bannerShown() {
        ViewGroup layout = host.screen().findViewById(R.id.adLayout);
        // The banner counts as shown only when the layout holds exactly one child, that child is a
        // visible AdView, and the ad is recorded as loaded.
        return layout.isShown() && layout.getChildCount() == 1 && layout.getChildAt(0) instanceof AdView
                && layout.getChildAt(0).getVisibility() == View.VISIBLE && AppSettings.isAdLoaded(host.app);
    }

    private long hits(String adEvent) {
        // All hits since the application started are counted, so the result is cumulative across
        // the whole test.
        return ((MyApplication) host.app).tracker.getSentHits().stream()
                .filter((Map<String, String> hit) -> adEvent.equals(hit.get("category"))).count();
    }
}
