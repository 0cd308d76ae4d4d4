/*
 * Tests the orders tab and the screens it leads to: each test starts from home, opens a list, and
 * compares the RecyclerView rows with what the server's orders say the first page or whole list
 * should hold. Rows are read as laid out, which is why the class runs on a 6000 dp tall screen.
 * Expected lists come from orders, which filters and sorts staff's orders under the server.data
 * lock, and are made comparable by tels, key and serverKeys. Tests set state on those live Order
 * objects to act out events elsewhere, and back hands a detail's result to its list by hand.
 */
package com.elritia.hairdress.design.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elritia.hairdress.design.AppTestBase;
import com.elritia.hairdress.design.R;
import com.elritia.hairdress.design.commtool.Tools;
import com.elritia.hairdress.design.db.SharepreferenceUserInfo;
import com.elritia.hairdress.design.login.aty.LoginAty;
import com.elritia.hairdress.design.main.aty.MainDesignActivity;
import com.elritia.hairdress.design.order.aty.EvaluateActivity;
import com.elritia.hairdress.design.order.aty.EvaluateSuccessActivity;
import com.elritia.hairdress.design.order.aty.OrderDetailActivity;
import com.elritia.hairdress.design.order.aty.OrderOfMyActivity;
import com.elritia.hairdress.design.order.aty.SubscribeOfMyActivity;
import com.elritia.hairdress.design.personalcenter.aty.income.PayReceiveOrderActivity;
import com.elritia.hairdress.server.ServerData;
import com.elritia.hairdress.server.ServerData.Order;
import com.willy.ratingbar.ScaleRatingBar;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

/** The orders tab, my appointments, my orders, an order's detail and rating a customer. */
@Config(qualifiers = "w400dp-h6000dp")
public class OrdersTest extends AppTestBase {

    /**
     * A shop name is the first sign the orders tab has its data.
     */
    private MainDesignActivity home() {
        loggedIn();
        MainDesignActivity main = start(MainDesignActivity.class);
        waitFor(() -> !text(main, R.id.tv_shopName).isEmpty());
        return main;
    }

