/*
 * Lists APK files by MIME type, either through a media-store query or, when MediaStore.Files is
 * unavailable, from the shared storage scan.
 */
package org.welsalor.fmbase.category;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Files.FileColumns;

import java.io.File;

public class ApkFileCategory extends AbstractFileCategory implements
		AbstractFileCategory.FileCollectorListener {

	public ApkFileCategory(Context context, int iconId, int textId) {
		super(context, iconId, textId);

	}

	/**
	 * On the query path, loadFiles runs the query at once and sets the count. On the fallback
	 * path, mLoadFinished stays false until onFinished, which may run before
	 * collectFilesByMimeType returns if the scan has already finished.
	 */
	protected void updateFileList() {
		if (mSupportFilesQuery) {
			this.loadFiles(new Runnable() {
				public void run() {

					Uri uri = Uri.parse("content://media/external/file");
					Cursor cursor = mContext.getContentResolver().query(uri,
							new String[] {FileColumns.DATA},
							FileColumns.MIME_TYPE + "=?",
							new String[] {"application/vnd.android.package-archive"},
							null);
					while (cursor != null && cursor.moveToNext()) {

						String path = cursor.getString(0);
						mFileList.add(new File(path));
					}
					if (cursor != null)
						cursor.close();

				}


			});
		} else {

			mLoadFinished = false;
			this.collectFilesByMimeType(this, "application/vnd.android.package-archive");
		}
	}

	/**
	 * Called once the fallback has filled the list; publishes the count and marks loading as done.
	 */
	public void onFinished() {
		int count = mFileList.size();
		this.updateCount(count);

		mLoadFinished = true;
	}

}
