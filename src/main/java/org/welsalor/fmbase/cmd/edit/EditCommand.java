/*
 * Command with id CMD_EDIT, shown outside edit mode in a writable, non-empty directory. It is
 * hidden while the category list shows, in get-content mode and in error mode.
 */
package org.welsalor.fmbase.cmd.edit;

import org.welsalor.fmbase.R;
import org.welsalor.fmbase.cmd.Command;
import org.welsalor.fmbase.cmd.CommandParamProvider;

public class EditCommand extends Command {
    @Override
    public int getName() {
        return R.string.menu_edit;
    }

    @Override
    public int getIcon() {
        return R.drawable.edit;
    }


    @Override
    public boolean canHandleIt(CommandParamProvider provider) {
        if (!super.canHandleIt(provider))
            return false;

        if (provider.getParam().isReadOnly)
            return false;

        if(provider.getParam().isCategoryListVisible())
            return false;

        if (provider.isCurrentDirectoryEmpty())
            return false;

        // Edit and CancelEdit never show together: this one needs edit mode off and CancelEdit
        // needs it on.
        if (provider.isEditMode())
            return false;

        if (provider.isGetContent())
            return false;

        return true;
    }

    @Override
    public int getId() {
        return CMD_EDIT;
    }

}
