/*
 * Builds a preference screen that hands its setup to a subclass's SettingsWrapper, which is
 * created and given its pre-create step during onCreate.
 */
package org.welsalor.base.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import org.welsalor.base.activity.others.SettingsWrapper;

/**
 * A preference screen whose preferences come from the SettingsWrapper of createWrapper().
 */
public abstract class BaseSettingsActivity extends PreferenceActivity {
    protected SettingsWrapper mWrapper;

    protected abstract SettingsWrapper createWrapper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each creation, including a recreation, makes a fresh wrapper and keeps it in mWrapper
        // for subclasses.
        mWrapper = createWrapper();
        mWrapper.onPreCreate(savedInstanceState);
    }
}
