/*
 * Checks the list fragment and the centred button through the ListExample helpers. Each test
 * queues pages in a Pages fragment and drives the list with drags. It then reads the request
 * count, the footer text, rows by list position, toasts and the button's padding. The cases are
 * paging until a short page, empty and failed answers with a retry, a pull-down refresh also while
 * a load-more is held, a view rebuilt from the back stack, and the button with no drawable, a left
 * one, or both.
 */
package com.lib.utils;

import static com.lib.utils.ListExample.button;
import static com.lib.utils.ListExample.drag;
import static com.lib.utils.ListExample.page;
import static com.lib.utils.ListExample.scrollToBottom;
import static com.lib.utils.ListExample.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.TextView;

import com.lib.utils.ListExample.Pages;
import com.lib.utils.view.videolist.widget.CenterDrawableButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ListWidgetsTest {

    @Test
    public void theFragmentRefreshesThenLoadsPagesUntilAShortOne() {
        Pages pages = show(page(1, 10), page(11, 3));
        assertEquals(10 + 3, pages.list().getCount()); // the header and two footers
        assertEquals("上拉加载更多", pages.footer());
        scrollToBottom(pages.list());
        // Position 0 is the header, so row n sits at position n: here the last row of the short
        // page.
        assertEquals("row 13", pages.list().getItemAtPosition(13));
        assertEquals("已经到最底部了", pages.footer());
        scrollToBottom(pages.list());
        // At the bottom after a short page, another scroll sends no request.
        assertEquals(2, pages.requests);
    }

    @Test
    public void theFooterTellsAnEmptyListAndFailuresAndAScrollRetries() {
        // An empty first page leaves the footer with its no-data text.
        assertEquals("暂时没有数据", show(page(1, 0)).footer());

        // The cast makes null the single page; a bare null would be passed as the varargs array
        // itself.
        Pages failedRefresh = show((java.util.List<String>) null);
        assertEquals("刷新失败", ShadowToast.getTextOfLatestToast());
        // A failed refresh toasts and leaves the footer empty.
        assertEquals("", failedRefresh.footer());

        // The null in the middle fails the first load-more; the next scroll retries and gets the
        // third page.
        Pages pages = show(page(1, 10), null, page(11, 10));
        scrollToBottom(pages.list());
        assertEquals("加载失败，再试一次吧", pages.footer());
        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
        scrollToBottom(pages.list());
        // Refresh, failed load-more and retry make 3 requests, and rows 1 to 20 fill positions 1
        // to 20.
        assertEquals(3, pages.requests);
        assertEquals("上拉加载更多", pages.footer());
        assertEquals("row 20", pages.list().getItemAtPosition(20));
    }

    @Test
    public void aPullDownRefreshesAndASecondPullWhileARequestRunsClosesAtOnce() {
        Pages pages = show(page(1, 10), page(101, 10), page(201, 10));
        // A drag down from near the top by 380 pixels pulls and releases, sending the second
        // request; its page replaces the rows, so row 101 comes first and the header closes to
        // height 0.
        drag(pages.list(), 10, 380);
        assertEquals(2, pages.requests);
        assertEquals("row 101", pages.list().getItemAtPosition(1));
        assertEquals(0, pages.list().getChildAt(0).getHeight());

        pages.hold = true;
        // With hold set, the load-more stays pending and the footer shows its loading text.
        scrollToBottom(pages.list());
        assertEquals("正在加载中……", pages.footer());
        // A pull while that request runs shows the refreshing text but closes at once and sends
        // nothing, so the count stays 3.
        drag(pages.list(), 10, 380);
        TextView header = (TextView) pages.list().getChildAt(0);
        assertTrue(header.getText().toString().startsWith("正在刷新"));
        assertEquals(0, header.getHeight());
        assertEquals(3, pages.requests);
        drag(pages.list(), 10, 380); // the load-more still runs
        assertEquals(3, pages.requests);
        // The held load-more gets the third page, appended after rows 101 to 110 at positions 1 to
        // 10.
        pages.answer();
        ListExample.idle();
        assertEquals("row 201", pages.list().getItemAtPosition(11));
    }

    @Test
    public void aViewMadeAnewOnReturnFromTheBackStackShowsTheList() {
        Pages pages = show(page(1, 10), page(1, 10));
        FragmentManager manager = pages.getFragmentManager();
        // The fragment's view is replaced and then restored by a pop, which builds it anew.
        manager.beginTransaction().replace(android.R.id.content, new Fragment()).addToBackStack(null).commit();
        manager.executePendingTransactions();
        manager.popBackStackImmediate();
        ListExample.idle();
        // Position 10 holds row 10, so the rebuilt view shows ten rows.
        assertEquals("row 10", pages.list().getItemAtPosition(10));
    }

    @Test
    public void theButtonCentresOnlyWithALeftDrawable() {
        Pages pages = show(page(1, 0));
        Drawable icon = pages.getResources().getDrawable(R.drawable.video_play);
        CenterDrawableButton plain = button(pages, null, null);
        // Without drawables, the padding equals a new button's.
        assertEquals(new CenterDrawableButton(pages.getActivity()).getPaddingLeft(), plain.getPaddingLeft());

        CenterDrawableButton left = button(pages, icon, null);
        // With only a left drawable, body is the text width plus the icon width plus the drawable
        // padding; the left padding must be 300 minus body, within 1 pixel since the int cast
        // truncates.
        int body = (int) (left.getPaint().measureText("播放") + icon.getIntrinsicWidth() + left.getCompoundDrawablePadding());
        assertEquals(300 - body, left.getPaddingLeft(), 1);
        assertEquals(0, left.getPaddingRight());

        CenterDrawableButton both = button(pages, icon, icon);
        // With drawables on both sides, the right padding is negative: minus the icon width and
        // the drawable padding.
        assertEquals(-icon.getIntrinsicWidth() - both.getCompoundDrawablePadding(), both.getPaddingRight());
    }
}
