/*
 * Button that moves its left compound drawable and text toward the middle. onLayout measures the
 * text and drawable widths and rewrites the padding. onDraw then shifts the canvas by an offset
 * built from those cached widths, so a layout pass must come before each draw.
 */
package com.lib.utils.view.videolist.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

public class CenterDrawableButton extends Button{

	
	private static final String TAG = "RightDrawableButton";
	
	/**
	 * Widths cached by onLayout and read by onDraw; they are updated only when a left drawable is
	 * present.
	 */
	private int mDrawableWidth;
	
	private float textWidth;
	
	private float bodyWidth;
	
	
	
	
	public CenterDrawableButton(Context context) {
		super(context);
	}
	public CenterDrawableButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public CenterDrawableButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		//获得字符串的长度
		textWidth = getPaint().measureText(getText().toString());
		//获得四块复合图片
		Drawable[] drawables = getCompoundDrawables();
		Drawable drawableLeft = drawables[0];
		Drawable drawableRight = drawables[2];
		//控件可用宽度
		int width = getWidth();
		int paddingRight = 0;
		if(drawableLeft != null){
			//获得图片的大小
			mDrawableWidth = drawableLeft.getIntrinsicWidth();
			//图片与文字的间距
			int pd = getCompoundDrawablePadding();
			// With width 300, text 100, drawable 40 and gap 10, bodyWidth is 150 and the left
			// padding becomes 150. onDraw then shifts the canvas by -(300-150-100)/2-40-10 = -75.
			bodyWidth = textWidth + mDrawableWidth + pd;
			if(drawableRight != null){
				pd += drawableRight.getIntrinsicWidth();
				paddingRight = pd;
			}else{
				paddingRight = 0;
			}
			// The right padding is set to minus the gap plus the right drawable's width, or 0 when
			// there is no right drawable.
			setPadding((int)(width - bodyWidth), getPaddingTop(), -paddingRight, getPaddingBottom());
		}
	}

	
	public void setText(String text){
		// Unchanged text returns early and skips a relayout; a null argument throws here.
		if(text.equals(getText().toString())){
			return;
		}
		super.setText(text);
		// Relayout reruns onLayout so the widths and padding follow the new text.
		requestLayout();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.translate(-(getWidth() - bodyWidth - textWidth) /2 -
				mDrawableWidth - getCompoundDrawablePadding(), 0);
		super.onDraw(canvas);
	}
}
