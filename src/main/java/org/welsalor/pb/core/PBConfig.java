/*
 * Creates the app's PBConfig and stores that same object in its own field and in every inherited
 * singleton slot, so me() works after born().
 */
package org.welsalor.pb.core;

import org.welsalor.pbw.core.PBWConfig;

public class PBConfig extends PBWConfig {
	protected static PBConfig instance;

	public static void born() {
		instance = new PBConfig();
		instanceSuper = instanceBase = instanceWrapper = instanceWrapper2 = instance;
	}
	
	public static PBConfig me() {
		return instance;
	}
	
}
