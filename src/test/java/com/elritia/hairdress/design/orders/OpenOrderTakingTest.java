/*
 * Tests the pay screen that opens order-taking, reached from the main screen's order-taking
 * notice. payScreen logs in, opens the screen, waits for the fee and stores the main activity in
 * main, which noticeShown reads, so payScreen must run first in each test. WeChat answers go
 * through the WeChat SDK's own message channel to WXPayEntryActivity, and the Alipay answer
 * through the screen's private handler. serverPaid marks the payment paid and order-taking opened
 * under the server lock before a success answer is sent.
 */
package com.elritia.hairdress.design.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.elritia.hairdress.design.AppTestBase;
import com.elritia.hairdress.design.R;
import com.elritia.hairdress.design.main.aty.MainDesignActivity;
import com.elritia.hairdress.design.personalcenter.aty.income.OpenReceiveOrderSuccessAty;
import com.elritia.hairdress.design.personalcenter.aty.income.PayReceiveOrderActivity;
import com.elritia.hairdress.design.wxapi.WXPayEntryActivity;
import com.elritia.hairdress.server.ServerData.Payment;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/** Opening order-taking from the orders tab: the fee, WeChat or Alipay, and what each answers. */
public class OpenOrderTakingTest extends AppTestBase {
    /**
     * Set by payScreen; null before it runs.
     */
    private MainDesignActivity main;

    private Activity payScreen() {
        loggedIn();
        main = start(MainDesignActivity.class);
        waitFor(() -> main.findViewById(R.id.tv_receiveOrderNotice).getVisibility() == View.VISIBLE);
        click(main, R.id.tv_receiveOrderNotice);
        Activity pay = next();
        assertTrue(pay instanceof PayReceiveOrderActivity);
        waitFor(() -> "¥199.00".equals(text(pay, R.id.tv_pay)));
        return pay;
    }

    private boolean noticeShown() {
        return main.findViewById(R.id.tv_receiveOrderNotice).getVisibility() == View.VISIBLE;
    }

    /**
     * Called before a success answer, whose handling is then expected to hide the main screen's
     * notice.
     */
    private void serverPaid(Payment p) {
        synchronized (server.data) {
            p.paid = true;
            staff.opened = true;
        }
    }

    /** WeChat answers the app through the SDK's own channel, to the app's wxapi.WXPayEntryActivity. */
    private void wechatAnswers(int errCode) {
        // The response is serialized into the bundle and addressed to WXPayEntryActivity; that
        // entry is expected to start and to be finishing at once.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app().getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://sendresp";
        args.launchMode = 0;
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        assertTrue(MMessageActV2.send(app(), args));
        Activity entry = next();
        assertTrue(entry instanceof WXPayEntryActivity);
        assertTrue(entry.isFinishing());
        idle();
    }

    private static boolean wechatLogged(String msg) {
        return ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream().anyMatch(l -> l.msg.equals(msg));
    }

    @Test
    public void withoutWechatOrOnAFailureWithoutDetailsTheUserIsTold() {
        Activity pay = payScreen();
        // No WeChat package is installed, so paying ends at a toast before the SDK logs any
        // request, and the pay screen stays open.
        click(pay, R.id.tv_sure);
        waitFor(() -> "请先安装微信".equals(toast()));
        assertFalse(wechatLogged("sendReq, req type = 5"));
        assertFalse(pay.isFinishing());

        // A 200 answer whose body only says success false still ends in the failure toast.
        server.raw.put("/v1/open-order/pay", new Object[]{200, "{\"success\":false}"});
        click(pay, R.id.tv_sure);
        waitFor(() -> "开通失败".equals(toast()));
    }

    @Test
    public void wechatGetsTheServersPaymentStaysUnpaidUntilWechatAnswersAndItsAnswerClosesTheScreen() {
        // Registering a package named com.tencent.mm with the shadow package manager makes WeChat
        // appear installed; WeChat is the preselected method.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app().getPackageManager()).installPackage(wechat);
        Activity pay = payScreen();
        assertTrue(pay.findViewById(R.id.img_chat).isSelected());
        click(pay, R.id.tv_sure);
        // Paying creates one server payment of type wechat, which stays unpaid, with the notice
        // still shown, until WeChat answers.
        waitFor(() -> staff.payments.size() == 1);
        Payment p = staff.payments.get(0);
        assertEquals("wechat", p.type);
        // the app registered with the SDK, which took the request (its checkArgs needs every field of the server's payment data)
        waitFor(() -> wechatLogged("sendReq, req type = 5"));
        assertTrue(wechatLogged("registerApp, appId = YOUR_WECHAT_APP_ID"));
        assertFalse(pay.isFinishing());
        assertFalse(p.paid);
        assertTrue(noticeShown());

        // An error answer of -1 shows the retry dialog, and cancelling it keeps the pay screen.
        wechatAnswers(-1);
        assertEquals("支付遇到问题，请重新支付", ((TextView) dialog().findViewById(R.id.tv_message)).getText().toString());
        dialog().findViewById(R.id.tv_cancel).performClick();
        assertFalse(pay.isFinishing());

        // A success answer of 0 after the server is marked paid closes the pay screen and hides
        // the main screen's notice.
        serverPaid(p);
        wechatAnswers(0);
        assertTrue(pay.isFinishing());
        waitFor(() -> !noticeShown());
    }

    @Test
    public void alipayGetsTheServersOrderFailsWithoutAlipayAndAPaidResultLeadsHome() throws Exception {
        Activity pay = payScreen();
        // Choosing Alipay moves the selection; the payment is still recorded as alipay, but
        // nothing is paid, opened or closed.
        click(pay, R.id.linear_alipay);
        assertTrue(pay.findViewById(R.id.img_pay).isSelected());
        assertFalse(pay.findViewById(R.id.img_chat).isSelected());
        click(pay, R.id.tv_sure);
        waitFor(() -> "支付失败".equals(toast()));
        Payment p = staff.payments.get(0);
        assertEquals("alipay", p.type);
        assertFalse(p.paid || staff.opened || pay.isFinishing());

        // Alipay's answer "9000" (paid) reaches the screen's handler, as the SDK's thread hands it on
        serverPaid(p);
        // Reflection reaches the private mHandler; a message with what 1 carrying the result map
        // is sent to it, and idle runs it on the main looper.
        Field f = PayReceiveOrderActivity.class.getDeclaredField("mHandler");
        f.setAccessible(true);
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "9000");
        result.put("result", "{}");
        Handler h = (Handler) f.get(pay);
        h.sendMessage(h.obtainMessage(1, result));
        idle();
        assertEquals("支付成功", toast());
        assertTrue(pay.isFinishing());
        waitFor(() -> !noticeShown());
        // The success screen follows, and its back-to-orders button starts the main screen and
        // finishes itself.
        Activity done = next();
        assertTrue(done instanceof OpenReceiveOrderSuccessAty);
        click(done, R.id.tv_backOrderMain);
        assertTrue(next() instanceof MainDesignActivity);
        assertTrue(done.isFinishing());
    }
}
