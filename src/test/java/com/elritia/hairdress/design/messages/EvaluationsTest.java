/*
 * Checks the evaluation lists reached from the me tab: those received, with scores, paging and
 * pictures, and those given, with paging and links to orders. meTab() logs in, opens the entry and
 * waits for the first page. loadMore() scrolls to the last row and pulls up through drag(), which
 * sends a down, two moves and an up as one gesture. Expected rows are computed from the staff
 * record sorted newest first, the order the lists are checked in.
 */
package com.elritia.hairdress.design.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;

import com.elritia.hairdress.design.AppTestBase;
import com.elritia.hairdress.design.R;
import com.elritia.hairdress.design.main.aty.MainDesignActivity;
import com.elritia.hairdress.design.order.aty.OrderDetailActivity;
import com.elritia.hairdress.design.order.aty.OrderOfMyActivity;
import com.elritia.hairdress.design.personalcenter.aty.DisplayImageFullActivity;
import com.elritia.hairdress.design.personalcenter.aty.myevaluate.EvaluteOfMyActivity;
import com.elritia.hairdress.design.personalcenter.aty.receiveevaluate.ReceiveEvaluteActivity;
import com.elritia.hairdress.server.ServerData.Evaluation;
import com.elritia.hairdress.server.ServerData.Order;
import com.willy.ratingbar.ScaleRatingBar;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/** Evaluations received and given, from the me tab. */
public class EvaluationsTest extends AppTestBase {

    private Activity meTab(int entry, int list) {
        loggedIn();
        Activity main = start(MainDesignActivity.class);
        click(main, R.id.tv_tabMine);
        click(main, entry);
        Activity a = next();
        // Waiting for at least one item, then 100 ms, lets the first page arrive and lay out
        // before a test reads children.
        waitFor(() -> rows(a, list).getAdapter().getItemCount() > 0);
        idleFor(100);
        return a;
    }

    private static RecyclerView rows(Activity a, int list) {
        return a.findViewById(list);
    }

