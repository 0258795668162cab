/*
 * Base for file categories that fill their file list either by running a subclass loader directly
 * or from one scan of external storage shared by all categories. The scan walks every folder
 * recursively and indexes each entry in static maps by lowercased extension and by MIME type.
 * Categories that ask before the scan finishes are queued as wrapped listeners, and collect starts
 * a scan only when none is marked as running. When the scan ends, each wrapper copies its matching
 * files into its category, filters them and calls through once; later requests read the maps
 * directly.
 */
package org.welsalor.fmbase.category;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.welsalor.fmbase.FMBaseActivityHelper;
import org.welsalor.fmbase.util.FileUtil;

public abstract class AbstractFileCategory implements FileCategory {
	protected Context mContext;

	private int mIcon;
	protected String mName;
	private int mIndex;
	protected boolean mLoadFinished;
	/**
	 * init swaps in a new filtered list, so a list returned earlier by getContent is no longer the
	 * current one afterwards.
	 */
	protected ArrayList<File> mFileList = new ArrayList<File>();

	/**
	 * True once a scan has filled the maps; requireCollect and forceCollect set it to false so the
	 * next request rescans.
	 */
	private static boolean mFinishCollected;
	private static boolean mIsCollecting;
	protected static boolean mSupportFilesQuery;
	private static ArrayList<FileCollectorListener> mCollectorListener;
	private static Map<String, ArrayList<File>> mFileByExtensionsMap;
	private static Map<String, ArrayList<File>> mFileByMimetypesMap;

	private TextView mCountView;

	public boolean isCustomized() {
		return false;
	}

	public boolean isLazyLoad() {
		return true;
	}

	// querying the media store for arbitrary files needs MediaStore.Files
	static {
		try {
			Class.forName("android.provider.MediaStore$Files");
			mSupportFilesQuery = true;
		} catch (Exception e) {
			mSupportFilesQuery = false;
		}
	}

	public AbstractFileCategory(Context context, int iconId, String name) {
		this.mContext = context;
		this.mIcon = iconId;
		this.mName = name;
	}

	/**
	 * Runs the loader on the calling thread, then marks loading as done and posts the new count.
	 */
	protected void loadFiles(Runnable r) {
		mLoadFinished = false;
		r.run();

		mLoadFinished = true;
		int count = mFileList.size();
		updateCount(count);

	}

	public int getIndex() {
		return this.mIndex;
	}

	public void setIndex(int index) {
		this.mIndex = index;
	}

	public static boolean supportFilesQuery() {
		return mSupportFilesQuery;
	}

	protected void addListener(FileCollectorListener l) {
		if (null == mCollectorListener) {
			mCollectorListener = new ArrayList<FileCollectorListener>();
		}

		mCollectorListener.add(l);
	}

	/**
	 * Runs on the main thread after an asynchronous scan, or on the caller's thread after
	 * startCollect. Each queued listener is called once and then dropped.
	 */
	private static void notifyFinished() {
		mFinishCollected = true;
		mIsCollecting = false;

		if (null != mCollectorListener) {
			for (FileCollectorListener l : Collections.unmodifiableList(mCollectorListener)) {
				l.onFinished();
			}

			mCollectorListener.clear();
		}
	}

	public AbstractFileCategory(Context context, int iconId, int textId) {
		this(context, iconId, context.getString(textId));
	}

	public void setCountView(TextView countView) {
		this.mCountView = countView;
	}

	/**
	 * Posts to the view's thread so it can be called off the main thread; the null check repeats
	 * because setCountView may change the field before the post runs. e.g. 12 files show as
	 * "(12)".
	 */
	protected void updateCount(final int count) {
		if (null != mCountView) {
			mCountView.post(new Runnable() {
				public void run() {
					if (null != mCountView) {
						mCountView.setText("(" + count + ")");
					}
				}
			});
		}
	}

	public ArrayList<File> getContent() {
		return mFileList;
	}

	protected abstract void updateFileList();

	/**
	 * Only marks the cache as stale; the next collectFilesBySuffix or collectFilesByMimeType call
	 * starts the scan.
	 */
	public static void requireCollect() {
		mFinishCollected = false;
	}

	public static void forceCollect() {
		// Marked stale first, so no one reads the maps from the cache while the scan refills them.
		mFinishCollected = false;
		collect();
	}

	/**
	 * Subclasses fill mFileList in updateFileList. Only regular files survive, and hidden ones
	 * only when the helper allows them. If the loader waits for a scan, the list is empty here and
	 * the wrapper's onFinished filters it later.
	 */
	public void init() {
		mFileList.clear();
		this.updateFileList();
		ArrayList<File> fileList = new ArrayList<File>();
		for (File f : mFileList) {
			if (f.isFile() && (!f.isHidden() || FMBaseActivityHelper.me().isShowHiddenFiles(f))) {
				fileList.add(f);
			}
		}
		mFileList = fileList;
	}

	public boolean isLoadFinished() {
		return mLoadFinished;
	}

	public int getIcon() {
		return mIcon;
	}

	public String getName() {
		return mName;
	}

	public int getCount() {
		return mFileList.size();
	}

