package org.welsalor.gdbase.activity;

import org.welsalor.base.activity.settings.BackupSettingsActivityWrapper;

public class BackupSettingsActivity extends BaseSettingsActivity {

    @Override
    protected org.welsalor.base.activity.wrapper.ActivityWrapper createWrapper() {
        // This wrapper is built directly here rather than through AppHelper.
        return new BackupSettingsActivityWrapper(this);
    }
}
