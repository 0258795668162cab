package org.welsalor.base.activity.common;

import android.view.View;

import org.welsalor.base.Config;
import org.welsalor.base.R;

/**
 * "Cancel check" on the VIP page: the account check is withdrawn (the page asks for the account
 * again) and the pay choices are shown again.
 */
public class CancelCheckListener implements View.OnClickListener {
	private final UserGetVipActivity.GetVipPage page;

	public CancelCheckListener(UserGetVipActivity.GetVipPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		page.accountChecked = false;
		Config.me().putBoolean("setting_check_account", false);
		page.findView(R.id.check_account_result).hide();
		page.findView(R.id.account).show();
		page.findTextView(R.id.submit).setText(R.string.submit);
		page.findView(R.id.check_container).hide();
		page.findView(R.id.tips_container).show();
	}
}
