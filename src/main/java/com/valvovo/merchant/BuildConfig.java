package com.valvovo.merchant;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dietbuddy.expert";
  public static final String BUILD_TYPE = "release";
  public static final String APPLICATION_NAME = "Diet Buddy - Expert";
  public static final int VERSION_CODE = 13;
  public static final String VERSION_NAME = "1.1.2";
}
