/*
 * Copy command, shown in edit mode when the shared clipboard is not empty, outside error mode,
 * unless copy is disabled. Unlike cut and compress, it does not check isReadOnly.
 */
package org.welsalor.fmbase.cmd.edit;

import org.welsalor.fmbase.FileClipBoard;
import org.welsalor.fmbase.R;
import org.welsalor.fmbase.cmd.Command;
import org.welsalor.fmbase.cmd.CommandParamProvider;

public class CopyCommand extends Command {
    @Override
    public int getName() {
        return R.string.menu_copy;
    }

    @Override
    public int getIcon() {
        return R.drawable.copy;
    }

    @Override
    public boolean canHandleIt(CommandParamProvider provider) {
        if (!super.canHandleIt(provider))
            return false;

        if (provider.getParam().disableCopy)
            return false;

        // An empty clipboard hides it even in edit mode.
        FileClipBoard cb = FileClipBoard.getInstance();
        if (!provider.isEditMode() || cb.isEmpty()) {
            return false;
        }
        return true;
    }

    @Override
    public int getId() {
        return CMD_COPY;
    }

}
