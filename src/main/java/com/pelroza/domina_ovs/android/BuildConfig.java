package com.pelroza.domina_ovs.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.pelroza.domina_ovs.android";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 178946;
  public static final String VERSION_NAME = "1.10.178946";
}
