/*
 * Drives the staff app through a logged-in session: switching the home's tabs, changing the
 * password, losing the server token, and logging out. Each test starts with loggedIn() and then
 * walks from screen to screen. shown() finds the single visible fragment so tab checks read the
 * right view, and home() and settings() wait until server data has reached the screen before
 * returning it. The expiry and logout tests both end in assertBackAtLogin(), which checks that the
 * login screen was started, the given screens are finishing and the saved username and password
 * are empty.
 */
package com.elritia.hairdress.design.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elritia.hairdress.design.AppTestBase;
import com.elritia.hairdress.design.R;
import com.elritia.hairdress.design.db.SharepreferenceUserInfo;
import com.elritia.hairdress.design.login.aty.LoginAty;
import com.elritia.hairdress.design.login.aty.SetPasswdAty;
import com.elritia.hairdress.design.main.aty.MainDesignActivity;
import com.elritia.hairdress.design.order.fragment.HairStyleFragment;
import com.elritia.hairdress.design.order.fragment.OrderFragment;
import com.elritia.hairdress.design.order.fragment.PersonInfoFragment;
import com.elritia.hairdress.design.personalcenter.aty.ChangePasswordActivity;
import com.elritia.hairdress.design.personalcenter.aty.setting.BaseSettingActivity;

import org.junit.Test;

/** Logged in: the home's tabs, change password, login expiry and logout. */
public class SessionTest extends AppTestBase {

