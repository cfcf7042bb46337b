package com.android.objects;

import java.util.ArrayList;

/**
 * One page of the server's image list.
 */
public class Category {
    /**
     * Gson matches fields by name, so they must keep the server's JSON keys.
     */
    public int statuscode;
    // Sent by the server as a string.
    public String total_count;
    public ArrayList<ImageData> imageData;
}
