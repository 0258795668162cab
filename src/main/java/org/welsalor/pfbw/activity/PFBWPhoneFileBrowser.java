/*
 * Phone-storage browser: it is rooted at the configured phone dir and, on pause, saves the current
 * directory as the phone window's last dir.
 */
package org.welsalor.pfbw.activity;

import android.app.Activity;

import java.io.File;

import org.welsalor.base.activity.base.ActivityWrapper;
import org.welsalor.fmbase.FMBaseConfig;
import org.welsalor.pfbw.core.PFBWConfig;

public class PFBWPhoneFileBrowser extends PFBWRealFileBrowser {

	@Override
	protected ActivityWrapper createWrapper() {
		return new PFBWPhoneFileBrowserWrapper(this);
	}
	
	public class PFBWPhoneFileBrowserWrapper extends PFBWRealFileBrowserWrapper {
		
		public PFBWPhoneFileBrowserWrapper(Activity activity) {
			super(activity);
		}
		
		@Override
		public void onPause() {
			super.onPause();
			// Nothing is saved when no directory is open.
			if (mCurDir != null)
				FMBaseConfig.me().setPhoneWindowLastDir(mCurDir.getAbsolutePath());
		}
		
		@Override
		protected File getRootDir() {
			return PFBWConfig.me().getPhoneDir();
		}
	}
}
