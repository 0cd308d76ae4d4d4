/*
 * Covers the service item screens and the settings screen, each reached by tapping an entry on the
 * me tab through fromMeTab. Service lists are read from their visible row views, while the
 * server's service and staff data serve as the expected values. A row is slid open with hand-built
 * touch events, and the add screen's checkboxes are checked against which shop services the staff
 * member already has. Permission flows are finished by hand through onRequestPermissionsResult
 * after the permission is granted to the app.
 */
package com.elritia.hairdress.design.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.elritia.hairdress.design.AppTestBase;
import com.elritia.hairdress.design.R;
import com.elritia.hairdress.design.main.aty.MainDesignActivity;
import com.elritia.hairdress.design.order.fragment.PersonInfoFragment;
import com.elritia.hairdress.design.personalcenter.aty.service.AddItemActivity;
import com.elritia.hairdress.design.personalcenter.aty.setting.AboutActivity;
import com.elritia.hairdress.design.personalcenter.aty.setting.RuleActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Service items (list, slide-delete, add) and the settings screen. */
public class ServiceAndSettingTest extends AppTestBase {

    /** Logs in, opens the me tab and clicks one of its entries; returns the screen it opened. */
    private Activity fromMeTab(int entry) {
        // Every test here begins with a fresh login and main screen, so this helper is their
        // single entry point.
        loggedIn();
        MainDesignActivity main = start(MainDesignActivity.class);
        click(main, R.id.tv_tabMine);
        for (Object f : main.getSupportFragmentManager().getFragments()) {
            // Clicks the entry inside the me tab's fragment view; if no such fragment is found,
            // nothing is clicked and next() has no screen to return.
            if (f instanceof PersonInfoFragment) ((PersonInfoFragment) f).getView().findViewById(entry).performClick();
        }
        return next();
    }

