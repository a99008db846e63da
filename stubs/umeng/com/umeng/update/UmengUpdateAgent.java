package com.umeng.update;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Umeng's app update service (no registry serves it). That service asked a
 * remote server for a newer version of the app; here there is none to ask, so it reports
 * that there is no update.
 */
public class UmengUpdateAgent {

	private static final String TAG = "UmengUpdateAgent";
	private static boolean updateOnlyWifi = true;

	public static void update(Context context) {
		Log.i(TAG, "检查更新: 没有新版本 (只在WiFi下: " + updateOnlyWifi + ")");
	}

	/**
	 * In this stub the flag only changes the logged text; Umeng's agent checked only on WiFi.
	 */
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		updateOnlyWifi = onlyWifi;
	}

}
