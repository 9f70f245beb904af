package com.alnedex.model.GlobalVariable;

import java.nio.ByteBuffer;

/**
 * Values shared by the screens and the video protocol client.
 */
public class GlobalField {

    /** 视频状态: 1 播放, 2 重置, 3 重连, 4 收发出错, 5 切换相机 */
    public static int VIDEO_STATUS = 0;

    /**
     * Starts false. Like every field here it is a plain static, so all screens and threads share
     * one value.
     */
    public static boolean isSocketAlive = false;

    /** Receives each media frame; DataProcess puts the frame's bytes into it. */
    public static ByteBuffer byteBuffer = ByteBuffer.allocate(1024 * 1024);

    /** The app server's base URL, ending in "/"; the setting app.server.url points it elsewhere. */
    public static String APP_SERVER_URL = System.getProperty("app.server.url", "http://127.0.0.1:8080/");
}
