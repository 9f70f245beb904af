package com.alnedex.vfain.utils.datepick;

/**
 * 范围可循环接口
 * 
 */
public interface WheelAdapter {
	
    /**
     * 获取项目数
     * @return 项目数
     */
    public int getItemsCount();
    
    /**
     * 获取项目
     * @param index 项目的索引
     * @return 在给定的位置显示元素
     */
    public String getItem(int index);
    
    /**
     * 获取最大长度
     * @return 最大长度
     */
    public int getMaximumLength();
}
