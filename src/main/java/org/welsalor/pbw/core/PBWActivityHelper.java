/*
 * Supplies the app-specific settings for the shared activity-helper framework. It enables Fresco
 * and sets up free-use counters, account and help entries, intro pages and the storage manager. It
 * also runs startup tasks and handles file deletions. Mock mode changes login handling and the
 * sliding menu. born() must run before me(), since every static accessor points at the one object
 * it creates.
 */
package org.welsalor.pbw.core;

import android.content.Context;
import android.content.Intent;

import com.facebook.drawee.backends.pipeline.Fresco;

import java.io.File;
import java.util.ArrayList;

import org.welsalor.base.Config;
import org.welsalor.base.R;
import org.welsalor.base.event.FileModifiedEvent;
import org.welsalor.base.other.AppIntro;
import org.welsalor.fmbase.StorageManager;
import org.welsalor.pbw.activity.ViewGifActivity;
import org.welsalor.pfbw.core.PFBWActivityHelper;
import org.welsalor.pfbw.core.PFBWConfig;
import org.welsalor.pfbw.core.VideoThumbGenerator;
import org.welsalor.pfbw.dao.FakeFilesDao;

public class PBWActivityHelper extends PFBWActivityHelper {
    protected static PBWActivityHelper instanceWrapper2;
    public static PBWActivityHelper me()
    {
        return instanceWrapper2;
    }

    @Override
    public int getDefaultAwardOffers()
    {
        return 5;
    }

    @Override
    public int getGILDrawable()
    {
        return org.welsalor.pbw.R.drawable.bg_gray;
    }

    @Override
    public boolean enableUMeng()
    {
        return false;
    }

    @Override
    public String getModuleTag()
    {
        return null;
    }

    @Override
    public void onAppCreate(Context context)
    {
        super.onAppCreate(context);
        // Fresco is initialized here, at app creation, before any drawee view such as the one in
        // ViewGifActivity is inflated.
        Fresco.initialize(context);
        // Gives the "encode" feature a free-use count of 5.
        Config.me().initFreeCount("encode", 5);
    }

    @Override
    public boolean enableTest()
    {
        return false;
    }

    @Override
    protected void initVipAccountItems()
    {
        // Each account list gets two entries, one for function and one for ads.
        addAccountItem(mAccountVipItems, -1, R.string.account_vip_function_title, R.string.account_vip_function_desc);
        addAccountItem(mAccountVipItems, -1, R.string.account_vip_ads_title, R.string.account_vip_ads_desc);
    }

    @Override
    protected void initFreeAccountItems()
    {
        addAccountItem(mAccountFreeItems, -1, R.string.account_free_function_title, R.string.account_free_function_desc);
        addAccountItem(mAccountFreeItems, -1, R.string.account_free_ads_title, R.string.account_free_ads_desc);
    }

    @Override
    public boolean enableMzTrialMode()
    {
        return false;
    }

    @Override
    public void onMainActivityLoaded()
    {
        super.onMainActivityLoaded();
        // Synchronizes typed files each time the main activity finishes loading.
        syncTypedFiles();
    }

    @Override
    public boolean noSlidingMenu()
    {
        // Mock mode always hides the sliding menu; otherwise the parent class decides.
        if (PBWConfig.me().isMockMode()) {
            return true;
        } else {
            return super.noSlidingMenu();
        }
    }

    @Override
    public void onAppLoaded()
    {
        super.onAppLoaded();
        // Starts video thumbnail generation in the background on every app load.
        new VideoThumbGenerator(ctx()).start();
        // The fake-file type fix runs only when the Condition keyed "pb_fix_file_types" allows it.
        execUnderCondition(new Executor() {
            @Override
            public void execute()
            {
                FakeFilesDao.me().fixFileTypes();
            }
        }, new Condition("pb_fix_file_types"));
    }

    @Override
    public boolean enableAppX()
    {
        return false;
    }

    @Override
    public boolean isFullScreenMode()
    {
        return false;
    }

