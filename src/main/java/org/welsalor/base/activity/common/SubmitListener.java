package org.welsalor.base.activity.common;

import android.view.View;

/**
 * "Submit" on the VIP page hands the account in for checking; once it is being checked the
 * button reads "Continue" and closes the page. The check does not make the user VIP.
 */
public class SubmitListener implements View.OnClickListener {
	private final UserGetVipActivity.GetVipPage page;

	public SubmitListener(UserGetVipActivity.GetVipPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		if (page.accountChecked) {
			page.finish();
		} else {
			page.checkAccount();
		}
	}
}
