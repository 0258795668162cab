/*
 * Home command that is offered outside edit mode, when the parameters enable it, and only when
 * there is a current directory that is not a storage root.
 */
package org.welsalor.fmbase.cmd.others;

import java.io.File;

import org.welsalor.fmbase.R;
import org.welsalor.fmbase.StorageManager;
import org.welsalor.fmbase.cmd.Command;
import org.welsalor.fmbase.cmd.CommandParamProvider;

public class GoHomeDirectoryCommand extends Command{

	public int getId() {
		return CMD_HOME;
	}

	public int getName() {
		return R.string.home;
	}

	public boolean canHandleIt(CommandParamProvider provider) {
		if ( provider.isEditMode() )
			return false;
		if ( !provider.getParam().enableGoHomeDirectory ){
			return false;
		}
		// Without a current directory there is nothing to leave, so the command stays hidden.
		File dir = provider.getCurrentDirectory();
		if ( dir == null ){
			return false;
		}
		// Hidden once the directory is already a storage root as judged by StorageManager, since
		// going home would not change anything.
		return !StorageManager.me(null).isStorageRoot(dir);
	}
	
	public int getIcon() {
		return R.drawable.home;
	}
}
