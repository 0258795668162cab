/*
 * Private-file tab host with its action bar hidden. It mirrors HomeActivity: in mock mode this
 * screen is the entry point, and otherwise it is the main point. Both answers read PFBWConfig on
 * every call.
 */
package org.welsalor.pb.activity;

import android.os.Bundle;
import android.view.View;

import org.welsalor.base.activity.base.ActivityWrapper;
import org.welsalor.gdbase.activity.BaseGDTabActivity;
import org.welsalor.pb.R;
import org.welsalor.pbw.activity.PrivateFileHomeTabActivityWrapper;
import org.welsalor.pfbw.core.PFBWConfig;

public class PrivateFileHomeTabActivity extends BaseGDTabActivity {
	@Override
	protected ActivityWrapper createWrapper() {
		return new PrivateFileHomeTabActivityWrapper(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getGDActionBar().setVisibility(View.GONE);
	}

	public boolean isEntryPoint() {
		return PFBWConfig.me().isMockMode();
	}

	public boolean isMainPoint() {
		return !PFBWConfig.me().isMockMode();
	}

	public int createLayout() {
		return R.layout.tab_content_top;
	}
}
