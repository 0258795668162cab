/*
 * Private-file home screen that shows the header_content_ads layout. Its wrapper takes over back
 * handling: a back press always finishes the activity, and it can also clear the login flag first.
 */
package org.welsalor.pb.activity;

import android.os.Bundle;

import org.welsalor.base.Config;
import org.welsalor.base.activity.base.ActivityWrapper;
import org.welsalor.base.activity.base.BaseActivity;
import org.welsalor.pb.R;
import org.welsalor.pbw.core.PBWConfig;
import org.welsalor.pfbw.activity.PrivateFileHomeActivityWrapper;

public class PrivateFileHomeActivity extends BaseActivity {

	@Override
	protected ActivityWrapper createWrapper() {
		return new PrivateFileHomeActivityWrapper(this)
		{

			@Override
			public void onBackPressed() {
				// The login flag is cleared only when both isPrivateWeak and enablePrivacy are
				// false; if either is true, the user stays logged in.
				if (!PBWConfig.me().isPrivateWeak() && !Config.me().enablePrivacy())
					Config.me().setLogin(false);
				finish();
			}

			@Override
			protected boolean ignoreBack() {
				return true;
			}
			
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.header_content_ads);
	}
}
