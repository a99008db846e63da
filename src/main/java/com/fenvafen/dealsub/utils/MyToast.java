/*
 * Shows a short toast only when isShow is true, so callers can silence messages with one flag.
 */
package com.fenvafen.dealsub.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示框，isShow 为 false 时不显示
 */
public class MyToast {

	public static void makeTextShort(Context context, String msg, boolean isShow) {
		if (isShow) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}

}
