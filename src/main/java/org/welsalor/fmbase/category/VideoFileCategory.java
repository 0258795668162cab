/*
 * Lists every video file in the external media store. Each row's _data path goes into mFileList
 * from the Runnable passed to loadFiles, with no filtering by extension.
 */
package org.welsalor.fmbase.category;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class VideoFileCategory extends AbstractFileCategory {

	public VideoFileCategory(Context context, int iconId, int nameId) {
		super(context, iconId, nameId);
	}

	@Override
	protected void updateFileList() {
		loadFiles(new Runnable() {
			public void run() {
				Uri contentUri = MediaStore.Video.Media.getContentUri("external");
				Cursor c = mContext.getContentResolver().query(contentUri, new String[] {"_data"}, null, null, null);
				while (c != null && c.moveToNext()) {
					mFileList.add(new File(c.getString(0)));
				}				
				if (c != null)
					c.close();
			}
		});
	}

}
