/*
 * Robolectric tests of the dashboard grid and of MyApplication's except_ids rules for image list
 * requests. The screen tests build an AppHost with the given number of samples and open the
 * dashboard. They then tap arrows, the orientation button or cells, and wait on the looper.
 * shown() reduces the screen to one string made of the ids tagged on cells image01 to image12
 * followed by the page label. The last two tests call MyApplication directly on the application's
 * preferences, and sent() parses the query that ImageUrlBuilder builds. dimmed is static so that
 * DetailsTest can reuse it.
 */
package com.ixnotix.walls;

import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ImperialMinds.AnimalsBirdsWallpapersHD.R;
import com.android.objects.ImageData;
import com.android.url.ImageUrlBuilder;
import com.android.url.StringTable;
import com.android.utils.AppUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GridTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Page 1 in the form shown() renders it: twelve ids, then the page number.
     */
    private static final String PAGE_1 = "1,2,3,4,5,6,7,8,9,10,11,12 page 1";
    private AppHost host;

    @After
    public void stop() {
        // A test that fails before openDashboard leaves host null.
        if (host != null) host.server.stop();
    }

    @Test
    public void gridPagesThroughTheServerTwelveAtATimeAndDimsTheEnds() throws Exception {
        openDashboard(15);
        // picturesShown counts only the cells whose bitmap differs from the home_bg placeholder,
        // so 12 means every cell has loaded.
        assertTrue(host.runUntil(() -> host.picturesShown() == 12, 20));
        assertEquals(PAGE_1, shown());
        assertTrue(dimmed(host, R.id.img_previous));
        assertFalse(dimmed(host, R.id.img_next));

        click(R.id.frm_next);
        // With 15 wallpapers, page 2 holds 15 - 12 = 3 cells.
        assertTrue(host.runUntil(() -> "13,14,15 page 2".equals(shown()) && host.picturesShown() == 3, 20));
        assertTrue(dimmed(host, R.id.img_next));
        assertFalse(dimmed(host, R.id.img_previous));
        click(R.id.frm_next);
        // The condition is never true, so this just runs the looper for a second to show that the
        // tap on the last page changes nothing.
        host.runUntil(() -> false, 1);
        assertEquals("13,14,15 page 2", shown());

        click(R.id.frm_previous);
        assertTrue(host.runUntil(() -> PAGE_1.equals(shown()), 20));
        click(R.id.frm_previous);
        host.runUntil(() -> false, 1);
        assertEquals(PAGE_1, shown());
        assertTrue(dimmed(host, R.id.img_previous));
    }

    @Test
    public void nextOnTheLastOfTwoFullPagesStaysThere() throws Exception {
        // 24 wallpapers make exactly two full pages, so page 2 is also the last page.
        openDashboard(24);
        click(R.id.frm_next);
        assertTrue(host.runUntil(() -> "13,14,15,16,17,18,19,20,21,22,23,24 page 2".equals(shown()), 20));
        click(R.id.frm_next);
        host.runUntil(() -> false, 1);
        assertEquals("13,14,15,16,17,18,19,20,21,22,23,24 page 2", shown());
        assertTrue(dimmed(host, R.id.img_next));
    }

    @Test
    public void aFailedPageRequestKeepsThePageOnScreenForTheNextTap() throws Exception {
        AppUtils.saveBoolean(RuntimeEnvironment.getApplication(), "APP_IMAGE_QUALITY", false);
        openDashboard(30);
        String serverUrl = AppUtils.getString(host.app, "server_url", "");
        int closedPort;
        // Port 0 gives a free port; once the socket closes, nothing listens there, so the page
        // request fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        AppUtils.saveString(host.app, "server_url", "http://127.0.0.1:" + closedPort + "/");
        // Counts the dialogs that are already shown so that the new loading overlay can be
        // detected.
        int shown = ShadowDialog.getShownDialogs().size();
        click(R.id.frm_next);
        // The loading overlay shows, and is gone once the request has failed.
        assertTrue(host.runUntil(() -> ShadowDialog.getShownDialogs().size() > shown && !ShadowDialog.getLatestDialog().isShowing(), 30));
        // After the failure the first page and its page number are unchanged.
        assertEquals(PAGE_1, shown());

        AppUtils.saveString(host.app, "server_url", serverUrl);
        click(R.id.frm_next);
        // The next tap, with the real URL restored, loads page 2 normally, so the failed request
        // did not advance the page.
        assertTrue(host.runUntil(() -> "13,14,15,16,17,18,19,20,21,22,23,24 page 2".equals(shown()), 20));
    }

    @Test
    public void orientationButtonFlipsTheSettingAndEachScreenLaysItselfOutAgain() throws Exception {
        openDashboard(15);
        View oldCell = host.screen().findViewById(R.id.image05);
        click(R.id.frmScreenOrientation);
        // The setting starts true, which is why false is expected after one tap.
        assertFalse(AppUtils.getBoolean(host.app, "screen_orientation", true));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.screen().getRequestedOrientation());

        RuntimeEnvironment.setQualifiers("+land");
        // Robolectric does not rotate by itself; the new qualifiers and configurationChange
        // recreate the activity.
        host.top().configurationChange();
        assertTrue(host.runUntil(() -> host.screen().findViewById(R.id.image05).getTag() != null, 20));
        // A different view object shows that the layout was inflated again rather than reused.
        assertNotSame(oldCell, host.screen().findViewById(R.id.image05));
        assertEquals(PAGE_1, shown());
        assertTrue((host.screen().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        click(R.id.frmScreenOrientation);
        assertTrue(AppUtils.getBoolean(host.app, "screen_orientation", false));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, host.screen().getRequestedOrientation());

        click(R.id.image05);
        assertTrue(host.runUntil(() -> host.screen() instanceof ImageDetailsActivity, 20));
        // image05 is the fifth cell, so its zero-based start index is "4".
        assertEquals("4", host.screen().getIntent().getStringExtra("start"));
        // The landscape layout shows imgFullPhoto_land; after the change to portrait, imgFullPhoto
        // must show instead.
        assertTrue(host.runUntil(() -> host.screen().findViewById(R.id.imgFullPhoto_land).isShown(), 20));
        RuntimeEnvironment.setQualifiers("+port");
        host.top().configurationChange();
        assertTrue(host.runUntil(() -> host.screen().findViewById(R.id.imgFullPhoto).isShown(), 20));
        assertFalse(host.screen().findViewById(R.id.imgFullPhoto_land).isShown());
    }

    @Test
    public void exceptIdsAreTheLoadedIdsThenTheStoredOnesAndOneLoadedImageAsksForOneFewer() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        AppUtils.saveString(app, "except_ids", "9");
        app.setImageDataList(images("3", "5"));
        // Loaded ids come first, then the stored ones: 3 and 5 plus 9 give "3,5,9" and a limit of
        // 12.
        assertEquals("3,5,9 limit 12", sent(app));
        assertEquals("3,5,9", AppUtils.getString(app, "except_ids_temp", ""));
        app.setImageDataList(images("3"));
        // With exactly one loaded image the limit drops to 11; with none, as the next check shows,
        // it stays 12.
        assertEquals("3,9 limit 11", sent(app));
        app.setImageDataList(images());
        assertEquals("9 limit 12", sent(app));
        AppUtils.saveString(app, "except_ids", "");
        app.setImageDataList(images("3", "5"));
        assertEquals("3,5 limit 12", sent(app));
    }

    @Test
    public void storedExceptIdsAreClearedOnceTheyCoverAllButTheLastPageAndTheRemainder() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // So the threshold is 12 ids: 11 are kept and 12 clear except_ids.
        app.setImageCount(30); // 30 - (30 % 12 + 12) = 12
        AppUtils.saveString(app, "except_ids", ids(11));
        app.checkSplashExceptIds();
        assertEquals(ids(11), AppUtils.getString(app, "except_ids", ""));
        AppUtils.saveString(app, "except_ids", ids(12));
        app.checkSplashExceptIds();
        assertEquals("", AppUtils.getString(app, "except_ids", ""));

        // checkExceptIds measures the ids last sent (except_ids_temp) and clears the stored ones
        AppUtils.saveString(app, "except_ids", "40");
        // checkExceptIds counts except_ids_temp, so a stored except_ids of one id is still cleared
        // once 12 ids were sent.
        AppUtils.saveString(app, "except_ids_temp", ids(11));
        app.checkExceptIds();
        assertEquals("40", AppUtils.getString(app, "except_ids", ""));
        AppUtils.saveString(app, "except_ids_temp", ids(12));
        app.checkExceptIds();
        assertEquals("", AppUtils.getString(app, "except_ids", ""));
    }

    private void openDashboard(int images) throws Exception {
        host = new AppHost(folder.newFolder(), images);
        host.openDashboard();
    }

    private void click(int id) {
        host.screen().findViewById(id).performClick();
    }

    /** The ids the grid's cells are tagged with, then the page number it shows. */
    private String shown() {
        StringBuilder ids = new StringBuilder();
        for (int i = 1; i <= 12; i++) {
            // Cells are looked up by resource name, image01 to image12; untagged cells are
            // skipped.
            int cell = host.app.getResources().getIdentifier(String.format("image%02d", i), "id", host.app.getPackageName());
            ImageData data = (ImageData) host.screen().findViewById(cell).getTag();
            if (data != null) ids.append(ids.length() > 0 ? "," : "").append(data.id);
        }
        return ids + " page " + ((TextView) host.screen().findViewById(R.id.txt_page)).getText();
    }

    static boolean dimmed(AppHost host, int id) {
        // An arrow counts as dimmed only when its filter equals a MULTIPLY filter with the colour
        // 0x77777777.
        return new PorterDuffColorFilter(0x77777777, PorterDuff.Mode.MULTIPLY)
                .equals(((ImageView) host.screen().findViewById(id)).getColorFilter());
    }

    private static ArrayList<ImageData> images(String... ids) {
        ArrayList<ImageData> list = new ArrayList<>();
        for (String id : ids) {
            ImageData data = new ImageData();
            data.id = id;
            list.add(data);
        }
        return list;
    }

    private static String ids(int count) {
        // ids(n) gives "1,2,...,n"; for example, ids(1) is "1".
        StringBuilder ids = new StringBuilder("1");
        for (int i = 2; i <= count; i++) ids.append(",").append(i);
        return ids.toString();
    }

    /** The except_ids and limit an image list request sends. */
    private static String sent(MyApplication app) {
        Map<String, String> params = new HashMap<>();
        for (String pair : ImageUrlBuilder.buildImageListParams(app, "0", "12").toString().split("&")) {
            // Splits at the first "=" only, and a pair without a value is stored as an empty
            // string.
            String[] nameValue = pair.split("=", 2);
            params.put(nameValue[0], nameValue.length > 1 ? nameValue[1] : "");
        }
        StringTable table = new StringTable();
        // The two parameter names come from StringTable, so the result reads "except_ids limit
        // count".
        return params.get(table.getPart12()) + " limit " + params.get(table.getPart11());
    }
}
