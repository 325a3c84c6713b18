package com.ixnotix.walls;

import android.app.WallpaperManager;
import android.content.Context;
import android.util.DisplayMetrics;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * The host's wallpaper manager, in place of Robolectric's own (which needs an SDK 36 class on
 * SDK 35): the wallpaper's desired size is the screen's, as on a device.
 */
@Implements(WallpaperManager.class)
public class WallpaperManagerHost {
    @Implementation
    protected static WallpaperManager getInstance(Context context) {
        // A new instance on every call; the context is not used.
        return Shadow.newInstanceOf(WallpaperManager.class);
    }

    @Implementation
    protected int getDesiredMinimumWidth() {
        return screen().widthPixels;
    }

    @Implementation
    protected int getDesiredMinimumHeight() {
        return screen().heightPixels;
    }

    private static DisplayMetrics screen() {
        // Read at each call, so the size follows qualifier changes such as rotation.
        return RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
    }
}
