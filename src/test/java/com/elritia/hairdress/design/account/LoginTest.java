/*
 * Covers login against the per-test server from AppTestBase. The splash chooses guide, login
 * screen or home from saved state and the server's answer. The tests also cover the login screen's
 * field checks, the agreement page, and the SMS-code password reset that ends in a fresh login.
 * Screens the app opens are either checked only by the class named in their intent or started with
 * next() to drive further. Server state such as tokens, SMS codes, the staff password and canned
 * raw answers is read or set directly.
 */
package com.elritia.hairdress.design.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.elritia.hairdress.design.AppTestBase;
import com.elritia.hairdress.design.R;
import com.elritia.hairdress.design.db.SharepreferenceUserInfo;
import com.elritia.hairdress.design.guide.aty.GuideActivity;
import com.elritia.hairdress.design.guide.aty.SplashActivity;
import com.elritia.hairdress.design.login.aty.ForgetPwdAty;
import com.elritia.hairdress.design.login.aty.LoginAty;
import com.elritia.hairdress.design.login.aty.SetPasswdAty;
import com.elritia.hairdress.design.login.aty.WebViewActivity;
import com.elritia.hairdress.design.main.aty.MainDesignActivity;

import org.junit.Test;

/** Start, auto-login, login, agreement and forgotten password, from the launcher and the login screen. */
public class LoginTest extends AppTestBase {

    private String saved(String key) {
        return SharepreferenceUserInfo.getString(app(), key);
    }

    /** Launches the splash and lets its 2 s pass; returns the screen it opens, not yet started. */
    private Intent splash() {
        // Each call starts a new splash, so one test can replay several app starts with different
        // saved state.
        start(SplashActivity.class);
        idleFor(2000);
        return waitNextIntent();
    }

    private Intent waitNextIntent() {
        // The one-element array lets the lambda keep the intent it saw, because
        // getNextStartedActivity removes the intent from the queue and cannot return it again.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextIntent()) != null);
        return next[0];
    }

