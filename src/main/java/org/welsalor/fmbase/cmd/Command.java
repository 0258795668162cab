/*
 * Base type for toolbar commands. Each subclass supplies resource ids for its icon and label, a
 * numeric id, and a canHandleIt test against the state a CommandParamProvider reports. CommandBar
 * filters its list through canHandleIt and reports clicks to the handler by id, so ids must be
 * distinct.
 */
package org.welsalor.fmbase.cmd;

public abstract class Command {
    public abstract int getIcon();

    public abstract int getName();

    public abstract int getId();

    /**
     * Default visibility test: any command is hidden while the provider is in error mode. Most
     * subclasses call this first and then add their own checks.
     */
    public boolean canHandleIt(CommandParamProvider provider) {
        if(provider.isInErrorMode())
            return false;
        return true;
    }

    /**
     * Equality is by id alone, so CommandBar.addCommand, through contains, rejects a second
     * command that has the same id.
     */
    public boolean equals(Object o) {
        Command cmd = (Command) o;
        return getId() == cmd.getId();
    }

    /**
     * Ids passed to the CommandHandler on click run from 100 to 124, which keeps them apart from
     * MoreCommand.ID.
     */
    public static final int CMD_HOME = 100;
    public static final int CMD_SEARCH = 101;
    public static final int CMD_PASTE = 102;
    public static final int CMD_NEW = 103;
    public static final int CMD_EDIT = 104;
    public static final int CMD_SELECT_ALL = 105;
    public static final int CMD_UNSELECT_ALL = 106;
    public static final int CMD_CANCEL_EDIT = 107;
    public static final int CMD_COPY = 108;
    public static final int CMD_CUT = 109;
    public static final int CMD_UP = 110;
    public static final int CMD_DELETE = 111;
    public static final int CMD_COMPRESS = 112;
    public static final int CMD_SHOW_HIS = 113;
    public static final int CMD_SHOW_BM = 114;

    public static final int CMD_SORT = 115;
    public static final int CMD_REFRESH = 116;
    public static final int CMD_NEW_CATEGORY = 117;
    public static final int CMD_CLEAR_HIS = 118;
    public static final int CMD_ENCODE = 119;
    public static final int CMD_DECODE= 120;
    public static final int CMD_MENU = 121;
    public static final int CMD_BACK = 122;
    public static final int CMD_GROUP = 123;
    public static final int CMD_RESTORE = 124;
}
