package com.md.stickerkade;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.md.stickerkade";
  public static final String BUILD_TYPE = "release";
  public static final String CONTENT_PROVIDER_AUTHORITY = "com.md.stickerkade.stickercontentprovider";
  public static final String LANGUAGE = "fa";
  public static final String MARKET = "MYKET";
  public static final String ADMOB_INTERSTITIAL = "ADMOB_INTERSTITIAL_ID";
  public static final String ADMOB_NATIVE = "ADMOB_NATIVE_ID";
  public static final String ADIVERY_INTERSTITIAL = "ADIVERY_INTERSTITIAL_ID";
  public static final String ADIVERY_NATIVE = "ADIVERY_NATIVE_ID";
  public static final int VERSION_CODE = 44;
  public static final String VERSION_NAME = "3.3.2";
}
