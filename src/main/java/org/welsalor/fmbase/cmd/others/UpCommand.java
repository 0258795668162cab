/*
 * Up command that passes the base check and edit-mode check, then is offered in search mode, in
 * window type 4 without the category list, or for a current directory that is not a storage root.
 */
package org.welsalor.fmbase.cmd.others;

import java.io.File;

import org.welsalor.fmbase.R;
import org.welsalor.fmbase.StorageManager;
import org.welsalor.fmbase.cmd.Command;
import org.welsalor.fmbase.cmd.CommandParamProvider;

public class UpCommand extends Command{

	@Override
	public int getId() {
		return CMD_UP;
	}

	@Override
	public int getName() {
		return R.string.up;
	}

	@Override
	public boolean canHandleIt(CommandParamProvider provider) {
		if ( !super.canHandleIt(provider) )
			return false;
		if ( provider.isEditMode() )
			return false;
		// Search mode returns true before any directory is looked at, so Up is offered even when
		// no current directory exists.
		if ( provider.isSearchMode() ){
			return true;
		}
		// Window type 4 with the category list hidden is also accepted without a directory; with
		// the list visible it falls through to the directory test.
		if ( provider.getWindowType() == 4 && !provider.getParam().isCategoryListVisible() ){
			return true;
		}
		// In the remaining cases a null directory hides Up, and a storage root hides it as well
		// because there is no parent to move to.
		File dir = provider.getCurrentDirectory();
		if ( dir == null ) return false;
		return !StorageManager.me(null).isStorageRoot(dir) 
				&& !provider.isEditMode();
	}
	
	public int getIcon() {
		return R.drawable.up;
	}
}
