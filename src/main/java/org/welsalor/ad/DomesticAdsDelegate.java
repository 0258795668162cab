// A stand-in for the domestic ad network delegate: ads are not part of this build, so it holds no ad; ADBorner fills its slots.
package org.welsalor.ad;

public class DomesticAdsDelegate {
    protected static DomesticAdsDelegate instanceSuper;
    protected static DomesticAdsDelegate instance;
}
