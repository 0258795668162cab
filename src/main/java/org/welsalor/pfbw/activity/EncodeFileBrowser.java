/*
 * Shows a virtual file browser over the files FakeFilesDao reports as encode targets, with almost
 * every file command switched off and decoding added. Decoding starts in one of two ways: a single
 * file's context menu starts a BasicDecoder, and the command bar starts a ClipboardDecoder. When
 * either finishes, the list is reloaded and the view returns to browse mode. Reloading depends on
 * a flag in PFBWConfig, which needRefresh reads and setRefreshed clears.
 */
package org.welsalor.pfbw.activity;

import android.app.Activity;
import android.os.Bundle;

import com.shehabic.droppy.DroppyMenuPopup;

import java.util.List;

import org.welsalor.base.ActivityHelper;
import org.welsalor.base.activity.base.ActivityWrapper;
import org.welsalor.fmbase.activity.VirtualFileBrowser;
import org.welsalor.fmbase.adapter.FileItem;
import org.welsalor.fmbase.cmd.Command;
import org.welsalor.fmbase.cmd.CommandParam;
import org.welsalor.pfbw.R;
import org.welsalor.pfbw.core.BasicDecoder;
import org.welsalor.pfbw.core.ClipboardDecoder;
import org.welsalor.pfbw.core.DecodeCommand;
import org.welsalor.pfbw.core.PFBWConfig;
import org.welsalor.pfbw.core.PFBWConst;
import org.welsalor.pfbw.dao.FakeFilesDao;

public class EncodeFileBrowser extends VirtualFileBrowser {
    @Override
    protected ActivityWrapper createWrapper() {
        return new EncodeFileBrowserWrapper(this);
    }

    /**
     * Holds all of the screen's behaviour; createWrapper builds it around the outer activity.
     */
    class EncodeFileBrowserWrapper extends VirtualFileBrowserWrapper {
        /**
         * onClickContextMenu compares against this id to tell decode apart from the menu entries
         * the base class adds.
         */
        private static final int MENU_DECODE = 125;

        public EncodeFileBrowserWrapper(Activity activity) {
            super(activity);
        }

        @Override
        public void onPostCreate(Bundle savedInstanceState) {
            super.onPostCreate(savedInstanceState);
        }

        @Override
        protected boolean isShowPath() {
            // The path is shown only while the browser is in search mode.
            return isSearchMode();
        }

        @Override
        protected boolean onCreateContextMenu(DroppyMenuPopup.Builder builder, int position) {
            // Decode is offered only when the tapped item is a regular file, so directories get
            // only the base entries. The decode entry is added before the base class adds its own.
            if (((FileItem) mFileList.getAdapter().getItem(position)).getFile().isFile()) {
                addContextMenu(builder, MENU_DECODE, R.drawable.eye_small, R.string.decode_file);
            }
            super.onCreateContextMenu(builder, position);
            // Returns true whether or not the decode entry was added.
            return true;
        }

        @Override
        protected void onClickContextMenu(int menu) {
            if (menu == MENU_DECODE) {
                // The item is read at mCurrentSelectPos before updateLastSelectPos records the
                // selection.
                final FileItem item = (FileItem) mFileList.getAdapter().getItem(mCurrentSelectPos);
                updateLastSelectPos();
                new BasicDecoder(this, item.getFile()) {
                    @Override
                    protected void onDecodeFinished() {
                        super.onDecodeFinished();
                        // The qualified this reaches the wrapper from inside the anonymous decoder
                        // subclass. The list is reloaded first, then the view returns to browse
                        // mode.
                        EncodeFileBrowserWrapper.this.refreshContent();
                        EncodeFileBrowserWrapper.this.gotoBrowseMode(true);
                    }
                }.decode();
            } else {
                super.onClickContextMenu(menu);
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Logs one event each time the screen is created, tagged with type encode.
            ActivityHelper.me().logEvent("entry_type", "type", "encode");
        }

        @Override
        protected int getEmptyContentMsg() {
            // At the root the message names encode files specifically; inside a folder the base
            // message is used.
            if (mIsInRoot) {
                return R.string.no_encode_file;
            } else {
                return super.getEmptyContentMsg();
            }
        }

        @Override
        protected int getWindowTextRes() {
            return R.string.bookmark_window;
        }

        @Override
        protected List<String> getContent() {
            // Builds the listing from the DAO cursor; getFilePathIndex tells which column holds
            // each path.
            return fileContentFromCursor(FakeFilesDao.me().getAllEncodeIsTarget());
        }

        @Override
        protected boolean needRefresh() {
            // Works with setRefreshed as a pair: a raised flag triggers a reload, and clearing it
            // stops repeat reloads.
            return PFBWConfig.me().isRefreshEncode();
        }

        @Override
        protected void setRefreshed() {
            PFBWConfig.me().setRefreshEncode(false);
        }

        @Override
        protected void onBookmarkRemoved() {
            // Reloads the listing so the removed entry disappears.
            browseContent(true);
        }

        @Override
        public CommandParam getParam() {
            // Replaces mCommandParam with the base result, then disables every edit command and
            // encoding, leaving decode as the only enabled action.
            mCommandParam = super.getParam();
            mCommandParam.disableCompress = true;
            mCommandParam.disableCut = true;
            mCommandParam.disableCopy = true;
            mCommandParam.disableRename = true;
            mCommandParam.disablePaste = true;
            mCommandParam.disableNew = true;
            mCommandParam.disableShare = true;
            mCommandParam.disableSort = true;
            mCommandParam.disableSearch = true;
            mCommandParam.enableEncode = false;
            mCommandParam.enableDecode = true;
            return mCommandParam;
        }

        @Override
        protected void addMoreEditCommands() {
            super.addMoreEditCommands();
            // Adds the decode button to the command bar; doCommand handles its command.
            mCommandBar.addCommand(new DecodeCommand());
        }

        @Override
        public void doCommand(int command) {
            // 120: decode command from the command bar
            if (command == Command.CMD_DECODE) {
                // Unlike the context-menu path, this decoder is built with null in place of a
                // file. It finishes the same way, with a reload and a return to browse mode.
                new ClipboardDecoder(this, null) {
                    @Override
                    protected void onDecodeFinished() {
                        super.onDecodeFinished();
                        EncodeFileBrowserWrapper.this.refreshContent();
                        EncodeFileBrowserWrapper.this.gotoBrowseMode(true);
                    }
                }.decode();
            } else {
                super.doCommand(command);
            }
        }

        @Override
        protected int getFilePathIndex() {
            // Tells the base browser which cursor column holds the file path.
            return PFBWConst.INDEX_FF_FAKE_PATH;
        }

        @Override
        protected int getFromType() {
            return 5;
        }

        @Override
        public int getWindowType() {
            return 5;
        }

        @Override
        public boolean ignoreRestart() {
            return true;
        }

        @Override
        public boolean isEnableLocation() {
            return false;
        }

        @Override
        protected boolean isShowSize() {
            // File sizes are hidden while times are shown.
            return false;
        }

        @Override
        protected boolean isShowTime() {
            return true;
        }
    }
}