    /**
     * Reads only the row views currently laid out, not the adapter, so it sees what is on screen.
     */
    private List<String> names(ListView list) {
        // Gives the list time to lay out its rows after a data change.
        idleFor(100);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) names.add(text(list.getChildAt(i), R.id.tv_serviceName));
        return names;
    }

    private static MotionEvent touch(int action, float x) {
        // Down time and event time are both 0, the y coordinate is fixed at 10 and meta state is
        // 0; only the action and x change.
        return MotionEvent.obtain(0, 0, action, x, 10, 0);
    }

    private String serviceName(String id) {
        return server.data.service(id).name;
    }

    @Test
    public void slideDeleteAndAddServices() {
        Activity items = fromMeTab(R.id.linear_fwxm);
        ListView list = items.findViewById(R.id.sdlv_service);
        waitFor(() -> list.getCount() == 5);
        // Five services in the seeded order; the first row is deleted below.
        assertEquals(List.of("洗剪吹", "精剪", "烫发", "染发", "发质护理"), names(list));

        ViewGroup row = (ViewGroup) list.getChildAt(0);
        // A horizontal move from x 300 to 100 is a leftward swipe that should reveal the row's
        // hidden buttons.
        row.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 300));
        row.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100));
        row.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100));
        // The second child of the row holds the buttons; its first button is delete.
        ViewGroup buttons = (ViewGroup) row.getChildAt(1);
        assertEquals(View.VISIBLE, buttons.getVisibility());
        buttons.getChildAt(0).performClick();
        idle();
        dialog().findViewById(R.id.tv_sure).performClick();
        waitFor(() -> "删除成功".equals(toast()));
        assertEquals(List.of("精剪", "烫发", "染发", "发质护理"), names(list));
        // The deleted row was shop service 0, so it must be gone from the staff's services.
        assertFalse(staff.services.contains(server.data.shopServices.get(0).id));

        click(items, R.id.tv_addItem);
        AddItemActivity add = (AddItemActivity) next();
        RecyclerView recycler = add.findViewById(R.id.recycler_items);
        // The add screen lists all 10 shop services.
        waitFor(() -> recycler.getAdapter().getItemCount() == 10);
        idleFor(100);
        for (int i = 0; i < 6; i++) {
            View item = recycler.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(serviceName(server.data.shopServices.get(i).id), text(item, R.id.tv_itemName));
            // Positions 1 to 4 are the staff's remaining services and come up checked; 0 was just
            // deleted and 5 was never assigned.
            assertEquals(i >= 1 && i <= 4, ((CheckBox) item.findViewById(R.id.cb_check)).isChecked());
        }
        // Checks service 5, so the add request covers the four kept services plus this one.
        recycler.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.cb_check).performClick();
        click(add, R.id.tv_addItemSure);
        waitFor(() -> "添加成功".equals(toast()));
        assertTrue(add.isFinishing());
        // Hands only the result code back; the items screen reloads its list from the server.
        shadowOf(items).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), null);
        waitFor(() -> list.getCount() == 5);
        // The new service shows up last, after the four kept ones.
        assertEquals(List.of("精剪", "烫发", "染发", "发质护理", "头皮护理"), names(list));
        assertTrue(staff.services.contains(server.data.shopServices.get(5).id));
    }

    @Test
    public void addingWithNothingCheckedIsRefused() {
        Activity items = fromMeTab(R.id.linear_fwxm);
        click(items, R.id.tv_addItem);
        AddItemActivity add = (AddItemActivity) next();
        RecyclerView recycler = add.findViewById(R.id.recycler_items);
        waitFor(() -> recycler.getAdapter().getItemCount() == 10);
        idleFor(100);
        // The staff starts with its five services on positions 0 to 4 checked, so clicking them
        // unchecks all five.
        for (int i = 0; i < 5; i++) recycler.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.cb_check).performClick();
        click(add, R.id.tv_addItemSure);
        assertEquals("请选择要添加的项目", toast());
        assertFalse(add.isFinishing());
        // The refused add leaves the server record with the same 5 services.
        assertEquals(5, staff.services.size());
    }

    @Test
    public void onlineSwitchShowsAndChangesTheState() {
        Activity settings = fromMeTab(R.id.linear_sz);
        View online = settings.findViewById(R.id.img_switch);
        // The switch is shown selected once the staff's online state has loaded from the server.
        waitFor(online::isSelected);
        online.performClick();
        waitFor(() -> "设置状态成功".equals(toast()));
        assertFalse(online.isSelected());
        // After the change the server stores the online state as "0".
        assertEquals("0", staff.online);
    }

    @Test
    public void aboutAndUserNoticeOpenTheirScreens() {
        Activity settings = fromMeTab(R.id.linear_sz);
        click(settings, R.id.tv_about);
        Activity about = next();
        assertTrue(about instanceof AboutActivity);
        assertEquals("关于我们", text(about, R.id.tv_title));
        click(settings, R.id.tv_users);
        Activity rules = next();
        assertTrue(rules instanceof RuleActivity);
        assertEquals("用户须知", text(rules, R.id.tv_name));
        assertEquals(app().getString(R.string.rules_user_knowledge), text(rules, R.id.tv_rules));
    }

    @Test
    public void hotlineAsksForCallPermissionThenCalls() {
        Activity settings = fromMeTab(R.id.linear_sz);
        click(settings, R.id.linear_call);
        // Looks up the message view under the dialog's content view.
        assertEquals("是否拨打电话?", text(dialog().findViewById(android.R.id.content), R.id.tv_message));
        dialog().findViewById(R.id.tv_sure).performClick();
        // Confirming the dialog asks for CALL_PHONE before any call is placed.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(settings).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Reuses the request code the screen asked with, so the result reaches the matching
        // branch.
        settings.onRequestPermissionsResult(shadowOf(settings).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = nextIntent();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4000000000", call.getDataString());
    }

    @Test
    @Config(qualifiers = "land")   // fewer rows on screen, so scrolled-off rows' views are reused for others
    public void addItemsKeepTheirChecksWhenRowsAreReused() {
        Activity items = fromMeTab(R.id.linear_fwxm);
        click(items, R.id.tv_addItem);
        AddItemActivity add = (AddItemActivity) next();
        RecyclerView recycler = add.findViewById(R.id.recycler_items);
        waitFor(() -> recycler.getAdapter().getItemCount() == 10);
        idleFor(100);
        // Scrolls 15 steps of 40 down and then the same 600 pixels back up, so rows leave the
        // screen and come back drawn in views that other rows used before.
        for (int dy : new int[]{40, -40}) {   // rows leave the screen and come back in other rows' views
            for (int k = 0; k < 15; k++) recycler.scrollBy(0, dy);
            idleFor(100);
        }
        // Only rows still on screen are checked: positions 0 to 4 must be checked and the rest
        // unchecked, whatever view was reused for them.
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View item = recycler.getChildAt(i);
            assertEquals(recycler.getChildAdapterPosition(item) <= 4, ((CheckBox) item.findViewById(R.id.cb_check)).isChecked());
        }
    }
}
