package org.welsalor.base.portal;

/**
 * One app shown as a portal row: its icon, its label and the menu item that opens its home.
 */
public abstract class PortalHandler {

	public abstract int getIcon();

	public abstract int getLabel();

	public abstract PortalMenuItemInfo createHomeMenuItem();

	/** A private portal's home opens only in private mode. */
	public boolean isPrivate() {
		return false;
	}
}
