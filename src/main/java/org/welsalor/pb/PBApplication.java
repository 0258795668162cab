/*
 * At process start, runs Borner.bornAll and then passes the application to
 * ActivityHelper.onAppCreate, in that order.
 */
package org.welsalor.pb;

import android.app.Application;

import org.welsalor.base.ActivityHelper;
import org.welsalor.pb.core.Borner;

public class PBApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Borner.bornAll();
        ActivityHelper.me().onAppCreate(this);
    }
}
