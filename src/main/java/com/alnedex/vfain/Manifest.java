/*
 * Exposes manifest permission names as string constants in a nested permission class.
 */
package com.alnedex.vfain;

/**
 * 自动生成此文件，请勿手动修改
 */
public final class Manifest {
    public static final class permission {
        /**
         * 需要app具备本条权限才能接收应用的推送
         */
        public static final String JPUSH_MESSAGE = "sed.ejobim.com.permission.JPUSH_MESSAGE";
    }
}
