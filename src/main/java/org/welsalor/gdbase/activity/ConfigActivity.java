/*
 * Settings screen that builds a ConfigActivityWrapper itself and uses the config layout through
 * initContentView. Subclasses such as PBConfigActivity replace only the wrapper and keep this
 * layout.
 */
package org.welsalor.gdbase.activity;

import android.os.Bundle;

import org.welsalor.base.activity.base.ActivityWrapper;
import org.welsalor.base.activity.config.ConfigActivityWrapper;
import org.welsalor.gdbase.R;

public class ConfigActivity extends BaseSettingsActivity {

    @Override
    protected ActivityWrapper createWrapper() {
        return new ConfigActivityWrapper(this);
    }

    @Override
    protected void initContentView() {
        setContentLayout(R.layout.config);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
