/*
 * Number row that shows "value unit" and edits through a NumberPicker bounded from 1 to max. A
 * picked value must differ from the current one and pass the validator as its decimal text. It is
 * then stored in Config under the key, shown and reported.
 */
package org.welsalor.base.input;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.NumberPicker;

import org.welsalor.base.Config;

/**
 * A number row: the summary shows the value with its unit, a click opens a picker from 1 to max.
 */
public class NumberInput extends BaseInput {
    private final int mMax;
    private final String mUnit;
    private int mDefaultValue;
    private int mValue;

    public NumberInput(Context context, int max, int titleRes, int unitRes) {
        super(context, titleRes);
        mMax = max;
        mUnit = context.getString(unitRes);
        refresh();
    }

    public void setDefaultValue(int value) {
        mDefaultValue = value;
        refresh();
    }

    @Override
    protected void refresh() {
        mValue = mPreferValueKey == null ? mDefaultValue : Config.me().getInt(mPreferValueKey, mDefaultValue);
        // Example: value 5 with the unit text "days" shows as "5 days".
        setSummary(mValue + " " + mUnit);
    }

    @Override
    protected void onClick() {
        final NumberPicker picker = new NumberPicker(mContext);
        picker.setMinValue(1);
        picker.setMaxValue(mMax);
        // mDefaultValue stays 0 unless setDefaultValue is called, which is below the picker's
        // minimum of 1.
        picker.setValue(mValue);
        new AlertDialog.Builder(mContext)
                .setTitle(mTitleView.getText())
                .setView(picker)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> onInput(picker.getValue()))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void onInput(int value) {
        // Pressing OK without moving the picker returns the current value, which this check drops,
        // so no write or event follows.
        if (value == mValue || !validate(String.valueOf(value))) {
            return;
        }
        // The old value is kept before it is overwritten, so the listeners receive both the old
        // and the new value.
        int prevValue = mValue;
        mValue = value;
        if (mPreferValueKey != null) {
            Config.me().putInt(mPreferValueKey, value);
        }
        setSummary(value + " " + mUnit);
        fireValueChanged(prevValue, value);
    }
}
