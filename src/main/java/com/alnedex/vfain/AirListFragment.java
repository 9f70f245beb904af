/*
 * A reusable list screen with pull-to-refresh and paging, where subclasses supply the adapter and
 * the two network requests. Refresh empties the shared list and calls refreshData; load-more calls
 * loadMoreData. Both requests report back through a RequestCallBack that only posts a message to
 * mHandler. handleMessage then updates mDataList, the footer state and the adapter on the
 * handler's thread. Each request's handle is kept so that onDestroy can cancel the latest one.
 */
package com.alnedex.vfain;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.lib.utils.ToastUtils;
import com.lib.utils.refreshview.AirXListView;
import com.lib.utils.refreshview.ListViewAutoLoadMoreHelper;
import com.lib.utils.refreshview.XListView;
import com.lidroid.xutils.http.HttpHandler;

import java.util.ArrayList;
import java.util.List;

public abstract class AirListFragment<T> extends Fragment implements XListView.IXListViewListener,
        AdapterView.OnItemClickListener, Handler.Callback {
    public static final String NEED_AUTO_REFRESH = "refresh";
    /**
     * These codes tell the four callback outcomes apart inside handleMessage; they only need to be
     * distinct.
     */
    private static final int  REFRESH_SUCCESS    = 813;
    private static final int  REFRESH_FAILED     = 814;
    private static final int  LOAD_MORE_SUCCESS  = 815;
    private static final int  LOAD_MORE_FAILED   = 816;

    /**
     * Created once in the constructor and handed to createAdapter, so the adapter sees the
     * in-place clear and addAll calls; replacing the reference would detach it from the adapter.
     */
    protected       List<T> mDataList;
    protected LinearLayout     mInflate;
    protected AirXListView mAirList;
    protected BaseAdapter    mAdapter;
    /**
     * Each refresh or load-more overwrites this handle, so onDestroy can cancel only the most
     * recent request.
     */
    protected HttpHandler mHttpHandler;
    private RequestCallBack<T> mRefreshCallBack;
    private RequestCallBack<T> mLoadMoreCallBack;
    protected   boolean  mAutoRefresh;
    /**
     * Handler(Callback) binds to the looper of the thread that constructs the fragment, which is
     * where handleMessage runs regardless of which thread fires the callbacks.
     */
    private Handler mHandler = new Handler(this);

    /**
     * Page-size threshold: a page with fewer items than this means nothing more can be loaded.
     * With the default of 10, a page of 7 ends paging.
     */
    private int defaultRows = 10;

    public AirListFragment() {
        mDataList = new ArrayList<>();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // Auto-refresh is off only when the argument is explicitly false; with no arguments at all
        // it defaults to on.
        mAutoRefresh = arguments == null || arguments.getBoolean(NEED_AUTO_REFRESH, true);
        mInflate = (LinearLayout) inflater.inflate(R.layout.fragment_air_list, container, false);
        initView();
        return mInflate;
    }

    @Override
    public void onDestroy() {
        if (mHttpHandler != null && !mHttpHandler.isCancelled())
            mHttpHandler.cancel();
        super.onDestroy();
    }

    private void initView() {
        mAirList = (AirXListView) mInflate.findViewById(R.id.base_list);
        mAirList.setXListViewListener(this);
        mAirList.setOnItemClickListener(this);

        // The adapter is built once, so a recreated view reuses the existing adapter over the same
        // list.
        if (mAdapter == null) {
            mAdapter = createAdapter(mDataList);
        }
        mAirList.updateFooter();
        mAirList.setAdapter(mAdapter);
        //自动刷新
        if (mAutoRefresh) {
            // Posting runs autoRefresh later on the view's message queue rather than inside
            // onCreateView.
            mAirList.post(new Runnable() {
                @Override
                public void run() {
                    mAirList.autoRefresh();
                }
            });
        }

        // Callbacks carry the result list as msg.obj, so subclasses may invoke them from any
        // thread.
        mRefreshCallBack = new RequestCallBack<T>() {
            @Override
            public void onSuccess(List<T> list) {
                Message message = mHandler.obtainMessage(REFRESH_SUCCESS, list);
                mHandler.sendMessage(message);
            }

            @Override
            public void onFailed() {
                mHandler.sendEmptyMessage(REFRESH_FAILED);
            }
        };

        mLoadMoreCallBack = new RequestCallBack<T>() {
            @Override
            public void onSuccess(List<T> list) {
                Message message = mHandler.obtainMessage(LOAD_MORE_SUCCESS, list);
                mHandler.sendMessage(message);
            }

            @Override
            public void onFailed() {
                mHandler.sendEmptyMessage(LOAD_MORE_FAILED);
            }
        };
    }

    @Override
    public void onRefresh() {
        mDataList.clear();
        mAdapter.notifyDataSetChanged();
        // The footer is switched to loading before the request starts, because the list has just
        // been emptied.
        mAirList.getLoadMoreHelper().setLoading();
        mHttpHandler = refreshData(mRefreshCallBack);
    }

    @Override
    public void onLoadMore() {
        // Nothing is cleared here; successful results are appended to the current list.
        mHttpHandler = loadMoreData(mLoadMoreCallBack);
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean handleMessage(Message msg) {
        // Failure messages carry no obj, so resultList stays null; only the success branches read
        // it.
        List<T> resultList = null;
        if (msg.obj != null) {
            resultList = (List<T>) msg.obj;
        }
        switch (msg.what) {
            case REFRESH_SUCCESS: {
                mDataList.clear();
                mDataList.addAll(resultList);
                // The footer state follows the refreshed size. With defaultRows 10: 0 items gives
                // STATE_EMPTY, 1 to 9 give NO_WORD, and 10 or more keep loading enabled.
                if (mDataList.size() == 0) {
                    mAirList.setCanNotLoadMore(ListViewAutoLoadMoreHelper.STATE_EMPTY);
                } else if (mDataList.size() < defaultRows) {
                    mAirList.setCanNotLoadMore(ListViewAutoLoadMoreHelper.NO_WORD);
                } else {
                    mAirList.setCanLoadMore();
                }
                mAirList.stopRefresh(true);
                mAirList.updateFooter();
                mAdapter.notifyDataSetChanged();
                break;
            }
            case REFRESH_FAILED: {
                ToastUtils.showToast("刷新失败");
                // After a failed refresh, load-more is disabled until a later refresh succeeds.
                mAirList.setCanNotLoadMore(ListViewAutoLoadMoreHelper.NO_WORD);
                mAirList.stopRefresh(false);
                break;
            }
            case LOAD_MORE_SUCCESS: {
                mDataList.addAll(resultList);
                // Only the new page's size is checked, not the total. With defaultRows 10, 30
                // items already shown plus a page of 4 gives STATE_NO_MORE.
                if (resultList.size() < defaultRows) {
                    mAirList.setCanNotLoadMore(ListViewAutoLoadMoreHelper.STATE_NO_MORE);
                } else {
                    mAirList.setCanLoadMore();
                }
                mAirList.stopLoadMore();
                mAirList.updateFooter();
                mAdapter.notifyDataSetChanged();
                break;
            }
            case LOAD_MORE_FAILED: {
                ToastUtils.showToast("加载失败");
                mAirList.loadMoreFailed();
                mAirList.stopLoadMore();
                break;
            }
        }
        // Every message counts as handled, unknown codes included.
        return true;
    }

    /**
     * Empty by default; subclasses override it to react to row taps.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * This affects only results handled after the call, so set it before the first refresh
     * completes.
     */
    public void setDefaultRows(int defaultRows){
        this.defaultRows = defaultRows;
    }

    protected abstract BaseAdapter createAdapter(List<T> dataList);

    protected abstract HttpHandler<Object> refreshData(RequestCallBack<T> callBack);

    protected abstract HttpHandler<Object> loadMoreData(RequestCallBack<T> callBack);

    /**
     * refreshData and loadMoreData report through this. onSuccess needs a non-null list because
     * the success branches call addAll on it.
     */
    public interface RequestCallBack<T> {
        void onSuccess(List<T> list);

        void onFailed();
    }
}
