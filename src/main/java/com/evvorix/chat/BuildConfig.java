package com.evvorix.chat;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.evvorix.chat";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 400900406;
  public static final String VERSION_NAME = "4.9.4";
}
