/*
 * Robolectric tests that drive the account and settings screens end to end against a StubServer
 * created per test. Each test clicks through real activities, follows started screens with
 * AppRun.next, and waits with AppRun.await for replies that arrive in the background. Results from
 * child screens are handed back by hand with returnResult, since Robolectric does not deliver
 * setResult to the caller by itself. Checks cover both what the widgets show and the rows in the
 * server's tables. Judging by the assertions, the first seeded login gives user id 1 and the
 * second gives id 2 with the teacher flag set.
 */
package com.lordedex.hwas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lordedex.hwas.activity.AboutActivity;
import com.lordedex.hwas.activity.ConfigActivity;
import com.lordedex.hwas.activity.ForgetPassActivity;
import com.lordedex.hwas.activity.LocationActivity;
import com.lordedex.hwas.activity.LoginActivity;
import com.lordedex.hwas.activity.MainActivity;
import com.lordedex.hwas.activity.PrivacyActivity;
import com.lordedex.hwas.activity.RegisterActivity;
import com.lordedex.hwas.activity.UnregisterActivity;
import com.lordedex.hwas.activity.UserEditActivity;
import com.lordedex.hwas.activity.UserFeedbackActivity;
import com.lordedex.hwas.activity.UserInfoActivity;
import com.lordedex.hwas.activity.UserNoticeActivity;
import com.lordedex.hwas.activity.WebActivity;
import com.lordedex.hwas.util.Const;
import com.lordedex.hwas.util.QCosUtil;
import com.lordedex.hwas.util.Utils;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import com.google.gson.JsonObject;

import hwserver.StubServer;
import hwserver.Tables;

