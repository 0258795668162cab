package org.welsalor.base.activity.settings;

import android.app.Activity;
import android.os.Bundle;

import org.welsalor.base.activity.BackupSettingsMainActivity;
import org.welsalor.base.activity.base.ActivityWrapper;

/**
 * The backup settings are the screen of BackupSettingsMainActivity: this one opens it in its
 * place.
 */
public class BackupSettingsActivityWrapper extends ActivityWrapper {

    public BackupSettingsActivityWrapper(Activity activity) {
        super(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(BackupSettingsMainActivity.class);
        finish();
    }
}
