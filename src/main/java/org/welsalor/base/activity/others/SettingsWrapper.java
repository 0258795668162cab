package org.welsalor.base.activity.others;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The preferences of a BaseSettingsActivity: addPreferences() puts them on the screen when it
 * is created (onPreCreate).
 */
public class SettingsWrapper {
    private final Activity mActivity;

    public SettingsWrapper(Activity activity) {
        mActivity = activity;
    }

    public PreferenceActivity getPreferenceActivity() {
        return (PreferenceActivity) mActivity;
    }

    /** Adds the screen's preferences to getPreferenceActivity(). */
    protected void addPreferences() {
    }

    public void onPreCreate(Bundle savedInstanceState) {
        addPreferences();
    }
}
