package com.lorrorio.ara;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.lorrorio.ara";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.7.50-174";
  public static final int VERSION_CODE = 139;
}
