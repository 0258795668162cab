/*
 * Calculator tips screen on BaseGDActivity. Behavior comes from CalculatorTipsActivityWrapper, and
 * onCreate puts the tips layout inside the action-bar frame with setActionBarContentView rather
 * than setContentView.
 */
package org.welsalor.pb.activity;

import android.os.Bundle;

import org.welsalor.base.activity.base.ActivityWrapper;
import org.welsalor.gdbase.activity.BaseGDActivity;
import org.welsalor.pb.R;
import org.welsalor.pfbw.activity.CalculatorTipsActivityWrapper;

public class CalculatorTipsActivity extends BaseGDActivity {
	@Override
	protected ActivityWrapper createWrapper() {
		return new CalculatorTipsActivityWrapper(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarContentView(R.layout.calculator_tips);
	}
}
