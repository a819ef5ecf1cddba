package com.lordedex.hwas;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lordedex.hwas.activity.LoginActivity;
import com.lordedex.hwas.activity.MainActivity;
import com.lordedex.hwas.activity.WelcomeActivity;
import com.lordedex.hwas.util.Const;
import com.lordedex.hwas.util.HttpUtilTaskManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import hwserver.StubServer;

/** Runs the app's screens against the server stand-in, as the app itself joins them. */
public final class AppRun {
    private AppRun() {
    }

    /**
     * Starts a fresh server and points the app's server setting at it, as the host does (the
     * README's launcher); screens that a device would refuse, being undeclared, are refused.
     */
    public static StubServer server() throws Exception {
        // Each call gives a new server with the data under stubs/server, so tests share no rows.
        StubServer server = StubServer.start(new File("stubs/server"));
        // Starting a screen the manifest does not declare now throws, as a device would refuse it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        deviceApps();
        // commit rather than apply: the host is written before any screen reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(Const.KEY_SERVER_HOST, server.url()).commit();
        return server;
    }

    /**
     * The device's other apps, which answer the app's requests to them: a gallery that picks or
     * gives a file, a camera, the chooser, and viewers of files and web pages.
     */
    private static void deviceApps() throws IntentFilter.MalformedMimeTypeException {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // One made-up component answers every request; nothing runs behind it.
        ComponentName apps = new ComponentName("android.device.apps", "android.device.apps.Apps");
        pm.addActivityIfNotPresent(apps);
        IntentFilter files = new IntentFilter();
        IntentFilter plain = new IntentFilter();
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        for (String action : new String[]{Intent.ACTION_PICK, Intent.ACTION_GET_CONTENT, Intent.ACTION_VIEW}) {
            files.addAction(action);
        }
        plain.addAction(MediaStore.ACTION_IMAGE_CAPTURE);
        plain.addAction(Intent.ACTION_CHOOSER);
        // An intent's categories must all be in a filter, so with both here intents with or
        // without CATEGORY_OPENABLE match.
        for (IntentFilter f : new IntentFilter[]{files, plain, web}) {
            f.addCategory(Intent.CATEGORY_DEFAULT);
            f.addCategory(Intent.CATEGORY_OPENABLE);
        }
        // Any MIME type matches files; plain has no data rule, so it matches only intents with no
        // type and no data.
        files.addDataType("*/*");
        web.addDataScheme("http");
        web.addDataScheme("https");
        pm.addIntentFilterForActivity(apps, files);
        pm.addIntentFilterForActivity(apps, plain);
        pm.addIntentFilterForActivity(apps, web);
    }

    /** Starts the app as a person does: the splash screen's clock, then the main screen, agreeing to the terms where it asks. */
    public static MainActivity launch() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // Kept to tell a dialog the main screen shows from an older one; if both are null nothing
        // is clicked.
        Dialog before = ShadowDialog.getLatestDialog();
        MainActivity main = next(welcome, MainActivity.class);
        Dialog consent = ShadowDialog.getLatestDialog();
        // A new dialog is taken as the terms and must be the support AlertDialog, or the cast
        // throws.
        if (consent != before && consent.isShowing()) {
            ((AlertDialog) consent).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
        return main;
    }

    /** Logs in on the login screen that the given screen opened, as the seed user with that phone; gives back the main screen that login returns to. */
    public static MainActivity logIn(Activity from, String phone) throws InterruptedException {
        // The password the seed users share.
        return logIn(from, phone, "123456");
    }

    public static MainActivity logIn(Activity from, String phone, String password) throws InterruptedException {
        LoginActivity login = next(from, LoginActivity.class);
        ((EditText) login.findViewById(R.id.etLoginName)).setText(phone);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        // The login screen finishes only once the server accepts the login; a wrong password ends
        // in "timed out".
        await(login::isFinishing);
        return next(login, MainActivity.class);
    }

    /** Logs out from the Me tab's way out (MainActivity.logoutApp) and logs in as the user with that phone. */
    public static MainActivity switchUser(MainActivity main, String phone) throws InterruptedException {
        // Empties the started-screen queue, so the next one read is the login screen logoutApp
        // opens.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        main.logoutApp();
        return logIn(main, phone);
    }

    public static <T extends Activity> T start(Class<T> cls, Bundle extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        // Null extras start the screen with a bare intent.
        if (extras != null) {
            intent.putExtras(extras);
        }
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Builds the activity that the given one started last, asserting its class. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        // This takes the intent off the queue, so each started screen can be built only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no " + cls.getSimpleName() + " started", intent != null && cls.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Lets the main looper and the requests run until the condition holds (at most 20 s). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        // The looper runs before the first check, so a condition already true costs no sleep.
        do {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            // The pause lets the request threads work between looper runs.
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("timed out");
    }

    /**
     * Lets the requests still queued or running finish, so that none is left to a later test (the
     * app's request queue is static), and empties FileProvider's static cache of folders, which
     * would point a later test's recordings at this test's data folder.
     */
    public static void settle() throws Exception {
        // Private fields reached by name: renaming sCache or doing breaks this at run time.
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        // Locks the same map FileProvider locks while it fills it.
        synchronized (cache.get(null)) {
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        }
        java.lang.reflect.Field doing = HttpUtilTaskManager.class.getDeclaredField("doing");
        doing.setAccessible(true);
        await(() -> {
            try {
                return !doing.getBoolean(null);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** All texts shown under the view, one per line. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        // GONE and INVISIBLE views are skipped with all their children; a parent's text comes
        // before its children's, and typed EditText text counts.
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                sb.append(((TextView) view).getText()).append('\n');
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    sb.append(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return sb.toString();
    }
}
