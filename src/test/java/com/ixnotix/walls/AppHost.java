package com.ixnotix.walls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ImperialMinds.AnimalsBirdsWallpapersHD.R;
import com.android.utils.AppUtils;
import com.ixnotix.server.WallpaperServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, as Android would do it, for the start and the tests: the server stand-in on
 * loopback with sample wallpapers, the host's media store, the launcher start, each activity the
 * app asks for started in turn (with its result handed back when it finishes), and the main
 * looper run. No job logic.
 */
public class AppHost {
    /**
     * Started by the constructor; each test must stop it.
     */
    public final WallpaperServer server;
    public final Context app = RuntimeEnvironment.getApplication();
    /** The app's screens, the top one last. */
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Intents the app started for other apps (choosers, store links, e-mail...). */
    public final List<Intent> outside = new ArrayList<>();

    public AppHost(File folder, int images) throws IOException {
        writeSamples(folder, images);
        // The app builds its request URLs from server_url, saved from this server's baseUrl()
        // below.
        server = new WallpaperServer(folder, 0);
        server.start();
        // Lets the app's media store calls reach MediaStoreHost in-process.
        Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
        AppUtils.saveString(app, "server_url", server.baseUrl());
    }

    /** Plain sample wallpapers 1.jpg .. count.jpg, each in its own colour. */
    static void writeSamples(File folder, int count) throws IOException {
        folder.mkdirs();
        for (int i = 1; i <= count; i++) {
            // 360 x 640, a 9:16 portrait image.
            BufferedImage image = new BufferedImage(360, 640, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            // Hue i/count gives each sample its own colour, e.g. image 3 of 15 gets hue 0.2; the
            // darker lower band gives it two tones.
            g.setColor(Color.getHSBColor(i / (float) count, 0.6f, 0.9f));
            g.fillRect(0, 0, 360, 640);
            g.setColor(Color.getHSBColor(i / (float) count, 0.8f, 0.5f));
            g.fillRect(0, 400, 360, 240);
            g.dispose();
            ImageIO.write(image, "jpg", new File(folder, i + ".jpg"));
        }
    }

    /** Starts the app from its launcher intent. */
    public Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The package must declare a launcher activity, or info is null here.
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        return start(intent.setClassName(info.activityInfo.packageName, info.activityInfo.name));
    }

    public Activity start(Intent intent) {
        try {
            if (!stack.isEmpty()) {
                // The covered screen is paused and stopped before the new one starts, as Android
                // does.
                top().pause().stop();
            }
            // Only classes of this app can be started here; the intent must name a component.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() takes the new screen through create, start and resume to visible.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            stack.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the app from its launcher and runs it until the dashboard shows its first page. */
    public Activity openDashboard() {
        launch();
        if (!runUntil(() -> screen() instanceof DashboardActivity && screen().findViewById(R.id.image01).getTag() != null, 30)) {
            throw new AssertionError("the dashboard did not show its first page");
        }
        return screen();
    }

    /** The last intent with this action that the app started for another app, or null. */
    public Intent lastOutside(String action) {
        // Newest first, so the most recent match wins.
        for (int i = outside.size() - 1; i >= 0; i--) {
            if (action.equals(outside.get(i).getAction())) {
                return outside.get(i);
            }
        }
        return null;
    }

    public ActivityController<? extends Activity> top() {
        // The stack must not be empty.
        return stack.get(stack.size() - 1);
    }

    public Activity screen() {
        return top().get();
    }

    /**
     * Runs the main looper, 100 ms of its clock a step, until done holds or the seconds pass:
     * starts each activity of this app that is asked for, keeps the others' intents, and closes
     * a finished screen, handing its result to the one below.
     */
    public boolean runUntil(BooleanSupplier done, int seconds) {
        // The deadline is wall time. Each pass sleeps at least 10 ms and moves the looper clock
        // 100 ms, so one real second covers at most 10 s of app time.
        long deadline = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            ShadowActivity.IntentForResult next;
            // Intents naming a component in this package start here; implicit ones and other
            // packages' are only kept.
            while ((next = shadowOf(screen()).getNextStartedActivityForResult()) != null) {
                Intent intent = next.intent;
                if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
                    start(intent);
                } else {
                    outside.add(intent);
                }
            }
            // The bottom screen is never removed, even when finishing, so screen() always has one
            // and a finished root keeps its result readable.
            while (stack.size() > 1 && screen().isFinishing()) {
                ActivityController<? extends Activity> finished = stack.remove(stack.size() - 1);
                ShadowActivity shadow = shadowOf(finished.get());
                finished.pause().stop().destroy();
                // The result goes to the screen below, matched by the finished screen's intent.
                shadowOf(screen()).receiveResult(finished.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
                top().restart().resume();
            }
            // Checked only after new and finished screens are handled, so done sees the current
            // top.
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Answers the screen's last permission request as a user who allows it. */
    public void allowRequestedPermissions() {
        ShadowActivity.PermissionsRequest request = shadowOf(screen()).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // All zeros, each being PackageManager.PERMISSION_GRANTED.
        int[] results = new int[request.requestedPermissions.length];
        screen().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** The number of wallpaper cells (image views tagged with their image) that show a loaded picture. */
    public int picturesShown() {
        // Cells still showing the home_bg placeholder are not counted; the drawable must be a
        // BitmapDrawable.
        Bitmap placeholder = ((BitmapDrawable) app.getDrawable(R.drawable.home_bg)).getBitmap();
        return countPictures(screen().getWindow().getDecorView(), placeholder);
    }

    private static int countPictures(View view, Bitmap placeholder) {
        int count = 0;
        // A tag marks a wallpaper cell; untagged image views are never counted.
        if (view instanceof ImageView && view.isShown() && view.getTag() != null && ((ImageView) view).getDrawable() instanceof BitmapDrawable
                && !((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap().sameAs(placeholder)) {
            count++;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                count += countPictures(((ViewGroup) view).getChildAt(i), placeholder);
            }
        }
        return count;
    }

    /** The texts the screen shows, in layout order. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        collectTexts(screen().getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Saves a PNG of the screen's window. */
    public File saveScreen(File folder, String name) throws IOException {
        View root = screen().getWindow().getDecorView();
        // At least 1 x 1, since createBitmap rejects a zero size before layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        folder.mkdirs();
        File file = new File(folder, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
