/*
 * Forwards the activity's lifecycle, menu, dialog, permission, result and touch callbacks to one
 * ActivityWrapper, which the subclass's createWrapper() builds at the start of onCreate. Most
 * callbacks run the framework's own handling first and then the wrapper's, while onPreCreate and
 * onSaveInstanceState run the wrapper first. For context and options item selection and for
 * dialogs the wrapper answers first, and the framework's handling is the fallback. Back presses
 * and options menu creation and preparation go to the wrapper alone.
 */
package org.welsalor.base.activity.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

/**
 * Activity that hands its whole lifecycle to the ActivityWrapper returned by createWrapper().
 */
public abstract class BaseActivity extends Activity {
    /**
     * Null until onCreate runs, and the other callbacks here dereference it, so none of them may
     * be reached before onCreate.
     */
    protected ActivityWrapper mWrapper;

    protected abstract ActivityWrapper createWrapper();

    /**
     * A main screen of the app; by default the one opened with the "_main_point_" extra set.
     */
    public boolean isMainPoint() {
        return getIntent().getBooleanExtra("_main_point_", false);
    }

    /**
     * The screen the user starts from; leaving it leaves the app.
     */
    public boolean isEntryPoint() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The wrapper is built before super.onCreate so that its onPreCreate hook runs before the
        // framework's own onCreate.
        mWrapper = createWrapper();
        mWrapper.onPreCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        mWrapper.onCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mWrapper.onConfigurationChanged(newConfig);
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
        // The wrapper writes its state first, and then super saves the views' state into the same
        // bundle.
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
        // super is not called here, so whether back finishes the screen is left wholly to the
        // wrapper.
        mWrapper.onBackPressed();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The wrapper sees each touch before it is dispatched, and dispatch always goes on
        // afterwards, so the wrapper cannot stop a touch from reaching the views.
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
        // This short-circuits: if the wrapper handles the item, super is never asked.
        return mWrapper.onContextItemSelected(item) || super.onContextItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The wrapper's answer alone decides whether the menu is shown, and the framework's
        // default is not consulted.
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
        // A null from the wrapper means it has no dialog for this id, so the framework's handling
        // is used.
        return dialog != null ? dialog : super.onCreateDialog(id, args);
    }

    /**
     * The form without args, which some hosts (Robolectric's showDialog) call instead; they prepare
     * the dialog before showing it, so it is created here as Android creates it before
     * onPrepareDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Unlike the two-argument form, there is no fallback to super here: a null from the
        // wrapper is returned as it is and create() is skipped.
        Dialog dialog = mWrapper.onCreateDialog(id, null);
        if (dialog != null) {
            dialog.create();
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        super.onPrepareDialog(id, dialog, args);
        mWrapper.onPrepareDialog(id, dialog, args);
    }
}
