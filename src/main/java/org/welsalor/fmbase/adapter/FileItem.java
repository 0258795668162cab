package org.welsalor.fmbase.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.io.File;

import org.welsalor.base.ActivityHelper;
import org.welsalor.fmbase.util.FileUtil;

/**
 * One row of a file list: the file, the name shown for it (the real name of an encoded file),
 * its type text and icon, whether it is drawn as cut, and the row view currently showing it.
 */
public class FileItem {
	private File mFile;
	private String mName;
	private CharSequence mType;
	private Drawable mIcon;
	private boolean mIsCut;
	private View mView;

	public FileItem(Drawable icon, File file, CharSequence type) {
		mIcon = icon;
		mType = type;
		setFile(file);
	}

	private void setFile(File file) {
		mFile = file;
		mName = ActivityHelper.me().translateFileName(file.getAbsolutePath());
	}

	/**
	 * Points this row at another file, for example the new name after a rename.
	 */
	public void redirect(Activity activity, File file) {
		setFile(file);
		mIcon = FileUtil.getDefaultIconForFile(activity, file);
		mType = FileUtil.getFileTypeString(activity, file);
	}

	public File getFile() {
		return mFile;
	}

	public String getName() {
		return mName;
	}

	public String getText() {
		return mName;
	}

	public CharSequence getType() {
		return mType;
	}

	public long getSize() {
		return mFile.isDirectory() ? 0 : mFile.length();
	}

	public long getTime() {
		return mFile.lastModified();
	}

	public Drawable getIcon() {
		return mIcon;
	}

	public void setIcon(Drawable icon) {
		mIcon = icon;
	}

	public boolean getIsCut() {
		return mIsCut;
	}

	public void setIsCut(boolean isCut) {
		mIsCut = isCut;
	}

	public View getView() {
		return mView;
	}

	public void setView(View view) {
		mView = view;
	}
}
