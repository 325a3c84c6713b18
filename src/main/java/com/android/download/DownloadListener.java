package com.android.download;

import com.android.objects.MyQueue;

/**
 * Told on the main thread when an ImageDownloadTask ends: result is true when the wallpaper was
 * saved, and item is the queue entry the task was given.
 */
public interface DownloadListener {
    /**
     * Called only after the overlay is dismissed; an exception thrown here is only logged.
     */
    void onDownloadFinished(Boolean result, MyQueue item);
}
