/*
 * A bare View subclass that only passes the context to View.
 */
package com.alnedex.vfain.utils.datepick;

import android.content.Context;
import android.view.View;

/**
 * 滚轮视图
 */
public class WheelView extends View {

    public WheelView(Context context) {
        super(context);
    }
}
