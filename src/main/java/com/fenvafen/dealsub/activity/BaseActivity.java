/*
 * Supplies a shared title-bar screen. onCreate sets a fixed frame layout with a back button, a
 * title text and an empty content container. Subclasses fill the container by calling
 * setContentLayout with their own layout id. The title and content helpers depend on init having
 * run, so they work only after super.onCreate returns.
 */
package com.fenvafen.dealsub.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvafen.dealsub.R;
import com.fenvafen.dealsub.manager.AppManager;

public class BaseActivity extends Activity {

	private Button btn_base_back = null;
	private TextView txt_base_title = null;
	private LinearLayout ly_content = null;
	private View contentView=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_title);
		init();
	}

	private void init() {
		btn_base_back = (Button) findViewById(R.id.btn_base_back);
		txt_base_title = (TextView) findViewById(R.id.txt_base_title);
		btn_base_back.setOnClickListener(new BtnBackClickListener());
		ly_content = (LinearLayout) findViewById(R.id.layout_content);
	}

	public TextView getTxt_base_title() {
		return txt_base_title;
	}

	public void setTxt_base_title(String txt_title) {
		this.txt_base_title.setText(txt_title);
	}

	public void setContentLayout(int contentId) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(contentId, null);//使用指定的布局为视图创建一个新的实例
		// Inflating without a parent leaves the view with no layout params from its root, so a
		// fresh set is attached before the view is added.
		WindowManager.LayoutParams lp =new WindowManager.LayoutParams();
		contentView.setLayoutParams(lp);
		if (ly_content != null) {
			ly_content.addView(contentView);
			// Registration with AppManager happens only when the container was found. Each call
			// adds another view and calls addActivity again.
			AppManager.getAppManager().addActivity(this);
			Log.v("AppManager", "AppManager 添加actiivty！！"+this.getLocalClassName());
		}
	}

	class BtnBackClickListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			finish();
		}
	}

}
