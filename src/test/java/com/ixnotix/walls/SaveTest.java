/*
 * Saves the second dashboard wallpaper from its details screen with a fresh AppHost per test. It
 * checks that the file lands in the app-named folder under public Pictures, that the same button
 * then deletes it, and that saving at quality 0 still writes bytes.
 */
package com.ixnotix.walls;

import android.os.Environment;

import com.ImperialMinds.AnimalsBirdsWallpapersHD.R;
import com.android.utils.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SaveTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private AppHost host;

    @Before
    public void startServer() throws Exception {
        host = new AppHost(folder.newFolder(), 15);
    }

    private void openDetailsOfSecond() {
        host.openDashboard();
        host.screen().findViewById(R.id.image02).performClick();
        assertTrue(host.runUntil(() -> host.screen() instanceof ImageDetailsActivity, 10));
    }

    @After
    public void stop() {
        host.server.stop();
    }

    /** Taps save once the screen enables it, allows storage, and returns the saved file once it says so. */
    private File save() {
        assertTrue(host.runUntil(() -> host.screen().findViewById(R.id.frmDownload).isEnabled(), 10));
        host.screen().findViewById(R.id.frmDownload).performClick();
        // The tap raises a storage request, and answering it as allowed is what lets the save
        // proceed.
        host.allowRequestedPermissions();
        assertTrue(host.runUntil(() -> host.app.getString(R.string.Downloaded_successfully).equals(ShadowToast.getTextOfLatestToast()), 20));
        // The path is looked up by id 2, the wallpaper behind the image02 tile that this class
        // opens.
        return new File(AppUtils.getImagePath(host.app, "2"));
    }

    @Test
    public void saveAsksForStorageThenSavesAndTheSameButtonDeletes() {
        openDetailsOfSecond();
        File saved = save();
        assertTrue(saved.length() > 0);
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                host.app.getString(R.string.app_name)), saved.getParentFile());

        host.screen().findViewById(R.id.frmDownload).performClick();
        // The wait's own result is not asserted; the isImageDownloaded check after it decides the
        // test.
        host.runUntil(() -> !saved.exists(), 5);
        assertFalse(AppUtils.isImageDownloaded(host.app, "2"));
    }

    @Test
    public void saveAtOriginalQualityWritesTheLoadedPicture() {
        // 0 is the value the original-quality choice stores.
        AppUtils.saveInt(host.app, "image_quality_frequency", 0);
        openDetailsOfSecond();
        assertTrue(save().length() > 0);
    }
}
