package org.welsalor.base.activity.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import org.welsalor.base.R;

/**
 * Helpers shared by the activity wrappers.
 */
public class ActivityCommons {

    /**
     * Work split in two: runInBackground() runs on a worker thread, then runInMainThread() runs
     * on the main thread.
     */
    public abstract static class AsyncTaskHandler {
        protected abstract void runInBackground();

        protected abstract void runInMainThread();
    }

    /** The activity owning the window: the tab activity for a screen inside a tab. */
    static Activity windowActivity(Activity activity) {
        while (activity.getParent() != null) {
            activity = activity.getParent();
        }
        return activity;
    }

    public static void startAsyncTask(Activity activity, AsyncTaskHandler handler) {
        startAsyncTask(activity, false, handler);
    }

    /**
     * With showProgress, a wait dialog stays up until the background part has finished.
     */
    public static void startAsyncTask(Activity activity, boolean showProgress, final AsyncTaskHandler handler) {
        final ProgressDialog dialog = showProgress
                ? ProgressDialog.show(windowActivity(activity), null, activity.getString(R.string.waiting), true, false) : null;
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.runInBackground();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        handler.runInMainThread();
                    }
                });
            }
        }).start();
    }
}
