/*
 * Covers the staff income pages: balance and paged ledger, withdrawing to Alipay or WeChat, a
 * withdrawal's detail, the payout-day rule and an expired login. Tests edit the staff record under
 * the server.data lock, then reach the income page through the me tab via incomePage(). That
 * helper waits until ledger rows and a ¥ balance are shown. row() scrolls a position into view
 * before reading its holder. drag() sends a down/move/up gesture to the refresh layout, and
 * password() fills and confirms the password dialog a withdrawal raises.
 */
package com.elritia.hairdress.design.income;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elritia.hairdress.design.AppTestBase;
import com.elritia.hairdress.design.R;
import com.elritia.hairdress.design.db.SharepreferenceUserInfo;
import com.elritia.hairdress.design.main.aty.MainDesignActivity;
import com.elritia.hairdress.design.personalcenter.aty.income.CashActivity;
import com.elritia.hairdress.design.personalcenter.aty.income.CashDetailActivity;
import com.elritia.hairdress.design.personalcenter.aty.income.CashToChatActivity;
import com.elritia.hairdress.design.personalcenter.aty.income.CashToPayActivity;
import com.elritia.hairdress.design.personalcenter.aty.income.IncomeOfMyActivity;
import com.elritia.hairdress.server.ServerData;
import com.elritia.hairdress.server.ServerData.LedgerRow;
import com.elritia.hairdress.server.ServerData.Withdrawal;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

/** My income, withdrawing to Alipay / WeChat, a withdrawal's detail; entry: the me tab's 我的收入. */
public class IncomeTest extends AppTestBase {

    private Activity incomePage() {
        loggedIn();
        Activity main = start(MainDesignActivity.class);
        click(main, R.id.tv_tabMine);
        click(main, R.id.linear_wdsr);
        Activity income = next();
        assertTrue(income instanceof IncomeOfMyActivity);
        // Waiting on both the ledger rows and the ¥ prefix makes sure the list and the balance are
        // both filled before a test reads either.
        waitFor(() -> rows(income) > 0 && text(income, R.id.tv_balance).startsWith("¥"));
        return income;
    }

    private static int rows(Activity a) {
        return ((RecyclerView) a.findViewById(R.id.recycler_billDetail)).getAdapter().getItemCount();
    }

