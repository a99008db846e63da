/*
 * Displays the signed-in user's profile by fetching it from the server and filling in the text
 * views. initLayout finds the views, requests the data through getUserInfo, then hooks both
 * buttons to one shared listener. getUserInfo runs again in onResume, so the profile is requested
 * twice when the screen first opens, and again each time the user returns from the edit screen. A
 * successful reply is handed to the UserDataInfo singleton before its fields are shown.
 */
package com.fenvafen.dealsub.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenvafen.dealsub.R;
import com.fenvafen.dealsub.entity.User;
import com.fenvafen.dealsub.preferences.UserDataInfo;
import com.fenvafen.dealsub.utils.ToastView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 我的资料界面
 */
public class MyInfoActivity extends Activity {
	private MyInfoActivity mContext = null;
	private Button btn_info_back = null;
	private Button btn_info_edit = null;
	private TextView txt_info_username = null;
	private TextView txt_info_phone = null;
	private TextView txt_info_sex = null;
	private TextView txt_info_qq = null;
	private TextView txt_info_mail = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_info);
		mContext = this;
		initLayout();
	}

	private void initLayout() {
		btn_info_back = (Button) findViewById(R.id.btn_info_back);
		btn_info_edit = (Button) findViewById(R.id.btn_info_edit);
		txt_info_username = (TextView) findViewById(R.id.txt_info_username);
		txt_info_phone = (TextView) findViewById(R.id.txt_info_phone);
		txt_info_sex = (TextView) findViewById(R.id.txt_info_sex);
		txt_info_qq = (TextView) findViewById(R.id.txt_info_qq);
		txt_info_mail = (TextView) findViewById(R.id.txt_info_mail);
		getUserInfo();

		// MyOnClickListener is a field set while the object is constructed, so it already exists
		// here even though it is declared at the end of the class.
		btn_info_back.setOnClickListener(MyOnClickListener);
		btn_info_edit.setOnClickListener(MyOnClickListener);
	}

	/**
	 * 获取个人信息
	 */
	private void getUserInfo() {
		AjaxParams params = new AjaxParams();
		// The user id comes from the user data cached in UserDataInfo, not from any screen input.
		params.put("userid", String.valueOf(UserDataInfo.getInstance().getUserData().getId()));
		FinalHttp fh = new FinalHttp();
		fh.post(getResources().getString(R.string.url_root) + getResources().getString(R.string.url_userinfo), params, new AjaxCallBack() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				System.out.println("ffffffffdddddd" + strMsg);
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try {
					System.out.println("个人信息==" + t);
					JSONObject json = new JSONObject((String) t);
					if (json.getInt("status") == 1) { // 获取成功
						Gson gosn = new Gson();
						// The "user" field is read as a string holding a JSON object, which Gson
						// maps onto User; the same object is then passed to UserDataInfo to be
						// stored.
						User user = gosn.fromJson(json.getString("user"), User.class);
						UserDataInfo.getInstance().saveUserData(user);
						txt_info_username.setText(user.getUsername());
						txt_info_phone.setText(user.getMobile());
						txt_info_qq.setText(user.getQq());
						txt_info_mail.setText(user.getEmail());

					} else if (json.getInt("status") == 0) { // 用户不存在
						ToastView.showShort(mContext, "用户不存在");

					} else { // 获取失败
						ToastView.showShort(mContext, "获取失败");
					}
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Running the fetch here as well means that changes made in EditActivity show up when the
		// user comes back to this screen.
		getUserInfo();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private View.OnClickListener MyOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// One listener serves both buttons; the view id decides between closing the screen and
			// opening EditActivity.
			switch (v.getId()) {
			case R.id.btn_info_back:
				finish();
				break;
			case R.id.btn_info_edit:
				Intent intent = new Intent();
				intent.setClass(mContext, EditActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};
}
