package org.welsalor.pfbw.core;

import android.content.Context;

import org.welsalor.fmbase.StorageManager;

public class PFBWStorageManager extends StorageManager {
    public PFBWStorageManager( Context ctx ) {
        super(ctx);
        // The SD card and hidden roots are optional and skipped when absent. The phone, hidden and
        // inner roots follow in that order.
        if ( PFBWConfig.me().getSDCardDir() != null ) {
            this.addStorage(PFBWConfig.me().getSDCardDir().getAbsolutePath());
        }
        this.addStorage(PFBWConfig.me().getPhoneDir().getAbsolutePath());

        if ( PFBWConfig.me().getHiddenDir() != null ) {
            this.addStorage(PFBWConfig.me().getHiddenDir().getAbsolutePath());
        }

        this.addStorage(PFBWConfig.me().getInnerDir().getAbsolutePath());
    }

    public void onRootDirChanged() {
        super.onRootDirChanged();
    }

}
