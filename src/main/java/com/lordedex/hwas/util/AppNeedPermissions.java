/*
 * Maps each permission string the app requests to a Chinese label for display, and flags the same
 * seven permissions as needing a friendly prompt. The static initializer fills both maps once,
 * when the class loads. They are plain mutable HashMaps, so any caller can change them, and
 * iterating them does not follow insertion order.
 */
package com.lordedex.hwas.util;

import java.util.HashMap;
import java.util.Map;

public final class AppNeedPermissions {
    public static final Map<String,String> NeedPermNames = new HashMap<>();          // 待申请权限
    public static final Map<String,Boolean> ShouldShowReqPermTips = new HashMap<>(); // 是否需要友好提示

    static {
        NeedPermNames.put("android.permission.CAMERA", "相机拍照");
        NeedPermNames.put("android.permission.ACCESS_COARSE_LOCATION", "模糊定位");
        NeedPermNames.put("android.permission.ACCESS_FINE_LOCATION", "精确定位");
        NeedPermNames.put("android.permission.RECORD_AUDIO", "记录音频");
        NeedPermNames.put("android.permission.READ_PHONE_STATE", "获取电话状态");
        NeedPermNames.put("android.permission.READ_EXTERNAL_STORAGE", "读取外部存储");
        NeedPermNames.put("android.permission.WRITE_EXTERNAL_STORAGE", "写入外部存储");

        // Every flag is true, and the key set is the same as NeedPermNames, so a key found in one
        // map is never missing from the other.
        ShouldShowReqPermTips.put("android.permission.CAMERA", true);
        ShouldShowReqPermTips.put("android.permission.ACCESS_COARSE_LOCATION", true);
        ShouldShowReqPermTips.put("android.permission.ACCESS_FINE_LOCATION", true);
        ShouldShowReqPermTips.put("android.permission.RECORD_AUDIO", true);
        ShouldShowReqPermTips.put("android.permission.READ_PHONE_STATE", true);
        ShouldShowReqPermTips.put("android.permission.READ_EXTERNAL_STORAGE", true);
        ShouldShowReqPermTips.put("android.permission.WRITE_EXTERNAL_STORAGE", true);
    }
}
