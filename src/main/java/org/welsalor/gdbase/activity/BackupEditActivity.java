package org.welsalor.gdbase.activity;

import org.welsalor.base.AppHelper;

public class BackupEditActivity extends BaseEditActivity {

    /**
     * The AppHelper instance chooses the wrapper; this class does not fix it.
     */
    @Override
    protected org.welsalor.base.activity.wrapper.ActivityWrapper createWrapper() {
        return AppHelper.getInstance().createBackupEditWrapper(this);
    }

}
