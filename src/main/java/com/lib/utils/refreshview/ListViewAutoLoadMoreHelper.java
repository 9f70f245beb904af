/*
 * Scroll listener that adds a footer with a spinning icon and a text line to a ListView. It calls
 * the abstract onLoadMore when scrolling stops with the last row visible, but only while
 * mCanLoadMore is set. setLoading, setCanLoadMore, setCanNotLoadMore and setError change both that
 * flag and the footer's spinner and text. View changes are applied only while mFooterShow is true,
 * and setFootShow adds the footer to the list or removes it. mCanLoadMore starts false, so the
 * owner must call setCanLoadMore before any load can fire.
 */
package com.lib.utils.refreshview;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.lib.utils.R;

/**
 * 自动加载更多帮助类
 */
public abstract class ListViewAutoLoadMoreHelper implements AbsListView.OnScrollListener {

    /**
     * Codes for setCanNotLoadMore: only STATE_EMPTY and NO_WORD have their own branch, and any
     * other value shows the bottom-reached text.
     */
    public static final int STATE_EMPTY = 197; // 暂时没有数据
    public static final int NO_WORD = 9527; // 不显示文字
    public static final int STATE_NO_MORE = 722; // 已经到最底部
    private static final int STATE_REFRESH = 735;

    private final View mProgressFoot;
    private TextView mText;
    private View mProgress;
    private final ObjectAnimator mRotation;
    /**
     * Also cleared by setCanNotLoadMore; setError sets it again so a failed load can be retried.
     */
    private boolean mCanLoadMore = false;
    /**
     * While false, the footer is detached and the state setters change no views, but mCanLoadMore
     * still follows them.
     */
    private boolean mFooterShow = true;

    private ListView mParent;

    public ListViewAutoLoadMoreHelper(Context context, ListView parent) {
        this.mParent = parent;
        // create footer with progress
        mProgressFoot = LayoutInflater.from(context).inflate(R.layout.item_progress_foot, null);
        mProgressFoot.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        // Passing false for isSelectable keeps the footer row from being selected or clicked like
        // a data row.
        parent.addFooterView(mProgressFoot, null, false);
        mProgress = mProgressFoot.findViewById(R.id.item_load_more_progress);
        mRotation = ObjectAnimator.ofFloat(mProgress, "rotation", 0, 360);
        mRotation.setInterpolator(new LinearInterpolator());
        // Spins only while the progress view shows: setLoading starts it, the other states stop it.
        mRotation.setRepeatCount(ValueAnimator.INFINITE);
        mRotation.setDuration(500);
        mText = (TextView) mProgressFoot.findViewById(R.id.item_load_more_tv);
        // The footer starts blank with no spinner until a state setter runs.
        mText.setText("");
        mProgress.setVisibility(View.GONE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mCanLoadMore) {
            // getCount includes header and footer rows, so end == count - 1 means the very last
            // row is on screen; for example, with 12 rows the load fires once scrolling stops with
            // position 11 visible. The load fires again each time scrolling stops there, so
            // callers must drop repeats.
            int count = view.getCount();
            int end = view.getLastVisiblePosition();
            if (scrollState == SCROLL_STATE_IDLE && end == count - 1) {
                onLoadMore(view);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public void setLoading() {
        // Unlike the other setters, setLoading leaves mCanLoadMore as it is, and does nothing at
        // all while the footer is hidden.
        if (mFooterShow) {
            mProgress.setVisibility(View.VISIBLE);
            mRotation.start();
            mText.setText("正在加载中……");
        }
    }

    public void setCanNotLoadMore(int type) {
        mCanLoadMore = false;
        // Canceling happens even while the footer is hidden, so the animator never keeps running
        // behind it.
        mRotation.cancel();
        if (mFooterShow) {
            String word = "";
            switch (type) {
                case STATE_EMPTY:
                    word = "暂时没有数据";
                    break;
                case NO_WORD:
                    word = "";
                    break;
                default:
                    word = "已经到最底部了";
                    break;
            }
            mText.setText(word);
            mProgress.setVisibility(View.GONE);
        }
    }

    public void setCanLoadMore() {
        mCanLoadMore = true;
        mRotation.cancel();
        if (mFooterShow) {
            mProgress.setVisibility(View.GONE);
            mText.setText("上拉加载更多");
        }
    }

    public void setFootShow(boolean show) {
        // Returning early on a repeated value keeps the footer from being added twice or removed
        // when absent.
        if (mFooterShow == show) {
            return;
        }
        mFooterShow = show;
        if (mFooterShow) {
            mParent.addFooterView(mProgressFoot);
        } else {
            mParent.removeFooterView(mProgressFoot);
        }
    }

    public void setError() {
        mCanLoadMore = true;
        mRotation.cancel();
        if (mFooterShow) {
            mProgress.setVisibility(View.GONE);
            mText.setText("加载失败，再试一次吧");
        }
    }

    /**
     * 接口回调，用于加载更多
     */
    public abstract void onLoadMore(AbsListView v);
}
