/*
 * Tests the hairstyle grid on the main screen: paging ten at a time, pull-to-refresh, load-more,
 * an unreachable server, the gallery opened from a hairstyle, and an expired login. drag sends raw
 * touch events to the refresh layout, and row forces a synchronous layout so a given position has
 * a view holder. Expected counts come from the seeded server.data.hairstyles, which some tests
 * change before reloading.
 */
package com.elritia.hairdress.design.works;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.elritia.hairdress.design.AppTestBase;
import com.elritia.hairdress.design.R;
import com.elritia.hairdress.design.main.aty.GalleryViewPagerActivity;
import com.elritia.hairdress.design.main.aty.MainDesignActivity;
import com.elritia.hairdress.server.ServerData.Hairstyle;

import org.junit.Test;

/** The hairstyles tab of the stylist's main screen and the gallery that a hairstyle opens. */
public class HairStyleTest extends AppTestBase {

    /** Drags a finger over the view from y0 to y1 (down: refresh; up at the end: load more). */
    static void drag(View v, float y0, float y1) {
        // All three events share one down time and are 50 ms apart, forming one gesture at x 100.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, y1, 0));
    }

    /** Scrolls the list to row i and lays it out; returns that row's view. */
    static View row(RecyclerView list, int i) {
        // scrollToPosition alone only asks for a layout; measuring and laying out here with the
        // list's current size makes the row's holder exist right away, since
        // findViewHolderForAdapterPosition gives null for a row not laid out.
        list.scrollToPosition(i);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /** Scrolls the list to its end and pulls up. */
    static void loadMore(RecyclerView list, View refresh) {
        // The last adapter row is brought on screen first, so the upward drag from 300 to 100
        // happens at the end of the list.
        row(list, list.getAdapter().getItemCount() - 1);
        drag(refresh, 300, 100);
    }

    private RecyclerView openTab(Activity main) {
        click(main, R.id.tv_tabHairStyle);
        return main.findViewById(R.id.recycler_hair);
    }

    @Test
    public void gridLoadsTenAPageLoadsMoreAndRefreshes() {
        loggedIn();
        Activity main = start(MainDesignActivity.class);
        RecyclerView grid = openTab(main);
        View refresh = main.findViewById(R.id.xRefreshLayout);
        waitFor(() -> grid.getAdapter().getItemCount() == 10);

        loadMore(grid, refresh);
        // The seeded data holds 14 hairstyles: a first page of 10 and a second page of 4.
        waitFor(() -> grid.getAdapter().getItemCount() == 14);

        synchronized (server.data) {
            // Keeps only 3 of the 14, so a refresh that reloads the first page shows 3.
            server.data.hairstyles.subList(0, 11).clear();
        }
        // Returns to the top so that the downward drag is a refresh rather than a scroll.
        row(grid, 0);
        drag(refresh, 100, 300);
        waitFor(() -> grid.getAdapter().getItemCount() == 3);
    }

    @Test
    public void anUnreachableServerShowsTheErrorImageAndATapOnItBringsTheGridBack() {
        loggedIn();
        Activity main = start(MainDesignActivity.class);
        // The property is set before the tab is opened, so the grid's first load uses a host whose
        // name does not resolve.
        System.setProperty("hairdress.server", "http://no-such-host.invalid");   // its name does not resolve
        // Clearing the proxy means the invalid host is not handed to the local proxy; both
        // settings are restored before the retry.
        System.clearProperty("http.proxyHost");
        RecyclerView grid = openTab(main);
        View refresh = main.findViewById(R.id.xRefreshLayout);
        View error = main.findViewById(R.id.img_loadError);
        // A failed load hides the refresh layout and shows the error image instead.
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, refresh.getVisibility());

        System.setProperty("hairdress.server", "http://127.0.0.1:" + server.port());
        System.setProperty("http.proxyHost", "127.0.0.1");
        // A tap on the error image retries with the restored address.
        error.performClick();
        waitFor(() -> grid.getAdapter().getItemCount() == 10);
        assertEquals(View.VISIBLE, refresh.getVisibility());
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void aHairstyleOpensItsPicturesInTheGallery() {
        loggedIn();
        Activity main = start(MainDesignActivity.class);
        RecyclerView grid = openTab(main);
        waitFor(() -> grid.getAdapter().getItemCount() == 10);
        Hairstyle h = server.data.hairstyles.get(2);
        // Added after the grid has loaded; the expected count of 4 includes it only if the
        // pictures are fetched when the gallery opens.
        h.pictures.add("/seed/hairstyle/extra.png");

        row(grid, 2).performClick();
        Activity gallery = next();
        assertTrue(gallery instanceof GalleryViewPagerActivity);
        assertEquals(h.name, text(gallery, R.id.tv_title));
        ViewPager pager = gallery.findViewById(R.id.vp_gallery);
        waitFor(() -> pager.getAdapter().getCount() == 4);
    }

    @Test
    public void lastFullPageEndsWithAToastAndAnExpiredLoginAsksToLogInAgain() {
        // Six more on top of the 14 seeded ones give 20, exactly two full pages.
        for (int i = 0; i < 6; i++) {
            Hairstyle h = new Hairstyle();
            h.id = "h" + i;
            h.name = "发型" + i;
            h.cover = "/seed/hairstyle/h" + i + ".png";
            server.data.hairstyles.add(h);
        }
        loggedIn();
        Activity main = start(MainDesignActivity.class);
        RecyclerView grid = openTab(main);
        View refresh = main.findViewById(R.id.xRefreshLayout);
        waitFor(() -> grid.getAdapter().getItemCount() == 10);
        loadMore(grid, refresh);
        // The second page is full, so the next load-more still asks the server.
        waitFor(() -> grid.getAdapter().getItemCount() == 20);
        loadMore(grid, refresh);
        // The third page is empty, so only the toast appears and the count stays at 20.
        waitFor(() -> "暂无更多发型可加载".equals(toast()));
        assertEquals(20, grid.getAdapter().getItemCount());

        synchronized (server.data) {
            server.data.tokens.clear();
        }
        // With the tokens cleared, refreshing from the top must bring up the expired-login dialog.
        row(grid, 0);
        drag(refresh, 100, 300);
        waitFor(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.tv_message) != null);
        assertEquals("个人登录信息已过期，请重新登入", ((TextView) dialog().findViewById(R.id.tv_message)).getText().toString());
    }
}
