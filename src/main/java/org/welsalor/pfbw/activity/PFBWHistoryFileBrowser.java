/*
 * Gives the history browser the same encode and move-to-hidden-dir context items as the other
 * browsers, through an anonymous wrapper. Faked files get no extra items, and acceptFile keeps
 * them out of the list entirely. Encoding refreshes the list directly when it finishes. A hide
 * move sends the file through the clipboard and callFileManDoAction with request code 2, and on
 * success onActivityResult refreshes the list, rescans the moved file and shows a toast.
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
import org.welsalor.fmbase.activity.HistoryFileBrowser;
import org.welsalor.fmbase.adapter.FileItem;
import org.welsalor.fmbase.util.FileUtil;
import org.welsalor.pfbw.R;
import org.welsalor.pfbw.core.BasicEncoder;
import org.welsalor.pfbw.core.PFBWActivityHelper;
import org.welsalor.pfbw.core.PFBWConfig;
import org.welsalor.pfbw.dao.FakeFilesDao;

public class PFBWHistoryFileBrowser extends HistoryFileBrowser {
	@Override
	protected ActivityWrapper createWrapper() {
		return new HistoryFileBrowserWrapper(this) {
			
			private static final int MENU_MOVE_TO_HIDDEN_DIR = 300;
			private static final int MENU_ENCODE = 301;

			// Set when a hide move starts and read in onActivityResult.
			private File mMovedFile;

			protected boolean onCreateContextMenu(DroppyMenuPopup.Builder nav, int position) {
				FileItem item = (FileItem)mFileList.getAdapter().getItem(position);
				if (!isEditMode() && mFileList.getAdapter() != null) {
					// Only files FakeFilesDao does not mark as faked get encode, and they get hide
					// only when hide mode is on.
					if (!FakeFilesDao.me().isFaked(item.getFile().getAbsolutePath())) {
						addContextMenu(nav, MENU_ENCODE,
							R.drawable.eye_hidden_small, R.string.encode_menu);
						if (PFBWActivityHelper.me().isEnableHideMode())
							addContextMenu(nav, MENU_MOVE_TO_HIDDEN_DIR,
								R.drawable.eye_hidden_small, R.string.move_to_hidden_dir_menu);
					}
				}
				super.onCreateContextMenu(nav, position);
				return true;
			}

			@Override
			protected void onClickContextMenu(int resId) {
				if (resId == MENU_MOVE_TO_HIDDEN_DIR && FMBaseActivityHelper.me().isEnableHideMode()) {
					FileItem item = (FileItem)mFileList.getAdapter().getItem(mCurrentSelectPos);
					updateLastSelectPos();
					mMovedFile = item.getFile();
					mFileClipBoard.clear();
					mFileClipBoard.addFile(mMovedFile);
					mFileClipBoard.setOperation(2);
					Bundle bundle = new Bundle();
					bundle.putInt("request_code", 2);
					bundle.putString("destination", PFBWConfig.me().getHiddenDir().getAbsolutePath());
					callFileManDoAction(bundle, 2);
					ActivityHelper.me().logEvent("hide_file", "from", "category");
				} else if (resId == MENU_ENCODE) {
					ActivityHelper.me().logEvent("encode_file", "from", "cmd");
					FileItem item = (FileItem)mFileList.getAdapter().getItem(mCurrentSelectPos);
					// The list is refreshed straight from the finishing callback, with no
					// background reload of category counts.
					new BasicEncoder(this, item.getFile()) {
						@Override	
						protected void onEncodeFinished() {
							super.onEncodeFinished();
							refreshContent();
						}
					}.encode();
				}


				// Super still receives the ids handled above.
				super.onClickContextMenu(resId);
			}
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				super.onActivityResult(requestCode, resultCode, data);
				if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
					refreshContent();
					FileUtil.notifyMediaScanner(this.getApplicationContext(), mMovedFile);
					toastShort(R.string.move_to_hidden_dir_success);
				}
			}
			
			@Override
			protected boolean acceptFile(File file) {
				// Replaces the base filter completely: every file not marked faked is accepted,
				// and super.acceptFile is never consulted.
				return !FakeFilesDao.me().isFaked(file.getAbsolutePath());
			}
		};
	}
}
