package de.pelraro.android.mailapp;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "de.pelraro.android.mailapp.ch";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "mailch";
  public static final int VERSION_CODE = 2055;
  public static final String VERSION_NAME = "2.0.6";
}
