/*
 * Stores the security question and its answer in Config under the keys that
 * ResetPasswordActivityWrapper reads back. It does this by filling in FormActivity's title, field
 * hints and submit hooks.
 */
package org.welsalor.base.activity.common;

import android.widget.Toast;

import org.welsalor.base.Config;
import org.welsalor.base.R;

/**
 * Sets the security question and its answer that ResetPasswordActivityWrapper asks for.
 */
public class SecurityQuestionActivity extends FormActivity {

    @Override
    protected int getFormTitle() {
        return R.string.change_security_question;
    }

    @Override
    protected int[] getFieldHints() {
        return new int[]{R.string.security_question, R.string.security_answer};
    }

    @Override
    protected void onSubmit(String[] values) {
        // values follow the order of getFieldHints: [0] is the question and [1] the answer. Both
        // must be non-empty before either is stored, so a half-filled form changes nothing.
        if (values[0].length() == 0 || values[1].length() == 0) {
            Toast.makeText(this, R.string.security_question_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        Config.me().putString(ResetPasswordActivityWrapper.KEY_SECURITY_QUESTION, values[0]);
        Config.me().putString(ResetPasswordActivityWrapper.KEY_SECURITY_ANSWER, values[1]);
        done();
    }
}
