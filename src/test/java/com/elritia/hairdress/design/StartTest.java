/*
 * Starts the app from its launcher intent on a fresh install and follows it screen by screen. It
 * resolves the launcher activity from the package manager, checks that it is the splash, and waits
 * for the countdown text. It then runs 2 s of looper time and starts each activity that the app
 * launched, through the guide's last page, to the login screen. Each screen's name is printed.
 */
package com.elritia.hairdress.design;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.elritia.hairdress.design.guide.aty.GuideActivity;
import com.elritia.hairdress.design.guide.aty.SplashActivity;
import com.elritia.hairdress.design.login.aty.LoginAty;

import org.junit.Test;

/**
 * The start, as the host does it: the launcher activity from the manifest, on a new install.
 * `mvn -B test -Dtest=StartTest` prints where it gets to.
 */
public class StartTest extends AppTestBase {

    @Test
    public void newInstallGoesFromTheSplashThroughTheGuideToTheLoginScreen() throws Exception {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity splash = start(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
        System.out.println("start: " + splash.getClass().getSimpleName());
        assertTrue(splash instanceof SplashActivity);
        // A countdown text ending in "s" shows that the splash's timer is running before the 2 s
        // are run.
        waitFor(() -> text(splash, R.id.splash_tev_time).endsWith("s"));   // the countdown shows
        idleFor(2000);

        // next() both takes the intent the splash started and starts that activity, so the guide
        // can be driven.
        Activity guide = next();
        System.out.println("start: " + guide.getClass().getSimpleName());
        assertTrue(guide instanceof GuideActivity);
        ((ViewPager) guide.findViewById(R.id.vp_guide)).setCurrentItem(2);
        click(guide, R.id.tv_experience);

        Activity login = next();
        System.out.println("start: " + login.getClass().getSimpleName());
        assertTrue(login instanceof LoginAty);
    }
}
