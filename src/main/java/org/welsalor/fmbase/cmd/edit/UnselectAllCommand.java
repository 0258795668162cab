/*
 * Unselect-all command, shown in edit mode outside error mode only when every item is marked,
 * which is exactly when SelectAllCommand hides.
 */
package org.welsalor.fmbase.cmd.edit;

import org.welsalor.fmbase.R;
import org.welsalor.fmbase.cmd.Command;
import org.welsalor.fmbase.cmd.CommandParamProvider;

public class UnselectAllCommand extends Command {
    @Override
    public int getName() {
        return R.string.btn_txt_unmarkall;
    }

    @Override
    public int getIcon() {
        return R.drawable.unselectall;
    }


    @Override
    public boolean canHandleIt(CommandParamProvider provider) {
        if (!super.canHandleIt(provider))
            return false;

        if(!provider.isEditMode())
            return false;

        // While any item is still unmarked, select-all shows instead.
        if(!provider.isAllMarked())
            return false;

        return true;
    }

    @Override
    public int getId() {
        return CMD_UNSELECT_ALL;
    }
}
