package org.welsalor.gdbase.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.welsalor.base.activity.base.ActivityWrapper;
import org.welsalor.base.activity.base.ListActivityWrapper;

/**
 * A list screen below the action bar: a ListView with id android.R.id.list, filled by the
 * ListActivityWrapper of createListWrapper(), and getEmptyText() in its place while it is empty.
 */
public abstract class BaseListActivity extends BaseGDActivity {

    protected abstract ListActivityWrapper createListWrapper();

    @Override
    protected ActivityWrapper createWrapper() {
        return createListWrapper();
    }

    /** Shown while the list is empty; null for nothing. */
    public CharSequence getEmptyText() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frame = new FrameLayout(this);
        ListView list = new ListView(this);
        list.setId(android.R.id.list);
        frame.addView(list, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        TextView empty = new TextView(this);
        empty.setGravity(Gravity.CENTER);
        empty.setText(getEmptyText());
        frame.addView(empty, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        list.setEmptyView(empty);
        setActionBarContentView(frame);
    }
}
