package org.welsalor.gdbase.action;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.welsalor.base.ActivityHelper;
import org.welsalor.base.BackupColumns;
import org.welsalor.base.Config;
import org.welsalor.base.dao.BackupDao;
import org.welsalor.base.dao.BaseDao;
import org.welsalor.gdbase.R;
import org.welsalor.gdbase.activity.MenuListActivity;

/**
 * A backup is a copy of the app's database file in the backup folder, recorded in BackupDao.
 * As the backup list's menu action, "load" restores the chosen backup and "locate" shows where
 * its file is.
 */
public class BackupAction implements MenuListActivity.MenuAction {

    @Override
    public void onMenuItemSelected(Activity activity, int titleId, long id) {
        Cursor cursor = BackupDao.me().getById(id);
        try {
            if (!cursor.moveToFirst()) {
                return;
            }
            String path = cursor.getString(cursor.getColumnIndexOrThrow(BackupColumns.BACKUP_PATH));
            if (titleId == R.string.load_backup) {
                try {
                    restore(activity, new File(path));
                    Toast.makeText(activity, R.string.backup_loaded, Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    Toast.makeText(activity, R.string.backup_failed, Toast.LENGTH_SHORT).show();
                }
            } else {
                new AlertDialog.Builder(activity).setTitle(R.string.locate_backup).setMessage(path)
                        .setPositiveButton(android.R.string.ok, null).show();
            }
        } finally {
            cursor.close();
        }
    }

    /** The app's database file. */
    private static File databaseFile(Context context) {
        return context.getDatabasePath(BaseDao.me().getDbName());
    }

    /** The folder backups are written to. */
    public static File backupDir(Context context) {
        return new File(Environment.getExternalStorageDirectory(), "Backup/" + context.getPackageName());
    }

    /**
     * Copies the database into a new file of the backup folder and records it; returns the row id.
     * The database is closed first so that the file holds every change; its next use reopens it.
     */
    public static long backup(Context context, String title) throws IOException {
        File database = databaseFile(context);
        File dir = backupDir(context);
        File file = new File(dir, System.currentTimeMillis() + "_" + database.getName());
        BaseDao.me().getDbForUpdate().close();
        FileUtils.copyFile(database, file);
        return BackupDao.me().add(dir.getAbsolutePath(), file.getAbsolutePath(), title, false);
    }

    /**
     * Replaces the database with the backup file, reopens it (an older schema is upgraded) and
     * reloads what is kept in it; the screens then refresh.
     */
    public static void restore(Context context, File backup) throws IOException {
        File database = databaseFile(context);
        BaseDao.me().getDbForUpdate().close();
        new File(database.getPath() + "-wal").delete();
        new File(database.getPath() + "-shm").delete();
        new File(database.getPath() + "-journal").delete();
        FileUtils.copyFile(backup, database);
        BaseDao.me().getDbForUpdate();
        Config.me().loadGlobalConfig();
        ActivityHelper.me().notifyDataModified();
        ActivityHelper.me().requireRefresh();
    }
}
