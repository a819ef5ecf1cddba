package com.lordedex.hwas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(welcome.isFinishing());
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
        AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        consent.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean(Const.KEY_CONSENT_AGREEMENT, false));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
