package com.bralevio.v2.rc;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.bralevio.wls_9759522795.rc";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "applet";
  public static final int VERSION_CODE = 506004;
  public static final String VERSION_NAME = "5.6.4";
}