    private void assertOpens(Class<?> type, Intent intent) {
        // Compares only the class name in the intent; the activity itself is not started.
        assertEquals(type.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void guideOnlyOnFirstStartThenAutoLoginOrLoginScreen() {
        // On the first start the guide has not been seen, so the splash opens it.
        Intent toGuide = splash();
        assertOpens(GuideActivity.class, toGuide);
        Activity guide = start(GuideActivity.class, toGuide);
        ((ViewPager) guide.findViewById(R.id.vp_guide)).setCurrentItem(2);
        click(guide, R.id.tv_experience);
        // Taking this intent here keeps it from being returned in place of the next splash()
        // call's intent.
        assertOpens(LoginAty.class, nextIntent());
        // next start: no guide; no saved login -> the login screen
        assertOpens(LoginAty.class, splash());

        // saved login: the splash logs in and opens the home
        SharepreferenceUserInfo.putString(app(), "username", PHONE);
        SharepreferenceUserInfo.putString(app(), "password", PASSWORD);
        // With both username and password saved, the splash logs in by itself and opens the home
        // screen.
        assertOpens(MainDesignActivity.class, splash());
        // Identity check: the token that the app saved must map to this test's own staff object.
        assertTrue(server.data.tokens.get(saved("token")) == staff);

        // any other answer (here a server error): the login screen, the saved login kept
        server.raw.put("/v1/user/login", new Object[]{500, "error"});
        // With the canned error answer on the login path, the splash falls back to the login
        // screen but keeps the saved username.
        assertOpens(LoginAty.class, splash());
        assertEquals(PHONE, saved("username"));
        // Clearing the canned answers lets later logins reach the normal handler again.
        server.raw.clear();

        // a saved password that the server refuses: its message, the saved login cleared, the login screen
        SharepreferenceUserInfo.putString(app(), "password", "000000");
        // The server refuses "000000" because the staff password is PASSWORD, so the splash shows
        // the server's message and empties both saved fields.
        assertOpens(LoginAty.class, splash());
        assertEquals("用户名或密码错误", toast());
        assertEquals("", saved("username"));
        assertEquals("", saved("password"));

        // skipping the wait: the login screen once, and the splash closes
        Activity skipped = start(SplashActivity.class);
        click(skipped, R.id.tologin);
        // The 2 s timer still runs after the skip click, and the null check below confirms that it
        // opens no second login screen.
        idleFor(2000);
        assertOpens(LoginAty.class, nextIntent());
        assertNull(nextIntent());
        assertTrue(skipped.isFinishing());
    }

    @Test
    public void loginChecksItsFieldsAndTheServerAnswer() {
        Activity login = start(LoginAty.class);
        // With both fields empty, the user-name check fires first.
        click(login, R.id.lopgin_btn_login);
        assertEquals("用户名不能为空！", toast());
        type(login, R.id.edt_login_user, PHONE);
        click(login, R.id.lopgin_btn_login);
        assertEquals("密码不能为空！", toast());
        assertNull(dialog());   // nothing sent: no "登录中..." progress

        type(login, R.id.edt_login_pwd, "654321");
        // A wrong password does reach the server; the answer comes on another thread, so waitFor
        // polls for its toast, and afterwards no token exists.
        click(login, R.id.lopgin_btn_login);
        waitFor(() -> "用户名或密码错误".equals(toast()));
        assertTrue(server.data.tokens.isEmpty());

        type(login, R.id.edt_login_pwd, PASSWORD);
        click(login, R.id.lopgin_btn_login);
        // A successful login finishes the login screen and saves the token, the username and the
        // password.
        assertOpens(MainDesignActivity.class, waitNextIntent());
        assertTrue(login.isFinishing());
        assertTrue(server.data.tokens.get(saved("token")) == staff);
        assertEquals(PHONE, saved("username"));
        assertEquals(PASSWORD, saved("password"));
    }

    @Test
    public void agreementLinkOpensItsPage() {
        Activity login = start(LoginAty.class);
        click(login, R.id.lay_agreeMent);
        Activity web = next();
        assertTrue(web instanceof WebViewActivity);
        assertEquals("注册协议", text(web, R.id.tv_title));
        // The WebView shadow records the last URL that was loaded, so the test checks the address
        // rather than the page content.
        assertEquals("http://api.hairsalon.example/v1/default/index",
                shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void forgottenPasswordIsResetBySmsCodeAndThenLogsIn() {
        Activity login = start(LoginAty.class);
        click(login, R.id.tev_login_to_for_getpwd);
        Activity forget = next();
        assertTrue(forget instanceof ForgetPwdAty);
        click(forget, R.id.tev_forget_get_pwd);
        assertEquals("请输入手机号码", toast());
        type(forget, R.id.edt_phone, PHONE);
        click(forget, R.id.tev_forget_get_pwd);
        waitFor(() -> "验证码已发送".equals(toast()));
        // The code is read from the server's data instead of from a message.
        String code = server.data.smsCodes.get(PHONE).code;

        // The typed code always differs from the issued one, so the wrong-code path is taken.
        type(forget, R.id.edt_forget_pwd, code.equals("000000") ? "000001" : "000000");
        click(forget, R.id.btn_forget_next);
        waitFor(() -> "验证码错误".equals(toast()));
        type(forget, R.id.edt_forget_pwd, code);
        click(forget, R.id.btn_forget_next);
        waitFor(() -> "验证成功".equals(toast()));
        Activity set = next();
        assertTrue(set instanceof SetPasswdAty);
        assertTrue(forget.isFinishing());

        type(set, R.id.edt_setPwd_input_pwd, "abc12");
        type(set, R.id.edt_setPwd_input_pwd_again, "abc123");
        click(set, R.id.btn_pwd_com);
        // "abc12" against "abc123" gives the mismatch toast although "abc12" is too short, so the
        // match check runs before the format check.
        assertEquals("前后两次密码不一致", toast());
        type(set, R.id.edt_setPwd_input_pwd, "abc12");
        type(set, R.id.edt_setPwd_input_pwd_again, "abc12");
        click(set, R.id.btn_pwd_com);
        assertEquals("密码为6~16为数字/字母/常用字符组合", toast());
        type(set, R.id.edt_setPwd_input_pwd, "abc123");
        type(set, R.id.edt_setPwd_input_pwd_again, "abc123");
        click(set, R.id.btn_pwd_com);
        // Saving the password goes to the server, so the test waits for the screen to close before
        // it checks the toast and the staff's stored password.
        waitFor(set::isFinishing);
        assertEquals("密码设置成功", toast());
        assertEquals("abc123", staff.password);

        // The original login screen is still open, and logging in there with the new password
        // confirms the change on the server.
        type(login, R.id.edt_login_user, PHONE);
        type(login, R.id.edt_login_pwd, "abc123");
        click(login, R.id.lopgin_btn_login);
        assertOpens(MainDesignActivity.class, waitNextIntent());
    }
}
