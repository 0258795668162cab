/*
 * Lists file history from HistoryDao in the virtual file browser and handles the clear-history
 * command. The list is rebuilt from the database at the top level when the shared FMBaseConfig
 * history flag is set, and setRefreshed clears that flag. Clearing asks the user to confirm, then
 * deletes all history and refreshes, which leaves an empty list and the no_history message. The
 * wrapper reports type code 2 as both the from-type and the window type.
 */
package org.welsalor.fmbase.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.List;

import org.welsalor.base.ActivityHelper;
import org.welsalor.base.activity.base.ActivityWrapper;
import org.welsalor.fmbase.FMBaseConfig;
import org.welsalor.fmbase.R;
import org.welsalor.fmbase.cmd.Command;
import org.welsalor.fmbase.db.HistoryDao;

public class HistoryFileBrowser extends VirtualFileBrowser {
    @Override
    public boolean isMainPoint() {
        return true;
    }

    @Override
    protected ActivityWrapper createWrapper() {
        return new HistoryFileBrowserWrapper(this);
    }

    public class HistoryFileBrowserWrapper extends VirtualFileBrowserWrapper {
        @Override
        protected List<String> getContent() {
            return fileContentFromCursor(HistoryDao.me().getAllHistory());
        }

        @Override
        protected int getFromType() {
            return 2;
        }

        @Override
        protected boolean needRefresh() {
            return FMBaseConfig.me().isRefreshHistory();
        }

        @Override
        protected void setRefreshed() {
            FMBaseConfig.me().setRefreshHistory(false);
        }

        protected int getEmptyContentMsg() {
            // The history-specific empty text is used only at the top level. Inside a folder
            // opened from history, the base message applies.
            if (mIsInRoot) {
                return R.string.no_history;
            }
            return super.getEmptyContentMsg();
        }

        @Override
        protected int getWindowTextRes() {
            return R.string.history_window;
        }

        @Override
        public int getWindowType() {
            return 2;
        }

        @Override
        public void doCommand(int command) {
            // The switch has no return, so super.doCommand runs for every command, CMD_CLEAR_HIS
            // included, after the confirmation dialog has been shown.
            switch (command) {
                case Command.CMD_CLEAR_HIS:
                    showYesNoDialog(getString(R.string.clear_his_tips),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Nothing is deleted unless the user accepts the dialog. The
                                    // refresh comes after deleteAll so the reloaded list is empty.
                                    HistoryDao.me().deleteAll();
                                    refreshContent();
                                    ActivityHelper.me().logEvent("clear_history");
                                }
                            });
            }
            super.doCommand(command);
        }

        @Override
        protected void refreshContent() {
            // At the top level, the list is reloaded from HistoryDao through browseContent. Inside
            // a folder, the base refresh is used.
            if (isCurrentDirectoryRoot()) {
                browseContent(true);
            } else {
                super.refreshContent();
            }
        }

        public HistoryFileBrowserWrapper(Activity activity) {
            super(activity);
        }

        @Override
        public void onCreate(Bundle bundle) {
            super.onCreate(bundle);
            ActivityHelper.me().logEvent("entry_type", "type", "history");
        }
    }
}
