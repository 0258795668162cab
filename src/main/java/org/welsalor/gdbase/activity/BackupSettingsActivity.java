package org.welsalor.gdbase.activity;

import org.welsalor.base.activity.base.ActivityWrapper;
import org.welsalor.base.activity.settings.BackupSettingsActivityWrapper;

public class BackupSettingsActivity extends BaseSettingsActivity {

    @Override
    protected ActivityWrapper createWrapper() {
        // This wrapper is built directly here rather than through ActivityHelper.
        return new BackupSettingsActivityWrapper(this);
    }
}
