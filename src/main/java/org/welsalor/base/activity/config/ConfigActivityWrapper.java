/*
 * Puts the developer config screen around a second wrapper that ActivityHelper builds for the same
 * Activity. Each lifecycle call and each activity result is forwarded to that wrapper after this
 * one has handled it.
 */
package org.welsalor.base.activity.config;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.welsalor.base.ActivityHelper;
import org.welsalor.base.activity.base.ActivityWrapper;

/**
 * The developer config screen shows the app's own developer wrapper
 * (ActivityHelper.getConfigOthersActivityWrapper) and hands the screen's lifecycle to it.
 */
public class ConfigActivityWrapper extends ActivityWrapper {
    private final ActivityWrapper mOthers;

    public ConfigActivityWrapper(Activity activity) {
        super(activity);
        // The inner wrapper is created in the constructor, so it exists before the first lifecycle
        // call is forwarded to it.
        mOthers = ActivityHelper.me().getConfigOthersActivityWrapper(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super runs first in every forward. The outer wrapper therefore finishes each step,
        // including onDestroy, before the inner one sees it.
        super.onCreate(savedInstanceState);
        mOthers.onCreate(savedInstanceState);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mOthers.onPostCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        mOthers.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mOthers.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mOthers.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mOthers.onActivityResult(requestCode, resultCode, data);
    }
}
