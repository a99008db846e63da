/*
 * Registers a new account. The confirm button first checks that a network is available.
 * UserRegister then validates the form locally and passes the values to HttpNetUtil.registerUser
 * with a callback. The callback closes the waiting dialog, reads the JSON "status" and either
 * closes the screen or reports that the user name is taken.
 */
package com.fenvafen.dealsub.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenvafen.dealsub.R;
import com.fenvafen.dealsub.dialog.DialogTools;
import com.fenvafen.dealsub.net.HttpNetUtil;
import com.fenvafen.dealsub.utils.IsNetWork;
import com.fenvafen.dealsub.utils.ToastView;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONObject;

/**
 * 用户注册界面
 */
public class RegisterActivity extends Activity {

	private RegisterActivity mContext = null;
	private Button btn_register_back = null;
	private Button btn_register_confrim = null;
	private EditText edt_register_uname = null;
	private EditText edt_register_password = null;
	private EditText edt_register_confirmpass = null;
	private EditText edt_register_phone = null;
	private EditText edt_register_mail = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		mContext = this;
		initLayout();
	}

	private void initLayout() {
		btn_register_back = (Button) findViewById(R.id.btn_register_back);
		btn_register_confrim = (Button) findViewById(R.id.btn_register_confrim);
		edt_register_uname = (EditText) findViewById(R.id.edt_register_uname);
		edt_register_password = (EditText) findViewById(R.id.edt_register_password);
		edt_register_confirmpass = (EditText) findViewById(R.id.edt_register_confirmpass);
		edt_register_phone = (EditText) findViewById(R.id.edt_register_phone);
		edt_register_mail = (EditText) findViewById(R.id.edt_register_mail);

		btn_register_back.setOnClickListener(MyOnClickListener);
		btn_register_confrim.setOnClickListener(MyOnClickListener);
	}

	private View.OnClickListener MyOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_register_back:
				finish();
				break;
			case R.id.btn_register_confrim:
				// Without a network the form is neither validated nor sent; only a toast is shown.
				if (IsNetWork.checkNetWorkStatus(mContext)) {
					UserRegister();
				} else {
					ToastView.showShort(mContext, "网络不可用");
				}
				break;
			default:
				break;
			}
		}
	};

	// 注册
	private void UserRegister() {
		String uname = edt_register_uname.getText().toString();
		String password = edt_register_password.getText().toString();
		String confirmpass = edt_register_confirmpass.getText().toString();
		// Name and password must be non-empty; phone and mail are optional and passed as typed.
		if (uname.equals("") || password.equals("")) {
			ToastView.showShort(mContext, "用户名和密码不能为空");
		} else if (!password.equals(confirmpass)) {
			ToastView.showShort(mContext, "两次输入的密码不一致");
		} else {
			// Opened only when the request is really sent; both callbacks close it.
			DialogTools.showWaittingDialog(mContext, 3);
			HttpNetUtil.getInstance().registerUser(uname, password,
					edt_register_phone.getText().toString(),
					edt_register_mail.getText().toString(),
					new AjaxCallBack<String>() {
						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							DialogTools.closeWaittingDialog();
							ToastView.showShort(mContext, "注册失败");
						}

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							DialogTools.closeWaittingDialog();
							System.out.println("注册====" + t);
							try {
								JSONObject json = new JSONObject(t);
								// Status 1 means created and the screen closes; status 0 means the
								// name is taken; any other value shows no message and the screen
								// stays.
								if (json.getInt("status") == 1) {
									ToastView.showShort(mContext, "注册成功");
									finish();
								} else if (json.getInt("status") == 0) {
									ToastView.showShort(mContext, "用户名已存在");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
		}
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
