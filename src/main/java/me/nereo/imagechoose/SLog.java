/*
 * Writes debug messages to the Android log under one fixed tag.
 */
package me.nereo.imagechoose;

import android.util.Log;

public class SLog {

    private static final String TAG = "imagechoose";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }
}
