package com.lordedex.hwas.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public final class AppPermissionManagement {

	private static final String TAG = "AppPermissionManagement";

	private AppPermissionManagement() {
	}

	/**
	 * Opens this app's system settings page, where the user can revoke its permissions. Falls back
	 * to the general settings screen when the details page cannot be opened.
	 */
	public static void GoToSetting(Context context) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.setData(Uri.fromParts("package", context.getPackageName(), null));
		// Starting an activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK throws,
		// so the flag is added only in that case.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			LogUtil.log(TAG, e.getMessage(), e);
			Intent fallback = new Intent(Settings.ACTION_SETTINGS);
			if (!(context instanceof Activity)) {
				fallback.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			// This start is not guarded, so if the general settings screen fails too, the
			// exception reaches the caller.
			context.startActivity(fallback);
		}
	}
}
