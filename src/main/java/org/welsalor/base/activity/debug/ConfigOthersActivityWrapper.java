package org.welsalor.base.activity.debug;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import org.welsalor.base.R;
import org.welsalor.base.activity.base.ActivityWrapper;

/**
 * Developer screen: a column of buttons, each running one debug action. Subclasses add theirs in
 * initButtons().
 */
public class ConfigOthersActivityWrapper extends ActivityWrapper {
    private LinearLayout mButtons;

    public ConfigOthersActivityWrapper(Activity activity) {
        super(activity);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mButtons = (LinearLayout) findViewById(R.id.container);
        initButtons();
    }

    /** Adds the buttons of this screen with addButton. */
    protected void initButtons() {
    }

    public void addButton(String text, View.OnClickListener listener) {
        Button button = new Button(getActivity());
        button.setText(text);
        button.setOnClickListener(listener);
        mButtons.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }
}
