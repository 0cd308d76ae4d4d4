/*
 * Exercises the customer side of the app without logging in. home() starts the customer home the
 * way a launcher would: it resolves the package's launcher entries and picks MainActivity. Each
 * test walks on from there. open() clicks a view and returns the screen that started. rows()
 * requires laid-out children before returning the adapter's item count, so an empty or unrendered
 * list fails at once. No test here sets up server data; the asserted counts are what the screens
 * show after starting.
 */
package com.elritia.hairdress.design.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupWindow;

import com.elritia.hairdress.design.AppTestBase;
import com.elritia.hairdress.design.R;
import com.elritia.hairdress.design.personalcenter.aty.MyReservateActivity;
import com.elritia.hairdress.design.user.dianpulist.aty.DianpuDetailAty;
import com.elritia.hairdress.design.user.dianpulist.aty.FujinDianpuAty;
import com.elritia.hairdress.design.user.faxinglist.aty.FaxingListAty;
import com.elritia.hairdress.design.user.fujinbarber.aty.FujinBarberListAty;
import com.elritia.hairdress.design.user.main.aty.MainActivity;
import com.elritia.hairdress.design.user.myperson.aty.ChangeUsernameAty;
import com.elritia.hairdress.design.user.myperson.aty.MyMsgAty;
import com.elritia.hairdress.design.user.notice.aty.NoticeAty;
import com.youth.banner.Banner;

import org.junit.Test;

/** The customer side: its home from its launcher entry, and the screens the home leads to. */
public class CustomerTest extends AppTestBase {

