package com.lordedex.hwas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.widget.EditText;

import com.lordedex.hwas.activity.LoginActivity;
import com.lordedex.hwas.activity.MainActivity;
import com.lordedex.hwas.util.Const;
import com.lordedex.hwas.util.QCosUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import hwserver.StubServer;

/** Accounts and settings, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server(0);
    }

    @After
    public void tearDown() throws Exception {
        AppRun.settle();
        server.stop();
    }

    private LoginActivity login(String phone, String password) {
        MainActivity main = AppRun.start(MainActivity.class, null);
        LoginActivity login = AppRun.next(main, LoginActivity.class);
        ((EditText) login.findViewById(R.id.etLoginName)).setText(phone);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    @Test
    public void loginKeepsTheUserAndReturnsToMain() throws Exception {
        LoginActivity login = login("13900000002", "123456");
        AppRun.await(login::isFinishing);
        AppRun.next(login, MainActivity.class);
        android.content.SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(login);
        assertEquals(2, pref.getInt(Const.KEY_USER_ID, 0));
        assertEquals(1, pref.getInt(Const.KEY_IS_TEACHER, 0));
        assertEquals("13900000002", pref.getString(Const.KEY_LOGIN_NAME, ""));
        assertTrue(QCosUtil.QCosValid);
    }

    @Test
    public void refusedLoginShowsItsMessage() throws Exception {
        LoginActivity login = login("13900000002", "wrong");
        AppRun.await(() -> ShadowDialog.getLatestDialog() != null
                && AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("密码错误"));
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(login).getInt(Const.KEY_USER_ID, 0));
    }
}
