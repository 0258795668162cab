/*
 * Lists GIF images by reading the path of every external image from the media store. Only paths
 * whose extension is gif, in any case, are kept, and the work is passed to loadFiles as a
 * Runnable.
 */
package org.welsalor.fmbase.category;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import org.welsalor.fmbase.util.FileUtil;

public class GifFileCategory extends AbstractFileCategory {

	public GifFileCategory(Context context, int iconId, int nameId) {
		super(context, iconId, nameId);
	}

	protected void updateFileList() {
		loadFiles(new Runnable() {
			public void run() {
				Uri contentUri = MediaStore.Images.Media.getContentUri("external");
				Cursor c = mContext.getContentResolver().query(contentUri, new String[] {"_data"}, null, null, null);
				while (c != null && c.moveToNext()) {
					String path = c.getString(0);
					if (FileUtil.getExtensionWithoutDot(path).equalsIgnoreCase("gif"))
						mFileList.add(new File(path));
				}
				// The cursor is closed after the loop; a null cursor adds nothing.
				if (c != null)
					c.close();
			}
		});
	}
}
