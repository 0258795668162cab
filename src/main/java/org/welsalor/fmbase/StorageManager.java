package org.welsalor.fmbase;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The storage roots the browser may show (phone, SD card and the app's own folders, added by the
 * subclass the app helper creates). One instance is shared by the whole app.
 */
public class StorageManager {
	private static StorageManager sInstance;

	protected Context mContext;
	private final List<File> mStorages = new ArrayList<File>();

	public StorageManager(Context context) {
		mContext = context;
	}

	/**
	 * The activity supplies the application's context; calls may pass null.
	 */
	public static synchronized StorageManager me(Activity activity) {
		Context ctx = activity != null ? activity.getApplicationContext()
				: FMBaseActivityHelper.me().ctx();
		// One manager per application: an application created anew builds its own.
		if (sInstance == null || sInstance.mContext != ctx) {
			sInstance = FMBaseActivityHelper.me().createStorageManager(ctx);
		}
		return sInstance;
	}

	public void addStorage(String path) {
		File root = new File(path);
		if (!mStorages.contains(root)) {
			mStorages.add(root);
		}
	}

	/**
	 * The roots were moved: the next me() builds a manager from the current settings.
	 */
	public void onRootDirChanged() {
		synchronized (StorageManager.class) {
			if (sInstance == this) {
				sInstance = null;
			}
		}
	}

	public boolean isStorageRoot(File file) {
		return file != null && mStorages.contains(file.getAbsoluteFile());
	}

	/**
	 * True for a path at or below a root that exists and can be read.
	 */
	public boolean isInValidStorage(File file) {
		File root = getStorageOf(file);
		return root != null && root.exists() && root.canRead();
	}

	/**
	 * The media state of the volume holding the file, one of the Environment.MEDIA_* values.
	 */
	public String getStorageStatus(File file) {
		return Environment.getExternalStorageState(file);
	}

	public String getStorageNameByFile(File file) {
		File root = getStorageOf(file);
		return root != null ? root.getAbsolutePath() : file.getAbsolutePath();
	}

	/**
	 * Whether the volume holding the file (or the nearest existing parent of a path still to be
	 * created) has more than size bytes free.
	 */
	public boolean hasEnoughSpace(File file, long size) {
		File dir = file;
		while (dir != null && !dir.exists()) {
			dir = dir.getParentFile();
		}
		return dir != null && dir.getUsableSpace() > size;
	}

	private File getStorageOf(File file) {
		if (file == null) {
			return null;
		}
		String path = file.getAbsolutePath();
		for (File root : mStorages) {
			String rootPath = root.getAbsolutePath();
			if (path.equals(rootPath) || path.startsWith(rootPath.endsWith("/") ? rootPath : rootPath + "/")) {
				return root;
			}
		}
		return null;
	}
}
