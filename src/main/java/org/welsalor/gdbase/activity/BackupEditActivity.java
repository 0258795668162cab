package org.welsalor.gdbase.activity;

import org.welsalor.base.ActivityHelper;

public class BackupEditActivity extends BaseEditActivity {

    /**
     * The ActivityHelper instance chooses the wrapper; this class does not fix it.
     */
    @Override
    protected org.welsalor.base.activity.base.ActivityWrapper createWrapper() {
        return ActivityHelper.me().createBackupEditWrapper(this);
    }

}
