/*
 * Shows a contact screen whose three rows each copy a fixed contact string to the clipboard and
 * confirm it with a short toast naming that string, while a back button closes the activity.
 * onCreate inflates the layout, stores the activity as mContext and then wires every row and the
 * button to one shared click listener that picks its action from the view id.
 */
package com.fenvafen.dealsub.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.fenvafen.dealsub.R;
import com.fenvafen.dealsub.utils.ToastView;

/**
 * 关于我们界面
 * 
 * 
 */
public class AboutComActivity extends Activity {
	private Button btn_protocol_back = null;
	private RelativeLayout rlayout_about_qq = null;
	private RelativeLayout rlayout_about_email = null;
	private RelativeLayout rlayout_about_brown = null;
	private AboutComActivity mContext = null;
	private String qqStr = "10000001";
	private String emailStr = "service@shop.example";
	private String brownStr = "www.shop.example";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutcom);
		mContext = this;
		initLayout();
	}

	private void initLayout() {
		btn_protocol_back = (Button) findViewById(R.id.btn_protocol_back);
		rlayout_about_qq = (RelativeLayout) findViewById(R.id.rlayout_about_qq);
		rlayout_about_email = (RelativeLayout) findViewById(R.id.rlayout_about_email);
		rlayout_about_brown = (RelativeLayout) findViewById(R.id.rlayout_about_brown);
		rlayout_about_qq.setOnClickListener(MyOnClickListener);
		rlayout_about_email.setOnClickListener(MyOnClickListener);
		rlayout_about_brown.setOnClickListener(MyOnClickListener);
		btn_protocol_back.setOnClickListener(MyOnClickListener);
	}

	/**
	 * Built as a field initializer, so it already exists when onCreate calls initLayout and hands
	 * it to the views.
	 */
	private View.OnClickListener MyOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Any id other than the four wired views falls to the default branch and does nothing.
			switch (v.getId()) {
			case R.id.btn_protocol_back:
				AboutComActivity.this.finish();
				break;
			case R.id.rlayout_about_qq:
				copy(mContext, qqStr);
				ToastView.showShort(mContext, "已复制‘" + qqStr + "’到粘贴板上");
				break;
			case R.id.rlayout_about_email:
				copy(mContext, emailStr);
				ToastView.showShort(mContext, "已复制‘" + emailStr + "’到粘贴板上");
				break;
			case R.id.rlayout_about_brown:
				copy(mContext, brownStr);
				ToastView.showShort(mContext, "已复制‘" + brownStr + "’到粘贴板上");
				break;
			default:
				break;
			}

		}
	};

	/**
	 * 复制文本到剪贴板
	 * 
	 * @param context
	 * @param text
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void copy(Context context, String text) {
		// On newer platforms the service object extends this older clipboard type, so the cast
		// holds; the text is trimmed first, so leading or trailing spaces never reach the
		// clipboard.
		ClipboardManager cmb = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(text.trim());
	}

}
