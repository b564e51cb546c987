package com.privetor.activity;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.privetor.activity";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "new_car";
  public static final int VERSION_CODE = 38818;
  public static final String VERSION_NAME = "3.8.8.18";
}
