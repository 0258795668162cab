/*
 * Adds app-specific persistent settings on top of the shared config: the private folder's name and
 * placement, a weak-privacy flag, and the names of the fake-info files. bornOnlyMyself must run
 * before me(). It fills three static references, so the parent and base accessors return this
 * object.
 */
package org.welsalor.pbw.core;

import java.io.File;

import org.welsalor.base.ActivityHelper;
import org.welsalor.base.Config;
import org.welsalor.pbw.R;
import org.welsalor.pfbw.core.PFBWConfig;

public class PBWConfig extends PFBWConfig {
    protected static PBWConfig instanceWrapper2;

    public static void bornOnlyMyself()
    {
        instanceWrapper2 = new PBWConfig();
        instanceWrapper = instanceWrapper2;
        instanceBase = instanceWrapper2;
    }

    public static PBWConfig me()
    {
        return instanceWrapper2;
    }

    public String getPrivateDirName()
    {
        // If no name has been saved, the default is the localized private_dir_def_name string.
        return getString(PBWConst.SETTING_PRIVATE_DIR_NAME, Config.me().getAppContext().getString(R.string.private_dir_def_name));
    }

    public void setPrivateDirName(String name)
    {
        putString(PBWConst.SETTING_PRIVATE_DIR_NAME, name);
    }

    public boolean isPrivateDirTop()
    {
        return getBoolean(PBWConst.SETTING_PRIVATE_DIR_TOP, PBWConst.DEFAULT_PRIVATE_DIR_TOP);
    }

    public void setPrivateDirTop(boolean top)
    {
        putBoolean(PBWConst.SETTING_PRIVATE_DIR_TOP, top);
    }


    public boolean isPrivateWeak()
    {
        // Key given inline; defaults to false.
        return getBoolean("setting_private_weak", false);
    }

    public void setPrivateWeak(boolean weak)
    {
        putBoolean("setting_private_weak", weak);
    }

    public File getPrivateDir()
    {
        // The folder sits under the phone directory and is created on first access; the File is
        // returned even if mkdirs fails.
        File privateDir = new File(me().getPhoneDir(), PBWConfig.me().getPrivateDirName());
        if (!privateDir.exists()) {
            privateDir.mkdirs();
        }
        return privateDir;
    }

    @Override
    public String getFakeInfoFilesName()
    {
        String fileName;
        // Debug builds use a visible .txt name; release builds use a hidden dot-file.
        if (ActivityHelper.me().enableDebug())
        {
            fileName = "001browser.txt";
        } else {
            fileName = ".private_browser";
        }
        return fileName;
    }

    @Override
    public String getVirtualFakeInfoFilesName()
    {
        return ".private_browser_virtual";
    }

    @Override
    public boolean enablePrivacy()
    {
        // Mock mode forces privacy on; otherwise the parent config decides.
        if (isMockMode()) {
            return true;
        } else {
            return super.enablePrivacy();
        }
    }
}
