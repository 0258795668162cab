package org.welsalor.base.activity.base;

import android.app.Activity;
import android.os.Bundle;

/**
 * Activity that hands its creation to the ActivityController returned by createController().
 */
public abstract class ControllerActivity extends Activity {
    protected ActivityController mController;

    protected abstract ActivityController createController();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mController = createController();
        super.onCreate(savedInstanceState);
        mController.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mController.onPostCreate(savedInstanceState);
    }
}
