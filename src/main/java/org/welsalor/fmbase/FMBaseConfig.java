/*
 * Holds the file manager's settings as a process-wide singleton built on the base Config class.
 * Each value is cached in a field and loaded from SharedPreferences by initConfig. Setters for the
 * last directories, sort order, tab index and first-launch state commit to preferences at once.
 * Flags such as restoreLastState or showHiddenFiles change only in memory, and onConfigChanged
 * refreshes them when a setting is edited. born() must run before me() returns an instance, and
 * setPhoneDir and setSDCardDir should run before initConfig because the default last directories
 * come from them.
 */
package org.welsalor.fmbase;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Environment;

import java.io.File;

import org.welsalor.base.Config;
import org.welsalor.fmbase.util.FileUtil;
import org.welsalor.fmbase.util.Log;
import org.welsalor.fmbase.util.ThumbnailService;

public class FMBaseConfig extends Config {
	protected FMBaseConfig() {
	}

	/**
	 * Falls back to defaultValue when there is no preferences object, so reads work before
	 * preferences exist; getValueBoolean has the same guard.
	 */
	protected int getValueInt(SharedPreferences preferences, String key, int defaultValue) {
		if (preferences == null) {
			return defaultValue;
		}
		return preferences.getInt(key, defaultValue);
	}
	
	public int getLastSelectedTabIndex() {
		return lastSelectedTabIndex;
	}
	
	/**
	 * Persists the tab index at once. notify is cleared around the write so that onConfigChanged,
	 * which returns immediately while notify is false, ignores a change callback delivered during
	 * the commit; it is set again afterwards.
	 */
	public void setLastSelectedTabIndex(int lastSelectedTabIndex) {
		this.lastSelectedTabIndex = lastSelectedTabIndex;
		notify = false;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("setting_last_selected_tab", lastSelectedTabIndex);
		editor.commit();
		notify = true;
	}
	
	
	protected boolean getValueBoolean(SharedPreferences preferences, String key, boolean defaultValue) {
		if (preferences == null) {
			return defaultValue;
		}
		return preferences.getBoolean(key, defaultValue);
	}

	/**
	 * Creates the singleton and stores it in instanceSuper as well as instanceBase, so both refer
	 * to one object; until this runs, me() returns null.
	 */
	public static void born() {
		instanceSuper = instanceBase = new FMBaseConfig();
	}
	
	public static FMBaseConfig me() {
		return instanceBase;
	}
	
	/**
	 * Handles one changed key: keys match ignoring case, and each value is re-read from
	 * preferences instead of taken from the value argument. The keys differ, so at most one branch
	 * matches, after which the base handler also runs; nothing here runs while notify is false.
	 */
	@Override
	protected void onConfigChanged(String key, String value) {
		if (!notify) {
			return;
		}
		
		if (key.equalsIgnoreCase("setting_restore_last_state")) {
			setRestoreLastState(getValueBoolean(preferences, key, false));
		}
		// Changing hidden-file visibility also sets both force-update flags, marking the phone and
		// SD card listings for reloading.
		if (key.equalsIgnoreCase("setting_show_hidden_files")) {
			setShowHiddenFiles(getValueBoolean(preferences, key, false));
			setForceUpdatePhoneContent(true);
			setForceUpdateSdcardContent(true);
		}
		// Turning thumbnails on initializes ThumbnailService with the context; turning them off
		// only clears the flag.
		if (key.equalsIgnoreCase("setting_show_thumbnail")) {
			showThumbnail = getValueBoolean(preferences, key, true);
			if(showThumbnail) {
				ThumbnailService.initialize(context);
			}
		}
		if (key.equalsIgnoreCase("setting_history_max_count")) {
			setHistoryMaxCount(preferences.getInt("setting_history_max_count", 50));
		}
		if (key.equalsIgnoreCase("setting_clear_history")) {
			setClearHistory(getValueBoolean(preferences, key, false));
		}
		if (key.equalsIgnoreCase("setting_use_default_theme")) {
			setUseDefaultTheme(getValueBoolean(preferences, key, false));
		}
		
		super.onConfigChanged(key, value);
	}	
	
	@Override
	public boolean isFirstLaunchPending() {
		return firstLaunchPending;
	}
	
	/**
	 * Unlike setHomeLaunched below, this value is committed to preferences so it survives a
	 * restart; initConfig reads it back with default false.
	 */
	@Override
	public void setFirstLaunchPending(boolean firstLaunchPending) {
		this.firstLaunchPending=firstLaunchPending;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("setting_first_launch_pending", firstLaunchPending);
		editor.commit();	
	}
	
	@Override
	public void setHomeLaunched(boolean homeLaunched) {
		this.homeLaunched = homeLaunched;
	}
	
