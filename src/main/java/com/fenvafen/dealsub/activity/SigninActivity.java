/*
 * Shows the signed-in user's daily check-in page. Name and rank come from the cached user in
 * UserDataInfo, while the day count and title are fetched by getUser. The sign button is enabled
 * only when the day of the cached sign time is earlier than today. A tap shows a waiting dialog
 * and calls isQiandao, which posts the sign request through getUserSign and at once shows the user
 * as signed; the reply then either stores the returned user or rolls the button and count back.
 * The exit button clears the cached user after a confirm dialog.
 */
package com.fenvafen.dealsub.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.fenvafen.dealsub.R;
import com.fenvafen.dealsub.dialog.DialogTools;
import com.fenvafen.dealsub.entity.User;
import com.fenvafen.dealsub.preferences.UserDataInfo;
import com.fenvafen.dealsub.utils.ToastView;
import com.fenvafen.dealsub.utils.Util;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 用户签到中心
 */
public class SigninActivity extends Activity {

	private static int mUserid = 0;
	private static String mUsername = null;

	/**
	 * Set to this in onCreate and used as the Context for the dialogs, toasts and anonymous
	 * callbacks.
	 */
	private SigninActivity mContext = null;

	private TextView txt_name = null; // 用户名字
	private TextView txt_num = null; // 排名
	private Button btn_sigin_back = null; // 返回
	private TextView txt_num_day = null; // 签到天数
	private Button btn_qiandao = null; // 签到按钮
	private TextView txt_name_sign = null; // 用户称号
	private Button btn_set_exit = null; // 退出
	private String mSign = null; // 用户称号
	/**
	 * Day count shown before signing, taken from the user's experience in getUser's reply; it
	 * stays 0 until that reply arrives, and isQiandao shows mDay + 1 after a sign.
	 */
	private int mDay = 0;

