package com.bravimex.webapp.core;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.bravimex.webapp.grandpa";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "dressupgrandpaGplay";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "1.1";
  public static final String FLAVOR_app = "dressupgrandpa";
  public static final String FLAVOR_market = "gplay";
}
