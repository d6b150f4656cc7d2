package com.syteza.safecenter;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.syteza.safecenter";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 79080227;
  public static final String VERSION_NAME = "7.9.08.0227";
}
