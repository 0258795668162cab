/*
 * The overflow entry that CommandBar inserts on its own when more than five commands are visible.
 * Its id opens the popup instead of reaching the handler.
 */
package org.welsalor.fmbase.cmd;

import org.welsalor.fmbase.R;

public class MoreCommand extends Command {
    /**
     * -1 lies outside the 100 to 124 command ids.
     */
    public static final int ID = -1;

    @Override
    public int getIcon() {
        return R.drawable.more;
    }

    @Override
    public int getName() {
        return R.string.more;
    }

    @Override
    public int getId() {
        return ID;
    }

    @Override
    public boolean canHandleIt(CommandParamProvider provider) {
        return true;
    }
}
