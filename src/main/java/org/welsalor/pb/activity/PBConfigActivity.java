/*
 * ConfigActivity variant that keeps the config layout and onCreate but returns a
 * PFBWConfigActivityWrapper in place of ConfigActivityWrapper.
 */
package org.welsalor.pb.activity;

import org.welsalor.base.activity.base.ActivityWrapper;
import org.welsalor.gdbase.activity.ConfigActivity;
import org.welsalor.pfbw.activity.PFBWConfigActivityWrapper;

public class PBConfigActivity extends ConfigActivity {
    @Override
    protected ActivityWrapper createWrapper() {
        return new PFBWConfigActivityWrapper(this);
    }
}