    private void drag(View v, float y0, float y1) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, (y0 + y1) / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 100, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, y1, 0));
        idle();
    }

    /** Scrolls the list to its end and pulls up for the next page. */
    private void loadMore(Activity a, int list) {
        RecyclerView r = rows(a, list);
        // Scrolling to the last row makes the pull-up start from the list's end.
        r.scrollToPosition(r.getAdapter().getItemCount() - 1);
        idleFor(100);
        drag(a.findViewById(R.id.xRefreshLayout), 300, 100);
    }

    /**
     * The first page holds 10 of 13 evaluations, and the two rating bars show 4.5 and 4.7. Row 2
     * is matched against the third newest evaluation. Tapping its second picture opens the
     * full-screen viewer with all of that evaluation's photos, on page 1.
     */
    @Test
    public void evaluationsReceivedShowScoresPagesAndPictures() {
        Activity a = meTab(R.id.linear_sdpj, R.id.recycler_receiveEvaluate);
        assertTrue(a instanceof ReceiveEvaluteActivity);
        RecyclerView r = rows(a, R.id.recycler_receiveEvaluate);
        assertEquals(10, r.getAdapter().getItemCount());
        assertEquals(4.5f, ((ScaleRatingBar) a.findViewById(R.id.srb_server)).getRating(), 0.001);
        assertEquals(4.7f, ((ScaleRatingBar) a.findViewById(R.id.srb_skill)).getRating(), 0.001);
        List<Evaluation> l = new ArrayList<>(staff.evaluations);
        // Sorting by creation time, newest first, reproduces the list's order, so l.get(2) is the
        // evaluation at position 2.
        l.sort(Comparator.comparingLong((Evaluation e) -> e.createdAtMillis).reversed());
        r.scrollToPosition(2);
        idleFor(100);
        View row = r.getLayoutManager().findViewByPosition(2);
        assertEquals(l.get(2).customer.name, text(row, R.id.tv_name));
        assertEquals(l.get(2).content, text(row, R.id.tv_content));
        RecyclerView pics = row.findViewById(R.id.recycler_img);
        assertEquals(2, pics.getChildCount());
        pics.getChildAt(1).performClick();
        idle();
        Activity full = next();
        assertTrue(full instanceof DisplayImageFullActivity);
        List<String> photos = full.getIntent().getStringArrayListExtra("photos");
        // Photo URLs are compared from "/seed/" on, so any prefix before that part is ignored.
        assertEquals(l.get(2).pictures, photos.stream().map(p -> p.substring(p.indexOf("/seed/"))).collect(Collectors.toList()));
        assertEquals(1, ((ViewPager) full.findViewById(R.id.vp_photos)).getCurrentItem());

        loadMore(a, R.id.recycler_receiveEvaluate);
        waitFor(() -> r.getAdapter().getItemCount() == 13);
    }

    /**
     * Given evaluations come from the staff's scored orders, newest score first: 10 on the first
     * page and 12 in all. Tapping the top row opens that order's detail. tv_gotoEvaluate opens my
     * orders with rb_dpj checked and its first row labelled with the dpj string.
     */
    @Test
    public void evaluationsGivenPageAndOpenTheirOrders() {
        Activity a = meTab(R.id.linear_wdpj, R.id.recycler_evaluate);
        assertTrue(a instanceof EvaluteOfMyActivity);
        RecyclerView r = rows(a, R.id.recycler_evaluate);
        assertEquals(10, r.getAdapter().getItemCount());
        // Only orders with a non-empty score count as given evaluations.
        List<Order> l = staff.orders.stream().filter(o -> !o.score.isEmpty())
                .sorted(Comparator.comparingLong((Order o) -> o.scoredAt).reversed()).collect(Collectors.toList());
        View row = r.getChildAt(0);
        assertEquals(l.get(0).customer.name, text(row, R.id.tv_name));
        assertEquals(l.get(0).customer.tel, text(row, R.id.tv_phoneNum));
        assertEquals(Float.parseFloat(l.get(0).score), ((ScaleRatingBar) row.findViewById(R.id.srb_my)).getRating(), 0.001);

        loadMore(a, R.id.recycler_evaluate);
        waitFor(() -> r.getAdapter().getItemCount() == 12);

        // The list is scrolled back to the top after the second page, so child 0 is the newest row
        // again.
        r.scrollToPosition(0);
        idleFor(100);
        r.getChildAt(0).performClick();
        Activity detail = next();
        assertTrue(detail instanceof OrderDetailActivity);
        waitFor(() -> ("订单编号：" + l.get(0).number).equals(text(detail, R.id.tv_orderNum)));

        click(a, R.id.tv_gotoEvaluate);
        Activity orders = next();
        assertTrue(orders instanceof OrderOfMyActivity);
        assertTrue(((RadioButton) orders.findViewById(R.id.rb_dpj)).isChecked());
        RecyclerView ol = orders.findViewById(R.id.recycler_list);
        waitFor(() -> ol.getAdapter().getItemCount() == 10);
        idleFor(100);
        assertEquals(orders.getString(R.string.dpj), text(ol.getChildAt(0), R.id.tv_type));
    }

    /**
     * With only 10 evaluations left, the pull-up finds no next page: a toast says so and the count
     * stays at 10. Then every evaluation is removed, and a pull-down refresh empties the list and
     * swaps the content for the load-error image.
     */
    @Test
    public void evaluationsReceivedEndAtTheLastPageAndShowWhenThereAreNone() {
        synchronized (server.data) {
            // Keeps the first 10, so exactly one full page exists.
            staff.evaluations.subList(10, staff.evaluations.size()).clear();
        }
        Activity a = meTab(R.id.linear_sdpj, R.id.recycler_receiveEvaluate);
        RecyclerView r = rows(a, R.id.recycler_receiveEvaluate);
        loadMore(a, R.id.recycler_receiveEvaluate);
        waitFor(() -> "无更多评价可加载！！".equals(toast()));
        assertEquals(10, r.getAdapter().getItemCount());

        synchronized (server.data) {
            staff.evaluations.clear();
        }
        r.scrollToPosition(0);
        idleFor(100);
        // Dragging from 10 down to 300 at the top of the list is a refresh, not a page load.
        drag(a.findViewById(R.id.xRefreshLayout), 10, 300);
        waitFor(() -> r.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.img_loadError).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.linear_content).getVisibility());
    }
}
