package com.dalnovik.kwxmj.baidu;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.dalnovik.kwxmj.baidu";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "1.7";
    public static final int VERSION_CODE = 8;
}
