package com.evretec.locator;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {

    public static final String APPLICATION_ID = "com.evretec.locator";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 13;
    public static final String VERSION_NAME = "V1.1.3";

    // Fields from build type: release
    public static final boolean DEBUG = Boolean.parseBoolean("true");

}
