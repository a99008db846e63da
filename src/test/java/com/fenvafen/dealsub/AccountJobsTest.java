package com.fenvafen.dealsub;

import static com.fenvafen.dealsub.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvafen.dealsub.activity.AboutComActivity;
import com.fenvafen.dealsub.activity.CameraActivity;
import com.fenvafen.dealsub.activity.EditActivity;
import com.fenvafen.dealsub.activity.LoginActivity;
import com.fenvafen.dealsub.activity.MainHomeActivity;
import com.fenvafen.dealsub.activity.MainMyActivity;
import com.fenvafen.dealsub.activity.MsgCenterActivity;
import com.fenvafen.dealsub.activity.MyCollectActivity;
import com.fenvafen.dealsub.activity.MyInfoActivity;
import com.fenvafen.dealsub.activity.MyIssueActivity;
import com.fenvafen.dealsub.activity.RegisterActivity;
import com.fenvafen.dealsub.activity.SettingActivity;
import com.fenvafen.dealsub.activity.SigninActivity;
import com.fenvafen.dealsub.entity.User;
import com.fenvafen.dealsub.preferences.UserDataInfo;
import com.fenvafen.dealsub.service.XXBroadcastReceiver;
import com.fenvafen.dealsub.service.XXService;
import com.fenvafen.dealsub.utils.CacheUtil;
import com.fenvafen.dealsub.xmpp.XmppConnection;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Login, register, sign-in, my info and settings, run through the real screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	private Application mApp;
	private XXService mService;

	@Before
	public void setUp() {
		TestSupport.awaitServer();
		mApp = RuntimeEnvironment.getApplication();
		mService = TestSupport.bindXXService(mApp);
		// 单例跨测试保留：从本测试的空存储重新开始
		UserDataInfo.getInstance().clearUserData();
		XmppConnection.closeConnection();
		XXBroadcastReceiver.mListeners.clear();
	}

	// ---------------------------------------------------------------- helpers

	private static String unique(String prefix) {
		return prefix + Long.toString(System.nanoTime(), 36);
	}

	private static String mobile() {
		return "138" + String.format("%08d", System.nanoTime() % 100000000L);
	}

	private static void type(Activity a, int id, String text) {
		EditText edt = (EditText) a.findViewById(id);
		shadowOf(a).setCurrentFocus(edt); // 用户点进输入框
		edt.setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean toast(String text) {
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	/** Fills the register form and sends it; returns the screen after the answer. */
	private RegisterActivity register(String name, String pw, String confirm, String mobile) {
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(a, R.id.edt_register_uname, name);
		type(a, R.id.edt_register_password, pw);
		type(a, R.id.edt_register_confirmpass, confirm);
		type(a, R.id.edt_register_phone, mobile);
		type(a, R.id.edt_register_mail, name + "@mail.example");
		ShadowToast.reset();
		a.findViewById(R.id.btn_register_confrim).performClick();
		waitUntil(() -> ShadowToast.shownToastCount() > 0);
		return a;
	}

	private LoginActivity login(String account, String pw) {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.edt_login_uname, account);
		type(a, R.id.edt_login_password, pw);
		ShadowToast.reset();
		a.findViewById(R.id.imgbtn_login).performClick();
		return a;
	}

	/** A new user, registered and logged in. */
	private String loggedInUser() {
		String name = unique("acc");
		assertTrue(register(name, "pw123", "pw123", mobile()).isFinishing());
		LoginActivity a = login(name, "pw123");
		assertTrue(waitUntil(a::isFinishing, 20000));
		return name;
	}

	private static AlertDialog clickInLatestDialog(int id) {
		AlertDialog dlg = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dlg.getWindow().findViewById(id).performClick();
		return dlg;
	}


	/** The my tab for a logged-out and a logged-in user. */
	@Test
	public void myTabShowsLoginStateAndOpensRows() throws Exception {
		ActivityController<MainMyActivity> c = Robolectric.buildActivity(MainMyActivity.class).setup();
		MainMyActivity my = c.get();
		assertTrue(my.findViewById(R.id.rlayout_no).isShown());
		assertFalse(my.findViewById(R.id.rlayout_yes).isShown());
		for (int row : new int[] { R.id.btn_my_camera, R.id.rlayout_issue, R.id.rlayout_info, R.id.rlayout_collect }) {
			ShadowToast.reset();
			my.findViewById(row).performClick();
			assertTrue(toast("请先登陆"));
			assertEquals(LoginActivity.class.getName(), shadowOf(my).getNextStartedActivity().getComponent().getClassName());
		}
		my.findViewById(R.id.rlayout_no).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(my).getNextStartedActivity().getComponent().getClassName());

		String name = loggedInUser();
		c.pause().stop().restart().start().resume();
		assertTrue(my.findViewById(R.id.rlayout_yes).isShown());
		assertFalse(my.findViewById(R.id.rlayout_no).isShown());
		assertEquals(name, text(my, R.id.txt_username));
		// 重启后（新的UserDataInfo）我的页仍显示保存的用户
		dropInstance();
		MainMyActivity again = Robolectric.buildActivity(MainMyActivity.class).setup().get();
		assertTrue(again.findViewById(R.id.rlayout_yes).isShown());
		assertEquals(name, text(again, R.id.txt_username));
		Object[][] rows = { { R.id.rlayout_yes, SigninActivity.class }, { R.id.btn_my_camera, CameraActivity.class },
				{ R.id.rlayout_issue, MyIssueActivity.class }, { R.id.rlayout_message, MsgCenterActivity.class },
				{ R.id.rlayout_info, MyInfoActivity.class }, { R.id.rlayout_collect, MyCollectActivity.class },
				{ R.id.rlayout_set, SettingActivity.class } };
		for (Object[] row : rows) {
			my.findViewById((Integer) row[0]).performClick();
			Intent next = shadowOf(my).getNextStartedActivity();
			assertEquals(((Class<?>) row[1]).getName(), next.getComponent().getClassName());
		}
	}

	/** Login by name and by mobile, its three mistakes, the chat login, the home screen's own chat login. */
	@Test
	public void loginByNameAndMobileLogsInToChat() {
		String name = unique("log");
		String mobile = mobile();
		assertTrue(register(name, "pw123", "pw123", mobile).isFinishing());

		LoginActivity a = login("", "");
		assertTrue(toast("用户名和密码不能为空"));
		a = login(unique("nobody"), "pw123");
		assertTrue(waitUntil(() -> toast("用户名不存在")));
		a = login(name, "wrong");
		assertTrue(waitUntil(() -> toast("用户名或者密码错误")));
		assertFalse(a.isFinishing());

		a = login(name, "pw123");
		assertTrue(waitUntil(a::isFinishing, 20000));
		assertTrue(toast("登录成功"));
		assertEquals(name, UserDataInfo.getInstance().getUserData().getUsername());
		assertTrue(UserDataInfo.getInstance().getUserIndex() > 0);
		assertTrue(mService.isAuthenticated());
		// 返回关闭的登录页销毁后，App不再持有它
		ActivityController<LoginActivity> lc = Robolectric.buildActivity(LoginActivity.class).setup();
		lc.get().findViewById(R.id.btn_login_back).performClick();
		assertTrue(lc.get().isFinishing());
		lc.pause().stop().destroy();
		assertFalse(((List<?>) ReflectionHelpers.getField(mApp, "activityList")).contains(lc.get()));

		// 手机号登录 (type 2)，聊天服务器仍用用户名登录
		UserDataInfo.getInstance().clearUserData();
		XmppConnection.closeConnection();
		a = login(mobile, "pw123");
		assertTrue(waitUntil(a::isFinishing, 20000));
		assertTrue(toast("登录成功"));
		assertEquals(name, UserDataInfo.getInstance().getUsername());
		assertTrue(mService.isAuthenticated());

		// 已保存的用户：首页恢复时自己登录聊天服务器
		XmppConnection.closeConnection();
		mService = TestSupport.bindXXService(mApp);
		ActivityController<MainHomeActivity> home = Robolectric.buildActivity(MainHomeActivity.class).setup();
		assertTrue(waitUntil(() -> mService.isAuthenticated(), 20000));
		home.pause();
	}

	/** Register checks its form, registers, refuses a taken name; the new user can log in. */
	@Test
	public void registerChecksFormAndNewUserLogsIn() {
		String name = unique("reg");
		RegisterActivity a = register("", "pw1", "pw1", mobile());
		assertTrue(toast("用户名和密码不能为空"));
		a = register(name, "pw1", "pw2", mobile());
		assertTrue(toast("两次输入的密码不一致"));
		assertFalse(a.isFinishing());

		a = register(name, "pw1", "pw1", mobile());
		assertTrue(toast("注册成功"));
		assertTrue(a.isFinishing());
		a = register(name, "pw9", "pw9", mobile());
		assertTrue(toast("用户名已存在"));
		assertFalse(a.isFinishing());

		LoginActivity login = login(name, "pw1");
		assertTrue(waitUntil(login::isFinishing, 20000));
		assertTrue(toast("登录成功"));
	}

	/** The sign-in centre shows the user, signs in once a day, and logs out. */
	@Test
	public void signinCentreSignsOnceADayAndLogsOut() {
		String name = loggedInUser();
		// 断网：打开和签到的等待框都关上，没签上的界面回到签到前
		TestSupport.offline(() -> {
			SigninActivity off = Robolectric.buildActivity(SigninActivity.class).setup().get();
			assertTrue(waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
			Button b = (Button) off.findViewById(R.id.btn_qiandao);
			b.performClick();
			assertTrue(waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
			assertTrue(b.isEnabled());
			assertEquals("签到/0", b.getText() + "/" + text(off, R.id.txt_num_day));
		});
		SigninActivity s = Robolectric.buildActivity(SigninActivity.class).setup().get();
		assertEquals("亲爱的[ " + name + " ]", text(s, R.id.txt_name));
		assertEquals(UserDataInfo.getInstance().getUserIndex() + "", text(s, R.id.txt_num));
		assertTrue(waitUntil(() -> text(s, R.id.txt_num_day).equals("0")));
		assertEquals("游客", text(s, R.id.txt_name_sign));
		Button btn = (Button) s.findViewById(R.id.btn_qiandao);
		assertTrue(btn.isEnabled());

		btn.performClick();
		assertTrue(waitUntil(() -> toast("签到成功")));
		assertEquals("已签到", btn.getText().toString());
		assertFalse(btn.isEnabled());
		assertEquals("1", text(s, R.id.txt_num_day));

		SigninActivity again = Robolectric.buildActivity(SigninActivity.class).setup().get();
		Button btn2 = (Button) again.findViewById(R.id.btn_qiandao);
		assertEquals("已签到", btn2.getText().toString());
		assertFalse(btn2.isEnabled());
		assertTrue(waitUntil(() -> text(again, R.id.txt_num_day).equals("1")));

		again.findViewById(R.id.btn_set_exit).performClick();
		clickInLatestDialog(R.id.btn_exit);
		assertTrue(again.isFinishing());
		assertEquals(-1, UserDataInfo.getInstance().getUserData().getId());
		assertEquals("", UserDataInfo.getInstance().getUsername());
	}

	/** My info shows the server's user; edit saves name / phone / QQ / mail and my info shows them. */
	@Test
	public void myInfoEditSavesAndShowsChange() {
		String name = loggedInUser();
		ActivityController<MyInfoActivity> c = Robolectric.buildActivity(MyInfoActivity.class).setup();
		MyInfoActivity info = c.get();
		assertTrue(waitUntil(() -> text(info, R.id.txt_info_username).equals(name)));
		assertEquals(name + "@mail.example", text(info, R.id.txt_info_mail));

		info.findViewById(R.id.btn_info_edit).performClick();
		Intent next = shadowOf(info).getNextStartedActivity();
		assertEquals(EditActivity.class.getName(), next.getComponent().getClassName());
		c.pause();
		EditActivity edit = Robolectric.buildActivity(EditActivity.class, next).setup().get();
		assertEquals(name, text(edit, R.id.edt_infoedit_username));
		String newName = name + "x";
		String phone = mobile();
		type(edit, R.id.edt_infoedit_username, newName);
		type(edit, R.id.edt_infoedit_phone, phone);
		type(edit, R.id.edt_infoedit_qq, "123456");
		type(edit, R.id.edt_infoedit_mail, "new@mail.example");
		edit.findViewById(R.id.btn_infoedit_save).performClick();
		assertTrue(waitUntil(edit::isFinishing));
		assertTrue(toast("修改成功"));
		assertEquals(newName, UserDataInfo.getInstance().getUsername());

		c.resume();
		assertTrue(waitUntil(() -> text(info, R.id.txt_info_username).equals(newName)));
		assertEquals(phone, text(info, R.id.txt_info_phone));
		assertEquals("123456", text(info, R.id.txt_info_qq));
		assertEquals("new@mail.example", text(info, R.id.txt_info_mail));
	}

	/** Settings clear the cache after asking, open about (rows copy to the clipboard) and feedback. */
	@Test
	public void settingsClearCacheAboutAndFeedback() throws Exception {
		File dir = new File(CacheUtil.cacheUrl);
		dir.mkdirs();
		assertTrue(new File(dir, "img1").createNewFile());
		SettingActivity set = Robolectric.buildActivity(SettingActivity.class).setup().get();

		set.findViewById(R.id.rlayout_set_buffer).performClick();
		clickInLatestDialog(R.id.btn_noexit);
		assertEquals(1, dir.list().length);
		set.findViewById(R.id.rlayout_set_buffer).performClick();
		clickInLatestDialog(R.id.btn_exit);
		assertTrue(waitUntil(() -> toast("清理完成！")));
		assertEquals(0, dir.list().length);

		set.findViewById(R.id.rlayout_set_about).performClick();
		Intent next = shadowOf(set).getNextStartedActivity();
		assertEquals(AboutComActivity.class.getName(), next.getComponent().getClassName());
		AboutComActivity about = Robolectric.buildActivity(AboutComActivity.class, next).setup().get();
		ClipboardManager cm = (ClipboardManager) mApp.getSystemService(Context.CLIPBOARD_SERVICE);
		int[] rows = { R.id.rlayout_about_qq, R.id.rlayout_about_email, R.id.rlayout_about_brown };
		String[] texts = { "10000001", "service@shop.example", "www.shop.example" };
		for (int i = 0; i < rows.length; i++) {
			about.findViewById(rows[i]).performClick();
			assertEquals(texts[i], cm.getPrimaryClip().getItemAt(0).getText().toString());
			assertTrue(toast("已复制‘" + texts[i] + "’到粘贴板上"));
		}

		set.findViewById(R.id.rlayout_set_feeback).performClick();
		assertFalse(ShadowLog.getLogsForTag("FeedbackAgent").isEmpty());
	}

	/** A connectivity change reaches the resumed home screen, which warns when there is no network. */
	@Test
	public void networkLossWarnsOnResumedHome() {
		ActivityController<MainHomeActivity> c = Robolectric.buildActivity(MainHomeActivity.class).setup();
		ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		ShadowToast.reset();
		mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitUntil(() -> ShadowToast.shownToastCount() > 0, 2000);
		assertTrue(toast("当前网络不可用，请检查你的网络设置"));

		c.pause();
		ShadowToast.reset();
		mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitUntil(() -> false, 300);
		assertEquals(ShadowToast.getTextOfLatestToast(), 0, ShadowToast.shownToastCount());
	}


	/** isMobileNO decides login type 2: 13x, 15x but 154, 18x but 181; eleven digits. */
	@Test
	public void mobileNumberPattern() {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		for (String ok : new String[] { "13012345678", "15912345678", "18012345678", "18812345678" }) {
			assertTrue(ok, a.isMobileNO(ok));
		}
		for (String no : new String[] { "15412345678", "18112345678", "17012345678", "1381234567", "138123456789", "abc" }) {
			assertFalse(no, a.isMobileNO(no));
		}
	}

	/** The sign-in button is open when the saved sign time is empty or of an earlier day, shut when of today. */
	@Test
	public void signinDateRule() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String yesterday = f.format(new Date(System.currentTimeMillis() - 24L * 3600 * 1000));
		String today = f.format(new Date());
		String[] times = { "", yesterday, today };
		boolean[] open = { true, true, false };
		for (int i = 0; i < times.length; i++) {
			UserDataInfo.getInstance().saveUserData(
					new User(999999, "d", "p", "", "", "", "", "", 3, "", times[i]));
			SigninActivity s = Robolectric.buildActivity(SigninActivity.class).setup().get();
			Button btn = (Button) s.findViewById(R.id.btn_qiandao);
			assertEquals(times[i], open[i], btn.isEnabled());
			assertEquals(open[i] ? "签到" : "已签到", btn.getText().toString());
		}
	}

	/** The saved user survives a new UserDataInfo (app restart); clearing it logs out for a new one too. */
	@Test
	public void userDataSaveReadClearAcrossInstances() throws Exception {
		UserDataInfo.getInstance().saveUserData(
				new User(42, "bob", "pw", "13812345678", "b@mail.example", "1.5", "2.5", "777", 5, "达人", "2015-05-13 08:00:00"));
		dropInstance();
		User u = UserDataInfo.getInstance().getUserData();
		assertEquals(42, UserDataInfo.getInstance().getId());
		assertEquals("bob", u.getUsername());
		assertEquals("13812345678", u.getMobile());
		assertEquals("777", u.getQq());
		assertEquals(5, u.getExperience());
		assertEquals("2015-05-13 08:00:00", u.getSignTime());

		UserDataInfo.getInstance().clearUserData();
		dropInstance();
		assertEquals(-1, UserDataInfo.getInstance().getId());
		assertEquals("", UserDataInfo.getInstance().getUsername());
		assertNotEquals(42, UserDataInfo.getInstance().getUserData().getId());
	}

	private static void dropInstance() throws Exception {
		Field f = UserDataInfo.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
	}
}