	/**
	 * Opened in initLayout from the "timeStr" file; isQiandao writes today's value under "time" on
	 * every tap, in both of its branches.
	 */
	private SharedPreferences preferences = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signin);

		mContext = this;
		initLayout();
	}

	private void initLayout() {
		preferences = getSharedPreferences("timeStr", Activity.MODE_PRIVATE);

		txt_name = (TextView) findViewById(R.id.txt_name);
		txt_num = (TextView) findViewById(R.id.txt_num);
		txt_num_day = (TextView) findViewById(R.id.txt_num_day);
		btn_qiandao = (Button) findViewById(R.id.btn_qiandao);
		btn_sigin_back = (Button) findViewById(R.id.btn_sigin_back);
		txt_name_sign = (TextView) findViewById(R.id.txt_name_sign);
		btn_set_exit = (Button) findViewById(R.id.btn_set_exit);

		// Name and rank come from the locally cached user, so they show at once, while the day
		// count and title wait for getUser's reply.
		String strName = UserDataInfo.getInstance().getUserData().getUsername();
		txt_name.setText("亲爱的[ " + strName + " ]");
		txt_num.setText(UserDataInfo.getInstance().getUserIndex() + "");

		btn_sigin_back.setOnClickListener(MyOnClickListener);
		btn_qiandao.setOnClickListener(MyOnClickListener);
		btn_set_exit.setOnClickListener(MyOnClickListener);

		getUser(UserDataInfo.getInstance().getUserData().getId());

		// The waiting dialog is closed by getUser's answer or its failure; only a reply that fails
		// to parse leaves it open.
		DialogTools.showWaittingDialog(mContext, 1);

		// Compares whole days only: a sign time whose first ten characters read yyyy-MM-dd becomes
		// the eight-digit number yyyyMMdd. That number is compared as an int with
		// Util.getSystemDate(), which must also be an all-digit string. A later today enables the
		// button; the same or a later stored day disables it. The time must be at least ten
		// characters long.
		String timeStr = UserDataInfo.getInstance().getUserData().getSignTime();
		if (timeStr == null || timeStr.equals("")) {
			btn_qiandao.setText("签到");
			btn_qiandao.setEnabled(true);
		} else {
			String str11 = timeStr.substring(0, 10).replace("-", "");
			System.out.println("str11====" + str11);
			System.out.println("getSystemDate====" + Util.getSystemDate());
			if (Integer.valueOf(Util.getSystemDate()) > Integer.valueOf(str11)) {
				btn_qiandao.setText("签到");
				btn_qiandao.setEnabled(true);
			} else {
				btn_qiandao.setText("已签到");
				btn_qiandao.setEnabled(false);
			}
		}
	}
	
	// 监听
		private View.OnClickListener MyOnClickListener = new View.OnClickListener() {

			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_set_exit: // 退出
					showDialog();
					break;
				case R.id.btn_sigin_back: // 返回
					finish();
					break;
				case R.id.btn_qiandao: // 签到
					// The waiting dialog opened here is closed by getUserSign's reply, not by
					// isQiandao.
					DialogTools.showWaittingDialog(mContext, 1);
					isQiandao();
					break;

				default:
					break;
				}
			}
		};

	public void showDialog() {

		// The custom layout is set on the window after show(), and the buttons are found through
		// that window, not the activity.
		final AlertDialog dlg = new AlertDialog.Builder(mContext).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_huancun);
		TextView txt_title = (TextView) window.findViewById(R.id.txt_title);
		Button btn_exit = (Button) window.findViewById(R.id.btn_exit);
		Button btn_noexit = (Button) window.findViewById(R.id.btn_noexit);
		txt_title.setText("确定要安全退出？");
		btn_exit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clears the cached user, then finishes this activity and closes the dialog.
				UserDataInfo.getInstance().clearUserData();
				mContext.finish();
				dlg.dismiss();
			}
		});
		btn_noexit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
	}

	// 签到
	private void isQiandao() {
		// The sign-in request is asynchronous. The code below still reads the stored sign time
		// from before this sign-in, because the saved user is replaced only later, in onSuccess.
		// It shows the user as signed in at once; getUserSign undoes that when the sign fails.
		getUserSign();
		// With no earlier sign time this counts as a first sign: the count becomes mDay + 1, and
		// the title is mSign as it stands, with no 游客 fallback.
		String timeStr = UserDataInfo.getInstance().getUserData().getSignTime();
		if (timeStr == null || timeStr.equals("")) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("time", Util.getSystemDate());
			editor.commit();
			btn_qiandao.setText("已签到");
			btn_qiandao.setEnabled(false);

			txt_num_day.setText(mDay + 1 + "");
			txt_name_sign.setText(mSign);

		} else {

			// Same day test as in initLayout. If the stored day is today or later, the button is
			// only kept disabled and the count is left alone. If it is earlier, the count goes up
			// by one (mDay 4 shows 5), and an empty title falls back to 游客.
			String str11 = timeStr.substring(0, 10).replace("-", "");
			if (Integer.valueOf(Util.getSystemDate()) <= Integer.valueOf(str11)) {
				btn_qiandao.setText("已签到");
				btn_qiandao.setEnabled(false);
			} else {
				btn_qiandao.setText("已签到");
				btn_qiandao.setEnabled(false);

				txt_num_day.setText(mDay + 1 + "");
				if (mSign == null || mSign.equals("")) {
					txt_name_sign.setText("游客");
				} else {
					txt_name_sign.setText(mSign);
				}
			}
			// Both branches store today's value under "time", whichever way the day test went.
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("time", Util.getSystemDate());
			editor.commit();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports this page's resume and pause to the MobclickAgent analytics agent.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 用户签到
	 */
	private void getUserSign() {
		// Posts only the cached user's id, as text, to url_root + url_sign.
		AjaxParams params = new AjaxParams();
		params.put("userid",
				UserDataInfo.getInstance().getUserData().getId() + "");
		FinalHttp fh = new FinalHttp();

		fh.post(getResources().getString(R.string.url_root)
				+ getResources().getString(R.string.url_sign), params,
				new AjaxCallBack() {
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						System.out.println("dddddd" + strMsg);
						// A network failure closes the dialog opened by the tap, then rolls the
						// count back to mDay, not mDay + 1.
						DialogTools.closeWaittingDialog();
						// 没签上：界面回到签到前
						btn_qiandao.setText("签到");
						btn_qiandao.setEnabled(true);
						txt_num_day.setText(mDay + "");
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						System.out.println("签到====" + t);
						try {
							JSONObject json = new JSONObject((String) t);
							// Status 1 replaces the cached user with the server's copy, including
							// its new sign time. Status 0 shows a failure toast and undoes what
							// isQiandao showed. Any other status does neither.
							if (json.getInt("status") == 1) {
								Gson gosn = new Gson();
								User user = gosn.fromJson(
										json.getString("user"), User.class);
								UserDataInfo.getInstance().saveUserData(user);

								ToastView.showShort(mContext, "签到成功");
							} else if (json.getInt("status") == 0) {
								ToastView.showShort(mContext, "签到失败");
								// 没签上：界面回到签到前
								btn_qiandao.setText("签到");
								btn_qiandao.setEnabled(true);
								txt_num_day.setText(mDay + "");
							}
							// This is reached only when both the JSON and the Gson parse succeed; a
							// reply that fails to parse leaves the waiting dialog shown.
							DialogTools.closeWaittingDialog();
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 获取用户信息
	 */

	public void getUser(final int userid) {
		// Called once from initLayout with the cached user's id. The reply fills mDay and mSign,
		// which isQiandao reads later, so a tap before the reply arrives builds the shown count
		// from 0 and the title from null.
		AjaxParams params = new AjaxParams();
		params.put("userid", userid + "");
		FinalHttp fh = new FinalHttp();

		fh.post(getResources().getString(R.string.url_root)
				+ getResources().getString(R.string.url_userinfo), params,
				new AjaxCallBack() {
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						System.out.println("dddddd" + strMsg);
						DialogTools.closeWaittingDialog();
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						System.out.println("个人信息====" + t);
						try {
							JSONObject json = new JSONObject((String) t);
							if (json.getInt("status") == 1) {

								Gson gosn = new Gson();
								User user = gosn.fromJson(
										json.getString("user"), User.class);

								// The user's experience is what this page shows as the sign-day
								// count.
								mDay = user.getExperience();
								mSign = user.getAppellation();

								if (mSign == null || mSign.equals("")) {

									txt_name_sign.setText("游客");

								} else {
									txt_name_sign.setText(user.getAppellation()
											+ "");
								}
								txt_num_day.setText(user.getExperience() + "");

							} else if (json.getInt("status") == 0) {
								// Status 0 only shows a toast, and mDay and mSign keep their
								// earlier values; any other status only closes the dialog.
								ToastView.showShort(mContext, "获取失败");
							}
							// Closes the dialog opened in initLayout; this is skipped when the
							// JSON or Gson parse throws.
							DialogTools.closeWaittingDialog();
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

}
