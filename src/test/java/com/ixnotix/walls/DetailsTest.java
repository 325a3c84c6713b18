/*
 * Robolectric tests of ImageDetailsActivity: stepping through wallpapers beyond the dashboard's
 * loaded page, panning and pinch-zooming the full image, and the image picker returning a content
 * URI. Before each test an AppHost serves 15 sample wallpapers from a temporary folder, and after
 * each one its server is stopped. openDetails taps a tagged dashboard cell and waits for the
 * details screen. next taps an arrow and waits until shows() finds that the full image holds the
 * very bitmap the image loader cached for the expected id. pinch and touch build raw two-finger
 * touch events so that PinchZoomAttacher receives a real spread gesture.
 */
package com.ixnotix.walls;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.ImperialMinds.AnimalsBirdsWallpapersHD.R;
import com.android.objects.ImageData;
import com.android.pinchzoom.PinchZoomAttacher;
import com.android.url.ImageUrlBuilder;
import com.android.utils.AppUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private AppHost host;

    @Before
    public void startServer() throws Exception {
        host = new AppHost(folder.newFolder(), 15);
    }

    @After
    public void stop() {
        host.server.stop();
    }

    @Test
    public void detailsWalkPastTheLoadedPageToTheLastImageAndBack() throws Exception {
        host.launch();
        openDetails(R.id.image12);
        // The start extra is the cell's zero-based index: image12 is the twelfth cell, so it sends
        // "11".
        assertEquals("11", host.screen().getIntent().getStringExtra("start"));
        assertTrue(host.runUntil(() -> shows("12"), 20));

        // Ids 13 to 15 lie beyond the dashboard's first page of 12, so the details screen has to
        // reach them itself.
        next(R.id.frm_next, "13");
        next(R.id.frm_next, "14");
        assertFalse(GridTest.dimmed(host, R.id.img_next));
        next(R.id.frm_next, "15");
        // The next arrow is dimmed only on the last wallpaper, 15 of 15.
        assertTrue(GridTest.dimmed(host, R.id.img_next));
        host.screen().findViewById(R.id.frm_next).performClick();
        // The condition is never true, so this only runs the looper for one second before the
        // image is checked again.
        host.runUntil(() -> false, 1);
        assertTrue(shows("15"));
        next(R.id.frm_previous, "14");
    }

    @Test
    @Config(qualifiers = "w360dp-h1000dp")
    public void fullImagePansInPortraitThenPinchZoomsAndResetScaleRestoresIt() throws Exception {
        host.launch();
        openDetails(R.id.image01);
        ImageView full = host.screen().findViewById(R.id.imgFullPhoto);
        // The cropped sides are shown by widening the view to the image and sliding it across
        List<Boolean> panned = new ArrayList<>();
        // Records one entry per layout pass; a single true is enough to show the view was wider
        // than its parent while a TranslateAnimation was running.
        full.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> panned.add(
                r - l > ((View) v.getParent()).getWidth() && v.getAnimation() instanceof TranslateAnimation));
        next(R.id.frm_next, "2");
        // The download button becoming enabled is the signal that the image is in place and the
        // pan has finished.
        assertTrue(host.runUntil(() -> host.screen().findViewById(R.id.frmDownload).isEnabled(), 20));
        assertTrue(panned.contains(true));
        // After the pan the view is back to its parent's width with CENTER_CROP.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, full.getLayoutParams().width);
        assertEquals(ImageView.ScaleType.CENTER_CROP, full.getScaleType());

        PinchZoomAttacher zoom = zoomOf(host.screen());
        RectF unzoomed = zoom.getDisplayRect();
        pinch(full);
        assertEquals(ImageView.ScaleType.MATRIX, full.getScaleType());
        // The fingers move from 160 px to 320 px apart, twice the distance; requiring only more
        // than 1.5 times the width leaves room for the zoom to lag behind the fingers.
        assertTrue(zoom.getDisplayRect().width() > unzoomed.width() * 1.5f);
        zoom.resetScale();
        assertEquals(ImageView.ScaleType.CENTER_CROP, full.getScaleType());
        // resetScale must give back exactly the unzoomed rectangle, not just a similar one.
        assertEquals(unzoomed, zoom.getDisplayRect());
    }

    @Test
    public void pickerSavesTheChosenWallpaperAndReturnsItsContentUri() throws Exception {
        // The GET_CONTENT intent is resolved to the app's own picker activity, which is started as
        // the first screen.
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").setPackage(host.app.getPackageName());
        ResolveInfo picker = host.app.getPackageManager().resolveActivity(pick, 0);
        Activity dashboard = host.start(pick.setClassName(picker.activityInfo.packageName, picker.activityInfo.name));
        assertTrue(dashboard instanceof DashboardActivity);
        openDetails(R.id.image03);

        host.screen().findViewById(R.id.frmDownload).performClick();
        // This relies on the download tap having made a permission request; it grants every
        // permission in that request.
        host.allowRequestedPermissions();
        // Saving finishes the details screen, and the dashboard then finishes with the result that
        // runUntil handed back to it.
        assertTrue(host.runUntil(dashboard::isFinishing, 30));
        assertTrue(AppUtils.isImageDownloaded(host.app, "3"));
        assertEquals(Activity.RESULT_OK, shadowOf(dashboard).getResultCode());
        try (InputStream in = host.app.getContentResolver().openInputStream(shadowOf(dashboard).getResultIntent().getData())) {
            // The bytes read through the returned URI must equal the saved file byte for byte.
            assertArrayEquals(Files.readAllBytes(new File(AppUtils.getImagePath(host.app, "3")).toPath()), in.readAllBytes());
        }
    }

    private void openDetails(int cell) {
        assertTrue(host.runUntil(() -> host.screen() instanceof DashboardActivity
                && host.screen().findViewById(cell).getTag() != null, 30));
        host.screen().findViewById(cell).performClick();
        assertTrue(host.runUntil(() -> host.screen() instanceof ImageDetailsActivity, 20));
    }

    private void next(int arrow, String id) {
        host.screen().findViewById(arrow).performClick();
        assertTrue("shows " + id, host.runUntil(() -> shows(id), 20));
    }

    /** Whether the full image shows the picture the app loads for that wallpaper id. */
    private boolean shows(String id) {
        Drawable drawable = ((ImageView) host.screen().findViewById(R.id.imgFullPhoto)).getDrawable();
        ImageData data = new ImageData();
        data.id = id;
        // Built with the same arguments, 720 and false, so that it matches the URI under which the
        // loaded bitmap was cached.
        String url = ImageUrlBuilder.getImageUrl(host.app, data, 720, false);
        List<Bitmap> loaded = MemoryCacheUtils.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache());
        // Bitmap does not override equals, so contains only matches the identical object held by
        // the memory cache.
        return drawable instanceof BitmapDrawable && loaded.contains(((BitmapDrawable) drawable).getBitmap());
    }

    private static PinchZoomAttacher zoomOf(Activity details) throws Exception {
        // Reads the activity's private zoomHelper by reflection.
        Field field = ImageDetailsActivity.class.getDeclaredField("zoomHelper");
        field.setAccessible(true);
        return (PinchZoomAttacher) field.get(details);
    }

    /** Two fingers on the view's middle line, spread from 160 px apart to 320. */
    private static void pinch(View view) {
        // Pointer index 1 is shifted into the action's pointer-index bits, so the POINTER_DOWN and
        // POINTER_UP events refer to the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(view, 0, MotionEvent.ACTION_DOWN, 100);
        touch(view, 0, MotionEvent.ACTION_POINTER_DOWN | second, 100, 260);
        for (int step = 1; step <= 10; step++) {
            // Each step moves each finger 8 px outward; at step 10 they are at 20 and 340, which
            // is 320 px apart.
            touch(view, step * 10, MotionEvent.ACTION_MOVE, 100 - 8 * step, 260 + 8 * step);
        }
        touch(view, 110, MotionEvent.ACTION_POINTER_UP | second, 20, 340);
        touch(view, 110, MotionEvent.ACTION_UP, 20);
    }

    private static void touch(View view, long time, int action, float... xs) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = view.getHeight() / 2f;
        }
        // Pointer ids follow the order of the xs values; every event shares down time 1000, and
        // its event time is offset by time.
        view.dispatchTouchEvent(MotionEvent.obtain(1000, 1000 + time, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
