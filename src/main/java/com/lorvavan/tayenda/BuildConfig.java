package com.lorvavan.tayenda;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");

  public static final String APPLICATION_ID = "com.lorvavan.tayenda";

  public static final String BUILD_TYPE = "debug";

  public static final int VERSION_CODE = 7;

  public static final String VERSION_NAME = "1.1.0";

  public static final String BASE_URL = "https://api.example/";
}
