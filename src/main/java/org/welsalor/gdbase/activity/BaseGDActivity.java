package org.welsalor.gdbase.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import greendroid.widget.ActionBar;
import greendroid.widget.ActionBarItem;

import org.welsalor.base.activity.base.ActivityWrapper;
import org.welsalor.base.activity.base.BaseActivity;

/**
 * A wrapper activity with an action bar at the top: the screen's own layout goes below it
 * (setActionBarContentView). A tap on an action bar item goes to the wrapper's
 * onActionBarItemClicked with the item's position; the home button is back.
 */
public abstract class BaseGDActivity extends BaseActivity {
    private ActionBar mActionBar;
    private FrameLayout mActionBarContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getGDActionBar();
    }

    public ActionBar getGDActionBar() {
        if (mActionBar == null) {
            mActionBar = createActionBar(this, mWrapper);
            mActionBarContent = new FrameLayout(this);
            setContentView(stack(mActionBar, mActionBarContent));
        }
        return mActionBar;
    }

    /** An action bar titled like the activity: home is back, the other items go to the wrapper. */
    static ActionBar createActionBar(final Activity activity, final ActivityWrapper wrapper) {
        ActionBar bar = new ActionBar(activity);
        bar.setTitle(activity.getTitle());
        bar.setOnActionBarListener(new ActionBar.OnActionBarListener() {
            @Override
            public void onActionBarItemClicked(int position) {
                if (position == HOME_ITEM) {
                    activity.onBackPressed();
                } else {
                    wrapper.onActionBarItemClicked(position);
                }
            }
        });
        return bar;
    }

    /** The action bar above the content, which takes the rest of the height. */
    static LinearLayout stack(ActionBar bar, View content) {
        LinearLayout root = new LinearLayout(bar.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    public void setActionBarContentView(int layoutResID) {
        getGDActionBar();
        mActionBarContent.removeAllViews();
        getLayoutInflater().inflate(layoutResID, mActionBarContent);
    }

    public void setActionBarContentView(View view) {
        getGDActionBar();
        mActionBarContent.removeAllViews();
        mActionBarContent.addView(view);
    }

    public void addActionBarItem(ActionBarItem item) {
        getGDActionBar().addItem(item);
    }

    public void addActionBarItem(ActionBarItem.Type type) {
        getGDActionBar().addItem(type);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (mActionBar != null) {
            mActionBar.setTitle(title);
        }
    }
}
