/*
 * Hosts two tabs on top: the home activity supplied by ActivityHelper and PrivateFileBrowser.
 * Outside mock mode, every resume closes the host when a password is set, private mode is off, and
 * the user is not logged in. A logout made elsewhere therefore closes these tabs the next time
 * they resume.
 */
package org.welsalor.pbw.activity;

import android.app.Activity;
import android.content.Intent;

import org.welsalor.base.ActivityHelper;
import org.welsalor.base.Config;
import org.welsalor.base.activity.base.TabActivityWrapper;
import org.welsalor.pbw.R;
import org.welsalor.pbw.core.PBWConfig;
import org.welsalor.pfbw.core.PFBWConfig;

public class PrivateFileHomeTabActivityWrapper extends TabActivityWrapper {
    private static final String TAB_HOME = "TAB_HOME";
    private static final String TAB_PRIVATE = "TAB_PRIVATE";

    public PrivateFileHomeTabActivityWrapper(Activity activity) {
        super(activity);
    }

    @Override
    protected void createAllTabs() {
        addTab(TAB_HOME, getString(R.string.private_tab_home),
                new Intent(getActivity(),
                        ActivityHelper.me().getPrivateFileHomeActivityClass()));

        addTab(TAB_PRIVATE, getString(R.string.private_tab_all), new Intent(
                getActivity(), PrivateFileBrowser.class));
    }

    @Override
    public String getTabGroup() {
        return "HOME_TAB";
    }

    @Override
    protected boolean enableTabSwitch() {
        return true;
    }

    @Override
    protected boolean ignoreBack() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!PBWConfig.me().isMockMode()) {
            boolean privateMode = Config.me().isPrivateMode();
            boolean hasPassword = Config.me().isPasswordSet();
            boolean logined = Config.me().isLogin();
            // Uses the same test as PBRealFileBrowser's password prompt, minus its in-private-view
            // check, so any lost login ends the session here.
            if (!privateMode && hasPassword && !logined) {
                finish();
            }
        }
    }

    @Override
    protected boolean needAdjustInsets() {
        // Insets are adjusted only in mock mode.
        return PFBWConfig.me().isMockMode();
    }

    @Override
    protected int getTITabHeight() {
        // Fixed tab indicator height passed to the base tab wrapper.
        return 46;
    }

    @Override
    protected int getTIType() {
        return TI_TYPE_SUBTITLE;
    }

    @Override
    protected boolean isTabOnTop() {
        return true;
    }

    @Override
    protected boolean isDefaultTheme() {
        return false;
    }
}
