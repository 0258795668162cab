/*
 * A file browser screen built on Android's ListView: it lists a folder, runs searches, lets the
 * user mark files in an edit mode, and acts on files through a command bar and a long-press menu.
 * The activity forwards everything to an inner wrapper that owns the state: current folder, mode,
 * location history, clipboard, adapter and sort settings. A folder listing runs on a BrowseThread,
 * where updateContent builds sorted FileItems and swaps them into the content on the UI thread.
 * The thread then sends a result message to BrowserHandler, which shows the list and starts
 * another listing if one was asked for meanwhile. Searches report through the same handler, and
 * operations started with callFileManDoAction come back through onActivityResult, which patches or
 * relists the content and returns to browse mode.
 */
package org.welsalor.fmbase.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.hjq.base.BaseDialog;
import com.hjq.common.ui.dialog.SelectDialog;
import com.shehabic.droppy.DroppyMenuPopup;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.welsalor.base.ActivityHelper;
import org.welsalor.base.activity.base.ActivityWrapper;
import org.welsalor.base.activity.base.BaseActivity;
import org.welsalor.base.event.ToggleSlidingMenuEvent;
import org.welsalor.base.widget.dialog.ArraySelectDialogParam;
import org.welsalor.base.widget.dialog.CustomViewDialog;
import org.welsalor.fmbase.Const;
import org.welsalor.fmbase.FMBaseConfig;
import org.welsalor.fmbase.FileBrowserHelper;
import org.welsalor.fmbase.FileClipBoard;
import org.welsalor.fmbase.Location;
import org.welsalor.fmbase.LocationHistory;
import org.welsalor.fmbase.LocationUpdater;
import org.welsalor.fmbase.SearchThread;
import org.welsalor.fmbase.StorageManager;
import org.welsalor.fmbase.adapter.FileItem;
import org.welsalor.fmbase.adapter.FileItemListAdapter;
import org.welsalor.fmbase.cmd.Command;
import org.welsalor.fmbase.cmd.CommandBar;
import org.welsalor.fmbase.cmd.CommandHandler;
import org.welsalor.fmbase.cmd.CommandParam;
import org.welsalor.fmbase.cmd.CommandParamProvider;
import org.welsalor.fmbase.cmd.edit.CancelEditCommand;
import org.welsalor.fmbase.cmd.edit.CompressCommand;
import org.welsalor.fmbase.cmd.edit.CopyCommand;
import org.welsalor.fmbase.cmd.edit.CutCommand;
import org.welsalor.fmbase.cmd.edit.DeleteCommand;
import org.welsalor.fmbase.cmd.edit.EditCommand;
import org.welsalor.fmbase.cmd.edit.NewCommand;
import org.welsalor.fmbase.cmd.edit.PasteCommand;
import org.welsalor.fmbase.cmd.edit.SelectAllCommand;
import org.welsalor.fmbase.cmd.edit.UnselectAllCommand;
import org.welsalor.fmbase.cmd.others.BackCommand;
import org.welsalor.fmbase.cmd.others.ClearHistoryCommand;
import org.welsalor.fmbase.cmd.others.MenuCommand;
import org.welsalor.fmbase.cmd.others.NewCategoryCommand;
import org.welsalor.fmbase.cmd.others.SearchCommand;
import org.welsalor.fmbase.cmd.others.ShowBookmarkCommand;
import org.welsalor.fmbase.cmd.others.ShowHistoryCommand;
import org.welsalor.fmbase.cmd.others.SortCommand;
import org.welsalor.fmbase.cmd.others.UpCommand;
import org.welsalor.fmbase.db.BookmarkDao;
import org.welsalor.fmbase.db.HistoryDao;
import org.welsalor.fmbase.util.FileComparator;
import org.welsalor.fmbase.util.FileComparatorFactory;
import org.welsalor.fmbase.util.FileInfoCache;
import org.welsalor.fmbase.util.FileUtil;
import org.welsalor.fmbase.util.Log;
import org.welsalor.fmbase.util.ThumbnailService;

/**
 * The activity forwards to the FileBrowserWrapper built in createWrapper; each getter casts
 * mWrapper to that wrapper type and reads from it or calls into it.
 */
public class FileBrowser extends BaseActivity
{
	@Override
	protected ActivityWrapper createWrapper()
	{
		return new FileBrowserWrapper(this);
	}

	/**
	 * Index of the active sort method, loaded from FMBaseConfig by beforeInitData and replaced by
	 * the sort dialog.
	 */
	public int getSortBy()
	{
		return ((FileBrowserWrapper)mWrapper).mSortBy;
	}

	/**
	 * True for ascending order; the sort dialog's OK button sets it and its cancel button clears
	 * it.
	 */
	public boolean getSortFlag()
	{
		return ((FileBrowserWrapper)mWrapper).mAscending;
	}

	/**
	 * True when the wrapper handled back by leaving edit mode or stepping back through the
	 * location history. False when it is in error, at the root folder, or the root hook declines,
	 * so the caller handles back itself.
	 */
	public boolean onBack()
	{
		return ((FileBrowserWrapper)mWrapper).handleOnBack();
	}

	/**
	 * Uri of the file picked while started for ACTION_GET_CONTENT; null until a file is tapped in
	 * that mode.
	 */
	public Uri getContentGetData()
	{
		return  ((FileBrowserWrapper)mWrapper).mGetContentData;
	}

