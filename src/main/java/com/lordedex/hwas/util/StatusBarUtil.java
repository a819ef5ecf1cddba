/*
 * Changes an activity window's status bar: setColor paints a solid, optionally darkened colour,
 * setLightMode and setDarkMode switch the icon shade through the decor view's system UI flags, and
 * setTranslucentForImageView lets content extend under a tinted bar. No state is held here; each
 * call acts on the window, with colours replaced and visibility flags OR-ed into or masked out of
 * what is already set.
 */
package com.lordedex.hwas.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colours the status bar and switches its icons between light and dark.
 */
public class StatusBarUtil {

    public static void setColor(Activity activity, int color) {
        setColor(activity, color, 0);
    }

    /**
     * alpha 0 keeps the colour as given; 255 darkens it fully.
     */
    public static void setColor(Activity activity, int color, int alpha) {
        Window window = activity.getWindow();
        // Window.setStatusBarColor only takes effect with FLAG_TRANSLUCENT_STATUS cleared and
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set, hence both steps before it.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(blend(color, alpha));
    }

    /**
     * Dark icons on a light bar.
     */
    public static void setLightMode(Activity activity) {
        setLightStatusBar(activity, true);
    }

    /**
     * Light icons on a dark bar.
     */
    public static void setDarkMode(Activity activity) {
        setLightStatusBar(activity, false);
    }

    /**
     * Lets the content draw under a transparent status bar; the given view, if any, is pushed down
     * by the bar's height so it stays clear of it.
     */
    public static void setTranslucentForImageView(Activity activity, int alpha, View needOffsetView) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // The bar is black at the given alpha, so 0 is fully transparent and 255 opaque black.
        window.setStatusBarColor(Color.argb(alpha, 0, 0, 0));
        View decor = window.getDecorView();
        // LAYOUT_FULLSCREEN lays the content out from the top of the screen, under the bar; the
        // flags are OR-ed in, keeping any already set, such as the light-status-bar flag.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        if (needOffsetView != null && needOffsetView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) needOffsetView.getLayoutParams();
            // The bar height is added to the existing margin rather than replacing it, so calling
            // this twice on the same view pushes it down by two bar heights.
            lp.topMargin += getStatusBarHeight(activity);
            needOffsetView.setLayoutParams(lp);
        }
    }

    public static void setTranslucentForImageViewInFragment(Activity activity, int alpha, View needOffsetView) {
        setTranslucentForImageView(activity, alpha, needOffsetView);
    }

    private static void setLightStatusBar(Activity activity, boolean light) {
        if (Build.VERSION.SDK_INT >= 23) {
            View decor = activity.getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            // Only SYSTEM_UI_FLAG_LIGHT_STATUS_BAR is set or cleared, keeping other bits such as
            // the layout flags from setTranslucentForImageView; below API 23 nothing changes.
            flags = light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decor.setSystemUiVisibility(flags);
        }
    }

    private static int getStatusBarHeight(Activity activity) {
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Looks up the platform's status_bar_height dimension by name; when it is not found the
        // result is 0 and the view gets no extra margin.
        return resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
    }

    private static int blend(int color, int alpha) {
        // Scales each channel toward black by 1 - alpha/255 and drops the colour's own alpha: red
        // 200 with alpha 51 gives factor 0.8, so 200 * 0.8 + 0.5 = 160.5, cast to 160.
        float a = 1 - alpha / 255f;
        int r = (int) (Color.red(color) * a + 0.5);
        int g = (int) (Color.green(color) * a + 0.5);
        int b = (int) (Color.blue(color) * a + 0.5);
        return Color.rgb(r, g, b);
    }
}
