/*
 * Roots the private-aware browser at the configured SD card directory and marks it as a main entry
 * point. It saves the last visited directory on pause, reports read-only when the SD card cannot
 * be written, and reloads an empty list when a ReloadFilesEvent arrives.
 */
package org.welsalor.pbw.activity;

import android.app.Activity;

import java.io.File;

import org.welsalor.base.activity.base.ActivityWrapper;
import org.welsalor.fmbase.FMBaseConfig;
import org.welsalor.fmbase.cmd.CommandParam;
import org.welsalor.pbw.core.PBWConfig;
import org.welsalor.pfbw.core.PFBWConfig;
import org.welsalor.pfbw.event.ReloadFilesEvent;

public class PBSdcardFileBrowser extends PBRealFileBrowser {
    @Override
    public boolean isMainPoint() {
        return true;
    }

    public class PBSdcardFileBrowserWrapper extends PBRealFileBrowserWrapper {

        public PBSdcardFileBrowserWrapper(Activity activity) {
            super(activity);
        }

        @Override
        protected File getRootDir() {
            return PBWConfig.me().getSDCardDir();
        }

        @Override
        public void onPause() {
            super.onPause();
            // Nothing is saved while no directory has been browsed yet.
            if (mCurDir != null)
                FMBaseConfig.me().setSdcardWindowLastDir(
                        mCurDir.getAbsolutePath());
        }
        
        public void onEventMainThread(ReloadFilesEvent event) {
            // A reload happens only for events that checkEvent accepts and only while the list is
            // empty, so a populated list is left as it is.
            if (checkEvent(event) && isFileContentEmpty())
                refreshContent();
        }

        @Override
        protected boolean isReadOnly() {
            return !PFBWConfig.me().isSdcardCanWrite();
        }

        @Override
        public CommandParam getParam() {
            CommandParam param = super.getParam();
            // The read-only state is recomputed on each call, so a change in write permission
            // shows up the next time commands are built.
            param.isReadOnly = isReadOnly();
            return param;
        }

        @Override
        protected boolean supportPrivateDir() {
            return false;
        }
    }

    @Override
    protected ActivityWrapper createWrapper() {
        return new PBSdcardFileBrowserWrapper(this);
    }
}
