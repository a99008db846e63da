/*
 * Robolectric tests that drive the app's browsing screens (home grids, search page and results,
 * more list, nearby goods, the sort menu and the older tabbed main screens) against the HTTP
 * server at ROOT. Each test first seeds that server through post, newUser and newGoods, naming
 * goods with uniq so its assertions can pick out its own goods among whatever else the server
 * holds. Screens are built with Robolectric and then driven by clicks and synthetic touch gestures
 * (drag, pullUp, reload), while TestSupport.waitUntil polls until the asynchronous loads reach the
 * grids. Screens that another screen starts are read back through nextStarted, which takes the
 * application's started intents one at a time in order, so every click that starts a screen must
 * be followed by exactly one such read.
 */
package com.fenvafen.dealsub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.fenvafen.dealsub.activity.GaoMapActivity;
import com.fenvafen.dealsub.activity.LoginActivity;
import com.fenvafen.dealsub.activity.MainActivity;
import com.fenvafen.dealsub.activity.MainHomeActivity;
import com.fenvafen.dealsub.activity.MainLocalActivity;
import com.fenvafen.dealsub.activity.MainMyActivity;
import com.fenvafen.dealsub.activity.MainSearchActivity;
import com.fenvafen.dealsub.activity.MoreActivity;
import com.fenvafen.dealsub.activity.ProDetailsActivity;
import com.fenvafen.dealsub.activity.SearchActivity;
import com.fenvafen.dealsub.activity.SearchPageActivity;
import com.fenvafen.dealsub.activity.SettingActivity;
import com.fenvafen.dealsub.entity.Product;
import com.fenvafen.dealsub.entity.TypeEntity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Home, search, nearby goods and the older main screens, run through the real screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {

	/**
	 * Base of every form POST the helpers send; routes such as comm/issue are appended directly,
	 * so the trailing slash must stay.
	 */
	private static final String ROOT = "http://127.0.0.1:8080/AdxService/";
	/**
	 * Toast text the tests expect once a pull-up finds no further page, compared with the latest
	 * toast after paging past the last goods.
	 */
	private static final String END = "亲,已经到底啦！";
	/**
	 * Unseeded, so each run gets fresh name suffixes from uniq and fresh places from myPlace and
	 * the nearby test.
	 */
	private final Random mRandom = new Random();

	@Before
	public void setUp() {
		// Both calls run before any test body, which starts posting to the server straight away.
		TestSupport.awaitServer();
		TestSupport.bindXXService(RuntimeEnvironment.getApplication());
	}


	@Test
	public void homeTabFillsTurnsRefreshesAndOpensAProduct() throws Exception {
		// setup() runs create, start and resume, so the home screen has already started its first
		// loads when get() returns; the latest dialog is captured now so it can later be checked
		// as dismissed.
		ActivityController<MainHomeActivity> hc = Robolectric.buildActivity(MainHomeActivity.class).setup();
		MainHomeActivity home = hc.get();
		Dialog waiting = ShadowDialog.getLatestDialog();
		GridView gnew = (GridView) home.findViewById(R.id.gview_new);
		GridView ghot = (GridView) home.findViewById(R.id.gview_hot);
		GridView gtui = (GridView) home.findViewById(R.id.gview_tuijian);
		// Each grid must hold more than one product before the wait ends, and only then is the
		// captured dialog expected to be gone.
		assertTrue(TestSupport.waitUntil(() -> gnew.getCount() > 1 && ghot.getCount() > 1 && gtui.getCount() > 1));
		assertFalse(waiting.isShowing());
		// a grid cell: name, place, price, badge
		Product first = (Product) ghot.getAdapter().getItem(0);
		// getView with a null convertView inflates a fresh cell, so the texts read here come
		// straight from the adapter's binding of product 0.
		View cell = ghot.getAdapter().getView(0, null, ghot);
		assertEquals(first.getName(), text(cell, R.id.txt_nearby_proname));
		assertEquals(first.getAddress(), text(cell, R.id.txt_nearby_location));
		// The price goes through Double.valueOf, so a stored price of 9 is expected as 9.0 after
		// the prefix.
		assertEquals("￥ " + Double.valueOf(first.getPrice()), text(cell, R.id.txt_nearby_money));
		// getCreatedFromResId reports which drawable resource the badge background was made from;
		// hot-grid cells must use home_hot_bg.
		assertEquals(R.drawable.home_hot_bg,
				shadowOf(cell.findViewById(R.id.img_biaoqian).getBackground()).getCreatedFromResId());

		// the advert pager has the four adverts and turns every 3 s, the bar following it
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) home.findViewById(R.id.viewpager_adv);
		assertEquals(4, pager.getAdapter().getCount());
		// Advancing the main looper's clock by 3 s runs the pager's delayed turn once, moving it
		// from item 0 to item 1, and the second position marker must then use the pressed bar
		// drawable.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(1, pager.getCurrentItem());
		assertEquals(R.drawable.pro_photo_bar_p,
				shadowOf(home.findViewById(R.id.img_posotion02).getBackground()).getCreatedFromResId());

		// pull to refresh reloads the grids: a product published now appears among the newest
		String name = "brw" + uniq();
		// Published straight to the server before the pull, so only the refresh can bring this
		// product into the newest grid.
		newGoods(newUser(), name, "9", 1, 116.4, 39.9);
		// Dispatcher threads counted before the refresh and compared after it.
		long queues = volleyThreads();
		// A 600-pixel downward drag on the refresh layout is the pull-down gesture; the 3 s idle
		// afterwards lets its delayed steps run.
		drag(home.findViewById(R.id.refresh_view), 600);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(TestSupport.waitUntil(() -> names(gnew).contains(name)));
		// the grids' new adapters start no request queue of their own
		assertEquals(queues, volleyThreads());

		// a product opens its details; the search bar opens the search page
		int at = names(gnew).indexOf(name);
		// Position and id are both the new product's index; nextStarted then reads the intent the
		// click queued.
		gnew.performItemClick(null, at, at);
		assertEquals(ProDetailsActivity.class.getName(), nextStarted().getComponent().getClassName());
		home.findViewById(R.id.rlayout_search).performClick();
		assertEquals(SearchPageActivity.class.getName(), nextStarted().getComponent().getClassName());

		// Back shows the exit dialog: cancel keeps the screen, exit closes it
		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		// The exit dialog is the latest one shown; cancelling must dismiss it and leave the
		// activity running.
		Dialog exit = ShadowDialog.getLatestDialog();
		exit.findViewById(R.id.btn_noexit).performClick();
		assertFalse(exit.isShowing());
		assertFalse(home.isFinishing());
		// A second Back shows a new dialog, so it is fetched again instead of reusing exit.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
		assertTrue(home.isFinishing());
		// once closed, the advert pager turns no more
		hc.pause().stop().destroy();
		// Sampled after destroy has run through the controller; 7 s of looper time, more than two
		// 3 s turns, must leave it unchanged.
		int item = pager.getCurrentItem();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		assertEquals(item, pager.getCurrentItem());
	}

	@Test
	public void searchPageSendsKeywordAndCategoryCodes() throws Exception {
		// A unique keyword, so only the two goods published below can match it.
		String kw = "brw" + uniq();
		int user = newUser();
		newGoods(user, kw + "手机", "100", 1, 116.4, 39.9);
		// Type 3 is the code the category at grid index 2 is expected to search with; the type 1
		// product must then drop out.
		newGoods(user, kw + "冰箱", "200", 3, 116.4, 39.9);
		SearchPageActivity page = Robolectric.buildActivity(SearchPageActivity.class).setup().get();
		GridView types = (GridView) page.findViewById(R.id.gview_types);
		// More than one entry means the category list has arrived; the last entry must be the
		// all-categories item.
		assertTrue(TestSupport.waitUntil(() -> types.getCount() > 1));
		int all = types.getCount();
		assertEquals("全部", ((TypeEntity) types.getAdapter().getItem(all - 1)).getTypename());
		String third = ((TypeEntity) types.getAdapter().getItem(2)).getTypename();
		EditText edt = (EditText) page.findViewById(R.id.edt_main_search);

		// a keyword searches with type 0 and the keyword as title
		edt.setText(kw);
		page.findViewById(R.id.btn_main_search).performClick();
		// openSearch takes the intent the button started and waits until the grid has items or the
		// empty view shows.
		SearchActivity s = openSearch();
		assertEquals(kw, text(s, R.id.txt_search_title));
		assertEquals(2, results(s).size());

		// keyword + the third category (code 3): only that category's match
		types.performItemClick(null, 2, 2);
		// With text still in the field a category click combines both, and the title joins keyword
		// and category name with a plus.
		s = openSearch();
		assertEquals(kw + "+" + third, text(s, R.id.txt_search_title));
		assertEquals(Arrays.asList(kw + "冰箱"), names(results(s)));

		// keyword + 全部 searches every category with the 全部 code
		types.performItemClick(null, all - 1, all - 1);
		s = openSearch();
		assertEquals("全部", text(s, R.id.txt_search_title));
		assertTrue(results(s).size() >= 2);

		// the clear icon empties the field; a category alone searches that category
		edt.performClick();
		// Clicking the field shows the clear icon imgview_002; after clearing, imgview_001 is
		// visible.
		assertEquals(View.VISIBLE, page.findViewById(R.id.imgview_002).getVisibility());
		page.findViewById(R.id.imgview_002).performClick();
		assertEquals("", edt.getText().toString());
		assertEquals(View.VISIBLE, page.findViewById(R.id.imgview_001).getVisibility());
		types.performItemClick(null, 2, 2);
		s = openSearch();
		assertEquals(third, text(s, R.id.txt_search_title));
		for (Product p : results(s)) {
			// The product's type field is compared as a string.
			assertEquals("3", p.getType());
		}

		// an empty keyword searches all (the 全部 code)
		page.findViewById(R.id.btn_main_search).performClick();
		s = openSearch();
		assertEquals("全部", text(s, R.id.txt_search_title));
		assertTrue(names(results(s)).size() >= 2);

		// the categories failed to load: an empty keyword still searches all
		List<SearchPageActivity> bare = new ArrayList<SearchPageActivity>();
		// The page is built while TestSupport.offline runs, so its category request fails; the 500
		// ms wait on a never-true condition only gives that failure time to arrive before offline
		// mode ends.
		TestSupport.offline(() -> {
			bare.add(Robolectric.buildActivity(SearchPageActivity.class).setup().get());
			TestSupport.waitUntil(() -> false, 500);
		});
		// On this page the categories never loaded, yet an empty search must still fall back to
		// the all-categories code.
		bare.get(0).findViewById(R.id.btn_main_search).performClick();
		s = openSearch();
		assertEquals("全部", text(s, R.id.txt_search_title));
		assertTrue(names(results(s)).size() >= 2);
	}

	@Test
	public void searchResultsPageUntilTheEndReloadAndOpen() throws Exception {
		String kw = "brw" + uniq();
		int user = newUser();
		// 25 goods of type 2 at one place: a first page of 20 and a second of 5.
		for (int i = 0; i < 25; i++) {
			newGoods(user, kw + i, String.valueOf(10 + i), 2, 116.4, 39.9);
		}
		SearchActivity.launch(host(), 0, kw, kw);
		SearchActivity s = openSearch();
		GridView grid = (GridView) s.findViewById(R.id.gview__search);
		// No wait needed here, since openSearch already waited for the first answer, which holds
		// the full first page.
		assertEquals(20, grid.getCount());
		// pull up: the next page of 5, then the end
		pullUp(s, grid);
		assertTrue(TestSupport.waitUntil(() -> grid.getCount() == 25));
		// Every name differs by its index, so a set of 25 shows the second page repeated nothing
		// from the first.
		assertEquals(25, new HashSet<>(names(grid)).size());
		pullUp(s, grid);
		// The second pull-up finds no further page; one second of looper time lets the toast be
		// posted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(END, ShadowToast.getTextOfLatestToast());
		// pull down: page 1 again
		reload(grid, s.findViewById(R.id.pull));
		// page 1 is full again, so the next page loads once more
		pullUp(s, grid);
		assertTrue(TestSupport.waitUntil(() -> grid.getCount() == 25));
		// a tap opens the product
		grid.performItemClick(null, 3, 3);
		assertEquals(ProDetailsActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void moreActivityPagesByTheCount() throws Exception {
		String kw = "brw" + uniq();
		int user = newUser();
		for (int i = 0; i < 21; i++) {
			newGoods(user, kw + i, "5", 4, 116.4, 39.9);
		}
		// The launch only queues an intent, so it is read back with nextStarted and built by hand.
		MoreActivity.launch(host(), 0, kw, kw);
		MoreActivity m = Robolectric.buildActivity(MoreActivity.class, nextStarted()).setup().get();
		GridView grid = (GridView) m.findViewById(R.id.gview__search);
		// The first page is awaited here: 20 of the 21 goods.
		assertTrue(TestSupport.waitUntil(() -> grid.getCount() == 20));
		assertEquals(kw, text(m, R.id.txt_search_title));
		pullUp(m, grid);
		assertTrue(TestSupport.waitUntil(() -> grid.getCount() == 21));
		pullUp(m, grid);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(END, ShadowToast.getTextOfLatestToast());
		// The count stays 21 after the end toast, since the empty page appends nothing.
		assertEquals(21, grid.getCount());
	}

	@Test
	public void nearbyTabShowsMyPlaceNearestFirstAndItsMap() throws Exception {
		// the device reports a place; App gets it through the location stand-in and stores it in "user_loc"
		double lon = 60 + mRandom.nextDouble() * 10, lat = 10 + mRandom.nextDouble() * 10;
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLongitude(lon);
		here.setLatitude(lat);
		here.setTime(System.currentTimeMillis());
		// simulateLocation hands the location to listeners registered with this LocationManager;
		// idling the main looper delivers it before the preference is read.
		shadowOf(lm).simulateLocation(here);
		shadowOf(Looper.getMainLooper()).idle();
		// the stand-in's Geocoder knows no address here: put the one it would have found
		SharedPreferences loc = RuntimeEnvironment.getApplication().getSharedPreferences("user_loc", Context.MODE_PRIVATE);
		// The stored value must be exactly the string that "" + lat gives.
		assertEquals("" + lat, loc.getString("latitude", ""));
		String addr = "测试市" + uniq() + "路";
		// commit writes at once, so the screen built below reads this address.
		loc.edit().putString("address", addr).commit();

		// goods 1..3 km away, farthest published first
		int user = newUser();
		String kw = "brw" + uniq();
		// The loop counts down so the farthest good (3 km) is published first; the grid is still
		// expected nearest first, so it is ordered by distance, not by publishing. lat + i / 111.0
		// moves about i km north, a degree of latitude being roughly 111 km.
		for (int i = 3; i >= 1; i--) {
			newGoods(user, kw + i, "50", 5, lon, lat + i / 111.0);
		}
		MainLocalActivity local = Robolectric.buildActivity(MainLocalActivity.class).setup().get();
		assertEquals(addr, text(local, R.id.txt_nearby_location));
		GridView grid = (GridView) local.findViewById(R.id.gview_nearby_gridView);
		assertTrue(TestSupport.waitUntil(() -> grid.getCount() > 0));
		assertEquals(Arrays.asList(kw + 1, kw + 2, kw + 3), names(grid).subList(0, 3));
		// The first cell's distance label is compared with the exact text expected for the nearest
		// good.
		assertEquals("<1.00Km", text(grid.getAdapter().getView(0, null, grid), R.id.txt_nearby_distance));
		grid.performItemClick(null, 1, 1);
		assertEquals(ProDetailsActivity.class.getName(), nextStarted().getComponent().getClassName());

		// the sort menu: 价格最低 orders by price
		long queues = volleyThreads();
		local.findViewById(R.id.btn_local_menu).performClick();
		// The expected order is fetched straight from comm/nearby with the same place, page 1 and
		// rank 1, and compared with the grid by ids.
		clickMenu(1);
		List<Integer> cheapest = new ArrayList<Integer>();
		for (com.google.gson.JsonElement e : post("comm/nearby", "longit", "" + lon, "latit", "" + lat, "page", "1", "rank", "1")
				.getAsJsonObject("data").getAsJsonArray("commlist")) {
			cheapest.add(e.getAsJsonObject().get("id").getAsInt());
		}
		assertTrue(TestSupport.waitUntil(() -> ids(grid).equals(cheapest)));
		assertEquals(queues, volleyThreads());

		// the location row opens my place on the map
		local.findViewById(R.id.rlayout_loction).performClick();
		Intent intent = nextStarted();
		assertEquals(GaoMapActivity.class.getName(), intent.getComponent().getClassName());
		GaoMapActivity map = Robolectric.buildActivity(GaoMapActivity.class, intent).setup().get();
		assertEquals(addr, text(map, R.id.txt_map));
		LatLng target = ((MapView) map.findViewById(R.id.map)).getMap().getCameraPosition().target;
		// The camera must aim at the stored place within 1e-4 degrees, about 11 m of latitude.
		assertEquals(lat, target.latitude, 1e-4);
		assertEquals(lon, target.longitude, 1e-4);
	}

	@Test
	public void nearbyPagesOfTwentyUntilNoMoreGoods() throws Exception {
		// make the number of goods a whole number of pages: past the last full page there are none
		int count = goodsCount();
		// Rounds the current count up to a multiple of 20, at least 40: with 47 goods, (47 + 19) /
		// 20 * 20 = 3 * 20 = 60, so 13 more are published.
		int total = Math.max(40, (count + 19) / 20 * 20);
		int user = newUser();
		for (int i = count; i < total; i++) {
			newGoods(user, "brw" + uniq(), "1", 8, 116.4, 39.9);
		}
		MainLocalActivity local = Robolectric.buildActivity(MainLocalActivity.class).setup().get();
		GridView grid = (GridView) local.findViewById(R.id.gview_nearby_gridView);
		// The pull-to-refresh layout is the grid's parent, the same view pullUp drags.
		View pull = (View) grid.getParent();
		assertTrue(TestSupport.waitUntil(() -> grid.getCount() == 20));
		// page 2 fails on the network first: the next pull asks for it again
		TestSupport.offline(() -> {
			pullUp(local, grid);
			// scrollY back at 0 shows the failed pull has finished and the layout has returned to
			// rest.
			assertTrue(TestSupport.waitUntil(() -> pull.getScrollY() == 0));
		});
		// The failed page added nothing.
		assertEquals(20, grid.getCount());
		// Each pull adds one page of 20: with total 60, pages 2 and 3 bring the grid to 40 and 60.
		// want is copied per pass because the lambda needs an effectively final value.
		for (int page = 2; page <= total / 20; page++) {
			int want = page * 20;
			pullUp(local, grid);
			assertTrue(TestSupport.waitUntil(() -> grid.getCount() == want));
		}
		pullUp(local, grid);
		// With total an exact multiple of 20 the next page is empty, and in this case the nearby
		// screen's own toast is expected instead of END.
		assertTrue(TestSupport.waitUntil(() -> "您附近暂时没有商品".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(total, grid.getCount());

		// five more make a short last page; after a reload with a full page 1, paging goes on
		for (int i = 0; i < 5; i++) {
			newGoods(user, "brw" + uniq(), "1", 8, 116.4, 39.9);
		}
		reload(grid, pull);
		for (int page = 2; page <= total / 20 + 1; page++) {
			// Five more make a short last page: with total 60, pages 2 to 4 bring 40, 60 and 65,
			// the last capped by Math.min.
			int want = Math.min(page * 20, total + 5);
			pullUp(local, grid);
			assertTrue(TestSupport.waitUntil(() -> grid.getCount() == want));
		}
		pullUp(local, grid);
		// Past a short last page the toast is END.
		assertTrue(TestSupport.waitUntil(() -> END.equals(ShadowToast.getTextOfLatestToast())));
		reload(grid, pull);
		pullUp(local, grid);
		// After the reload, the first pull-up loads page 2 again, giving 40.
		assertTrue(TestSupport.waitUntil(() -> grid.getCount() == 40));
	}

	@Test
	public void olderMainScreenSearchesPagesAndRoutes() throws Exception {
		// 25 goods nearest to my place: the pages stay the same while others publish
		double[] me = myPlace();
		int user = newUser();
		for (int i = 0; i < 25; i++) {
			// Each good sits i/1000 degree north of my place, roughly 110 m apart, so these 25 are
			// nearest.
			newGoods(user, "brw" + uniq(), "1", 8, me[0], me[1] + i / 1000.0);
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) main.findViewById(R.id.vPager);
		// text2, text1 and text3 are clicked below to reach the nearby, search and my pages.
		assertEquals(3, pager.getAdapter().getCount());
		// the nearby page loads and pages without repeating goods
		GridView grid = (GridView) main.findViewById(R.id.gview_nearby_gridView);
		main.findViewById(R.id.text2).performClick();
		assertTrue(TestSupport.waitUntil(() -> grid.getCount() == 20));
		pullUp(main, grid);
		assertTrue(TestSupport.waitUntil(() -> grid.getCount() > 20));
		// The set of ids equals the count only if no good appears twice across the two pages.
		assertEquals(grid.getCount(), new HashSet<>(ids(grid)).size());
		// search: an empty keyword prompts, a keyword opens the results
		main.findViewById(R.id.text1).performClick();
		main.findViewById(R.id.btn_main_search).performClick();
		// An empty field only toasts; had it started a screen, the openSearch below would fail its
		// class check on that intent.
		assertEquals("请输入要搜索的内容", ShadowToast.getTextOfLatestToast());
		((EditText) main.findViewById(R.id.edt_main_search)).setText("自行车");
		main.findViewById(R.id.btn_main_search).performClick();
		assertEquals("自行车", text(openSearch(), R.id.txt_search_title));
		// my page: logged out, the rows lead to login; settings opens as it is
		main.findViewById(R.id.text3).performClick();
		// A short idle lets the tab switch settle before its rows are clicked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		main.findViewById(R.id.rlayout_collect).performClick();
		assertEquals("请先登陆", ShadowToast.getTextOfLatestToast());
		// With no one logged in, the collect row toasts and starts LoginActivity.
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		main.findViewById(R.id.rlayout_set).performClick();
		assertEquals(SettingActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void olderSearchTabSearchesByKeyword() throws Exception {
		MainSearchActivity tab = Robolectric.buildActivity(MainSearchActivity.class).setup().get();
		tab.findViewById(R.id.btn_main_search).performClick();
		assertEquals("请输入要搜索的内容", ShadowToast.getTextOfLatestToast());
		((EditText) tab.findViewById(R.id.edt_main_search)).setText("手机");
		tab.findViewById(R.id.btn_main_search).performClick();
		SearchActivity s = openSearch();
		assertEquals("手机", text(s, R.id.txt_search_title));
		// Non-empty results depend on the server already holding goods that match this keyword.
		assertFalse(results(s).isEmpty());
	}


	@Test
	public void sortMenuSendsRank5Then1Then3() throws Exception {
		// A cheapest but mid-way, B nearest but dearest, C newest and farthest
		double[] me = myPlace();
		double lon = me[0], lat = me[1];
		String kw = "brw" + uniq();
		int user = newUser();
		newGoods(user, kw + "A", "10", 1, lon, lat + 0.02);
		newGoods(user, kw + "B", "30", 1, lon, lat + 0.01);
		// Prices 10, 30, 20 and offsets 0.02, 0.01, 0.03 degrees give price order A, C, B; newest
		// first C, B, A; nearest first B, A, C.
		newGoods(user, kw + "C", "20", 1, lon, lat + 0.03);
		SearchActivity.launch(host(), 0, kw, kw);
		SearchActivity s = openSearch();
		GridView grid = (GridView) s.findViewById(R.id.gview__search);
		s.findViewById(R.id.btn_menu).performClick();
		clickMenu(1);
		assertTrue(TestSupport.waitUntil(() -> names(grid).equals(Arrays.asList(kw + "A", kw + "C", kw + "B"))));
		s.findViewById(R.id.btn_menu).performClick();
		clickMenu(2);
		assertTrue(TestSupport.waitUntil(() -> names(grid).equals(Arrays.asList(kw + "C", kw + "B", kw + "A"))));
		s.findViewById(R.id.btn_menu).performClick();
		clickMenu(0);
		assertTrue(TestSupport.waitUntil(() -> names(grid).equals(Arrays.asList(kw + "B", kw + "A", kw + "C"))));
	}

	@Test
	public void noMatchShowsTheEmptyView() throws Exception {
		// A unique keyword matches nothing, so the empty view must show and the grid be hidden.
		SearchActivity.launch(host(), 0, "brw" + uniq(), "无");
		SearchActivity s = Robolectric.buildActivity(SearchActivity.class, nextStarted()).setup().get();
		assertTrue(TestSupport.waitUntil(() -> s.findViewById(R.id.rlayout_nodata).getVisibility() == View.VISIBLE));
		assertEquals(View.GONE, s.findViewById(R.id.gview__search).getVisibility());

		// exactly one full page: the empty page after it keeps the results and ends paging
		String kw = "brw" + uniq();
		int user = newUser();
		// Exactly 20 goods fill page 1; the pull-up then asks for an empty page 2.
		for (int i = 0; i < 20; i++) {
			newGoods(user, kw + i, "1", 2, 116.4, 39.9);
		}
		SearchActivity.launch(host(), 0, kw, kw);
		SearchActivity full = openSearch();
		GridView grid = (GridView) full.findViewById(R.id.gview__search);
		View pull = full.findViewById(R.id.pull);
		pullUp(full, grid);
		assertTrue(TestSupport.waitUntil(() -> pull.getScrollY() == 0));
		// The empty second page must not switch to the empty view.
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(View.GONE, full.findViewById(R.id.rlayout_nodata).getVisibility());
		assertEquals(20, grid.getCount());
		pullUp(full, grid);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(END, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backKeyAsksBeforeLeavingTheMainScreens() {
		// Each of these screens must catch Back with the exit dialog first and finish only after
		// its exit button.
		for (Class<? extends Activity> c : Arrays.asList(MainActivity.class, MainLocalActivity.class, MainMyActivity.class,
				MainSearchActivity.class)) {
			Activity a = Robolectric.buildActivity(c).setup().get();
			TestSupport.pressBack(a);
			assertFalse(c.getSimpleName(), a.isFinishing());
			Dialog exit = ShadowDialog.getLatestDialog();
			assertTrue(exit.isShowing());
			exit.findViewById(R.id.btn_exit).performClick();
			assertTrue(a.isFinishing());
		}
	}

	// ---------------------------------------------------------------- helpers

	private String uniq() {
		// Base-36 nanoTime plus a random 0 to 999, keeping seeded names apart across tests and
		// runs.
		return Long.toString(System.nanoTime(), 36) + mRandom.nextInt(1000);
	}

	/**
	 * kv is read as key, value pairs, so an odd length throws on the last key; values are
	 * URL-encoded as UTF-8, keys are not.
	 */
	private static JsonObject post(String route, String... kv) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			// The ampersand goes before every pair but the first.
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(ROOT + route).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		// An HTTP error status makes getInputStream throw, and a non-object answer makes
		// getAsJsonObject throw, so either fails the test.
		try (InputStream in = c.getInputStream()) {
			return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		}
	}

	/**
	 * Registers with empty mobile and email, then logs in with type 1 and returns the id from the
	 * login answer's user object.
	 */
	private int newUser() throws Exception {
		String name = "brw" + uniq();
		post("user/register", "username", name, "password", "123456", "mobile", "", "email", "");
		return post("user/login", "type", "1", "username", name, "password", "123456")
				.getAsJsonObject("user").get("id").getAsInt();
	}

	private static void newGoods(int user, String name, String price, int type, double lon, double lat) throws Exception {
		JsonObject r = post("comm/issue", "userid", "" + user, "name", name, "price", price, "context", "测试",
				"type", "" + type, "newDegree", "1", "address", "测试地址", "longitude", "" + lon, "latitude", "" + lat);
		// Status 1 is the only answer accepted.
		assertEquals(1, r.get("status").getAsInt());
	}

	/** An activity to start the screens from, as the app's own screens do. */
	private static Activity host() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Sets "user_loc" to a place of its own (far from the seed goods) and returns it. */
	private double[] myPlace() {
		// Longitude between 60 and 70, latitude between 10 and 20, stored as strings as the app's
		// own location preference holds them.
		double[] place = { 60 + mRandom.nextDouble() * 10, 10 + mRandom.nextDouble() * 10 };
		RuntimeEnvironment.getApplication().getSharedPreferences("user_loc", Context.MODE_PRIVATE).edit()
				.putString("longitude", "" + place[0]).putString("latitude", "" + place[1]).commit();
		return place;
	}

	private static int goodsCount() throws Exception {
		// Page 1 of comm/nearby without a place; data.count gives the total that sizes the nearby
		// paging test.
		return post("comm/nearby", "page", "1").getAsJsonObject("data").get("count").getAsInt();
	}

	private static Intent nextStarted() {
		// Robolectric removes the intent it returns, so each call reads the next start in order;
		// null means nothing was started and fails the test.
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(i);
		return i;
	}

	/** Opens the SearchActivity just started and waits for its first answer. */
	private static SearchActivity openSearch() {
		Intent i = nextStarted();
		assertEquals(SearchActivity.class.getName(), i.getComponent().getClassName());
		SearchActivity s = Robolectric.buildActivity(SearchActivity.class, i).setup().get();
		View grid = s.findViewById(R.id.gview__search);
		View none = s.findViewById(R.id.rlayout_nodata);
		// Returns once either the grid has items or the empty view shows, so callers get a settled
		// first answer.
		assertTrue(TestSupport.waitUntil(() -> ((GridView) grid).getCount() > 0 || none.getVisibility() == View.VISIBLE));
		return s;
	}

	private static List<Product> results(SearchActivity s) {
		GridView grid = (GridView) s.findViewById(R.id.gview__search);
		// A hidden grid counts as no results, since the empty view replaces it.
		return grid.getVisibility() == View.VISIBLE ? products(grid) : new ArrayList<Product>();
	}

	private static List<Product> products(GridView grid) {
		List<Product> list = new ArrayList<Product>();
		for (int i = 0; i < grid.getCount(); i++) {
			list.add((Product) grid.getAdapter().getItem(i));
		}
		return list;
	}

	private static List<String> names(GridView grid) {
		return names(products(grid));
	}

	private static List<String> names(List<Product> list) {
		List<String> names = new ArrayList<String>();
		for (Product p : list) {
			names.add(p.getName());
		}
		return names;
	}

	private static List<Integer> ids(GridView grid) {
		List<Integer> ids = new ArrayList<Integer>();
		for (Product p : products(grid)) {
			ids.add(p.getId());
		}
		return ids;
	}

	/** Volley's network threads alive now (each request queue starts four). */
	private static long volleyThreads() {
		// Counts threads of that type across the whole JVM, so only the difference between two
		// counts in one test means anything.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof com.android.volley.NetworkDispatcher).count();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Picks an entry of the sort menu (MyPopWindow) just shown. */
	private static void clickMenu(int pos) {
		// The latest popup's content view must be a ListView; the click passes the position as
		// both position and id.
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		list.performItemClick(null, pos, pos);
	}

	/** The user's drag: down, a vertical move of dy pixels, up. */
	private static void drag(View v, float dy) {
		// Starts 10 px inside the edge the drag moves away from, the top for a downward dy and the
		// bottom for an upward one; with dy = -600 on a 1000 px view it starts at 990 and ends at
		// 390.
		float x = v.getWidth() / 2f, y = dy > 0 ? 10 : v.getHeight() - 10;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves 10 ms apart each cover a tenth of dy, and the up event lands on the final
		// point 110 ms after the down.
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	/** Scrolls the grid to its top and pulls down there: page 1 again. */
	private static void reload(GridView grid, View pull) {
		grid.setSelection(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		drag(pull, 600);
		// Waiting for exactly 20 items means reload only suits lists whose page 1 is full.
		assertTrue(TestSupport.waitUntil(() -> grid.getCount() == 20));
	}

	/** Scrolls the grid to its end and pulls up there. */
	private static void pullUp(Activity a, GridView grid) {
		grid.setSelection(grid.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The grid must be unable to scroll further down, so the drag on its parent counts as a
		// pull-up rather than a scroll.
		assertFalse(grid.canScrollVertically(1));
		drag((View) grid.getParent(), -600);
	}
}
