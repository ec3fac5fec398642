package com.zalrenex.maas360.android.kiosk.lenovo;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zalrenex.maas360.android.kiosk.lenovo";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "cloudNormal";
  public static final int VERSION_CODE = 523018;
  public static final String VERSION_NAME = "5.23";
  /**
   * @deprecated Use `BuildConfig.APPLICATION_ID` instead.
   */
  @Deprecated
  public static final String PACKAGE_NAME = "com.zalrenex.maas360.android.kiosk.lenovo";
}
