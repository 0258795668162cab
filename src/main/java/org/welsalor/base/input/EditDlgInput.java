/*
 * Text row whose dialog passes the trimmed entry to onInput. There an empty entry becomes the
 * force value if one is set, and an unchanged or refused value is dropped. An accepted value is
 * stored in Config when keyed, shown as the summary and reported to the listeners.
 */
package org.welsalor.base.input;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;

import org.welsalor.base.Config;

/**
 * A text row: the summary shows the value, a click opens a dialog with an EditText to change it.
 * An empty entry stands for the force value when one is set.
 */
public class EditDlgInput extends BaseInput {
    private String mDefaultValue;
    private String mForceValue;
    private String mValue;

    public EditDlgInput(Context context, int titleRes) {
        super(context, titleRes);
        refresh();
    }

    public void setDefaultValue(String value) {
        mDefaultValue = value;
        refresh();
    }

    public void setForceValue(String value) {
        // No refresh here, because the force value is read only in onInput and is never displayed.
        mForceValue = value;
    }

    @Override
    protected void refresh() {
        mValue = mPreferValueKey == null ? mDefaultValue : Config.me().getString(mPreferValueKey, mDefaultValue);
        setSummary(mValue);
    }

    @Override
    protected void onClick() {
        final EditText edit = new EditText(mContext);
        edit.setSingleLine(true);
        edit.setText(mValue);
        new AlertDialog.Builder(mContext)
                .setTitle(mTitleView.getText())
                .setView(edit)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> onInput(edit.getText().toString().trim()))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void onInput(String text) {
        // Example: with force value "x", an entry of only spaces trims to "" and is taken as "x";
        // with no force value, "" goes on to the validator.
        if (text.isEmpty() && mForceValue != null) {
            text = mForceValue;
        }
        // Equality is checked first, so confirming the same text neither toasts a validator error
        // nor fires the listeners.
        if (text.equals(mValue) || !validate(text)) {
            return;
        }
        String prevValue = mValue;
        mValue = text;
        if (mPreferValueKey != null) {
            Config.me().putString(mPreferValueKey, text);
        }
        setSummary(text);
        fireValueChanged(prevValue, text);
    }
}
