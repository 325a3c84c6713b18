package com.android.objects;

/**
 * A wallpaper waiting to be saved, and what to do with it once saved.
 */
public class MyQueue {
    public ImageData photo;
    /**
     * ImageDownloadTask does not read these flags; the download's listener does.
     */
    public boolean setAsWallpaper;
    public boolean isShare;
}
