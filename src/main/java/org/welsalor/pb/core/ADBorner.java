/*
 * Installs one plain DomesticAdsDelegate as both the instance and the instanceSuper singleton.
 */
package org.welsalor.pb.core;

import org.welsalor.ad.DomesticAdsDelegate;

public class ADBorner extends DomesticAdsDelegate {

	public static void born() {
		instanceSuper = instance = new DomesticAdsDelegate();
	}
}
