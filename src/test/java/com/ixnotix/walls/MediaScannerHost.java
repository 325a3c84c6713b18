package com.ixnotix.walls;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's media scanner: indexes each file at its path in the host's media store
 * (MediaStoreHost) and hands the callback its content Uri, as Android does (Robolectric's own
 * only records the paths).
 */
@Implements(MediaScannerConnection.class)
public class MediaScannerHost {
    /**
     * Each path gets its own row and its own callback, in the order given; mimeTypes is not read.
     */
    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        for (String path : paths) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, path);
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // A null callback is allowed: the file is still indexed, and saved() in
            // SavedImagesTest relies on that.
            if (callback != null) {
                callback.onScanCompleted(path, uri);
            }
        }
    }
}
