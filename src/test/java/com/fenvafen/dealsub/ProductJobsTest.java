/*
 * End-to-end tests of the product screens against a server on the loopback address at ROOT. Each
 * test sets up its data over HTTP (register, issue, post) and logs users in by writing them into
 * UserDataInfo. It opens activities from the intents they start, then checks views, toasts,
 * started intents and what the server returns afterwards. Photos are matched by colour against
 * PHOTO within a small tolerance, polling because images load asynchronously; native graphics mode
 * gives the bitmaps real pixels. The instance fields lon and lat feed every later issue call, so
 * changing them mid-test changes where new products stand.
 */
package com.fenvafen.dealsub;

import static com.fenvafen.dealsub.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.fenvafen.dealsub.activity.ChatedActivity;
import com.fenvafen.dealsub.activity.EditProActivity;
import com.fenvafen.dealsub.activity.LoginActivity;
import com.fenvafen.dealsub.activity.MyCollectActivity;
import com.fenvafen.dealsub.activity.MyIssueActivity;
import com.fenvafen.dealsub.activity.ProDetailsActivity;
import com.fenvafen.dealsub.activity.ShowPhotosActivity;
import com.fenvafen.dealsub.activity.UserMapActivity;
import com.fenvafen.dealsub.entity.Product;
import com.fenvafen.dealsub.entity.User;
import com.fenvafen.dealsub.preferences.UserDataInfo;
import com.google.gson.Gson;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Product details, collect, contact, seller's map, my collections, my goods, edit. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProductJobsTest {
	/**
	 * Routes are appended directly, so each route string carries no leading slash.
	 */
	private static final String ROOT = "http://127.0.0.1:8080/AdxService/";
	// colours of the server's photo1..4.png
	private static final int[] PHOTO = { 0x8E24AA, 0x00897B, 0x6D4C41, 0x3949AB };

	/**
	 * Plain activity used as the caller of the launch helpers; its shadow records the intent they
	 * start.
	 */
	private Activity host;
	private JSONObject seller;
	/**
	 * Sent unencoded into issue's query string; an empty value gives a product without a place.
	 */
	private String lon;
	private String lat = "39.98";

	@Before
	public void setUp() throws Exception {
		TestSupport.awaitServer();
		// Builds the plain host activity used to launch screens.
		host = Robolectric.buildActivity(Activity.class).setup().get();
		// the seller's goods stand at a place of their own
		lon = String.format("%.5f", 100 + Math.random() * 10);
		// A fresh seller per test, so product names and listings do not collide with earlier runs.
		seller = register("sel");
		// Each test starts logged out; the tests that need a user call login themselves.
		UserDataInfo.getInstance().clearUserData();
	}

	/** Details from the server, photos in four pages with the bar, a tap shows them full size. */
	@Test
	public void detailsShowProductAndPhotos() throws Exception {
		// Type 3, degree 2, photos 1 and 2. Price is 100 plus the photo count, hence "￥：102"
		// below, and the two photos fill four pages as 1, 2, 1, 2.
		int pid = issue(seller, "相机", 3, 2, 1, 2);
		ProDetailsActivity pro = openDetails(pid);
		JSONObject p = details(pid);
		assertEquals(p.getString("name"), text(pro, R.id.txt_pro_name));
		assertEquals("￥：102", text(pro, R.id.txt_pro_price));
		assertEquals(seller.getString("username"), text(pro, R.id.txt_pro_sellname));
		assertEquals(seller.getString("mobile"), text(pro, R.id.txt_pro_sellphone));
		assertEquals("产品介绍：成色好，送包装", text(pro, R.id.txt_pro_des));
		assertEquals("发布时间：" + p.getString("publishTime"), text(pro, R.id.txt_pro_time));
		assertEquals("发布地址：北京市海淀区", text(pro, R.id.txt_pro_adress));
		assertEquals("新旧程度：九成新", text(pro, R.id.txt_pro_neworold));
		// ivList is read reflectively; it holds the activity's page views in page order.
		assertPhotos(ReflectionHelpers.getField(pro, "ivList"), 1, 2, 1, 2);

		ViewPager pager = pro.findViewById(R.id.viewpager_pro);
		// Item 2 is the third page, so the third bar image gets the selected drawable and the
		// first gets the normal one.
		pager.setCurrentItem(2);
		assertEquals(R.drawable.pro_photo_bar_p, bg(pro.findViewById(R.id.img_posotion03)));
		assertEquals(R.drawable.pro_photo_bar_n, bg(pro.findViewById(R.id.img_posotion01)));

		// a finger taps the photos
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point with one shared down time form a tap.
		touch(pager, t, MotionEvent.ACTION_DOWN, 50, 50);
		touch(pager, t, MotionEvent.ACTION_UP, 50, 50);
		// Advances the main looper 500 ms so delayed tap handling has run before the started
		// intent is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Intent show = shadowOf(pro).getNextStartedActivity();
		// The photo screen receives the whole product as a Serializable extra under "pro".
		assertEquals(pid, ((Product) show.getSerializableExtra("pro")).getId());
		ShowPhotosActivity photos = Robolectric.buildActivity(ShowPhotosActivity.class, show).setup().get();
		assertEquals(4, ((ViewPager) photos.findViewById(R.id.viewpager)).getAdapter().getCount());
		assertPhotos(ReflectionHelpers.getField(photos, "imgList"), 1, 2, 1, 2);
		photos.findViewById(R.id.btn_show_back).performClick();
		assertTrue(photos.isFinishing());
	}

	/** The ";" list fills four pages, repeating when there are fewer photos. */
	@Test
	public void photosRepeatToFillFourPages() throws Exception {
		// Example: photos 1, 2, 3 wrap around to 1, 2, 3, 1, and a single photo 4 fills all four
		// pages.
		assertPhotos(ReflectionHelpers.getField(openDetails(issue(seller, "三图", 1, 1, 1, 2, 3)), "ivList"), 1, 2, 3, 1);
		assertPhotos(ReflectionHelpers.getField(openDetails(issue(seller, "一图", 1, 1, 4)), "ivList"), 4, 4, 4, 4);
	}

	/** newDegree 1..4 shows 全新 .. 八成以下 on the details and the edit screen. */
	@Test
	public void degreeLabels() throws Exception {
		String[] labels = { "全新", "九成新", "八成新", "八成以下" };
		// d runs over every degree 1..4, and labels[d - 1] is the expected text.
		for (int d = 1; d <= 4; d++) {
			int pid = issue(seller, "成色" + d, 1, d, 1);
			assertEquals("新旧程度：" + labels[d - 1], text(openDetails(pid), R.id.txt_pro_neworold));
			TextView label = openEdit(pid).findViewById(R.id.txt_neworold_edit);
			// The edit form loads the product asynchronously, so wait for the label before
			// comparing.
			assertTrue(waitUntil(() -> label.length() > 0));
			assertEquals(labels[d - 1], label.getText().toString());
		}
	}

	/** Logged out, the star sends the user to the login screen and collects nothing. */
	@Test
	public void collectWithoutLoginOpensLogin() throws Exception {
		ProDetailsActivity pro = openDetails(issue(seller, "台灯", 1, 1, 1));
		// No login happened after setUp cleared the user data.
		pro.findViewById(R.id.img_pro_collect).performClick();
		assertEquals("请先登陆", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(pro).getNextStartedActivity().getComponent().getClassName());
		// The star keeps the unfilled drawable because nothing was collected.
		assertEquals(R.drawable.pro_collect_no, bg(pro.findViewById(R.id.img_pro_collect)));
	}

	/** Logged in, the star collects once; the server refuses a second time; reopening shows it filled. */
	@Test
	public void collectFillsStar() throws Exception {
		// The buyer is registered after the product is issued and logs in before the details
		// screen opens.
		int pid = issue(seller, "书架", 6, 3, 1);
		JSONObject buyer = register("buy");
		login(buyer);
		ProDetailsActivity pro = openDetails(pid);
		View star = pro.findViewById(R.id.img_pro_collect);
		assertEquals(R.drawable.pro_collect_no, bg(star));
		// another product's screen opens on top and closes; the star still collects this one
		openDetails(issue(seller, "书桌", 6, 3, 1)).finish();
		star.performClick();
		assertTrue(waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(R.drawable.pro_collect_yes, bg(star));
		star.performClick();
		assertTrue(waitUntil(() -> "已经收藏过了".equals(ShadowToast.getTextOfLatestToast())));
		// Two taps still leave one collection on the server, and it is this product, not the one
		// opened on top.
		assertEquals(1, collected(buyer).length());
		assertEquals(pid, collected(buyer).getJSONObject(0).getInt("id"));
		// A freshly opened details screen reads the collected state and shows the filled star.
		assertEquals(R.drawable.pro_collect_yes, bg(openDetails(pid).findViewById(R.id.img_pro_collect)));
	}

	/** The contact menu dials, writes to and chats with the seller. */
	@Test
	public void contactMenuCallsSmsAndChats() throws Exception {
		ProDetailsActivity pro = openDetails(issue(seller, "吉他", 5, 2, 1));
		String mobile = seller.getString("mobile");
		String name = seller.getString("username");

		// Each contact helper call opens the menu again, because tapping an item dismisses it.
		Intent call = contact(pro, R.id.imgview_call);
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:" + mobile, call.getDataString());

		Intent sms = contact(pro, R.id.imgview_sms);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:" + mobile, sms.getDataString());
		// The SMS intent carries an empty body extra.
		assertEquals("", sms.getStringExtra("sms_body"));

		Intent chat = contact(pro, R.id.imgview_chat);
		assertEquals(ChatedActivity.class.getName(), chat.getComponent().getClassName());
		// The chat id is the seller's username plus a fixed suffix; it is sent as data and as two
		// extras.
		assertEquals(name + "@chat.example", chat.getDataString());
		assertEquals(name + "@chat.example", chat.getStringExtra("FRIENDID"));
		assertEquals(name + "@chat.example", chat.getStringExtra("user"));
		assertEquals(name, chat.getStringExtra("USERID"));
		assertEquals(name, chat.getStringExtra(ChatedActivity.class.getName() + ".username"));
	}

	/** The seller's place on the map with the seller's name and address; goods without a place show the map alone. */
	@Test
	public void sellerMapShowsPlace() throws Exception {
		ProDetailsActivity pro = openDetails(issue(seller, "沙发", 7, 4, 1));
		pro.findViewById(R.id.btn_pro_pos).performClick();
		Intent intent = shadowOf(pro).getNextStartedActivity();
		UserMapActivity map = Robolectric.buildActivity(UserMapActivity.class, intent).setup().get();
		// The seller's product gives exactly one marker on the map.
		List<Marker> markers = ((MapView) map.findViewById(R.id.map_user)).getMap().getMapScreenMarkers();
		assertEquals(1, markers.size());
		Marker m = markers.get(0);
		assertEquals(seller.getString("username"), m.getTitle());
		assertEquals("北京市海淀区", m.getSnippet());
		// The 1e-5 delta matches the five decimals lon was formatted with in setUp.
		assertEquals(Double.parseDouble(lon), m.getPosition().longitude, 1e-5);
		assertEquals(39.98, m.getPosition().latitude, 1e-5);
		// The marker's info window is already open when the map appears.
		assertTrue(m.isInfoWindowShown());
		map.findViewById(R.id.btn_map_user_back).performClick();
		assertTrue(map.isFinishing());

		// Empty lon and lat make the next issue call send empty coordinates, so that product has
		// no place and the map shows no marker.
		lon = lat = "";
		pro = openDetails(issue(seller, "无定位", 7, 4, 1));
		pro.findViewById(R.id.btn_pro_pos).performClick();
		map = Robolectric.buildActivity(UserMapActivity.class, shadowOf(pro).getNextStartedActivity()).setup().get();
		assertTrue(((MapView) map.findViewById(R.id.map_user)).getMap().getMapScreenMarkers().isEmpty());
	}

	/** My collections list, a tap opens the product, the swipe menu deletes on the server and in the list. */
	@Test
	public void myCollectionsListOpenAndDelete() throws Exception {
		// a carries photo 1 and b photo 2; both cost 101 because each has one photo.
		int a = issue(seller, "台灯", 1, 1, 1);
		int b = issue(seller, "书桌", 1, 1, 2);
		JSONObject buyer = register("buy");
		// The collections are added straight on the server, not through the UI.
		post("enshrine/add", "userid=" + buyer.getInt("id") + "&commid=" + a);
		post("enshrine/add", "userid=" + buyer.getInt("id") + "&commid=" + b);
		login(buyer);
		MyCollectActivity col = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		ListView lv = col.findViewById(R.id.lv_collect);
		// Waits for both rows to be laid out before reading child views.
		assertTrue(waitUntil(() -> lv.getChildCount() == 2));
		// Rows are found by product id because the server's order is not assumed.
		int rowB = row(lv, b);
		View row = lv.getChildAt(rowB);
		JSONObject p = details(b);
		assertEquals(p.getString("name"), text(row, R.id.txt_collect_name));
		assertEquals("￥ 101", text(row, R.id.txt_collect_price));
		// The list shows only the date part of publishTime, the text before its first space.
		assertEquals(p.getString("publishTime").split(" ")[0], text(row, R.id.txt_collect_time));
		ImageView icon = row.findViewById(R.id.img_collect_icon);
		// b was issued with photo 2, whose colour is PHOTO[1].
		assertTrue(waitUntil(() -> near(PHOTO[1], colorOf(icon))));

		// The row click starts the details screen, which is then built from the recorded intent.
		lv.performItemClick(row, rowB, rowB);
		Intent open = shadowOf(col).getNextStartedActivity();
		ProDetailsActivity pro = Robolectric.buildActivity(ProDetailsActivity.class, open).setup().get();
		assertTrue(waitUntil(() -> p.optString("name").equals(text(pro, R.id.txt_pro_name))));

		// The collect list's swipe menu has one item, so index 0 is delete.
		swipeAndTap(lv, rowB, 0, 1);
		assertTrue(waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(waitUntil(() -> lv.getAdapter().getCount() == 1));
		assertEquals(a, ((Product) lv.getAdapter().getItem(0)).getId());
		// The delete reached the server too: only a remains collected.
		assertEquals(1, collected(buyer).length());
		assertEquals(a, collected(buyer).getJSONObject(0).getInt("id"));
	}

	/** A delete the server refuses keeps the row and shows the server's message. */
	@Test
	public void refusedDeleteKeepsRow() throws Exception {
		int a = issue(seller, "水杯", 1, 1, 1);
		JSONObject buyer = register("buy");
		post("enshrine/add", "userid=" + buyer.getInt("id") + "&commid=" + a);
		login(buyer);
		MyCollectActivity col = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		ListView lv = col.findViewById(R.id.lv_collect);
		assertTrue(waitUntil(() -> lv.getChildCount() == 1));
		// meanwhile the collection went away on the server
		post("enshrine/delete", "userid=" + buyer.getInt("id") + "&commid=" + a);
		swipeAndTap(lv, 0, 0, 1);
		assertTrue(waitUntil(() -> "没有收藏该商品".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(1, lv.getAdapter().getCount());
	}

	/** My goods list; the swipe menu edits (fields, category, new/old, save) and closes a product. */
	@Test
	public void myGoodsEditAndClose() throws Exception {
		// A fresh user with no goods gets the empty-data toast.
		login(register("non"));
		Robolectric.buildActivity(MyIssueActivity.class).setup();
		assertTrue(waitUntil(() -> "暂时没有数据".equals(ShadowToast.getTextOfLatestToast())));

		int a = issue(seller, "跑鞋", 6, 3, 1);
		int b = issue(seller, "球拍", 6, 2, 2);
		login(seller);
		MyIssueActivity mine = Robolectric.buildActivity(MyIssueActivity.class).setup().get();
		ListView lv = mine.findViewById(R.id.lv_issue);
		assertTrue(waitUntil(() -> lv.getChildCount() == 2));
		// a has one photo, so its price is 101.
		assertEquals("￥ 101", text(lv.getChildAt(row(lv, a)), R.id.txt_issue_price));

		// edit a: the form loads, the popup picks 全新, save changes it on the server; the
		// product stays where it was, not where the seller's phone last was
		RuntimeEnvironment.getApplication().getSharedPreferences("user_loc", Context.MODE_PRIVATE).edit().putString("address", "上海市")
				.putString("longitude", "121.47").putString("latitude", "31.23").commit();
		// My-goods rows have a two-item menu; index 0 is edit and index 1 is close.
		swipeAndTap(lv, row(lv, a), 0, 2);
		Intent edit = shadowOf(mine).getNextStartedActivity();
		assertEquals(EditProActivity.class.getName(), edit.getComponent().getClassName());
		EditProActivity form = Robolectric.buildActivity(EditProActivity.class, edit).setup().get();
		EditText name = form.findViewById(R.id.edt_proissue_proname_edit);
		assertTrue(waitUntil(() -> name.length() > 0));
		assertEquals(details(a).getString("name"), name.getText().toString());
		assertEquals("101", text(form, R.id.edt_proissue_promoney_edit));
		assertEquals("成色好，送包装", text(form, R.id.edt_proissue_context_edit));
		Spinner type = form.findViewById(R.id.spinner_proissue_type_edit);
		// The spinner position is type minus one: type 6 shows at 5 and indexes procategory1 the
		// same way.
		assertEquals(5, type.getSelectedItemPosition());
		assertEquals(form.getResources().getStringArray(R.array.procategory1)[5], type.getSelectedItem());
		TextView degree = form.findViewById(R.id.txt_neworold_edit);
		assertEquals("八成新", degree.getText().toString());
		degree.performClick();
		// The degree popup's content is a ListView; item 0 sets 全新, which the server stores as
		// degree 1.
		ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
		assertEquals("全新", degree.getText().toString());
		name.setText("新跑鞋");
		((EditText) form.findViewById(R.id.edt_proissue_promoney_edit)).setText("66");
		form.findViewById(R.id.btn_proissue_confirm_edit).performClick();
		assertTrue(waitUntil(form::isFinishing));
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		JSONObject p = details(a);
		// Example: name and price come from the form, type 6 is kept, and degree 1 comes from the
		// popup pick.
		assertEquals("新跑鞋/66/6/1", p.getString("name") + "/" + p.getString("price") + "/" + p.getString("type") + "/" + p.getInt("newDegree"));
		assertEquals("北京市海淀区/" + lon + "/39.98", p.getString("address") + "/" + p.getString("longitude") + "/" + p.getString("latitude"));

		// close b: gone from the list, the server and every listing
		swipeAndTap(lv, row(lv, b), 1, 2);
		assertTrue(waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(waitUntil(() -> lv.getAdapter().getCount() == 1));
		assertEquals(a, ((Product) lv.getAdapter().getItem(0)).getId());
		// Status 0 for a closed product's details.
		assertEquals(0, new JSONObject(post("comm/details", "commid=" + b)).getInt("status"));
		// The seller's listing now reports one product.
		assertEquals("1", new JSONObject(post("comm/myissue", "userid=" + seller.getInt("id"))).getJSONObject("data").getString("size"));
		// Searching the closed product's full name, which ends in the seller's name, finds
		// nothing.
		assertEquals(0, new JSONObject(post("comm/search", "keyword=" + enc("球拍" + seller.getString("username"))
				+ "&type=0&page=1&rank=5")).getInt("count"));
		// Nearby at this run's random longitude puts a first, and b must appear nowhere in the
		// page.
		JSONArray near = new JSONObject(post("comm/nearby", "longit=" + lon + "&latit=39.98&page=1&rank=0")).getJSONObject("data").getJSONArray("commlist");
		assertEquals(a, near.getJSONObject(0).getInt("id"));
		for (int i = 0; i < near.length(); i++) {
			assertFalse(near.getJSONObject(i).getInt("id") == b);
		}
	}

	/** Saving without the popup keeps the product's new/old degree. */
	@Test
	public void editKeepsDegreeWithoutPopup() throws Exception {
		// Type 4 and degree 3 must survive a save that only changes the price.
		int pid = issue(seller, "外套", 4, 3, 1);
		login(seller);
		EditProActivity form = openEdit(pid);
		EditText price = form.findViewById(R.id.edt_proissue_promoney_edit);
		assertTrue(waitUntil(() -> price.length() > 0));
		price.setText("55");
		form.findViewById(R.id.btn_proissue_confirm_edit).performClick();
		assertTrue(waitUntil(form::isFinishing));
		assertEquals("55/4/3", details(pid).getString("price") + "/" + details(pid).getString("type") + "/" + details(pid).getInt("newDegree"));
	}

	/**
	 * Launches through host, builds the screen from the intent host recorded, and waits for the
	 * server data to fill the name.
	 */
	private ProDetailsActivity openDetails(int pid) {
		ProDetailsActivity.launch(host, String.valueOf(pid));
		ProDetailsActivity pro = Robolectric.buildActivity(ProDetailsActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
		assertTrue(waitUntil(() -> text(pro, R.id.txt_pro_name).length() > 0));
		return pro;
	}

	/**
	 * Does not wait for data; callers wait on a field before reading the form.
	 */
	private EditProActivity openEdit(int pid) {
		EditProActivity.launch(host, String.valueOf(pid));
		return Robolectric.buildActivity(EditProActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
	}

	/** Opens the contact menu and taps one of its items; returns what it started. */
	private static Intent contact(ProDetailsActivity pro, int item) {
		pro.findViewById(R.id.btn_pro_link).performClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		menu.findViewById(item).performClick();
		// Tapping an item must dismiss the menu before its intent is read.
		assertFalse(menu.isShowing());
		return shadowOf(pro).getNextStartedActivity();
	}

	/** A finger swipes row pos to the left, then taps item index of its menu of n items. */
	private static void swipeAndTap(ListView lv, int pos, int index, int n) {
		View row = lv.getChildAt(pos);
		float y = row.getTop() + row.getHeight() / 2f;
		float x = lv.getWidth() - 5;
		long t = SystemClock.uptimeMillis();
		touch(lv, t, MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= 10; i++) {
			touch(lv, t, MotionEvent.ACTION_MOVE, x - i * 25, y);
		}
		touch(lv, t, MotionEvent.ACTION_UP, x - 250, y);
		shadowOf(Looper.getMainLooper()).idle();
		float item = 80 * lv.getResources().getDisplayMetrics().density;
		// Example: width 480, density 1, n 2. Index 0 taps 480 - 1.5 × 80 = 360, the left item;
		// index 1 taps 440, the right one.
		float tap = lv.getWidth() - (n - index - 0.5f) * item;
		t = SystemClock.uptimeMillis();
		touch(lv, t, MotionEvent.ACTION_DOWN, tap, y);
		touch(lv, t, MotionEvent.ACTION_UP, tap, y);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void touch(View v, long down, int action, float x, float y) {
		// Every event shares the gesture's down time; the event time is the current uptime.
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		v.dispatchTouchEvent(e);
		// Events come from a pool, so each is recycled once dispatched.
		e.recycle();
	}

	/** The list position of product pid. */
	private static int row(ListView lv, int pid) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (((Product) lv.getAdapter().getItem(i)).getId() == pid) {
				return i;
			}
		}
		// A missing product fails the test instead of returning a bogus position.
		throw new AssertionError("no row for " + pid);
	}

	/** Waits until the pages show the server's photos n.. in this order. */
	private static void assertPhotos(List<View> pages, int... n) {
		// The page count must equal the number of expected photos.
		assertEquals(n.length, pages.size());
		for (int i = 0; i < n.length; i++) {
			ImageView page = (ImageView) pages.get(i);
			// Photo numbers are 1-based, so photo n has colour PHOTO[n - 1].
			int want = PHOTO[n[i] - 1];
			assertTrue("page " + i, waitUntil(() -> near(want, colorOf(page))));
		}
	}

	private static int colorOf(ImageView v) {
		Drawable d = v.getDrawable();
		// Samples pixel (2, 2) with alpha masked off. It returns -1 while no bitmap is shown, and
		// near rejects that for every PHOTO colour.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getPixel(2, 2) & 0xFFFFFF : -1;
	}

	private static boolean near(int a, int b) {
		// Compares the blue, green and red bytes (shifts 0, 8 and 16), allowing 8 per channel.
		// Example: 0x8E24AA and 0x8A28A5 differ by 5, 4 and 4, so they count as near.
		for (int s = 0; s < 24; s += 8) {
			if (Math.abs((a >> s & 0xFF) - (b >> s & 0xFF)) > 8) {
				return false;
			}
		}
		return true;
	}

	private static int bg(View v) {
		// The drawable resource id the background was inflated from, as recorded by Robolectric's
		// drawable shadow.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void login(JSONObject user) {
		// Logs in without the UI: the server's user JSON is converted to a User and stored as the
		// current user.
		UserDataInfo.getInstance().saveUserData(new Gson().fromJson(user.toString(), User.class));
	}

	private static JSONObject register(String prefix) throws Exception {
		// The base-36 nanoTime suffix keeps names unique between calls. The mobile number is 139
		// plus eight zero-padded random digits.
		String name = prefix + Long.toString(System.nanoTime(), 36);
		String mobile = "139" + String.format("%08d", (long) (Math.random() * 1e8));
		return new JSONObject(post("user/register", "username=" + name + "&password=123456&mobile=" + mobile)).getJSONObject("user");
	}

	/** Publishes a product of user's with the server's photos n..; its name ends in the seller's name. */
	private int issue(JSONObject user, String name, int type, int degree, int... photos) throws Exception {
		String q = "userid=" + user.getInt("id") + "&name=" + enc(name + user.getString("username")) + "&price=" + (100 + photos.length)
				+ "&context=" + enc("成色好，送包装") + "&type=" + type + "&newDegree=" + degree + "&address=" + enc("北京市海淀区")
				+ "&longitude=" + lon + "&latitude=" + lat;
		HttpURLConnection c = (HttpURLConnection) new URL(ROOT + "comm/issue?" + q).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=BND");
		// Closing the stream ends the request body before the response is read.
		try (OutputStream out = c.getOutputStream()) {
			for (int p : photos) {
				out.write(("--BND\r\nContent-Disposition: form-data; name=\"image\"; filename=\"p.png\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
				out.write(new URL(ROOT + "img/photo" + p + ".png").openStream().readAllBytes());
				out.write("\r\n".getBytes(StandardCharsets.UTF_8));
			}
			out.write("--BND--\r\n".getBytes(StandardCharsets.UTF_8));
		}
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("comm").getInt("id");
	}

	private static JSONObject details(int pid) throws Exception {
		// Returns only the comm object; callers needing status parse the reply themselves.
		return new JSONObject(post("comm/details", "commid=" + pid)).getJSONObject("comm");
	}

	private static JSONArray collected(JSONObject user) throws Exception {
		// The buyer's collected products, read from data.list.
		return new JSONObject(post("enshrine/list", "userid=" + user.getInt("id"))).getJSONObject("data").getJSONArray("list");
	}

	private static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	private static String post(String route, String form) throws Exception {
		// Sends a url-encoded form body and returns the raw reply text; values must be encoded by
		// the caller, as with enc.
		HttpURLConnection c = (HttpURLConnection) new URL(ROOT + route).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}
}