    /** The list's rows as laid out on the (tall) screen. */
    private List<View> rows(Activity a, int id) {
        // The short idle finishes pending layout; only laid-out children are collected, so rows
        // beyond the screen would be missing without the tall screen.
        idleFor(50);
        RecyclerView rv = (RecyclerView) a.findViewById(id);
        List<View> l = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) l.add(rv.getChildAt(i));
        return l;
    }

    private List<String> column(Activity a, int list, int id) {
        List<String> l = new ArrayList<>();
        for (View row : rows(a, list)) l.add(text(row, id));
        return l;
    }

    /** The server's orders that match, in the order the server lists them. */
    private List<Order> orders(Predicate<Order> p, Comparator<Order> by) {
        // The list is new, but its elements are the server's own Order objects, so setting a field
        // on them changes the server; callers do that under the same lock.
        synchronized (server.data) {
            List<Order> l = new ArrayList<>();
            for (Order o : staff.orders) if (p.test(o)) l.add(o);
            l.sort(by);
            return l;
        }
    }

    private List<String> tels(List<Order> l, int n) {
        List<String> t = new ArrayList<>();
        // Takes at most n phone numbers, so an n such as 99 yields all of them.
        for (Order o : l.subList(0, Math.min(n, l.size()))) t.add(o.customer.tel);
        return t;
    }

    /** A drag on the pull layout: down (dy > 0) refreshes, up (dy < 0) loads more. */
    private void pull(Activity a, float dy) {
        // Drags from the layout's centre in two moves, half of dy then all of it, before lifting;
        // pull(a, -300) goes from y to y - 150 to y - 300.
        View v = a.findViewById(R.id.xRefreshLayout);
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y + dy / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y + dy, 0));
        idle();
    }

    /** A text in the dialog shown last ("" while another, e.g. the progress dialog, is the last). */
    private String inDialog(int id) {
        // Yields an empty string when there is no dialog or the last one lacks the id, so waitFor
        // can keep polling while a progress dialog is on top.
        View v = dialog() == null ? null : dialog().findViewById(id);
        return v == null ? "" : ((TextView) v).getText().toString();
    }

    private void sure() {
        dialog().findViewById(R.id.tv_sure).performClick();
        idle();
    }

    /** The child activity ends; its result goes back to the parent, as the system would hand it on. */
    private void back(Activity parent, Activity child) {
        child.onBackPressed();
        idle();
        // The parent's pending start-for-result intent is taken from its shadow and the child's
        // result delivered against it, as Robolectric does not do so itself.
        Intent started = shadowOf(parent).getNextStartedActivityForResult().intent;
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    @Test
    public void ordersTabShowsTheShopAndLeadsToOpeningOrderTaking() {
        MainDesignActivity main = home();
        assertEquals(server.data.shopName, text(main, R.id.tv_shopName));
        assertEquals(server.data.shopAddress, text(main, R.id.tv_shopAdr));
        waitFor(() -> main.findViewById(R.id.tv_receiveOrderNotice).getVisibility() == View.VISIBLE);
        click(main, R.id.tv_receiveOrderNotice);
        assertTrue(next() instanceof PayReceiveOrderActivity);
    }

    @Test
    public void appointmentsListTodayAndTomorrowPagedAndReloadAfterTheDetail() {
        MainDesignActivity main = home();
        click(main, R.id.linear_myYy);
        Activity subs = next();
        assertTrue(subs instanceof SubscribeOfMyActivity);
        // Today's appointments are orders in state 10 or 20 whose appointment falls from the start
        // of day 0 to before day 1, earliest first; the first load shows 10.
        List<Order> today = orders(o -> (o.state == 10 || o.state == 20) && o.appointTime >= ServerData.dayStart(0)
                && o.appointTime < ServerData.dayStart(1), Comparator.comparingLong(o -> o.appointTime));
        waitFor(() -> rows(subs, R.id.recycler_subscribe).size() == 10);
        assertEquals(tels(today, 10), column(subs, R.id.recycler_subscribe, R.id.tv_phoneNum));
        assertEquals(today.get(0).customer.name, text(rows(subs, R.id.recycler_subscribe).get(0), R.id.tv_name));
        // Dragging up loads the rest, after which all of today's orders are listed.
        pull(subs, -300);
        waitFor(() -> rows(subs, R.id.recycler_subscribe).size() == today.size());
        assertEquals(tels(today, 99), column(subs, R.id.recycler_subscribe, R.id.tv_phoneNum));

        click(subs, R.id.linear_tomorow);
        List<Order> tomorrow = orders(o -> (o.state == 10 || o.state == 20) && o.appointTime >= ServerData.dayStart(1)
                && o.appointTime < ServerData.dayStart(2), Comparator.comparingLong(o -> o.appointTime));
        waitFor(() -> column(subs, R.id.recycler_subscribe, R.id.tv_phoneNum).equals(tels(tomorrow, 10)));

        // Cancelling tomorrow's first order and refreshing shows the next ten; tomorrow is a
        // snapshot that still holds the cancelled order, so it needs at least 11 entries here and
        // 12 below.
        synchronized (server.data) { tomorrow.get(0).state = 99; }      // the customer cancels
        pull(subs, 300);
        waitFor(() -> column(subs, R.id.recycler_subscribe, R.id.tv_phoneNum).equals(tels(tomorrow.subList(1, 11), 10)));

        // The first row is now tomorrow's second order; cancelling it while its detail is open and
        // going back reloads the list, which then starts at the third.
        rows(subs, R.id.recycler_subscribe).get(0).performClick();
        idle();
        Activity detail = next();
        assertTrue(detail instanceof OrderDetailActivity);
        assertEquals(tomorrow.get(1).id, detail.getIntent().getStringExtra("numid"));
        waitFor(() -> text(detail, R.id.tv_name).equals(tomorrow.get(1).customer.name));
        synchronized (server.data) { tomorrow.get(1).state = 99; }
        back(subs, detail);
        waitFor(() -> column(subs, R.id.recycler_subscribe, R.id.tv_phoneNum).equals(tels(tomorrow.subList(2, 12), 10)));
    }

    /**
     * Newest created first, the order the my-orders lists follow.
     */
    private static final Comparator<Order> NEWEST = Comparator.comparingLong((Order o) -> o.createdAt).reversed();

    /** A row of my orders as the user tells it: appointment time and total. */
    private static String key(Order o) {
        // Drops the first five characters of the formatted appointment time, which is how the
        // row's time view and the detail's appointment time show it, then appends the total after
        // a yen sign.
        return Tools.getStrTime(o.appointTime).substring(5) + " ¥" + o.amount;
    }

    private List<String> keys(Activity a) {
        List<String> l = new ArrayList<>();
        // Joins each row's time and total with a space, the same shape key builds.
        for (View row : rows(a, R.id.recycler_list)) l.add(text(row, R.id.tv_time) + " " + text(row, R.id.tv_total));
        return l;
    }

    private List<String> serverKeys(int state, int n) {
        List<String> l = new ArrayList<>();
        // State 0 is the all filter, every order except state 10; any other state matches only
        // itself. The first n in NEWEST order are kept.
        for (Order o : orders(o -> state == 0 ? o.state != 10 : o.state == state, NEWEST)) if (l.size() < n) l.add(key(o));
        return l;
    }

    private Activity myOrders(MainDesignActivity main, int entry, int state) {
        click(main, entry);
        Activity list = next();
        assertTrue(list instanceof OrderOfMyActivity);
        // Waits until the first page equals the server's first ten for the state the entry opens.
        waitFor(() -> keys(list).equals(serverKeys(state, 10)));
        return list;
    }

    private Order order(String id) {
        synchronized (server.data) {
            return ServerData.order(staff, id);
        }
    }

    @Test
    public void myOrdersEntriesAndFiltersListTheRightOrdersPaged() {
        MainDesignActivity main = home();
        // Each of the three entries opens the list already filtered to its own state.
        myOrders(main, R.id.linear_djs, 30);
        myOrders(main, R.id.linear_dpj, 80);
        Activity list = myOrders(main, R.id.linear_yj, 20);
        assertEquals("已接单", text(rows(list, R.id.recycler_list).get(0), R.id.tv_type));
        // Loading more on the state 20 list ends at all 14 such orders.
        pull(list, -300);
        waitFor(() -> keys(list).equals(serverKeys(20, 99)) && keys(list).size() == 14);
        // Each pair is a filter button and the state serverKeys expects for it, 0 meaning all.
        int[][] filters = {{R.id.rb_all, 0}, {R.id.rb_djs, 30}, {R.id.rb_dpj, 80}, {R.id.rb_ywc, 90}, {R.id.rb_ysx, 99}, {R.id.rb_yj, 20}};
        for (int[] f : filters) {
            click(list, f[0]);
            waitFor(() -> keys(list).equals(serverKeys(f[1], 10)));
        }
    }

    @Test
    public void myOrdersRowButtonsFinishRemindAndRate() {
        MainDesignActivity main = home();
        Activity list = myOrders(main, R.id.linear_yj, 20);
        // served is the newest state 20 order, shown in the first row; its button asks for
        // confirmation showing the total.
        Order served = orders(o -> o.state == 20, NEWEST).get(0);
        View handler = rows(list, R.id.recycler_list).get(0).findViewById(R.id.tv_handler);
        assertEquals("完成服务", ((TextView) handler).getText().toString());
        handler.performClick();
        idle();
        assertEquals("合计：¥ " + served.amount, inDialog(R.id.tv_message));
        sure();
        waitFor(() -> "已完成服务".equals(toast()));
        // Finishing moves the order to state 30, and the list shows the next nine state 20 orders
        // rather than a fresh ten.
        assertEquals(30, order(served.id).state);
        assertEquals(serverKeys(20, 9), keys(list));

        click(list, R.id.rb_djs);
        waitFor(() -> keys(list).equals(serverKeys(30, 10)));
        // Being newest, served heads the state 30 list; its button sends a reminder, counted once
        // on the server.
        assertEquals(key(served), keys(list).get(0));
        rows(list, R.id.recycler_list).get(0).findViewById(R.id.tv_handler).performClick();
        idle();
        sure();
        waitFor(() -> "提醒成功".equals(toast()));
        assertEquals(1, order(served.id).reminders);

        click(list, R.id.rb_dpj);
        waitFor(() -> keys(list).equals(serverKeys(80, 10)));
        // On the state 80 list the row button opens rating for that customer, while tapping the
        // second row itself opens its detail.
        Order toRate = orders(o -> o.state == 80, NEWEST).get(0);
        rows(list, R.id.recycler_list).get(0).findViewById(R.id.tv_handler).performClick();
        idle();
        Activity rate = next();
        assertTrue(rate instanceof EvaluateActivity);
        assertEquals(toRate.customer.name, text(rate, R.id.tv_name));
        assertEquals(toRate.customer.tel, text(rate, R.id.tv_phoneNum));

        rows(list, R.id.recycler_list).get(1).performClick();
        idle();
        Activity detail = next();
        assertTrue(detail instanceof OrderDetailActivity);
        assertEquals(orders(o -> o.state == 80, NEWEST).get(1).id, detail.getIntent().getStringExtra("numid"));
    }

    @Test
    public void orderDetailShowsTheOrderAndItsButtonFollowsTheState() {
        MainDesignActivity main = home();
        // The detail of the newest state 80 order shows its fields; in this state the discount
        // line and the finish section with diff and reward prices are visible.
        Activity list = myOrders(main, R.id.linear_dpj, 80);
        Order o = orders(x -> x.state == 80, NEWEST).get(0);
        rows(list, R.id.recycler_list).get(0).performClick();
        idle();
        Activity d = next();
        waitFor(() -> !text(d, R.id.tv_name).isEmpty());
        assertEquals(o.customer.name, text(d, R.id.tv_name));
        assertEquals(o.customer.tel, text(d, R.id.tv_phoneNum));
        assertEquals(5f, ((ScaleRatingBar) d.findViewById(R.id.srb_detail)).getRating(), 0);
        assertEquals(Tools.getStrTime(o.appointTime).substring(5), text(d, R.id.tv_yyTime));
        assertEquals("下单时间：" + Tools.getStrTime(o.createdAt).substring(5), text(d, R.id.tv_orderTime));
        assertEquals("订单编号：" + o.number, text(d, R.id.tv_orderNum));
        ListView items = (ListView) d.findViewById(R.id.lv_yyItem);
        assertEquals(o.items.size(), items.getAdapter().getCount());
        assertEquals(o.items.get(0).name, text(items.getAdapter().getView(0, null, items), R.id.tv_itemName));
        assertEquals(View.VISIBLE, d.findViewById(R.id.lay_discount).getVisibility());
        assertEquals("（" + o.discount + "折）", text(d, R.id.tv_dis_content));
        assertEquals("¥" + o.discountAmount, text(d, R.id.tv_discount));
        assertEquals("¥" + o.amount, text(d, R.id.tv_totalMoney));
        assertEquals("¥" + o.staffincome, text(d, R.id.tv_myMoney));
        assertEquals(View.VISIBLE, d.findViewById(R.id.linear_finish).getVisibility());
        assertEquals("¥" + o.diffPrice, text(d, R.id.tv_diff));
        assertEquals("¥" + o.rewardPrice, text(d, R.id.tv_reward));
        assertEquals("待评价", text(d, R.id.tv_notice));
        assertEquals("评价", text(d, R.id.tv_handler));
        // Rating from the detail starts EvaluateActivity and finishes the detail.
        click(d, R.id.tv_handler);
        assertTrue(next() instanceof EvaluateActivity);
        assertTrue(d.isFinishing());

        // an accepted order: finish the service, then remind the customer; back reloads the list
        click(list, R.id.rb_yj);
        waitFor(() -> keys(list).equals(serverKeys(20, 10)));
        // For a state 20 order the finish section is hidden and the button finishes the service;
        // afterwards the same screen shows the state 30 label and a remind button.
        Order served = orders(x -> x.state == 20, NEWEST).get(0);
        rows(list, R.id.recycler_list).get(0).performClick();
        idle();
        Activity d2 = next();
        waitFor(() -> "完成服务".equals(text(d2, R.id.tv_handler)));
        assertEquals(View.GONE, d2.findViewById(R.id.linear_finish).getVisibility());
        click(d2, R.id.tv_handler);
        sure();
        waitFor(() -> "已完成服务".equals(toast()));
        assertEquals(30, order(served.id).state);
        assertEquals("待结算", text(d2, R.id.tv_notice));
        assertEquals("提醒结算", text(d2, R.id.tv_handler));
        click(d2, R.id.tv_handler);
        sure();
        waitFor(() -> "提醒成功".equals(toast()));
        assertEquals(1, order(served.id).reminders);
        // Going back hands the detail's result to the list, which reloads without served.
        back(list, d2);
        waitFor(() -> keys(list).equals(serverKeys(20, 10)) && !keys(list).contains(key(served)));
    }

    @Test
    public void acceptingWhileOrderTakingIsNotOpenedLeadsToPaying() {
        MainDesignActivity main = home();
        click(main, R.id.linear_myYy);
        Activity subs = next();
        waitFor(() -> rows(subs, R.id.recycler_subscribe).size() == 10);
        rows(subs, R.id.recycler_subscribe).get(0).performClick();
        idle();
        Activity d = next();
        // The first appointment row is expected to be a state 10 order still awaiting acceptance.
        Order o = order(d.getIntent().getStringExtra("numid"));
        assertEquals(10, o.state);
        waitFor(() -> "接单".equals(text(d, R.id.tv_handler)));
        assertEquals("待接单", text(d, R.id.tv_notice));
        // With order-taking not opened, accepting is refused by a dialog whose confirm leads to
        // the pay screen, and the order stays in state 10.
        click(d, R.id.tv_handler);
        sure();
        waitFor(() -> "您暂未开通接单".equals(inDialog(R.id.tv_message)));
        sure();
        assertTrue(next() instanceof PayReceiveOrderActivity);
        assertEquals(10, order(o.id).state);

        // Once staff is opened the same button accepts: state 20, and the detail finishes with
        // RESULT_OK.
        synchronized (server.data) { staff.opened = true; }
        click(d, R.id.tv_handler);
        sure();
        waitFor(() -> "接收订单成功".equals(toast()));
        assertEquals(20, order(o.id).state);
        assertTrue(d.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
    }

    @Test
    public void ratingACustomerDoneOrRefused() {
        MainDesignActivity main = home();
        Activity list = myOrders(main, R.id.linear_dpj, 80);
        List<Order> due = orders(o -> o.state == 80, NEWEST);
        rows(list, R.id.recycler_list).get(0).findViewById(R.id.tv_handler).performClick();
        idle();
        Activity rate = next();
        View stars = rate.findViewById(R.id.ratingBar);
        // Star cells are taken as 24 dp wide, so 3.5 cells past the left padding is the middle of
        // the fourth: at density 1 that is 84 px, between 72 and 96.
        float x = stars.getPaddingLeft() + 3.5f * 24 * stars.getResources().getDisplayMetrics().density;  // the 4th star
        long t = SystemClock.uptimeMillis();
        stars.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        stars.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, 10, 0));
        click(rate, R.id.tv_pubEvaluate);
        waitFor(() -> rate.isFinishing());
        Activity ok = next();
        assertTrue(ok instanceof EvaluateSuccessActivity);
        // Publishing moves the order to state 90 with score 4.0 and opens the success screen.
        assertEquals(90, order(due.get(0).id).state);
        assertEquals("4.0", order(due.get(0).id).score);
        click(ok, R.id.tv_backOrder);
        assertTrue(ok.isFinishing());

        // the order was settled elsewhere meanwhile: the server refuses, the screen stays
        rows(list, R.id.recycler_list).get(1).findViewById(R.id.tv_handler).performClick();
        idle();
        Activity again = next();
        // The order reaches state 90 only after its rating screen opened, so the publish is
        // refused and the screen stays.
        synchronized (server.data) { due.get(1).state = 90; }
        click(again, R.id.tv_pubEvaluate);
        waitFor(() -> "评价失败".equals(toast()));
        assertFalse(again.isFinishing());
    }

    @Test
    public void refusalsUnknownOrdersAndAnExpiredLogin() {
        MainDesignActivity main = home();
        Activity list = myOrders(main, R.id.linear_yj, 20);
        Order first = orders(o -> o.state == 20, NEWEST).get(0);
        // The first row's order is voided after the list loaded; the finish attempt is refused
        // with a toast and the row keeps its place.
        synchronized (server.data) { first.state = 99; }                // voided meanwhile
        rows(list, R.id.recycler_list).get(0).findViewById(R.id.tv_handler).performClick();
        idle();
        sure();
        waitFor(() -> "该订单不在服务中".equals(toast()));
        assertEquals(key(first), keys(list).get(0));

        // With first out of state 20, the newest remaining one is the order at row 1; removing it
        // from the server makes its detail fail, showing the load-error image instead of the
        // content.
        synchronized (server.data) { staff.orders.remove(orders(o -> o.state == 20, NEWEST).get(0)); }
        rows(list, R.id.recycler_list).get(1).performClick();
        idle();
        Activity d = next();
        waitFor(() -> "订单不存在".equals(toast()));
        assertEquals(View.VISIBLE, d.findViewById(R.id.img_loadError).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.linear_content).getVisibility());

        // A token the server does not know, saved in preferences, makes the next request come back
        // as an expired login; confirming opens login and finishes the list.
        SharepreferenceUserInfo.putString(app(), "token", "expired");
        click(list, R.id.rb_djs);
        waitFor(() -> "登录过期".equals(inDialog(R.id.tv_title)));
        sure();
        assertTrue(next() instanceof LoginAty);
        assertTrue(list.isFinishing());
    }
}
