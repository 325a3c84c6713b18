/*
 * Covers saving behind the storage permission, the set-as and share choosers, and the My Downloads
 * list and viewer, each with a fresh AppHost over its own samples folder. saved() puts a copy of
 * the sample 1.jpg in the download folder under the app's naming and registers it through
 * MediaScannerConnection. The chooser intents must carry media store image Uris, which
 * assertOpensToSaved reads back through the content resolver and compares byte for byte with the
 * file on disk.
 */
package com.ixnotix.walls;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.ImperialMinds.AnimalsBirdsWallpapersHD.R;
import com.android.objects.ImageData;
import com.android.utils.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SavedImagesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private AppHost host;
    /**
     * Kept because saved() copies 1.jpg from this folder, the same one the host is built on.
     */
    private File samples;

    @Before
    public void startServer() throws Exception {
        samples = folder.newFolder();
        host = new AppHost(samples, 15);
    }

    @After
    public void stop() {
        host.server.stop();
    }

    private void openDetailsOfSecond() {
        host.openDashboard();
        host.screen().findViewById(R.id.image02).performClick();
        assertTrue(host.runUntil(() -> host.screen() instanceof ImageDetailsActivity, 10));
    }

    /** Taps the button once the screen enables it. */
    private void tap(int id) {
        assertTrue(host.runUntil(() -> host.screen().findViewById(id).isEnabled(), 10));
        host.screen().findViewById(id).performClick();
    }

    /** The last intent with this action that the app started for another app, or null. */
    /** Taps the button (answering a storage request as a user who allows) and returns the intent in the chooser that follows. */
    private Intent chosenAfter(int button) {
        // before and asked are kept by reference and compared with !=. That way only a new chooser
        // intent or a new permission request counts, and a grant from an earlier tap is not
        // answered twice.
        Intent before = host.lastOutside(Intent.ACTION_CHOOSER);
        ShadowActivity.PermissionsRequest asked = shadowOf(host.screen()).getLastRequestedPermission();
        tap(button);
        if (shadowOf(host.screen()).getLastRequestedPermission() != asked) {
            host.allowRequestedPermissions();
        }
        assertTrue(host.runUntil(() -> host.lastOutside(Intent.ACTION_CHOOSER) != before, 20));
        // The app's own intent is the one wrapped in the chooser's EXTRA_INTENT.
        return host.lastOutside(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private void assertSetAs(Intent setAs, String id) throws IOException {
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertOpensToSaved(setAs.getData(), id);
    }

    private void assertShared(Intent send, String name) throws IOException {
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(name, send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertOpensToSaved(send.getParcelableExtra(Intent.EXTRA_STREAM), name);
    }

    /** The Uri is a media store row that opens to the bytes of the saved image with this id. */
    private void assertOpensToSaved(Uri uri, String id) throws IOException {
        // The Uri must be a row under the external images table, not a file path.
        assertTrue(uri.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
        try (InputStream in = host.app.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(Files.readAllBytes(new File(AppUtils.getImagePath(host.app, id)).toPath()), in.readAllBytes());
        }
    }

    /** Writes a wallpaper into the download folder under the name the app gives it, which the device's media scanner indexes. */
    private File saved(String id, String file, long modified) throws Exception {
        File image = new File(AppUtils.getDownloadFolder(host.app, true), "Animals Birds_" + id + "_" + file + ".jpg");
        Files.copy(new File(samples, "1.jpg").toPath(), image.toPath());
        // The modification time decides the order in My Downloads.
        image.setLastModified(modified);
        // Mime types and callback are null because the scan only has to register the path in the
        // media store.
        MediaScannerConnection.scanFile(host.app, new String[]{image.getPath()}, null, null);
        return image;
    }

    /** Opens My Downloads from the dashboard, allowing storage, and waits for its first thumbnail. */
    private void openMyDownloads() {
        host.screen().findViewById(R.id.frmMydownload).performClick();
        host.allowRequestedPermissions();
        assertTrue(host.runUntil(() -> host.screen() instanceof DownloadActivity && idAt(R.id.image01) != null, 20));
    }

    private String idAt(int cell) {
        ImageData data = (ImageData) host.screen().findViewById(cell).getTag();
        return data == null ? null : data.id;
    }

    @Test
    public void saveWithoutPermissionAsksOnceARefusalSavesNothingThenTheDeniedDialogShows() {
        openDetailsOfSecond();
        tap(R.id.frmDownload);
        ShadowActivity.PermissionsRequest request = shadowOf(host.screen()).getLastRequestedPermission();
        // Storage is asked as two permissions; both are denied, and nothing may be saved.
        assertEquals(2, request.requestedPermissions.length);
        host.screen().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        host.runUntil(() -> false, 2);
        assertTrue(AppUtils.getDownloadedImages().isEmpty());

        tap(R.id.frmDownload);
        // The same request object means the second tap asked nothing new. It shows the denied
        // dialog instead, whose positive button must open the app's details in Settings.
        assertSame(request, shadowOf(host.screen()).getLastRequestedPermission());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.runUntil(() -> host.lastOutside(Settings.ACTION_APPLICATION_DETAILS_SETTINGS) != null, 5));
        assertTrue(AppUtils.getDownloadedImages().isEmpty());
    }

    @Test
    public void setAsWallpaperSavesThenOffersTheSetAsChooser() throws Exception {
        openDetailsOfSecond();
        assertSetAs(chosenAfter(R.id.frmSetAsWallpaper), "2");
        assertTrue(AppUtils.isImageDownloaded(host.app, "2"));
        // Already saved: the chooser comes again without a second download.
        long savedAt = new File(AppUtils.getImagePath(host.app, "2")).lastModified();
        assertSetAs(chosenAfter(R.id.frmSetAsWallpaper), "2");
        // An unchanged modification time shows the file was not written again.
        assertEquals(savedAt, new File(AppUtils.getImagePath(host.app, "2")).lastModified());
    }

    @Test
    public void shareSavesThenSendsTheImageToAShareChooser() throws Exception {
        openDetailsOfSecond();
        assertShared(chosenAfter(R.id.frmShare), "2");
        assertTrue(AppUtils.isImageDownloaded(host.app, "2"));
    }

    @Test
    public void myDownloadsPagesThroughSavedImagesAndTheViewerDeletesSetsSharesAndWalks() throws Exception {
        host.openDashboard();
        for (int id = 1; id <= 14; id++) {
            // Times one minute apart from a fixed base make id 14 the newest and id 1 the oldest,
            // so the order checks follow the ids.
            saved("" + id, "" + id, 1_000_000_000_000L + id * 60_000L);
        }
        openMyDownloads();
        // Newest first, twelve a page.
        assertEquals("14", idAt(R.id.image01));
        // With 14 saved, page one runs from 14 down to 3, and page two holds only 2 and 1, so its
        // image03 has no tag.
        assertEquals("3", idAt(R.id.image12));
        host.screen().findViewById(R.id.frm_next).performClick();
        assertTrue(host.runUntil(() -> "2".equals(idAt(R.id.image01)), 10));
        assertEquals("1", idAt(R.id.image02));
        assertNull(idAt(R.id.image03));
        host.screen().findViewById(R.id.frm_previous).performClick();
        assertTrue(host.runUntil(() -> "14".equals(idAt(R.id.image01)), 10));

        // The second tile on page one is id 13. In the viewer, next moves to the older 12 and
        // previous back to 13.
        host.screen().findViewById(R.id.image02).performClick();
        assertTrue(host.runUntil(() -> host.screen() instanceof ImageViewActivity, 10));
        assertShared(chosenAfter(R.id.frmShare), "13");
        tap(R.id.frm_next);
        assertShared(chosenAfter(R.id.frmShare), "12");
        tap(R.id.frm_previous);
        assertShared(chosenAfter(R.id.frmShare), "13");
        assertSetAs(chosenAfter(R.id.frmSetAsWallpaper), "13");

        // In the viewer the download button deletes. Once 13 is gone the viewer moves on to 14.
        tap(R.id.frmDownload);
        assertTrue(host.runUntil(() -> !AppUtils.isImageDownloaded(host.app, "13"), 5));
        assertEquals(host.app.getString(R.string.Deleted_successfully), ShadowToast.getTextOfLatestToast());
        assertShared(chosenAfter(R.id.frmShare), "14");

        host.screen().onBackPressed();
        // Back in the list, 12 moves up into the second tile, and 13 of the 14 files remain.
        assertTrue(host.runUntil(() -> host.screen() instanceof DownloadActivity && "12".equals(idAt(R.id.image02)), 10));
        assertEquals(13, AppUtils.getDownloadedImages().size());
    }

    @Test
    public void deletingTheLastSavedImageLeavesMyDownloadsEmpty() throws Exception {
        host.openDashboard();
        // One saved file fills only image01, so deleting it must return to the list and show the
        // empty-state view.
        saved("1", "1", 1_000_000_000_000L);
        openMyDownloads();
        host.screen().findViewById(R.id.image01).performClick();
        assertTrue(host.runUntil(() -> host.screen() instanceof ImageViewActivity, 10));

        tap(R.id.frmDownload);
        assertTrue(host.runUntil(() -> host.screen() instanceof DownloadActivity && host.screen().findViewById(R.id.imgNoMedia).isShown(), 10));
        assertNull(idAt(R.id.image01));
    }

    @Test
    public void savedImagesAreFoundByTheWholeIdPartOfTheirName() throws Exception {
        // Uses AppUtils lookups only, without opening any screen.
        File eleven = saved("11", "11", 2_000_000L);
        // 11 begins with 1, yet id 1 must not match it, because the whole id part is compared.
        assertFalse(AppUtils.isImageDownloaded(host.app, "1"));
        assertEquals(eleven.getAbsolutePath(), AppUtils.getImagePath(host.app, "11"));

        File one = saved("1", "big_cat", 3_000_000L);
        // This file has the app's prefix but no id part and must be skipped, so the list holds
        // two.
        Files.write(new File(eleven.getParentFile(), "Animals Birds.jpg").toPath(), new byte[]{1});
        assertEquals(one.getAbsolutePath(), AppUtils.getImagePath(host.app, "1"));
        assertEquals(eleven.getAbsolutePath(), AppUtils.getImagePath(host.app, "11"));
        List<ImageData> images = AppUtils.getDownloadedImages();
        assertEquals(2, images.size());
        // Id 1 comes first because its time, 3,000,000, is later than the 2,000,000 of id 11, and
        // big_cat is its file part read back from the name.
        assertEquals("1", images.get(0).id);
        assertEquals("big_cat", images.get(0).file);
        assertEquals("11", images.get(1).id);
    }
}
