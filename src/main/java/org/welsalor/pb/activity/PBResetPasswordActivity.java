/*
 * Password-reset screen: a LoginAware SubmitableActivity whose form logic comes entirely from
 * PFBWResetPasswordActivityWrapper.
 */
package org.welsalor.pb.activity;

import org.welsalor.base.ActivityHelper;
import org.welsalor.base.activity.base.ActivityWrapper;
import org.welsalor.gdbase.activity.SubmitableActivity;
import org.welsalor.pfbw.activity.PFBWResetPasswordActivityWrapper;

public class PBResetPasswordActivity extends SubmitableActivity implements ActivityHelper.LoginAware {
	@Override
	protected ActivityWrapper createWrapper() {
		return new PFBWResetPasswordActivityWrapper(this);
	}
}
