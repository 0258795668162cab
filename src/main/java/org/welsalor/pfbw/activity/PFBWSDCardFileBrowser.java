/*
 * SD-card browser rooted at the configured SD card dir, and read-only when the config says the
 * card cannot be written. It saves its current directory as the SD-card window's last dir on
 * pause. It also copies the read-only flag into the command parameters and shows the command bar
 * only when its update returns false.
 */
package org.welsalor.pfbw.activity;

import android.app.Activity;
import android.view.View;

import java.io.File;

import org.welsalor.base.activity.base.ActivityWrapper;
import org.welsalor.fmbase.FMBaseConfig;
import org.welsalor.fmbase.cmd.CommandParam;
import org.welsalor.pfbw.core.PFBWConfig;

public class PFBWSDCardFileBrowser extends PFBWRealFileBrowser {

	@Override
	protected ActivityWrapper createWrapper() {
		return new PFBWSDCardFileBrowserWrapper(this);
	}
	
	public class PFBWSDCardFileBrowserWrapper extends PFBWRealFileBrowserWrapper {
		
		public PFBWSDCardFileBrowserWrapper(Activity activity) {
			super(activity);
		}
		
		@Override
		public void onPause() {
			super.onPause();
			// Nothing is saved when no directory is open.
			if (mCurDir != null)
				FMBaseConfig.me().setSdcardWindowLastDir(mCurDir.getAbsolutePath());
		}
		
		@Override
		protected boolean isReadOnly() {
			return !PFBWConfig.me().isSdcardCanWrite();
		}
		
		@Override
		public CommandParam getParam() {
			CommandParam param = super.getParam();
			// Overwrites whatever super set, so commands always see the current writability of the
			// card.
			param.isReadOnly = isReadOnly();
			return param;
		}

		@Override
		protected void updateCommandBar() {
			if (mCommandBar != null) {
				boolean update = mCommandBar.update(this);
				// The bar is hidden when update returns true and shown when it returns false; with
				// no bar, nothing happens.
				mCommandBar.setVisibility(update ? View.GONE : View.VISIBLE);
			}
		}
		
		@Override
		protected File getRootDir() {
			return PFBWConfig.me().getSDCardDir();
		}
	}
}
