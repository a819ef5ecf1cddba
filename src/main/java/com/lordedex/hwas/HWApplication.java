/*
 * Application subclass whose startup only runs the platform onCreate, logging any exception, and
 * holds a global welcome-screen flag.
 */
package com.lordedex.hwas;

import android.app.Application;

import com.lordedex.hwas.util.LogUtil;

public class HWApplication extends Application {
	private static final String TAG = HWApplication.class.getSimpleName();
	
	public static boolean needWelcome = true; //启动时，是否显示欢迎画面
	
	@Override
	public void onCreate() {
		try {
			super.onCreate();
		} catch (Exception ex) {
			LogUtil.log(TAG, ex.getMessage(), ex);
		}
	}
	
}
