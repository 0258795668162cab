package org.welsalor.pb;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "org.welsalor.pb";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "tencentAdsMe";
  public static final int VERSION_CODE = 143;
  public static final String VERSION_NAME = "1.4.3";
  // Field from product flavor: tencentAdsMe
  public static final String FLAVOR_business = "ads";
  // Field from product flavor: tencentAdsMe
  public static final String FLAVOR_market = "tencent";
  // Field from product flavor: tencentAdsMe
  public static final String FLAVOR_transform = "me";
}
