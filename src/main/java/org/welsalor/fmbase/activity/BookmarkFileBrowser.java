/*
 * Supplies the bookmark list to the virtual file browser. The wrapper reads every bookmark through
 * BookmarkDao and turns the cursor into path strings with fileContentFromCursor. It reloads when
 * the shared FMBaseConfig bookmark flag is set, and setRefreshed clears that flag. Removing a
 * bookmark reloads the list, and type code 3 is reported as both the from-type and the window
 * type.
 */
package org.welsalor.fmbase.activity;

import android.app.Activity;
import android.os.Bundle;

import java.util.List;

import org.welsalor.base.ActivityHelper;
import org.welsalor.base.activity.base.ActivityWrapper;
import org.welsalor.fmbase.FMBaseConfig;
import org.welsalor.fmbase.R;
import org.welsalor.fmbase.db.BookmarkDao;

public class BookmarkFileBrowser extends VirtualFileBrowser {
    @Override
    protected ActivityWrapper createWrapper() {
        return new BookmarkFileBrowserWrapper(this);
    }

    public class BookmarkFileBrowserWrapper extends VirtualFileBrowserWrapper {
        public BookmarkFileBrowserWrapper(Activity activity) {
            super(activity);
        }

        @Override
        protected boolean needRefresh() {
            return FMBaseConfig.me().isRefreshBookmark();
        }

        @Override
        protected void setRefreshed() {
            FMBaseConfig.me().setRefreshBookmark(false);
        }

        @Override
        protected List<String> getContent() {
            // The list is rebuilt from the database on each call, so it matches what BookmarkDao
            // holds at that moment.
            return fileContentFromCursor(BookmarkDao.me().getAllBookmark());
        }

        @Override
        protected int getFromType() {
            return 3;
        }

        @Override
        protected void onBookmarkRemoved() {
            // This does a full browse instead of dropping one row, so the removed bookmark leaves
            // the list and an empty list can show its message.
            browseContent(true);
        }

        protected int getEmptyContentMsg() {
            // The bookmark-specific empty text is used only at the top level. Inside a bookmarked
            // folder, the base message applies.
            if(mIsInRoot) {
                return R.string.no_bookmark;
            }
            return super.getEmptyContentMsg();
        }

        @Override
        protected int getWindowTextRes() {
            return R.string.bookmark_window;
        }

        @Override
        public int getWindowType() {
            return 3;
        }

        @Override
        public void onCreate(Bundle bundle) {
            super.onCreate(bundle);
            ActivityHelper.me().logEvent("entry_type", "type", "bookmark");
        }
    }

}
