/*
 * Compile-time switches read by PBActivityHelper for its debug, test and analytics settings.
 */
package org.welsalor.pb.core;

public class PBConst {

	public static final boolean ENABLE_UMENG = true;
	public static final boolean DEBUG = false;
	public static final boolean TEST = false;

}
