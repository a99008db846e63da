/*
 * Shows one modal waiting dialog at a time, held in a static field so any screen can close it.
 */
package com.fenvafen.dealsub.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.fenvafen.dealsub.R;

/**
 * 等待对话框
 */
public class DialogTools {

	private static Dialog mWaittingDialog = null;

	/**
	 * type: 1 加载，3 提交，4 清空
	 */
	public static void showWaittingDialog(Context context, int type) {
		// Dismisses any earlier dialog first, so the static field never leaks an open one.
		closeWaittingDialog();
		mWaittingDialog = new Dialog(context, R.style.waitting_dialog);
		mWaittingDialog.setContentView(R.layout.page_waitting_dialog);
		TextView txt_waitting = (TextView) mWaittingDialog.findViewById(R.id.txt_title);
		switch (type) {
		case 3:
			txt_waitting.setText("正在提交...");
			break;
		case 4:
			txt_waitting.setText("正在清空...");
			break;
		// Any type other than 3 or 4, including 1, gets the loading text.
		default:
			txt_waitting.setText("正在加载...");
			break;
		}
		mWaittingDialog.show();
	}

	public static void closeWaittingDialog() {
		if (mWaittingDialog != null) {
			mWaittingDialog.dismiss();
			mWaittingDialog = null;
		}
	}

}
