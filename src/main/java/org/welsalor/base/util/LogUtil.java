package org.welsalor.base.util;

import android.util.Log;

/**
 * Logs under the simple class name of the object that logs.
 */
public class LogUtil {
    public static void debug(Object tag, String msg) {
        Log.d(tag.getClass().getSimpleName(), msg);
    }

    public static void error(Object tag, String msg) {
        Log.e(tag.getClass().getSimpleName(), String.valueOf(msg));
    }
}
