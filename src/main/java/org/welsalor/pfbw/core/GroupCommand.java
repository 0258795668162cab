/*
 * Group menu command with the category icon and the CMD_GROUP id; it keeps Command's own
 * canHandleIt.
 */
package org.welsalor.pfbw.core;

import org.welsalor.fmbase.cmd.Command;
import org.welsalor.pfbw.R;

public class GroupCommand extends Command {

	@Override
	public int getName() {
		return R.string.cmd_group;
	}

	@Override
	public int getIcon() {
		return R.drawable.category;
	}

	@Override
	public int getId() {
		return CMD_GROUP;
	}
}
