/*
 * Runs a two-stage sign-in screen: the typed credentials are first posted over HTTP, and when the
 * reply has status 1 the returned user record is stored and a background thread starts a
 * chat-server login through the bound XXService. onCreate starts and binds that service, and once
 * bound the activity registers itself as the service's connection callback, so the second stage's
 * result arrives in connectionStatusChanged. On success that callback closes the screen; on
 * failure it shows a reason. A 20-second watchdog thread starts with the chat login and is stopped
 * by that callback, by its own timeout message to mHandler, or by onDestroy.
 */
package com.fenvafen.dealsub.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvafen.dealsub.R;
import com.fenvafen.dealsub.entity.User;
import com.fenvafen.dealsub.other.PreferenceUtils;
import com.fenvafen.dealsub.preferences.UserDataInfo;
import com.fenvafen.dealsub.service.IConnectionStatusCallback;
import com.fenvafen.dealsub.service.XXService;
import com.fenvafen.dealsub.utils.IsNetWork;
import com.fenvafen.dealsub.utils.SaveAccount;
import com.fenvafen.dealsub.utils.ToastView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * Suppresses the lint warning for anonymous Handler subclasses that keep a reference to this
 * activity.
 */
@SuppressLint("HandlerLeak")
public class LoginActivity extends BaseGroupActivity implements
		IConnectionStatusCallback {
	/**
	 * Set as the action of the bind intent in bindXMPPService.
	 */
	public static final String LOGIN_ACTION = "com.way.action.LOGIN";

	/**
	 * Message code the watchdog posts to mHandler once its 20-second limit has passed.
	 */
	private static final int LOGIN_OUT_TIME = 0;
	private String mAccount;
	private String mPassword;
	private LoginActivity mContext = null;
	private Button imgbtn_login = null;
	private EditText edt_login_uname = null;
	private EditText edt_login_password = null;
	private TextView txt_no_account = null;
	private LinearLayout linear_bar = null;
	private Button btn_login_back = null;
	private SaveAccount mSave = null;

	@SuppressWarnings("static-access")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Starting the service before binding keeps it running after onDestroy unbinds, because a
		// started service lives until it is stopped.
		this.startService(new Intent(this, XXService.class));
		// Binding is asynchronous, so mXxService stays null until onServiceConnected runs, and
		// XMPPLoginUser skips the service login while it is null.
		bindXMPPService();
		setContentView(R.layout.activity_login);
		initLayout();
	}

	private void initLayout() {
		mSave = new SaveAccount(mContext);
		linear_bar = (LinearLayout) findViewById(R.id.linear_bar);
		txt_no_account = (TextView) findViewById(R.id.txt_no_account);
		imgbtn_login = (Button) findViewById(R.id.imgbtn_login);
		edt_login_uname = (EditText) findViewById(R.id.edt_login_uname);
		edt_login_password = (EditText) findViewById(R.id.edt_login_password);
		txt_no_account.setText(">>没有账号>>免费注册");
		txt_no_account.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		btn_login_back = (Button) findViewById(R.id.btn_login_back);
		
		imgbtn_login.setOnClickListener(MyOnClickListener);
		txt_no_account.setOnClickListener(MyOnClickListener);
		btn_login_back.setOnClickListener(MyOnClickListener);
		// One watchdog is created per activity and reused for every login attempt until onDestroy
		// stops and clears it.
		mLoginOutTimeProcess = new ConnectionOutTimeProcess();
	}

	private View.OnClickListener MyOnClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			Intent intent = null;
			switch (v.getId()) {
			case R.id.btn_login_back:
				finish();
				break;
			case R.id.txt_no_account:
				intent = new Intent();
				intent.setClass(mContext, RegisterActivity.class);
				startActivity(intent);
				break;
			case R.id.imgbtn_login:
				InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden through the window token of the currently focused view.
				manager.hideSoftInputFromWindow(mContext.getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				// Without a network only a toast is shown, and the progress bar is never
				// displayed.
				if (IsNetWork.checkNetWorkStatus(mContext)) {
					UserLogin();
				} else {
					ToastView.showShort(mContext, "网络不可用");
				}

				break;

			default:
				break;
			}
		}
	};
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case XMPP_LOGIN_SUCCSEE:
				ToastView.showShort(mContext, "登录成功");
				finish();
				break;
			case XMPP_LOGIN_FAIL:
				ToastView.showShort(mContext, "登录失败");
				break;
			default:
				break;
			}
		}

	};;
	/**
	 * Assigned in onServiceConnected and cleared in onServiceDisconnected; XMPPLoginUser reads it
	 * from a background thread.
	 */
	private XXService mXxService;

	private static final int XMPP_LOGIN_SUCCSEE = 1;
	private static final int XMPP_LOGIN_FAIL = 2;

	// 注册Service
	ServiceConnection mServiceConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName name, IBinder service) {
			// Unwraps the service instance from the binder and registers this activity, so
			// connection results reach connectionStatusChanged.
			mXxService = ((XXService.XXBinder) service).getService();
			// 注册回调接口
			mXxService.registerConnectionStatusCallback(LoginActivity.this);
		}

		public void onServiceDisconnected(ComponentName name) {
			// The callback is unregistered before the reference is dropped.
			mXxService.unRegisterConnectionStatusCallback();
			mXxService = null;

		}

	};

	private void unbindXMPPService() {
		try {
			// unbindService throws IllegalArgumentException when this connection is not bound, and
			// the catch keeps onDestroy from failing in that case.
			unbindService(mServiceConnection);
			System.out.println("LoginActivity===[SERVICE] Unbind");
		} catch (IllegalArgumentException e) {
			System.out.println("LoginActivity==Service wasn't bound!");
		}
	}

	private void bindXMPPService() {
		System.out.println("LoginActivity ==[SERVICE] Unbind");
		Intent mServiceIntent = new Intent(this, XXService.class);
		mServiceIntent.setAction(LOGIN_ACTION);
		// BIND_AUTO_CREATE creates the service if it is not already running; BIND_DEBUG_UNBIND
		// keeps debugging information about unbind calls.
		bindService(mServiceIntent, mServiceConnection,
				Context.BIND_AUTO_CREATE | Context.BIND_DEBUG_UNBIND);
	}

	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbindXMPPService();
		// Stopping the watchdog here makes its loop exit before the 20 seconds pass, so no timeout
		// is posted for a destroyed screen.
		if (mLoginOutTimeProcess != null) {
			mLoginOutTimeProcess.stop();
			mLoginOutTimeProcess = null;
		}

	}

	private void UserLogin() {
		// The progress bar is shown first and hidden again on empty input, on HTTP failure and on
		// every HTTP response.
		linear_bar.setVisibility(View.VISIBLE);
		String uname = edt_login_uname.getText().toString();
		String password = edt_login_password.getText().toString();
		if (edt_login_uname.getText().toString().equals("")||edt_login_password.getText().toString().equals("")) {
			Toast.makeText(mContext, "用户名和密码不能为空", Toast.LENGTH_SHORT).show();
			linear_bar.setVisibility(View.GONE);
		}else {
		if (uname != null && !"".equals(uname) && password != null
				&& !"".equals(password)) {
			AjaxParams params = new AjaxParams();

			// For example "13812345678" matches, so type "2" is sent with a mobile field; a name
			// such as "demo" does not, so type "1" is sent with a username field.
			if (isMobileNO(uname)) {
				params.put("type", "2");
				params.put("mobile", uname);
				params.put("password", password);
			} else {
				params.put("type", "1");
				params.put("username", uname);
				params.put("password", password);
			}

			FinalHttp fh = new FinalHttp();

			// The endpoint is the concatenation of two string resources, the root URL and the
			// login path.
			fh.post(getResources().getString(R.string.url_root)
					+ getResources()
							.getString(R.string.url_user_login), params,
					new AjaxCallBack() {
						@Override
						public void onFailure(Throwable t, int errorNo,
								final String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							System.out.println("ffffffffdddddd" + strMsg);
							linear_bar.setVisibility(View.GONE);
						}

						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							linear_bar.setVisibility(View.GONE);
							System.out.println("登陆==ttttt====" + t);
							try {
								// The reply is cast to String; a non-string reply or malformed
								// JSON lands in the generic catch and is only printed, with no
								// message shown.
								JSONObject json = new JSONObject((String) t);
								// Status 1 means success, 0 an unknown user and 2 a wrong
								// password; any other value produces no message.
								if (json.getInt("status") == 1) {
									Gson gosn = new Gson();
									User user = gosn.fromJson(
											json.getString("user"), User.class);
									UserDataInfo.getInstance().saveUserData(
											user);

									int userIndex = json.getInt("userindex");
									UserDataInfo.getInstance().saveUserIndex(
											userIndex);

									// The chat login runs on its own new thread, not on this
									// callback's thread.
									new Thread(new Runnable() {

										@Override
										public void run() {
											XMPPLoginUser();
										}
									}).start();

								} else if (json.getInt("status") == 0) {

									ToastView.showShort(mContext, "用户名不存在");

								} else if (json.getInt("status") == 2) {
									ToastView.showShort(mContext, "用户名或者密码错误");
								}
							} catch (JsonSyntaxException e) {

								e.printStackTrace();
							} catch (Exception e) {

								e.printStackTrace();
							}

						}
					});
		}
	}
	}

	private void XMPPLoginUser() {

		String account = UserDataInfo.getInstance().getUsername(); // 手机号登录时聊天也用用户名
		String password = edt_login_password.getText().toString();
		// The watchdog is started only when it is not already running, so repeated attempts do not
		// stack timers.
		if (mLoginOutTimeProcess != null && !mLoginOutTimeProcess.running) {
			mLoginOutTimeProcess.start();
		}
		if (mXxService != null) {
			mXxService.Login(account, password);
		}

		// Both values are saved even when the service is not yet bound and no chat login was
		// attempted.
		mSave.saveString("accountData", account);
		mSave.saveString("passwordData", password);
	}

	/**
	 * 简单验证手机号 手机号验证
	 */
	public boolean isMobileNO(String mobiles) {
		boolean flag = false;
		try {
			// Accepts exactly 11 digits: a prefix starting with 13, 15 or 18 followed by eight
			// digits, and matches() requires the whole string to fit; any exception during
			// matching yields false.
			Pattern p = Pattern
					.compile("^((13[0-9])|(15[^4,\\D])|(18[0,2-9]))\\d{8}$");
			Matcher m = p.matcher(mobiles);
			flag = m.matches();
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}
	private void save2Preferences() {
		PreferenceUtils.setPrefString(this, "account", mAccount);
		PreferenceUtils.setPrefString(this, "password", mPassword);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	

	private ConnectionOutTimeProcess mLoginOutTimeProcess;
	/**
	 * Watchdog that polls every 10 ms on its own thread and posts LOGIN_OUT_TIME once, when more
	 * than 20000 ms have passed since start; e.g. started at time T, it posts at the first check
	 * after T+20000 and then exits.
	 */
	class ConnectionOutTimeProcess implements Runnable {
		private Thread thread = null;
		/**
		 * Volatile because stop writes it on the main thread while the polling thread reads it.
		 */
		public volatile boolean running = false;
		private long startTime = 0;
		
		@Override
		public void run() {
			while(running) {
				if(System.currentTimeMillis() - startTime > 20 * 1000) {
					mHandler.sendEmptyMessage(LOGIN_OUT_TIME);
					break; // 超时只报一次
				}
				try {
					Thread.sleep(10);
				} catch(Exception e) {}
			}
		}
		
		public void start() {
			thread = new Thread(this);
			
			// running must be true before the thread starts, or the loop would exit at its first
			// check.
			running = true;
			startTime = System.currentTimeMillis();
			
			thread.start();
		}
		
		public void stop() {
			running = false;
			thread = null;
			startTime = 0;
		}
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so timeout toasts are shown on
	 * the UI thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case LOGIN_OUT_TIME:
					if(mLoginOutTimeProcess != null && mLoginOutTimeProcess.running) {
						// Stopping clears running, which lets XMPPLoginUser start the watchdog
						// again on the next attempt.
						mLoginOutTimeProcess.stop();
					}
					ToastView.showShort(LoginActivity.this, "网络连接超时，请重试");
				break;
			}
		}
	};

	@Override
	public void connectionStatusChanged(int connectedState, String reason) {
		if(mLoginOutTimeProcess != null && mLoginOutTimeProcess.running) {
			mLoginOutTimeProcess.stop(); // 留着，下次登录还要计时
		}
		// 0: connected, -1: disconnected
		if(connectedState == 0){
			ToastView.showShort(LoginActivity.this, "登录成功");
			finish();
		}else if(connectedState == -1){
			// The reason is matched by substring: a lost server connection asks the user to check
			// the network, a DIGEST-MD5 failure is shown as bad credentials, and any other text is
			// shown as it is.
			if(reason.contains("Not connected to server")){
				ToastView.showShort(LoginActivity.this, "请检查网络");
			}else if(reason.contains("DIGEST-MD5")){
				ToastView.showShort(LoginActivity.this, "用户名或密码错误");
			}else
				ToastView.showShort(LoginActivity.this, reason);
		}
		
	}
	
	
}
