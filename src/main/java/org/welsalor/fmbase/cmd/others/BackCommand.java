/*
 * Back command that is offered only outside personal mode and only when the provider's parameters
 * enable it; its id, label string and icon are fixed constants and resources.
 */
package org.welsalor.fmbase.cmd.others;

import org.welsalor.base.ActivityHelper;
import org.welsalor.fmbase.R;
import org.welsalor.fmbase.cmd.Command;
import org.welsalor.fmbase.cmd.CommandParamProvider;

public class BackCommand extends Command{

	public int getId() {
		return CMD_BACK;
	}

	public int getName() {
		return R.string.back;
	}

	public int getIcon() {
		return R.drawable.back_circle;
	}

	/**
	 * The two disabling checks each return false at once, so true requires both checks to pass.
	 */
	@Override
	public boolean canHandleIt(CommandParamProvider provider) {
		if ( ActivityHelper.me().isPersonalMode() ){
			return false;
		}
		if ( !provider.getParam().enableBack ){
			return false;
		}
		return true;
	}
}
