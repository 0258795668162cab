/*
 * Registers storage roots in a fixed order: the SD card if present, then the phone directory, then
 * the app's private directory, which getPrivateDir creates if missing.
 */
package org.welsalor.pbw.core;

import android.content.Context;

import org.welsalor.fmbase.StorageManager;
import org.welsalor.pfbw.core.PFBWConfig;

public class PBStorageManager extends StorageManager {
    protected PBStorageManager(Context context)
    {
        super(context);
        if (PFBWConfig.me().isSdcardExisted()) {
            addStorage(PFBWConfig.me().getSDCardDir().getAbsolutePath());
        }
        addStorage(PFBWConfig.me().getPhoneDir().getAbsolutePath());
        addStorage(PBWConfig.me().getPrivateDir().getAbsolutePath());
    }
}
