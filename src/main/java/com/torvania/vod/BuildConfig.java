package com.torvania.vod;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.torvania.vod";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "sunshineCheck";
  public static final int VERSION_CODE = 9;
  public static final String VERSION_NAME = "1.0.28.13";
  public static final String FLAVOR_app = "sunshine";
  public static final String FLAVOR_env = "check";
  public static final String SSTAR_HOST = "api.vendor.example";
  public static final int PKG = 0;
  public static final int ENV_TYPE = 1;
  public static final int APP_TYPE = 1;
}
