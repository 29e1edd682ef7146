package com.obmevia.zhanggui.ui;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.obmevia.zhanggui.ui";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 413;
  public static final String VERSION_NAME = "";
}
