/*
 * Browses the hidden directory configured in PFBWConfig and logs a hidden-entry event on creation.
 */
package org.welsalor.pfbw.activity;

import android.app.Activity;
import android.os.Bundle;

import java.io.File;

import org.welsalor.base.ActivityHelper;
import org.welsalor.base.activity.base.ActivityWrapper;
import org.welsalor.pfbw.core.PFBWConfig;

public class HiddenFileBrowser extends PFBWBaseFileBrowser {
  @Override
  protected ActivityWrapper createWrapper() {
    return new HiddenFileBrowserWrapper(this);
  }

  public class HiddenFileBrowserWrapper extends PFBWBaseFileBrowserWrapper {
    public HiddenFileBrowserWrapper(Activity activity) {
      super(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      ActivityHelper.me().logEvent("entry_type", "type", "hidden");
    }

    @Override
    protected File getRootDir() {
      return PFBWConfig.me().getHiddenDir();
    }

    /**
     * Unlike the base filter, this lists faked files too; the base getParam checks for this
     * wrapper type when deciding whether paste is disabled.
     */
    protected boolean acceptFile(File file) {
      return true;
    }
  }
}
