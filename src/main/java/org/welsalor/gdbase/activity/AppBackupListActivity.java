/*
 * List activity that gives BaseListActivity an AppBackupListActivityWrapper built on itself,
 * constructing it directly rather than through ActivityHelper.
 */
package org.welsalor.gdbase.activity;

import org.welsalor.base.activity.others.AppBackupListActivityWrapper;
import org.welsalor.base.activity.base.ListActivityWrapper;

public class AppBackupListActivity extends BaseListActivity {

    @Override
    protected ListActivityWrapper createListWrapper() {
        return new AppBackupListActivityWrapper(this);
    }
 
}
