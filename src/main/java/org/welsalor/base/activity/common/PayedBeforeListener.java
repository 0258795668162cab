package org.welsalor.base.activity.common;

import android.view.View;

import org.welsalor.base.R;

/**
 * "I paid before" on the VIP page: asks for the earlier payment to be checked.
 */
public class PayedBeforeListener implements View.OnClickListener {
	private final UserGetVipActivity.GetVipPage page;

	public PayedBeforeListener(UserGetVipActivity.GetVipPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		page.findView(R.id.tips_container).hide();
		page.findView(R.id.check_container).show();
	}
}
