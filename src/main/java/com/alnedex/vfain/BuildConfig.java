package com.alnedex.vfain;

/**
 * 自动生成此文件，请勿手动修改
 */
public final class BuildConfig {
    public static final String APPLICATION_ID = "sed.ejobim.com";
    public static final String BUILD_TYPE = "prod";
    public static final String FLAVOR = "apk";
    public static final int VERSION_CODE = 93;
    public static final String VERSION_NAME = "1.9.5";
    public static final boolean DEBUG = false;
}
