/*
 * Shows a single title field for a backup. onPostCreate reads the "id" extra into mId and fills
 * the field either from that BackupDao row or with the current date and time. The submit item then
 * either rewrites the row under the new title or makes a new backup under it. On success it shows
 * a toast, asks ActivityHelper for a refresh and closes; if the backup fails, the screen stays
 * open.
 */
package org.welsalor.base.activity.others;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

import org.welsalor.base.ActivityHelper;
import org.welsalor.base.BackupColumns;
import org.welsalor.base.R;
import org.welsalor.base.activity.base.ActivityWrapper;
import org.welsalor.base.dao.BackupDao;
import org.welsalor.gdbase.action.BackupAction;

/**
 * The title of a backup. With the extra "id" it edits that backup's title; without, submitting
 * makes a new backup (BackupAction.backup) under the title, by default the current date.
 */
public class BackupEditActivityWrapper extends ActivityWrapper {
    private long mId;
    private EditText mTitle;

    public BackupEditActivityWrapper(Activity activity) {
        super(activity);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The default is 0, so a missing extra, or any value of 0 or below, means a new backup.
        mId = getIntent().getLongExtra("id", 0);
        mTitle = new EditText(getActivity());
        mTitle.setHint(R.string.backup_title);
        mTitle.setSingleLine();
        if (mId > 0) {
            Cursor cursor = BackupDao.me().getById(mId);
            // If no row has this id, the field stays empty rather than dated.
            if (cursor.moveToFirst()) {
                mTitle.setText(cursor.getString(cursor.getColumnIndexOrThrow(BackupColumns.COMMENT)));
            }
            cursor.close();
        } else {
            // The default title is the current date and time in the default locale's medium style.
            mTitle.setText(DateFormat.getDateTimeInstance().format(new Date()));
        }
        ((LinearLayout) findViewById(R.id.container)).addView(mTitle);
    }

    /** The submit item: saves the title, or makes the backup. */
    @Override
    public void onActionBarItemClicked(int id) {
        String title = mTitle.getText().toString();
        if (mId > 0) {
            rename(title);
        } else {
            // On an IOException the failure toast is shown and the return skips the saved toast,
            // the refresh and finish.
            try {
                BackupAction.backup(getActivity(), title);
            } catch (IOException e) {
                toastShort(R.string.backup_failed);
                return;
            }
        }
        toastShort(R.string.backup_saved);
        ActivityHelper.me().requireRefresh();
        finish();
    }

    /** BackupDao updates no single row: the row is written again with the new title. */
    private void rename(String title) {
        // The old row is read first, so that its dir, path, date and auto flag can be copied into
        // the row written after the delete.
        Cursor cursor = BackupDao.me().getById(mId);
        if (cursor.moveToFirst()) {
            BackupDao.me().delete(mId);
            // mId takes the value that add returns, so it follows the rewritten row rather than
            // the deleted one.
            mId = BackupDao.me().add(cursor.getString(cursor.getColumnIndexOrThrow(BackupColumns.BACKUP_DIR)),
                    cursor.getString(cursor.getColumnIndexOrThrow(BackupColumns.BACKUP_PATH)), title,
                    cursor.getLong(cursor.getColumnIndexOrThrow(BackupColumns.BACKUP_DATE)),
                    cursor.getInt(cursor.getColumnIndexOrThrow(BackupColumns.BACKUP_AUTO)) == 1);
        }
        cursor.close();
    }
}
