package com.alnedex.model.video.client;

/**
 * The buffer may be longer than the real payload; length is the payload's byte count.
 */
public interface MediaBufferDataListener {
    /**
     * 媒体接收缓存区监听
     * @param data
     * @param length       总接收数据长度
     */
     void OnMediaBufferData(byte[] data,int length);

}
