/*
 * Wraps an activity whose layout has a button with id btn. After creation, a click on that button
 * asks the PFBW helper to download the mock app, passing the application context.
 */
package org.welsalor.pfbw.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import org.welsalor.base.activity.base.ActivityWrapper;
import org.welsalor.pfbw.R;
import org.welsalor.pfbw.core.PFBWActivityHelper;

public class CalculatorTipsActivityWrapper extends ActivityWrapper {
    public CalculatorTipsActivityWrapper(Activity activity) {
        super(activity);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The listener is attached only after super.onPostCreate, so the base wrapper's
        // post-create setup runs first.
        view(R.id.btn).clickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PFBWActivityHelper.me().downloadMockApp(getApplicationContext());
            }
        });
    }
}
