/*
 * Builds the private browser's tabbed home screen and keeps the phone and SD card tabs' free-space
 * subtitles current. Each start posts a FileModifiedEvent, and onFileModified recomputes the
 * subtitles from the storage directories. onPostCreate checks flags that LaunchActivityWrapper
 * writes in mock mode. Outside mock mode, it shows a one-time prompt to download the calculator
 * app.
 */
package org.welsalor.pbw.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;

import org.welsalor.base.ActivityHelper;
import org.welsalor.base.Config;
import org.welsalor.base.event.FileModifiedEvent;
import org.welsalor.fmbase.util.FileUtil;
import org.welsalor.pbw.R;
import org.welsalor.pbw.core.PBWConfig;
import org.welsalor.pfbw.activity.PFBWBookmarkFileBrowser;
import org.welsalor.pfbw.activity.PFBWCategoryFileBrowser;
import org.welsalor.pfbw.activity.PFBWHistoryFileBrowser;
import org.welsalor.pfbw.activity.PrivateBrowserHomeActivityWrapper;
import org.welsalor.pfbw.core.PFBWActivityHelper;
import org.welsalor.pfbw.core.PFBWConfig;

/**
 * Home screen of tabs: phone storage, then SD card if one exists, then categories, bookmarks and history.
 * Block-availability subtitles are refreshed whenever files change.
 */
public class HomeActivityWrapper extends PrivateBrowserHomeActivityWrapper {
    /**
     * Tag strings passed to addTab to identify each tab.
     */
    protected static final String TAB_BOOKMARK = "tab_tag_bookmark";
    protected static final String TAB_HISTORY = "tab_tag_history";
    protected static final String TAB_SDCARD = "tab_tag_sdcard";
    protected static final String TAB_PHONE = "tab_tag_phone";
    protected static final String TAB_CATEGORY = "tab_tag_category";

    @Override
    public boolean enableSlidingMenu() {
        // The sliding side menu is turned off whenever the app runs in mock mode.
        return !PFBWConfig.me().isMockMode();
    }

    public HomeActivityWrapper(Activity activity) {
        super(activity);
    }

    protected boolean isShowLicenseOnSideMenu() {
        return true;
    }

    @Override
    protected boolean isDefaultTheme() {
        return false;
    }

    @Override
    protected void createAllTabs() {
        Intent intent = createIntent(PFBWConfig.me().getPhoneDir().getAbsolutePath(), PBPhoneFileBrowser.class);
        // Only the phone and bookmark tabs get the "_main_point_" extra set to true; the other
        // tabs are started without it.
        intent.putExtra("_main_point_", true);
        addTab(HomeActivityWrapper.TAB_PHONE, getString(R.string.phone_dir), intent);
        // With no SD card this tab is skipped, so the category tab moves up to the second
        // position.
        if (PFBWConfig.me().isSdcardExisted()) {
            addTab(HomeActivityWrapper.TAB_SDCARD, getString(R.string.sdcard_dir),
                    createIntent(PFBWConfig.me().getSDCardDir().getAbsolutePath(), PBSdcardFileBrowser.class));
        }
        addTab(HomeActivityWrapper.TAB_CATEGORY, getString(R.string.category),
                new Intent(getActivity(), PFBWCategoryFileBrowser.class));
        Intent bookmark = new Intent(getActivity(), PFBWBookmarkFileBrowser.class);
        bookmark.putExtra("_main_point_", true);
        addTab(HomeActivityWrapper.TAB_BOOKMARK, getString(R.string.bookmark_window), bookmark);
        addTab(HomeActivityWrapper.TAB_HISTORY, getString(R.string.history_window),
                new Intent(getActivity(), PFBWHistoryFileBrowser.class));
    }

    @Override
    public boolean enableTabSwitch() {
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Posting a file-modified event on every start makes handlers of that event refresh on
        // return to this screen, not only when files actually change.
        ActivityHelper.me().postEvent(new FileModifiedEvent());
    }

    /**
     * Walks the phone directory, then the SD card directory, skipping null ones. For each
     * directory that reports more than zero total blocks, it formats the available size and sets
     * it as a tab subtitle. The tab index counts only the directories that pass the check. For
     * example, if the phone directory reported zero blocks, the SD card's text would go to tab 0.
     */
    private void updateFileBlocksInfo() {
        int index = 0;
        File[] dirs = {PFBWConfig.me().getPhoneDir(), PFBWConfig.me().getSDCardDir()};
        for (int i = 0; i < dirs.length; ++i) {
            File dir = dirs[i];
            if (dir == null) {
                continue;
            }
            if (FileUtil.getTotalBlockSize(getApplicationContext(), dir) > 0) {
                final String title = FileUtil.getAvailableBlockSizeString(getApplicationContext(), dir);

                // A final copy is needed because index keeps changing and the Runnable below can
                // only capture an effectively final value.
                final int tabIndex = index;
                // Posting to the UI thread makes the subtitle change happen on the main thread,
                // whichever thread calls this method.
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        updateSubtitle(tabIndex, getString(R.string.block_available, title));
                    }
                });
                ++index;
            }
        }
    }

    @Override
    protected void onFileModified() {
        super.onFileModified();

        // Runs after the base handling, so every file change also refreshes the free-space
        // subtitles.
        updateFileBlocksInfo();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the same module number that LaunchActivityWrapper sets in its onCreate.
        ActivityHelper.me().setCurrentModule(15);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // This fires when calculator mode was recorded earlier but the app is now outside mock
        // mode, and the reminder has not been shown yet.
        if (!PBWConfig.me().isMockMode() && Config.me().getLocalBoolean("setting_calculator_mode")
                && !Config.me().getLocalBoolean("setting_calculator_install_remind")) {
            // The flag is written before the dialog appears, so the prompt never comes back, even
            // if the user cancels.
            Config.me().putLocalBoolean("setting_calculator_install_remind", true);
            ActivityHelper.me().showAlertDialog(getActivity(), null,
                    getString(R.string.restore_to_calculator_mode_remind),
                    R.string.download_apk, R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PFBWActivityHelper.me().downloadMockApp(getApplicationContext());
                        }
                    }, new DialogInterface.OnClickListener() {
                        // Cancel only closes the dialog, and the reminder flag stays set.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
        }
    }
}
