/*
 * Lists PDF, Word, Excel and PowerPoint files by MIME type, and mSupportFilesQuery chooses how.
 * When it is set, a media-store query runs; otherwise the shared collector is used, which reports
 * back through onFinished to publish the count and set mLoadFinished.
 */
package org.welsalor.fmbase.category;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;

public class DocFileCategory extends AbstractFileCategory implements AbstractFileCategory.FileCollectorListener {

	public DocFileCategory(Context context, int iconId, int nameId) {
		super(context, iconId, nameId);
	}

	protected void updateFileList() {
		if (mSupportFilesQuery) {
			loadFiles(new Runnable() {
				public void run() {
					Uri fileUri = Uri.parse("content://media/external/file");
					Cursor c = mContext.getContentResolver().query(fileUri, new String[] {"_data"}, "mime_type=? or mime_type=? or mime_type=? or mime_type=?", new String[] {"application/pdf", "application/msword", "application/vnd.ms-excel", "application/mspowerpoint"}, null);
					while (c != null && c.moveToNext()) {
						mFileList.add(new File(c.getString(0)));
					}
					if (c != null)
						c.close();
				}
			});
			return;
		}


		// Cleared before collecting, so the category reads as loading until onFinished sets it
		// again.
		mLoadFinished = false;

		collectFilesByMimeType(this, "application/pdf", "application/msword", "application/vnd.ms-excel", "application/mspowerpoint");
	}
	
	public void onFinished() {
		updateCount(mFileList.size());
		mLoadFinished = true;
	}
}
