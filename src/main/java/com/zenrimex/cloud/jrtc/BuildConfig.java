package com.zenrimex.cloud.jrtc;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.zenrimex.cloud.jrtc";
  @Deprecated
  public static final String APPLICATION_ID = "com.zenrimex.cloud.jrtc";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 202312191;
  public static final String VERSION_NAME = "1.0";
}
