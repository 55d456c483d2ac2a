package com.belderel.megame;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.belderel.megame";
  public static final String BUILD_TYPE = "release";
  public static final String releaseDate = "February-07-2024";

  public static final String releaseYEAR = "2024";

  public static final String mekbPackage = "com.belderel.mekb.pro";

  public static final int VERSION_CODE = 984;
  public static final String VERSION_NAME = "9.8.4";
}
