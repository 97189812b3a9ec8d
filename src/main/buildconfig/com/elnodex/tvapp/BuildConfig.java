package com.elnodex.tvapp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "TVapp.Sample.touping1_0_0_20211102";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "guanfang";
  public static final int VERSION_CODE = 102;
  public static final String VERSION_NAME = "1.0.2";
  public static final String wsUrl = "${wsUrl}";
  public static final Boolean encryptResource = Boolean.parseBoolean("false");
  public static final Boolean bodyResource = Boolean.parseBoolean("true");
  public static final String baseUrl = "${baseUrl}";
  public static final String adBaseUrl = " ${adBaseUrl}";
  public static final String adAppkey = "YOUR_AD_APPKEY";
  public static final String adSecret = "YOUR_AD_SECRET";
}
