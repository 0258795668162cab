/*
 * Lists a virtual root made of path strings that a subclass supplies, and switches to ordinary
 * directory browsing once a real folder is entered. The wrapper counts as being at root only while
 * mCurDir is null and mIsInRoot is true. Every override checks that state and either handles the
 * root itself or hands off to the FileBrowserWrapper behaviour. Root entries come from
 * getContent(), pass through acceptFile and become FileItems. Subclasses also supply the location
 * label, the edit-request source and a needs-refresh flag, which refreshContent clears.
 */
package org.welsalor.fmbase.activity;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.welsalor.fmbase.adapter.FileItem;
import org.welsalor.fmbase.cmd.Command;
import org.welsalor.fmbase.util.FileUtil;

public class VirtualFileBrowser extends FileBrowser {
    public abstract class VirtualFileBrowserWrapper extends FileBrowser.FileBrowserWrapper {
		/**
		 * True while the virtual list is shown; it only counts while mCurDir is null (see
		 * isCurrentDirectoryRoot).
		 */
		protected boolean mIsInRoot;

		public VirtualFileBrowserWrapper(Activity activity) {
			super(activity);
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			mIsInRoot = true;
			if(isEnableLocation())
				setLocationText();
		}

		protected void setLocationText() {
			if(mLocation != null) {
				mLocation.setVisibility(View.VISIBLE);
				mLocation.setText(getWindowTextRes());
			}
		}

		/**
		 * Reads the column at getFilePathIndex() from every row and closes the cursor; a null
		 * cursor yields an empty list, so callers need no null check.
		 */
		protected List<String> fileContentFromCursor(Cursor cur) {
			List<String> result = new ArrayList<String>();
			if(cur == null)
				return result;
			while(cur.moveToNext()) {
				String path = cur.getString(getFilePathIndex());
				result.add(path);
			}
			cur.close();
			return result;
		}

		protected int getFilePathIndex() {
			return 1;
		}

		/**
		 * At root each row shows its path instead of time and size, which the next two overrides
		 * hide.
		 */
		@Override
		protected boolean isShowPath() {
			if(isCurrentDirectoryRoot())
				return true;
			return super.isShowPath();
		}

		@Override
		protected boolean isShowTime() {
			if(isCurrentDirectoryRoot())
				return false;
			return super.isShowTime();
		}

		@Override
		protected boolean isShowSize() {
			if(isCurrentDirectoryRoot())
				return false;
			return super.isShowSize();
		}

		@Override
		protected void gotoBrowseMode(boolean force) {
			// At root there is no real directory to list again, so browse mode rebuilds the
			// virtual list and its label instead of calling the parent.
			if(isCurrentDirectoryRoot()) {
				initBrowseMode(force);
				browseContent(true);
				if(isEnableLocation())
					setLocationText();
				return;
			} else
				super.gotoBrowseMode(force);
		}

		@Override
		protected FileItem createFileItem(File file) {
			Drawable icon;
			icon = FileUtil.getDefaultIconForFile(getActivity(), file);
			return new FileItem(icon, file, FileUtil.getFileTypeString(getActivity(), file));
		}

		@Override
		protected void browseContent(boolean refresh) {
			// A null mCurDir selects the virtual root, rebuilt from getContent(); if that returns
			// null the old items are cleared but nothing is shown and mIsInRoot stays unchanged.
			if(mCurDir == null) {
				clearFileContent();
				List<String> files = getContent();
				if(files != null) {
					for(String f : files) {
						File file = new File(f);
						if(!acceptFile(file))
							continue;
						addFileContent(createFileItem(file));
					}
					mIsInRoot = true;
					if(refresh)
						showContent();
					if(isEnableLocation())
						setLocationText();
				}
			} else {
				// Entering a real directory leaves root mode before the parent lists it.
				mIsInRoot = false;
				super.browseContent(refresh);

			}
		}

		@Override
		protected void updateContent(File[] files) {
			// The list at root is not a real directory, so directory updates from the parent are
			// ignored there.
			if(isCurrentDirectoryRoot())
				return;
			super.updateContent(files);
		}

		@Override
		protected boolean onLocationBackToRoot() {
			// Returns false when already at root; otherwise mCurDir is cleared first so
			// browseContent takes the virtual branch, and the history is emptied because root has
			// nothing to go back to.
			if(isCurrentDirectoryRoot())
				return false;
			mCurDir = null;
			browseContent(true);
			if(isEnableLocation())
				setLocationText();
			setInRoot(true);
			mLocHistory.clearAll();
			return true;
		}

		protected abstract List<String> getContent();

		protected abstract int getWindowTextRes();

		protected abstract int getFromType();

		protected abstract boolean needRefresh();

		protected abstract void setRefreshed();

		@Override
		protected void showContent() {
			super.showContent();
		}

		@Override
		protected void onWindowShow() {
			// At root the parent handling is skipped and the list is rebuilt only when the
			// subclass reports needRefresh().
			if(isCurrentDirectoryRoot()) {
				if(needRefresh())
					refreshContent();
				return;
			}
			super.onWindowShow();
		}

		@Override
		protected void refreshContent() {
			browseContent(true);
			setInRoot(true);
			// Runs last, so the needs-refresh state is cleared only after the list has been
			// rebuilt.
			setRefreshed();
		}

		@Override
		public boolean isCurrentDirectoryEmpty() {
			if(isCurrentDirectoryRoot())
				return isFileContentEmpty();
			return super.isCurrentDirectoryEmpty();
		}

		@Override
		public void doCommand(int id) {
			// in the root listing, command 104 switches to edit mode
			if(id == Command.CMD_EDIT && isCurrentDirectoryRoot()) {
				// Records which virtual list asked for editing, taken from the subclass, before
				// the mode changes.
				mEditRequestFrom = getFromType();
				gotoEditMode();
				return;
			}
			super.doCommand(id);
		}

		@Override
		protected void gotoEditMode() {
			super.gotoEditMode();
			if(isCurrentDirectoryRoot() && isEnableLocation())
				setLocationText();
		}

		@Override
		public boolean isCurrentDirectoryRoot() {
			// A set mCurDir always wins, so mIsInRoot alone can never make a real directory count
			// as root.
			if(mCurDir != null)
				return false;
			return mIsInRoot;
		}

		public void setInRoot(boolean mIsInRoot) {
			this.mIsInRoot = mIsInRoot;
		}
	}
}
