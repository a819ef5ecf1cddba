package com.lordedex.hwas;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.lordedex.hwas.activity.MainActivity;
import com.lordedex.hwas.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;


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
        AppRun.server();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The splash screen's clock: five seconds of looper time let WelcomeActivity start its
        // next screen.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        // The class comes from the started intent, so whichever screen the splash screen chose is
        // the one built.
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        String login = System.getProperty("login", "");
        // Only a value with a slash logs in, e.g. "13900000001/123456" gives phone and password;
        // parts after a second slash are dropped.
        if (login.contains("/")) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            main = AppRun.logIn(main, login.split("/")[0], login.split("/")[1]);
        }
        // About 2 s in all: real sleeps let the requests' threads answer, looper time lets their
        // results reach the screen.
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
        // The decor view must be laid out; a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target folder must already exist; FileOutputStream makes no folders.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== wrote target/screen.png");
    }
}
