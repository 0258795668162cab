/*
 * Calculator screen marked LoginAware for ActivityHelper. Its behavior comes from a
 * CalculatorActivityWrapper, and onCreate only installs the calculator layout after the base class
 * has finished its own setup.
 */
package org.welsalor.pb.activity;

import android.os.Bundle;

import org.welsalor.base.ActivityHelper;
import org.welsalor.base.activity.base.ActivityWrapper;
import org.welsalor.base.activity.base.BaseActivity;
import org.welsalor.pb.R;
import org.welsalor.pbw.activity.CalculatorActivityWrapper;

public class CalculatorActivity extends BaseActivity implements ActivityHelper.LoginAware {

	@Override
	protected ActivityWrapper createWrapper() {
		return new CalculatorActivityWrapper(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calculator);
	}
}
