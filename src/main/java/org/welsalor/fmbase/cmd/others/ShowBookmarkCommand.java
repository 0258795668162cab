/*
 * Bookmark-window command that is offered in window type 3 after the base check passes, outside
 * edit mode, and only when a current directory exists.
 */
package org.welsalor.fmbase.cmd.others;

import org.welsalor.fmbase.R;
import org.welsalor.fmbase.cmd.Command;
import org.welsalor.fmbase.cmd.CommandParamProvider;

public class ShowBookmarkCommand extends Command{

	public int getId() {
		return CMD_SHOW_BM;
	}

	public int getName() {
		return R.string.bookmark_window;
	}

	public int getIcon() {
		return R.drawable.bookmark1;
	}

	public boolean canHandleIt(CommandParamProvider provider) {
		if ( !super.canHandleIt(provider))
			return false;

		if ( provider.getWindowType() != 3 )
			return false;
		if ( provider.isEditMode() )
			return false;
		// With a null current directory the command is hidden even in window type 3.
		return provider.getCurrentDirectory() != null;
	}

}
