/*
 * A background thread that, once started, walks every encoded file row and writes a JPEG thumbnail
 * for each video into the cache directory. A thumbnail already on disk is skipped, so each run
 * makes only the missing ones.
 */
package org.welsalor.pfbw.core;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.welsalor.base.Config;
import org.welsalor.base.util.Utils;
import org.welsalor.pfbw.dao.FakeFilesDao;

public class VideoThumbGenerator extends Thread {
    private final Context mContext;

    public VideoThumbGenerator( Context ctx ) {
        mContext = ctx;
    }

    public void run() {
        super.run();
        Cursor cursor = FakeFilesDao.me().getAllEncode();
        while ( cursor != null && cursor.moveToNext() ) {
            if ( cursor.getInt(PFBWConst.INDEX_FF_FILE_TYPE) == PFBWConst.TYPE_VIDEO ) {
                String path = cursor.getString(PFBWConst.INDEX_FF_FAKE_PATH);
                // The file name is the MD5 of the fake path, so the same path always maps to the
                // same cache file.
                String thumbName = Utils.md5(path);
                try {
                    File file = new File(Config.me().getCacheDir(mContext), thumbName);
                    if ( file.exists() ) {
                        continue;
                    }
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(path);
                    // The time is in microseconds, so this asks for a frame near one millisecond.
                    Bitmap bitmap = retriever.getFrameAtTime(1000);
                    retriever.release();
                    // No frame, no thumbnail file: the next start tries again.
                    if ( bitmap == null ) {
                        continue;
                    }
                    BufferedOutputStream bos = new BufferedOutputStream(
                            new FileOutputStream(file)
                    );
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);

                    bos.flush();
                    bos.close();

                } catch ( Throwable e ) {
                    // Any error, including a bad data source, is only logged, and the loop moves
                    // on to the next row.
                    e.printStackTrace();
                }
            }
        }
        if ( cursor != null )
            cursor.close();
    }
}
