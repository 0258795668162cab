package org.welsalor.base.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * The behaviour of a ControllerActivity, kept apart from it: the activity creates it with
 * new X(activity) and forwards its creation to it.
 */
public abstract class ActivityController {
    private final Activity mActivity;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public ActivityController(Activity activity) {
        mActivity = activity;
    }

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * The content layout set on creation, or -1 when the activity sets its content itself.
     */
    protected abstract int getLayoutId();

    public void onCreate(Bundle savedInstanceState) {
        if (getLayoutId() != -1) {
            mActivity.setContentView(getLayoutId());
        }
    }

    public void onPostCreate(Bundle savedInstanceState) {
    }

    /**
     * Starts the screen's initialisation. The app's own start-up already ran in the Application
     * and the bridges have nothing more to set up, so it is done once the activity's creation is
     * over: onInitDone() then runs on the main thread.
     */
    public void startInit() {
        mHandler.post(this::onInitDone);
    }

    /**
     * Called on the main thread when the initialisation started by startInit() is done.
     */
    protected void onInitDone() {
    }

    public void openActivity(Class<?> activityClass) {
        mActivity.startActivity(new Intent(mActivity, activityClass));
    }

    public void finishActivity() {
        mActivity.finish();
    }
}
