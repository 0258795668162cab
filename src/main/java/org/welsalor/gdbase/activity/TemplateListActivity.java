package org.welsalor.gdbase.activity;

import android.os.Bundle;
import android.widget.ListView;

import org.welsalor.base.activity.base.ListActivityWrapper;
import org.welsalor.gdbase.other.GDTextActionBarItem;

/**
 * A list screen below the action bar (a ListView with id android.R.id.list), with an add item
 * ("+") that the wrapper gets as action bar item 0.
 */
public abstract class TemplateListActivity extends BaseGDActivity {

    @Override
    protected abstract ListActivityWrapper createWrapper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        list.setId(android.R.id.list);
        setActionBarContentView(list);
        addActionBarItem(getGDActionBar().newActionBarItem(GDTextActionBarItem.class)
                .setContentDescription("+"));
    }
}
