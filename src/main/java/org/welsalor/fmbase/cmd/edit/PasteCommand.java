/*
 * Paste command, shown outside edit mode in a known current directory when the shared clipboard
 * holds valid data for operation 1 or 2. It is hidden if paste is disabled, the view is read-only
 * or error mode is on.
 */
package org.welsalor.fmbase.cmd.edit;

import org.welsalor.fmbase.FileClipBoard;
import org.welsalor.fmbase.R;
import org.welsalor.fmbase.cmd.Command;
import org.welsalor.fmbase.cmd.CommandParamProvider;

public class PasteCommand extends Command {
    @Override
    public int getName() {
        return R.string.menu_paste;
    }

    @Override
    public int getIcon() {
        return R.drawable.paste;
    }

    @Override
    public boolean canHandleIt(CommandParamProvider provider) {
        if(provider.getParam().disablePaste)
            return false;
        if (!super.canHandleIt(provider))
            return false;

        if (provider.getParam().isReadOnly)
            return false;
        if (provider.isEditMode())
            return false;
        // A null current directory hides it.
        if (provider.getCurrentDirectory() == null)
            return false;
        FileClipBoard cb = FileClipBoard.getInstance();
        if (!cb.hasValidData()) {
            return false;
        }
        // Only operation values 1 and 2 pass; any other value hides the command.
        if (cb.getOperation() == 1) {

        } else if (cb.getOperation() == 2) {

        } else {
            return false;
        }
        return true;
    }

    @Override
    public int getId() {
        return CMD_PASTE;
    }
}
