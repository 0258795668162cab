package org.welsalor.gdbase.activity;

import org.welsalor.base.ActivityHelper;
import org.welsalor.base.activity.base.ActivityWrapper;

public class BackupEditActivity extends BaseEditActivity {

    /**
     * The ActivityHelper instance chooses the wrapper; this class does not fix it.
     */
    @Override
    protected ActivityWrapper createWrapper() {
        return ActivityHelper.me().createBackupEditWrapper(this);
    }

}
