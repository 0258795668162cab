/*
 * Switch row that flips a boolean on each click. The new value goes to the validator as the text
 * "true" or "false"; if accepted, it is stored in Config when a key is set and then reported to
 * the listeners with the old value.
 */
package org.welsalor.base.input;

import android.content.Context;
import android.widget.CheckBox;

import org.welsalor.base.Config;

/**
 * A switch row: clicking it toggles the boolean value.
 */
public class CheckboxInput extends BaseInput {
    private final CheckBox mCheckBox;
    private boolean mDefaultValue;
    private boolean mValue;

    public CheckboxInput(Context context, int titleRes) {
        super(context, titleRes);
        mCheckBox = new CheckBox(context);
        // The box takes no clicks itself, so a tap anywhere on the row reaches the row listener
        // and goes through onClick's validation.
        mCheckBox.setClickable(false);
        mCheckBox.setFocusable(false);
        mView.addView(mCheckBox);
        refresh();
    }

    public void setDefaultValue(boolean value) {
        mDefaultValue = value;
        refresh();
    }

    public boolean getValue() {
        return mValue;
    }

    @Override
    protected void refresh() {
        // With no prefer-value key the value lives only in this object and starts from the
        // default.
        mValue = mPreferValueKey == null ? mDefaultValue : Config.me().getBoolean(mPreferValueKey, mDefaultValue);
        mCheckBox.setChecked(mValue);
    }

    @Override
    protected void onClick() {
        boolean newValue = !mValue;
        if (!validate(String.valueOf(newValue))) {
            return;
        }
        boolean prevValue = mValue;
        mValue = newValue;
        if (mPreferValueKey != null) {
            Config.me().putBoolean(mPreferValueKey, newValue);
        }
        mCheckBox.setChecked(newValue);
        fireValueChanged(prevValue, newValue);
    }
}
