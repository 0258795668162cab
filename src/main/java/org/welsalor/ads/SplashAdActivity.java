/*
 * Splash screen that leads to the home activity named by ActivityHelper, sometimes through a full
 * screen ad. Lifecycle work is handed to the inner SplashAdController, and the stored
 * setting_license_agree flag picks the path: when set, onCreate starts initialization and
 * onInitDone shows the ad or opens home; when unset, onPostCreate opens home at once. A shown ad
 * ends in onAdDismissed, which opens home.
 */
package org.welsalor.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import org.welsalor.base.ActivityHelper;
import org.welsalor.base.Config;
import org.welsalor.base.activity.base.ActivityWrapper;
import org.welsalor.base.activity.base.BaseActivity;
import org.welsalor.base.util.LogUtil;

public class SplashAdActivity extends BaseActivity implements ActivityHelper.FullScreenAdListener, ActivityHelper.SplashAdListener,
        ActivityHelper.LoginAware {
    @Override
    protected ActivityWrapper createWrapper() {
        // Being an inner class, the controller also keeps a reference to this enclosing activity.
        return new SplashAdController(this);
    }

    @Override
    public void onAdDismissed() {
        startActivity(new Intent(this, ActivityHelper.me().getHomeActivityClass()));
        // Finishing drops the splash from the back stack, so Back from home does not return here.
        finish();

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash_ads);
    }

    public class SplashAdController extends ActivityWrapper {
        public SplashAdController(Activity activity) {
            super(activity);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (Config.me().getBoolean("setting_license_agree")) {
                startInit();
            }
        }

        @Override
        public void onPostCreate(Bundle savedInstanceState) {
            super.onPostCreate(savedInstanceState);
            // With the flag unset, initialization never started in onCreate, so no ad is
            // attempted.
            if (!Config.me().getBoolean("setting_license_agree")) {
                startMainActivity();
            }
        }

        // Shows the full screen ad when one is available, otherwise goes straight to the main screen.
        @Override
        protected void onInitDone() {
            super.onInitDone();
            if (ActivityHelper.me().canShowFullScreenAd(getActivity())) {
                ActivityHelper.me().showFullScreenAd(getActivity());
                LogUtil.debug(this, "Show Full screen Ad");
            } else {
                startMainActivity();
            }
        }

        protected void startMainActivity() {
            startActivity(ActivityHelper.me().getHomeActivityClass());
            finish();
        }
    }
}
