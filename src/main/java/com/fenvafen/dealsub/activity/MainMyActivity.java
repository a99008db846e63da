/*
 * Shows the personal page, whose header switches between a logged-out row and a logged-in row with
 * the user name, judged from the UserDataInfo singleton. The check runs in onCreate and again in
 * onRestart and onResume, so logging in or out on another screen shows here on return. One
 * listener, dispatching on view id, serves all eight clickable views; some entries first test the
 * login state and send the user to LoginActivity with a toast instead. The back key opens an exit
 * dialog.
 */
package com.fenvafen.dealsub.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvafen.dealsub.R;
import com.fenvafen.dealsub.preferences.UserDataInfo;
import com.umeng.analytics.MobclickAgent;

public class MainMyActivity extends Activity{

	/**
	 * Kept so the listeners and the dialog can use the activity as a Context and finish it.
	 */
	private MainMyActivity mContext = null;
	private TextView txt_username = null;
	private RelativeLayout rlayout_no = null;
	private RelativeLayout rlayout_yes = null;
	private Button btn_my_camera = null;
	private RelativeLayout rlayout_issue = null;
	private RelativeLayout rlayout_message = null;
	private RelativeLayout rlayout_info = null;
	private RelativeLayout rlayout_collect = null;
	private RelativeLayout rlayout_set = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_my);
		mContext = this;
		initLayout();
	}

	/**
	 * Binds all views, sets the header from the login state and gives every entry the same click
	 * listener.
	 */
	private void initLayout() {
		txt_username = (TextView)findViewById(R.id.txt_username);
		rlayout_no = (RelativeLayout)findViewById(R.id.rlayout_no);
		rlayout_yes = (RelativeLayout)findViewById(R.id.rlayout_yes);
		btn_my_camera = (Button)findViewById(R.id.btn_my_camera);
		rlayout_issue = (RelativeLayout)findViewById(R.id.rlayout_issue);
		rlayout_message = (RelativeLayout)findViewById(R.id.rlayout_message);
		rlayout_info = (RelativeLayout)findViewById(R.id.rlayout_info);
		rlayout_collect = (RelativeLayout)findViewById(R.id.rlayout_collect);
		rlayout_set = (RelativeLayout)findViewById(R.id.rlayout_set);
		//判断是否登录：加载数据提示
		if (UserDataInfo.getInstance().getId() == -1) {
			rlayout_no.setVisibility(View.VISIBLE);
			rlayout_yes.setVisibility(View.GONE);
		}else{
			rlayout_no.setVisibility(View.GONE);
			rlayout_yes.setVisibility(View.VISIBLE);
			txt_username.setText(UserDataInfo.getInstance().getUserData().getUsername());
		}
		//添加相关监听
		rlayout_no.setOnClickListener(MyOnClickListener);
		rlayout_yes.setOnClickListener(MyOnClickListener);
		btn_my_camera.setOnClickListener(MyOnClickListener);
		rlayout_issue.setOnClickListener(MyOnClickListener);
		rlayout_message.setOnClickListener(MyOnClickListener);
		rlayout_info.setOnClickListener(MyOnClickListener);
		rlayout_collect.setOnClickListener(MyOnClickListener);
		rlayout_set.setOnClickListener(MyOnClickListener);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Only the pause side of the analytics timing is reported in this activity.
		MobclickAgent.onPause(this);		//统计时长
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		//判断是否登录：加载数据提示
		if (UserDataInfo.getInstance().getId() == -1 || UserDataInfo.getInstance().getUserData() == null) {
			rlayout_no.setVisibility(View.VISIBLE);
			rlayout_yes.setVisibility(View.GONE);
		}else{
			rlayout_no.setVisibility(View.GONE);
			rlayout_yes.setVisibility(View.VISIBLE);
			txt_username.setText(UserDataInfo.getInstance().getUserData().getUsername());
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//判断是否登录：加载数据提示
		if (UserDataInfo.getInstance().getId() == -1 || UserDataInfo.getInstance().getUserData() == null) {
			rlayout_no.setVisibility(View.VISIBLE);
			rlayout_yes.setVisibility(View.GONE);
		}else{
			rlayout_no.setVisibility(View.GONE);
			rlayout_yes.setVisibility(View.VISIBLE);
			txt_username.setText(UserDataInfo.getInstance().getUserData().getUsername());
		}
	}
	
	/**
	 * 自定义弹出框
	 */
	public void showDialog(){
		// Same exit dialog as the back key uses: show() first, then the window's content is
		// replaced with dialog_exit and its two buttons are wired.
		final AlertDialog dlg = new AlertDialog.Builder(mContext).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_exit);
		Button btn_exit = (Button) window.findViewById(R.id.btn_exit);// 退出按钮
		Button btn_noexit = (Button) window.findViewById(R.id.btn_noexit);// 取消按钮

		btn_exit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mContext.finish();
				dlg.dismiss();

			}
		});

		btn_noexit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();

			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The key is consumed, so only the exit dialog decides whether to finish.
			showDialog();
			return true;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private OnClickListener MyOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Dispatches on the id of the clicked view; ids not listed do nothing.
			switch (v.getId()) {
			case R.id.rlayout_no:
				// The logged-out row opens LoginActivity without any check.
				Intent intent = new Intent();
				intent.setClass(mContext, LoginActivity.class);
				startActivity(intent);
				break;
				
			case R.id.rlayout_yes:
				// The logged-in row opens SigninActivity.
				Intent intent11 = new Intent();
				intent11.setClass(mContext, SigninActivity.class);
				startActivity(intent11);
				break;
				
			case R.id.btn_my_camera:
				// This gate tests getUserData for null or its own id of -1, unlike the header,
				// which uses UserDataInfo's id; either case shows the toast and opens
				// LoginActivity.
				if (UserDataInfo.getInstance().getUserData() == null || UserDataInfo.getInstance().getUserData().getId() == -1) {
					Toast.makeText(mContext, "请先登陆", Toast.LENGTH_SHORT).show();
					Intent intent1 = new Intent();
					intent1.setClass(mContext, LoginActivity.class);
					startActivity(intent1);
				}else{
					Intent intent_camera = new Intent(mContext,CameraActivity.class);
					startActivity(intent_camera);
				}
				break;
				
			case R.id.rlayout_issue:
				if (UserDataInfo.getInstance().getUserData() == null || UserDataInfo.getInstance().getUserData().getId() == -1) {
					Toast.makeText(mContext, "请先登陆", Toast.LENGTH_SHORT).show();
					Intent intent1 = new Intent();
					intent1.setClass(mContext, LoginActivity.class);
					startActivity(intent1);
				}else{
					Intent intent1 = new Intent();
					intent1.setClass(mContext, MyIssueActivity.class);
					startActivity(intent1);
				}
				break;
				
			case R.id.rlayout_message:
				// The message centre and settings entries open without a login check.
				Intent intent2 = new Intent();
				intent2.setClass(mContext, MsgCenterActivity.class);
				startActivity(intent2);
				break;
				
			case R.id.rlayout_info:
				if (UserDataInfo.getInstance().getUserData() == null || UserDataInfo.getInstance().getUserData().getId() == -1) {
					Toast.makeText(mContext, "请先登陆", Toast.LENGTH_SHORT).show();
					Intent intent1 = new Intent();
					intent1.setClass(mContext, LoginActivity.class);
					startActivity(intent1);
				}else{
					Intent intent3 = new Intent();
					intent3.setClass(mContext, MyInfoActivity.class);
					startActivity(intent3);
				}
				break;
				
			case R.id.rlayout_collect:
				if (UserDataInfo.getInstance().getUserData() == null || UserDataInfo.getInstance().getUserData().getId() == -1) {
					Toast.makeText(mContext, "请先登陆", Toast.LENGTH_SHORT).show();
					Intent intent1 = new Intent();
					intent1.setClass(mContext, LoginActivity.class);
					startActivity(intent1);
				}else{
					Intent intent4 = new Intent();
					intent4.setClass(mContext, MyCollectActivity.class);
					startActivity(intent4);
				}
				break;
				
			case R.id.rlayout_set://设置界面
				Intent intent5 = new Intent();
				intent5.setClass(mContext, SettingActivity.class);
				startActivity(intent5);
				break;
			default:
				break;
			}
		}
	};
	
}