/** Accounts and settings, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * A fresh server per test, stopped in tearDown, so table changes do not carry over between
     * tests.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
    }

    @After
    public void tearDown() throws Exception {
        // Pending app work is settled while the server still answers, and only then is the server
        // stopped.
        AppRun.settle();
        server.stop();
    }

    /**
     * Assumes that launching without a stored user leads to LoginActivity; returns right after the
     * tap, so callers must wait for the outcome.
     */
    private LoginActivity login(String phone, String password) {
        LoginActivity login = AppRun.next(AppRun.launch(), LoginActivity.class);
        ((EditText) login.findViewById(R.id.etLoginName)).setText(phone);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    @Test
    public void loginKeepsTheUserAndReturnsToMain() throws Exception {
        LoginActivity login = login("13900000002", "123456");
        // The login screen finishing is the sign of success; the next line asserts that it started
        // MainActivity.
        AppRun.await(login::isFinishing);
        AppRun.next(login, MainActivity.class);
        android.content.SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(login);
        // A successful login stores the user id, the teacher flag and the login name in default
        // preferences, and sets up the QCos storage flag.
        assertEquals(2, pref.getInt(Const.KEY_USER_ID, 0));
        assertEquals(1, pref.getInt(Const.KEY_IS_TEACHER, 0));
        assertEquals("13900000002", pref.getString(Const.KEY_LOGIN_NAME, ""));
        assertTrue(QCosUtil.QCosValid);
    }

    @Test
    public void refusedLoginShowsItsMessage() throws Exception {
        LoginActivity login = login("13900000002", "wrong");
        // A refused login is seen through the newest dialog's text; the stored user id stays at
        // its default 0.
        AppRun.await(() -> ShadowDialog.getLatestDialog() != null
                && AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("密码错误"));
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(login).getInt(Const.KEY_USER_ID, 0));
    }

    private static void set(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Only the newest dialog counts, and only while it is still showing.
     */
    private static boolean dialogShows(String text) {
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text);
    }

    /** Clicks the positive button of the dialog on top. */
    private static void confirm() {
        // Screens use either the support or the platform AlertDialog, so both are handled. Idling
        // the main looper runs whatever the click posted.
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        (d instanceof AlertDialog ? ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Hands the result that the screen set back to the screen that started it. */
    private static void returnResult(Activity to, Activity from) {
        // Passing the callee's own intent lets Robolectric match it to the caller's pending
        // startActivityForResult.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    private List<JsonObject> rows(String table, String... where) {
        // Tables.where takes alternating column and value strings, as in "phone", phone.
        return server.tables.find(table, Tables.where(where));
    }

    /** Asks for a code for the phone on the screen's "get code" link; gives back the one the server keeps. */
    private String requestCode(Activity a, String phone) throws Exception {
        // Taps the link, confirms the dialog it opens, then waits until the server has stored a
        // code for the phone; that stored code is the one checked on submit.
        a.findViewById(R.id.tvGetCode).performClick();
        confirm();
        AppRun.await(() -> !rows("PhoneCode", "phone", phone).isEmpty());
        return Tables.text(rows("PhoneCode", "phone", phone).get(0), "code");
    }

    /** The main screen of the user who logged in, on the Me tab, once it shows the user's nickname. */
    private MainActivity me(String phone, String nickName) throws Exception {
        MainActivity main = AppRun.logIn(AppRun.launch(), phone);
        main.findViewById(R.id.rbTabMe).performClick();
        // Seeing the nickname shows that the profile has loaded on the Me tab.
        AppRun.await(() -> AppRun.texts(main.getWindow().getDecorView()).contains(nickName));
        return main;
    }

    @Test
    public void registerWithTheSmsCodeThenLogIn() throws Exception {
        LoginActivity login = AppRun.next(AppRun.launch(), LoginActivity.class);
        login.findViewById(R.id.tvRegister).performClick();
        RegisterActivity reg = AppRun.next(login, RegisterActivity.class);
        ((CheckBox) reg.findViewById(R.id.cbxAgreeProtocol)).setChecked(true);
        set(reg, R.id.editUser, "13900000009");
        set(reg, R.id.editPass, "abc123");
        set(reg, R.id.editCode, "000000");
        // Submitting before any code has been requested must be refused.
        reg.findViewById(R.id.btnOK).performClick();
        AppRun.await(() -> dialogShows("注册失败：请先获取验证码"));
        String code = requestCode(reg, "13900000009");
        set(reg, R.id.editCode, code.equals("000000") ? "111111" : "000000");
        reg.findViewById(R.id.btnOK).performClick();
        AppRun.await(() -> dialogShows("注册失败：验证码已失效"));
        set(reg, R.id.editCode, code);
        reg.findViewById(R.id.btnOK).performClick();
        AppRun.await(reg::isFinishing);
        // The register screen hands the new phone back, and the login screen fills its login name
        // with it.
        returnResult(login, reg);
        assertEquals("13900000009", ((EditText) login.findViewById(R.id.etLoginName)).getText().toString());
        set(login, R.id.etPassword, "abc123");
        login.findViewById(R.id.btnLogin).performClick();
        AppRun.await(login::isFinishing);
        // The new account is expected to get id 4 from the server.
        assertEquals(4, PreferenceManager.getDefaultSharedPreferences(login).getInt(Const.KEY_USER_ID, 0));
    }

    @Test
    public void resetTheForgottenPasswordThenLogInWithIt() throws Exception {
        LoginActivity login = AppRun.next(AppRun.launch(), LoginActivity.class);
        login.findViewById(R.id.tvForgetPass).performClick();
        ForgetPassActivity forget = AppRun.next(login, ForgetPassActivity.class);
        set(forget, R.id.editUser, "13900000001");
        set(forget, R.id.editCode, requestCode(forget, "13900000001"));
        set(forget, R.id.editPass, "newpass1");
        forget.findViewById(R.id.btnOK).performClick();
        AppRun.await(forget::isFinishing);
        // The reset screen passes the phone back, so only the new password has to be typed.
        returnResult(login, forget);
        set(login, R.id.etPassword, "newpass1");
        login.findViewById(R.id.btnLogin).performClick();
        AppRun.await(login::isFinishing);
        // Logging in with the new password as user 1 proves the reset reached the server.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(login).getInt(Const.KEY_USER_ID, 0));
    }

    @Test
    public void profileEditsAndLocates() throws Exception {
        MainActivity main = me("13900000001", "小明");
        main.findViewById(R.id.divUserInfo).performClick();
        UserInfoActivity info = AppRun.next(main, UserInfoActivity.class);
        info.findViewById(R.id.divUserNickName).performClick();
        UserEditActivity edit = AppRun.next(info, UserEditActivity.class);
        set(edit, R.id.editUserNickName, "明明");
        edit.findViewById(R.id.btnSave).performClick();
        AppRun.await(edit::isFinishing);
        // The edit screen returns the new nickname, which the info screen shows at once.
        returnResult(info, edit);
        assertEquals("明明", ((TextView) info.findViewById(R.id.tvUserNickName)).getText().toString());
        info.findViewById(R.id.divUserPhone).performClick();
        UserEditActivity phone = AppRun.next(info, UserEditActivity.class);
        set(phone, R.id.editUserPhone, "13900000011");
        set(phone, R.id.editCode, requestCode(phone, "13900000011"));
        phone.findViewById(R.id.btnSave).performClick();
        AppRun.await(phone::isFinishing);
        returnResult(info, phone);
        assertEquals("13900000011", ((TextView) info.findViewById(R.id.tvUserPhone)).getText().toString());
        // One row with id 1 and both new values proves the two edits were saved to the same user.
        assertEquals(1, rows("User", "id", "1", "nickName", "明明", "loginName", "13900000011").size());

        // Enables GPS with a recent last known location and grants both location permissions, so
        // LocationActivity can answer without waiting for a fix.
        ShadowLocationManager lm = shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE));
        lm.setLocationEnabled(true);
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(23.13);
        here.setLongitude(113.26);
        here.setTime(System.currentTimeMillis());
        lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION");
        info.findViewById(R.id.ivPlace).performClick();
        LocationActivity location = AppRun.next(info, LocationActivity.class);
        // LocationActivity finishes at once, returning the latitude in its result.
        assertTrue(location.isFinishing());
        assertEquals(23.13, shadowOf(location).getResultIntent().getDoubleExtra("latitude", 0), 1e-9);
        returnResult(info, location);
        // The info screen confirms the returned location with a dialog.
        assertTrue(dialogShows("定位完成"));

        // Returning from the info screen makes the main screen refresh and show the edited
        // nickname.
        returnResult(main, info);
        AppRun.await(() -> AppRun.texts(main.getWindow().getDecorView()).contains("明明"));
    }

    @Test
    public void logoutHandsLogoutBackAndMainLogsOut() throws Exception {
        MainActivity main = me("13900000001", "小明");
        main.findViewById(R.id.divUserInfo).performClick();
        UserInfoActivity info = AppRun.next(main, UserInfoActivity.class);
        info.findViewById(R.id.divLogout).performClick();
        // Confirming logout finishes the info screen, whose result sends the main screen to login.
        confirm();
        assertTrue(info.isFinishing());
        returnResult(main, info);
        AppRun.next(main, LoginActivity.class);
        // Logout clears the stored user id but keeps the login name, so the login field stays
        // filled.
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(main).getInt(Const.KEY_USER_ID, 0));
        assertEquals("13900000001", PreferenceManager.getDefaultSharedPreferences(main).getString(Const.KEY_LOGIN_NAME, ""));
    }

    @Test
    public void unregisteredAccountCannotLogIn() throws Exception {
        MainActivity main = me("13900000001", "小明");
        main.findViewById(R.id.divUserInfo).performClick();
        UserInfoActivity info = AppRun.next(main, UserInfoActivity.class);
        info.findViewById(R.id.divUnregister).performClick();
        UnregisterActivity unregister = AppRun.next(info, UnregisterActivity.class);
        unregister.findViewById(R.id.btnOK).performClick();
        confirm();
        AppRun.await(unregister::isFinishing);
        returnResult(info, unregister);
        returnResult(main, info);
        LoginActivity login = AppRun.next(main, LoginActivity.class);
        // Unregistering deletes the user's row on the server.
        assertTrue(rows("User", "id", "1").isEmpty());
        set(login, R.id.etPassword, "123456");
        login.findViewById(R.id.btnLogin).performClick();
        AppRun.await(() -> dialogShows("该手机号尚未注册"));
    }

    private ConfigActivity settings(MainActivity main) {
        main.findViewById(R.id.divMeSetting).performClick();
        return AppRun.next(main, ConfigActivity.class);
    }

    @Test
    public void settingsCropAndCacheAboutAndAgreements() throws Exception {
        MainActivity main = me("13900000001", "小明");
        // The avatar is cached under this name; waiting for it makes sure the cache is not empty
        // before clearing.
        File cached = new File(Utils.toFileName("/hw/img/user1.png"));
        AppRun.await(() -> cached.length() > 0);
        // PICTURE_CAN_CROP is a static shared by every test in the JVM, so it is set to a known
        // false before the switch is tapped.
        Const.PICTURE_CAN_CROP = false;
        ConfigActivity config = settings(main);
        assertNotEquals("0 字节", ((TextView) config.findViewById(R.id.tvCacheSize)).getText().toString());
        // Tapping the switch turns cropping on and is expected to store the choice.
        config.findViewById(R.id.switchCanCaptureCrop).performClick();
        config.findViewById(R.id.divCacheSize).performClick();
        confirm();
        assertEquals("0 字节", ((TextView) config.findViewById(R.id.tvCacheSize)).getText().toString());
        // Clearing the cache shows a zero size and removes the cached avatar file.
        assertFalse(cached.exists());
        Const.PICTURE_CAN_CROP = false;
        // Forcing the flag false and starting MainActivity again checks that the stored choice is
        // read back on start.
        AppRun.start(MainActivity.class, null);
        assertTrue(Const.PICTURE_CAN_CROP);

        config.findViewById(R.id.divAboutApp).performClick();
        AboutActivity about = AppRun.next(config, AboutActivity.class);
        View aRoot = about.getWindow().getDecorView();
        // The about screen asks the server for updates and shows the newer version it reports,
        // alongside the current Const.VERSION.
        AppRun.await(() -> AppRun.texts(aRoot).contains("有新版本V1.5.0"));
        assertTrue(AppRun.texts(aRoot).contains("V" + Const.VERSION));
        about.findViewById(R.id.divAboutInfo).performClick();
        PrivacyActivity text = AppRun.next(about, PrivacyActivity.class);
        assertTrue(AppRun.texts(text.getWindow().getDecorView()).contains("书法E学宝是一款"));
        about.findViewById(R.id.tvPrivacyProtocol).performClick();
        WebActivity web = AppRun.next(about, WebActivity.class);
        assertTrue(AppRun.texts(web.getWindow().getDecorView()).contains("隐私政策"));
        // Resets the static flag so the setting changed here does not leak into other tests.
        Const.PICTURE_CAN_CROP = false;
    }

    @Test
    public void feedbackIsSentAndAnEmptyOneRefused() throws Exception {
        ConfigActivity config = settings(me("13900000001", "小明"));
        config.findViewById(R.id.divFeedback).performClick();
        UserFeedbackActivity feedback = AppRun.next(config, UserFeedbackActivity.class);
        // An empty submission is refused at once, without a server call, so no wait is needed.
        feedback.findViewById(R.id.btnSubmit).performClick();
        assertTrue(dialogShows("反馈意见不能为空"));
        set(feedback, R.id.editContent, "希望增加草书课程");
        feedback.findViewById(R.id.btnSubmit).performClick();
        confirm();
        AppRun.await(feedback::isFinishing);
        // Exactly one feedback row for user 1 with the typed text proves it was sent once.
        assertEquals(1, rows("UserFeedback", "userId", "1", "feedContent", "希望增加草书课程").size());
    }

    @Test
    public void noticesListTheUsersMessagesAndMarkThemRead() throws Exception {
        MainActivity main = me("13900000001", "小明");
        main.findViewById(R.id.ivMeMsgs).performClick();
        UserNoticeActivity notice = AppRun.next(main, UserNoticeActivity.class);
        View root = notice.getWindow().getDecorView();
        // User 1 is expected to have two messages, one of them unread, shown by the type 2 badge.
        AppRun.await(() -> HomeTest.count(root, R.id.rvItems) == 2);
        assertEquals(View.VISIBLE, notice.findViewById(R.id.ivMsgBadge2).getVisibility());
        HomeTest.click(root, R.id.rvItems, 0, R.id.divItem);
        // Opening the first item marks message 2 as read on the server, after which its badge
        // hides.
        AppRun.await(() -> Tables.number(rows("UserMsg", "id", "2").get(0), "recvFlag") == 1);
        AppRun.await(() -> notice.findViewById(R.id.ivMsgBadge2).getVisibility() == View.GONE);
        notice.findViewById(R.id.divMsgType3).performClick();
        AppRun.await(() -> AppRun.texts(root).contains("作业点评"));
        // Switching to message type 3 lists only that type's single message.
        assertEquals(1, HomeTest.count(root, R.id.rvItems));
    }
}
