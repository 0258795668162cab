/*
 * New command, shown in browse mode with a known current directory, unless the view is read-only,
 * new is disabled, or it is get-content mode.
 */
package org.welsalor.fmbase.cmd.edit;

import org.welsalor.fmbase.R;
import org.welsalor.fmbase.cmd.Command;
import org.welsalor.fmbase.cmd.CommandParamProvider;

public class NewCommand extends Command {
    @Override
    public int getName() {
        return R.string.menu_new;
    }

    @Override
    public int getIcon() {
        return R.drawable.newfile;
    }


    /**
     * Command.canHandleIt is not called, so error mode alone does not hide it. Browse mode is
     * checked first.
     */
    @Override
    public boolean canHandleIt(CommandParamProvider provider) {
        if(!provider.isBrowseMode())
            return false;

        if (provider.getParam().isReadOnly || provider.getParam().disableNew)
            return false;

        if (provider.getCurrentDirectory() == null)
            return false;

        if(provider.isGetContent())
            return false;

        return true;
    }

    @Override
    public int getId() {
        return CMD_NEW;
    }

}
