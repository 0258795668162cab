/*
 * Lists plain-text files in one of two ways. When mSupportFilesQuery is set, a media-store query
 * asks for text/plain; otherwise collectFilesByMimeType runs, and its completion comes back
 * through onFinished to set the count and mark loading done.
 */
package org.welsalor.fmbase.category;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;

public class TxtFileCategory extends AbstractFileCategory implements AbstractFileCategory.FileCollectorListener {
	public TxtFileCategory(Context context, int iconId, int nameId) {
		super(context, iconId, nameId);
	}

	protected void updateFileList() {
		if (mSupportFilesQuery) {
			loadFiles(new Runnable() {
				public void run() {
					Uri fileUri = Uri.parse("content://media/external/file");
					Cursor c = mContext.getContentResolver().query(fileUri, new String[] {"_data"}, "mime_type=?", new String[] {"text/plain"}, null);
					while (c != null && c.moveToNext()) {
						String path = c.getString(0);
						String lowerPath = path.toLowerCase();
						// The words are matched anywhere in the lowercased full path, so
						// '/sdcard/Android/data/notes.txt' or 'myinfo.txt' is skipped too.
						if (lowerPath.indexOf("log") >=0 || lowerPath.indexOf("trace") >= 0
						|| lowerPath.indexOf("lock") >= 0 || lowerPath.indexOf("config") >= 0
						|| lowerPath.indexOf("data") >= 0 || lowerPath.indexOf("uid") >= 0
						|| lowerPath.indexOf("device") >= 0 || lowerPath.indexOf("info") >= 0
						|| lowerPath.indexOf("crash") >= 0)
							continue;
						mFileList.add(new File(path));
					}
					if (c != null)
						c.close();
				}
			});
			return;
		}


		// Marked as loading before the collector starts; onFinished sets it back.
		mLoadFinished = false;

		collectFilesByMimeType(this, "text/plain");
	}
	
	public void onFinished() {
		updateCount(mFileList.size());
		mLoadFinished = true;
	}
}
