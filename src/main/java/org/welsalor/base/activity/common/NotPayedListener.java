package org.welsalor.base.activity.common;

import android.view.View;

import org.welsalor.base.R;

/**
 * "I have not paid" on the VIP page: back to the pay choices.
 */
public class NotPayedListener implements View.OnClickListener {
	private final UserGetVipActivity.GetVipPage page;

	public NotPayedListener(UserGetVipActivity.GetVipPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		page.findView(R.id.check_container).hide();
		page.findView(R.id.tips_container).show();
	}
}
