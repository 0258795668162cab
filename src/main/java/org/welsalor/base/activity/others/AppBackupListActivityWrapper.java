package org.welsalor.base.activity.others;

import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.welsalor.base.R;
import org.welsalor.base.activity.base.ListActivityWrapper;
import org.welsalor.base.http.HttpManager;
import org.welsalor.base.http.core.BaseHttpResult;
import org.welsalor.base.http.core.HttpListener;
import org.welsalor.base.http.result.BackupListHttpResult;
import org.welsalor.gdbase.activity.BaseListActivity;

/**
 * The app's backups kept on the app server, newest first, asked for again on every refresh. A row
 * shows the backup's date, then its size and the device model (and user id) it came from. While
 * the list is empty its empty view says why: no backup, no network or a server error.
 */
public class AppBackupListActivityWrapper extends ListActivityWrapper {

    public AppBackupListActivityWrapper(BaseListActivity activity) {
        super(activity);
    }

    @Override
    public void refresh() {
        HttpManager.me().sendBackupAppListRequest(new HttpListener() {
            @Override
            public void onSuccess(Object data) {
                setEmptyText(R.string.no_backup);
                setListAdapter(new ArrayAdapter<BackupListHttpResult.Backup>(mActivity,
                        android.R.layout.simple_list_item_2, android.R.id.text1,
                        ((BackupListHttpResult) data).backups) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);
                        BackupListHttpResult.Backup backup = getItem(position);
                        ((TextView) view.findViewById(android.R.id.text1)).setText(backup.date);
                        ((TextView) view.findViewById(android.R.id.text2)).setText(
                                Formatter.formatFileSize(mActivity, backup.size) + " · " + backup.model
                                        + (backup.userId > 0 ? " #" + backup.userId : ""));
                        return view;
                    }
                });
            }

            @Override
            public void onFailed(BaseHttpResult result) {
                setEmptyText(result.bstatus.code == 1000 ? R.string.no_network : R.string.server_error);
                setListAdapter(null);
            }
        });
        super.refresh();
    }

    private void setEmptyText(int resId) {
        ((TextView) getListView().getEmptyView()).setText(resId);
    }
}