	/**
	 * Holds all browser state and is both the command bar's parameter source through getParam and
	 * its handler through doCommand. Subclasses change behaviour through the overridable hooks at
	 * the end, such as acceptFile, interceptFileItemClick, getWindowType and onLocationBackToRoot.
	 * By default these list every entry in an explorer-style window.
	 */
	public class FileBrowserWrapper extends ActivityWrapper
			implements CommandParamProvider, CommandHandler
	{
		protected final static int DIALOG_SEARCH = 2;

		/**
		 * Context menu ids: onCreateContextMenu adds them with addContextMenu, and
		 * onClickContextMenu receives the same value as menuId.
		 */
		protected final static int MENU_DEL = 0;
		protected final static int MENU_CUT = 1;
		protected final static int MENU_COPY = 2;
		protected final static int MENU_SHARE = 3;
		protected final static int MENU_COMPRESS = 4;
		protected final static int MENU_DECOMPRESS = 5;
		protected final static int MENU_RENAME = 6;
		protected final static int MENU_ATTRI = 7;
		protected final static int MENU_ADD_TO_BOOKMARK = 8;
		protected final static int MENU_REMOVE_FROM_BOOKMARK = 9;
		protected final static int MENU_RESTORE = 10;

		/**
		 * Values of mCurMode; entering MODE_EDIT stores the mode it left in mModeBeforeEdit, so
		 * cancel and refresh can go back to a search.
		 */
		protected final static int MODE_BROWSE = 0;
		protected final static int MODE_EDIT = 1;
		protected final static int MODE_SEARCH = 2;
		protected final static int MODE_CATEGORY = 3;

		/**
		 * Message codes for BrowserHandler. The first four only refresh the command bar; the rest
		 * carry listing and attribute results or the delayed wait-dialog request.
		 */
		public static final int MSG_CHANGE_TO_SELECT_ALL = 40001;
		public static final int MSG_CHANGE_TO_UNSELECT_ALL = 40002;
		public static final int MSG_DISABLE_OPERATION_BUTTON = 40003;
		public static final int MSG_ENABLE_OPERATION_BUTTON = 40004;
		public static final int MSG_BROWSE_MODE_RESULT = 40005;
		public static final int MSG_ATTRIBUTE_RESULT = 40006;
		public static final int MSG_SHOW_WAIT_DLG = 40007;
		public static final int MSG_EDIT_MODE_RESULT = 40008;

		public static final int NEW_FILE_DOC = 1;
		public static final int NEW_FILE_XLS = 2;
		public static final int NEW_FILE_PPT = 3;
		public static final int NEW_FILE_TXT = 4;
		public static final int NEW_FILE_OTHER = 5;

		/**
		 * Time of the last "back again" toast, compared in quitApp against a 2000 ms window.
		 */
		protected long exitTime;
		protected StorageManager mStorageManager;
		/**
		 * False until browseDirContent first records a location. The first non-root folder then
		 * pushes its whole chain of parents; later folders push one entry each.
		 */
		protected boolean mRootLocationPushed;
		/**
		 * Set from the "_action_" extra in initDataFromIntent. When true, tapping a file returns
		 * its Uri and finishes, listings go through mFileFilter, the options menu is not built,
		 * and quitApp finishes at once.
		 */
		protected boolean mIsGetContent;
		public Uri mGetContentData;
		/**
		 * Set by showError and cleared by showContent; while set, handleOnBack returns false
		 * without consulting the history.
		 */
		protected boolean mInError;
		public TextView mLocation;
		protected TextView mWarning;
		public ListView mFileList;
		protected FileClipBoard mFileClipBoard = FileClipBoard.getInstance();
		protected LocationHistory mLocHistory = new LocationHistory();
		protected FileItemListAdapter mAdapter;
		public static final String TAG = "FileBrowser";
		/**
		 * List positions restored for the history, bookmark and lost-file windows (window types 2,
		 * 3 and 6) when no Location is current.
		 */
		protected int mLastFindLostFileSelectPos;
		protected int mLastBookmarkSelectPos;
		protected int mLastHistorySelectPos;
		/**
		 * Built only for GET_CONTENT requests with a specific mime type; while it is null,
		 * listFiles(mFileFilter) returns every entry.
		 */
		protected FileFilter mFileFilter;
		private boolean mRemoveSearchLocHistory;
		/**
		 * Root folder from the "_ROOT_DIR_" extra; when it is null, getRootDir falls back to
		 * external storage.
		 */
		protected String mRootDir;
		private boolean mSearchRequested;
		/**
		 * Bound to the Looper of the thread that builds the wrapper, so listing, search and timer
		 * threads post here and the UI work runs on that thread.
		 */
		public BrowserHandler mBrowserHandler = new BrowserHandler(Looper
				.myLooper());
		protected String mSearchStr;
		public static final int SEARCH_RESULT_MSG = 1000;
		public static final int SEARCH_RESULT_TOOMACH_MSG = 2000;
		public static final int SEARCH_RESULT_MAX_NUM = 10000;
		public String mPathToSearch;
		/**
		 * The search in progress, replaced by each runSearch; BrowserHandler reads its found files
		 * when SEARCH_RESULT_MSG arrives.
		 */
		protected SearchThread mSearchThread;
		/**
		 * Wait dialog for folder listings; its dismiss listener stops the listing thread.
		 */
		protected ProgressDialog mProgressDialog;
		/**
		 * Built on the first runSearch and reused after that; its cancel button stops the search.
		 */
		protected ProgressDialog mSearchingProgressDialog;
		/**
		 * Non-null from the start of a folder listing until BrowserHandler handles its result. It
		 * doubles as the "listing running" marker that browseContent, browseDirContent and
		 * onWindowShow test.
		 */
		protected BrowseThread mBrowseToThread;
		protected CommandBar mCommandBar;
		protected FileBrowserHelper mHelper;
		public int mCurMode = MODE_BROWSE;
		public int mModeBeforeEdit = MODE_BROWSE;
		/**
		 * Folder being shown; SEARCH_RESULT_MSG sets it to null, so code that needs a folder
		 * checks for null first.
		 */
		public File mCurDir = null;
		protected CommandParam mCommandParam = new CommandParam();

		/**
		 * lastModified of mCurDir at its last listing; browseDirContent and onWindowShow compare
		 * against it to decide whether to list again.
		 */
		protected long mLastModifedTime = 0;
		/**
		 * Set to the list position whose context menu was used; while it is -1 the rename result
		 * skips redirecting a row.
		 */
		protected int mSelectedPos = -1; // must be inited as -1
		/**
		 * First visible row saved before delete, cut or rename; restoreDirLastState applies it
		 * once and resets it to -1.
		 */
		private int mLastSelectPos = -1;
		/**
		 * Replaced only on the UI thread inside updateContent. Other code reads it through the
		 * unmodifiable view from getFileContent, which still reflects later changes.
		 */
		private List<FileItem> mContent = new ArrayList<FileItem>();
		/**
		 * Snapshot of the listed files, taken by gotoEditMode when editing starts from anything
		 * other than a folder.
		 */
		protected List<File> mFilesToEdit;
		public boolean mAscending = true;
		public int mSortBy;
		/**
		 * True while a listing thread is building content. While it is set, updateContent checks
		 * the thread's stop flag and onWindowShow skips its refresh.
		 */
		protected boolean mBrowseToThreadFlag = false;
		/**
		 * Last scroll state seen by the list's scroll listener; -1 before the first change.
		 */
		protected int mScrollState = -1;
		/**
		 * Where edit mode was requested from: doCommand sets 0 for a folder, 1 for search results
		 * and 4 for a category, and initBrowseMode resets it to -1. Values 2 and 3 keep
		 * updateContent and showContent from applying the sort order.
		 */
		public int mEditRequestFrom = -1;
		protected String mDirToEdit = "";
		/**
		 * Path that restoreDirLastState scrolls to and then clears; set after a file is created,
		 * renamed or compressed.
		 */
		protected String mFileToBeVisible;
		/**
		 * Makes browseDirContent list again even when the folder looks unchanged. browseContent
		 * also sets it when a listing is already running, so the result handler lists once more.
		 */
		protected boolean mForceBrowseDirContent;
		/**
		 * First visible row when edit mode began, reapplied by showContent while editing.
		 */
		protected int mFirstListItem = 0;
		public boolean mShowCompressFileMessage;
		/**
		 * Sort index picked in the dialog but not yet applied; onSortInfoChanged copies it to
		 * mSortBy and resets it to -1.
		 */
		protected int mCurrentSelectedSortBy = -1;

		/**
		 * Registered while resumed and when edit mode starts; any change in the clipboard's
		 * validity refreshes the command bar.
		 */
		protected FileClipBoard.OnValidChangeListener validChangeListener = new FileClipBoard.OnValidChangeListener()
		{
			public boolean onValidChanged(boolean isValid)
			{
				updateCommandBar();
				return false;
			}
		};

		/**
		 * Click handler for browse and search modes. A subclass may claim the click first.
		 * Otherwise an existing entry is added to HistoryDao; a folder is opened with a new
		 * history Location, and a file is either returned to a GET_CONTENT caller or opened. A row
		 * whose file no longer exists leads back to the root folder without recording a Location.
		 */
		protected AdapterView.OnItemClickListener mBrowseModeFileListItemClickListener = new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				File file = ((FileItem) parent.getAdapter().getItem(position)).getFile();
				if (interceptFileItemClick(file, position))
				{
					return;
				}
				if (file != null && file.exists())
				{
					HistoryDao.me().add(file.getAbsolutePath());
					if (file.isDirectory())
					{
						if (mFileList != null)
						{
							// The listener is detached before the folder is listed; browseContent
							// attaches the browse listener again when it runs.
							mFileList.setOnItemClickListener(null);
							// The scroll position of the folder being left is stored in its
							// Location so going back restores it. Windows without a Location keep
							// the position in their per-window fields.
							Location curLoc = mLocHistory.getCurLoc();
							if (curLoc != null)
							{
								curLoc.setFirstVisiblePos(parent.getFirstVisiblePosition());
							}
							else if (getWindowType() == 2)
							{
								mLastHistorySelectPos = position;
							}
							else if (getWindowType() == 3)
							{
								mLastBookmarkSelectPos = position;
							}
							else if (getWindowType() == 6)
							{
								mLastFindLostFileSelectPos = position;
							}
						}
						browseDirContent(file, true, true);
					}
					else if (file.isFile())
					{
						if (mIsGetContent)
						{
							mGetContentData = Uri.fromFile(file);
							finish();
						}
						else
						{
							FileUtil.openFile(FileBrowser.this, file, getOpenParams());
						}
					}
					FMBaseConfig.me().setRefreshHistory(true);
					return;
				}
				if (mFileList != null)
				{
					mFileList.setOnItemClickListener(null);
				}
				browseDirContent(getRootDir(), false, true);
			}
		};

		/**
		 * Edit-mode click handler: each tap toggles the file's membership in the clipboard and
		 * swaps the row's checkbox image, then asks the adapter to recheck its marked state.
		 */
		AdapterView.OnItemClickListener mEditModeFileListItemClickListener = new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				FileItemListAdapter.FileItemView itemView = (FileItemListAdapter.FileItemView) view.getTag();
				File file = ((FileItem) parent.getAdapter().getItem(position)).getFile();
				if (mFileClipBoard.hasIt(file))
				{
					mFileClipBoard.removeFile(file);
					itemView.checkbox.setImageResource(org.welsalor.fmbase.R.drawable.unselected);
				}
				else if (!mFileClipBoard.hasIt(file))
				{
					mFileClipBoard.addFile(file);
					itemView.checkbox.setImageResource(org.welsalor.fmbase.R.drawable.selected);
				}
				else
				{
					Log.e(TAG, "unknown state in setOnItemClickListener");
				}
				((FileItemListAdapter) parent.getAdapter()).checkMarkedStatus();
			}
		};

		public FileBrowserWrapper(Activity activity)
		{
			super(activity);
		}

		public boolean isBrowseMode()
		{
			return mCurMode == MODE_BROWSE;
		}

		public boolean isEditMode()
		{
			return mCurMode == MODE_EDIT;
		}

		public boolean isSearchMode()
		{
			return mCurMode == MODE_SEARCH;
		}

		public boolean isCategoryMode()
		{
			return mCurMode == MODE_CATEGORY;
		}

		protected void clearFileContent()
		{
			mContent.clear();
		}

		protected void addFileContent(FileItem fileItem)
		{
			mContent.add(fileItem);
		}

		protected void addFileContent(List<FileItem> fileItems)
		{
			mContent.addAll(fileItems);
		}

		/**
		 * Read-only view over mContent; readers on the UI thread see the list as last replaced by
		 * updateContent.
		 */
		protected List<FileItem> getFileContent()
		{
			return Collections.unmodifiableList(mContent);
		}

		protected boolean isFileContentEmpty()
		{
			return mContent == null || mContent.size() == 0;
		}

		/**
		 * Extra parameters for FileUtil.openFile; the base class passes an empty ordered map for
		 * subclasses to fill.
		 */
		protected Map<String, String> getOpenParams()
		{
			return new LinkedHashMap<String, String>();
		}

		public void setFileToBeVisible(String fileName)
		{
			mFileToBeVisible = fileName;
		}

		/**
		 * Lists a folder for edit mode. The entry count comes from FileInfoCache. When it is
		 * unknown or above 700, the folder is listed on a BrowseThread behind the wait dialog and
		 * MSG_EDIT_MODE_RESULT shows it; otherwise it is listed and shown at once. For example a
		 * cached count of 300 lists inline, while 701 or no cache entry uses the thread.
		 */
		protected void editDir(final File dir)
		{
			int fileAmount = -1;
			Object obj = FileInfoCache.getFileInfo(dir,
					"file_amount_in_folder");
			if (null != obj)
			{
				fileAmount = (Integer) obj;
			}

			if (-1 == fileAmount || fileAmount > 700)
			{
				mBrowseToThreadFlag = true;
				if (null != mProgressDialog)
				{
					mProgressDialog.show();
				}
				mBrowseToThread = new BrowseThread(getActivity())
				{
					public void run()
					{
						if (null != dir)
						{
							File[] files;
							files = dir.listFiles();
							mCurDir = dir;
							// This runs while mCurMode is already MODE_EDIT, so onBrowseToResult
							// sends MSG_EDIT_MODE_RESULT.
							updateContent(files);
							if (null != mBrowseToThread)
							{
								mBrowseToThread.onBrowseToResult();
							}
							if (null != mProgressDialog)
							{
								mProgressDialog.dismiss();
							}
						}
					}
				};
				mBrowseToThread.start();
			}
			else
			{
				if (null != dir)
				{
					File[] files;
					files = dir.listFiles();
					mCurDir = dir;
					mBrowseToThreadFlag = false;
					updateContent(files);
					showContent();
				}
			}
		}

		/**
		 * Shows a fixed list of files in edit mode, with the same 700-entry threshold as editDir:
		 * larger lists are processed on a BrowseThread, smaller ones inline. A null list leaves
		 * the content as it was.
		 */
		protected void editFiles(List<File> files)
		{
			if (null == files)
			{
				return;
			}

			final File[] filesToOpen;
			filesToOpen = files.toArray(new File[files.size()]);

			if (filesToOpen.length > 700)
			{
				mBrowseToThreadFlag = true;
				mProgressDialog.show();
				mBrowseToThread = new BrowseThread(getActivity())
				{
					public void run()
					{
						updateContent(filesToOpen);
						if (null != mBrowseToThread)
						{
							mBrowseToThread.onBrowseToResult();
						}
						if (null != mProgressDialog)
						{
							mProgressDialog.dismiss();
						}
					}
				};
				mBrowseToThread.start();
			}
			else
			{
				mBrowseToThreadFlag = false;
				updateContent(filesToOpen);
				showContent();
			}

		}

		/**
		 * Switches to edit mode: remembers the previous mode and scroll position, registers the
		 * clipboard listener and installs the checkbox click handler. It then reloads either the
		 * folder in mDirToEdit or the snapshot of the listed files. mEditRequestFrom must be set
		 * before the call, as doCommand does.
		 */
		protected void gotoEditMode()
		{
			mModeBeforeEdit = mCurMode;
			mCurMode = MODE_EDIT;
			mFirstListItem = mFileList.getFirstVisiblePosition();
			FileClipBoard.setOnValidChangeListener(validChangeListener);
			// 0: edit requested while browsing a directory
			if (mEditRequestFrom == 0)
			{
				mFilesToEdit = null;
				mPathToSearch = null;
			}
			else
			{
				// Search results and category lists have no single folder, so the rows on screen
				// are copied and shown again as they are.
				mFilesToEdit = new ArrayList<File>();
				for (FileItem item : getFileContent())
				{
					mFilesToEdit.add(item.getFile());
				}
				mDirToEdit = null;
				// 1: edit requested from search results
				if (mEditRequestFrom != 1)
				{
					// Only edits started from search results keep mPathToSearch, which runSearch
					// needs when cancel or refresh reruns the search.
					mPathToSearch = null;
				}
			}
			mFileList.setOnItemClickListener(mEditModeFileListItemClickListener);
			if (mEditRequestFrom == 0)
			{
				if ((mDirToEdit) != null)
				{
					final File dir = new File(mDirToEdit);
					if (dir.isDirectory())
					{
						editDir(dir);
					}
					else
					{
						Log
								.e(TAG,
										"mDirToEdit is not dir in onResume");
					}
				}
				else
				{
					Log.e(TAG, "mDirToEdit is null");
				}

			}
			else
			{
				if (mFilesToEdit != null)
				{
					editFiles(mFilesToEdit);
				}

			}
		}

		/**
		 * In GET_CONTENT mode the base options menu is not built.
		 */
		public boolean onCreateOptionsMenu(Menu menu)
		{
			if (!mIsGetContent)
			{
				return super.onCreateOptionsMenu(menu);
			}
			else
			{
				return true;
			}
		}

		/**
		 * Sets up the first view from the launch intent. A search request searches external
		 * storage for "_search_text_" and stops there. Otherwise GET_CONTENT mode and its file
		 * filter are set up, then the "_DIR_TO_BROWSE_" folder is opened. When that extra is
		 * missing the default folder opens, and an error shows when the folder or its storage
		 * cannot be used.
		 */
		protected void initDataFromIntent(Intent intent)
		{
			if (intent == null)
			{
				return;
			}

			final String CONTEXT_TYPE = "_data_type_";

			final String SEARCH_TXT = "_search_text_";
			final String REQUEST_SEARCH = "_request_search_";

			final String ACTION_FROM_CALLER = "_action_";

			final String DIR_TO_BROWSE = "_DIR_TO_BROWSE_";

			if (intent.getBooleanExtra(REQUEST_SEARCH, false))
			{
				mSearchRequested = true;
				mPathToSearch = Environment.getExternalStorageDirectory()
						.getAbsolutePath();
				final String searchStr = intent.getStringExtra(SEARCH_TXT);
				if (searchStr != null && searchStr.length() != 0)
				{
					if (FileUtil.isNameUseable(searchStr, false))
					{
						mSearchStr = searchStr;
						// The search runs in the background; its Location is pushed right away so
						// back returns to these results.
						runSearch();
						mLocHistory.pushLoc(new Location(2,
								mPathToSearch, mSearchStr));
						mRemoveSearchLocHistory = true;
					}
					else
					{
						Toast.makeText(FileBrowser.this,
								org.welsalor.fmbase.R.string.namebad,
								Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					Toast.makeText(FileBrowser.this,
							org.welsalor.fmbase.R.string.edithint,
							Toast.LENGTH_SHORT).show();
				}
				return;
			}
			String actionFromCaller = intent.getStringExtra(ACTION_FROM_CALLER);
			// Case-insensitive match against Intent.ACTION_GET_CONTENT; any other or missing
			// action keeps normal browsing.
			mIsGetContent =
					actionFromCaller != null
							&& actionFromCaller.equalsIgnoreCase(Intent.ACTION_GET_CONTENT)
							? true : false;

			if (mIsGetContent)
			{
				String dataType = intent.getStringExtra(CONTEXT_TYPE);
				String extraMimeType =
						dataType == null || dataType.equalsIgnoreCase("*/*") ? null
								: intent.getType();
				if (extraMimeType != null && extraMimeType.length() > 0)
				{
					final Pattern regEx = Pattern.compile(extraMimeType);
					mFileFilter = new FileFilter()
					{

						public boolean accept(File path)
						{
							String type = FileUtil.getMimeTypeOfFile(path);
							if (type == null)
							{
								type = "unknown file";
							}
							if (path.isDirectory())
							{
								return true;
							}
							else if (path.isFile())
							{
								return regEx.matcher(type).find();
							}
							else
							{
								return false;
							}
						}

					};
				}

			}
			String initDir = intent.getStringExtra(DIR_TO_BROWSE);
			mRootDir = intent.getStringExtra("_ROOT_DIR_");
			Log.d(TAG, "Init dir is " + initDir);
			if (initDir == null)
			{
				// No starting folder: browseContent lists mCurDir, falling back to getRootDir,
				// without recording a Location.
				browseContent(true);
			}
			else
			{
				File fileToBrowse = new File(initDir);
				if (mStorageManager.isInValidStorage(fileToBrowse))
				{
					if (!fileToBrowse.exists())
					{
						showError(getString(org.welsalor.fmbase.R.string.fb_msg_nonexistent_dir));
						return;
					}
					else if (!Const.isForUser(fileToBrowse))
					{
						showError(getString(org.welsalor.fmbase.R.string.fb_msg_no_right_to_browse)
								+ fileToBrowse.getAbsolutePath());
						return;
					}
					else
					{
						File dirToBrowse;
						// A file path opens its parent folder, and that folder's Location is
						// recorded.
						if (fileToBrowse.isFile())
						{
							dirToBrowse = fileToBrowse.getParentFile();
						}
						else
						{
							dirToBrowse = fileToBrowse;
						}
						browseDirContent(dirToBrowse, true, true);
						return;
					}
				}
				// The path is not on usable storage, so the status string picks the error text;
				// the strings compared are Android's media state names such as "unmounted" or
				// "shared". Any other status, "mounted" included, is only logged and nothing is
				// listed.
				String result =
						mStorageManager.getStorageStatus(fileToBrowse);
				if (result == null || result.length() == 0)
				{
					showError(getString(org.welsalor.fmbase.R.string.fb_msg_cannot_get_storage_state));
				}
				else
				{
					if (result.equals("unmountable"))
					{
						showError(getString(org.welsalor.fmbase.R.string.sd_corrupted));
					}
					else if (result.equals("unmounted"))
					{
						showError(getString(org.welsalor.fmbase.R.string.sd_unmounted));
					}
					else if (result.equals("bad_removal"))
					{
						showError(getString(org.welsalor.fmbase.R.string.sd_bad_removal));
					}
					else if (result.equals("nofs"))
					{
						showError(getString(org.welsalor.fmbase.R.string.sd_nofs));
					}
					else if (result.equals("checking"))
					{
						showError(getString(org.welsalor.fmbase.R.string.sd_disk_checking));
					}
					else if (result.equals("removed"))
					{
						showError(getString(org.welsalor.fmbase.R.string.sd_removed));
					}
					else if (result.equals("shared"))
					{
						showError(getString(org.welsalor.fmbase.R.string.sd_shared));
					}
					else
					{
						Log.e(TAG, "unknown state");
					}
				}
			}
		}

		/**
		 * True only when the path exists on disk; an exception, such as the NullPointerException
		 * from new File(null), is logged and gives false.
		 */
		boolean isPathValid(String path)
		{
			boolean result = false;
			try
			{
				File pathFile = new File(path);
				if (pathFile.exists())
				{
					result = true;
				}
			}
			catch (Exception ex)
			{
				Log.e(TAG, ex.toString());
			}
			return result;
		}

		/**
		 * Restores the view from the saved location history after re-creation; an empty history
		 * quits. Restored folders are reopened with updateCurrentLocation false, since the history
		 * already holds them, and a search Location reruns its search.
		 */
		protected void initDataFromBundle(Bundle bundle)
		{
			if (bundle != null)
			{
				mLocHistory.getHistoryFromBundle(bundle);
				Location loc = mLocHistory.getCurLoc();
				if (loc == null)
				{
					quitApp();
					return;
				}
				// location types: 0 root folder, 1 folder, 2 search
				if (loc.getType() == 0)
				{
					File file = new File(loc.getData());
					browseDirContent(file, false, true);
				}
				else if (1 == loc.getType())
				{
					if (loc.getData() != null)
					{
						File curFile = new File(loc.getData());
						if (!curFile.isDirectory())
						{
							Log.e(TAG,
									"wrong data for folder in initDataFromBundle");
							return;
						}
						browseDirContent(curFile, false, true);
					}
				}
				else if (2 == loc.getType())
				{
					if (loc.getData() != null && loc.getExtra() != null)
					{
						mPathToSearch = loc.getData();
						mSearchStr = loc.getExtra();
						runSearch();
					}
					else
					{
						Log
								.e(TAG,
										"data or extra is null for search in initDataFromBundle");
					}
				}

			}

		}

		/**
		 * Compares absolute paths ignoring case, so "/storage/Emulated/0" counts as the root
		 * "/storage/emulated/0". It is false whenever no folder is current, as with search
		 * results.
		 */
		public boolean isCurrentDirectoryRoot()
		{
			if (mCurDir == null)
			{
				return false;
			}

			if (getRootDir() == null)
			{
				return false;
			}

			return mCurDir.getAbsolutePath().equalsIgnoreCase(getRootDir().getAbsolutePath());
		}

		/**
		 * Applies a pending sort choice and forces a fresh listing, because an unchanged folder
		 * would otherwise only be shown again. It then saves the sort method and direction to
		 * FMBaseConfig.
		 */
		protected void onSortInfoChanged()
		{
			if (-1 != mCurrentSelectedSortBy)
			{
				mSortBy = mCurrentSelectedSortBy;
				mCurrentSelectedSortBy = -1;
			}

			mForceBrowseDirContent = true;
			refreshContent();
			FMBaseConfig.me().setPhoneWindowSortBy(mSortBy);
			FMBaseConfig.me().setPhoneWindowSortFlag(mAscending);
		}

		@Override
		public void onPostCreate(Bundle savedInstanceState)
		{
			super.onPostCreate(savedInstanceState);
			initCommands();
		}

		/**
		 * Fills the command bar once: it returns early when the bar is missing or already holds
		 * commands. The two hooks run at fixed points, so commands a subclass appends through
		 * mCommandBar.getCommands() come before the navigation group and before the copy group
		 * respectively.
		 */
		protected void initCommands()
		{
			if(mCommandBar == null || mCommandBar.getCommands().size() > 0){
				return;
			}

			LinkedList<Command> cmds = mCommandBar.getCommands();

			addMoreNavigateCommands();

			cmds.add(new MenuCommand());
			cmds.add(new BackCommand());
			cmds.add(new ShowHistoryCommand());
			cmds.add(new ShowBookmarkCommand());
			cmds.add(new UpCommand());
			cmds.add(new SelectAllCommand());
			cmds.add(new UnselectAllCommand());

			addMoreEditCommands();

			cmds.add(new CopyCommand());
			cmds.add(new DeleteCommand());
			cmds.add(new CutCommand());
			cmds.add(new CompressCommand());
			cmds.add(new PasteCommand());
			cmds.add(new NewCommand());
			cmds.add(new EditCommand());
			cmds.add(new SearchCommand());
			cmds.add(new SortCommand());
			cmds.add(new NewCategoryCommand());
			cmds.add(new ClearHistoryCommand());
			cmds.add(new CancelEditCommand());
		}

		protected void addMoreNavigateCommands(){
		}
		protected void addMoreEditCommands(){
		}

		/**
		 * Builds the wait dialog, thumbnail service, storage manager, location history and helper
		 * before setupView and initData. The first listing and any error message need the views
		 * and mStorageManager.
		 */
		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);

			FileUtil.setAppContext(getApplicationContext());

			mProgressDialog = new ProgressDialog(FileBrowser.this);
			mProgressDialog.setMessage(getString(org.welsalor.fmbase.R.string.waiting));
			mProgressDialog.setCancelable(false);
			mProgressDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener()
					{

						public void onDismiss(DialogInterface dialog)
						{
							if (mBrowseToThread != null)
							{
								mBrowseToThread.toStop();
							}
						}

					});

			if (FMBaseConfig.me().isShowThumbnail())
			{
				ThumbnailService.initialize(getActivity());
			}
			mStorageManager = StorageManager.me(getActivity());

			mLocHistory.setOnHistoryUpdatedListener(new LocationUpdater(this));
			mLocHistory.setUpdateAtOnce(false);
			// The history starts empty on each create; initDataFromBundle refills it from saved
			// state.
			mLocHistory.clearAll();
			mHelper = new FileBrowserHelper(this);
			setupView();
			initData(savedInstanceState);
		}

		/**
		 * Sort settings are loaded first so the first listing is ordered; saved state wins over
		 * the intent when the activity is re-created.
		 */
		protected void initData(Bundle savedInstanceState)
		{
			beforeInitData();
			if (savedInstanceState != null)
			{
				initDataFromBundle(savedInstanceState);
			}
			else
			{
				initDataFromIntent(getIntent());
			}
		}

		protected void setupView()
		{
			initListView();
		}

		@Override
		protected ListView getListView()
		{
			return mFileList;
		}

		/**
		 * Inflates the layout and applies the configured colours. It then wires the empty view,
		 * scroll listener and browse click handler, and registers the list for context menus.
		 */
		protected void initListView()
		{
			FileBrowser.this.setContentView(org.welsalor.fmbase.R.layout.file_list);
			mFileList = (ListView) findViewById(org.welsalor.fmbase.R.id.fileList);
			FileBrowser.this.getWindow().getDecorView()
					.setBackgroundColor(FMBaseConfig.me().getBackgroundColor());
			mLocation = (TextView) findViewById(org.welsalor.fmbase.R.id.location);
			if (!isEnableLocation())
			{
				mLocation.setVisibility(View.GONE);
			}
			mWarning = (TextView) findViewById(org.welsalor.fmbase.R.id.emptyMessage);
			mCommandBar = (CommandBar) findViewById(org.welsalor.fmbase.R.id.commandBar);
			mCommandBar.setCommandHandler(this);
			FileUtil.setListViewDivider(mFileList);
			mFileList.setBackgroundColor(FMBaseConfig.me().getBackgroundColor());
			mFileList.setFastScrollEnabled(true);
			mFileList.setVerticalScrollBarEnabled(false);
			mFileList.setEmptyView(findViewById(org.welsalor.fmbase.R.id.empty));
			((TextView) findViewById(org.welsalor.fmbase.R.id.emptyMessage)).setTextColor(FMBaseConfig.me()
					.getTextColor());
			mFileList.setOnScrollListener(new AbsListView.OnScrollListener()
			{
				// The adapter is told each scroll state, and when a fling ends
				// notifyDataSetChanged rebinds the visible rows once.
				public void onScrollStateChanged(
						AbsListView view, int scrollState)
				{
					if (null != mAdapter)
					{
						mAdapter.setScrollState(scrollState);
						if (AbsListView.OnScrollListener.SCROLL_STATE_FLING == mScrollState
								&& AbsListView.OnScrollListener.SCROLL_STATE_FLING != scrollState)
						{
							mAdapter.notifyDataSetChanged();
						}
						mScrollState = scrollState;
					}
				}

				public void onScroll(
						AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount)
				{
				}
			});

			mFileList.setOnItemClickListener(mBrowseModeFileListItemClickListener);
			registerForContextMenu(mFileList);
		}

		protected void beforeInitData()
		{
			mSortBy = FMBaseConfig.me().getPhoneWindowSortBy();
			mAscending = FMBaseConfig.me().getPhoneWindowSortFlag();
		}

		@Override
		public void onSaveInstanceState(Bundle outState)
		{
			// Saving the history lets initDataFromBundle reopen the same folder or search after
			// re-creation.
			mLocHistory.putHistoryToBundle(outState);
			super.onSaveInstanceState(outState);
		}

		@Override
		public void onPause()
		{
			super.onPause();
			// The clipboard listener is set only while visible; onResume and gotoEditMode set it
			// again.
			FileClipBoard.setOnValidChangeListener(null);
		}

		@Override
		public void onResume()
		{
			super.onResume();

			// Relists the folder if it changed on disk while the activity was hidden.
			onWindowShow();

			FileClipBoard.setOnValidChangeListener(validChangeListener);
			if (mCommandBar != null)
			{
				updateCommandBar();
			}
		}

		@Override
		public void onDestroy()
		{
			super.onDestroy();
			// The wait dialog is dismissed only while a listing is running; its dismiss listener
			// also stops that thread.
			if (mBrowseToThreadFlag)
			{
				if (mProgressDialog != null)
				{
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}

			}

			// The helper's attribute thread and any running search are asked to stop, and the
			// search dialog is dismissed.
			if (mHelper.mAttributeThread != null)
			{
				mHelper.mAttributeThread.toStop();
				mHelper.mAttributeThread = null;
			}

			if (mSearchThread != null)
			{
				mSearchThread.toStop();
			}
			if (mSearchingProgressDialog != null)
			{
				mSearchingProgressDialog.dismiss();
			}
		}

		/**
		 * Builds the long-press menu for the row at position itemId. Files get copy, cut, share,
		 * rename, delete, compress or decompress, attributes and a bookmark toggle, each subject
		 * to read-only mode and the disable flags from getParam. Folders get copy, cut, rename,
		 * delete, compress, attributes and the bookmark toggle, checking read-only mode alone. In
		 * edit mode no entries are added.
		 */
		protected boolean onCreateContextMenu(DroppyMenuPopup.Builder builder, int itemId)
		{
			if (!isEditMode())
			{
				FileItem item = (FileItem) mFileList.getAdapter()
						.getItem(itemId);
				if (item != null)
				{
					File myFile = item.getFile();

					if (null != myFile && myFile.exists())
					{
						if (myFile.isFile())
						{
							if (!getParam().disableCopy)
							{
								addContextMenu(builder, MENU_COPY, org.welsalor.fmbase.R.drawable.copy_menu, org.welsalor.fmbase.R.string.menu_copy);
							}

							if (!isReadOnly() && !getParam().disableCut)
							{
								addContextMenu(builder, MENU_CUT, org.welsalor.fmbase.R.drawable.cut, org.welsalor.fmbase.R.string.menu_cut);
							}


							if (!getParam().disableShare)
							{
								addContextMenu(builder, MENU_SHARE, org.welsalor.fmbase.R.drawable.share_small, org.welsalor.fmbase.R.string.menu_send);
							}
							if (!this.isReadOnly() && !getParam().disableRename)
							{
								addContextMenu(builder, MENU_RENAME, org.welsalor.fmbase.R.drawable.rename, org.welsalor.fmbase.R.string.menu_rename);
							}

							if (!this.isReadOnly())
							{
								addContextMenu(builder, MENU_DEL, org.welsalor.fmbase.R.drawable.red_circle_delete, org.welsalor.fmbase.R.string.menu_delete);
							}

							if (!this.isReadOnly())
							{
								// A compressed file offers decompress in place of compress.
								if (FileUtil.isCompressFile(myFile) && !getParam().disableCompress)
								{
									addContextMenu(builder, MENU_DECOMPRESS, org.welsalor.fmbase.R.drawable.compress, org.welsalor.fmbase.R.string.menu_decompress);
								}
								else
								{
									if (!getParam().disableCompress)
									{
										addContextMenu(builder, MENU_COMPRESS, org.welsalor.fmbase.R.drawable.compress, org.welsalor.fmbase.R.string.menu_compress);
									}
								}
							}

							addContextMenu(builder, MENU_ATTRI, org.welsalor.fmbase.R.drawable.about_small, org.welsalor.fmbase.R.string.menu_disattri);
							if (ActivityHelper.me().isEnableBookmark())
							{
								// The bookmark entry switches between add and remove depending on
								// whether BookmarkDao already holds the path.
								if (BookmarkDao.me().isExisted(
										myFile.getAbsolutePath()))
								{
									addContextMenu(builder, MENU_REMOVE_FROM_BOOKMARK,
											org.welsalor.fmbase.R.drawable.bookmark,
											org.welsalor.fmbase.R.string.menu_remove_bookmard);
								}
								else
								{
									addContextMenu(builder, MENU_ADD_TO_BOOKMARK,
											org.welsalor.fmbase.R.drawable.bookmark,
											org.welsalor.fmbase.R.string.menu_add_bookmard);
								}
							}
						}
						else if (myFile.isDirectory())
						{
							addContextMenu(builder, MENU_COPY, org.welsalor.fmbase.R.drawable.copy_menu, org.welsalor.fmbase.R.string.menu_copy);

							if (!this.isReadOnly())
							{
								addContextMenu(builder, MENU_CUT, org.welsalor.fmbase.R.drawable.cut, org.welsalor.fmbase.R.string.menu_cut);
							}

							if (!this.isReadOnly())
							{
								addContextMenu(builder, MENU_RENAME, org.welsalor.fmbase.R.drawable.rename, org.welsalor.fmbase.R.string.menu_rename);
							}
							if (!this.isReadOnly())
							{
								addContextMenu(builder, MENU_DEL, org.welsalor.fmbase.R.drawable.red_circle_delete, org.welsalor.fmbase.R.string.menu_delete);
							}
							if (!this.isReadOnly())
							{
								addContextMenu(builder, MENU_COMPRESS, org.welsalor.fmbase.R.drawable.compress, org.welsalor.fmbase.R.string.menu_compress);
							}

							addContextMenu(builder, MENU_ATTRI, org.welsalor.fmbase.R.drawable.about_small, org.welsalor.fmbase.R.string.menu_disattri);
							if (ActivityHelper.me().isEnableBookmark())
							{
								if (BookmarkDao.me().isExisted(
										myFile.getAbsolutePath()))
								{
									addContextMenu(builder, MENU_REMOVE_FROM_BOOKMARK,
											org.welsalor.fmbase.R.drawable.bookmark,
											org.welsalor.fmbase.R.string.menu_remove_bookmard);
								}
								else
								{
									addContextMenu(builder, MENU_ADD_TO_BOOKMARK,
											org.welsalor.fmbase.R.drawable.bookmark,
											org.welsalor.fmbase.R.string.menu_add_bookmard);
								}
							}
						}
					}
					else
					{
						Log
								.e(TAG,
										"invalid file in onCreateContextMenu");
					}
				}
			}
			super.onCreateContextMenu(builder, itemId);
			return true;
		}

		/**
		 * Acts on the chosen menu entry for the row at mCurrentSelectPos. The position is kept in
		 * mSelectedPos so the rename result can update that row in place. A row whose file has
		 * vanished is only logged.
		 */
		protected void onClickContextMenu(int menuId){
			super.onClickContextMenu(menuId);
			FileItem item = (FileItem) mFileList.getAdapter().getItem(mCurrentSelectPos);
			mSelectedPos = mCurrentSelectPos;
			if (null == item)
			{
				Log
						.e(TAG, "it is null in onContextItemSelected");
				return;
			}

			File file = item.getFile();
			if (null == file || false == file.exists())
			{
				Log
						.e(TAG, "invalid file in onContextItemSelected");
				return;
			}
			switch (menuId)
			{
				case MENU_DEL:
				{
					// Delete, cut and rename save the first visible row so the list returns to the
					// same place after the folder is listed again.
					updateLastSelectPos();
					mHelper.onDelete(file);
					break;
				}
				case MENU_CUT:
				{
					updateLastSelectPos();
					onCut(file);
					// Refreshes the command bar so paste reflects the new clipboard content.
					updateCommandBar();
					break;
				}
				case MENU_COPY:
				{
					onCopy(file);
					updateCommandBar();
					break;
				}
				case MENU_RENAME:
				{
					updateLastSelectPos();
					mHelper.onRename(file);
					break;
				}
				case MENU_COMPRESS:
				{
					mHelper.onCompress(file);
					break;
				}
				case MENU_ATTRI:
				{
					mHelper.onAttri(file);
					break;
				}
				case MENU_SHARE:
				{
					onSend(file);
					break;
				}

				case MENU_DECOMPRESS:
				{
					mHelper.onDecompress(file);
					break;
				}

				case MENU_ADD_TO_BOOKMARK:
				{
					BookmarkDao.me().add(file.getAbsolutePath());
					FMBaseConfig.me().setRefreshBookmark(true);
					Toast.makeText(getActivity(),
							org.welsalor.fmbase.R.string.add_bookmark_success,
							Toast.LENGTH_SHORT).show();
					break;
				}
				case MENU_REMOVE_FROM_BOOKMARK:
				{
					BookmarkDao.me().delete(file.getAbsolutePath());
					FMBaseConfig.me().setRefreshBookmark(true);
					onBookmarkRemoved();
					break;
				}
			}
		}

		protected void updateCommandBar(){
			if(mCommandBar != null)
			{
				// update returns true when the bar has nothing to show, and the bar is then
				// hidden.
				boolean hiden = mCommandBar.update(this);
				mCommandBar.setVisibility(hiden ? View.GONE : View.VISIBLE);
			}
		}

		@Override
		protected String getAdsPosition()
		{
			return "list";
		}

		protected void onBookmarkRemoved(){
			Toast.makeText(getActivity(), org.welsalor.fmbase.R.string.remove_bookmark_success, Toast.LENGTH_SHORT)
					.show();
		}

		/**
		 * Leaves the activity. A GET_CONTENT pick releases thumbnails and finishes. An entry-point
		 * window needs a second press within 2000 ms, and other windows finish at once. For
		 * example presses 1500 ms apart finish, while presses 2500 ms apart each show the toast
		 * again.
		 */
		protected void quitApp()
		{
			if (mIsGetContent)
			{
				ThumbnailService.release();
				finish();
				return;
			}
			if (isEntryPoint() && System.currentTimeMillis() - exitTime > 2000)
			{
				Toast.makeText(getActivity(), org.welsalor.fmbase.R.string.back_again, Toast.LENGTH_SHORT)
						.show();
				exitTime = System.currentTimeMillis();
			}
			else
			{
				finish();
			}
		}

		/**
		 * Shows msg as an error: removing the adapter makes the list fall back to its empty view,
		 * and mInError stops back navigation through the history.
		 */
		protected void showError(String msg)
		{
			mWarning.setText(msg);
			mInError = true;
			mFileList.setAdapter(null);
		}

		/**
		 * Like showError without entering the error state, and the command bar is refreshed.
		 */
		protected void showInfo(String msg)
		{
			mWarning.setText(msg);
			mFileList.setAdapter(null);
			updateCommandBar();
		}

		/**
		 * Records the folder's current lastModified after a change made here. The next
		 * browseDirContent then sees the folder as unchanged and shows the updated content without
		 * listing again, unless a forced refresh is pending.
		 */
		protected void updateTimeStamp()
		{
			if (null != mCurDir)
			{
				mLastModifedTime = mCurDir.lastModified();
			}
		}

		/**
		 * Message for an empty list; a subclass returning -1 gets an empty adapter instead.
		 */
		protected int getEmptyContentMsg()
		{
			return org.welsalor.fmbase.R.string.not_found;
		}

		/**
		 * Displays mContent. An empty list shows the empty message; otherwise the adapter is
		 * created on first use and given the new items afterwards, set up for the current mode,
		 * and scrolled back into place. The location history is updated, mInError cleared and the
		 * command bar refreshed on every call.
		 */
		protected void showContent()
		{
			mLocHistory.update();
			mInError = false;

			if (isFileContentEmpty() && getEmptyContentMsg() != -1)
			{
				showInfo(getString(getEmptyContentMsg()));
			}
			else
			{
				if (mAdapter == null)
				{
					// The adapter's all-marked and empty callbacks become handler messages that
					// refresh the command bar.
					mAdapter = new FileItemListAdapter(getActivity(), getFileContent(), new Handler(Looper.myLooper()));
					mAdapter
							.setOnMarkedAllListener(new FileItemListAdapter.onMarkedAllListener()
							{

								public boolean onMarkedAllChanged(
										boolean isAllMarked)
								{
									updateMarkedAllButton(isAllMarked);
									return false;
								}

								public boolean onIsEmptyChanged(boolean isEmpty)
								{
									updateOpButton(isEmpty);
									return false;
								}

							});
				}
				else
					mAdapter.setItems(getFileContent());

				mAdapter.setShowFlag(isEditMode(),
						isShowPath(), isShowSize(), isShowTime());
				mAdapter.setMaxPathLength(isSearchMode() ? 20 : -1);
                if (!isEditMode()) {
                    if (!(mEditRequestFrom == 3
                            || mEditRequestFrom == 2)) {
                        mAdapter.setSortBy(mSortBy);
                    }
                }
				mFileList.setAdapter(mAdapter);

				// Edit mode keeps the scroll position captured by gotoEditMode; other modes use
				// restoreDirLastState.
				if (isEditMode())
				{
					mFileList.setSelection(mFirstListItem);
				}
				else
				{
					restoreDirLastState();
				}
			}
			updateCommandBar();
		}

		/**
		 * Search results come from many folders, so only there does each row show its path.
		 */
		protected boolean isShowPath(){
			return isSearchMode();
		}

		protected FileItem createFileItem(File file){
			return FileUtil.createFileItem(getActivity(), file);
		}

		/**
		 * Turns files into FileItems, splits folders from files and sorts each group with the
		 * comparator for mSortBy and mAscending. It then replaces mContent with folders first. A
		 * null array, as listFiles returns for an unreadable folder, leaves the content unchanged.
		 * A stopped listing thread ends the loop early and keeps what was built so far.
		 */
		protected void updateContent(File[] files)
		{
			if (null == files)
			{
				return;
			}

			ArrayList<FileItem> folderListItems = new ArrayList<FileItem>();
			ArrayList<FileItem> fileListItems = new ArrayList<FileItem>();
			for (File f : files)
			{
				if (mBrowseToThreadFlag)
				{
					if (null != mBrowseToThread && mBrowseToThread.mStop)
					{
						break;
					}
				}
				FileItem item = createFileItem(f);
				// Entries the subclass rejects in acceptFile, or for which createFileItem returns
				// null, are dropped.
				if (null != item && acceptFile(f))
				{
					if (f.isDirectory())
					{
						folderListItems.add(item);
					}
					else
					{
						fileListItems.add(item);
					}
				}
			}

			// Edits that came from source 2 keep their given order; everything else is sorted.
			if (!isEditMode()
					|| !(mEditRequestFrom == 2))
			{
				FileComparator comparator = FileComparatorFactory
						.createComparator(getActivity(), mSortBy, mAscending);
				if (null != comparator)
				{
					Collections.sort(folderListItems, comparator);
					Collections.sort(fileListItems, comparator);
				}
			}

			// The UI thread reads this content, so it is replaced there too; a listing thread's
			// result message is handled after it.
			getActivity().runOnUiThread(new Runnable()
			{
				public void run()
				{
					// Activity.runOnUiThread runs this at once when already on the UI thread.
					// Callers there, such as the search result handler and the inline paths of
					// editDir and editFiles, can therefore show the content as soon as
					// updateContent returns.
					clearFileContent();
					// Hook that lets a subclass add or change folder rows before they join the
					// content.
					beforeAddDirList(folderListItems);
					addFileContent(folderListItems);
					addFileContent(fileListItems);
				}
			});
		}

		/**
		 * Starts FileMan with the given extras; its result comes back to onActivityResult under
		 * requestCode.
		 */
		public void callFileManDoAction(Bundle bundle, int requestCode)
		{
			Intent intent = new Intent();
			intent.setClass(getActivity(), FileMan.class);
			intent.putExtras(bundle);
			getActivity().startActivityForResult(intent, requestCode);
		}

		/**
		 * Handles results from FileMan and other screens by requestCode. Any edit-mode selection
		 * is cleared first, and each case relists or patches the current content. An edit session
		 * then ends in browse mode with the clipboard cleared.
		 */
		@Override
		public void onActivityResult(
				int requestCode, int resultCode, Intent
				data)
		{
			super.onActivityResult(requestCode, resultCode, data);

			File file = null;
			// Takes over any history the launched screen returned in its result.
			mLocHistory.getHistoryFromIntent(data);
			if (isEditMode() && !mFileClipBoard.isEmpty())
			{
				mFileClipBoard.clear();
			}

			switch (requestCode)
			{
				case 1: // copy
					Log.i(TAG, "==> Constant._COPY");
					// Copy relists whatever the result code and empties the clipboard.
					browseDirContent(mCurDir, false, true);
					mFileClipBoard.clear();
					break;
				case 2: // move
					if(resultCode != Activity.RESULT_OK){
						break;
					}

					if (!mFileClipBoard.isEmpty())
					{
						mFileClipBoard.clear();
					}

					browseDirContent(mCurDir, false, true);

					// A move changes paths, so the stored history and bookmark paths are updated.
					HistoryDao.me().updateAll();
					BookmarkDao.me().updateAll();
					mFileClipBoard.clear();
					FMBaseConfig.me().setModifiedFlag(true);
					break;
				case 3: // delete
					refreshContent();
					Toast.makeText(getActivity(),
							org.welsalor.fmbase.R.string.delete_file_success,
							Toast.LENGTH_LONG).show();
					HistoryDao.me().updateAll();
					BookmarkDao.me().updateAll();
					FMBaseConfig.me().setModifiedFlag(true);
					break;
				case 7: // search
					Log.i(TAG, "==> back from search");
					if (resultCode == Activity.RESULT_OK)
					{
						Log.i(TAG, "back from search ");
						Bundle bundle = data.getExtras();
						// The search screen returns the folder to open under "destination".
						String destination = bundle.getString("destination");
						File destinationFile = new File(destination);
						if (!destinationFile.exists()
								|| !destinationFile.isDirectory())
						{
							Log
									.e(TAG,
											"wrong file path in the result");
						}
						else
						{
							browseDirContent(destinationFile, true, true);
						}
					}
					else if (resultCode == Activity.RESULT_CANCELED)
					{
						// On cancel the current Location is reopened: a storage root with the
						// browse click handler restored, or a folder with needShowWaitDlg false.
						Location loc = mLocHistory.getCurLoc();
						if (loc.getType() == 0)
						{
							File curFile = new File(loc.getData());
							if (mStorageManager != null && mStorageManager.isStorageRoot(curFile))
							{
								Log.i(TAG, "get root");
								mFileList.setOnItemClickListener(mBrowseModeFileListItemClickListener);
								browseDirContent(curFile, false, true);
							}
							else
							{
								Log
										.e(TAG,
												"can not get root from loc data");
							}
						}
						else if (1 == loc.getType())
						{
							browseDirContent(new File(loc.getData()), false,
									false);
						}
					}
					else
					{
						Log.d(TAG, "unknown result from search");
					}
					break;
				case 8: // create new file
				case 9: // create new folder
					Log.i(TAG, "back after create new folder");
					if (Activity.RESULT_OK == resultCode)
					{
						String newPath = data.getStringExtra("NEW_FILE");
						if (newPath == null)
						{
							Log
									.e(TAG,
											"newPath in bundle is null in onActivityResult");
							break;
						}
						file = new File(newPath);
						if (!file.exists())
						{
							Log
									.e(TAG,
											"newPath is invalid in onActivityResult");
							break;
						}
						Drawable icon = FileUtil.getDefaultIconForFile(getActivity(), file);
						// The new entry is appended here and the timestamp refreshed, so
						// browseDirContent shows it and scrolls to it without a fresh listing when
						// nothing forces one.
						addFileContent(new FileItem(icon, file, FileUtil.getFileTypeString(getActivity(), file)));
						mFileToBeVisible = newPath;
						updateTimeStamp();
						this.browseDirContent(this.mCurDir, false, true);
						FMBaseConfig.me().setModifiedFlag(true);
					}
					break;
				case 4: // rename
					Log.i(TAG, "==> back from rename");

					if (Activity.RESULT_OK == resultCode)
					{
						String newPath = data.getStringExtra("NEW_FILE");
						Log
								.i(TAG,
										"the new name is "
												+ newPath);
						file = new File(newPath);
						if (!file.exists())
						{
							Log.i(TAG,
									"can not get new file after rename");
						}
						else
						{
							Log
									.i(TAG,
											"redirect the current item");
							mFileToBeVisible = newPath;
							// The renamed row is pointed at its new file in place rather than
							// listing the folder again.
							if (-1 != mSelectedPos)
							{
								FileItem item = (FileItem) mFileList
										.getAdapter().getItem(
												mSelectedPos);
								if (item != null)
								{
									item
											.redirect(
													getActivity(),
													file);
								}
								mAdapter.notifyDataSetChanged();
							}
							restoreDirLastState();
						}
						HistoryDao.me().updateAll();
						BookmarkDao.me().updateAll();
						FMBaseConfig.me().setModifiedFlag(true);
					}

					break;
				case 5: // compress
					Log.i(TAG, "back after compress file");
					if (Activity.RESULT_OK == resultCode)
					{
						String newPath = data.getStringExtra("NEW_FILE");
						if (newPath == null)
						{
							Log
									.e(TAG,
											"newPath in bundle is null in onActivityResult");
							break;
						}
						file = new File(newPath);
						if (!file.exists())
						{
							Log
									.e(TAG,
											"newPath is invalid in onActivityResult");
							break;
						}

						// A file is added only when not already listed. The explorer window
						// appends and shows it; other window types refresh their content.
						boolean existed = false;
						for (FileItem item : getFileContent())
						{
							if (item.getFile().equals(file))
							{
								existed = true;
								break;
							}
						}

						if (!existed)
						{
							mFileToBeVisible = file.getAbsolutePath();
							Drawable drawable = FileUtil.getDefaultIconForFile(getActivity(), file);
							if (getWindowType() == 1)
							{
								addFileContent(new FileItem(drawable, file, FileUtil.getFileTypeString(getActivity(), file)));
								updateTimeStamp();
								showContent();
							}
							else
							{
								refreshContent();
							}
						}
						Toast
								.makeText(
										getActivity(),
										getString(
												org.welsalor.fmbase.R.string.new_zip_file,
												newPath),
										Toast.LENGTH_LONG).show();
						FMBaseConfig.me().setModifiedFlag(true);
					}
					break;
				case 6: // decompress
				{
					// Without a current folder, as after a search, the success toast is given the
					// external storage path.
					if (mCurDir == null && resultCode == Activity.RESULT_OK)
					{
						Toast.makeText(
								getActivity(),
								getString(
										org.welsalor.fmbase.R.string.decompress_success,
										Environment
												.getExternalStorageDirectory()
												.getAbsolutePath()),
								Toast.LENGTH_LONG).show();
						FMBaseConfig.me().setModifiedFlag(true);
					}
					else if (resultCode == Activity.RESULT_OK)
					{
						// The open folder is listed again with what was extracted into it.
						browseDirContent(mCurDir, false, true);
					}
					break;
				}
				default:
					// Any other request code relists the current folder.
					browseDirContent(mCurDir, false, true);
					break;
			}

			// Leaving edit mode here also empties the clipboard.
			if (this.isEditMode())
			{
				gotoBrowseMode(true);
			}

		}

		/**
		 * Back handling: edit mode cancels the edit, and an error or the root folder returns false
		 * for the caller. Otherwise the location history decides. With no Location or a root
		 * Location, the hook onLocationBackToRoot answers; else the history rolls back one step
		 * and reopens the previous root, folder or search. Bad folder data is logged but still
		 * counts as handled.
		 */
		public boolean handleOnBack()
		{
			if (isEditMode())
			{
				onCancelEdit();
				return true;
			}

			if (mInError || isCurrentDirectoryRoot())
			{
				return false;
			}
			else
			{
				Location loc = mLocHistory.getCurLoc();
				if (null == loc)
				{
					if (!onLocationBackToRoot())
					{
						return false;
					}
				}
				else if (loc.getType() == 0)
				{
					if (!onLocationBackToRoot())
					{
						return false;
					}
				}
				else
				{
					// After rollBack, getCurLoc gives the Location that is reopened.
					mLocHistory.rollBack();
					loc = mLocHistory.getCurLoc();
					if (null == loc)
					{
						if (!onLocationBackToRoot())
						{
							return false;
						}
					}
					else if (loc.getType() == 0)
					{
						File curFile = new File(loc.getData());
						if (mStorageManager != null && mStorageManager.isStorageRoot(curFile))
						{
							Log.i(TAG, "get root");
							mFileList.setOnItemClickListener(mBrowseModeFileListItemClickListener);
							browseDirContent(curFile, false, true);
						}
						else
						{
							Log
									.e(TAG,
											"can not get root from loc data");
						}
					}
					else if (1 == loc.getType())
					{
						if (loc.getData() == null)
						{
							Log
									.e(TAG,
											"data is null for folder in browseBack");
							return true;
						}

						File curFile = new File(loc.getData());
						if (!curFile.isDirectory())
						{
							Log
									.e(TAG,
											"wrong data for folder in browseBack");
							return true;
						}
						Log.i(TAG, "get file");
						browseDirContent(curFile, false, true);
					}
					else if (2 == loc.getType())
					{
						if (loc.getData() != null && loc.getExtra() != null)
						{
							mPathToSearch = loc.getData();
							mSearchStr = loc.getExtra();
							runSearch();
						}
						else
						{
							Log
									.e(TAG,
											"data or extra is null for search in browseback");
						}
					}
				}
				return true;
			}
		}

		/**
		 * Used by the up command; the handled flag is dropped.
		 */
		public void onBack()
		{
			handleOnBack();
		}

		protected void updateLastSelectPos()
		{
			mLastSelectPos = mFileList.getFirstVisiblePosition();
		}

		/**
		 * Picks the scroll position after a display, in priority order. First comes the row for
		 * mFileToBeVisible, then the row saved by updateLastSelectPos, then the current Location's
		 * saved position. Last comes the saved position of the history, bookmark or lost-file
		 * window. The first two are used once and cleared.
		 */
		protected void restoreDirLastState()
		{
            if (mFileToBeVisible != null)
            {
                int pos = mAdapter.getItemPosition(mFileToBeVisible);
                mFileList.setSelection(pos);
                mFileToBeVisible = null;
            }
            else
            {
                final Location location = mLocHistory.getCurLoc();
                if (mLastSelectPos >= 0)
                {

                    mFileList.setSelection(mLastSelectPos);
                    mLastSelectPos = -1;
                }
                else if (null != location)
                {

                    mFileList.setSelection(location.getFirstVisiblePos());
                }
                else if (getWindowType() == 2) // history window
                {
                    mFileList.setSelection(mLastHistorySelectPos);
                }
                else if (getWindowType() == 3) // bookmark window
                {
                    mFileList.setSelection(mLastBookmarkSelectPos);
                }
                else if (getWindowType() == 6) // lost file window
                {
                    mFileList.setSelection(mLastFindLostFileSelectPos);
                }
            }

		}

		/**
		 * Searches for toFind in the current folder, or from the root folder when
		 * searchCurrentFolder is false. It needs a current folder, and rejects with a toast an
		 * empty query or a name that FileUtil.isNameUseable refuses. It pushes a search Location
		 * so back returns to the results.
		 */
		protected void onSearch(final String toFind, boolean searchCurrentFolder)
		{
			if (mCurDir == null || mCurDir.isDirectory() == false)
			{
				Log.e(TAG, "the mfCurDir is null or not a dir");
				return;
			}

			if (searchCurrentFolder)
			{
				// The scope is set before the query is checked, so a rejected query still updates
				// mPathToSearch.
				mPathToSearch = mCurDir.getAbsolutePath();
			} else
				{
					File fileRoot = getRootDir();
					if (fileRoot != null)
					{
						mPathToSearch = fileRoot.getAbsolutePath();
					}
				}

			if (toFind == null || toFind.length() == 0)
			{
				Toast.makeText(FileBrowser.this,
						org.welsalor.fmbase.R.string.edithint, Toast.LENGTH_SHORT)
						.show();
				return;

			}

			if (FileUtil.isNameUseable(toFind, false))
			{
				mSearchStr = toFind;
				runSearch();
				mLocHistory
						.pushLoc(new Location(2, mPathToSearch, mSearchStr));
			}
			else
			{
				Toast.makeText(FileBrowser.this,
						org.welsalor.fmbase.R.string.namebad, Toast.LENGTH_SHORT)
						.show();
			}

		}

		/**
		 * Cut leaves only this file on the clipboard with operation 2 and dims its row; earlier
		 * dimming is cleared first.
		 */
		protected void onCut(File file)
		{
			if (null != file && file.exists())
			{
				undarkSelectedItem(false);
				mFileClipBoard.clear();
				mFileClipBoard.addFile(file);
				// 2: move
				mFileClipBoard.setOperation(2);
				darkSelectedItem(true);
			}
			else
			{
				Log
						.e(TAG, "file is invalid in onCut");
			}
		}

		/**
		 * Copy replaces the clipboard with this file under operation 1 and clears dimming left
		 * from an earlier cut.
		 */
		protected void onCopy(File file)
		{
			if (null != file && file.exists())
			{
				undarkSelectedItem(true);
				mFileClipBoard.clear();
				mFileClipBoard.addFile(file);
				// 1: copy
				mFileClipBoard.setOperation(1);
			}
			else
			{
				Log
						.e(TAG, "file is invalid in onCopy");
			}
		}

		/**
		 * Clears the cut flag on every listed item and redraws only when at least one flag
		 * changed.
		 */
		public void undarkSelectedItem(boolean isCopy)
		{
			boolean isChanged = false;

			for (FileItem item : getFileContent())
			{
				if (item.getIsCut())
				{
					item.setIsCut(false);
					isChanged = true;
				}
			}

			if (isChanged)
			{
				mAdapter.notifyDataSetChanged();
			}
		}

		/**
		 * Sets each item's cut flag from clipboard membership without notifying the adapter.
		 */
		public void darkSelectedItem()
		{
			List<FileItem> contents = getFileContent();
			for (int i = 0; i < contents.size(); i++)
			{
				if (this.mFileClipBoard.hasIt(contents.get(i).getFile()))
				{
					contents.get(i).setIsCut(true);
				}
				else
				{
					contents.get(i).setIsCut(false);
				}
			}
		}

		/**
		 * Marks rows as cut through the adapter according to clipboard membership; with an empty
		 * clipboard it shows a toast and changes nothing.
		 */
		public void darkSelectedItem(boolean isCut)
		{
			if (mFileClipBoard.isEmpty())
			{
				Toast
						.makeText(getActivity(),
								org.welsalor.fmbase.R.string.error_file_does_not_exists, Toast.LENGTH_SHORT).show();
				return;
			}
			List<FileItem> contents = getFileContent();
			for (int i = 0; i < contents.size(); i++)
			{
				if (mFileClipBoard.hasIt(contents.get(i).getFile()))
				{
					mAdapter.cutItem(contents.get(i), true);
				}
				else
				{
					mAdapter.cutItem(contents.get(i), false);
				}
			}
		}

		protected void onNewFolder()
		{
			FileUtil.newFolder(this.getActivity(), mCurDir,  mBrowserHandler);
		}

		/**
		 * Toggles the selection: the clipboard is emptied, then refilled with every listed file
		 * unless all were marked. For example with 3 of 5 rows marked all 5 end up marked, and
		 * with 5 of 5 none do.
		 */
		protected void onMarkAllOrCancel()
		{
			mFileClipBoard.clear();
			if (!mAdapter.isMarkedAll())
			{
				List<FileItem> contents = getFileContent();
				for (int i = 0; i < contents.size(); i++)
				{
					Log.i(TAG, "add item");
					mFileClipBoard.addFile(contents.get(i).getFile());
				}
			}
			mAdapter.notifyDataSetChanged();
		}

		protected void onSend(File file){
			if (null != file && file.exists())
			{
				mHelper.sendFile(file);
			}
			else
			{
				Log
						.e(TAG,
								"file is invalid in onSend");
			}
		}

		/**
		 * The command bar refresh is queued on mBrowserHandler rather than done inside the adapter
		 * callback.
		 */
		protected void updateMarkedAllButton(boolean isMarkedAll)
		{
			Message msg;
			if (isMarkedAll)
			{
				msg = mBrowserHandler.obtainMessage(
						MSG_CHANGE_TO_UNSELECT_ALL, 0, 0, null);
			}
			else
			{
				msg = mBrowserHandler.obtainMessage(
						MSG_CHANGE_TO_SELECT_ALL, 0, 0, null);
			}
			mBrowserHandler.sendMessage(msg);
		}

		protected void updateOpButton(boolean isEmpty)
		{
			Message msg;
			if (isEmpty)
			{
				msg = mBrowserHandler.obtainMessage(
						MSG_DISABLE_OPERATION_BUTTON, 0, 0,
						null);
			}
			else
			{
				msg = mBrowserHandler.obtainMessage(
						MSG_ENABLE_OPERATION_BUTTON, 0, 0, null);
			}
			mBrowserHandler.sendMessage(msg);
		}

 public File getCurrentDirectory()
 {
	  return mCurDir;
 }

	 /**
	  * Fills the shared CommandParam on each call, setting only the read-only, menu and back
	  * flags. A window that is not the main point hides the menu and offers back. The disable
	  * flags read by onCreateContextMenu keep whatever values they already hold.
	  */
	 @Override
	 public CommandParam getParam(){
		 mCommandParam.isReadOnly = this.isReadOnly();
		 mCommandParam.disableMenu = !isMainPoint();
		 mCommandParam.enableBack = !isMainPoint();
		 return mCommandParam;
	 }

	 /**
	  * Dispatches command bar presses. CMD_EDIT records where editing started, and cut and copy
	  * leave edit mode while keeping the marked files on the clipboard. The search and sort cases
	  * build their dialogs here.
	  */
	 @Override
	 public void doCommand(int commandId)
	 {
		 switch(commandId){
			 case Command.CMD_SELECT_ALL:
			 case Command.CMD_UNSELECT_ALL:
				 onMarkAllOrCancel();
				 updateCommandBar();
				 break;
			 case Command.CMD_MENU:
				 ActivityHelper.me().postEvent(
						 new ToggleSlidingMenuEvent().setEntryPoint());
				 break;
			 case Command.CMD_UP:
				 onBack();
				 break;
			 case Command.CMD_CANCEL_EDIT:
				 onCancelEdit();
				 break;
			 case Command.CMD_SHOW_HIS:
				 onLocationBackToRoot();
				 break;
			 case Command.CMD_SHOW_BM:
				 onLocationBackToRoot();
				 break;
			 case Command.CMD_EDIT:
				 // Edit from a folder remembers its path for gotoEditMode; search and category
				 // sources use the listed rows. In any other mode mEditRequestFrom keeps its
				 // previous value.
				 if (isBrowseMode())
				 {
					 mEditRequestFrom = 0;
					 if (mCurDir != null)
					 {
						 mDirToEdit = mCurDir.getAbsolutePath();
					 }
				 }

				 if (isSearchMode())
				 {
					 mEditRequestFrom = 1;
				 }

				 if(isCategoryMode())
				 {
					 mEditRequestFrom = 4;
				 }

				 gotoEditMode();
				 break;
			 case Command.CMD_COMPRESS:
				 if (mHelper != null){
					 mHelper.onCompress();
				 }
				 break;
			 case Command.CMD_DELETE:
				 if (mHelper != null){
					 mHelper.onDelete();
				 }
				 break;
			 case Command.CMD_CUT:
				 {
					 // When editing began in search results, the history steps back and its folder
					 // becomes current and is forced to relist, since search mode has no current
					 // folder.
					 if (mModeBeforeEdit == MODE_SEARCH)
					 {
						 mLocHistory.rollBack();
						 mCurDir = new File(mLocHistory.getCurLoc().getData());
						 mForceBrowseDirContent = true;
					 }
					 mFileClipBoard.setOperation(2);
					 // Passing false keeps the clipboard so the marked files can be pasted later.
					 this.gotoBrowseMode(false);
				 }
				 break;
			 case Command.CMD_COPY:
				 {
					 mFileClipBoard.setOperation(1);
					 if (mModeBeforeEdit == MODE_SEARCH)
					 {
						 mLocHistory.rollBack();
						 mCurDir = new File(mLocHistory.getCurLoc().getData());
						 mForceBrowseDirContent = true;
					 }
					 this.gotoBrowseMode(false);
				 }
				 break;
			 case Command.CMD_PASTE:
				 if(mHelper != null){
					 mHelper.onPaste();
				 }
				 break;
			 case Command.CMD_NEW:
				 ActivityHelper.me().showItemsDialog(getActivity(),
						 getString(org.welsalor.fmbase.R.string.select_new_type),
						 org.welsalor.fmbase.R.array.new_type,
						 new DialogInterface.OnClickListener()
						 {

							 public void onClick(DialogInterface dialog, int which)
							 {
                                 // Item 0 of the new-type list creates a folder; any other index
                                 // is passed to the helper.
                                 if (0 == which) {
                                     onNewFolder();
                                 } else {
                                     mHelper.onNewFile(which);
                                 }
							 }

						 });
				 break;
			 case Command.CMD_BACK:
				 finish();
				 break;
			 case Command.CMD_SEARCH:
				 final View view = getLayoutInflater().inflate(org.welsalor.fmbase.R.layout.dlg_content_search, null);
				 RadioGroup group = (RadioGroup) view.findViewById(org.welsalor.fmbase.R.id.searchGroup);
				 // The choice between this folder and everywhere is hidden when the folder is
				 // empty or is the root.
				 if(isCurrentDirectoryEmpty() || isCurrentDirectoryRoot()){
					 group.setVisibility(View.GONE);
				 }else{
					 group.setVisibility(View.VISIBLE);
					 RadioButton btn = (RadioButton) view.findViewById(org.welsalor.fmbase.R.id.searchLocal);
					 btn.setChecked(true);
				 }
				 final EditText query = (EditText) view.findViewById(org.welsalor.fmbase.R.id.query);
				 query.setText("");
				 new CustomViewDialog.Builder(getActivity())
						 .setTitle(org.welsalor.fmbase.R.string.search_file)
						 .setView(view)
						 .setConfirm(org.welsalor.fmbase.R.string.alert_dialog_ok)
						 .setListener(new CustomViewDialog.OnClickListener() {
							 @Override
							 public void onConfirm(BaseDialog dialog) {
								 RadioButton btn = (RadioButton)dialog.findViewById(org.welsalor.fmbase.R.id.searchLocal);
								 // A missing or unchecked local button searches from the root.
								 boolean searchCurrentDirectory = btn != null && btn.isChecked();
								 EditText query = (EditText) dialog.findViewById(org.welsalor.fmbase.R.id.query);
								 onSearch(query.getText().toString().trim(), searchCurrentDirectory);
								 ActivityHelper.me().logEvent("search_file");
							 }
						 }).show();

				 // Focus and the soft keyboard are requested 150 ms after the dialog is shown.
				 new Handler().postDelayed(new Runnable() {
					 @Override
					 public void run() {
						 query.requestFocus();
						 InputMethodManager inputMethodManager = (InputMethodManager)
								 mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
						 inputMethodManager.showSoftInput(query, InputMethodManager.SHOW_FORCED);
					 }
				 }, 150);


				 break;
			 case Command.CMD_SORT:
				 ArraySelectDialogParam param = new ArraySelectDialogParam();
				 param.context = getActivity();
				 param.title = getString(org.welsalor.fmbase.R.string.sortmethod);
				 param.items = getResources().getStringArray(org.welsalor.fmbase.R.array.sort_type);
				 param.selected = mSortBy;
				 param.okBtnLabel = getString(org.welsalor.fmbase.R.string.sort_ascend);
				 param.cancelBtnLabel = getString(org.welsalor.fmbase.R.string.sort_descend);
				 // The dialog's OK button sorts ascending and its cancel button descending, both
				 // with the first selected index. For example choosing index 2 and pressing cancel
				 // sets mSortBy to 2 with mAscending false.
				 param.selectListener = new SelectDialog.OnListener<String>() {
					 @Override
					 public void onConfirm(BaseDialog dialog, HashMap<Integer, String> data) {
						 mCurrentSelectedSortBy = data.keySet().iterator().next();
						 mAscending = true;
						 onSortInfoChanged();
					 }

					 @Override
					 public void onCancel(BaseDialog dialog, HashMap<Integer, String> data) {
						 mCurrentSelectedSortBy = data.keySet().iterator().next();
						 mAscending = false;
						 onSortInfoChanged();
					 }

					 @Override
					 public void onSelected(BaseDialog dialog, HashMap<Integer, String> data) {

					 }
				 };
				 ActivityHelper.me().showSingleChoiceDialog(param);
				 break;
		 }
	 }

		/**
		 * Cancelling an edit that began in search results reruns the search; otherwise browse mode
		 * returns with the clipboard emptied.
		 */
		protected void onCancelEdit()
		{
			if (this.mModeBeforeEdit == MODE_SEARCH)
			{
				this.runSearch();
			}
			else
			{
				this.gotoBrowseMode(true);
			}
		}

		protected void gotoBrowseMode(boolean clearClipBoard)
		{
			initBrowseMode(clearClipBoard);
			this.browseDirContent(mCurDir, false, true);
		}

		/**
		 * Resets mode, click handler and edit bookkeeping without touching the list content.
		 */
		protected void initBrowseMode(boolean clearClipBoard)
		{
			if (clearClipBoard)
			{
				mFileClipBoard.clear();
			}
			mFileList.setOnItemClickListener(mBrowseModeFileListItemClickListener);
			mCurMode = MODE_BROWSE;
			mEditRequestFrom = -1;
			mModeBeforeEdit = MODE_BROWSE;
		}

		/**
		 * Shows fileDir. A null or file argument does nothing. If it is the current folder,
		 * unchanged on disk and not forced here or by the subclass, there is no new listing: a
		 * running listing is told to show its result, or the existing content is shown again.
		 * Otherwise the folder becomes current, is recorded in the history if asked, and
		 * browseContent lists it.
		 */
		protected void browseDirContent(File fileDir, boolean updateCurrentLocation, boolean needShowWaitDlg)
		{
			if (fileDir == null || fileDir.isFile())
			{
				return;
			}
			if (mCurDir != null && mCurDir.equals(fileDir)
					&& !mForceBrowseDirContent
					&& mCurDir.lastModified() == mLastModifedTime && !isForceUpdateContent())
			{
				if (null != mBrowseToThread)
				{
					mBrowseToThread.mbNeedUpdateUI = true;
					return;
				}

				this.showContent();
				return;

			}

			mCurDir = fileDir;
			mForceBrowseDirContent = false;
			if (updateCurrentLocation)
			{
				final String dirFullName = fileDir.getAbsolutePath();
				if (isCurrentDirectoryRoot())
				{
					{
						final Location curLoc = mLocHistory.getCurLoc();
						if (null == curLoc
								|| (curLoc.getType() == 0 && curLoc
										.getData().equals(dirFullName)))
						{
							mLocHistory.pushLoc(new Location(
									0, dirFullName));
							mRootLocationPushed = true;
						}
						else
						{
							mLocHistory.pushLoc(new Location(
									0, dirFullName));
							mRootLocationPushed = true;
						}
					}
				}
				else
				{
					// The first non-root folder seeds the history with its ancestors up to the
					// root. For example with root /sdcard, opening /sdcard/a/b pushes b and a as
					// folder Locations and /sdcard as the root Location, each through pushLocLast.
					// Past the filesystem top the walk ends without a root entry.
					if (mRootLocationPushed == false)
					{
						final File rootFolder = fileDir;
						File curFolder = rootFolder;
						// push every folder from the current one up to the root
						while (curFolder != null)
						{
							final File root = getRootDir();
							final String curFolderPath = curFolder
									.getAbsolutePath();
							if (root != null
									&& curFolderPath
											.equalsIgnoreCase(root
													.getAbsolutePath()))
							{
								mLocHistory.pushLocLast(new Location(
										0, curFolderPath));
								break;
							}
							else
							{
								mLocHistory.pushLocLast(new Location(
										1, curFolderPath));
							}

							curFolder = curFolder.getParentFile();
						}
						mRootLocationPushed = true;
					}
					else
					{
						// Later folders add a single folder Location.
						mLocHistory.pushLoc(new Location(1,
								dirFullName));
					}

				}
				mLocHistory.display();
			}
			browseContent(needShowWaitDlg);
		}

		/**
		 * Lists mCurDir, or the root when none is set, in browse mode on a BrowseThread.
		 * needShowWaitDlg only sets mbNeedUpdateUI, which decides whether the result message calls
		 * showContent. The wait dialog is requested after 500 ms either way and appears only if
		 * the listing is still running.
		 */
		protected void browseContent(boolean needShowWaitDlg)
		{
			mFileList.setOnItemClickListener(mBrowseModeFileListItemClickListener);
			mCurMode = MODE_BROWSE;
			if (mCurDir == null)
			{
				mCurDir = getRootDir();
			}

			if (mCurDir != null)
			{
				mLastModifedTime = mCurDir.lastModified();
				// Only one listing thread runs at a time. A request made while one is running is
				// kept, and MSG_BROWSE_MODE_RESULT lists the current folder once it has cleared
				// mBrowseToThread.
				if (null == mBrowseToThread)
				{
					mBrowseToThread = new BrowseThread(getActivity())
					{
						public void run()
						{

							mBrowseToThreadFlag = true;
							if (mCurDir != null)
							{
								File[] files;
								// GET_CONTENT listings apply the mime filter built in
								// initDataFromIntent.
								if (mIsGetContent)
								{
									files = mCurDir
											.listFiles(mFileFilter);
								}
								else
								{
									files = mCurDir.listFiles();
								}
								updateContent(files);
							}
							if (null != mBrowseToThread)
							{
								mBrowseToThread.onBrowseToResult();
							}
						}
					};
					mBrowseToThread.mbNeedUpdateUI = needShowWaitDlg;
					mBrowseToThread.start();
					// A listing that finishes within 500 ms shows no wait dialog, because the
					// timer task and the handler both check mBrowseToThread first.
					new Timer().schedule(new ShowDlgTimerTask(), 500);
					setForceUpdateContent(false);
				}
				else
				{
					mForceBrowseDirContent = true;
				}
			}

		}

		/**
		 * Returns a new File on each call, from mRootDir or else external storage.
		 */
		protected File getRootDir()
		{
			if (mRootDir != null)
			{
				return new File(mRootDir);
			}
			else
			{
				return Environment.getExternalStorageDirectory();
			}

		}

		/**
		 * Called from onResume and does nothing while a listing is in progress. It relists when
		 * the folder's lastModified changed since the last listing or the subclass forces it. If a
		 * listing thread exists, that thread is only told to show its result.
		 */
		protected void onWindowShow()
		{
			if (mBrowseToThreadFlag == false)
			{
				if (null == mCurDir)
				{
					return;
				}

				if (mCurDir.lastModified() != mLastModifedTime
						|| isForceUpdateContent())
				{
					if (null != mBrowseToThread)
					{
						mBrowseToThread.mbNeedUpdateUI = true;
						return;
					}
					browseDirContent(mCurDir, false, true);
				}
			}
		}

		/**
		 * Search results and smart-category windows judge emptiness by the listed content. Other
		 * windows list the folder on disk, and a missing folder or a null listing counts as empty.
		 */
		public boolean isCurrentDirectoryEmpty()
		{

			// window type 4: smart category
			if (isSearchMode() || getWindowType() == 4)
			{
				return isFileContentEmpty();
			}
			else
			{
				if (mCurDir == null)
				{
					return true;
				}
				File[] files = mCurDir.listFiles();
				if (files == null || files.length == 0)
				{
					return true;
				}
			}
			return false;
		}

		/**
		 * Meaningful only in edit mode; it rechecks the adapter's marks and redraws before
		 * answering.
		 */
		public boolean isAllMarked()
		{
			if (isEditMode() && mAdapter != null)
			{
				mAdapter.checkMarkedStatus();
				mAdapter.notifyDataSetChanged();
				return mAdapter.isMarkedAll();
			}
			return false;
		}

		public boolean isInErrorMode()
		{
			return mInError;
		}

		/**
		 * Shows the searching dialog and starts a SearchThread over mPathToSearch for mSearchStr,
		 * holding the thread's wake lock when it has one. Results reach BrowserHandler as
		 * SEARCH_RESULT_MSG. The dialog's cancel button stops the thread and calls onSearchResult
		 * right away.
		 */
		protected void runSearch()
		{
			if (null == mSearchingProgressDialog)
			{
				mSearchingProgressDialog = new ProgressDialog(getActivity());
				mSearchingProgressDialog
						.setTitle(org.welsalor.fmbase.R.string.menu_search);
				mSearchingProgressDialog
						.setMessage(getString(org.welsalor.fmbase.R.string.isSearching));
				mSearchingProgressDialog.setButton(getString(org.welsalor.fmbase.R.string.cancle),
						new DialogInterface.OnClickListener()
						{

							public void onClick(
									DialogInterface dialog, int which)
							{
								if (null != mSearchThread)
								{
									mSearchThread.toStop();
								}
								mSearchThread.onSearchResult();
							}

						});
			}
			mSearchingProgressDialog.show();
			mSearchThread = new SearchThread(getActivity(), mBrowserHandler)
			{
				public void run()
				{
					if(mWakeLock != null)
					{
						mWakeLock.acquire();
					}
					// mPathToSearch and mSearchStr are read when the thread runs, so they must be
					// set before runSearch.
					if (!mStop && null != mSearchThread)
					{
						mSearchThread.getFiles(new File(
								mPathToSearch), mSearchStr);
						mSearchThread.onSearchResult();
					}
					if (mSearchingProgressDialog != null)
					{
						mSearchingProgressDialog.dismiss();
					}
					if(mWakeLock != null)
					{
						mWakeLock.release();
					}
				}
			};
			mSearchThread.start();
		}

		public int getWindowType()
		{
			// explorer window
			return 1;
		}

		public boolean isGetContent()
		{
			return mIsGetContent;
		}

		public boolean isEnableLocation(){
			return true;
		}

		/**
		 * Reruns the search when the last non-edit mode was search; otherwise relists the current
		 * folder, which is only shown again if unchanged and not forced.
		 */
		protected void refreshContent(){
			if (mModeBeforeEdit == MODE_SEARCH)
			{

				this.runSearch();
			}
			else
			{
				this.browseDirContent(mCurDir, false, true);
			}
		}

		/**
		 * Hook for back at the root Location or with no history; returning false lets the caller
		 * handle back.
		 */
		protected boolean onLocationBackToRoot(){
			return false;
		}

		/**
		 * Default hooks for subclasses: keep every entry, leave folder rows alone, intercept no
		 * clicks, force no refresh, allow writes, hide sizes and show times.
		 */
		protected boolean acceptFile(File f){
			return true;
		}

		protected void beforeAddDirList(ArrayList<FileItem> dirItems){
		}

		protected boolean interceptFileItemClick(File file, int position){
			return false;
		}

		protected boolean isForceUpdateContent(){
			return false;
		}

		protected boolean isReadOnly(){
			return false;
		}

		protected boolean isShowSize(){
			return false;
		}

		protected boolean isShowTime(){
			return true;
		}

		protected void setForceUpdateContent(boolean isForceUpdate){
		}

		/**
		 * Worker for folder listings. toStop only sets mStop, which updateContent checks between
		 * entries while a listing is flagged. mbNeedUpdateUI tells the result handler whether to
		 * show the content.
		 */
		protected class BrowseThread extends Thread
		{
			protected PowerManager.WakeLock mWakeLock;
			boolean mStop = false;
			public boolean mbNeedUpdateUI = false;
			Context mContext;

			public BrowseThread(Context context)
			{
				mContext = context;
				threadInt();

			}

			/**
			 * Creates a dim-screen wake lock tagged "FileBrowser" in mWakeLock.
			 */
			protected void threadInt()
			{
				PowerManager powerManager = (PowerManager) mContext
						.getSystemService(Context.POWER_SERVICE);
				mWakeLock = powerManager
						.newWakeLock(
								PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
								"FileBrowser");

			}

			public void toStop()
			{
				mStop = true;
			}

			/**
			 * The message is chosen by the mode when the listing finishes, so edit listings go to
			 * MSG_EDIT_MODE_RESULT.
			 */
			protected void onBrowseToResult()
			{

				int what = isEditMode() ? MSG_EDIT_MODE_RESULT
						: MSG_BROWSE_MODE_RESULT;
				Message msg = mBrowserHandler.obtainMessage(what, 0, 0, null);

				mBrowserHandler.sendMessage(msg);
			}

		}

		/**
		 * Runs on the Timer's thread, so it only posts MSG_SHOW_WAIT_DLG and leaves the dialog to
		 * the handler.
		 */
		protected class ShowDlgTimerTask extends TimerTask
		{
			public void run()
			{
				if (null != mBrowseToThread)
				{
					if (mBrowserHandler != null)
					{
						Message msg = mBrowserHandler.obtainMessage(
								MSG_SHOW_WAIT_DLG, 0, 0, null);
						mBrowserHandler.sendMessage(msg);
					}
				}
			}
		}

		public class BrowserHandler extends Handler
		{
			public BrowserHandler(Looper looper)
			{
				super(looper);
			}

			/**
			 * Handles worker and timer messages on the handler's thread, where the list and
			 * dialogs can be touched.
			 */
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
				case MSG_CHANGE_TO_SELECT_ALL:
				case MSG_CHANGE_TO_UNSELECT_ALL:
				case MSG_DISABLE_OPERATION_BUTTON:
				case MSG_ENABLE_OPERATION_BUTTON:
					updateCommandBar();
					break;
				// Clearing mBrowseToThread lets the next browseContent start a new listing; a folder
				// asked for during this one is listed then.
				case MSG_BROWSE_MODE_RESULT:
					if (null != mBrowseToThread)
					{
						// The flag is read before the thread reference is cleared.
						boolean needUpdateUI = mBrowseToThread.mbNeedUpdateUI;
						mBrowseToThread = null;
						if (needUpdateUI)
						{
							showContent();
						}
					}
					if (mProgressDialog != null)
					{
						mProgressDialog.dismiss();
					}
					mBrowseToThreadFlag = false;
					// A folder requested while this listing ran is listed now.
					if (mForceBrowseDirContent)
					{
						browseDirContent(mCurDir, false, true);
					}
					break;
				case SEARCH_RESULT_TOOMACH_MSG:
					// Too many results: the search stops, a toast says so, and attribute
					// information is refreshed.
					mSearchThread.toStop();
					Toast.makeText(FileBrowser.this,
							org.welsalor.fmbase.R.string.search_result_toomach, Toast.LENGTH_SHORT).show();
					mHelper.updateFileAttriInfo();
					break;
				case SEARCH_RESULT_MSG:
				{
					// Search results have no current folder. The found files are copied into an
					// array and built into content here, where updateContent's UI-thread swap runs
					// at once.
					mCurMode = MODE_SEARCH;
					mCurDir = null;
					int i = 0;
					final File[] files = new File[mSearchThread
							.getFileArray().size()];
					final Iterator<File> iterator = mSearchThread
							.getFileArray().iterator();
					while (iterator.hasNext())
					{
						files[i] = iterator.next();
						i++;
					}

					updateContent(files);
					if (isFileContentEmpty())
					{
						showInfo(getString(org.welsalor.fmbase.R.string.find_nothing));
					}
					else
					{
						showContent();
					}
				}
					break;

				case MSG_ATTRIBUTE_RESULT:
					mHelper.updateFileAttriInfo();
					break;

				case MSG_SHOW_WAIT_DLG:
					// Shown only if the listing is still running when the delayed request arrives.
					if (null != mProgressDialog)
					{
						if (null != mBrowseToThread)
						{
							Log.i(TAG, "show wait dialog");
							mProgressDialog.show();
						}

					}
					break;
				case MSG_EDIT_MODE_RESULT:
					// Edit listings are shown whatever mbNeedUpdateUI holds, then the running
					// marker and flag are cleared.
					showContent();
					mBrowseToThreadFlag = false;
					mBrowseToThread = null;
					break;
				}

			}
		}
	}
}
