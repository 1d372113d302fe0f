package com.yx.basic;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.yx.basic";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "officialNorthwind";
    public static final String FLAVOR_channel ="official";
    public static final String FLAVOR_organization ="northwind";
    public static final int APP_TYPE = 94;
    public static final String SIGNATURE_GOOGLE = "";
    public static final String SIGNATURE = "54B4B7D4AB9CDF1B3D23BD79C5AAA1B30E4CD4DF";
}
