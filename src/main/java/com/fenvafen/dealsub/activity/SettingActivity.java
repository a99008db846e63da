/*
 * A settings screen with back, clear cache, about and feedback entries, all routed through one
 * click listener that switches on the view id. Clearing the cache asks for confirmation first. It
 * then shows a waiting dialog, deletes the cache on a background thread, and posts to a
 * main-thread Handler that closes the dialog and shows a toast.
 */
package com.fenvafen.dealsub.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fenvafen.dealsub.R;
import com.fenvafen.dealsub.dialog.DialogTools;
import com.fenvafen.dealsub.preferences.UserDataInfo;
import com.fenvafen.dealsub.utils.CacheUtil;
import com.fenvafen.dealsub.utils.ToastView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;

// 系统设置界面
public class SettingActivity extends Activity {

	private SettingActivity mContext = null;
	/**
	 * Groups the row and button views found in initLayout.
	 */
	private ControlLayout cLayout = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_set);
		
		mContext = this;
		
		initLayout();
		
	}
	
	private void initLayout() {
		cLayout = new ControlLayout();
		cLayout.btn_set_back = (Button) findViewById(R.id.btn_set_back);
		cLayout.rlayout_set_buffer = (RelativeLayout) findViewById(R.id.rlayout_set_buffer);
		cLayout.rlayout_set_about = (RelativeLayout) findViewById(R.id.rlayout_set_about);
		cLayout.rlayout_set_feeback = (RelativeLayout) findViewById(R.id.rlayout_set_feeback);
		
		findViewById(R.id.rlayout_set_feeback).setOnClickListener(MyOnClickListener);
		
		/**
		 * 按钮事件
		 */
		cLayout.btn_set_back.setOnClickListener(MyOnClickListener);			// 返回
		cLayout.rlayout_set_buffer.setOnClickListener(MyOnClickListener);	// 清理缓存
		cLayout.rlayout_set_about.setOnClickListener(MyOnClickListener);	// 关于
		cLayout.rlayout_set_feeback.setOnClickListener(MyOnClickListener);		// 提交反馈
		
	}
	
	/**
	 * 单击事件集合
	 */
	private View.OnClickListener MyOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.btn_set_back:				// 返回	
				finish();
				break;
				
			case R.id.rlayout_set_buffer:		// 清理缓存
				showDialog();
				break;
				
			case R.id.rlayout_set_feeback:		// 友盟-意见反馈
				
				FeedbackAgent agent = new FeedbackAgent(SettingActivity.this);
				agent.startFeedbackActivity();
				break;
				
			case R.id.rlayout_set_about:		// 关于
				
				Intent intent = new Intent();
				intent.setClass(mContext, AboutComActivity.class);
				startActivity(intent);
				break;
				
			case R.id.btn_set_exit:				// 退出当前账户
				
				// Clears the stored user data before the toast and before closing the screen.
				UserDataInfo.getInstance().clearUserData();	// 清楚个人数据
				Toast.makeText(mContext, "已退出当前用户", Toast.LENGTH_SHORT).show();
				finish();
				break;

			default:
				break;
			}
		}
	};
	
	private class ControlLayout {
		private Button btn_set_back = null;
		private RelativeLayout rlayout_set_buffer = null;
		private RelativeLayout rlayout_set_about = null;
		private RelativeLayout rlayout_set_feeback = null;
	}

	/**
	 * 清除缓存对话框
	 */
	public void showDialog() {
		final AlertDialog dlg = new AlertDialog.Builder(mContext).create();
		// show() runs before the window's content is replaced, so the custom layout is installed
		// after the dialog has built its own views.
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_huancun);
		Button btn_exit = (Button) window.findViewById(R.id.btn_exit);
		Button btn_noexit = (Button) window.findViewById(R.id.btn_noexit);

		
		btn_exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The waiting dialog opens before the worker starts. It is closed only by
				// dismissHandler once clearing finishes.
				DialogTools.showWaittingDialog(mContext, 1);
				// The cache deletion runs off the UI thread so the screen stays responsive.
				Thread t = new Thread(learCacheRunable);
				t.start();
				dlg.dismiss();
			}
		});

		btn_noexit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});

	}

	/**
	 * 清理缓存线程
	 */
	private Runnable learCacheRunable = new Runnable() {
		@Override
		public void run() {
			CacheUtil.clearCache(CacheUtil.cacheUrl);
			// An empty message only signals completion. handleMessage ignores its contents.
			dismissHandler.sendEmptyMessage(0);
		}
	};
	
	/**
	 * Created during field initialization on the main thread, so it is bound to the main looper.
	 * handleMessage can therefore touch dialogs and toasts.
	 */
	private Handler dismissHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {

			DialogTools.closeWaittingDialog();
			
			ToastView.showShort(mContext, "清理完成！");
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		// Umeng page tracking, paired with onPause.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
