/*
 * Defines a file category whose members are picked by a comma-separated extension list. Matching
 * files are gathered through collectFilesBySuffix with this object as the listener, and onFinished
 * then records the count and marks loading done.
 */
package org.welsalor.fmbase.category;

import android.content.Context;

public class CustomFileCategory extends AbstractFileCategory implements AbstractFileCategory.FileCollectorListener {
	private String mFileExt;
	private long mId;
	public CustomFileCategory(Context context, int iconId, String name, String ext, long id) {
		super(context, iconId, name);
		mFileExt = ext;
		mId = id;
	}

	protected void updateFileList() {
		collectFilesBySuffix(this, mFileExt.split(","));
	}

	public void onFinished() {
		updateCount(mFileList.size());
		mLoadFinished = true;
	}
	
	public long getId() {
		return mId;
	}
	
	public void update(String name, String ext) {
		mName = name;
		mFileExt = ext;
		init();
	}
	
	public boolean isCustomized() {
		return true;
	}
}
