package com.ixnotix.walls;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's media store, as a device's media scanner keeps it: a row a file with its DATA path,
 * found by that path, and a row's content Uri opening to the file. Row n is id n + 1; a deleted
 * row stays as null.
 */
public class MediaStoreHost extends ContentProvider {
    /**
     * Index i holds row id i + 1. Entries are never removed, only set to null, so ids stay stable
     * after a delete.
     */
    private final List<String> paths = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        paths.add(values.getAsString(MediaStore.Images.Media.DATA));
        // The id is the list size after the add, so the first insert gets id 1 and the third gets
        // id 3.
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, paths.size());
    }

    /** Answers the app's one query, the _ID of the row whose DATA is the path asked for. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID});
        for (int i = 0; i < paths.size(); i++) {
            // Only selectionArgs[0] is read; the selection text is ignored. A path inserted twice
            // matches twice, and a deleted (null) row never matches.
            if (selectionArgs[0].equals(paths.get(i))) {
                cursor.addRow(new Object[]{i + 1});
            }
        }
        return cursor;
    }

    /** Deletes the rows whose DATA is the path given. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int deleted = 0;
        for (int i = 0; i < paths.size(); i++) {
            if (selectionArgs[0].equals(paths.get(i))) {
                // The row is set to null rather than removed, so later rows keep their ids.
                paths.set(i, null);
                deleted++;
            }
        }
        return deleted;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Id n reads index n - 1. An id that was never inserted, including 0, throws
        // IndexOutOfBoundsException rather than FileNotFoundException.
        String path = paths.get((int) ContentUris.parseId(uri) - 1);
        if (path == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // Every row reports as JPEG, whatever file it points to.
        return "image/jpeg";
    }
}
