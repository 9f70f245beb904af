/*
 * Refresh and load-more are tracked as two flags. The listener's callbacks start the work, and the
 * host must clear the flags again through stopRefresh and stopLoadMore. onTouchEvent turns raw
 * finger movement into header height through setHeaderHeight and picks the hint through
 * setHeaderHint, which appends the time once setRefreshTime has run.
 */
package com.lib.utils.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * ListView with pull to refresh: a header above the rows opens as the list is dragged down at its
 * top, and a release past its full height asks the listener to refresh. The footer, an
 * XListViewFooter, loads more when tapped while pull-up loading is enabled.
 */
public class XListView extends ListView {

    /**
     * Each pixel dragged opens the header by 1/1.8 of a pixel, so a 90 px drag opens it by 50 px.
     */
    private static final float OFFSET_RADIO = 1.8f; // 拖动距离与头部高度之比
    private static final int HEADER_HEIGHT_DP = 60;

    protected IXListViewListener mListViewListener;

    private final TextView mHeaderView;
    private final int mHeaderHeight;
    private final XListViewFooter mFooterView;
    /**
     * -1 means there is no baseline yet: the next event's raw Y becomes the baseline, and the end
     * of a gesture sets it back to -1.
     */
    private float mLastY = -1;
    private boolean mPullRefreshing = false;
    private boolean mPullLoading = false;
    private String mRefreshTime;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The full header height in pixels is 60 dp times the density. The cast truncates, so a
        // density of 1.33 gives 79.8 and the header is 79 px.
        mHeaderHeight = (int) (HEADER_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
        mHeaderView = new TextView(context);
        mHeaderView.setGravity(Gravity.CENTER);
        mHeaderView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        mHeaderView.setHeight(0);
        // Not selectable, so tapping the header gives no item click.
        addHeaderView(mHeaderView, null, false);
        mFooterView = new XListViewFooter(context);
        addFooterView(mFooterView, null, false);
        setPullLoadEnable(true);
    }

    public void setXListViewListener(IXListViewListener l) {
        mListViewListener = l;
    }

    /**
     * false hides the pull-up footer, which then stays in the list only as filler.
     */
    public void setPullLoadEnable(boolean enable) {
        if (enable) {
            mFooterView.show();
            mFooterView.setState(XListViewFooter.STATE_NORMAL);
            mFooterView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag makes further taps do nothing until stopLoadMore clears it; with no
                    // listener set, a tap is ignored.
                    if (!mPullLoading && mListViewListener != null) {
                        mPullLoading = true;
                        mFooterView.setState(XListViewFooter.STATE_LOADING);
                        mListViewListener.onLoadMore();
                    }
                }
            });
        } else {
            mFooterView.hide();
            mFooterView.setOnClickListener(null);
        }
    }

    /**
     * Until the host calls this, the header stays open at full height and new pulls are ignored.
     */
    public void stopRefresh() {
        mPullRefreshing = false;
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        mPullLoading = false;
        mFooterView.setState(XListViewFooter.STATE_NORMAL);
    }

    public void setRefreshTime() {
        mRefreshTime = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());
        setHeaderHint("下拉刷新");
    }

    public void setFooterMargin(int margin) {
        mFooterView.setBottomMargin(margin);
    }

    public XListViewFooter getFooterView() {
        return mFooterView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                int height = mHeaderView.getLayoutParams().height;
                // The header follows the finger only when no refresh is running, the first row is
                // visible, and the header is already open or the drag goes down. An upward drag on
                // a closed header therefore leaves it closed.
                if (!mPullRefreshing && getFirstVisiblePosition() == 0 && (height > 0 || deltaY > 0)) {
                    // Header at 40 px plus a 36 px drag gives 40 + 36/1.8 = 60; a negative result
                    // is clamped to 0.
                    setHeaderHeight((int) (height + deltaY / OFFSET_RADIO));
                    setHeaderHint(mHeaderView.getLayoutParams().height > mHeaderHeight ? "松开刷新数据" : "下拉刷新");
                }
                break;
            // Up, cancel and every other action end the gesture. Released past full height, the
            // header snaps to full height and a refresh starts; otherwise it closes. During a
            // refresh it is left as it is.
            default:
                mLastY = -1;
                if (!mPullRefreshing && mHeaderView.getLayoutParams().height > mHeaderHeight) {
                    mPullRefreshing = true;
                    setHeaderHeight(mHeaderHeight);
                    setHeaderHint("正在刷新...");
                    if (mListViewListener != null) {
                        mListViewListener.onRefresh();
                    }
                } else if (!mPullRefreshing) {
                    setHeaderHeight(0);
                }
                break;
        }
        // The list still gets every event, so it scrolls along with the header changes.
        return super.onTouchEvent(ev);
    }

    private void setHeaderHeight(int height) {
        mHeaderView.getLayoutParams().height = Math.max(height, 0);
        // A list measures a child of height 0 unbounded, so the text would keep the header open.
        mHeaderView.setHeight(Math.max(height, 0));
    }

    private void setHeaderHint(String hint) {
        mHeaderView.setText(mRefreshTime == null ? hint : hint + "\n最后更新: " + mRefreshTime);
    }

    /**
     * 刷新和加载更多的监听
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
