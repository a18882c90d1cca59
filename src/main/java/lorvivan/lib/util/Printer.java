/*
 * Sends debug text to the Android log under one fixed tag.
 */
package lorvivan.lib.util;

import android.util.Log;

/**
 * Debug log of the application
 */
public final class Printer {

    private static final String TAG = "lorvivan";

    private Printer() {
    }

    public static void print(String text) {
        // String.valueOf turns null text into "null" before it is logged.
        Log.d(TAG, String.valueOf(text));
    }
}
