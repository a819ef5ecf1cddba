/*
 * Identifies the device maker and tests whether the system that exposes the ohos classes is
 * running. IsBrand compares a name against both Build.BRAND and Build.MANUFACTURER, ignoring case,
 * so the lower-case constants match values such as "XIAOMI". The system checks use reflection, and
 * any Throwable raised while loading or invoking is swallowed and turned into false or null.
 */
package com.lordedex.hwas.util;

import android.os.Build;

import java.lang.reflect.Method;

/**
 * 设备品牌及鸿蒙系统的判断
 */
public class DeviceBrand {
    private static final String TAG = "DeviceBrand";

    public static final String LENOVO = "lenovo"; //联想
    public static final String OPPO = "oppo";
    public static final String SONY = "sony";
    public static final String LG = "lg";
    public static final String HUAWEI = "huawei";
    public static final String SAMSUNG = "samsung";
    public static final String VIVO = "vivo";
    public static final String MEIZU = "meizu";
    public static final String XIAOMI = "xiaomi";
    public static final String ZTE = "zte";
    public static final String YULONG = "yulong"; //酷派

    /**
     * Either field may match. A null brandName returns false, because equalsIgnoreCase(null) is
     * false.
     */
    public static boolean IsBrand(String brandName) {
        return Build.BRAND.equalsIgnoreCase(brandName) || Build.MANUFACTURER.equalsIgnoreCase(brandName);
    }

    /**
     * 通过能否加载鸿蒙系统类ohos.utils.system.SystemCapability判断是否鸿蒙系统
     */
    public static boolean IsHarmonyOs() {
        try {
            Class<?> classObj = Class.forName("ohos.utils.system.SystemCapability");
            return classObj != null;
        } catch (Throwable e) {
        }
        return false;
    }

    // 通过反射调用com.huawei.system.BuildEx.getOsBrand获取鸿蒙系统品牌
    public static String GetHarmonyOsBrand() {
        try {
            String strClassName = "com.huawei.system.BuildEx";
            String strMethodName = "getOsBrand";
            Class<?> classObj = Class.forName(strClassName);
            if (null != classObj) {
                Method method = classObj.getMethod(strMethodName);
                if (null != method) {
                    // Passes the Class object as the invocation target. Whatever object comes back
                    // is turned into text with toString.
                    Object invokeObj = method.invoke(classObj);
                    if (null != invokeObj) {
                        return invokeObj.toString();
                    }
                }
            }
        } catch (Throwable e) {

        }
        // Reached when the class or method cannot be found, when the invocation throws, or when it
        // returns null.
        return null;
    }

    // 鸿蒙系统时返回Build.DISPLAY, 否则返回null
    public static String GetHarmonyOsVersion() {
        // Returns Build.DISPLAY only when IsHarmonyOs loads its probe class, so on any other
        // system the result is null, not an empty string.
        if (IsHarmonyOs())
            return Build.DISPLAY;
        return null;
    }
}
