/*
 * Drives the messages screen against the test server: each test logs in, goes from the main
 * screen's me tab to MessageActivity, and then works the notice list, a system notice or a chat
 * through clicks and touch events. The helpers share one view of the list: notice k sits at list
 * child k + 1 because of the list header, and title, open and deleteRow all go through row. Server
 * state is changed only under the server.data lock, and the checks read back both the views and
 * staff's notices and messages.
 */
package com.elritia.hairdress.design.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elritia.hairdress.design.AppTestBase;
import com.elritia.hairdress.design.R;
import com.elritia.hairdress.design.commtool.ErrorCode;
import com.elritia.hairdress.design.commtool.Tools;
import com.elritia.hairdress.design.main.aty.MainDesignActivity;
import com.elritia.hairdress.design.main.aty.MessageActivity;
import com.elritia.hairdress.design.main.aty.SystemNoticeActivity;
import com.elritia.hairdress.design.personalcenter.aty.message.ReceiveMesActivity;
import com.elritia.hairdress.server.ServerData;
import com.elritia.hairdress.server.ServerData.ChatMessage;
import com.elritia.hairdress.server.ServerData.Notice;
import com.elritia.hairdress.server.ServerData.SystemNotice;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.handmark.pulltorefresh.library.SwipeMenuView;

import org.junit.Test;

/** Messages: the notice list from the me tab, a system notice, a chat. */
public class MessagesTest extends AppTestBase {

    /**
     * Waiting for more than two adapter entries means at least one notice has arrived besides the
     * header and footer entries; the short idle then lets rows lay out before a test reads them.
     */
    private MessageActivity messages() {
        loggedIn();
        Activity main = start(MainDesignActivity.class);
        click(main, R.id.tv_tabMine);
        click(main, R.id.linear_sdly);
        MessageActivity a = (MessageActivity) next();
        waitFor(() -> list(a).getAdapter().getCount() > 2);
        idleFor(100);
        return a;
    }

    private static PullToRefreshSwipeMenuListView list(Activity a) {
        return a.findViewById(R.id.pull_swipe);
    }

    /** The k-th notice row shown (below the list's header). */
    private static View row(Activity a, int k) {
        return list(a).getChildAt(k + 1);
    }

    private String title(Activity a, int k) {
        return text(row(a, k), R.id.tv_title);
    }

    private Activity open(Activity a, int k) {
        // The click position is k + 1, the same header offset row applies, so the position and the
        // clicked view name the same notice.
        list(a).performItemClick(row(a, k), k + 1, 0);
        idle();
        return next();
    }

    /** Back from a screen started for a result: the result reaches the screen that started it. */
    private void back(Activity child, Activity parent) {
        click(child, R.id.img_back);
        // Robolectric does not route a finished activity's result back on its own, so the child's
        // result code and data are delivered to the parent here, with the child's own intent
        // passed as the request intent.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    private void drag(View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        // Four evenly spaced moves, 20 ms apart, sit between DOWN and UP so the gesture reads as a
        // drag; from x 300 to 60 they land at 240, 180, 120 and 60.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 4; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y1, 0));
        idle();
    }

    private void deleteRow(Activity a, int k) {
        View r = row(a, k);
        // The swipe runs left across the row's vertical middle to open its swipe menu, which is
        // the row's second child; its first button is clicked only after the drag has revealed it.
        int y = r.getTop() + r.getHeight() / 2;
        drag(list(a), 300, y, 60, y);
        ((SwipeMenuView) ((ViewGroup) r).getChildAt(1)).getChildAt(0).performClick();
        idle();
    }

    private void addChat(String uid, String line) {
        // Made under the server.data lock like every change these tests make to server state; the
        // notice's infoId is the customer uid, which the delete check later looks for.
        synchronized (server.data) {
            staff.messages.add(new ChatMessage(uid, uid, line, ServerData.now()));
            staff.notices.add(new Notice(server.data.nextId(), 2, uid, 1));
        }
    }