	/**
	 * With a finished scan, matching files are appended and the listener is called before this
	 * returns. Otherwise a wrapper that remembers the suffixes is queued and a scan is started if
	 * none is running. Suffixes must be lowercase to match the keys.
	 */
	protected void collectFilesBySuffix(FileCollectorListener l,
			String... suffix) {

		if (mFinishCollected) {
			for (String sf : suffix) {
				ArrayList<File> files = mFileByExtensionsMap.get(sf);
				if (null != files && files.size() != 0) {
					mFileList.addAll(files);
				}
			}
			l.onFinished();
		} else {
			FileCollectorListenerWrapper wrapper = new FileCollectorListenerWrapper(
					l);
			wrapper.setExtension(suffix);
			addListener(wrapper);
			collect();
		}
	}

	private static void collect() {
		if (!mIsCollecting) {
			mIsCollecting = true;
			new FileCollector().execute();
		}
	}

	/**
	 * Works like collectFilesBySuffix, keyed on each entry's MIME type.
	 */
	protected void collectFilesByMimeType(FileCollectorListener l,
			String... mimeTypes) {

		if (mFinishCollected) {
			for (String type : mimeTypes) {
				ArrayList<File> files = mFileByMimetypesMap.get(type);
				if (null != files && files.size() != 0) {
					mFileList.addAll(files);
				}
			}
			l.onFinished();
		} else {
			FileCollectorListenerWrapper wrapper = new FileCollectorListenerWrapper(
					l);
			wrapper.setMimeTypes(mimeTypes);
			addListener(wrapper);
			collect();
		}
	}

	protected static class FileCollector extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			mFileByExtensionsMap = new LinkedHashMap<String, ArrayList<File>>();
			mFileByMimetypesMap = new LinkedHashMap<String, ArrayList<File>>();
			try {
				// Any failure ends the walk early but still leads to notifyFinished, so queued
				// categories get whatever was indexed.
				collectInDir(Environment.getExternalStorageDirectory());
			} catch (Throwable t) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			notifyFinished();
		}
	}

	public interface FileCollectorListener {
		void onFinished();
	}

	/**
	 * As an inner class it fills the list of the category that queued it; the arrays are copied
	 * from the caller's varargs.
	 */
	private class FileCollectorListenerWrapper implements FileCollectorListener {
		private FileCollectorListener mListener;
		private String[] mExtensions;
		private String[] mMimeTypes;

		public FileCollectorListenerWrapper(FileCollectorListener l) {
			mListener = l;
		}

		public void setExtension(String[] extensions) {
			mExtensions = new String[extensions.length];
			int i = 0;
			for (String ex : extensions) {
				mExtensions[i] = ex;
				i++;
			}
		}

		public void setMimeTypes(String[] mimetypes) {
			mMimeTypes = new String[mimetypes.length];
			int i = 0;
			for (String t : mimetypes) {
				mMimeTypes[i] = t;
				i++;
			}
		}

		@Override
		public void onFinished() {
			// Filled afresh, so an init repeated during the scan does not list the files twice.
			mFileList.clear();
			if (null != mExtensions) {
				for (String ext : mExtensions) {
					ArrayList<File> files = mFileByExtensionsMap.get(ext);
					if (null != files && files.size() != 0) {
						mFileList.addAll(files);
					}
				}
			}

			if (null != mMimeTypes) {
				for (String t : mMimeTypes) {
					ArrayList<File> files = mFileByMimetypesMap.get(t);
					if (null != files && files.size() != 0) {
						mFileList.addAll(files);
					}
				}
			}
			// The same files as init keeps, which had nothing to filter before the scan finished.
			for (Iterator<File> it = mFileList.iterator(); it.hasNext();) {
				File f = it.next();
				if (!f.isFile() || (f.isHidden() && !FMBaseActivityHelper.me().isShowHiddenFiles(f))) {
					it.remove();
				}
			}
			mListener.onFinished();
		}

	}

	/**
	 * Runs the whole scan on the calling thread and then notifies the queued listeners, without
	 * the running check that collect makes.
	 */
	public static void startCollect() {
		mFinishCollected = false;
		mIsCollecting = true;
		mFileByExtensionsMap = new LinkedHashMap<String, ArrayList<File>>();
		mFileByMimetypesMap = new LinkedHashMap<String, ArrayList<File>>();
		collectInDir(Environment.getExternalStorageDirectory());
		notifyFinished();
	}

	/**
	 * Depth-first walk. Each entry, folders included, is indexed under both keys before any
	 * subfolder is entered; e.g. Song.MP3 goes under "mp3". Folders where listFiles gives null are
	 * skipped.
	 */
	private static void collectInDir(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		File[] fileList = dir.listFiles();
		if (fileList == null) {
			return;
		}
		for (int i = 0; i < fileList.length; i++) {
			// lowercased like the extensions a custom category keeps
			String extension = FileUtil.getExtensionWithoutDot(fileList[i]
					.getAbsolutePath()).toLowerCase();

			ArrayList<File> tmpList = mFileByExtensionsMap.get(extension);

			if (null == tmpList) {
				tmpList = new ArrayList<File>();

				tmpList.add(fileList[i]);
				mFileByExtensionsMap.put(extension, tmpList);
			} else {
				tmpList.add(fileList[i]);
			}

			String type = FileUtil.getMimeTypeOfFile(fileList[i]);
			ArrayList<File> tmpTypeList = mFileByMimetypesMap.get(type);

			if (null == tmpTypeList) {
				tmpTypeList = new ArrayList<File>();
				tmpTypeList.add(fileList[i]);
				mFileByMimetypesMap.put(type, tmpTypeList);
			} else {
				tmpTypeList.add(fileList[i]);
			}

			if (fileList[i].isDirectory()) {
				collectInDir(fileList[i]);
			}
		}
		return;

	}
}
