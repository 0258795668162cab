/*
 * Adds hide-and-encode behaviour to the category browser, which reports itself as the main entry
 * point. The inner wrapper offers encode, and move-to-hidden-dir when hide mode is on, in each
 * row's context menu, but only for files FakeFilesDao does not mark as faked. A hide move puts the
 * file alone on the shared clipboard and hands it to callFileManDoAction with request code 2;
 * onActivityResult then reloads the category, rescans the moved file and shows a toast.
 * mCategoryGridVisible records whether the category grid or a single category is shown, and it
 * decides whether the refresh and new-category options are visible. An _category_index_ intent
 * extra opens one category directly.
 */
package org.welsalor.pfbw.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.shehabic.droppy.DroppyMenuPopup;

import java.io.File;
import java.util.Map;

import org.welsalor.base.ActivityHelper;
import org.welsalor.base.activity.base.ActivityCommons;
import org.welsalor.base.activity.base.ActivityWrapper;
import org.welsalor.base.util.Utils;
import org.welsalor.fmbase.FMBaseActivityHelper;
import org.welsalor.fmbase.FMBaseConfig;
import org.welsalor.fmbase.activity.CategoryFileBrowser;
import org.welsalor.fmbase.adapter.FileCategoryAdapter;
import org.welsalor.fmbase.adapter.FileItem;
import org.welsalor.fmbase.category.GifFileCategory;
import org.welsalor.fmbase.category.ImageFileCategory;
import org.welsalor.fmbase.util.FileUtil;
import org.welsalor.pfbw.R;
import org.welsalor.pfbw.core.BasicEncoder;
import org.welsalor.pfbw.core.EncodeCommand;
import org.welsalor.pfbw.core.PFBWActivityHelper;
import org.welsalor.pfbw.core.PFBWConfig;
import org.welsalor.pfbw.core.PFBWConst;
import org.welsalor.pfbw.dao.FakeFilesDao;
import org.welsalor.pfbw.event.ReloadFilesEvent;

public class PFBWCategoryFileBrowser extends CategoryFileBrowser {

	@Override
	public boolean isMainPoint() {
		return true;
	}

	@Override
	protected ActivityWrapper createWrapper() {
		return new PFBWCategoryFileBrowserWrapper(this);
	}
	
	public class PFBWCategoryFileBrowserWrapper extends CategoryFileBrowserWrapper {
		
		/**
		 * Context-menu ids handled here; super.onClickContextMenu still receives them after this
		 * class acts.
		 */
		private static final int MENU_MOVE_TO_HIDDEN_DIR = 300;
		private static final int MENU_ENCODE = 301;
		
		/**
		 * Set true by browseContent and false by showCategory; onPrepareOptionsMenu reads it to
		 * show or hide the refresh and new-category items.
		 */
		private boolean mCategoryGridVisible;
		/**
		 * Holds the file sent to the hidden dir so onActivityResult can pass it to the media
		 * scanner once the move returns.
		 */
		private File mMovedFile;
		
		public PFBWCategoryFileBrowserWrapper(Activity activity) {
			super(activity);
		}
		
		protected boolean onCreateContextMenu(DroppyMenuPopup.Builder nav, int position) {
			FileItem item = (FileItem)mFileList.getAdapter().getItem(position);
			if (!isEditMode() && mFileList.getAdapter() != null) {
				// Files already recorded as faked get no encode or hide entries, only whatever the
				// base menu adds.
				if (!FakeFilesDao.me().isFaked(item.getFile().getAbsolutePath())) {
					addContextMenu(nav, MENU_ENCODE,
						R.drawable.eye_hidden_small, R.string.encode_menu);
					if (PFBWActivityHelper.me().isEnableHideMode())
						addContextMenu(nav, MENU_MOVE_TO_HIDDEN_DIR,
							R.drawable.eye_hidden_small, R.string.move_to_hidden_dir_menu);
				}
			}
			// The base entries are added after the ones above.
			super.onCreateContextMenu(nav, position);
			return true;
		}

		protected void onClickContextMenu(int resId) {
			if (resId == MENU_MOVE_TO_HIDDEN_DIR && FMBaseActivityHelper.me().isEnableHideMode()) {
				FileItem item = (FileItem)mFileList.getAdapter().getItem(mCurrentSelectPos);
				updateLastSelectPos();
				mMovedFile = item.getFile();
				// The clipboard is cleared first so only this file is moved; request code 2 must
				// match the check in onActivityResult.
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
				// When encoding ends, the category counts are rebuilt off the main thread, then
				// the adapter is notified and the file list refreshed on it, so both views reflect
				// the encoded file.
				new BasicEncoder(this, item.getFile()) {
					@Override	
					protected void onEncodeFinished() {
						super.onEncodeFinished();
						PFBWCategoryFileBrowserWrapper.this.startAsyncTask(true, new ActivityCommons.AsyncTaskHandler() {
							@Override
							protected void runInBackground() {
								mCategoryAdapter.forceUpdate();
							}
							
							@Override
							protected void runInMainThread() {
								mCategoryAdapter.notifyDataSetChanged();
								PFBWCategoryFileBrowserWrapper.this.refreshContent();
							}
						});
					}
				}.encode();
			}
			// Runs for every id, including the two handled above.
			super.onClickContextMenu(resId);
		}
		
