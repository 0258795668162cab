/*
 * Provides the private-browser entry for a portal: icon and label resources, a home menu item
 * built from them that opens the activity class ActivityHelper returns, and a private flag that is
 * always true.
 */
package org.welsalor.pbw.portal;

import org.welsalor.base.ActivityHelper;
import org.welsalor.base.portal.PortalHandler;
import org.welsalor.base.portal.PortalMenuItemInfo;
import org.welsalor.pbw.R;

public class PrivateBrowserPortalHandler extends PortalHandler {
	@Override
	public int getIcon() {
		return R.drawable.app_icon_pb;
	}

	@Override
	public int getLabel() {
		return R.string.app_name_pb;
	}

	@Override
	public PortalMenuItemInfo createHomeMenuItem() {
		// Reuses getLabel and getIcon, so the menu item shows the same resources this handler
		// reports.
		return new PortalMenuItemInfo(getLabel(), getIcon(), ActivityHelper.me()
				.getPrivateBrowserHomeActivityClass());
	}

	@Override
	public boolean isPrivate() {
		return true;
	}
}