	/**
	 * With useDefaultTheme true the background is black and getTextColor gives white; otherwise
	 * the background is white and the text black. getFolderDrawable picks its icon on the same
	 * flag.
	 */
	public int getBackgroundColor() {
		if(useDefaultTheme)
			return Color.BLACK;
		else
			return Color.WHITE;
	}
	
	public int getTextColor() {
		if(useDefaultTheme)
			return Color.WHITE;
		else
			return Color.BLACK;
	}
	
	public int getFolderDrawable() {
		if(useDefaultTheme)
			return R.drawable.icon_folder_folder;
		else
			return R.drawable.icon_folder;
	}
	
	@Override
	public boolean isHomeLaunched() {
		return homeLaunched;
	}

	public String getSdcardWindowLastDir() {
		return sdcardWindowLastDir;
	}

	/**
	 * Writes through to preferences so initConfig restores this path on the next start; the
	 * phone-side setter below does the same under its own key.
	 */
	public void setSdcardWindowLastDir(String sdcardWindowLastDir) {
		Log.d(TAG, "set right window last dir:" + sdcardWindowLastDir);
		this.sdcardWindowLastDir = sdcardWindowLastDir;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("setting_sdcard_window_last_dir", sdcardWindowLastDir);
		editor.commit();
	}

	public String getPhoneWindowLastDir() {
		return phoneWindowLastDir;
	}

	public void setPhoneWindowLastDir(String phoneWindowLastDir) {
		Log.d(TAG, "set left window last dir:" + phoneWindowLastDir);
		this.phoneWindowLastDir = phoneWindowLastDir;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("setting_phone_window_last_dir", phoneWindowLastDir);
		editor.commit();

	}
	
	public boolean isRestoreLastState() {
		return restoreLastState;
	}

	/**
	 * Only the field changes, as with the other setters that have no editor: onConfigChanged
	 * passes the value it re-reads from preferences, and initConfig loads the stored value at
	 * start.
	 */
	public void setRestoreLastState(boolean restoreLastState) {
		this.restoreLastState = restoreLastState;
	}
	
	public int getHistoryMaxCount() {
		return historyMaxCount;
	}

	public void setHistoryMaxCount(int historyMaxCount) {
		this.historyMaxCount = historyMaxCount;
	}
	
	public boolean isRefreshHistory() {
		return refreshHistory;
	}

	public void setRefreshHistory(boolean refreshHistory) {
		this.refreshHistory = refreshHistory;
	}

	public boolean isRefreshBookmark() {
		return refreshBookmark;
	}

	public void setRefreshBookmark(boolean refreshBookmark) {
		this.refreshBookmark = refreshBookmark;
	}

	public void setShowHiddenFiles(boolean showHiddenFiles) {
		this.showHiddenFiles = showHiddenFiles;
	}
	
	public boolean isShowHiddenFiles() {
		return showHiddenFiles;
	}
	
	public int getPhoneWindowSortBy() {
		return phoneWindowSortBy;
	}

	/**
	 * Committed at once, like the sort flag below; initConfig defaults them to 0 and true.
	 */
	public void setPhoneWindowSortBy(int phoneWindowSortBy) {
		this.phoneWindowSortBy = phoneWindowSortBy;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("setting_phone_window_sort_by", phoneWindowSortBy);
		editor.commit();
	}

	public boolean getPhoneWindowSortFlag() {
		return phoneWindowSortFlag;
	}

	public void setPhoneWindowSortFlag(boolean phoneWindowSortFlag) {
		this.phoneWindowSortFlag = phoneWindowSortFlag;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("setting_phone_window_sort_flag", phoneWindowSortFlag);
		editor.commit();
	}
	
	public boolean isForceUpdatePhoneContent() {
		return forceUpdatePhoneContent;
	}

	public void setForceUpdatePhoneContent(boolean forceUpdatePhoneContent) {
		this.forceUpdatePhoneContent = forceUpdatePhoneContent;
	}

	public boolean isForceUpdateSdcardContent() {
		return forceUpdateSdcardContent;
	}

	public void setForceUpdateSdcardContent(boolean forceUpdateSdcardContent) {
		this.forceUpdateSdcardContent = forceUpdateSdcardContent;
	}
	
	// Always marks bookmark, history and category as needing a refresh; the argument is ignored.
	public void setModifiedFlag(boolean flag) {
		setRefreshBookmark(true);
		setRefreshHistory(true);
		setUpdateCategory(true);
	}
	
	public boolean isUpdateCategory() {
		return updateCategory;
	}

	public void setUpdateCategory(boolean updateCategory) {
		this.updateCategory = updateCategory;
	}
	
	public void setClearHistory(boolean clearHistory) {
		this.clearHistory = clearHistory;
	}
	
