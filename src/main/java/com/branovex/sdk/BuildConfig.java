package com.branovex.sdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.branovex.sdk";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "";
  public static final int BUILD_NUMBER = 28;
  public static final int VERSION_CODE = 104002011;
  public static final String VERSION_NAME = "4.2.11";
}
