/*
 * Tab host that holds a single FindLostFileBrowser tab and hides the tab strip, so the browser
 * fills the screen like a plain activity.
 */
package org.welsalor.pb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.welsalor.base.activity.base.ActivityWrapper;
import org.welsalor.base.activity.base.TabActivityWrapper;
import org.welsalor.gdbase.activity.BaseGDTabActivity;
import org.welsalor.pb.R;
import org.welsalor.pfbw.activity.FindLostFileBrowser;

public class FindLostFilesActivity extends BaseGDTabActivity
{

	@Override
	protected ActivityWrapper createWrapper() {
		return new FindLostFilesActivityWrapper(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The tab is added in onPostCreate, after the base class has built the tab host; "Main" is
		// the tag and R.string.setting is the label.
		addTab("Main", R.string.setting, new Intent(this,
				FindLostFileBrowser.class));
		getTabWidget().setVisibility(View.GONE);
	}

	/**
	 * Inner wrapper that files this host under the OTHER_TAB group and turns tab updates off; with
	 * only one tab added, there is nothing to switch between.
	 */
	public class FindLostFilesActivityWrapper extends TabActivityWrapper {

		public FindLostFilesActivityWrapper(Activity activity) {
			super(activity);
		}

		@Override
		public String getTabGroup() {
			return "OTHER_TAB";
		}

		@Override
		protected boolean enableTabUpdate() {
			return false;
		}

	}
}
