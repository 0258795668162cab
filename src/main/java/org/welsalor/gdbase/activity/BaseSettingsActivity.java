package org.welsalor.gdbase.activity;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import org.welsalor.gdbase.R;

/**
 * A settings screen below the action bar. initContentView() sets its layout, by default a
 * scrolling column with id R.id.container; the wrapper fills it from onPostCreate.
 */
public abstract class BaseSettingsActivity extends BaseGDActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView();
    }

    protected void initContentView() {
        LinearLayout container = new LinearLayout(this);
        container.setId(R.id.container);
        container.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setActionBarContentView(scroll);
    }

    public void setContentLayout(int layoutResID) {
        setActionBarContentView(layoutResID);
    }
}
