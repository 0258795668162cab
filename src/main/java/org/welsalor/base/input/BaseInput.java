package org.welsalor.base.input;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * One settings row: a title, a summary showing the value, and (in subclasses) a widget on the
 * right. Clicking the row edits the value; an accepted new value is stored in Config under the
 * prefer-value key and reported to the OnValueChangedListeners. Add getView() to the screen.
 */
public abstract class BaseInput {
    public interface InputValueValidator {
        /**
         * Returns null to accept value, or the message that tells the user why it is refused.
         */
        String validateInputValue(String value);
    }

    public interface OnValueChangedListener {
        void onChanged(BaseInput input, Object prevValue, Object newValue);
    }

    protected final Context mContext;
    protected final LinearLayout mView;
    protected final TextView mTitleView;
    protected final TextView mSummaryView;
    protected String mPreferValueKey;
    private InputValueValidator mValidator;
    private final List<OnValueChangedListener> mListeners = new ArrayList<>();

    /**
     * context must be an Activity, since editing may open a dialog.
     */
    protected BaseInput(Context context, int titleRes) {
        mContext = context;
        int pad = dp(16);
        mView = new LinearLayout(context);
        mView.setOrientation(LinearLayout.HORIZONTAL);
        mView.setGravity(Gravity.CENTER_VERTICAL);
        mView.setPadding(pad, dp(12), pad, dp(12));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        mTitleView = new TextView(context);
        mTitleView.setText(titleRes);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mSummaryView = new TextView(context);
        mSummaryView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        mSummaryView.setVisibility(View.GONE);
        texts.addView(mTitleView);
        texts.addView(mSummaryView);
        mView.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        mView.setOnClickListener(v -> onClick());
    }

    public View getView() {
        return mView;
    }

    public void show() {
        mView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        mView.setVisibility(View.GONE);
    }

    /**
     * The Config key the value is read from and stored under.
     */
    public void setPreferValueKey(String key) {
        mPreferValueKey = key;
        refresh();
    }

    public void setInputValueValidator(InputValueValidator validator) {
        mValidator = validator;
    }

    public void addValueChangedListener(OnValueChangedListener listener) {
        mListeners.add(listener);
    }

    protected void setSummary(String summary) {
        mSummaryView.setText(summary);
        mSummaryView.setVisibility(summary == null || summary.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Asks the validator about value; a refusal is toasted and gives false.
     */
    protected boolean validate(String value) {
        String error = mValidator == null ? null : mValidator.validateInputValue(value);
        if (error != null) {
            Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    protected void fireValueChanged(Object prevValue, Object newValue) {
        for (OnValueChangedListener listener : new ArrayList<>(mListeners)) {
            listener.onChanged(this, prevValue, newValue);
        }
    }

    protected int dp(int dip) {
        return (int) (dip * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Reloads the value (stored one, else the default) and shows it.
     */
    protected abstract void refresh();

    /**
     * Edits the value after a click on the row.
     */
    protected abstract void onClick();
}
