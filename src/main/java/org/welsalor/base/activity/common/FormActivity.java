/*
 * Lays out the form in code from the subclass's title and hints. On OK it passes the trimmed texts
 * of all fields to onSubmit, in hint order. The subclass decides in onSubmit whether to accept and
 * calls done() to close with RESULT_OK; until then the form stays open.
 */
package org.welsalor.base.activity.common;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.welsalor.base.ActivityHelper;

/**
 * A setup form: a title, one field per hint and an OK button that hands the entered texts to
 * onSubmit. It runs before login, so it is LoginAware.
 */
public abstract class FormActivity extends Activity implements ActivityHelper.LoginAware {
    /**
     * Holds one field per hint, in hint order, and is filled in onCreate.
     */
    protected EditText[] mFields;

    protected abstract int getFormTitle();

    protected abstract int[] getFieldHints();

    /** Input type of every field. */
    protected int getFieldInputType() {
        return InputType.TYPE_CLASS_TEXT;
    }

    protected abstract void onSubmit(String[] values);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // This is 16 dp, truncated to whole pixels: density 2.75 gives 44 px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(this);
        title.setText(getFormTitle());
        layout.addView(title);
        int[] hints = getFieldHints();
        mFields = new EditText[hints.length];
        for (int i = 0; i < hints.length; i++) {
            mFields[i] = new EditText(this);
            mFields[i].setHint(hints[i]);
            // The same input type from getFieldInputType() is applied to each field.
            mFields[i].setSingleLine();
            mFields[i].setInputType(getFieldInputType());
            layout.addView(mFields[i]);
        }
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] values = new String[mFields.length];
                for (int i = 0; i < values.length; i++) {
                    // Values are trimmed, so "  ab " arrives as "ab" and a field holding only
                    // spaces arrives empty.
                    values[i] = mFields[i].getText().toString().trim();
                }
                onSubmit(values);
            }
        });
        layout.addView(ok);
        setContentView(layout);
    }

    /** Ends the form with RESULT_OK. */
    protected void done() {
        setResult(RESULT_OK);
        finish();
    }
}
