package org.welsalor.base.activity.common;

import android.view.View;

/**
 * "Cancel" on the VIP page: the page closes and the user stays unpaid.
 */
public class CancelListener implements View.OnClickListener {
	private final UserGetVipActivity.GetVipPage page;

	public CancelListener(UserGetVipActivity.GetVipPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		page.finish();
	}
}
