package com.belvatro.woool.guaji.guopan;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.belvatro.woool.guaji.guopan";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "0.30";
  public static final int VERSION_CODE = 102;
}
