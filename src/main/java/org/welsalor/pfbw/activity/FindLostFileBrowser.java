/*
 * Scans all of external storage on a background task for files whose names carry either of two
 * markers, or that the helper reports as old-version encoded, and lists them so the user can
 * restore them. browseContent runs the scan once and keeps the result in mLostFiles with
 * mIsSearchingFinished set; later calls only redraw that list. Restoring, from the context menu or
 * from the restore command, renames each file into a fixed folder and drops its path from
 * mLostFiles before the list is redrawn. Most edit commands are switched off, and thumbnails are
 * turned off from onCreate until onStop.
 */
package org.welsalor.pfbw.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnDismissListener;
import com.shehabic.droppy.DroppyMenuPopup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.welsalor.base.ActivityHelper;
import org.welsalor.base.Config;
import org.welsalor.base.activity.base.ActivityWrapper;
import org.welsalor.fmbase.FMBaseActivityHelper;
import org.welsalor.fmbase.FMBaseConfig;
import org.welsalor.fmbase.FileClipBoard;
import org.welsalor.fmbase.activity.VirtualFileBrowser;
import org.welsalor.fmbase.adapter.FileItem;
import org.welsalor.fmbase.cmd.Command;
import org.welsalor.fmbase.cmd.CommandParam;
import org.welsalor.fmbase.util.FileUtil;
import org.welsalor.fmbase.util.Log;
import org.welsalor.pfbw.R;
import org.welsalor.pfbw.core.PFBWActivityHelper;
import org.welsalor.pfbw.core.PFBWConst;
import org.welsalor.pfbw.core.RestoreCommand;
import org.welsalor.pfbw.dao.FakeFilesDao;

public class FindLostFileBrowser extends VirtualFileBrowser {
  /**
   * Counter shared by all instances and scans, appended to the generated names of old-version
   * encoded files; it starts at 1 and never resets, so names run prefix1, prefix2 and so on.
   */
  static int FILE_ID = 1;

  @Override
  protected ActivityWrapper createWrapper() {
    return new FindLostFileBrowserWrapper(this);
  }

  /**
   * Holds the scan state between browseContent calls; getContent returns mLostFiles, which stays
   * null until the background scan has finished.
   */
  class FindLostFileBrowserWrapper extends VirtualFileBrowserWrapper {
    View mFileScanView;
    TextView mFileScanMessageView;
    TextView mFileScanTitleView;
    List<String> mLostFiles;
    boolean mIsSearchingFinished;
    boolean mHasSearchResult;

    public FindLostFileBrowserWrapper(Activity activity) {
      super(activity);
    }

