package com.belralix.uscan;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.bosch.mobilescan";
  public static final String BUILD_TYPE = "signed";
  public static final String FLAVOR = "boschProd";
  public static final int VERSION_CODE = 30;
  public static final String VERSION_NAME = "1.2.8 (30)";
  public static final String FLAVOR_brand = "bosch";
  public static final String FLAVOR_mode = "prod";
}
