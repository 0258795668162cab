package org.welsalor.base.activity.common;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.welsalor.base.Config;
import org.welsalor.base.R;
import org.welsalor.base.activity.base.ActivityWrapper;

/**
 * Forgotten password: the user answers the security question shown by getDesc(); on submit (the
 * first action bar item) a right answer lets a new password be set.
 */
public class ResetPasswordActivityWrapper extends ActivityWrapper {
    public static final String KEY_SECURITY_QUESTION = "setting_security_question";
    public static final String KEY_SECURITY_ANSWER = "setting_security_answer";

    private EditText mAnswer;

    public ResetPasswordActivityWrapper(Activity activity) {
        super(activity);
    }

    /** The text above the answer field: the stored security question. */
    protected String getDesc() {
        return Config.me().getString(KEY_SECURITY_QUESTION, "");
    }

    /** Whether the answer matches the stored security answer. */
    protected boolean isTextIncluded(String answer) {
        return answer.equalsIgnoreCase(Config.me().getString(KEY_SECURITY_ANSWER, null));
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        LinearLayout container = (LinearLayout) findViewById(R.id.container);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        container.setPadding(padding, padding, padding, padding);
        TextView desc = new TextView(getActivity());
        desc.setText(getDesc());
        container.addView(desc);
        mAnswer = new EditText(getActivity());
        mAnswer.setSingleLine();
        container.addView(mAnswer);
    }

    /** Submit: a right answer asks for the new password, which logs out and closes the screen. */
    @Override
    public void onActionBarItemClicked(int id) {
        String answer = mAnswer.getText().toString().trim();
        if (TextUtils.isEmpty(answer) || !isTextIncluded(answer)) {
            toastShort(R.string.wrong_answer);
            return;
        }
        requestSetPassword(result -> {
            if (result) {
                Config.me().setLogin(false);
                toastShort(R.string.set_password_success);
                finish();
            }
        });
    }
}
