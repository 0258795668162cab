/*
 * Bookmark browser that adds encode and move-to-hidden-folder actions to each non-faked file's
 * context menu. Encoding runs a BasicEncoder on the single file and refreshes when done; moving
 * puts the file alone on the clipboard and requests the file action with request code 2, targeting
 * the hidden folder. onActivityResult refreshes the listing and notifies the media scanner about
 * the moved file on success. The listing leaves out files the DAO reports as encode-faked.
 */
package org.welsalor.pfbw.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.shehabic.droppy.DroppyMenuPopup;

import java.io.File;

import org.welsalor.base.ActivityHelper;
import org.welsalor.base.activity.base.ActivityWrapper;
import org.welsalor.fmbase.FMBaseActivityHelper;
import org.welsalor.fmbase.activity.BookmarkFileBrowser;
import org.welsalor.fmbase.adapter.FileItem;
import org.welsalor.fmbase.util.FileUtil;
import org.welsalor.pfbw.R;
import org.welsalor.pfbw.core.BasicEncoder;
import org.welsalor.pfbw.core.PFBWActivityHelper;
import org.welsalor.pfbw.core.PFBWConfig;
import org.welsalor.pfbw.dao.FakeFilesDao;

public class PFBWBookmarkFileBrowser extends BookmarkFileBrowser {
  @Override
  protected ActivityWrapper createWrapper() {
    return new BookmarkFileBrowserWrapper(this) {
      // Remembered between the move request and its result so the media scanner can be told which
      // file moved.
      private File mMovedFile;

      private static final int MENU_MOVE_TO_HIDDEN_DIR = 300;
      private static final int MENU_ENCODE = 301;

      @Override
      protected boolean onCreateContextMenu(DroppyMenuPopup.Builder builder, final int position) {
        final FileItem item = (FileItem) mFileList.getAdapter().getItem(position);
        if (!isEditMode() && mFileList.getAdapter() != null) {
          // Faked files get neither item; the hide item also needs hide mode on. The parent's
          // items follow in either case.
          if (!FakeFilesDao.me().isFaked(item.getFile().getAbsolutePath())) {
            addContextMenu(builder, MENU_ENCODE, R.drawable.eye_hidden_small, R.string.encode_menu);

            if (PFBWActivityHelper.me().isEnableHideMode()) {
              addContextMenu(builder, MENU_MOVE_TO_HIDDEN_DIR, R.drawable.eye_hidden_small, R.string.move_to_hidden_dir_menu);
            }
          }
        }

        super.onCreateContextMenu(builder, position);
        return true;
      }

      @Override
      protected void onClickContextMenu(int id) {
        if (id == MENU_MOVE_TO_HIDDEN_DIR && FMBaseActivityHelper.me().isEnableHideMode()) {
          final FileItem item = (FileItem) mFileList.getAdapter().getItem(mCurrentSelectPos);
          updateLastSelectPos();
          mMovedFile = item.getFile();
          // The clipboard is cleared first so only this file is moved; request code 2 must match
          // the check in onActivityResult.
          mFileClipBoard.clear();
          mFileClipBoard.addFile(mMovedFile);
          mFileClipBoard.setOperation(2);

          // move the file into the hidden directory
          Bundle bundle = new Bundle();
          bundle.putInt("request_code", 2);
          bundle.putString("destination", PFBWConfig.me().getHiddenDir().getAbsolutePath());
          callFileManDoAction(bundle, 2);

          ActivityHelper.me().logEvent("hide_file", "from", "category");
        } else if (id == MENU_ENCODE) {
          ActivityHelper.me().logEvent("encode_file", "from", "cmd");
          final FileItem item = (FileItem) mFileList.getAdapter().getItem(mCurrentSelectPos);
          BasicEncoder encoder = new BasicEncoder(this, item.getFile()) {
            protected void onEncodeFinished() {
              super.onEncodeFinished();
              refreshContent();
            }
          };
          encoder.encode();
        }

        // The parent also sees every id, including these two.
        super.onClickContextMenu(id);
      }

      @Override
      public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
          if (resultCode == Activity.RESULT_OK) {
            refreshContent();
            FileUtil.notifyMediaScanner(getApplicationContext(), mMovedFile);
          }
        }
      }

      @Override
      protected boolean acceptFile(File file) {
        // Uses isEncodeFaked, not isFaked, so this filter differs from the check used for the menu
        // items.
        return !FakeFilesDao.me().isEncodeFaked(file.getAbsolutePath());
      }
    };
  }
}
