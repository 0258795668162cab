/*
 * New-category command that is offered only while the category list is visible and the window type
 * is 4.
 */
package org.welsalor.fmbase.cmd.others;

import org.welsalor.fmbase.R;
import org.welsalor.fmbase.cmd.Command;
import org.welsalor.fmbase.cmd.CommandParamProvider;

public class NewCategoryCommand extends Command{

	@Override
	public int getId() {
		return CMD_NEW_CATEGORY;
	}

	@Override
	public int getName() {
		return R.string.new_category;
	}

	@Override
	public int getIcon() {
		return R.drawable.newfile;
	}

	@Override
	public boolean canHandleIt(CommandParamProvider provider) {
		// The visibility check comes first, so the window type is read only when the category list
		// is showing.
		if ( !provider.getParam().isCategoryListVisible() )
			return false;

		return provider.getWindowType() == 4;
	}

}
