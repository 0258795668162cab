/*
 * Sort command that stays hidden when sorting is disabled, when the base check fails, and in
 * category-list view, an empty directory, edit mode or search mode. It also stays hidden in window
 * types 2 and 3.
 */
package org.welsalor.fmbase.cmd.others;

import org.welsalor.fmbase.R;
import org.welsalor.fmbase.cmd.Command;
import org.welsalor.fmbase.cmd.CommandParamProvider;

public class SortCommand extends Command{

	public int getId() {
		return CMD_SORT;
	}

	public int getName() {
		return R.string.sort;
	}

	public int getIcon() {
		return R.drawable.sort;
	}

	@Override
	public boolean canHandleIt(CommandParamProvider provider) {
		// The disable flag is tested before the inherited check, so a disabled sort never reaches
		// Command's rule.
		if ( provider.getParam().disableSort )
			return false;
		
		if ( !super.canHandleIt(provider) ){
			return false;
		}
		if ( provider.getParam().isCategoryListVisible() )
			return false;

		if ( provider.isCurrentDirectoryEmpty() ){
			return false;
		}
		if ( provider.isEditMode() )
			return false;
		if ( provider.isSearchMode() )
			return false;
		// Only window types 2 and 3 are excluded; every other type passes, including 1 and 4.
		if ( provider.getWindowType() == 2 
			|| provider.getWindowType() == 3 ){
			return false;
		}
		return true;
	}

}
