package org.welsalor.gdbase.activity;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import org.welsalor.gdbase.R;

/**
 * A form screen: below the action bar, a scrolling column with id R.id.container that the
 * wrapper fills with its inputs.
 */
public abstract class InputableActivity extends BaseGDActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout container = new LinearLayout(this);
        container.setId(R.id.container);
        container.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setActionBarContentView(scroll);
    }
}
