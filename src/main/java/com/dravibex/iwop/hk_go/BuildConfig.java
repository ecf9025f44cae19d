package com.dravibex.iwop.hk_go;

public final class BuildConfig {
  @Deprecated
  public static final String APPLICATION_ID = "com.dravibex.iwop.hk_go";
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.dravibex.iwop.hk_go";
  public static final String BUILD_TYPE = "pre_release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.0";
}
