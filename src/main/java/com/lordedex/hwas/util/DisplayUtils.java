/*
 * Reads the screen width, height and density from the context's display metrics, and converts dip
 * values to pixels with that density.
 */
package com.lordedex.hwas.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size and density of the device.
 */
public class DisplayUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getScreenDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int dip2px(Context context, float dip) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Adding 0.5 before the int cast rounds positive values to nearest: 10 dip at density 2.75
        // is 27.5 + 0.5 = 28 px, not 27.
        return (int) (dip * dm.density + 0.5f);
    }
}