		/**
		 * Reloads only when the event passes checkEvent and the current file list is empty.
		 */
		public void onEventMainThread(ReloadFilesEvent event) {
			if (checkEvent(event)) {
				if (isFileContentEmpty()) {
					refreshContent();
				}
			}
		}
		
		@Override
		protected Map<String, String> getOpenParams() {
			Map<String, String> p = super.getOpenParams();
			// Only GIF and image categories get these two keys; other categories keep super's
			// params unchanged.
			if (mCurrentCategory instanceof GifFileCategory) {
				p.put("view_type", String.valueOf(PFBWConst.VIEW_TYPE_PATH));
				p.put("is_gif", "1");
			}
			if (mCurrentCategory instanceof ImageFileCategory) {
				p.put("view_type", String.valueOf(PFBWConst.VIEW_TYPE_PATH));
				p.put("is_gif", "0");
			}
			return p;
		}
		
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Request code 2 is the hide move started in onClickContextMenu; on success the
			// category view is reloaded and the media scanner is told about the moved path.
			if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
				showCategory();
				FileUtil.notifyMediaScanner(this.getApplicationContext(), mMovedFile);
				toastShort(R.string.move_to_hidden_dir_success);
			}
		}
    	
    	@Override
    	public boolean onPrepareOptionsMenu(final Menu menu) {
    		// 0: refresh, 1: new category
    		MenuItem item = menu.findItem(0);
    		if (item != null) {
    			// Both items show only while the category grid is visible, and they are hidden
    			// while a single category is open.
    			item.setVisible(mCategoryGridVisible);
    		}
    		item = menu.findItem(1);
    		if (item != null) {
    			item.setVisible(mCategoryGridVisible);
    		}
    		return true;
    	}
    	
		@Override
		protected boolean acceptFile(File file) {
			if (FakeFilesDao.me().isEncodeFaked(file.getAbsolutePath()))
				return false;
			return super.acceptFile(file);
		}
		
		@Override
		public boolean onOptionsItemSelected(final MenuItem item) {
			switch (item.getItemId()) {
			case 0:
				// Marks categories for update, then rebuilds the grid; browseContent sets the grid
				// flag back to true.
				mCategoryGridVisible = false;
				FMBaseConfig.me().setUpdateCategory(true);
				browseContent(true);
				return true;
			case 1:
				// a new category, as from the add tile, not the one edited last
				mCurrentCategoryId = -1;
				showDialog(DIALOG_NEW_CATEGORY);
				return true;
			}
			return super.onOptionsItemSelected(item);
		}
		
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			// Ids 1 and 0 here match the ones checked in onPrepareOptionsMenu and
			// onOptionsItemSelected.
			menu.add(0, 1, 0, R.string.new_category);
			menu.add(0, 0, 0, R.string.refresh);
			return super.onCreateOptionsMenu(menu);
		}

		protected void quitApp()
		{
			finish();
		}

	    @Override
		public void onCreate(Bundle b) {
	    	super.onCreate(b);
	    	// Defaults to the category list; an _category_index_ extra of 0 or more opens that
	    	// category directly with the list hidden, while -1 or a missing extra keeps the list.
	    	mCommandParam.setCategoryListVisible(true);
	    	
	    	Intent intent = getIntent();
		    if (intent != null) {
		    	int  idx = intent.getIntExtra("_category_index_", -1);
		    	if (idx >= 0) {
		    		mCommandParam.setCategoryListVisible(false);
		    		setInRoot(false);
		    		mCurrentCategory = FileCategoryAdapter.getByIndex(idx);
		    		showCategory();
		    		updateCommandBar();
		    	}
		    }
		}

	    @Override
	    protected void initGridView() {
	    	super.initGridView();
	    	// Sets a 40 dp gap between grid rows, converted to pixels for the current screen.
	    	mCategoryGrid.setVerticalSpacing(Utils.dip2pix(getApplicationContext(), 40));
	    }
	    
	    protected void browseContent(boolean forceRefresh) {
			mCategoryGridVisible = true;
			mCommandParam.setCategoryListVisible(true);
	    	
	    	initGridView();
	        mCategoryGrid.setOnItemClickListener(this);
	        // Counts are rebuilt in the background and the adapter is notified on the main thread;
	        // the adapter is attached right away in either case, so until then it shows the data
	        // it already has.
	        if (needRefresh()) {
	        	startAsyncTask(true, new ActivityCommons.AsyncTaskHandler() {
	        		@Override
	        		protected void runInBackground() {
	        			mCategoryAdapter.forceUpdate();
	        		}
	        		
	        		@Override
	        		protected void runInMainThread() {
	        	        mCategoryAdapter.notifyDataSetChanged();
	        		}
	        	});
	        }
	        mCategoryGrid.setAdapter(mCategoryAdapter);
	    }
	    
		protected void showCategory() {
			super.showCategory();
			// The flag is cleared after super so the refresh and new-category items hide while a
			// category is open.
			mCategoryGridVisible = false;
		}
		
		@Override
		protected void addMoreEditCommands() {
			super.addMoreEditCommands();
    		// Adds the encode command to the edit-mode command bar, after the base commands.
    		mCommandBar.addCommand(new EncodeCommand());
    	}
	}
}
