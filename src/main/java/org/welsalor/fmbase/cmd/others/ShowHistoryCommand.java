/*
 * History-window command that is offered in window type 2 after the base check passes, outside
 * edit mode, and only when a current directory exists.
 */
package org.welsalor.fmbase.cmd.others;

import org.welsalor.fmbase.R;
import org.welsalor.fmbase.cmd.Command;
import org.welsalor.fmbase.cmd.CommandParamProvider;

public class ShowHistoryCommand extends Command {

	public int getId() {
		return CMD_SHOW_HIS;
	}

	public int getName() {
		return R.string.history_window;
	}

	public int getIcon() {
		return R.drawable.history;
	}

	public boolean canHandleIt(CommandParamProvider provider) {
		if ( !super.canHandleIt(provider))
			return false;

		if ( provider.getWindowType() != 2 )
			return false;
		if ( provider.isEditMode() )
			return false;
		// A null current directory hides the command. ClearHistoryCommand requires the opposite in
		// the same window type.
		return provider.getCurrentDirectory() != null;
	}
}
