/*
 * Drives app start-up under Robolectric: the splash screen's timed hand-off, the first-run consent
 * dialog on MainActivity, and reaching the tab bar after logging in. welcome() builds
 * WelcomeActivity, moves the main looper's clock ahead five seconds and returns the intent the
 * splash started. The consent tests feed that intent into a fresh MainActivity. Tests that log in
 * take a StubServer from AppRun.server() and stop it after AppRun.settle().
 */
package com.lordedex.hwas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.RadioGroup;

import com.lordedex.hwas.activity.LoginActivity;
import com.lordedex.hwas.activity.MainActivity;
import com.lordedex.hwas.activity.WelcomeActivity;
import com.lordedex.hwas.util.Const;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import hwserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Runs the splash screen's clock and returns the intent it starts. */
    static Intent welcome() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // With a duration, idleMainLooper moves the clock ahead and runs what falls due, so the
        // splash must start its next screen and finish within five seconds or the isFinishing
        // check fails.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(welcome.isFinishing());
        // getNextStartedActivity removes the intent from the shadow's queue, so a second call
        // would not see it again.
        return shadowOf(welcome).getNextStartedActivity();
    }

    @Test
    public void startReachesMainWithTabBar() throws Exception {
        StubServer server = AppRun.server();
        MainActivity main = AppRun.logIn(AppRun.launch(), "13900000001");
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.rgTabs);
        assertEquals(5, tabs.getChildCount());
        assertEquals(R.id.rbTabHome, tabs.getCheckedRadioButtonId());
        AppRun.settle();
        server.stop();
    }

    @Test
    public void consentIsAskedOnceThenLoginOpensWithoutUser() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, welcome()).setup().get();
        // The cast expects the support-library AlertDialog; getLatestDialog returns whichever
        // dialog was shown last.
        AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        consent.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // With 0 as the default, a missing key fails the check, so the accept click must have
        // stored 1.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(main).getInt(Const.KEY_APP_HAS_RUN, 0));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    /** The consent outlives a logout: log in, log out, start the app again and log in, and no consent is asked. */
    @Test
    public void consentIsNotAskedAgainAfterLogout() throws Exception {
        StubServer server = AppRun.server();
        MainActivity main = AppRun.logIn(AppRun.launch(), "13900000001");
        main.logoutApp();
        Dialog before = ShadowDialog.getLatestDialog();
        MainActivity again = Robolectric.buildActivity(MainActivity.class, welcome()).setup().get();
        // assertSame on the latest dialog catches any new dialog shown while the second
        // MainActivity starts, not only the consent.
        assertSame(before, ShadowDialog.getLatestDialog());
        MainActivity home = AppRun.logIn(again, "13900000001");
        // Eleven rows in the module grid show that the second login reached the home page.
        AppRun.await(() -> HomeTest.count(home.getWindow().getDecorView(), R.id.rvModules) == 11);
        AppRun.settle();
        server.stop();
    }
}