    @Test
    public void messageListRefreshesDeletesAndOpensItsRows() {
        MessageActivity a = messages();
        // The seeded list opens with the system notice, then a chat whose subtitle is its latest
        // line, and the first row's indicator starts visible.
        assertEquals("系统维护通知", title(a, 0));
        assertEquals("张伟", title(a, 1));
        assertEquals("没关系，路上注意安全", text(row(a, 1), R.id.tv_subTitle));
        assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.indicator).getVisibility());

        // The chat is added only on the server; a downward drag from the top refreshes, after
        // which the new chat is expected first with its line as subtitle.
        addChat("9", "明天还有空位吗");
        drag(list(a), 100, 10, 100, 400);
        waitFor(() -> "周杰".equals(title(a, 0)));
        assertEquals("明天还有空位吗", text(row(a, 0), R.id.tv_subTitle));

        // Deleting asks for confirmation; after the success toast the chat has left both the list
        // and the server's notices.
        deleteRow(a, 0);
        Dialog confirm = dialog();
        assertEquals("删除此条聊天通知?", ((TextView) confirm.findViewById(R.id.tv_message)).getText().toString());
        confirm.findViewById(R.id.tv_sure).performClick();
        waitFor(() -> "删除成功".equals(toast()));
        idleFor(100);
        assertEquals("系统维护通知", title(a, 0));
        assertTrue(staff.notices.stream().noneMatch(n -> n.infoId.equals("9")));

        // Returning from the system notice with its result clears the first row's indicator.
        Activity notice = open(a, 0);
        assertTrue(notice instanceof SystemNoticeActivity);
        waitFor(() -> !text(notice, R.id.tv_content).isEmpty());
        back(notice, a);
        waitFor(() -> row(a, 0).findViewById(R.id.indicator).getVisibility() == View.GONE);

        Activity chat = open(a, 1);
        assertTrue(chat instanceof ReceiveMesActivity);
        assertEquals("与 张伟 对话", text(chat, R.id.tv_title));
    }

    @Test
    public void systemNoticeShowsItsTitleTimeAndText() {
        MessageActivity a = messages();
        // Row 3 is expected to show the second seeded system notice; the last check shows that
        // loading its detail leaves that notice with isread 0 on the server.
        Activity notice = open(a, 3);
        SystemNotice sn = server.data.systemNotices.get(1);
        waitFor(() -> !text(notice, R.id.tv_content).isEmpty());
        assertEquals("通知详情", text(notice, R.id.tv_title));
        assertEquals("新功能上线", text(notice, R.id.tv_noticeTitle));
        assertEquals(Tools.getStrTime(sn.sendtime), text(notice, R.id.tv_time));
        assertEquals("作品管理支持批量删除，欢迎体验。", text(notice, R.id.tv_content));
        assertTrue(staff.notices.stream().anyMatch(n -> n.infoId.equals(sn.id) && n.isread == 0));
    }

    private static RecyclerView lines(Activity chat) {
        return chat.findViewById(R.id.recycler_mes);
    }

    /** My lines have the portrait on the right, the customer's on the left. */
    private static boolean mine(View line) {
        // The portrait's left edge past half the row width marks the line as the user's own.
        return line.findViewById(R.id.civ_icon).getLeft() > line.getWidth() / 2;
    }

    private Activity chat() {
        Activity chat = open(messages(), 1);
        // Eleven lines are the first load; waiting for that count and idling lets the RecyclerView
        // lay out before children are read.
        waitFor(() -> lines(chat).getAdapter().getItemCount() == 11);
        idleFor(100);
        return chat;
    }

    @Test
    public void chatShowsBothSidesLoadsOlderLinesAndSendsAReply() {
        Activity chat = chat();
        RecyclerView r = lines(chat);
        View last = r.getChildAt(r.getChildCount() - 1);
        assertEquals("没关系，路上注意安全", text(last, R.id.tv_content));
        assertTrue(mine(last));

        // Scrolling to the top and dragging down loads older lines: the count grows from 11 to 15,
        // the customer's line lands at child 1 on the left and the user's line follows it.
        r.scrollToPosition(0);
        idleFor(100);
        drag(r, 100, 10, 100, 400);
        waitFor(() -> r.getAdapter().getItemCount() == 15);
        idleFor(100);
        assertEquals("你好，我想预约明天下午", text(r.getChildAt(1), R.id.tv_content));
        assertFalse(mine(r.getChildAt(1)));
        assertTrue(mine(r.getChildAt(2)));

        // After the reply the list is back to 11 lines with the reply last, so sending reloads the
        // newest lines instead of keeping all 15; the server's last message goes to customer uid 1
        // from the staff member.
        type(chat, R.id.edt_reply, "好的，明天见");
        click(chat, R.id.tv_sub);
        waitFor(() -> "回复成功".equals(toast()));
        waitFor(() -> r.getAdapter().getItemCount() == 11);
        idleFor(100);
        View reply = r.getChildAt(r.getChildCount() - 1);
        assertEquals("好的，明天见", text(reply, R.id.tv_content));
        assertTrue(mine(reply));
        ChatMessage sent = staff.messages.get(staff.messages.size() - 1);
        assertEquals("1", sent.uid);
        assertEquals(staff.id, sent.sendId);
        assertEquals("好的，明天见", sent.content);
    }

    @Test
    public void chatRefusesAnEmptyReply() {
        Activity chat = chat();
        int before = staff.messages.size();
        // Whitespace alone counts as empty: the toast is read at once without waiting, and no
        // message reaches the server.
        type(chat, R.id.edt_reply, "  ");
        click(chat, R.id.tv_sub);
        assertEquals("请填写要回复的内容", toast());
        assertEquals(before, staff.messages.size());
    }

    @Test
    public void messageListReportsRefusalsAndLoadsMore() {
        MessageActivity a = messages();
        PullToRefreshSwipeMenuListView l = list(a);
        // With every token cleared the refresh is refused with the login-expired dialog; loggedIn
        // restores a valid login for the rest of the test.
        synchronized (server.data) {
            server.data.tokens.clear();
        }
        drag(l, 100, 10, 100, 400);
        waitFor(() -> "登录过期".equals(text(dialog().getWindow().getDecorView(), R.id.tv_title)));
        loggedIn();

        synchronized (server.data) {
            staff.notices.remove(0);   // deleted elsewhere meanwhile
        }
        // The server no longer has the notice the first row shows, so the delete is refused with a
        // toast and the row stays.
        deleteRow(a, 0);
        dialog().findViewById(R.id.tv_sure).performClick();
        waitFor(() -> "通知不存在".equals(toast()));
        assertEquals("系统维护通知", title(a, 0));

        // Selecting near the end and then dragging upward asks for more notices.
        l.setSelection(l.getCount() - 2);
        idleFor(100);
        drag(l, 100, 300, 100, 100);
        waitFor(() -> l.getAdapter().getCount() == 15);   // the 10 shown and the 3 left, with header and footer
    }

    @Test
    public void chatReplyReachesTheCustomerWhenTheLinesFailedToLoad() {
        // Answering the message list path with a 500 makes loading the chat's lines fail with that
        // code's toast; the override is removed before replying.
        server.raw.put("/v1/message/list", new Object[]{500, "down"});
        Activity chat = open(messages(), 1);
        waitFor(() -> ErrorCode.getCodeResult(500).equals(toast()));
        server.raw.remove("/v1/message/list");
        type(chat, R.id.edt_reply, "稍后回复您");
        click(chat, R.id.tv_sub);
        waitFor(() -> "回复成功".equals(toast()));
        // The reply still reaches uid 1, so the recipient does not depend on the lines having
        // loaded.
        ChatMessage sent = staff.messages.get(staff.messages.size() - 1);
        assertEquals("1", sent.uid);
        assertEquals("稍后回复您", sent.content);
    }
}
