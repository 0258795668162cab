/*
 * Backup list screen. After the parent's onCreate, it adds two menu items that both target
 * BackupAction and differ only in title. It takes its list wrapper from ActivityHelper and gives a
 * no-backup message as its empty text.
 */
package org.welsalor.gdbase.activity;

import android.os.Bundle;

import org.welsalor.base.ActivityHelper;
import org.welsalor.base.activity.base.ListActivityWrapper;
import org.welsalor.gdbase.R;
import org.welsalor.gdbase.action.BackupAction;

public class BackupListActivity extends MenuListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        addMenuItem(newMenuItem().target(BackupAction.class).title(R.string.load_backup));
        addMenuItem(newMenuItem().target(BackupAction.class).title(R.string.locate_backup));
	}
	
	@Override
	protected ListActivityWrapper createListWrapper() {
		// The wrapper comes from ActivityHelper, as it does for the backup edit screen.
		return ActivityHelper.me().createBackupListWrapper(this);
	}

    @Override
    public CharSequence getEmptyText() {
        // The text is looked up from resources again on each call.
        return getString(R.string.no_backup);
    }

}