    @Override
    protected void setupView() {
      super.setupView();

      mFileScanView = findViewById(R.id.file_scan);
      mFileScanMessageView = (TextView)findViewById(R.id.file_scan_message);
      mFileScanTitleView = (TextView)findViewById(R.id.file_scan_title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      ActivityHelper.me().logEvent("entry_type", "type", "findlost");

      // The user's thumbnail setting is saved here and put back in onStop, so the change stays
      // local to this screen.
      oldShowThumbnail = FMBaseConfig.me().isShowThumbnail();
      FMBaseConfig.me().setShowThumbnail(false);
    }

    @Override
    protected int getEmptyContentMsg() {
      if ( mIsSearchingFinished && mHasSearchResult )
        return R.string.not_find_lost_files;
      return -1;
    }

    @Override
    protected int getWindowTextRes() {
      return R.string.find_lost_files;
    }

    @Override
    protected List<String> getContent() {
      return mLostFiles;
    }

    @Override
    protected boolean onCreateContextMenu(DroppyMenuPopup.Builder builder, final int position) {
      if ( !isEditMode() ) {
        // Only an existing regular file gets the restore item; directories and missing files get
        // no entry, yet true is returned in every case. The position is saved for
        // onClickContextMenu.
        FileItem fi = (FileItem) mFileList.getAdapter().getItem(position);
        if ( fi != null ) {
          File file = fi.getFile();
          if ( file != null && file.exists() ) {
            mCurrentSelectPos = position;
            if (file.isFile()) {
              addContextMenu(builder, ID_ENCRYPT_RESTORE,
                  R.drawable.copy_menu, R.string.restore);
            }
          } else
            Log.e("FileBrowser", "invalid file in onCreateContextMenu");

        }
      }
      return true;
    }

    /**
     * The file is renamed into the restore folder, not copied, so it leaves its old location. The
     * mkdir result is not checked. If the folder is missing, or a file of that name is already
     * there, the rename is not done and false is returned.
     */
    private boolean doRestore(File file, String name) {
      // The folder name is fixed under the external storage root, so restored files from both the
      // menu and the command land in the same place.
      File dir = new File(android.os.Environment.getExternalStorageDirectory(), "100_Restore");
      if ( !dir.exists() ) {
        dir.mkdir();
      }

      File newFile = new File(dir, name);
      return !newFile.exists() && file.renameTo(newFile);
    }

    private void restore(File file, String name) {
      if ( doRestore(file, name) ) {
        toastShort(R.string.restore_file_success);

        // Removing by case-insensitive path match and then breaking at once keeps the for-each
        // loop from stepping on after the list changed, which would throw
        // ConcurrentModificationException.
        for ( String lost : mLostFiles ) {
          if ( lost.equalsIgnoreCase(file.getAbsolutePath()) ) {
            mLostFiles.remove(lost);
            break;
          }
        }

        superBrowseContent();
      } else {
        toastShort(R.string.restore_file_failed);
      }
    }

    private static final int ID_ENCRYPT_RESTORE = 10;
    @Override
    protected void onClickContextMenu(int item) {
      if ( item == ID_ENCRYPT_RESTORE ) {
        final FileItem fi = (FileItem) mFileList.getAdapter().getItem(mCurrentSelectPos);
        mSelectedPos = mCurrentSelectPos;
        String origName = FMBaseActivityHelper.me().translateFileName(fi.getFile().getAbsolutePath());
        FileUtil.getFileNameWithoutExt(origName);
        String ext = FileUtil.getExtensionWithoutDot(origName);

        boolean needEdit = true;

        // The name is used as is only when the file is not old-version encoded and its extension
        // is not "unknown"; otherwise the user edits it first in a text dialog seeded with the
        // translated name.
        if (!PFBWActivityHelper.me().isOldVersionEncodeFile(fi.getFile().getAbsolutePath())
            && !ext.equalsIgnoreCase("unknown")) {
          needEdit = false;
        }

        if ( !needEdit ) {
          onRestoredNameReady(fi.getFile(), origName);
          return;
        }

        ActivityHelper.me().showSingleTextInputDialog(getActivity(), getString(R.string.new_name), origName,
            new ActivityHelper.OnSingleTextInputListener() {
          public void onFinishInput(String text) {
            onRestoredNameReady(fi.getFile(), text);
          }
        });
      }
    }

    private void onRestoredNameReady(final File oldFile, final String name) {
      // The tip dialog appears until it has been dismissed once: the restore runs from its dismiss
      // listener and the flag is stored there, so later restores go straight to restore.
      if ( !Config.me().getLocalBoolean("lost_files_restore_tips") ) {
        ActivityHelper.me().showHelpDialog(getActivity(), getString(R.string.tips),
            getString(R.string.restore_file_tips),
            new OnDismissListener() {
              @Override
              public void onDismiss(DialogPlus dialog) {
                restore(oldFile, name);
                Config.me().putLocalBoolean("lost_files_restore_tips", true);
              }
            },
            Gravity.CENTER);
      } else {
        restore(oldFile, name);
      }
    }

    @Override
    protected void browseContent(boolean clearSelection) {
      // After the first scan, calls only redraw the cached list; there is no rescan for the life
      // of this wrapper.
      if ( mIsSearchingFinished ) {
        superBrowseContent();
        return;
      }

      // The list is hidden and the scan panel shown while the search runs.
      getListView().setVisibility(View.GONE);
      mFileScanView.setVisibility(View.VISIBLE);

      new AsyncTask<Void, Void, List<String>>() {
        protected void onPreExecute() {
          super.onPreExecute();
          mFileScanTitleView.setText(R.string.isSearching);
        }

        // Runs off the UI thread; findLostFiles walks the whole tree below external storage into a
        // fresh list.
        protected List<String> doInBackground(Void... args) {
          File externalStorage = Environment.getExternalStorageDirectory();
          List<String> files = new ArrayList<>();
          findLostFiles(externalStorage, files);
          return files;
        }
        
        protected void onPostExecute(List<String> results) {
          super.onPostExecute(results);

          mLostFiles = results;

          mIsSearchingFinished = true;
          mFileScanMessageView.setText("");
          // With no results the scan panel stays visible, with its title switched to the not-found
          // text.
          if (mLostFiles.size() > 0) {
            mFileScanView.setVisibility(View.GONE);
            mFileScanTitleView.setVisibility(View.GONE);

            mHasSearchResult = true;
          } else {
            mFileScanTitleView.setText(R.string.not_find_lost_files);
          }

          superBrowseContent();
        }
      }.execute();
    }

    protected void superBrowseContent() {
      super.browseContent(true);
    }

    /**
     * Recursive depth-first walk: a missing, unreadable or empty directory returns at once,
     * subdirectories are descended into, and every regular file is tested.
     */
    protected void findLostFiles(File dir, List<String> list) {
      if ( !dir.exists() )
        return;

      File[] files = dir.listFiles();
      if ( files == null || files.length == 0 )
        return;

      for ( final File f : files ) {
        if ( f.isDirectory() ) {
          findLostFiles(f, list);
          continue;
        }

        final String name = f.getName();
        boolean isLostFile = false;
        // indexOf must be greater than 0, so a marker at the very start of the name does not
        // count; for example a name beginning with "%%S%%" matches only if that marker also occurs
        // later in it.
        if (name.indexOf("%%S%%") > 0) {
          isLostFile = true;
        } else if (name.indexOf("extPBext") > 0) {
          isLostFile = true;
        }

        boolean isOldVersionEncodedFile = PFBWActivityHelper.me().isOldVersionEncodeFile(f.getAbsolutePath());

        if ( isLostFile || isOldVersionEncodedFile ) {
          // Faked files are left out of the list, but an old-version encoded one still gets a
          // generated name below.
          if ( !FakeFilesDao.me().isFaked(f.getAbsolutePath()) ) {
            list.add(f.getAbsolutePath());
          }

          if ( isOldVersionEncodedFile ) {
            // Names are generated only for paths the helper reports as not yet parsed; the counter
            // advances only here.
            if (!PFBWActivityHelper.me().isFileNameParsed(f.getAbsolutePath())) {
              String fileType = org.welsalor.base.util.FileUtil.parseFileType(f);
              String newName = getString(R.string.random_file_name_prefix);
              newName += FILE_ID ++;
              if (TextUtils.isEmpty(fileType)) {
                // files of 50 MB or more with an unknown type are assumed to be videos
                int sizeInM = (int) (f.length() / 1000000);
                if (sizeInM >= 50) {
                  newName += "." + "mp4";
                } else {
                  newName += "." + "unknown";
                }
              } else {
                newName += "." + fileType;
              }
              PFBWActivityHelper.me().addParsedFileName(f.getAbsolutePath(), newName);
            }
          }
        }

        // This method runs on the background thread, so each scanned file name, matched or not, is
        // posted to the UI thread for the progress text.
        mHandler.post(new Runnable() {
          public void run() {
            mFileScanMessageView.setText(name);
          }
        });
      }
    }

    private boolean oldShowThumbnail;

    @Override
    public void onStop() {
      super.onStop();

      // Puts back the thumbnail setting saved in onCreate.
      FMBaseConfig.me().setShowThumbnail(oldShowThumbnail);
    }

    @Override
    public void onPause() {
      super.onPause();
      updateLastSelectPos();
    }

    protected boolean needRefresh() {
      return true;
    }

    protected void setRefreshed() {
    }

    protected boolean isShowSize() {
      return true;
    }

    protected boolean isShowPath() {
      return true;
    }

    protected Map<String, String> getOpenParams() {
      Map<String, String> params = super.getOpenParams();
      params.put("view_type", String.valueOf(PFBWConst.VIEW_TYPE_SINGLE));
      params.put("force_show_hidden_files", "true");
      params.put("_open_choice", "1");
      return params;
    }

    @Override
    public boolean isEnableLocation() {
      return false;
    }

    /**
     * Every listed file operation is switched off regardless of the inherited setting, and the
     * result is also kept in mCommandParam.
     */
    @Override
    public CommandParam getParam() {
      mCommandParam = super.getParam();
      mCommandParam.disableCompress = true;
      mCommandParam.disableCut = true;
      mCommandParam.disableCopy = true;
      mCommandParam.disableRename = true;
      mCommandParam.disablePaste = true;
      mCommandParam.disableNew = true;
      mCommandParam.disableShare = true;
      mCommandParam.disableSort = true;
      mCommandParam.disableDelete = true;
      mCommandParam.disableSearch = true;
      mCommandParam.enableEncode = false;
      mCommandParam.enableDecode = false;
      return mCommandParam;
    }

    @Override
    protected void addMoreEditCommands() {
      super.addMoreEditCommands();
      mCommandBar.addCommand(new RestoreCommand());
    }

    @Override
    public void doCommand(int id) {
      // restore command
      if (id == Command.CMD_RESTORE) {
        // Each clipboard file is restored under its translated name, without the prompt used by
        // the context menu. The success toast shows only when every rename succeeded.
        List<File> files = FileClipBoard.getInstance().getItemsInList();
        if (files != null) {
          boolean restored = true;
          for (File f : files) {
            // Each clipboard file that is renamed is dropped from mLostFiles with the same
            // match-and-break as restore; files that fail stay listed.
            if (doRestore(f, PFBWActivityHelper.me().translateFileName(f.getAbsolutePath()))) {
              for ( String lost : mLostFiles ) {
                if ( lost.equalsIgnoreCase(f.getAbsolutePath()) ) {
                  mLostFiles.remove(lost);
                  break;
                }
              }
            } else {
              restored = false;
            }
          }

          toastShort(restored ? R.string.restore_file_success : R.string.restore_file_failed);

          superBrowseContent();
        }
      } else {
        super.doCommand(id);
      }
    }

    @Override
    public boolean ignoreRestart() {
      return true;
    }

    @Override
    protected int getFromType() {
      return 6;
    }

    @Override
    public int getWindowType() {
      return 6;
    }
  }
}
