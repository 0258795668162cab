/*
 * Settings screen that gets input handling from InputableActivity and hands all other behavior to
 * a PBSettingableActivityWrapper built around itself.
 */
package org.welsalor.pb.activity;

import org.welsalor.base.activity.base.ActivityWrapper;
import org.welsalor.gdbase.activity.InputableActivity;
import org.welsalor.pbw.activity.PBSettingableActivityWrapper;

public class BrowserSettingActivity extends InputableActivity {

	protected ActivityWrapper createWrapper() {
		return new PBSettingableActivityWrapper(this);
	}
}
