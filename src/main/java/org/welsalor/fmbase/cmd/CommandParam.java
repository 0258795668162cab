/*
 * Mutable flags describing the current view. CommandParamProvider.getParam returns them and each
 * command's canHandleIt reads them. The disable flags and isReadOnly hide commands when true;
 * isReadOnly alone hides compress, cut, delete, edit, new and paste.
 */
package org.welsalor.fmbase.cmd;

public class CommandParam {
    public boolean disableNew;
    public boolean disablePaste;
    public boolean disableCut;
    public boolean disableCopy;
    public boolean disableDelete;
    public boolean disableSearch;
    public boolean disableCompress;
    public boolean disableRename;
    public boolean disableShare;
    public boolean disableMenu;
    public boolean enableEncode;
    public boolean enableDecode;
    public boolean isReadOnly;
    public boolean disableSort;
    public boolean enableGoHomeDirectory;
    public boolean enableBack;

    /**
     * Read by EditCommand, which stays hidden while this is true.
     */
    private boolean categoryListVisible;

    public boolean isCategoryListVisible() {
        return categoryListVisible;
    }

    public void setCategoryListVisible(boolean categoryListVisible) {
        this.categoryListVisible = categoryListVisible;
    }
}
