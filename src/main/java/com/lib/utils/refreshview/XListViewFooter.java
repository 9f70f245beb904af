/*
 * LinearLayout footer built from the xlistview_footer layout, holding a hint text and a progress
 * bar. setState, normal and loading switch which of the two shows, and setBottomMargin, hide and
 * show change the content view's layout params. updateFooter arms a one-shot step in onMeasure.
 * That step works out the height left below the visible rows and pushes it into the parent list's
 * footer margin, so the footer sits at the list's bottom when the rows don't fill it. The parent
 * must be an XListView, because onMeasure casts it to one.
 */
package com.lib.utils.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lib.utils.R;

public class XListViewFooter extends LinearLayout {
	
	/**
	 * setState treats any value other than STATE_READY and STATE_LOADING as normal.
	 */
	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_LOADING = 2;
	
	private Context mContext;
	
	private View mContentView;
	private View mProgressBar;
	private TextView mHintView;
	
	/**
	 * One-shot flag: set by updateFooter and cleared by the next onMeasure, whichever branch that
	 * takes.
	 */
	boolean mUpdating = false;
	
	public XListViewFooter(Context context) {
		super(context);
		initView(context);
	}
	
	public XListViewFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public void setState(int state) {
		// Both views are hidden first, so exactly one of them is visible when the method returns.
		mHintView.setVisibility(INVISIBLE);
		mProgressBar.setVisibility(INVISIBLE);
		mHintView.setVisibility(INVISIBLE);
		if (state == STATE_READY) {
			mHintView.setVisibility(VISIBLE);
			mHintView.setText(R.string.xlistview_footer_hint_ready);
		} else if (state == STATE_LOADING) {
			mProgressBar.setVisibility(VISIBLE);
		} else {
			mHintView.setVisibility(VISIBLE);
			mHintView.setText(R.string.xlistview_footer_hint_normal);
		}
	}
	
	public void setBottomMargin(int height) {
		// A negative height is ignored, and the previous margin stays.
		if (height < 0) return ;
		// LayoutParams here means LinearLayout.LayoutParams, so the cast holds only while the
		// content view's parent in the layout is a LinearLayout.
		LayoutParams lp = (LayoutParams)mContentView.getLayoutParams();
		lp.bottomMargin = height;
		mContentView.setLayoutParams(lp);
	}
	
	public int getBottomMargin() {
		LayoutParams lp = (LayoutParams)mContentView.getLayoutParams();
		return lp.bottomMargin;		
	}
	
	/**
	 * normal status
	 */
	public void normal() {
		mHintView.setVisibility(VISIBLE);
		mProgressBar.setVisibility(GONE);
	}

	/**
	 * loading status 
	 */
	public void loading() {
		mHintView.setVisibility(GONE);
		mProgressBar.setVisibility(VISIBLE);
	}

	/**
	 * hide footer
	 */
	public void hide() {
		LayoutParams lp = (LayoutParams)mContentView.getLayoutParams();
		// A height of zero collapses the content but leaves the footer in the list, so show can
		// restore it.
		lp.height = 0;
		mContentView.setLayoutParams(lp);
	}
	
	/**
	 * show footer
	 */
	public void show() {
		LayoutParams lp = (LayoutParams)mContentView.getLayoutParams();
		lp.height = LayoutParams.WRAP_CONTENT;
		mContentView.setLayoutParams(lp);
	}
	
	private void initView(Context context) {
		mContext = context;	
		
		// With a null root the inflated view gets no layout params, hence the explicit params set
		// after addView.
		LinearLayout moreView = (LinearLayout)LayoutInflater.from(mContext).inflate(R.layout.xlistview_footer, null);
		addView(moreView);
		moreView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		mContentView = moreView.findViewById(R.id.xlistview_footer_content);
		mProgressBar = moreView.findViewById(R.id.xlistview_footer_progressbar);
		mHintView = (TextView)moreView.findViewById(R.id.xlistview_footer_hint_textview);
	}
	
	public void updateFooter() {
		mUpdating = true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mUpdating) {
			XListView parent = (XListView) getParent();
			int lastVisiblePos = parent.getLastVisiblePosition();
			int firstVisiblePos = parent.getFirstVisiblePosition();
			int totalItemCount = parent.getCount();
			int dividerH = parent.getDividerHeight();
			// The margin is computed only when the last row is on screen and the first visible row
			// lies in the top half; for example, with 10 rows, first 3 and last 9, it runs because
			// 3 <= 5.
			if ((firstVisiblePos <= totalItemCount / 2) && lastVisiblePos == totalItemCount - 1) {
                int listHeight = parent.getMeasuredHeight();
                int childCount = parent.getChildCount();
                int measuredChildHeight = 0;
                // Skips child 0 when position 0 is on screen and stops before the last child, the
                // row at position totalItemCount - 1, breaking early once the sum passes the list
                // height.
                for(int i = (firstVisiblePos == 0 ? 1 : 0); i < childCount - 1; i++) {
                    measuredChildHeight += parent.getChildAt(i).getHeight() + dividerH;
                    if(measuredChildHeight > listHeight) {
                        break;
                    }
                }
                // fill the remaining list height so the footer stays at the bottom
                int margin = listHeight - measuredChildHeight - dividerH - parent.getPaddingTop() - parent.getPaddingBottom();
                parent.setFooterMargin(margin > 0 ? margin : 0);
                mUpdating = false;
            } else {
				// When the rows already fill the list or it is scrolled deep, the margin goes back
				// to zero.
				parent.setFooterMargin(0);
				mUpdating = false;
			}
		}
		// Normal measuring follows in every case, after any margin change.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
