package com.lorvitia.smalllovely;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.lorvitia.smalllovely";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "smalllovely";
  public static final int VERSION_CODE = 20180904;
  public static final String VERSION_NAME = "6.14";
  public static final boolean LEO_DEBUG = false;
  public static final String CHANNEL = "smalllovely";
}
