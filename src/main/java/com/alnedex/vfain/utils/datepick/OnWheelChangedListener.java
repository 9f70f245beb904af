package com.alnedex.vfain.utils.datepick;

/**
 * 改变的监听器
 * 
 */
public interface OnWheelChangedListener {
    /**
     * 当前元素将被改变
     * @param wheel 滚轮视图
     * @param oldValue 旧值
     * @param newValue 当前值
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
