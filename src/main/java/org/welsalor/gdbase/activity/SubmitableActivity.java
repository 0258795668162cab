package org.welsalor.gdbase.activity;

import android.os.Bundle;

import org.welsalor.gdbase.R;
import org.welsalor.gdbase.other.GDTextActionBarItem;

/**
 * A form screen with a submit item in its action bar; the wrapper gets it as action bar item 0.
 */
public abstract class SubmitableActivity extends InputableActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addActionBarItem(getGDActionBar().newActionBarItem(GDTextActionBarItem.class)
                .setContentDescription(R.string.submit));
    }
}
