/*
 * Creates the app's PBActivityHelper and publishes it through every inherited static singleton
 * slot. It then wires in the GD helper wrapper and the privacy, toast, static and ads bridges.
 */
package org.welsalor.pb.core;

import org.welsalor.ads.AdsBridgeImpl;
import org.welsalor.gdbase.core.GDBaseActivityHelper;
import org.welsalor.privacy.PrivacyBridgeImpl;
import org.welsalor.statics.StaticBridgeImpl;
import org.welsalor.toast.ToastBridgeImpl;

public class AHBorner extends PBActivityHelper {
	public static void born() {
		// One object fills all four slots, so each slot refers to the same configured helper.
		instanceSuper = 
		instanceBase =
		instanceWrapper =
		instance = new PBActivityHelper();
		instance.setWrapper(new GDBaseActivityHelper());
		instance.setPrivacyBridge(new PrivacyBridgeImpl());
		instance.setToastBridge(new ToastBridgeImpl());
		instance.setStaticBridge(new StaticBridgeImpl());
		instance.setAdsBridge(new AdsBridgeImpl());
	}
}
