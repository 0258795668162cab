/*
 * Tab-based home screen for the browser side with its action bar hidden. A back press goes first
 * to the file browser in the current tab, and the wrapper's normal back handling runs only when
 * that browser returns false.
 */
package org.welsalor.pb.activity;

import android.os.Bundle;
import android.view.View;

import org.welsalor.base.activity.base.ActivityWrapper;
import org.welsalor.fmbase.activity.FileBrowser;
import org.welsalor.gdbase.activity.BaseGDTabActivity;
import org.welsalor.pb.R;
import org.welsalor.pbw.activity.HomeActivityWrapper;
import org.welsalor.pfbw.core.PFBWConfig;

public class HomeActivity extends BaseGDTabActivity {

	@Override
	protected ActivityWrapper createWrapper() {
		return new HomeActivityWrapper(this) {
			@Override
			protected void onBack() {
				if (!HomeActivity.this.dispatchOnBack())
					super.onBack();
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getGDActionBar().setVisibility(View.GONE);
	}

	public boolean dispatchOnBack() {
		// Casts the current tab's activity to FileBrowser, so every tab hosted here must be a
		// FileBrowser or a ClassCastException is thrown.
		return ((FileBrowser) getCurrentActivity()).onBack();
	}

	/**
	 * The result is the reverse of PrivateFileHomeTabActivity.isEntryPoint: this screen is the
	 * entry point only outside mock mode.
	 */
	public boolean isEntryPoint() {
		return !PFBWConfig.me().isMockMode();
	}

	public int createLayout() {
		return R.layout.tab_content_top;
	}
}
