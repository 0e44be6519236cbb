package com.caltavex.android.sudokumobile;

/**
 * Auto generated file
 */

public final class BuildConfig {
  public final static boolean DEBUG = Boolean.parseBoolean(null);
  public final static String APPLICATION_ID = "com.caltavex.android.sudokumobile";
  public final static String BUILD_TYPE = "release";
  public final static int VERSION_CODE = 56;
  public final static String VERSION_NAME = "3.2.3";
}
