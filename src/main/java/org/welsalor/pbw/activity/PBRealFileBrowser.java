/*
 * Extends the real-file browser with a private directory whose listing is built from the
 * FakeFilesDao database rather than from the disk. browseContent sends any visit to the private
 * directory to browseContentHelper, first asking for a password when one is set and the user is
 * not logged in. Returning to the real root clears the private flag and may log the user out. The
 * mIsInPrivateDir flag is set by the helper and cleared at the root. It steers acceptFile and
 * switches the command set in getParam. Decoding from the command bar or from the context menu
 * reloads the listing and goes back to browse mode.
 */
package org.welsalor.pbw.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;

import com.shehabic.droppy.DroppyMenuPopup;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import org.welsalor.base.ActivityHelper;
import org.welsalor.base.Config;
import org.welsalor.base.activity.base.ActivityWrapper;
import org.welsalor.fmbase.FileClipBoard;
import org.welsalor.fmbase.adapter.FileItem;
import org.welsalor.fmbase.cmd.Command;
import org.welsalor.fmbase.cmd.CommandParam;
import org.welsalor.fmbase.cmd.others.GoHomeDirectoryCommand;
import org.welsalor.fmbase.util.FileComparator;
import org.welsalor.fmbase.util.FileComparatorFactory;
import org.welsalor.fmbase.util.FileUtil;
import org.welsalor.pbw.R;
import org.welsalor.pbw.core.PBWConfig;
import org.welsalor.pfbw.activity.PFBWRealFileBrowser;
import org.welsalor.pfbw.core.BasicDecoder;
import org.welsalor.pfbw.core.ClipboardDecoder;
import org.welsalor.pfbw.core.PFBWActivityHelper;
import org.welsalor.pfbw.core.PFBWConst;
import org.welsalor.pfbw.dao.FakeFilesDao;
import org.welsalor.pfbw.dao.FakeGroupDao;

public class PBRealFileBrowser extends PFBWRealFileBrowser {
    /**
     * Every override below compares paths with equalsIgnoreCase on absolute paths, so a case
     * difference alone never separates the private directory from the current one.
     */
    public class PBRealFileBrowserWrapper extends PFBWRealFileBrowserWrapper {
        public PBRealFileBrowserWrapper(Activity activity) {
            super(activity);
        }

        @Override
        protected void beforeAddDirList(ArrayList<FileItem> alist) {
            // Only the root listing can receive the extra private-directory entry, and mock mode
            // never gets one.
            if (mCurDir != null
                    && mCurDir.getAbsolutePath().equalsIgnoreCase(
                            getRootDir().getAbsolutePath())) {
                if (PBWConfig.me().isMockMode())
                    return;

                // The private directory is inserted at index 0, ahead of the sorted entries, only
                // when a subclass's supportPrivateDir returns true, edit mode is off, and
                // "setting_private_dir_top" (default true) is on.
                if (supportPrivateDir()
                    && !isEditMode()
                    && Config.me().getBoolean(
                        "setting_private_dir_top", true)) {
                    alist.add(
                        0,
                        FileUtil.createFileItem(getActivity(),
                            PBWConfig.me().getPrivateDir()));
                }
            }
        }

        @Override
        protected boolean acceptFile(File file) {
            // Rows in the private view come straight from the database, so no filtering applies
            // there.
            if (mIsInPrivateDir) {
                return true;
            }
            String path = file.getAbsolutePath();
            // Paths recorded as encoded fakes are kept out of the ordinary disk listing.
            if (FakeFilesDao.me().isEncodeFaked(path)) {
                return false;
            }

            if (file.getAbsolutePath().equalsIgnoreCase(
                    PBWConfig.me().getPrivateDir().getAbsolutePath())) {
                // The private directory appears as an ordinary row only when it is not pinned to
                // the top and edit mode is off. With the default setting of true it is hidden
                // here, so it never shows twice alongside the pinned entry.
                return !Config.me().getBoolean(
                        "setting_private_dir_top", true)
                        && !isEditMode();
            } else {
                return super.acceptFile(file);
            }
        }

        @Override
        protected void gotoBrowseMode(boolean createNew) {
            // At the private root, the parent's switch back to browse mode is bypassed. Instead
            // the mode is initialised here and browseContent rebuilds the list from the database.
            if (!isCurrentPrivateDirectoryRoot()) {
                super.gotoBrowseMode(createNew);
            } else {
                initBrowseMode(createNew);
                browseContent(true);
            }
        }

