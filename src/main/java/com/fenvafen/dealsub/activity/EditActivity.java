/*
 * Edits the logged-in user's profile. The fields are prefilled from UserDataInfo, and Save posts
 * them together with the user id to the update endpoint. A waiting dialog is opened before the
 * request and closed in both callbacks. On status 1 the user object returned by the server
 * replaces the stored one and the screen closes; otherwise a failure toast is shown.
 */
package com.fenvafen.dealsub.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenvafen.dealsub.R;
import com.fenvafen.dealsub.dialog.DialogTools;
import com.fenvafen.dealsub.entity.User;
import com.fenvafen.dealsub.preferences.UserDataInfo;
import com.fenvafen.dealsub.utils.ToastView;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 编辑我的资料
 */
public class EditActivity extends Activity {

	private EditActivity mContext = null;
	private Button btn_infoedit_back = null;
	private Button btn_infoedit_save = null;
	private EditText edt_infoedit_username = null;
	private EditText edt_infoedit_phone = null;
	private EditText edt_infoedit_qq = null;
	private EditText edt_infoedit_mail = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_infoedit);
		mContext = this;
		initLayout();
	}

	private void initLayout() {
		btn_infoedit_back = (Button) findViewById(R.id.btn_infoedit_back);
		btn_infoedit_save = (Button) findViewById(R.id.btn_infoedit_save);
		edt_infoedit_username = (EditText) findViewById(R.id.edt_infoedit_username);
		edt_infoedit_phone = (EditText) findViewById(R.id.edt_infoedit_phone);
		edt_infoedit_qq = (EditText) findViewById(R.id.edt_infoedit_qq);
		edt_infoedit_mail = (EditText) findViewById(R.id.edt_infoedit_mail);

		// 显示当前资料
		User user = UserDataInfo.getInstance().getUserData();
		edt_infoedit_username.setText(user.getUsername());
		edt_infoedit_phone.setText(user.getMobile());
		edt_infoedit_qq.setText(user.getQq());
		edt_infoedit_mail.setText(user.getEmail());

		btn_infoedit_back.setOnClickListener(MyOnClickListener);
		btn_infoedit_save.setOnClickListener(MyOnClickListener);
	}

	private View.OnClickListener MyOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_infoedit_back:
				finish();
				break;
			case R.id.btn_infoedit_save:
				// The dialog opened here is closed only from the request callbacks in updateUser.
				DialogTools.showWaittingDialog(mContext, 3);
				updateUser();
				break;
			default:
				break;
			}
		}
	};

	// 修改个人资料
	private void updateUser() {
		AjaxParams params = new AjaxParams();
		// Appending "" turns the id into its string form for the form field.
		params.put("userid", UserDataInfo.getInstance().getUserData().getId() + "");
		params.put("username", edt_infoedit_username.getText().toString());
		params.put("mobile", edt_infoedit_phone.getText().toString());
		params.put("qq", edt_infoedit_qq.getText().toString());
		params.put("email", edt_infoedit_mail.getText().toString());

		FinalHttp fh = new FinalHttp();
		// The full URL is the root string resource followed by the update-path resource.
		fh.post(getResources().getString(R.string.url_root) + getResources().getString(R.string.url_updateuser), params, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				DialogTools.closeWaittingDialog();
				ToastView.showShort(mContext, "修改失败");
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				DialogTools.closeWaittingDialog();
				try {
					System.out.println("修改资料==" + t);
					// The reply is read as a JSON string with an int "status"; 1 means success.
					JSONObject json = new JSONObject((String) t);
					if (json.getInt("status") == 1) {
						Gson gosn = new Gson();
						// The "user" field is itself a JSON string, decoded into a User and saved,
						// so other screens reading UserDataInfo see the new values.
						User user = gosn.fromJson(json.getString("user"), User.class);
						UserDataInfo.getInstance().saveUserData(user);
						ToastView.showShort(mContext, "修改成功");
						mContext.finish();
					} else {
						ToastView.showShort(mContext, "修改失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng session tracking, paired with onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
