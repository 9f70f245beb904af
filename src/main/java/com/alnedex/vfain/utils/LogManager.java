/*
 * Passes error and verbose messages straight to Android's Log under the given tag.
 */
package com.alnedex.vfain.utils;

import android.util.Log;

public class LogManager {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }
}
