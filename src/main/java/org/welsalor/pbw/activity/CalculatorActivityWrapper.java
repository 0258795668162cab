package org.welsalor.pbw.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.MathContext;

import org.welsalor.base.ActivityHelper;
import org.welsalor.base.Config;
import org.welsalor.base.activity.base.ActivityWrapper;
import org.welsalor.pbw.R;

/**
 * A plain calculator (left to right, so 2+3*4= gives 20) that is also the login screen: the
 * password typed as a number and confirmed with "=" (or "=" alone when no password is set) logs in
 * and goes to the private files, or back to the screen that asked for the login.
 */
public class CalculatorActivityWrapper extends ActivityWrapper implements View.OnClickListener {
    private static final int[] DIGIT_IDS = {R.id.calc_0, R.id.calc_1, R.id.calc_2, R.id.calc_3, R.id.calc_4,
            R.id.calc_5, R.id.calc_6, R.id.calc_7, R.id.calc_8, R.id.calc_9};

    private TextView mDisplay;
    /** The keys of the number being typed; empty when none. */
    private final StringBuilder mEntry = new StringBuilder();
    /** The value so far, left of the pending operator; null before the first operator. */
    private BigDecimal mValue;
    private int mOperator;

    public CalculatorActivityWrapper(Activity activity) {
        super(activity);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mDisplay = (TextView) findViewById(R.id.calc_display);
        for (int id : DIGIT_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        for (int id : new int[] {R.id.calc_point, R.id.calc_add, R.id.calc_sub, R.id.calc_mul, R.id.calc_div,
                R.id.calc_equal, R.id.calc_clear}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        for (int digit = 0; digit < DIGIT_IDS.length; digit++) {
            if (id == DIGIT_IDS[digit]) {
                if (mOperator == 0) {
                    mValue = null; // a digit after a result starts a new calculation
                }
                mEntry.append(digit);
                showEntry();
                return;
            }
        }
        if (id == R.id.calc_point) {
            if (mEntry.indexOf(".") < 0) {
                mEntry.append(mEntry.length() == 0 ? "0." : ".");
            }
            showEntry();
        } else if (id == R.id.calc_clear) {
            clear();
        } else if (id == R.id.calc_equal) {
            // with no password set there is nothing to check, as in requestInputPassword
            if (mOperator == 0 && (!Config.me().isPasswordSet()
                    || mEntry.length() > 0 && mEntry.toString().equals(Config.me().getPassword()))) {
                login();
            } else if (calculate()) {
                mOperator = 0;
                mDisplay.setText(format(mValue));
            }
        } else if (calculate()) {
            mOperator = id;
            mDisplay.setText(format(mValue));
        }
    }

    /**
     * Applies the pending operator to the typed number; false (with the error shown) on a
     * division by zero.
     */
    private boolean calculate() {
        if (mEntry.length() > 0) {
            BigDecimal operand = new BigDecimal(mEntry.toString());
            mEntry.setLength(0);
            if (mValue == null || mOperator == 0) {
                mValue = operand;
            } else if (mOperator == R.id.calc_add) {
                mValue = mValue.add(operand);
            } else if (mOperator == R.id.calc_sub) {
                mValue = mValue.subtract(operand);
            } else if (mOperator == R.id.calc_mul) {
                mValue = mValue.multiply(operand);
            } else if (operand.signum() == 0) {
                clear();
                mDisplay.setText(R.string.dlg_error_title);
                return false;
            } else {
                mValue = mValue.divide(operand, MathContext.DECIMAL64);
            }
        } else if (mValue == null) {
            mValue = BigDecimal.ZERO;
        }
        return true;
    }

    /**
     * The typed keys as a number; the keys themselves are kept, as a password may start with 0.
     */
    private void showEntry() {
        mDisplay.setText(mEntry.toString().replaceFirst("^0+(?=\\d)", ""));
    }

    private void clear() {
        mEntry.setLength(0);
        mValue = null;
        mOperator = 0;
        mDisplay.setText("0");
    }

    private static String format(BigDecimal value) {
        return value.signum() == 0 ? "0" : value.stripTrailingZeros().toPlainString();
    }

    /**
     * A calculator opened in front of another screen returns to it; one that is the first
     * screen of the task opens the private files.
     */
    private void login() {
        clear();
        Config.me().setLogin(true);
        if (getActivity().isTaskRoot()) {
            startActivity(ActivityHelper.me().getPrivateFileHomeTabActivityClass());
        }
        finish();
    }
}
