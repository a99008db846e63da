/*
 * Static helpers that hide or show the soft keyboard for a given view. Any exception is printed
 * and swallowed, so neither method ever throws to its caller.
 */
package com.fenvafen.dealsub.other;

import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class HideShowIM {
	public static void hideIM(View edt, Context context) {
		try {
			InputMethodManager im = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			IBinder windowToken = edt.getWindowToken();
			// A view that is not attached to a window has no token, and in that case the hide
			// request is skipped.
			if (windowToken != null) {
				im.hideSoftInputFromWindow(windowToken, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void showIM(View edt, Context context) {
		try {
			InputMethodManager im = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			im.showSoftInput(edt,0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
