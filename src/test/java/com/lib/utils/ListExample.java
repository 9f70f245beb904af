/*
 * Builds a small harness for the list fragment and the player widgets, plus one test that prints
 * what they show. Pages answers the fragment's refresh and load-more requests from a queue of
 * pages, either at once or, with hold set, when answer() is called. show puts it into a
 * FragmentActivity and runs the main looper. drag and scrollToBottom feed touch events to the
 * list, button lays out a CenterDrawableButton in a fixed row, and ListWidgetsTest reuses these
 * helpers.
 */
package com.lib.utils;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.vfain.AirListFragment;
import com.lib.utils.refreshview.AirXListView;
import com.lib.utils.view.videolist.widget.CenterDrawableButton;
import com.lib.utils.view.videolist.widget.FullVideoPlayer;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * README example for the list and player widgets, run with mvn -q test -Dtest=ListExample: an
 * AirListFragment subclass in a FragmentActivity that answers a full page, then a short one; a
 * FullVideoPlayer; a CenterDrawableButton with a left drawable. It prints what they show.
 */
@RunWith(RobolectricTestRunner.class)
public class ListExample {

    /** Answers each request with the next page it holds (none left or null: failed); hold keeps it pending. */
    public static class Pages extends AirListFragment<String> {
        /**
         * Pages in answer order; a null entry is allowed and polls as null, so it fails just like
         * an empty queue.
         */
        final LinkedList<List<String>> answers = new LinkedList<>();
        /**
         * Only the latest callback is kept; answer() needs a request to have arrived first.
         */
        RequestCallBack<String> pending;
        boolean hold;
        /**
         * Counts refresh and load-more requests alike, held ones included.
         */
        int requests;

        @Override
        protected BaseAdapter createAdapter(List<String> dataList) {
            // Each entry of the fragment's data list shows as a plain one-line row.
            return new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, dataList);
        }

        @Override
        protected HttpHandler<Object> refreshData(RequestCallBack<String> callBack) {
            return request(callBack);
        }

        @Override
        protected HttpHandler<Object> loadMoreData(RequestCallBack<String> callBack) {
            return request(callBack);
        }

        private HttpHandler<Object> request(RequestCallBack<String> callBack) {
            requests++;
            pending = callBack;
            // The request is answered before it returns unless hold is set; a held callback waits
            // for answer().
            if (!hold) {
                answer();
            }
            return new HttpHandler<>(HttpRequest.HttpMethod.POST, "", null, null);
        }

        void answer() {
            // The page is taken off the queue, so each page answers exactly one request.
            List<String> page = answers.poll();
            if (page == null) {
                pending.onFailed();
            } else {
                pending.onSuccess(page);
            }
        }

        AirXListView list() {
            return mAirList;
        }

        String footer() {
            // The load-more footer's text view is found inside the list.
            return ((TextView) mAirList.findViewById(R.id.item_load_more_tv)).getText().toString();
        }

        String shown() {
            return mDataList.size() + " rows " + mDataList + ", footer \"" + footer() + "\"";
        }
    }

    /**
     * page(11, 3) gives "row 11" to "row 13"; a count of 0 gives an empty page, which answers as a
     * success with no rows, unlike null.
     */
    static List<String> page(int first, int count) {
        List<String> rows = new ArrayList<>();
        for (int i = first; i < first + count; i++) {
            rows.add("row " + i);
        }
        return rows;
    }

    /** A FragmentActivity showing a Pages fragment, after its automatic refresh. */
    @SafeVarargs
    static Pages show(List<String>... pages) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Pages fragment = new Pages();
        fragment.answers.addAll(Arrays.asList(pages));
        // commitNow attaches the fragment at once, and the looper run that follows lets its first
        // request and answer finish before show returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle();
        return fragment;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger drags the list by dy pixels, slowly enough not to fling, and lets go. */
    static void drag(AirXListView list, int fromY, int dy) {
        // Down, twenty moves and up share one clock; the moves are 100 ms apart, slow enough not
        // to fling.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        int y = fromY;
        for (int step = 0; step < 20; step++) {
            // Integer division: a dy of -380 moves 19 pixels up per step, 380 in all, while a dy
            // not divisible by 20 falls short, so 390 gives 380.
            y += dy / 20;
            t += 100;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
            // Each move is followed by a looper run, so posted scroll work happens between events.
            idle();
        }
        // Up comes 100 ms after the last move at the same y, so the finger stops before letting
        // go.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, y, 0));
        idle();
    }

    static void scrollToBottom(AirXListView list) {
        // Drags from y 400 up by 380 pixels to y 20.
        drag(list, 400, -380);
    }

    /** A button "播放" with these drawables, laid out 300 wide. */
    static CenterDrawableButton button(Pages pages, Drawable left, Drawable right) {
        CenterDrawableButton button = new CenterDrawableButton(pages.getActivity());
        button.setText("播放");
        button.setCompoundDrawablesWithIntrinsicBounds(left, null, right, null);
        LinearLayout row = new LinearLayout(pages.getActivity());
        row.addView(button, 300, 100);
        // Measured unspecified, then laid out at 300 by 100, so the button has its width when its
        // padding is read.
        row.measure(0, 0);
        row.layout(0, 0, 300, 100);
        return button;
    }

    @Test
    public void example() {
        // A full page of 10 and then a short page of 3.
        Pages pages = show(page(1, 10), page(11, 3));
        System.out.println("after the automatic refresh: " + pages.shown());
        scrollToBottom(pages.list());
        System.out.println("after a scroll to the bottom: " + pages.shown());

        FullVideoPlayer player = new FullVideoPlayer(pages.getActivity());
        player.getTitle().setText("大厅");
        player.getTimeText().setText("00:00");
        System.out.println("player: " + player.getVideoView().getClass().getSimpleName() + ", title \""
                + player.getTitle().getText() + "\", play box \"" + player.getPlayButton().getText()
                + "\", seek bar, time \"" + player.getTimeText().getText() + "\"");

        CenterDrawableButton button = button(pages, pages.getResources().getDrawable(R.drawable.video_play), null);
        System.out.println("button \"" + button.getText() + "\" 300 wide: left padding " + button.getPaddingLeft());
    }
}