	public boolean isClearHistory() {
		return clearHistory;
	}
	
	public boolean isShowThumbnail() {
		return showThumbnail;
	}

	public void setShowThumbnail(boolean showThumbnail) {
		this.showThumbnail = showThumbnail;
	}
	
	public boolean isUseDefaultTheme() {
		return useDefaultTheme;
	}

	public void setUseDefaultTheme(boolean useDefaultTheme) {
		this.useDefaultTheme = useDefaultTheme;
	}
	
	@Override
	protected void internalInit()
	{
		initConfig();
	}
	
	/**
	 * Loads every cached setting from preferences. It uses the same defaults as onConfigChanged:
	 * false for most flags, true for thumbnails and the sort flag, and 50 for history.
	 */
	public void initConfig()
	{
		firstLaunchPending=getValueBoolean(preferences, "setting_first_launch_pending",false);
		// getPhoneDir() is evaluated even when a saved path exists. With nothing saved and no
		// phone dir set, the default is the absolute path of
		// Environment.getExternalStorageDirectory().
		phoneWindowLastDir = preferences.getString("setting_phone_window_last_dir", getPhoneDir().getAbsolutePath());
		
		// The SD card path is loaded only after setSDCardDir has supplied a non-null file;
		// otherwise sdcardWindowLastDir keeps its previous value, which is null on the first load.
		if(getSDCardDir()!=null)
			sdcardWindowLastDir = preferences.getString("setting_sdcard_window_last_dir", getSDCardDir().getAbsolutePath());
		
		restoreLastState = getValueBoolean(preferences,"setting_restore_last_state",false);
		showHiddenFiles = getValueBoolean(preferences,"setting_show_hidden_files",false);
		historyMaxCount = getValueInt(preferences,"setting_history_max_count",50);
		lastSelectedTabIndex = getValueInt(preferences,"setting_last_selected_tab",0);
		phoneWindowSortBy = getValueInt(preferences,"setting_phone_window_sort_by",0);
		phoneWindowSortFlag = getValueBoolean(preferences,"setting_phone_window_sort_flag",true);
		showThumbnail = getValueBoolean(preferences,"setting_show_thumbnail",true);
		useDefaultTheme = getValueBoolean(preferences,"setting_use_default_theme",false);
		
		setClearHistory(getValueBoolean(preferences, "setting_clear_history", false));
	}
	
	/**
	 * Writability is supplied by other code and is not persisted.
	 */
	public void setSdcardCanWrite(boolean flag) {
		mSdcardCanWrite = flag;
	}
	
	public boolean isSdcardCanWrite() {
		return mSdcardCanWrite;
	}

	/**
	 * Valid means the directory exists and FileUtil reports a total block size above zero. The &&
	 * skips the size query when the directory is null or missing.
	 */
	public boolean isSdcardValid() {
		return isSdcardExisted() && FileUtil.getTotalBlockSize(
				getAppContext(), getSDCardDir()) > 0;
	}
	
	public boolean isSdcardExisted() {
		return getSDCardDir() != null && getSDCardDir().exists();
	}
	
	public void setPhoneDir(File f) {
		mPhoneDir = f;
	}
	
	/**
	 * A directory set through setPhoneDir takes precedence; with none set, the platform's external
	 * storage directory is returned.
	 */
	public File getPhoneDir() {
		if (mPhoneDir != null) {
			return mPhoneDir;
		}
		return Environment.getExternalStorageDirectory();
	}
	
	public void setSDCardDir(File f) {
		mSDCardDir = f;
	}
	
	public File getSDCardDir() {
		return mSDCardDir;
	}
	
	/**
	 * Both stay null until set; only the phone directory has a fallback.
	 */
	private File mPhoneDir;
	private File mSDCardDir;
	
	public static final String TAG = "Config";
	protected boolean homeLaunched;
	protected String phoneWindowLastDir;
	protected String sdcardWindowLastDir;
	protected int historyMaxCount;
	protected boolean restoreLastState;
	protected boolean refreshHistory;
	protected boolean refreshBookmark;
	protected int phoneWindowSortBy;
	protected int lastSelectedTabIndex;
	protected boolean phoneWindowSortFlag;
	protected boolean showHiddenFiles;
	protected boolean forceUpdatePhoneContent;
	protected boolean forceUpdateSdcardContent;
	protected boolean updateCategory;
	protected boolean clearHistory;
	protected boolean firstLaunchPending;
	protected boolean mSdcardCanWrite;
	protected boolean showThumbnail;
	protected boolean useDefaultTheme;
	
	/**
	 * Returned by me() and assigned only in born().
	 */
	protected static FMBaseConfig instanceBase;
}
