/*
 * Select-all command, shown in edit mode outside error mode while not every item is marked.
 * UnselectAllCommand requires the opposite, so at most one of the two shows.
 */
package org.welsalor.fmbase.cmd.edit;

import org.welsalor.fmbase.R;
import org.welsalor.fmbase.cmd.Command;
import org.welsalor.fmbase.cmd.CommandParamProvider;

public class SelectAllCommand extends Command {
    @Override
    public int getName() {
        return R.string.btn_txt_markall;
    }

    @Override
    public int getIcon() {
        return R.drawable.selectall2;
    }

    @Override
    public boolean canHandleIt(CommandParamProvider provider) {
        if (!super.canHandleIt(provider))
            return false;
        if(!provider.isEditMode())
            return false;
        // Once every item is marked, the unselect command takes its place.
        if (provider.isAllMarked())
            return false;
        return true;
    }

    @Override
    public int getId() {
        return CMD_SELECT_ALL;
    }
}