    private View row(Activity a, int pos) {
        RecyclerView rv = a.findViewById(R.id.recycler_billDetail);
        // A holder exists only once its row is laid out, so the list is scrolled and given 100 ms
        // before findViewHolderForAdapterPosition is asked.
        rv.scrollToPosition(pos);
        idleFor(100);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    private void drag(View v, float fromY, float toY) {
        // All three events share the down time t, which makes them one gesture. A toY above fromY
        // (smaller y) pulls up to load more; a larger toY pulls down to refresh.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, toY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, toY, 0));
        idle();
    }

    private void password(String pwd) {
        // The dialog is fetched once so the text and the click reach the same dialog; idle() then
        // lets the request started by the confirm run.
        Dialog d = dialog();
        ((TextView) d.findViewById(R.id.edt_input)).setText(pwd);
        d.findViewById(R.id.tv_sure).performClick();
        idle();
    }

    private Activity cashPage(Activity income) {
        click(income, R.id.tv_cash);
        Activity cash = next();
        assertTrue(cash instanceof CashActivity);
        return cash;
    }

    private void waitStarted() {
        // The detail screen opens only after the withdrawal request is answered, so this waits
        // until any activity start is queued.
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
    }

    /**
     * Replaces the ledger with 12 rows of 10 to 21 on the previous 12 days plus 88 today. The
     * balance is then 186 + 88 = 274.00 and today's income 88.00. The first page holds 10 rows,
     * newest first. Pulling up at row 9 loads the last 3, which makes row 12 the oldest, 订单收入 11.
     */
    @Test
    public void myIncomeShowsBalanceTodayAndThePagedLedger() {
        synchronized (server.data) {
            staff.ledger.clear();
            for (int i = 0; i < 12; i++) {
                // Row i is dated 3600 seconds into the day i+1 days back, with amount 10+i. For
                // example, i=0 is yesterday at 10.00 and i=11 is twelve days back at 21.00.
                staff.ledger.add(new LedgerRow(server.data.nextId(), ServerData.dayStart(-1 - i) + 3600, ServerData.money(10 + i), "订单收入 " + i, 10, 0));
            }
            staff.ledger.add(new LedgerRow(server.data.nextId(), ServerData.dayStart(0), ServerData.money(88), "订单收入 今日", 10, 0));
        }
        Activity income = incomePage();
        assertEquals("¥ 274.00", text(income, R.id.tv_balance));
        assertEquals("¥ 88.00", text(income, R.id.tv_todayIncome));
        assertEquals(10, rows(income));
        View first = row(income, 0);
        assertEquals("+ ¥88.00", text(first, R.id.tv_amount));
        assertEquals("订单收入 今日", text(first, R.id.tv_detail));
        // Server times are in seconds, hence the multiplication by 1000 before formatting.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(ServerData.dayStart(0) * 1000)), text(first, R.id.tv_time));

        row(income, 9);
        drag(income.findViewById(R.id.xRefreshLayout), 300, 100);
        waitFor(() -> rows(income) == 13);
        assertEquals("订单收入 11", text(row(income, 12), R.id.tv_detail));

        Activity cash = cashPage(income);
        // The cash page offers the same 274.00 as the withdrawable amount.
        assertEquals("274.00", text(cash, R.id.tv_money));

        // a refresh that finds no records empties the shown list
        synchronized (server.data) {
            staff.ledger.clear();
        }
        // Scrolling back to the top first makes the downward drag a refresh rather than a scroll.
        row(income, 0);
        drag(income.findViewById(R.id.xRefreshLayout), 100, 400);
        waitFor(() -> "暂无相关记录".equals(toast()));
        idleFor(100);
        // Child count rather than adapter count is checked, so the rows must really have left the
        // screen.
        assertEquals(0, ((RecyclerView) income.findViewById(R.id.recycler_billDetail)).getChildCount());
    }

    /**
     * Checks the amount rules on the cash page (empty, above the balance, a lone point), then
     * withdraws 100 to Alipay with the login password. The server records a withdrawal of type 20
     * and status 20, and the detail shows it in progress. 完成 then backs out through pay and cash
     * to the income page. There the balance has dropped by exactly 100 and the newest row is the
     * -100.
     */
    @Test
    public void withdrawToAlipayRecordsItAndReturnsToTheNewBalance() {
        Activity income = incomePage();
        String before = ServerData.balance(staff).toPlainString();
        Activity cash = cashPage(income);
        assertEquals(before, text(cash, R.id.tv_money));
        click(cash, R.id.tv_sure);
        assertEquals("请填写要提现的金额", toast());
        // The balance plus 1 is always above what can be withdrawn; for example, 275.00 for a
        // 274.00 balance.
        type(cash, R.id.edt_cash, ServerData.balance(staff).add(ServerData.money(1)).toPlainString());
        click(cash, R.id.tv_sure);
        assertEquals("提现金额不能大于可提现金额", toast());
        assertNull(nextIntent());
        // "1." with the digit deleted leaves a lone point, which is no amount
        EditText amount = cash.findViewById(R.id.edt_cash);
        amount.setText("1.");
        amount.getText().delete(0, 1);
        assertEquals(".", amount.getText().toString());
        click(cash, R.id.tv_sure);
        assertEquals("请填写要提现的金额", toast());
        assertNull(nextIntent());

        type(cash, R.id.edt_cash, "100");
        click(cash, R.id.tv_sure);
        Activity pay = next();
        assertTrue(pay instanceof CashToPayActivity);
        // The payee name and Alipay account come prefilled from the staff record. The account is
        // then replaced, so the recorded username proves the edited field was sent.
        assertEquals("林晓", text(pay, R.id.edt_payName));
        assertEquals(staff.alipayUsername, text(pay, R.id.edt_payNumer));
        type(pay, R.id.edt_payNumer, "lin@example.com");
        click(pay, R.id.tv_sure);
        password(PASSWORD);
        waitStarted();
        Activity detail = next();
        assertTrue(detail instanceof CashDetailActivity);
        waitFor(() -> text(detail, R.id.tv_amount).equals("¥ 100.00"));
        assertEquals("支付宝", text(detail, R.id.tv_cashType));
        assertEquals("提现中", text(detail, R.id.tv_cashStatus));
        Withdrawal w = staff.withdrawals.get(staff.withdrawals.size() - 1);
        // One joined string compares amount, type, status, username and real name at once, so a
        // failure shows all five.
        assertEquals("100.00 20 20 lin@example.com 林晓", w.amount + " " + w.type + " " + w.status + " " + w.username + " " + w.realname);

        assertEquals("完成", text(detail, R.id.tv_right));
        click(detail, R.id.tv_right);
        // The screens are unwound in stack order, from detail to pay to cash to income.
        finishInto(detail, pay);
        finishInto(pay, cash);
        finishInto(cash, income);
        String after = ServerData.balance(staff).toPlainString();
        waitFor(() -> text(income, R.id.tv_balance).equals("¥ " + after));
        // BigDecimal subtraction keeps the two-decimal scale, so before minus 100.00 can be
        // compared as text with after.
        assertEquals(new java.math.BigDecimal(before).subtract(ServerData.money(100)).toPlainString(), after);
        waitFor(() -> "- ¥100.00".equals(text(row(income, 0), R.id.tv_amount)));
    }

    /**
     * Without a name no password dialog appears, and a wrong login password adds no withdrawal.
     * The right password records a type-10 withdrawal of 50.00 with status 20.
     */
    @Test
    public void withdrawToWechatNeedsANameAndTheLoginPassword() {
        Activity cash = cashPage(incomePage());
        click(cash, R.id.img_chat);
        type(cash, R.id.edt_cash, "50");
        click(cash, R.id.tv_sure);
        Activity chat = next();
        assertTrue(chat instanceof CashToChatActivity);
        Dialog before = dialog();
        click(chat, R.id.tv_sure);
        assertEquals("请输入名字", toast());
        // The dialog is the same object as before the click, which shows the name check stops
        // before any new dialog is shown.
        assertTrue(dialog() == before);

        type(chat, R.id.edt_name, "林晓");
        int count = staff.withdrawals.size();
        click(chat, R.id.tv_sure);
        password("654321");
        waitFor(() -> "登录密码错误".equals(toast()));
        assertEquals(count, staff.withdrawals.size());

        click(chat, R.id.tv_sure);
        password(PASSWORD);
        waitStarted();
        Activity detail = next();
        assertTrue(detail instanceof CashDetailActivity);
        waitFor(() -> text(detail, R.id.tv_cashType).equals("微信"));
        assertEquals("¥ 50.00", text(detail, R.id.tv_amount));
        Withdrawal w = staff.withdrawals.get(count);
        assertEquals("50.00 10 20 林晓", w.amount + " " + w.type + " " + w.status + " " + w.realname);
    }

    /**
     * Builds a ledger with an order income a day before t and a 120.00 withdrawal at t that refers
     * to a withdrawal record by id. Only the withdrawal row opens a detail. The record's type 10
     * and status 10 show as 微信 and 提现成功, with apply and handled times t and t+3600.
     */
    @Test
    public void aWithdrawalLineOpensItsDetail() {
        long t = ServerData.now() - 7200;
        synchronized (server.data) {
            staff.ledger.clear();
            staff.ledger.add(new LedgerRow(server.data.nextId(), t - 86400, ServerData.money(300), "订单收入", 10, 0));
            Withdrawal w = new Withdrawal();
            w.id = server.data.nextId(); w.type = 10; w.status = 10; w.amount = ServerData.money(120);
            w.createdAt = t; w.updatedAt = t + 3600;
            staff.withdrawals.add(w);
            // The withdrawal row is newer than the income row, so it sits at position 0. It
            // carries type 20 and the record's id parsed to an int, and its amount is negated.
            staff.ledger.add(new LedgerRow(server.data.nextId(), t, w.amount.negate(), "提现", 20, Integer.parseInt(w.id)));
        }
        Activity income = incomePage();
        // Row 1 is the order income, and clicking it starts nothing.
        row(income, 1).performClick();
        assertNull(nextIntent());
        row(income, 0).performClick();
        Activity detail = next();
        assertTrue(detail instanceof CashDetailActivity);
        waitFor(() -> text(detail, R.id.tv_amount).equals("¥ 120.00"));
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        assertEquals("微信", text(detail, R.id.tv_cashType));
        assertEquals(f.format(new Date(t * 1000)), text(detail, R.id.tv_applyTime));
        assertEquals(f.format(new Date((t + 3600) * 1000)), text(detail, R.id.tv_handlerTime));
        assertEquals("提现成功", text(detail, R.id.tv_cashStatus));
        assertEquals("通过", text(detail, R.id.tv_handlerStatus));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.img_back).getVisibility());
        // A finished withdrawal shows the back arrow and hides 完成, unlike the detail opened right
        // after withdrawing.
        assertTrue(detail.findViewById(R.id.tv_right).getVisibility() != View.VISIBLE);
    }

    /** The payout rule, on today's weekday / day of the month (the client reads the real clock). */
    @Test
    public void thePayoutRuleAllowsOnlyTheSetDay() {
        loggedIn();
        java.time.LocalDate today = java.time.LocalDate.now();
        // getValue() runs from 1 (Monday) to 7 (Sunday), so value % 7 + 1 is the next weekday,
        // wrapping Sunday 7 to Monday 1; for example, Wednesday 3 gives 4.
        int otherWeekday = today.getDayOfWeek().getValue() % 7 + 1;
        String[] names = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
        // Each case is {deposit type, deposit date, deposit flag, expected dialog text or null}.
        // Only type 2 on today's date with the flag set opens the cash page. day % 28 + 1 stays
        // within 1..28, so the other date is always a real day that is not today: the 28th gives
        // 1, the 15th gives 16 and the 31st gives 4.
        Object[][] cases = {{1, otherWeekday, true, "每" + names[otherWeekday - 1] + "为提现时间"},
                {1, today.getDayOfWeek().getValue(), false, "每" + names[today.getDayOfWeek().getValue() - 1] + "为提现时间"},
                {2, today.getDayOfMonth() % 28 + 1, true, "每月" + (today.getDayOfMonth() % 28 + 1) + "号为提现时间"},
                {2, today.getDayOfMonth(), true, null}};
        for (Object[] c : cases) {
            synchronized (server.data) {
                staff.depositType = (Integer) c[0];
                staff.depositDate = (Integer) c[1];
                staff.depositFlag = (Boolean) c[2];
            }
            // A fresh income screen is started for each case so it reads the rule just written.
            Activity income = start(IncomeOfMyActivity.class);
            waitFor(() -> text(income, R.id.tv_balance).startsWith("¥"));
            click(income, R.id.tv_cash);
            if (c[3] == null) {
                assertTrue(next() instanceof CashActivity);
            } else {
                assertNull(nextIntent());
                assertEquals(c[3], ((TextView) dialog().findViewById(R.id.tv_content)).getText().toString());
            }
        }
    }

    @Test
    public void anExpiredLoginAsksToLogInAgain() {
        // Saves the token "expired" without logging in. Starting the income page then raises the
        // relogin message dialog.
        SharepreferenceUserInfo.putString(app(), "token", "expired");
        start(IncomeOfMyActivity.class);
        waitFor(() -> dialog() != null && dialog().findViewById(R.id.tv_message) != null);
        assertEquals("个人登录信息已过期，请重新登入", ((TextView) dialog().findViewById(R.id.tv_message)).getText().toString());
    }
}
