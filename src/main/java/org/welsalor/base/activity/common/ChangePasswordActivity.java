/*
 * Checks the two trimmed entries from the form. If they are valid, it stores the first as the
 * password through Config and closes with RESULT_OK; otherwise it shows a toast and keeps the form
 * open.
 */
package org.welsalor.base.activity.common;

import android.text.InputType;
import android.widget.Toast;

import org.welsalor.base.Config;
import org.welsalor.base.R;

/**
 * Sets a new password, entered twice; with the extra "_must_be_number_" only digits are taken
 * (the calculator's password).
 */
public class ChangePasswordActivity extends FormActivity {

    private boolean mustBeNumber() {
        return getIntent().getBooleanExtra("_must_be_number_", false);
    }

    @Override
    protected int getFormTitle() {
        return R.string.change_password;
    }

    @Override
    protected int[] getFieldHints() {
        return new int[]{R.string.input_password, R.string.confirm_password};
    }

    @Override
    protected int getFieldInputType() {
        // Both variants mask the typed characters, and the numeric one also brings up a number
        // keypad.
        return mustBeNumber() ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
    }

    @Override
    protected void onSubmit(String[] values) {
        int error = 0;
        // Only the first entry is validated. With digits required, "12a" is rejected as
        // password_empty, while "123" must then equal the second entry exactly.
        if (values[0].length() == 0 || (mustBeNumber() && !values[0].matches("[0-9]+"))) {
            error = R.string.password_empty;
        } else if (!values[0].equals(values[1])) {
            error = R.string.password_not_match;
        }
        if (error != 0) {
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
            return;
        }
        Config.me().setPassword(values[0]);
        done();
    }
}
