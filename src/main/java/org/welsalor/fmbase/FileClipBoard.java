package org.welsalor.fmbase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The one app-wide selection of files: marked in edit mode, then held for a pending operation
 * (1 copy, 2 cut/move, 3 delete, 4 compress). The data is valid while it holds files and an
 * operation; a listener hears each change of validity.
 */
public class FileClipBoard {

	private static FileClipBoard sInstance = new FileClipBoard();
	private static OnValidChangeListener sValidChangeListener;

	private final List<File> mFiles = new ArrayList<File>();
	private int mOperation;
	private boolean mValid;

	public interface OnValidChangeListener {
		boolean onValidChanged(boolean isValid);
	}

	private FileClipBoard() {
	}

	public static FileClipBoard getInstance() {
		return sInstance;
	}

	public static void setOnValidChangeListener(OnValidChangeListener listener) {
		sValidChangeListener = listener;
	}

	public synchronized void addFile(File file) {
		if (file != null && !mFiles.contains(file)) {
			mFiles.add(file);
			checkValid();
		}
	}

	public synchronized void removeFile(File file) {
		if (mFiles.remove(file)) {
			checkValid();
		}
	}

	/**
	 * Drops every file and the pending operation.
	 */
	public synchronized void clear() {
		mFiles.clear();
		mOperation = 0;
		checkValid();
	}

	public synchronized boolean hasIt(File file) {
		return mFiles.contains(file);
	}

	public synchronized File getFile(int index) {
		return index >= 0 && index < mFiles.size() ? mFiles.get(index) : null;
	}

	/**
	 * A copy, so callers can iterate while files are added or removed.
	 */
	public synchronized List<File> getItemsInList() {
		return new ArrayList<File>(mFiles);
	}

	public synchronized int getSize() {
		return mFiles.size();
	}

	public synchronized boolean isEmpty() {
		return mFiles.isEmpty();
	}

	public synchronized int getOperation() {
		return mOperation;
	}

	public synchronized void setOperation(int operation) {
		mOperation = operation;
		checkValid();
	}

	public synchronized boolean hasValidData() {
		return !mFiles.isEmpty() && mOperation != 0;
	}

	private void checkValid() {
		boolean valid = hasValidData();
		if (valid != mValid) {
			mValid = valid;
			if (sValidChangeListener != null) {
				sValidChangeListener.onValidChanged(valid);
			}
		}
	}
}
