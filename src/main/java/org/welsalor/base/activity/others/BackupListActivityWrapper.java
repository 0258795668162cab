/*
 * Lists the rows of BackupDao.getAll(), with the title on the first line and the date in the
 * default locale's format on the second. Each refresh fetches a fresh cursor and builds a new
 * adapter on it; the previous cursor is closed only after the list has moved to the new adapter,
 * and onDestroy closes the last one. Tapping a row opens BackupEditActivity with the row id as
 * "id".
 */
package org.welsalor.base.activity.others;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;

import org.welsalor.base.BackupColumns;
import org.welsalor.base.activity.base.ListActivityWrapper;
import org.welsalor.base.dao.BackupDao;
import org.welsalor.gdbase.activity.BackupEditActivity;

/**
 * The backups recorded in BackupDao, newest first: title and date. A tap opens the backup's
 * title in BackupEditActivity.
 */
public class BackupListActivityWrapper extends ListActivityWrapper {
    private Cursor mCursor;

    public BackupListActivityWrapper(Activity activity) {
        super(activity);
    }

    @Override
    public void refresh() {
        // The old cursor is held until setListAdapter has switched the list away from it, so the
        // adapter still attached never reads a closed cursor.
        Cursor old = mCursor;
        mCursor = BackupDao.me().getAll();
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_2,
                mCursor, new String[]{BackupColumns.COMMENT, BackupColumns.BACKUP_DATE},
                new int[]{android.R.id.text1, android.R.id.text2}, 0);
        // BACKUP_DATE is read as a long and turned into a Date, so it is treated as milliseconds.
        // Returning false for text1 leaves the title to the adapter's default text binding.
        adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                if (view.getId() != android.R.id.text2) {
                    return false;
                }
                ((TextView) view).setText(DateFormat.getDateTimeInstance().format(new Date(cursor.getLong(columnIndex))));
                return true;
            }
        });
        setListAdapter(adapter);
        if (old != null) {
            old.close();
        }
        super.refresh();
    }

    @Override
    protected void handleListItemClick(ListView l, View v, int position, long id) {
        // id is the adapter's row id. BackupEditActivityWrapper treats a value above 0 as a
        // request to edit that row.
        startActivity(new Intent(getActivity(), BackupEditActivity.class).putExtra("id", id));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The cursor is null if refresh never ran.
        if (mCursor != null) {
            mCursor.close();
        }
    }
}
