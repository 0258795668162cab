/*
 * Builds a tab screen whose lifecycle, menu and dialog callbacks are forwarded to an
 * ActivityWrapper created at the very start of onCreate. onCreate then places the shared action
 * bar from BaseGDActivity above either an inflated layout or a tab host built in code. The
 * wrapper's onCreate runs only after the content view is set, so it can add tabs to a host that
 * already exists. Most callbacks run the framework's version first and then the wrapper's. Back
 * presses and options menu creation and preparation go to the wrapper alone, and the wrapper
 * writes saved state before the framework does.
 */
package org.welsalor.gdbase.activity;

import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import greendroid.widget.ActionBar;

import org.welsalor.base.activity.base.ActivityWrapper;
import org.welsalor.base.activity.base.TabActivityWrapper;

/**
 * A tab activity with an action bar above its tabs. Like BaseActivity, it hands its whole
 * lifecycle to the wrapper returned by createWrapper(), normally a TabActivityWrapper that adds
 * the tabs.
 */
public abstract class BaseGDTabActivity extends TabActivity {
    /**
     * Set once at the start of onCreate; every forwarded callback below assumes it is non-null.
     */
    protected ActivityWrapper mWrapper;
    private ActionBar mActionBar;

    /**
     * Called once per onCreate, before super.onCreate, so the returned wrapper cannot rely on any
     * views yet.
     */
    protected abstract ActivityWrapper createWrapper();

    /** Layout of the tab host (ids tabhost, tabs, tabcontent); 0 for the built-in one. */
    public int createLayout() {
        return 0;
    }

    public boolean isMainPoint() {
        // The intent extra "_main_point_"; false when the intent lacks it.
        return getIntent().getBooleanExtra("_main_point_", false);
    }

    public boolean isEntryPoint() {
        return false;
    }

    public ActionBar getGDActionBar() {
        // Null until onCreate has built the bar.
        return mActionBar;
    }

    /** Adds a tab titled with a string resource to the TabActivityWrapper. */
    public void addTab(String tag, int titleRes, Intent content) {
        ((TabActivityWrapper) mWrapper).addTab(tag, getString(titleRes), content);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created first so that onPreCreate runs before the framework's onCreate.
        mWrapper = createWrapper();
        mWrapper.onPreCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        mActionBar = BaseGDActivity.createActionBar(this, mWrapper);
        // A non-zero createLayout() is called twice, so it should return the same id both times;
        // zero builds the tab host in code.
        View tabHost = createLayout() != 0 ? getLayoutInflater().inflate(createLayout(), null) : createTabHost();
        // stack puts the bar on top and gives the tab host the remaining height.
        setContentView(BaseGDActivity.stack(mActionBar, tabHost));
        // Runs after setContentView, so the wrapper can find the tab host and add its tabs.
        mWrapper.onCreate(savedInstanceState);
    }

    /** Tabs above a content frame that takes the rest of the height. */
    private View createTabHost() {
        TabHost host = new TabHost(this, null);
        // TabActivity looks up the ids tabhost, tabs and tabcontent, so each of these views keeps
        // its android id.
        host.setId(android.R.id.tabhost);
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        TabWidget tabs = new TabWidget(this);
        tabs.setId(android.R.id.tabs);
        column.addView(tabs, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        FrameLayout content = new FrameLayout(this);
        content.setId(android.R.id.tabcontent);
        // Height 0 with weight 1 makes the content frame fill whatever height the tabs leave.
        column.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        host.addView(column, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return host;
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (mActionBar != null) {
            // The null check covers title changes that arrive before onCreate has built the bar.
            mActionBar.setTitle(title);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mWrapper.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mWrapper.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWrapper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWrapper.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mWrapper.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWrapper.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The wrapper writes its state before the framework saves the bundle.
        mWrapper.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mWrapper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mWrapper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does nothing further unless the wrapper acts on it.
        mWrapper.onBackPressed();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The wrapper sees every touch before dispatch; nothing it returns changes how the touch
        // is dispatched.
        mWrapper.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        mWrapper.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Falls back to the framework only when the wrapper returns false.
        return mWrapper.onContextItemSelected(item) || super.onContextItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The wrapper's result alone decides whether the menu is shown.
        return mWrapper.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return mWrapper.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return mWrapper.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog = mWrapper.onCreateDialog(id, args);
        // A null from the wrapper lets the framework create the dialog instead.
        return dialog != null ? dialog : super.onCreateDialog(id, args);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        super.onPrepareDialog(id, dialog, args);
        mWrapper.onPrepareDialog(id, dialog, args);
    }
}
