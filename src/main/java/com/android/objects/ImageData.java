package com.android.objects;

/**
 * One wallpaper as the server lists it; sdcardPath is set only for a saved copy on storage.
 */
public class ImageData {
    /**
     * id and file are both part of the saved file's name, so neither may be null.
     */
    public String id;
    public String file;
    public String sdcardPath;
}
