/*
 * Hosts the app's three main screens as tabs of a TabHost and switches between them from a custom
 * bottom bar of three LinearLayouts rather than the tab indicators. onCreate wires the bar, adds
 * the tabs, starts an update check and marks the first item selected. Each bar click clears every
 * item's selected state and text color, then highlights the tapped item and switches to the tab
 * with the matching tag. The back key is intercepted to ask for confirmation before finishing.
 */
package com.fenvafen.dealsub.activity;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenvafen.dealsub.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

public class Main1Activity extends TabActivity implements View.OnClickListener,
		View.OnTouchListener {
	private Main1Activity mContext = null;
	private Intent intent = null;
	private TabHost tabhost;
	private LinearLayout mainLaout_search = null, mainLaout_local = null,
			mainLaout_my = null;
	private TextView txt_search = null, txt_local = null, txt_my = null;
	private ImageView imgview_search = null, imgview_local = null,
			imgview_myself = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main1);
		mContext = this;
		initLayout();
		initActivity();
		// Starts an update check and allows update checks on any network type, not only Wi-Fi.
		UmengUpdateAgent.update(this);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		// The first added tab is the one shown by default, so the search item is highlighted to
		// match it.
		mainLaout_search.setSelected(true);
		txt_search.setTextColor(Color.parseColor("#e82b2e"));
	}

	private void initLayout() {
		mainLaout_search = (LinearLayout) findViewById(R.id.mainLaout_search);
		mainLaout_local = (LinearLayout) findViewById(R.id.mainLaout_local);
		mainLaout_my = (LinearLayout) findViewById(R.id.mainLaout_my);

		txt_search = (TextView) findViewById(R.id.txt_search);
		txt_local = (TextView) findViewById(R.id.txt_local);
		txt_my = (TextView) findViewById(R.id.txt_my);

		imgview_search = (ImageView) findViewById(R.id.imgview_search);
		imgview_local = (ImageView) findViewById(R.id.imgview_local);
		imgview_myself = (ImageView) findViewById(R.id.imgview_myself);

		mainLaout_search.setOnClickListener(this);
		mainLaout_local.setOnClickListener(this);
		mainLaout_my.setOnClickListener(this);
	}

	@SuppressWarnings("deprecation")
	private void initActivity() {
		// TabActivity supplies the TabHost from the inflated layout.
		tabhost = this.getTabHost();
		// The tag "MainSearchActivity" names the tab that holds MainHomeActivity; each tag here
		// must equal the string used with setCurrentTabByTag in onClick.
		intent = new Intent(mContext, MainHomeActivity.class);
		tabhost.addTab(tabhost
				.newTabSpec("MainSearchActivity")
				.setIndicator("MainSearchActivity")
				.setContent(intent));

		intent = new Intent(mContext, MainLocalActivity.class);
		tabhost.addTab(tabhost
				.newTabSpec("MainLocalActivity")
				.setIndicator("MainLocalActivity")
				.setContent(intent));
		
		intent = new Intent(mContext, MainMyActivity.class);
		tabhost.addTab(tabhost
				.newTabSpec("MainMyActivity")
				.setIndicator("MainMyActivity")
				.setContent(intent));
		
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves every touch event to the normal handling.
		return false;
	}

	@Override
	public void onClick(View v) {
		// All items are reset first so exactly one ends up highlighted, with #666666 as the normal
		// text color and #e82b2e as the selected one.
		mainLaout_search.setSelected(false);
		mainLaout_local.setSelected(false);
		mainLaout_my.setSelected(false);

		imgview_search.setSelected(false);
		imgview_local.setSelected(false);
		imgview_myself.setSelected(false);

		txt_search.setTextColor(Color.parseColor("#666666"));
		txt_local.setTextColor(Color.parseColor("#666666"));
		txt_my.setTextColor(Color.parseColor("#666666"));

		switch (v.getId()) {

		case R.id.mainLaout_search:
			mainLaout_search.setSelected(true);
			imgview_search.setSelected(true);
			tabhost.setCurrentTabByTag("MainSearchActivity");
			txt_search.setTextColor(Color.parseColor("#e82b2e"));
			break;

		case R.id.mainLaout_local:
			mainLaout_local.setSelected(true);
			imgview_local.setSelected(true);
			txt_local.setTextColor(Color.parseColor("#e82b2e"));
			tabhost.setCurrentTabByTag("MainLocalActivity");
			break;
		case R.id.mainLaout_my:
			mainLaout_my.setSelected(true);
			imgview_myself.setSelected(true);
			txt_my.setTextColor(Color.parseColor("#e82b2e"));
			tabhost.setCurrentTabByTag("MainMyActivity");
			break;

		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
			dialog.setMessage("你确定退出客户端？");
			// Only the positive button finishes the activity; the negative one just dismisses the
			// dialog.
			dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.dismiss();
							mContext.finish();
						}
					});
			dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.dismiss();
						}
					});
			dialog.create().show();
			// 按键已处理，是否退出由对话框决定
			return true;

		default:
			break;
		}
		// Every key other than back keeps its default handling.
		return super.onKeyDown(keyCode, event);
	}
	

}
