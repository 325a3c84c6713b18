/*
 * Robolectric tests of app screens and helpers. Two tests drive the app through AppHost to the
 * dashboard, then check the quality dialog's radio buttons and the plus one screen. One builds a
 * NavigationDrawer by hand and feeds it touch events. One checks the answers of f.a to f.d against
 * system features set on the shadow package manager. Each launch gets a fresh TemporaryFolder, and
 * the rule deletes it after the test.
 */
package com.android.customviews;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.ImperialMinds.AnimalsBirdsWallpapersHD.R;
import com.android.utils.AppUtils;
import com.google.android.gms.common.util.f;
import com.ixnotix.walls.AppHost;
import com.ixnotix.walls.DashboardActivity;
import com.ixnotix.walls.PlusOneActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PartsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private AppHost host;
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void stop() {
        // Host is null in the tests that never launch the app, so only a started server is
        // stopped.
        if (host != null) {
            host.server.stop();
        }
    }

    @Test
    public void qualityDialogRadioButtonsTakeTheAppTypeface() throws Exception {
        launchToDashboard();
        // The quality dialog opens by itself on the first page.
        assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The ids and labels are paired by index, so the two arrays must stay in the same order.
        int[] ids = {R.id.radio_button_original, R.id.radio_button_high, R.id.radio_button_medium, R.id.radio_button_low, R.id.radio_button_poor};
        int[] labels = {R.string.original, R.string.best, R.string.medium, R.string.low, R.string.poor};
        for (int i = 0; i < ids.length; i++) {
            CRadioButton button = dialog.findViewById(ids[i]);
            // AppUtils.getTypeface returns Typeface.DEFAULT, so assertSame passes only when the
            // button holds that very object.
            assertSame(AppUtils.getTypeface(app), button.getTypeface());
            // From API 17 on the label is not padded.
            assertEquals(app.getString(labels[i]), button.getText().toString());
        }
    }

    @Test
    public void plusOneButtonFallsBackToThePlainViewWithoutARemoteCreator() throws Exception {
        launchToDashboard();
        // Clicking the item on the activity's shadow runs the options menu handling for that id.
        shadowOf(host.screen()).clickMenuItem(R.id.tvbtn_g_plus);
        assertTrue(host.runUntil(() -> host.screen() instanceof PlusOneActivity, 10));
        ViewGroup button = host.screen().findViewById(R.id.plus_one_standard_button);
        // Exactly one child is expected inside the standard button container.
        assertEquals(1, button.getChildCount());
        assertTrue(button.getChildAt(0) instanceof com.google.android.gms.plus.a_2);
    }

    @Test
    public void navigationDrawerTouchHandling() throws Exception {
        // Null attributes and style 0 build the drawer the way code would, without XML.
        NavigationDrawer drawer = new NavigationDrawer(app, null, 0);
        ListView list = new ListView(app);
        drawer.addView(new View(app), new DrawerLayout.LayoutParams(-1, -1));
        // Gravity.START makes this 300 px list the drawer, while the first child fills the 1000 px
        // layout as content.
        drawer.addView(list, new DrawerLayout.LayoutParams(300, -1, Gravity.START));
        int exactly = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY);
        // DrawerLayout only accepts EXACTLY specs, and the layout pass gives the children the
        // bounds that touch handling checks against.
        drawer.measure(exactly, exactly);
        drawer.layout(0, 0, 1000, 1000);

        // A second pointer with a broken id makes DrawerLayout throw ArrayIndexOutOfBoundsException.
        assertFalse(drawer.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0)));
        // The test expects a plain false here rather than an exception escaping.
        assertFalse(drawer.onInterceptTouchEvent(brokenSecondPointer()));

        // The added list is the drawer's: only a down event beyond 30 px on it, open, is taken.
        assertFalse(drawer.onTouchEvent(event(MotionEvent.ACTION_DOWN, 100)));
        drawer.openDrawer(list, false);
        // x 100 lies inside the open drawer's 300 px width.
        assertTrue(drawer.onTouchEvent(event(MotionEvent.ACTION_DOWN, 100)));
        // 30 px is not beyond 30, so this down event is refused.
        assertFalse(drawer.onTouchEvent(event(MotionEvent.ACTION_DOWN, 30)));
        // Only down events are taken, so a move at the same spot is refused.
        assertFalse(drawer.onTouchEvent(event(MotionEvent.ACTION_MOVE, 100)));
    }

    @Test
    public void deviceChecksAskThePackageManagerOnce() {
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        packageManager.setSystemFeature("android.hardware.type.watch", true);
        packageManager.setSystemFeature("android.hardware.type.iot", true);
        // This first round runs with the watch and iot features on.
        assertTrue(f.a(app));
        assertTrue(f.d(app));
        assertFalse(f.c(app));
        // From API 24 b answers false without asking.
        assertFalse(f.b(app));

        packageManager.setSystemFeature("android.hardware.type.watch", false);
        packageManager.setSystemFeature("android.hardware.type.iot", false);
        // Both features are now off, yet a, d and c must answer as before, so the answers from the
        // first round are kept.
        packageManager.setSystemFeature("cn.google", true);
        assertTrue(f.a(app));
        assertTrue(f.d(app));
        assertFalse(f.c(app));
    }

    private void launchToDashboard() throws Exception {
        host = new AppHost(folder.newFolder(), 15);
        host.openDashboard();
    }

    private static MotionEvent event(int action, float x) {
        // y 500 sits at mid-height of the 1000 px layout. The down time and event time are both 0,
        // with no meta state.
        return MotionEvent.obtain(0, 0, action, x, 500, 0);
    }

    private static MotionEvent brokenSecondPointer() {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // i = 0 gives id 0, and i = 1 gives id -1, a negative pointer id.
            properties[i].id = -i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 50;
            coords[i].y = 50;
        }
        // Pointer index 1 shifted into the action gives ACTION_POINTER_DOWN for the second
        // pointer, 5 | 0x100 = 261. The remaining arguments are 2 pointers, no meta or button
        // state, precision 1, and device, edge flags, source and flags all 0.
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
