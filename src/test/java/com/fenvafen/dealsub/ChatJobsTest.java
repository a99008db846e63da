/*
 * Robolectric tests of chat and the message centre: the app logs in through its own login screen,
 * sends and receives through XXService, and its stored chats are read back with MyDataOperate,
 * while extra Smack connections made by phone act as other users' devices. Users are created over
 * HTTP with register and are expected to log into the chat server with the same password PW. A
 * message is checked by what the other connection receives, by what MyDataOperate stores per JID
 * (username plus DOMAIN) and by what the list adapters show. setUp binds XXService before each
 * test, and tearDown disconnects every phone and then closes the app-side connection.
 */
package com.fenvafen.dealsub;

import static com.fenvafen.dealsub.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvafen.dealsub.activity.ChatedActivity;
import com.fenvafen.dealsub.activity.LoginActivity;
import com.fenvafen.dealsub.activity.MsgCenterActivity;
import com.fenvafen.dealsub.activity.ProDetailsActivity;
import com.fenvafen.dealsub.activity.SigninActivity;
import com.fenvafen.dealsub.db.MyDataOperate;
import com.fenvafen.dealsub.entity.MsgListEntity;
import com.fenvafen.dealsub.entity.User;
import com.fenvafen.dealsub.other.PreferenceConstants;
import com.fenvafen.dealsub.preferences.UserDataInfo;
import com.fenvafen.dealsub.service.XXService;
import com.fenvafen.dealsub.xmpp.XmppConnection;
import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Chat and message centre, against the stand-in deals and chat servers. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
	/**
	 * One password for every registered user, used by the login screen and by phone connections.
	 */
	private static final String PW = "123456";
	/**
	 * Appended to a username to form the JID under which chats are sent and stored.
	 */
	private static final String DOMAIN = "@chat.example";
	private Application app;
	private XXService service;
	/**
	 * Connections opened by phone, kept so tearDown can disconnect them.
	 */
	private final List<XMPPConnection> phones = new ArrayList<XMPPConnection>();

	@Before
	public void setUp() {
		TestSupport.awaitServer();
		app = RuntimeEnvironment.getApplication();
		service = TestSupport.bindXXService(app);
	}

	@After
	public void tearDown() {
		for (XMPPConnection c : phones) {
			c.disconnect();
		}
		// Called after the phones are gone, closing the app-side connection through its static
		// method.
		XmppConnection.closeConnection();
	}

	/** From a product's contact dialog the buyer chats with its seller (on a phone of his own). */
	@Test
	public void chatFromProductSendsStoresAndShowsAnswer() throws Exception {
		JSONObject seller = register();
		String sellerName = seller.getString("username");
		String buyerName = register().getString("username");
		// The issue answer's comm object gives the id ProDetailsActivity is launched with.
		JSONObject comm = new JSONObject(post("comm/issue", "userid=" + seller.getInt("id") + "&name=" + enc("旧台灯") + "&price=20&context="
				+ enc("能用") + "&type=1&newDegree=2&address=" + enc("北京") + "&longitude=116.4&latitude=39.9")).getJSONObject("comm");
		BlockingQueue<String> sellerInbox = new LinkedBlockingQueue<String>();
		// The seller's phone is logged in before the buyer, so it is online for the first message.
		XMPPConnection sellerPhone = phone(sellerName, sellerInbox);
		Activity login = login(buyerName);

		ProDetailsActivity.launch(login, comm.getInt("id") + "");
		ProDetailsActivity pro = Robolectric.buildActivity(ProDetailsActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		// The seller's name appearing shows the details have loaded before the contact button is
		// used.
		assertTrue(waitUntil(() -> sellerName.equals(((TextView) pro.findViewById(R.id.txt_pro_sellname)).getText().toString())));
		pro.findViewById(R.id.btn_pro_link).performClick();
		// The contact dialog's chat icon starts ChatedActivity; its intent is taken from the
		// product screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.imgview_chat).performClick();
		Intent intent = shadowOf(pro).getNextStartedActivity();
		ChatedActivity chat = Robolectric.buildActivity(ChatedActivity.class, intent).setup().get();
		ListView list = chat.findViewById(R.id.msg_listView);

		send(chat, "台灯还在吗");
		// poll waits up to 10 s for the body to reach the seller's phone; a timeout gives null and
		// fails the equality.
		assertEquals("台灯还在吗", sellerInbox.poll(10, TimeUnit.SECONDS));
		// The input field must be empty after a send.
		assertEquals("", ((EditText) chat.findViewById(R.id.input)).getText().toString());
		sellerPhone.getChatManager().createChat(buyerName + DOMAIN, null).sendMessage("在的");
		assertTrue(waitUntil(() -> list.getAdapter().getCount() == 2));
		assertEquals("台灯还在吗", rowText(list, 0, R.id.textView2));
		assertEquals(buyerName, rowText(list, 0, R.id.txt_userid_right));
		assertEquals("在的", rowText(list, 1, R.id.textView2));
		assertEquals(sellerName, rowText(list, 1, R.id.txt_userid_left));
		// both sides are stored for the seller's JID
		List<MsgListEntity> stored = new MyDataOperate(app).queryMsg(sellerName + DOMAIN);
		assertEquals(2, stored.size());
		// msg_come 0 marks the first, sent message; the seller's answer is stored second.
		assertEquals(0, stored.get(0).getMsg_come());
		assertEquals("在的", stored.get(1).getMsg_content());
	}

	/** What arrives while no chat is open (also while logged out) is stored and shown later. */
	@Test
	public void messagesWhileChatClosedAreStoredAndListed() throws Exception {
		String me = register().getString("username");
		String friend = register().getString("username");
		XMPPConnection friendPhone = phone(friend, new LinkedBlockingQueue<String>());
		friendPhone.getChatManager().createChat(me + DOMAIN, null).sendMessage("离线时发的");
		login(me);
		MyDataOperate opt = new MyDataOperate(app);
		assertTrue(waitUntil(() -> opt.queryMsg(friend + DOMAIN).size() == 1));
		friendPhone.getChatManager().createChat(me + DOMAIN, null).sendMessage("登录后发的");
		assertTrue(waitUntil(() -> opt.queryMsg(friend + DOMAIN).size() == 2));

		MsgCenterActivity center = Robolectric.buildActivity(MsgCenterActivity.class).setup().get();
		ListView rows = center.findViewById(R.id.lv_msg_chat);
		// Two messages from one friend make a single row showing the newest text.
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals(friend, rowText(rows, 0, R.id.txt_message_username));
		assertEquals("登录后发的", rowText(rows, 0, R.id.txt_message_context));
		// The row click starts a chat whose intent data is the friend's JID.
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		Intent intent = shadowOf(center).getNextStartedActivity();
		assertEquals(friend + DOMAIN, intent.getData().toString());
		ChatedActivity chat = Robolectric.buildActivity(ChatedActivity.class, intent).setup().get();
		ListView list = chat.findViewById(R.id.msg_listView);
		// The chat opens with both stored messages, oldest first.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("离线时发的", rowText(list, 0, R.id.textView2));
		assertEquals("登录后发的", rowText(list, 1, R.id.textView2));
	}

	/** The product-messages tab lists who looked at my goods how often, or says there are none. */
	@Test
	public void productMessagesTabListsViewsOfMyGoods() throws Exception {
		JSONObject seller = register();
		JSONObject viewer = register();
		int commId = new JSONObject(post("comm/issue", "userid=" + seller.getInt("id") + "&name=" + enc("自行车") + "&price=300&context="
				+ enc("九成新") + "&type=6&newDegree=2&address=" + enc("北京") + "&longitude=116.4&latitude=39.9")).getJSONObject("comm").getInt("id");
		post("comm/details", "commid=" + commId + "&userid=" + viewer.getInt("id"));
		// Two detail requests by the viewer, which the tab later reports as two views.
		post("comm/details", "commid=" + commId + "&userid=" + viewer.getInt("id"));

		// a user without goods: the tab says there is nothing
		saveUser(viewer);
		MsgCenterActivity empty = Robolectric.buildActivity(MsgCenterActivity.class).setup().get();
		// The chat tab's empty toast comes at creation; the product tab's comes only after its
		// request answers, hence the wait.
		assertEquals("暂时没有聊天消息", ShadowToast.getTextOfLatestToast());
		empty.findViewById(R.id.rdobtn_msg).performClick();
		assertTrue(waitUntil(() -> "暂时没有产品消息".equals(ShadowToast.getTextOfLatestToast())));

		saveUser(seller);
		MsgCenterActivity center = Robolectric.buildActivity(MsgCenterActivity.class).setup().get();
		center.findViewById(R.id.rdobtn_msg).performClick();
		ListView pro = center.findViewById(R.id.lv_msg_pro);
		assertTrue(waitUntil(() -> pro.getAdapter() != null && pro.getAdapter().getCount() == 1));
		// Spaces are removed before comparing, so the row's spacing does not matter.
		String row = rowText(pro, 0, R.id.txt_msg_001).replace(" ", "");
		assertEquals("你发布的自行车被" + viewer.getString("username") + "查看了2次", row);
	}

	/** Two users on one device: the buyer writes, logs out; the seller finds it in the centre and answers. */
	@Test
	public void twoUsersOnOneDeviceWriteAndAnswer() throws Exception {
		String buyer = register().getString("username");
		String seller = register().getString("username");
		login(buyer);
		// chatIntent builds the intent directly instead of going through the product screen.
		ActivityController<ChatedActivity> buyerChat = Robolectric.buildActivity(ChatedActivity.class, chatIntent(seller + DOMAIN, seller)).setup();
		send(buyerChat.get(), "最低多少钱");
		assertEquals(1, ((ListView) buyerChat.get().findViewById(R.id.msg_listView)).getAdapter().getCount());
		// The controller runs pause, stop and destroy so the screen is torn down before logout.
		buyerChat.pause().stop().destroy();
		logout();

		login(seller);
		MyDataOperate opt = new MyDataOperate(app);
		// Once the seller logs in, the buyer's message must arrive and be stored, giving one list
		// entry.
		assertTrue(waitUntil(() -> opt.queryMsgList().size() == 1));
		MsgCenterActivity center = Robolectric.buildActivity(MsgCenterActivity.class).setup().get();
		ListView rows = center.findViewById(R.id.lv_msg_chat);
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals(buyer, rowText(rows, 0, R.id.txt_message_username));
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		ActivityController<ChatedActivity> sellerChat = Robolectric.buildActivity(ChatedActivity.class,
				shadowOf(center).getNextStartedActivity()).setup();
		assertEquals("最低多少钱", rowText((ListView) sellerChat.get().findViewById(R.id.msg_listView), 0, R.id.textView2));
		send(sellerChat.get(), "一百");
		sellerChat.pause().stop().destroy();
		logout();

		login(buyer);
		// The seller's answer, sent while the buyer was logged out, must be stored on the buyer's
		// next login, giving two messages.
		assertTrue(waitUntil(() -> opt.queryMsg(seller + DOMAIN).size() == 2));
		ChatedActivity again = Robolectric.buildActivity(ChatedActivity.class, chatIntent(seller + DOMAIN, seller)).setup().get();
		ListView list = again.findViewById(R.id.msg_listView);
		assertEquals("最低多少钱", rowText(list, 0, R.id.textView2));
		assertEquals("一百", rowText(list, 1, R.id.textView2));
		// The answer shows on the left side with the seller's name.
		assertEquals(seller, rowText(list, 1, R.id.txt_userid_left));
	}

	/** The chat list has one row per partner, with the newest message, newest partner first; only my own. */
	@Test
	public void chatListHasOneRowPerPartnerWithNewestMessage() throws Exception {
		MyDataOperate opt = new MyDataOperate(app);
		// Users 901 and 902 exist only on the device; messages added while each is current belong
		// to that user.
		saveUser(new JSONObject("{\"id\":901,\"username\":\"other\"}"));
		opt.addMsg("c" + DOMAIN, "别人的", 1);
		saveUser(new JSONObject("{\"id\":902,\"username\":\"me\"}"));
		opt.addMsg("a" + DOMAIN, "a1", 1);
		opt.addMsg("b" + DOMAIN, "b1", 0);
		opt.addMsg("a" + DOMAIN, "a2", 0);
		// b2 is added last, so b is the newest partner and heads the list, and each row shows its
		// partner's last message whatever the third argument.
		opt.addMsg("b" + DOMAIN, "b2", 1);
		MsgCenterActivity center = Robolectric.buildActivity(MsgCenterActivity.class).setup().get();
		ListView rows = center.findViewById(R.id.lv_msg_chat);
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals("b", rowText(rows, 0, R.id.txt_message_username));
		assertEquals("b2", rowText(rows, 0, R.id.txt_message_context));
		assertEquals("a", rowText(rows, 1, R.id.txt_message_username));
		assertEquals("a2", rowText(rows, 1, R.id.txt_message_context));
	}

	/** Clear empties the product messages on the server and the chats on the device. */
	@Test
	public void clearEmptiesServerAndDevice() throws Exception {
		JSONObject seller = register();
		JSONObject viewer = register();
		int commId = new JSONObject(post("comm/issue", "userid=" + seller.getInt("id") + "&name=" + enc("书") + "&price=5&context=" + enc("旧")
				+ "&type=5&newDegree=3&address=" + enc("北京") + "&longitude=116.4&latitude=39.9")).getJSONObject("comm").getInt("id");
		// One view of the seller's product gives one product message on the server.
		post("comm/details", "commid=" + commId + "&userid=" + viewer.getInt("id"));
		saveUser(seller);
		new MyDataOperate(app).addMsg(viewer.getString("username") + DOMAIN, "你好", 1);
		MsgCenterActivity center = Robolectric.buildActivity(MsgCenterActivity.class).setup().get();
		ListView chats = center.findViewById(R.id.lv_msg_chat);
		assertEquals(1, chats.getAdapter().getCount());

		center.findViewById(R.id.btn_message_clear).performClick();
		// The dialog's confirm button is btn_exit.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
		assertTrue(waitUntil(() -> "消息列表已清空".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(0, chats.getAdapter().getCount());
		assertEquals(0, new MyDataOperate(app).queryMsgList().size());
		// After clearing, msg/list for the seller must report size 0.
		assertEquals(0, new JSONObject(post("msg/list", "userid=" + seller.getInt("id"))).getInt("size"));
	}

	/** An empty (blank) message is not sent, stored or shown. */
	@Test
	public void emptyMessageIsNotSent() {
		ChatedActivity chat = Robolectric.buildActivity(ChatedActivity.class, chatIntent("nobody" + DOMAIN, "nobody")).setup().get();
		// Whitespace only is rejected like an empty field.
		send(chat, "   ");
		assertEquals("不能发送空消息", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) chat.findViewById(R.id.msg_listView)).getAdapter().getCount());
		assertEquals(0, new MyDataOperate(app).queryMsg("nobody" + DOMAIN).size());
	}

	// ---- steps ----

	/** Logs in through LoginActivity: the deals server, then XXService to the chat server. */
	private Activity login(String name) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText uname = login.findViewById(R.id.edt_login_uname);
		uname.setText(name);
		((EditText) login.findViewById(R.id.edt_login_password)).setText(PW);
		shadowOf(login).setCurrentFocus(uname); // the field the user typed in has the focus
		login.findViewById(R.id.imgbtn_login).performClick();
		// A successful login finishes the activity, and XXService must then report an
		// authenticated chat session.
		assertTrue(waitUntil(() -> login.isFinishing()));
		assertTrue(service.isAuthenticated());
		return login;
	}

	/** Logs out through the sign-in screen's exit button and its dialog. */
	private void logout() {
		Robolectric.buildActivity(SigninActivity.class).setup().get().findViewById(R.id.btn_set_exit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
		// Logout must reset the stored username to the empty string.
		assertEquals("", UserDataInfo.getInstance().getUsername());
	}

	private static void send(ChatedActivity chat, String text) {
		((EditText) chat.findViewById(R.id.input)).setText(text);
		chat.findViewById(R.id.send).performClick();
	}

	/** The intent ProDetailsActivity and MsgCenterActivity build. */
	private Intent chatIntent(String jid, String name) {
		Intent intent = new Intent(app, ChatedActivity.class);
		intent.setData(Uri.parse(jid));
		// The username extra's key is ChatedActivity's class name plus ".username".
		intent.putExtra(ChatedActivity.class.getName() + ".username", name);
		return intent;
	}

	private static String rowText(ListView list, int position, int id) {
		// getView with a null convertView inflates a fresh row, so the text comes straight from
		// the adapter's binding.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void saveUser(JSONObject user) {
		UserDataInfo.getInstance().saveUserData(new Gson().fromJson(user.toString(), User.class));
	}

	/** A fresh user of the deals server, and so of the chat server. */
	private static JSONObject register() throws Exception {
		// Base-36 nanoTime keeps names apart across tests; the answer's user object holds id and
		// username.
		String name = "chat" + Long.toString(System.nanoTime(), 36);
		return new JSONObject(post("user/register", "username=" + name + "&password=" + PW)).getJSONObject("user");
	}

	/** A second chat client standing for another user's phone; bodies it receives go to inbox. */
	private XMPPConnection phone(String name, BlockingQueue<String> inbox) throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", PreferenceConstants.DEFAULT_PORT_INT, "chat.example");
		// Required security mode makes the connection insist on TLS.
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
		XMPPConnection conn = new XMPPConnection(config);
		conn.connect();
		phones.add(conn);
		// The listener is set before login so messages delivered as soon as login completes reach
		// the inbox; messages without a body are skipped.
		conn.getChatManager().addChatListener((chat, local) -> chat.addMessageListener((c, m) -> {
			if (m.getBody() != null) {
				inbox.add(m.getBody());
			}
		}));
		conn.login(name, PW);
		return conn;
	}

	private static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	/**
	 * The form is sent already encoded, with callers using enc for values, and the raw response
	 * text is returned.
	 */
	private static String post(String route, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8080/AdxService/" + route).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}
}
