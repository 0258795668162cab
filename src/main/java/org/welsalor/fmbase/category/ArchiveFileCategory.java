/*
 * Lists archive files of either of two MIME types. They come from the media store when
 * MediaStore.Files exists, and otherwise from the shared storage scan, whose wrapper calls
 * onFinished here to publish the count.
 */
package org.welsalor.fmbase.category;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Files.FileColumns;

import java.io.File;

public class ArchiveFileCategory extends AbstractFileCategory implements
		AbstractFileCategory.FileCollectorListener {

	public ArchiveFileCategory(Context context, int iconId, int textId) {
		super(context, iconId, textId);
	}

	protected void updateFileList() {

		if (mSupportFilesQuery) {
			this.loadFiles(new Runnable() {
				public void run() {
					String mimeType1 = "compressor/zip";
					String mimeType2 = "application/gzip";
					Uri uri = Uri.parse("content://media/external/file");
					// One query matches either type through an "or" of two placeholders; the rows
					// come in whatever order the provider returns.
					Cursor cursor = mContext.getContentResolver().query(uri,
							new String[] {FileColumns.DATA},
							FileColumns.MIME_TYPE + "=? or " + FileColumns.MIME_TYPE + "=?",
							new String[] {mimeType1, mimeType2},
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

			// Cleared before the request because a finished scan calls onFinished, which sets it
			// to true, before the call returns.
			mLoadFinished = false;
			this.collectFilesByMimeType(this, "compressor/zip", "application/gzip");
		}
	}

	public void onFinished() {
		int count = mFileList.size();
		this.updateCount(count);

		mLoadFinished = true;
	}
}