    /** The customer home, started as the host starts a launcher entry of this package. */
    private Activity home() throws Exception {
        // Lists every launcher activity in this package and starts only the one named
        // MainActivity, adding NEW_TASK as a launcher does. If the manifest gives it no launcher
        // entry, the loop falls through to the AssertionError.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        for (ResolveInfo info : app().getPackageManager().queryIntentActivities(main, 0)) {
            if (!info.activityInfo.name.equals(MainActivity.class.getName())) continue;
            Intent launch = new Intent(main).setClassName(info.activityInfo.packageName, info.activityInfo.name)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The class is loaded from the resolved name, so the activity started is the one the
            // manifest declares for that entry.
            return start(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch);
        }
        throw new AssertionError("no launcher entry for the customer home");
    }

    /** The screen that clicking view id on from opens. */
    private Activity open(Activity from, int id) {
        click(from, id);
        return next();
    }

    /** A list that shows rows: the adapter's count, and rows laid out on screen. */
    private int rows(Activity activity, int id) {
        RecyclerView list = (RecyclerView) activity.findViewById(id);
        // Checking laid-out children as well as the count catches a list whose adapter is filled
        // but which shows no rows.
        assertTrue(list.getChildCount() > 0);
        return list.getAdapter().getItemCount();
    }

    /**
     * Counts the banner pages and the three home strips, then checks that each "more", notice and
     * profile entry opens its own screen. Clicking the search icon starts nothing, as the null
     * nextIntent() shows.
     */
    @Test
    public void homeShowsBannerAndStripsAndLeadsToItsScreens() throws Exception {
        Activity home = home();
        assertTrue(home instanceof MainActivity);
        assertEquals(3, ((Banner) home.findViewById(R.id.main_banner)).getAdapter().getCount());
        assertEquals(5, rows(home, R.id.main_recvl));
        assertEquals(5, rows(home, R.id.main_recvl_faxing));
        assertEquals(5, rows(home, R.id.main_recvl_fjmd));

        // Every open() starts from the same home with no back click in between, so the five
        // screens are stacked on it.
        assertTrue(open(home, R.id.main_tev_more_barber) instanceof FujinBarberListAty);
        assertTrue(open(home, R.id.main_tev_more_faxing) instanceof FaxingListAty);
        assertTrue(open(home, R.id.main_tev_more_dianpu) instanceof FujinDianpuAty);
        assertTrue(open(home, R.id.main_imv_notice) instanceof NoticeAty);
        assertTrue(open(home, R.id.tev_main_to_myperson) instanceof MyMsgAty);
        click(home, R.id.main_imv_search);
        assertNull(nextIntent());
    }

    /**
     * Clicks the third shop row (adapter position 2) through its view holder. The detail shows a
     * 3-page banner and 5 rows, and its back arrow finishes only the detail, leaving the shop list
     * open.
     */
    @Test
    public void nearbyShopRowOpensTheShopDetailAndBackReturns() throws Exception {
        Activity shops = open(home(), R.id.main_tev_more_dianpu);
        assertEquals(5, rows(shops, R.id.dianpu_list_recvl));
        ((RecyclerView) shops.findViewById(R.id.dianpu_list_recvl)).findViewHolderForAdapterPosition(2).itemView.performClick();
        Activity detail = next();
        assertTrue(detail instanceof DianpuDetailAty);
        assertEquals(3, ((Banner) detail.findViewById(R.id.dianp_detail_banner)).getAdapter().getCount());
        assertEquals(5, rows(detail, R.id.dianp_detail_recvl));
        click(detail, R.id.imv_dianp_detail_back);
        assertTrue(detail.isFinishing());
        assertFalse(shops.isFinishing());
    }

    @Test
    public void hairstylesBarbersAndNoticesShowTheirListsAndGoBack() throws Exception {
        Activity home = home();
        int[][] screens = {
                {R.id.main_tev_more_faxing, R.id.faxing_list_recvl, 10, R.id.imv_faxing_list_back},
                {R.id.main_tev_more_barber, R.id.barber_list_recvl, 5, R.id.imv_barber_list_back},
                {R.id.main_imv_notice, R.id.notice_recvl, 10, R.id.imv_notice_back}};
        for (int[] s : screens) {
            // Each row of screens is {entry on the home, list on the opened screen, expected row
            // count, back button}. For example, the hairstyle list expects 10 rows and the barber
            // list 5.
            Activity screen = open(home, s[0]);
            assertEquals(s[2], rows(screen, s[1]));
            click(screen, s[3]);
            // The class name is the failure message, so a screen whose back button does not finish
            // it is named.
            assertTrue(screen.getClass().getSimpleName(), screen.isFinishing());
        }
        assertFalse(home.isFinishing());
    }

    /**
     * Opens my info from the home and checks the avatar popup: its two choice buttons only show a
     * toast and leave it open, while cancel closes it. The sex popup is then opened three times in
     * turn.
     */
    @Test
    public void myInfoPopupsAnswerTheirButtonsAndUserNameRowOpensItsScreen() throws Exception {
        Activity info = open(home(), R.id.tev_main_to_myperson);
        click(info, R.id.mymsg_imv_touxiang);
        PopupWindow pop = shadowOf(app()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        pop.getContentView().findViewById(R.id.id_btn_take_photo).performClick();
        assertEquals("拍照", toast());
        pop.getContentView().findViewById(R.id.id_btn_select).performClick();
        assertEquals("从相册中选择", toast());
        assertTrue(pop.isShowing());
        pop.getContentView().findViewById(R.id.id_btn_cancelo).performClick();
        idle();
        assertFalse(pop.isShowing());

        // the sex popup: a choice shows in the row and closes it, cancel only closes it
        int[][] choices = {{R.id.id_btn_take_man, '男'}, {R.id.id_btn_select_wom, '女'}, {R.id.id_btn_cancelo_sex, '女'}};
        // Each pair is {button in the sex popup, character expected in the row afterwards}, with
        // the character stored as an int. The cancel entry expects 女 because the choice before it
        // left 女 in the row, so cancel must change nothing.
        for (int[] c : choices) {
            click(info, R.id.tev_mymsg_sex);
            PopupWindow sex = shadowOf(app()).getLatestPopupWindow();
            assertTrue(sex.isShowing());
            sex.getContentView().findViewById(c[0]).performClick();
            idle();
            assertFalse(sex.isShowing());
            assertEquals(String.valueOf((char) c[1]), text(info, R.id.tev_mymsg_sex));
        }
        // The user name row opens its own screen, whose back arrow finishes it; my info's back
        // arrow then finishes my info.
        Activity username = open(info, R.id.rel_msg_username);
        assertTrue(username instanceof ChangeUsernameAty);
        click(username, R.id.imv_changeuser_back);
        assertTrue(username.isFinishing());
        click(info, R.id.imv_my_msg_back);
        assertTrue(info.isFinishing());
    }

    /**
     * Starts the reservations screen from an explicit intent resolved against the manifest, so the
     * test fails if the activity is not declared. The title and the 5-row list are checked before
     * back finishes it.
     */
    @Test
    public void myReservationsStartFromTheManifestEntryAndShowTheList() throws Exception {
        Intent intent = new Intent().setClassName(app().getPackageName(), MyReservateActivity.class.getName());
        ResolveInfo entry = app().getPackageManager().resolveActivity(intent, 0);
        assertNotNull(entry);
        Activity reservations = start(Class.forName(entry.activityInfo.name).asSubclass(Activity.class), intent);
        assertEquals("我的预约用户端", text(reservations, R.id.tv_title));
        assertEquals(5, rows(reservations, R.id.recycler_subscribe));
        click(reservations, R.id.img_back);
        assertTrue(reservations.isFinishing());
    }
}
