/*
 * Writes strings into its own private preferences file, separate from the default preferences, and
 * commits before returning.
 */
package com.fenvafen.dealsub.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存登录账号
 */
public class SaveAccount {

	private SharedPreferences mPreferences;

	public SaveAccount(Context context) {
		mPreferences = context.getSharedPreferences("save_account", Context.MODE_PRIVATE);
	}

	public void saveString(String key, String value) {
		mPreferences.edit().putString(key, value).commit();
	}

}
