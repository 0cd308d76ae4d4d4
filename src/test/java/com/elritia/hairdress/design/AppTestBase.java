package com.elritia.hairdress.design;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import com.elritia.hairdress.design.db.SharepreferenceUserInfo;
import com.elritia.hairdress.server.ServerData;
import com.elritia.hairdress.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric against a fresh server stand-in; the app's HTTP reaches it through
 * the setting hairdress.server, its pictures through the JVM's HTTP proxy properties.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    public static final String PHONE = "13800138000";
    public static final String PASSWORD = "123456";
    protected StubServer server;
    protected ServerData.Staff staff;

    @Before
    public void startServer() {
        server = StubServer.start(0);
        staff = server.data.staff(PHONE);
        System.setProperty("hairdress.server", "http://127.0.0.1:" + server.port());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        try {   // FileProvider keeps the roots of its first use, and each test has new storage
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @After
    public void stopServer() {
        System.clearProperty("hairdress.server");
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The stylist is logged in: a saved login and a token that the server knows. */
    protected void loggedIn() {
        synchronized (server.data) {
            server.data.tokens.put("test-token", staff);
        }
        SharepreferenceUserInfo.putString(app(), "token", "test-token");
        SharepreferenceUserInfo.putString(app(), "username", PHONE);
        SharepreferenceUserInfo.putString(app(), "password", PASSWORD);
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(app(), type));
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The activity that the app started last, created and shown, or null. */
    protected Activity next() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        if (intent == null) return null;
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return start(type, intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The intent that the app started last (not run), or null. */
    protected Intent nextIntent() {
        return shadowOf(app()).getNextStartedActivity();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds (the server answers on other threads). */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.nanoTime() + 10_000_000_000L;
        while (true) {
            idle();
            RuntimeException last = null;
            try {
                if (condition.getAsBoolean()) return;
            } catch (RuntimeException e) {   // the screen is not there yet
                last = e;
            }
            if (System.nanoTime() > end) throw new AssertionError("timed out", last);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Hands a finished activity's result to the activity that started it with startActivityForResult. */
    protected void finishInto(Activity child, Activity parent) {
        if (!child.isFinishing()) throw new AssertionError(child.getClass().getSimpleName() + " did not finish");
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }
}
