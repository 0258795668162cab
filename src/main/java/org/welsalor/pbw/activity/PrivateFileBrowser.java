/*
 * Browses the private directory as a standalone screen. Here the private directory is also the
 * root, so every listing goes through the database-backed view. browseContent snaps back to the
 * private directory whenever the current directory is null, the phone or SD card root, or a path
 * not recorded as faked. Back, fling-right and the go-home command are suppressed, and the back
 * key instead logs out where required and finishes the activity.
 */
package org.welsalor.pbw.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import java.io.File;
import java.util.Map;

import org.welsalor.base.ActivityHelper;
import org.welsalor.base.Config;
import org.welsalor.base.activity.base.ActivityWrapper;
import org.welsalor.fmbase.cmd.CommandParam;
import org.welsalor.pbw.core.PBWConfig;
import org.welsalor.pfbw.R;
import org.welsalor.pfbw.core.PFBWConfig;
import org.welsalor.pfbw.core.PFBWConst;
import org.welsalor.pfbw.dao.FakeFilesDao;

public class PrivateFileBrowser extends PBRealFileBrowser {

    @Override
    protected ActivityWrapper createWrapper() {
        return new PrivateFileBrowserWrapper(this);
    }

    class PrivateFileBrowserWrapper extends PBRealFileBrowserWrapper {

        public PrivateFileBrowserWrapper(Activity activity) {
            super(activity);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // Set before super.onCreate so the first browse already targets the private directory.
            mCurDir = PBWConfig.me().getPrivateDir();
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onPostCreate(Bundle savedInstanceState) {
            super.onPostCreate(savedInstanceState);
        }

        @Override
        protected void showContent() {
            super.showContent();
            // An empty list reveals a link to the lost-files screen.
            if (isFileContentEmpty()) {
                view(R.id.find_lost_files_sep).visible();
                view(R.id.find_lost_files).visible().clickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(ActivityHelper.me().getFindLostFilesActivityClass());
                    }
                });
            }
        }

        @Override
        protected File getRootDir() {
            return PBWConfig.me().getPrivateDir();
        }

        @Override
        protected void browseContent(boolean createNew) {
            if (mCurDir == null){
                mCurDir = PBWConfig.me().getPrivateDir();
            } else if(mCurDir.getAbsolutePath()
                    .equalsIgnoreCase(PFBWConfig.me().getPhoneDir().getAbsolutePath())){
                mCurDir = PBWConfig.me().getPrivateDir();
            } else if(PFBWConfig.me().getSDCardDir() != null && mCurDir.getAbsolutePath()
                    .equalsIgnoreCase(PFBWConfig.me().getSDCardDir().getAbsolutePath())){
                mCurDir = PBWConfig.me().getPrivateDir();
            } else if(!FakeFilesDao.me().isFaked(mCurDir.getAbsolutePath())){
                mCurDir = PBWConfig.me().getPrivateDir();
            }

            super.browseContent(createNew);
        }

        @Override
        public CommandParam getParam() {
            CommandParam param = super.getParam();
            param.enableGoHomeDirectory = false;
            param.enableBack = false;
            param.disableMenu = true;
            return param;
        }

        @Override
        public void onBackPressed() {
            // Logs out on leaving unless the private mode is weak or privacy is enabled (the flag
            // that the login-on-open setting mirrors).
            if (!(PBWConfig.me().isPrivateWeak()) && !(Config.me().enablePrivacy()))
                Config.me().setLogin(false);
            finish();
        }

        @Override
        protected Map<String, String> getOpenParams() {
            Map<String, String> param = super.getOpenParams();
            // Replaces the single view type set by the parent with the encode view type.
            param.put("view_type", String.valueOf(PFBWConst.VIEW_TYPE_ENCODE));
            return param;
        }

        @Override
        protected boolean ignoreBack() {
            return true;
        }

        @Override
        public boolean onFlingRight(float velocity) {
            // Returning true consumes the gesture, so a right fling does not act here.
            return true;
        }
    }
}
