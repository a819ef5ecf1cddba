package com.lordedex.hwas;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.lordedex.hwas.activity.LoginActivity;
import com.lordedex.hwas.activity.MainActivity;
import com.lordedex.hwas.activity.WelcomeActivity;
import com.lordedex.hwas.util.Const;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import hwserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: does the host's part of starting the app and no more. It starts the
 * server stand-in on 127.0.0.1 and points the app's server setting at it, starts WelcomeActivity,
 * lets its clock run until MainActivity is up, prints the texts on the screen and writes
 * target/screen.png. With -Dlogin=phone/password it also agrees to the terms and logs in, as a
 * person would, and shows the main screen then.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        StubServer server = StubServer.start(new File("stubs/server"));
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(Const.KEY_SERVER_HOST, server.url()).commit();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        String login = System.getProperty("login", "");
        if (login.contains("/")) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            Activity loginScreen = AppRun.next(main, LoginActivity.class);
            ((EditText) loginScreen.findViewById(R.id.etLoginName)).setText(login.split("/")[0]);
            ((EditText) loginScreen.findViewById(R.id.etPassword)).setText(login.split("/")[1]);
            loginScreen.findViewById(R.id.btnLogin).performClick();
            AppRun.await(loginScreen::isFinishing);
            main = AppRun.next(loginScreen, MainActivity.class);
        }
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        System.out.println("== " + main.getClass().getSimpleName());
        System.out.print(AppRun.texts(main.getWindow().getDecorView()));
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            System.out.println("== dialog");
            System.out.print(AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        }
        View root = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== wrote target/screen.png");
    }
}
