package com.ixnotix.walls;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.junit.Assert.assertTrue;

/**
 * The start (README): the server stand-in with sample wallpapers, then the app from its launcher
 * intent, each screen it opens in turn, until the dashboard shows its first page. Saves a PNG of
 * each screen under target/screens/ and prints what it shows. Run with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private AppHost host;

    @Test
    public void start() throws Exception {
        // A relative path, so it resolves against the working directory.
        host = new AppHost(new File("target/sample-wallpapers"), 15);
        System.out.println("server stand-in: " + host.server.baseUrl());
        File screens = new File("target/screens");
        show(host.launch(), screens);
        // The results of these waits are not asserted here, so the dashboard's screen is still
        // saved; the assertions at the end decide whether the run passes.
        host.runUntil(() -> host.screen() instanceof DashboardActivity, 20);
        // Twelve is a full first page.
        host.runUntil(() -> host.picturesShown() == 12, 30);
        Activity dashboard = show(host.screen(), screens);
        assertTrue(dashboard instanceof DashboardActivity);
        assertTrue(host.picturesShown() > 0);
    }

    private Activity show(Activity screen, File folder) throws Exception {
        File png = host.saveScreen(folder, host.stack.size() + "-" + screen.getClass().getSimpleName());
        System.out.println(screen.getClass().getSimpleName() + " shows " + host.texts()
                + " and " + host.picturesShown() + " wallpapers; saved " + png);
        return screen;
    }

    @After
    public void stop() {
        // host stays null if the AppHost constructor threw, and there is no server to stop.
        if (host != null) {
            host.server.stop();
        }
    }
}
