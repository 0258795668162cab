// A stand-in for txtreaderlib's TxtConfig: the reader's stored settings.
package com.bifan.txtreaderlib.main;

import android.content.Context;

public class TxtConfig {
    private static final String PREFS = "TxtConfig";
    private static final String KEY_VERTICAL_PAGE_MODE = "isOnVerticalPageMode";

    public static void saveIsOnVerticalPageMode(Context context, boolean vertical) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_VERTICAL_PAGE_MODE, vertical).apply();
    }
}
