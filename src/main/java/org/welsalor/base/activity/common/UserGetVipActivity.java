/*
 * Shows a dialog-style page, without a title bar, for getting VIP status. If the vip_need_login
 * setting is on and nobody is logged in, onCreate first opens the login activity under request
 * code 700, and onActivityResult then either continues or finishes; otherwise showGetVipPage runs
 * at once. That method finishes with RESULT_OK for users who are already VIP, and otherwise
 * inflates user_get_vip and attaches listeners that each receive this page wrapper.
 */
package org.welsalor.base.activity.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import org.welsalor.base.ActivityHelper;
import org.welsalor.base.Config;
import org.welsalor.base.R;
import org.welsalor.base.activity.base.ActivityWrapper;
import org.welsalor.base.activity.base.WrapperActivity;

public class UserGetVipActivity extends WrapperActivity {
	@Override
	protected ActivityWrapper createWrapper() {
		return new GetVipPage(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	class GetVipPage extends ActivityWrapper {

		public GetVipPage(Activity activity) {
			super(activity);
		}

		@Override
		public void onPreCreate(Bundle savedInstanceState) {
			super.onPreCreate(savedInstanceState);
			// Android accepts window features only before content is set, and in this class only
			// showGetVipPage calls setContentView.
			UserGetVipActivity.this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}

		@Override
		protected boolean isDialogStyle() {
			return true;
		}

		/**
		 * Starts false for each new page and becomes true once checkAccount has run.
		 */
		boolean accountChecked;
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if (isVipLoginRequired() && !Config.me().isLoggedIn()) {
				Intent intent = new Intent(getActivity(), ActivityHelper.me()
						.getLoginActivityClass());
				getActivity().startActivityForResult(intent,
						700);
				ActivityHelper.me().toastShort(R.string.please_login_vip);
			} else {
				showGetVipPage();
			}
		}

		private boolean isVipLoginRequired() {
			// A missing setting defaults to "0", and only the value 1 turns login on, so "true" or
			// "yes" leave it off.
			return "1".equalsIgnoreCase(Config.me().getString("vip_need_login", "0"));
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent intent) {
			// A result for request code 303 swaps the tips area for the check area, whatever the
			// result code.
			if (requestCode == 303) {
				findView(R.id.check_container).show();
				findView(R.id.tips_container).hide();
			} else if (requestCode == 700) {
				// Result of the login screen opened in onCreate
				if (resultCode == Activity.RESULT_OK) {
					showGetVipPage();
				} else {
					finish();
				}
			} else {
				super.onActivityResult(requestCode, resultCode, intent);
			}
		}

		private void showGetVipPage() {
			if (Config.me().isVipUser()) {
				setResult(Activity.RESULT_OK);
				finish();
			} else {

				UserGetVipActivity.this.setContentView(R.layout.user_get_vip);

				findView(R.id.cancel).setOnClickListener(new CancelListener(this));
				findView(R.id.payed).setOnClickListener(new PayedListener(this));
				findView(R.id.not_payed).setOnClickListener(new NotPayedListener(this));
				findView(R.id.submit).setOnClickListener(new SubmitListener(this));
				findView(R.id.cancel_check).setOnClickListener(new CancelCheckListener(this));
				findView(R.id.pay_at_once).setOnClickListener(new PayAtOnceListener(this));

				// The already-paid button is shown when either setting_pay_to_background or
				// setting_pay_clicked is stored true, and is removed from the layout otherwise.
				findView(R.id.payed_before)
						.setVisibility(Config.me().getBoolean("setting_pay_to_background") ||
						Config.me().getBoolean("setting_pay_clicked") ? View.VISIBLE : View.GONE)
						.setOnClickListener(new PayedBeforeListener(this));
			}
		}

		final void checkAccount() {
			findView(R.id.account).hide();
			findView(R.id.check_account_result).show();
			accountChecked = true;
			findTextView(R.id.submit).setText(R.string.pl_continue);
			// Both values persist in Config, so the checked flag and the start time, in
			// milliseconds since the epoch, outlive this page.
			Config.me().putBoolean("setting_check_account", true);
			Config.me().putLong("setting_free_start_time", System.currentTimeMillis());
		}
	}
}
