/*
 * State a screen exposes so that commands can decide their visibility. CommandBar.update hands it
 * to each command's canHandleIt.
 */
package org.welsalor.fmbase.cmd;

import java.io.File;

public interface CommandParamProvider {
    boolean isBrowseMode();

    boolean isEditMode();

    boolean isInErrorMode();

    boolean isGetContent();

    boolean isCurrentDirectoryRoot();

    boolean isCurrentDirectoryEmpty();

    int getWindowType();

    CommandParam getParam();

    boolean isAllMarked();

    boolean isSearchMode();

    File getCurrentDirectory();
}
