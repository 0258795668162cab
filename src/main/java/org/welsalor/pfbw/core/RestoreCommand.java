/*
 * A menu command that offers restore only in the encode view, with edit mode on and a non-empty
 * clipboard. The window type is checked first, so the clipboard is only consulted inside that
 * view.
 */
package org.welsalor.pfbw.core;

import org.welsalor.fmbase.FileClipBoard;
import org.welsalor.fmbase.cmd.Command;
import org.welsalor.fmbase.cmd.CommandParamProvider;
import org.welsalor.pfbw.R;

public class RestoreCommand extends Command {

    @Override
    public int getName() {
        return R.string.restore;
    }

    @Override
    public int getIcon() {
        return R.drawable.eye_hidden;
    }

    @Override
    public boolean canHandleIt(CommandParamProvider param) {
        int type = param.getWindowType();
        if ( type != PFBWConst.VIEW_TYPE_ENCODE ) {
            return false;
        }
        FileClipBoard cb = FileClipBoard.getInstance();
        return param.isEditMode() && !cb.isEmpty();

    }

    public int getId() {
        return CMD_RESTORE;
    }

}