    @Override
    public boolean enableDebug()
    {
        return false;
    }

    public static void born()
    {
        // All three static references point at one object, so the accessors of base classes and
        // this class return the same helper.
        instanceWrapper2 = new PBWActivityHelper();
        instanceWrapper = instanceWrapper2;
        instanceBase = instanceWrapper2;
    }

    @Override
    public StorageManager createStorageManager(Context context)
    {
        // Uses PBStorageManager so the private directory is listed as a storage root.
        return new PBStorageManager(context);
    }

    @Override
    public void checkLogin(Context context) {
        // In mock mode, a screen that does not implement LoginAware sends a user who is not logged
        // in to the calculator activity; SINGLE_TOP reuses that activity if it is already on top.
        if (PFBWConfig.me().isMockMode()) {
            if (!(context instanceof LoginAware) && !Config.me().isLogin()) {
                Intent iLogin = new Intent(context, getCalculatorActivityClass());
                iLogin.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(iLogin);
            }
        } else {
            super.checkLogin(context);
        }
    }

    @Override
    protected void initHelpList() {
        addTextHelpItem(ctx().getString(org.welsalor.pbw.R.string.encode_help_title), ctx().getString(org.welsalor.pbw.R.string.encode_help_content));
        addTextHelpItem(ctx().getString(org.welsalor.pbw.R.string.decode_help_title), ctx().getString(org.welsalor.pbw.R.string.decode_help_content));
        addTextHelpItem(ctx().getString(org.welsalor.pbw.R.string.scan_help_title), ctx().getString(org.welsalor.pbw.R.string.scan_help_content));
    }

    @Override
    public AppIntro getAppIntro()
    {
        AppIntro appIntro = new AppIntro();
        appIntro.header = ctx().getString(org.welsalor.pbw.R.string.app_name);
        appIntro.items = new ArrayList<AppIntro.AppIntroItem>();
        // The language picks between the English and Chinese image sets; the captions come from
        // the same string resources in both.
        if (Config.me().isEnLanguage()) {
            appIntro.items.add(new AppIntro.AppIntroItem(null, ctx().getString(org.welsalor.pbw.R.string.intro_1), "Intro_1_EN.png", 725, 1496));
            appIntro.items.add(new AppIntro.AppIntroItem(null, ctx().getString(org.welsalor.pbw.R.string.intro_2), "Intro_2_EN.png", 691, 1399));
            appIntro.items.add(new AppIntro.AppIntroItem(null, ctx().getString(org.welsalor.pbw.R.string.intro_3), "Intro_3_EN.jpg", 658, 953));
        } else {
            appIntro.items.add(new AppIntro.AppIntroItem(null, ctx().getString(org.welsalor.pbw.R.string.intro_1), "Intro_1_CN.png", 738, 1493));
            appIntro.items.add(new AppIntro.AppIntroItem(null, ctx().getString(org.welsalor.pbw.R.string.intro_2), "Intro_2_CN.png", 806, 1632));
            appIntro.items.add(new AppIntro.AppIntroItem(null, ctx().getString(org.welsalor.pbw.R.string.intro_3), "Intro_3_CN.jpg", 976, 1368));
        }
        return appIntro;
    }

    @Override
    public Class getGifViewActivityClass() {
        return ViewGifActivity.class;
    }

    @Override
    public FileManListener getFileManListener()
    {
        return new FileManListener() {
            @Override
            public void onDel(File file)
            {
                // Deleting a file removes its fake-file record by absolute path and posts a
                // FileModifiedEvent so listeners refresh; the other file operations do nothing
                // here.
                FakeFilesDao.me().deleteByFakePath(file.getAbsolutePath());
                postEvent(new FileModifiedEvent());
            }

            @Override
            public void onRename(File src, File dest) {
            }

            @Override
            public void onNew(File file) {
            }

            @Override
            public void onCopy(File src, File dest) {
            }

            @Override
            public void onCut(File src, File dest) {
            }
        };
    }
}
