/*
 * Entry-point activity that shows only a white backdrop and leaves all launch decisions to
 * LaunchActivityWrapper.
 */
package org.welsalor.pbw.activity;

import android.os.Bundle;

import org.welsalor.base.ActivityHelper;
import org.welsalor.base.activity.base.ActivityWrapper;
import org.welsalor.base.activity.base.BaseActivity;
import org.welsalor.base.viewbuilder.VB;

public class LaunchActivity extends BaseActivity implements ActivityHelper.LoginAware {

    @Override
    protected ActivityWrapper createWrapper() {
        return new LaunchActivityWrapper(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content is an empty white frame, because the wrapper moves on to another screen and
        // finishes this one.
        setContentView(VB.frameLayout(getApplicationContext()).bkWhite().getView());
    }

    @Override
    public boolean isEntryPoint() {
        return true;
    }
}
