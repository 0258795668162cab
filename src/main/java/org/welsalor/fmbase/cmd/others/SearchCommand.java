/*
 * Search command that is offered in window type 1 when search is not disabled, the base check
 * passes, and the view is in neither edit mode nor search mode.
 */
package org.welsalor.fmbase.cmd.others;

import org.welsalor.fmbase.R;
import org.welsalor.fmbase.cmd.Command;
import org.welsalor.fmbase.cmd.CommandParamProvider;

public class SearchCommand extends Command{

	public int getId() {
		return CMD_SEARCH;
	}

	public int getName() {
		return R.string.menu_search;
	}
	
	public boolean canHandleIt(CommandParamProvider provider) {
		// The disable flag is tested before the inherited check, so a disabled search never
		// reaches Command's rule.
		if ( provider.getParam().disableSearch )
			return false;
		if ( !super.canHandleIt(provider))
			return false;
		if ( provider.isEditMode() )
			return false;
		// A search already in progress hides the command, so a second search cannot be started.
		if ( provider.isSearchMode() )
			return false;
		return provider.getWindowType() == 1;
	}
	
	@Override
	public int getIcon() {
		return R.drawable.search;
	}
}
