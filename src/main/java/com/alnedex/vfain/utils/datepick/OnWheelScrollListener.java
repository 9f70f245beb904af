package com.alnedex.vfain.utils.datepick;

/**
 * 滚动监听器
 * 
 */
public interface OnWheelScrollListener {
    /**
     * 滚动开始时的回调
     * @param wheel 滚轮
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * 滚动完成后的回调
     * @param wheel 滚轮
     */
    void onScrollingFinished(WheelView wheel);
}
