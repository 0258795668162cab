package org.welsalor.base.activity.common;

import android.view.View;

import org.welsalor.base.Config;
import org.welsalor.base.R;
import org.welsalor.base.activity.base.ActivityWrapper;

/**
 * "Pay now" on the VIP page. No billing service is linked, so the payment cannot go through;
 * the user is told so and, as after every payment attempt, asked whether the payment was made.
 */
public class PayAtOnceListener implements View.OnClickListener {
	private final UserGetVipActivity.GetVipPage page;

	public PayAtOnceListener(UserGetVipActivity.GetVipPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		Config.me().putBoolean("setting_pay_clicked", true);
		ActivityWrapper.toastShort(R.string.pay_failed);
		page.findView(R.id.tips_container).hide();
		page.findView(R.id.check_container).show();
	}
}