        @Override
        protected Map<String, String> getOpenParams() {
            Map<String, String> param = super.getOpenParams();
            // Overwrites any "view_type" value the parent supplied.
            param.put("view_type", String.valueOf(PFBWConst.VIEW_TYPE_SINGLE));
            return param;
        }

        @Override
        protected void onCancelEdit() {
            // At the real root, the force flag is set before the parent cancels edit mode, so it
            // is already in place while super.onCancelEdit runs.
            if (isCurrentDirectoryRoot())
                mForceBrowseDirContent = true;
            super.onCancelEdit();
        }

        @Override
        public void doCommand(int id) {
            if (id == Command.CMD_EDIT && isCurrentPrivateDirectoryRoot()) {
                // Tagging the request with 5 matters to browseContentHelper, which skips sorting
                // only for request 2. An edit started here therefore still shows the sorted order.
                mEditRequestFrom = 5;
                gotoEditMode();
            } else if (id == Command.CMD_HOME) {
                // Home always means the real root of this browser, whatever the current directory
                // is.
                browseDirContent(getRootDir(), true, true);
            } else if (id == Command.CMD_DECODE) {
                ActivityHelper.me().logEvent("decode_file", "from",
                        "cmd");
                // The clipboard decoder gets no single file. When decoding finishes, the listing
                // is rebuilt and the browser returns to browse mode.
                new ClipboardDecoder(this, null) {
                    @Override
                    protected void onDecodeFinished() {
                        super.onDecodeFinished();
                        PBRealFileBrowserWrapper.this.refreshContent();
                        PBRealFileBrowserWrapper.this.gotoBrowseMode(true);
                    }
                }.decode();
            } else {
                super.doCommand(id);
            }
        }

        @Override
        protected void browseContent(boolean createNewListAdapter) {
            if (isCurrentPrivateDirectoryRoot()) {
                // A password is requested only when private mode is off, a password exists, the
                // user is not logged in, and the browser has not already entered the private view.
                // Once inside, mIsInPrivateDir skips the prompt on later refreshes.
                if (!Config.me().isPrivateMode() && Config.me().isPasswordSet()
                        && !Config.me().isLogin() && !mIsInPrivateDir) {
                    // On success the list is built with a new adapter. On failure handleOnBack
                    // leaves the private directory.
                    requestInputPassword(true, success -> {
                        if (success) {
                            browseContentHelper(true);
                        } else {
                            handleOnBack();
                        }
                    });
                } else {
                    browseContentHelper(createNewListAdapter);
                }
            } else {
                if (isCurrentDirectoryRoot()) {
                    // Reaching the real root clears the private flag. Unless the private mode is
                    // weak or mock mode is on, it also logs out, so the next entry to the private
                    // directory asks for the password again.
                    mIsInPrivateDir = false;
                    if (!PBWConfig.me().isPrivateWeak()
                            && !PBWConfig.me().isMockMode()) {
                        Config.me().setLogin(false);
                    }
                }
                super.browseContent(createNewListAdapter);
            }
        }

        protected void browseContentHelper(boolean createNewListAdapter) {
            // The flag is set before the query, so getParam and acceptFile already treat the view
            // as private even if the cursor is null.
            mIsInPrivateDir = true;
            clearFileContent();

            Cursor cursor = FakeFilesDao.me().getAllEncodeIsTarget();
            // With a null cursor the content stays cleared and showContent is not called.
            if (cursor == null)
                return;
            ArrayList<FileItem> dirList = new ArrayList<FileItem>();
            ArrayList<FileItem> fileList = new ArrayList<FileItem>();
            while (cursor.moveToNext()) {
                // The path is read from the column given by getFilePathIndex (2 here), which
                // subclasses can override.
                File file = new File(cursor.getString(getFilePathIndex()));
                Drawable icon = FileUtil.getDefaultIconForFile(getActivity(),
                        file);
                FileItem fileItem = new FileItem(icon, file,
                        FileUtil.getFileTypeString(getActivity(), file));
                // Directories and files are kept in separate lists and added in that order, so
                // folders always come before files.
                if (file.isDirectory())
                    dirList.add(fileItem);
                else
                    fileList.add(fileItem);
            }
            cursor.close();
            // Sorting is skipped only in edit mode with request 2. A null comparator leaves the
            // rows in database order.
            if (!isEditMode() || mEditRequestFrom != 2) {
                FileComparator comparator = FileComparatorFactory
                        .createComparator(getActivity(),
                                mSortBy, mAscending);
                if (comparator != null) {
                    Collections.sort(dirList, comparator);
                    Collections.sort(fileList, comparator);
                }
            }
            addFileContent(dirList);
            addFileContent(fileList);

            // The adapter is shown only when a new one was requested. The item click listener is
            // reset to browse mode either way.
            if (createNewListAdapter)
                showContent();
            mFileList.setOnItemClickListener(mBrowseModeFileListItemClickListener);
        }

