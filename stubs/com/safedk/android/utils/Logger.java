/*
 * Stand-in for SafeDK's Logger, which no registry serves: the app calls only d(String), and this
 * writes it to the Android log.
 */
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
