/*
 * Refresh command that passes the base check and is then limited to window type 4 with a non-empty
 * current directory, outside edit mode, search mode and category-list view.
 */
package org.welsalor.fmbase.cmd.others;

import org.welsalor.fmbase.R;
import org.welsalor.fmbase.cmd.Command;
import org.welsalor.fmbase.cmd.CommandParamProvider;

public class RefreshCommand extends Command{

	public int getId() {
		return CMD_REFRESH;
	}

	public int getName() {
		return R.string.refresh;
	}

	public int getIcon() {
		return R.drawable.refresh;
	}

	@Override
	public boolean canHandleIt(CommandParamProvider provider) {
		// The inherited rule from Command is applied first, and any subclass check can only narrow
		// it further.
		if ( !super.canHandleIt(provider) )
			return false;
		
		if ( provider.isEditMode() )
			return false;

		if ( provider.getParam().isCategoryListVisible() )
			return false;

		if ( provider.isSearchMode() )
			return false;
		
		// An empty current directory hides refresh even when the window type is 4.
		if ( provider.isCurrentDirectoryEmpty() ){
			return false;
		}
		return provider.getWindowType() == 4;
	}

}
