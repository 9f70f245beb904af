/*
 * Wraps XListView so that load-more starts when scrolling stops on the last row, through a
 * ListViewAutoLoadMoreHelper scroll listener, instead of the base pull-up. Refresh and load-more
 * both pass through one inner listener that the mRequesting flag guards, so only one request
 * reaches the caller at a time. setXListViewListener installs that inner listener in
 * mListViewListener and keeps the caller's listener in mListViewListenerChild. The caller must end
 * each request with stopRefresh, stopLoadMore or loadMoreFailed, since each of these clears the
 * flag. Footer text states are passed on to the helper.
 */
package com.lib.utils.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

public class AirXListView extends XListView {

    protected XListView.IXListViewListener mListViewListenerChild;

    /**
     * Set when a refresh or load-more is passed to the child listener, and cleared only by the
     * three stop/failure methods.
     */
    private boolean mRequesting; // 请求中。。。

    private ListViewAutoLoadMoreHelper mLoadMoreHelper; // 自动加载更多帮助类

    public AirXListView(Context context) {
        this(context, null);
    }

    public AirXListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AirXListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 初始化listview
     */
    public void init() {
        // The helper's callback goes through mListViewListener, the inner wrapper, so the
        // mRequesting guard also covers scroll-triggered loads; with no listener installed,
        // reaching the end does nothing.
        mLoadMoreHelper = new ListViewAutoLoadMoreHelper(getContext(), this) {
            @Override
            public void onLoadMore(AbsListView v) {
                if (mListViewListener != null) {
                    mListViewListener.onLoadMore();
                }
            }
        };
        // Turning off the base pull-up leaves the helper's scroll check as the only load-more
        // trigger.
        setPullLoadEnable(false);// 禁用XListView自带的上拉加载
        setOnScrollListener(mLoadMoreHelper);
    }

    /**
     * 下拉结束
     */
    @Override
    public void stopRefresh() {
        mRequesting = false;
        super.stopRefresh();
    }

    /**
     * 上拉加载结束
     */
    @Override
    public void stopLoadMore() {
        // Only clears the flag; the footer text stays as it is until setCanLoadMore or
        // setCanNotLoadMore is called.
        mRequesting = false;
    }

    /**
     * 加载更多失败
     */
    public void loadMoreFailed() {
        mRequesting = false;
        // The helper's error state turns load-more back on, so the next stop at the bottom
        // retries.
        setLoadError();
    }

    /**
     * 设置刷新和加载更多的监听
     */
    @Override
    public void setXListViewListener(final IXListViewListener l) {
        // The wrapper is built only once; later calls just swap the child, so the request flag
        // survives listener changes.
        if (mListViewListener == null) {
            mListViewListener = new XListView.IXListViewListener() {
                @Override
                public void onRefresh() {
                    // A second pull while a request runs closes the header at once, or it would
                    // spin with no reply coming; the running request keeps mRequesting set.
                    if (mRequesting) { // 请求中,直接关闭头部,不往下传了
                        AirXListView.super.stopRefresh();
                        return;
                    }
                    mRequesting = true;
                    if (mListViewListenerChild != null) {
                        mListViewListenerChild.onRefresh();
                    }
                }

                @Override
                public void onLoadMore() {
                    // While any request runs, whether a refresh or a load, a new load is dropped
                    // and the footer is left unchanged.
                    if (mRequesting) {
                        return;
                    }
                    // The footer switches to its spinner before the flag is set and the child is
                    // called.
                    mLoadMoreHelper.setLoading();
                    mRequesting = true;
                    mListViewListenerChild.onLoadMore();
                }
            };
        }
        mListViewListenerChild = l;
    }

    public void updateFooter() {
        // Resets the footer margin, then flags the footer so its next measure works the margin out
        // again.
        setFooterMargin(0);
        getFooterView().updateFooter();
    }

    public void stopRefresh(boolean showNewData) {
        if (showNewData) {
            // When showNewData is false, the recorded refresh time stays as it was.
            setRefreshTime();
        }
        stopRefresh();
    }

    private void setLoadError() {
        mLoadMoreHelper.setError();
    }

    public void setCanLoadMore() {
        mLoadMoreHelper.setCanLoadMore();
    }

    /**
     * @param type 显示文本的类型{
     *             {@link com.lib.utils.refreshview.ListViewAutoLoadMoreHelper#NO_WORD}不显示文字，
     *             {@link com.lib.utils.refreshview.ListViewAutoLoadMoreHelper#STATE_EMPTY}显示暂时没有数据,
     *             其他显示{已经到最底部了}
     */
    public void setCanNotLoadMore(int type) {
        mLoadMoreHelper.setCanNotLoadMore(type);
    }

    public void autoRefresh() {
        // Takes the same path as a user pull, including the in-flight guard.
        mListViewListener.onRefresh();
    }

    public void setFooterShow(boolean show) {
        mLoadMoreHelper.setFootShow(show);
    }

    public ListViewAutoLoadMoreHelper getLoadMoreHelper() {
        return this.mLoadMoreHelper;
    }

}