    /**
     * Scans every fragment in the activity's support manager and returns the visible one, or null
     * when none is visible. A second visible fragment fails the assertion, so a tab switch that
     * leaves the old tab showing is caught. The cast requires the activity to be a
     * FragmentActivity.
     */
    private Fragment shown(Activity main) {
        Fragment visible = null;
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                assertEquals(null, visible);
                visible = f;
            }
        }
        return visible;
    }

    /** The home, its orders tab loaded (shop, and order-taking not opened). */
    private Activity home() {
        Activity main = start(MainDesignActivity.class);
        // Both conditions are needed: the shop name shows the shop data has arrived, and the
        // visible notice view shows the orders tab has finished its first load.
        waitFor(() -> server.data.shopName.equals(text(main, R.id.tv_shopName))
                && main.findViewById(R.id.tv_receiveOrderNotice).getVisibility() == View.VISIBLE);
        return main;
    }

    /** Opens settings from the me tab, once the tab has loaded. */
    private Activity settings(Activity main) {
        click(main, R.id.tv_tabMine);
        // Waiting for the staff's real name makes sure the me tab has loaded before its settings
        // row is clicked; shown() is asked again on each poll, after the tab switch has taken
        // effect.
        waitFor(() -> staff.realname.equals(text(shown(main).getView(), R.id.tv_name)));
        shown(main).getView().findViewById(R.id.linear_sz).performClick();
        Activity setting = next();
        assertTrue(setting instanceof BaseSettingActivity);
        waitFor(() -> setting.findViewById(R.id.img_switch).isSelected());   // online, as the server says
        return setting;
    }

    private void waitForTimeOutDialog() {
        // The wait also requires the confirm button, so the title is read only after the dialog's
        // content has been built.
        waitFor(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.tv_sure) != null);
        assertEquals("登录过期", text(dialog().findViewById(android.R.id.content), R.id.tv_title));
    }

    private void clickDialog(int id) {
        dialog().findViewById(id).performClick();
        idle();
    }

    /** The login screen is open, every earlier screen closed and the saved login cleared. */
    private void assertBackAtLogin(Activity... open) {
        // Only the next started intent is checked, so the login screen must be the first start
        // after the confirm. Any activity that is not finishing is named in the failure message by
        // its class.
        Intent next = nextIntent();
        assertEquals(LoginAty.class.getName(), next.getComponent().getClassName());
        for (Activity a : open) assertTrue(a.getClass().getSimpleName(), a.isFinishing());
        assertEquals("", SharepreferenceUserInfo.getString(app(), "username"));
        assertEquals("", SharepreferenceUserInfo.getString(app(), "password"));
    }

    private void logIn(Activity login, String password) {
        type(login, R.id.edt_login_user, PHONE);
        type(login, R.id.edt_login_pwd, password);
        click(login, R.id.lopgin_btn_login);
    }

    /**
     * Each tab button must swap in exactly one visible fragment of its own type. The hairstyle
     * list and the me tab's name are awaited because they load after the switch.
     */
    @Test
    public void homeShowsOrdersHairstylesAndMeTabs() {
        loggedIn();
        Activity main = home();
        assertTrue(shown(main) instanceof OrderFragment);

        click(main, R.id.tv_tabHairStyle);
        assertTrue(shown(main) instanceof HairStyleFragment);
        RecyclerView hair = (RecyclerView) shown(main).getView().findViewById(R.id.recycler_hair);
        waitFor(() -> hair.getAdapter().getItemCount() > 0);

        click(main, R.id.tv_tabMine);
        assertTrue(shown(main) instanceof PersonInfoFragment);
        waitFor(() -> staff.realname.equals(text(shown(main).getView(), R.id.tv_name)));

        click(main, R.id.tv_tabOrder);
        assertTrue(shown(main) instanceof OrderFragment);
    }

    /**
     * Walks the two-step password change. The SMS code plus a wrong old password is rejected, and
     * the right old password leads on to the new-password screen. Afterwards the old password
     * fails at login and the new one opens the home.
     */
    @Test
    public void changePasswordNeedsTheCodeAndOldPasswordThenOnlyTheNewOneLogsIn() {
        loggedIn();
        Activity setting = start(BaseSettingActivity.class);
        click(setting, R.id.linear_changePassword);
        Activity change = next();
        assertTrue(change instanceof ChangePasswordActivity);
        type(change, R.id.edt_phoneNum, PHONE);
        click(change, R.id.tv_getPhoneCode);
        waitFor(() -> "验证码已发送".equals(toast()));
        // The code is read from the server's record for this phone, which exists only after the
        // request has reached the server; the toast wait guarantees that.
        String code = server.data.smsCodes.get(PHONE).code;

        type(change, R.id.edt_register_code, code);
        type(change, R.id.edt_oldLoginPassword, "654321");
        click(change, R.id.tv_next);
        waitFor(() -> "原密码错误".equals(toast()));
        type(change, R.id.edt_oldLoginPassword, PASSWORD);
        click(change, R.id.tv_next);
        waitFor(change::isFinishing);
        Activity set = next();
        assertTrue(set instanceof SetPasswdAty);

        type(set, R.id.edt_setPwd_input_pwd, "new1234");
        type(set, R.id.edt_setPwd_input_pwd_again, "new1234");
        click(set, R.id.btn_pwd_com);
        waitFor(set::isFinishing);
        assertEquals("密码修改成功", toast());
        // The server's staff record now holds the new password, which is why the later login with
        // PASSWORD is refused.
        assertEquals("new1234", staff.password);

        Activity login = start(LoginAty.class);
        logIn(login, PASSWORD);
        waitFor(() -> "用户名或密码错误".equals(toast()));
        logIn(login, "new1234");
        waitFor(login::isFinishing);
        assertEquals(MainDesignActivity.class.getName(), nextIntent().getComponent().getClassName());
    }

    /**
     * Clears every token on the server mid-session, so the next request fails and the expiry
     * dialog must finish every open screen. The second half starts the home again with the token
     * still gone, showing that the tab fragments' requests take the same expiry path.
     */
    @Test
    public void expiredLoginAsksToLogInAgainAndClosesTheOpenScreens() {
        loggedIn();
        Activity main = home();
        Activity setting = settings(main);
        click(setting, R.id.linear_changePassword);
        Activity change = next();
        server.data.tokens.clear();   // the server forgets the token
        type(change, R.id.edt_phoneNum, PHONE);
        click(change, R.id.tv_getPhoneCode);
        waitForTimeOutDialog();
        clickDialog(R.id.tv_sure);
        assertFalse(dialog().isShowing());
        assertBackAtLogin(main, setting, change);

        // the home's tabs (fragments) with the forgotten token
        SharepreferenceUserInfo.putString(app(), "username", PHONE);
        // The saved login was just cleared by the expiry, so it is written back to give the home a
        // logged-in start; the server's tokens stay cleared.
        SharepreferenceUserInfo.putString(app(), "password", PASSWORD);
        Activity home = start(MainDesignActivity.class);
        waitForTimeOutDialog();
        clickDialog(R.id.tv_sure);
        assertBackAtLogin(home);
    }

    /**
     * Logout asks for confirmation first. Confirming finishes both open screens and clears the
     * saved login, as the expiry path does.
     */
    @Test
    public void logoutFromSettingsClosesTheOpenScreens() {
        loggedIn();
        Activity main = home();
        Activity setting = settings(main);
        click(setting, R.id.tv_exit);
        assertEquals("确定退出应用吗?", text(dialog().findViewById(android.R.id.content), R.id.tv_message));

        clickDialog(R.id.tv_sure);
        assertBackAtLogin(main, setting);
    }
}
