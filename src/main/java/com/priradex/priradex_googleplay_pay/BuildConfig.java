package com.priradex.priradex_googleplay_pay;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = true;
    // This field is deprecated.
    // Field from default config.
    @Deprecated
    public static final String APPLICATION_ID = "com.priradex.priradex_googleplay_pay";
    public static final String BUILD_TYPE = "debug";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
    // Field from default config.
    public static final String LIBRARY_PACKAGE_NAME = "com.priradex.priradex_googleplay_pay";
}
