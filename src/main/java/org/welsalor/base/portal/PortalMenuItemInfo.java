package org.welsalor.base.portal;

/**
 * A menu item of a portal: its title and icon resources and the activity it opens.
 */
public class PortalMenuItemInfo {
	public final int title;
	public final int icon;
	public final Class<?> target;

	public PortalMenuItemInfo(int title, int icon, Class<?> target) {
		this.title = title;
		this.icon = icon;
		this.target = target;
	}
}
