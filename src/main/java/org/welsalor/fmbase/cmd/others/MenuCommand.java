/*
 * Menu command that is offered only outside personal mode, when the parameters do not disable it,
 * outside edit mode, and only at the root of the current directory.
 */
package org.welsalor.fmbase.cmd.others;

import org.welsalor.base.ActivityHelper;
import org.welsalor.fmbase.R;
import org.welsalor.fmbase.cmd.Command;
import org.welsalor.fmbase.cmd.CommandParamProvider;

public class MenuCommand extends Command{

	public int getId() {
		return CMD_MENU;
	}

	public int getName() {
		return R.string.menu;
	}

	public int getIcon() {
		return R.drawable.list;
	}

	@Override
	public boolean canHandleIt(CommandParamProvider provider) {
		if ( ActivityHelper.me().isPersonalMode() ){
			return false;
		}
		if ( provider.getParam().disableMenu ){
			return false;
		}
		if ( provider.isEditMode() )
			return false;
		
		// Deeper directories never show the menu; it appears only when the provider reports that
		// the current directory is a root.
		if ( !provider.isCurrentDirectoryRoot() ){
			return false;
		}
		return true;
	}

}
