/*
 * History-clearing command that is offered only in window type 2, with no current directory,
 * outside edit mode, and only while at least one history row exists.
 */
package org.welsalor.fmbase.cmd.others;

import android.database.Cursor;

import org.welsalor.fmbase.R;
import org.welsalor.fmbase.cmd.Command;
import org.welsalor.fmbase.cmd.CommandParamProvider;
import org.welsalor.fmbase.db.HistoryDao;

public class ClearHistoryCommand extends Command{

	public int getId() {
		return CMD_CLEAR_HIS;
	}

	public int getName() {
		return R.string.clear_history;
	}

	public int getIcon() {
		return R.drawable.history_clear;
	}

	/**
	 * The cheap provider checks run first, so the database is queried only when the window state
	 * already fits.
	 */
	@Override
	public boolean canHandleIt(CommandParamProvider provider) {
		if ( provider.getWindowType() != 2 )
			return false;
		if ( provider.getCurrentDirectory() != null ){
			return false;
		}
		if ( provider.isEditMode() )
			return false;
		// The whole history is queried only to test for one row. A null cursor counts as no
		// history, and the cursor is closed whether or not a row was found.
		Cursor c = HistoryDao.me().getAllHistory();
		boolean hasHistory = false;
		if ( c != null && c.moveToNext() ){
			hasHistory = true;
		}
		if ( c != null )
			c.close();
		return hasHistory;
	}

}