        protected int getFilePathIndex() {
            return 2;
        }

        /**
         * Returning true in a subclass enables the pinned private-directory entry at the root.
         */
        protected boolean supportPrivateDir() {
            return false;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode,
                                     final Intent data) {

            // REQUEST_LOGIN (400) is handled here rather than in the parent. An OK result shows
            // the private listing; any other result backs out.
            if (requestCode == REQUEST_LOGIN) {
                if (resultCode == Activity.RESULT_OK) {
                    browseContentHelper(true);
                } else {
                    handleOnBack();
                }

            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }

        @Override
        protected boolean supportHiddenMode() {
            return false;
        }

        @Override
        protected int getEmptyContentMsg() {
            // An empty private view shows its own message instead of the parent's empty-folder
            // text.
            if (isCurrentPrivateDirectoryRoot())
                return R.string.no_encode_file;
            else
                return super.getEmptyContentMsg();
        }

        @Override
        protected boolean onCreateContextMenu(DroppyMenuPopup.Builder builder,
                                              int pos) {
            FileItem selectedItem = (FileItem) mFileList.getAdapter()
                    .getItem(pos);
            // The private directory row gets no context menu; returning false signals that.
            if (selectedItem.getFile().getAbsolutePath()
                    .equalsIgnoreCase(PBWConfig.me().getPrivateDir().getAbsolutePath()))
                return false;

            if (FakeFilesDao.me().isEncodeFaked(
                    selectedItem.getFile().getAbsolutePath())) {
                // An encoded entry whose file still exists can be decoded. If the file is gone,
                // only a delete item (id 0) is offered, and that delete drops the stale record.
                if (selectedItem.getFile().exists())
                    addContextMenu(builder, MENU_DECODE,
                            R.drawable.eye_hidden_small, R.string.decode_file);
                else
                    addContextMenu(builder, 0,
                            R.drawable.red_circle_delete, R.string.delete);
                // Groups can be set only on existing entries that are not directories.
                if (selectedItem.getFile().exists() && !selectedItem.getFile().isDirectory())
                    addContextMenu(builder, MENU_GROUP, R.drawable.file_small, R.string.set_fake_group);
            }

            // The parent's items are appended after the ones added above.
            super.onCreateContextMenu(builder, pos);
            return true;
        }

        @Override
        protected void onClickContextMenu(int which) {
            if (which == MENU_DECODE) {
                ActivityHelper.me().logEvent("decode_file", "from",
                        "menu");
                FileItem item = (FileItem) mFileList.getAdapter().getItem(
                        mCurrentSelectPos);
                updateLastSelectPos();
                // Decodes only the selected entry. On finish the list is rebuilt and browse mode
                // restored, the same as the clipboard path.
                new BasicDecoder(this, item.getFile()) {
                    @Override
                    protected void onDecodeFinished() {
                        super.onDecodeFinished();
                        PBRealFileBrowserWrapper.this.refreshContent();
                        PBRealFileBrowserWrapper.this.gotoBrowseMode(true);
                    }
                }.decode();
            } else if (which == 0) {
                // Id 0 matches the delete item added above for encoded entries.
                updateLastSelectPos();
                FileItem selectedItem = (FileItem) mFileList.getAdapter()
                        .getItem(mCurrentSelectPos);
                // An existing file goes through the normal delete flow. A missing one has its
                // database record removed by fake path, typed files are re-synced, and the list is
                // rebuilt.
                if (selectedItem.getFile().exists()) {
                    mHelper.onDelete(selectedItem.getFile());
                } else {
                    FakeFilesDao.me().deleteByFakePath(
                            selectedItem.getFile().getAbsolutePath());
                    PFBWActivityHelper.me().syncTypedFiles();
                    refreshContent();
                    gotoBrowseMode(true);
                }
            } else if (which == MENU_GROUP) {
                updateLastSelectPos();
                final FileItem selectedItem = (FileItem) mFileList.getAdapter()
                        .getItem(mCurrentSelectPos);
                // The group cursor is handed to the activity's managed-cursor lifecycle. The
                // chosen row id becomes the file's group in FakeFilesDao.
                Cursor cur = FakeGroupDao.me().getAllGroup();
                startManagingCursor(cur);
                ActivityHelper.me().showSingleChoiceDialog(getActivity(), getString(R.string.set_fake_group),
                        -1, cur, 0, -1L,
                        1, new ActivityHelper.OnSingleChoiceSelectedListener() {
                            @Override
                            public void onSelected(int which, long id, String value) {
                                FakeFilesDao.me().updateGroup(selectedItem.getFile().getAbsolutePath(),
                                        id);
                                ActivityWrapper.toastShort(R.string.set_fake_group_success);
                            }
                        }, false);
            } else
                super.onClickContextMenu(which);
        }

        @Override
        public boolean onContextItemSelected(MenuItem item) {
            return super.onContextItemSelected(item);
        }

        @Override
        protected boolean onLocationBackToRoot() {
            if (isCurrentPrivateDirectoryRoot()) {
                // At the private root the parent handles the step back. Anywhere else the browser
                // jumps to the root, rebuilds, and reports the event as handled.
                return super.onLocationBackToRoot();
            } else {
                mCurDir = getRootDir();
                browseContent(true);
                return true;
            }
        }

        @Override
        protected void onWindowShow() {
            // The refresh flag is raised by the settings screen when the private directory name or
            // the pin option changes. refreshContent clears it again.
            if (PBWConfig.me().isRefreshEncode()) {
                refreshContent();
            }
        }

        protected boolean isCurrentPrivateDirectoryRoot() {
            // A null current directory counts as not being in the private directory.
            return mCurDir != null
                    && mCurDir.getAbsolutePath().equalsIgnoreCase(
                            PBWConfig.me().getPrivateDir().getAbsolutePath());
        }

        @Override
        protected void refreshContent() {
            browseContent(true);
            // The flag is cleared after the rebuild, so a set flag causes exactly one refresh in
            // onWindowShow.
            PBWConfig.me().setRefreshEncode(false);
        }

        @Override
        protected void addMoreNavigateCommands() {
            super.addMoreNavigateCommands();
            mCommandBar.addCommand(new GoHomeDirectoryCommand());
        }

        @Override
        public CommandParam getParam() {
            // In the private view, edit, transfer, sort and search commands are disabled, and
            // decode plus go-home are enabled. Outside it, encode is on and decode is off.
            mCommandParam = super.getParam();
            mCommandParam.disableCompress = mIsInPrivateDir;
            mCommandParam.disableCut = mIsInPrivateDir;
            mCommandParam.disableCopy = mIsInPrivateDir;
            mCommandParam.disableRename = mIsInPrivateDir;
            mCommandParam.disablePaste = mIsInPrivateDir;
            mCommandParam.disableNew = mIsInPrivateDir;
            mCommandParam.disableShare = mIsInPrivateDir;
            mCommandParam.disableSort = mIsInPrivateDir;
            mCommandParam.disableSearch = mIsInPrivateDir;
            mCommandParam.enableEncode = !mIsInPrivateDir;
            mCommandParam.enableDecode = mIsInPrivateDir;
            mCommandParam.enableGoHomeDirectory = mIsInPrivateDir;
            mCommandParam.disableMenu = PBWConfig.me().isMockMode();

            // Encode is switched off whenever the clipboard list holds the private directory. The
            // loop stops at the first match.
            FileClipBoard clipBoard = FileClipBoard.getInstance();
            if (clipBoard.getItemsInList() != null) {
                Iterator<File> it = clipBoard.getItemsInList().iterator();
                while (it.hasNext()) {
                    if (it.next().getAbsolutePath()
                            .equalsIgnoreCase(PBWConfig.me().getPrivateDir().getAbsolutePath())) {
                        mCommandParam.enableEncode = false;
                        break;
                    }
                }
            }
            return mCommandParam;
        }

        @Override
        public boolean isCurrentDirectoryEmpty() {
            // At the private root, emptiness means no database rows were loaded, not that the
            // folder on disk is empty.
            if (isCurrentPrivateDirectoryRoot())
                return isFileContentEmpty();
            return super.isCurrentDirectoryEmpty();
        }

        /**
         * True from browseContentHelper until browseContent reaches the real root.
         */
        private boolean mIsInPrivateDir;
        private static final int REQUEST_LOGIN = 400;
        /**
         * These menu ids are distinct from 0, which the context menu uses for delete.
         */
        private static final int MENU_DECODE = 700;
        private static final int MENU_GROUP = 701;
    }
}
