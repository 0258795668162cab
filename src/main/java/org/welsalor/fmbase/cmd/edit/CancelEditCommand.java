/*
 * Command with id CMD_CANCEL_EDIT, visible only in edit mode and never in error mode.
 */
package org.welsalor.fmbase.cmd.edit;

import org.welsalor.fmbase.R;
import org.welsalor.fmbase.cmd.Command;
import org.welsalor.fmbase.cmd.CommandParamProvider;

public class CancelEditCommand extends Command {
    @Override
    public int getName() {
        return R.string.cancle;
    }

    @Override
    public int getIcon() {
        return R.drawable.cancel;
    }


    /**
     * Only edit mode and the error check decide this, so read-only views still show it.
     */
    @Override
    public boolean canHandleIt(CommandParamProvider provider) {
        if (!super.canHandleIt(provider))
            return false;
        if (provider.isEditMode())
            return true;
        return false;
    }

    @Override
    public int getId() {
        return CMD_CANCEL_EDIT;
    }

}
