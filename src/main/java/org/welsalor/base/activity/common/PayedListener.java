package org.welsalor.base.activity.common;

import android.app.Activity;
import android.view.View;

import org.welsalor.base.Config;
import org.welsalor.base.R;
import org.welsalor.base.activity.base.ActivityWrapper;

/**
 * "I have paid" on the VIP page: a payment the billing service confirms closes the page with
 * RESULT_OK; otherwise the user is told that the payment did not go through.
 */
public class PayedListener implements View.OnClickListener {
	private final UserGetVipActivity.GetVipPage page;

	public PayedListener(UserGetVipActivity.GetVipPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		if (Config.me().isVipUser()) {
			page.getActivity().setResult(Activity.RESULT_OK);
			page.finish();
		} else {
			ActivityWrapper.toastShort(R.string.pay_failed);
		}
	}
}
