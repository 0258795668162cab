/*
 * Wraps android.util.Log so that every message is written under one fixed tag, with the caller's
 * tag folded into the text. It also filters by that caller tag: only calls whose tag is "CFJ", in
 * any letter case, reach the system log. All other calls log nothing and return -1.
 */
package org.welsalor.fmbase.util;

public final class Log {
    private static final boolean LOCATION_HISTORY = false;
    private static final boolean FILE_BROWSER = false;
    private static final boolean ADS_MANAGER = true;
    private static final boolean CONFIG = false;
    private static final String TAG_PREFIX = "FileManager";

    public static int v(String tag, String msg) {
        // For tag "cfj" and message "x" the text is "[cfj]  x", logged under "FileManager".
        String taggedMsg = "[" + tag + "]  " + msg;
        return isDebug(tag) ? android.util.Log.v(TAG_PREFIX, taggedMsg) : -1;
    }

    public static int v(String tag, String msg, Throwable tr) {
        String taggedMsg = "[" + tag + "]  " + msg;
        return isDebug(tag) ? android.util.Log.v(TAG_PREFIX, taggedMsg, tr) : -1;
    }

    public static int d(String tag, String msg) {
        String taggedMsg = "[" + tag + "]  " + msg;
        return isDebug(tag) ? android.util.Log.d(TAG_PREFIX, taggedMsg) : -1;
    }

    public static int i(String tag, String msg) {
        String taggedMsg = "[" + tag + "]  " + msg;
        return isDebug(tag) ? android.util.Log.i(TAG_PREFIX, taggedMsg) : -1;
    }

    public static int e(String tag, String msg) {
        String taggedMsg = "[" + tag + "]  " + msg;
        return isDebug(tag) ? android.util.Log.e(TAG_PREFIX, taggedMsg) : -1;
    }

    public static int e(String tag, String msg, Throwable tr) {
        String taggedMsg = "[" + tag + "]  " + msg;
        return isDebug(tag) ? android.util.Log.e(TAG_PREFIX, taggedMsg, tr) : -1;
    }

    /**
     * Only a case-insensitive match of "CFJ" returns true; any other tag, including null, returns
     * false.
     */
    private static boolean isDebug(String tag) {
        if ("CFJ".equalsIgnoreCase(tag)) {
            return true;
        }
        return false;
    }
}
