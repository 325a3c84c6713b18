package com.android.objects;

import java.util.ArrayList;

/**
 * One page of the server's image list.
 */
public class Category {
    public int statuscode;
    public String total_count;
    /**
     * One page of images; total_count stays as text and is not parsed.
     */
    public ArrayList<ImageData> imageData;
}
