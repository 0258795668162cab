/*
 * Cut command, shown in edit mode when the shared clipboard is not empty and outside error mode.
 * It is hidden for read-only views and when cut is disabled.
 */
package org.welsalor.fmbase.cmd.edit;

import org.welsalor.fmbase.FileClipBoard;
import org.welsalor.fmbase.R;
import org.welsalor.fmbase.cmd.Command;
import org.welsalor.fmbase.cmd.CommandParamProvider;

public class CutCommand extends Command {
    @Override
    public int getName() {
        return R.string.menu_cut;
    }

    @Override
    public int getIcon() {
        return R.drawable.cut;
    }

    @Override
    public boolean canHandleIt(CommandParamProvider provider) {
        if (!super.canHandleIt(provider))
            return false;

        // Cut is hidden by read-only views as well as by its own disable flag.
        if (provider.getParam().isReadOnly || provider.getParam().disableCut)
            return false;

        FileClipBoard cb = FileClipBoard.getInstance();
        if (!provider.isEditMode() || cb.isEmpty()) {
            return false;
        }
        return true;
    }

    @Override
    public int getId() {
        return CMD_CUT;
    }

}
