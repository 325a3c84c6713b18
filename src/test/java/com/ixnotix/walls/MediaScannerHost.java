package com.ixnotix.walls;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

/**
 * The host's media scanner: indexes each file in the media store and hands the callback its
 * content Uri, as Android does (Robolectric's own only records the paths).
 */
@Implements(MediaScannerConnection.class)
public class MediaScannerHost {
    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        for (String path : paths) {
            ContentValues values = new ContentValues();
            // Robolectric's media provider keeps its own path for a row, so the file is named, not placed
            values.put(MediaStore.Images.Media.DISPLAY_NAME, new File(path).getName());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (callback != null) {
                callback.onScanCompleted(path, uri);
            }
        }
    }
}
