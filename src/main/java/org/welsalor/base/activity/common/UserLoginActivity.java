// A stand-in for the sign-in screen: sign-in is not part of this build, so it signs nobody in.
package org.welsalor.base.activity.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.welsalor.base.R;

/**
 * Says that signing in is not available; "Cancel" or back closes it with RESULT_CANCELED.
 */
public class UserLoginActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView text = new TextView(this);
		text.setText(R.string.login_not_available);
		layout.addView(text);
		Button cancel = new Button(this);
		cancel.setText(R.string.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layout.addView(cancel);
		setContentView(layout);
	}
}
