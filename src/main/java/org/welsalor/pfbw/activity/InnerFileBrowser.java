/*
 * Browses the inner directory configured in PFBWConfig; everything else, including the base filter
 * that leaves out faked files, comes from the parent wrapper.
 */
package org.welsalor.pfbw.activity;

import android.app.Activity;

import java.io.File;

import org.welsalor.base.activity.base.ActivityWrapper;
import org.welsalor.pfbw.core.PFBWConfig;

public class InnerFileBrowser extends PFBWBaseFileBrowser {
  @Override
  protected ActivityWrapper createWrapper() {
    return new InnerFileBrowserWrapper(this);
  }

  public class InnerFileBrowserWrapper extends PFBWBaseFileBrowserWrapper {
    public InnerFileBrowserWrapper(Activity activity) {
      super(activity);
    }

    @Override
    protected File getRootDir() {
      return PFBWConfig.me().getInnerDir();
    }
  }
}
