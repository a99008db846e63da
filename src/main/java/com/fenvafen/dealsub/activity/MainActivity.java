/*
 * Hosts a three-page ViewPager (search, nearby products, account) with tab labels and a cursor
 * that slides under them. onCreate reads the saved location, measures the cursor, binds the tabs,
 * then builds the pages. Building the nearby page starts a paged POST request whose JSON result
 * fills a grid: pull-down reloads page 1, and pull-up appends the next page while currentPage is
 * below totalPage. The account page switches between signed-in and signed-out layouts whenever the
 * activity resumes, and five of its eight entries send the user to LoginActivity when no user data
 * is present. The back key asks for confirmation in a dialog before finishing.
 */
package com.fenvafen.dealsub.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvafen.dealsub.R;
import com.fenvafen.dealsub.adapter.NearbyGridViewAdapter;
import com.fenvafen.dealsub.adapter.SerachListViewAdapter;
import com.fenvafen.dealsub.entity.Product;
import com.fenvafen.dealsub.other.App;
import com.fenvafen.dealsub.preferences.UserDataInfo;
import com.fenvafen.dealsub.utils.MyToast;
import com.fenvafen.dealsub.utils.ToastView;
import com.fenvafen.dealsub.widget.CircleImageView;
import com.fenvafen.dealsub.widget.PullToRefreshView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * Implements both refresh listeners so the pull view's header and footer gestures land in
 * onHeaderRefresh and onFooterRefresh below.
 */
public class MainActivity extends Activity implements PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	/**
	 * Set to this in onCreate; the anonymous listeners use it as their Context, and the exit
	 * dialog uses it to finish the activity.
	 */
	private MainActivity mContext = null;
	private ViewPager viewPager;
	private TextView textView1;
	private TextView textView2;
	private TextView textView3;
	private List<View> views;
	/**
	 * Left margin in pixels that centres the cursor bitmap inside one third of the screen width;
	 * set by initImageView.
	 */
	private int offset = 0;
	private ImageView imageView;
	/**
	 * Page the cursor currently sits under; onPageSelected animates from this slot and then
	 * overwrites it.
	 */
	private int currIndex = 0;
	/**
	 * Width in pixels of the cursor bitmap, used with offset to compute the step between tabs.
	 */
	private int bmpW;
	private View view1, view2, view3;

	private EditText edt_main_search = null;
	private Button btn_main_search = null;
	private ImageView imgview_001 = null;
	private ImageView imgview_002 = null;
	private ListView lv_main_list = null;
	/**
	 * Rows of the search list; each row's text is read from the key "stringitem".
	 */
	private List<Map<String, Object>> listarry;
	private TextView txt_username = null;
	private RelativeLayout rlayout_no = null;
	private RelativeLayout rlayout_yes = null;
	private Button btn_my_camera = null;

	private RelativeLayout rlayout_issue = null;
	private RelativeLayout rlayout_message = null;
	private RelativeLayout rlayout_info = null;
	private RelativeLayout rlayout_collect = null;
	private RelativeLayout rlayout_set = null;
	private PullToRefreshView pull;
	private CircleImageView imgview_price;
	private CircleImageView imgview_time;
	private CircleImageView imgview_julijy;
	private CircleImageView imgview_juliyj;

	private NearbyGridViewAdapter ngvadapter = null;
	private GridView gview_nearby_gridView = null;
	private List<Product> mProductList = null;
	private Button btn_near_menu = null;

	/**
	 * Location strings loaded from preferences in onCreate; longitude and latitude go with every
	 * nearby request, and the address is shown on the nearby page.
	 */
	private String addressStr = null;
	private String longitStr = null;
	private String latitStr = null;
	/**
	 * One-based page of nearby results last requested: the footer increments it, the header resets
	 * it to 1, and a failed request steps it back.
	 */
	private int currentPage = 1;
	/**
	 * Page count derived from the server's item count in onSuccess.
	 */
	private int totalPage = 1;
	/**
	 * Sort value sent as "rank" with each nearby request; both refresh gestures reuse it.
	 */
	int mRank = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mContext = MainActivity.this;
		// Missing keys come back as empty strings and are sent to the server unchanged.
		SharedPreferences sp = App.getInstance().getSharedPreferences("user_loc", MODE_PRIVATE);
		addressStr = sp.getString("address", "");
		longitStr = sp.getString("longitude", "");
		latitStr = sp.getString("latitude", "");
		// initImageView must run before initViewPager: the page-change listener created there
		// copies offset and bmpW into its step fields when it is constructed, so the cursor would
		// not move otherwise.
		initImageView();
		initTextView();
		initViewPager();
		UmengUpdateAgent.update(this);
		// Passing false lets the update check run on any network connection, not just Wi-Fi.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * 初始化ViewPager
	 */
	private void initViewPager() {
		viewPager = (ViewPager) this.findViewById(R.id.vPager);
		views = new ArrayList<View>();
		LayoutInflater inflater = getLayoutInflater();
		// Each page is inflated before its init method runs, because those methods look up their
		// widgets inside view1, view2 and view3.
		view1 = inflater.inflate(R.layout.page_search, null);
		initSerach();
		view2 = inflater.inflate(R.layout.page_nearby, null);
		pull = (PullToRefreshView) view2.findViewById(R.id.pull);
		// pull must be found before initNearby, which starts the first load that calls back into
		// pull.
		pull.setOnHeaderRefreshListener(this);
		pull.setOnFooterRefreshListener(this);
		// Starts the request for nearby page 1 while onCreate is still running.
		initNearby();
		view3 = inflater.inflate(R.layout.page_my, null);
		initMy();

		// 界面中添加view
		views.add(view1);
		// The order of adds fixes page indices 0, 1 and 2, which must match the indices given to
		// the tab labels in initTextView.
		views.add(view2);
		views.add(view3);

		// 适配器构造方法传入页卡列表
		MyViewPagerAdapter myAdapter = new MyViewPagerAdapter(views);
		viewPager.setAdapter(myAdapter);
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Example: on page 2 of 3 this requests page 3; on page 3 of 3 it only stops the footer
		// spinner and shows a toast.
		if (currentPage < totalPage) {
			currentPage++;
			initGridViewData(mRank);
		} else {
			pull.onFooterRefreshComplete();
			ToastView.showShort(MainActivity.this, "亲,已经到底啦！");
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Resetting to page 1 makes onSuccess rebuild the list and adapter instead of appending.
		currentPage = 1;
		initGridViewData(mRank);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Same check as onResume: the account page counts as signed in only when the id is not -1
		// and user data exists.
		if (UserDataInfo.getInstance().getId() != -1 && UserDataInfo.getInstance().getUserData() != null) {
			rlayout_no.setVisibility(View.GONE);
			rlayout_yes.setVisibility(View.VISIBLE);
			txt_username.setText(UserDataInfo.getInstance().getUserData().getUsername());
		} else {
			rlayout_no.setVisibility(View.VISIBLE);
			rlayout_yes.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rechecks sign-in on every resume, so returning from the login screen updates the account
		// page without rebuilding it.
		if (UserDataInfo.getInstance().getId() != -1 && UserDataInfo.getInstance().getUserData() != null) {
			rlayout_no.setVisibility(View.GONE);
			rlayout_yes.setVisibility(View.VISIBLE);
			txt_username.setText(UserDataInfo.getInstance().getUserData().getUsername());
		} else {
			rlayout_no.setVisibility(View.VISIBLE);
			rlayout_yes.setVisibility(View.GONE);
		}

	}

	/**
	 * 初始化头标
	 */
	private void initTextView() {
		textView1 = (TextView) findViewById(R.id.text1);
		textView2 = (TextView) findViewById(R.id.text2);
		textView3 = (TextView) findViewById(R.id.text3);
		// Each label selects the page at its index, so label order must match the order of the
		// pages in views.
		textView1.setOnClickListener(new MyOnClickListener(0));
		textView2.setOnClickListener(new MyOnClickListener(1));
		textView3.setOnClickListener(new MyOnClickListener(2));
	}

	/**
	 * 初始化动画，这个就是页卡滑动时，下面的横线也滑动的效果，在这里需要计算一些数据
	 */
	private void initImageView() {
		imageView = (ImageView) findViewById(R.id.cursor);
		// The bitmap is decoded only to read its width.
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.a);
		bmpW = bmp.getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// Example: a 1080-pixel screen and a 60-pixel bitmap give (360 − 60) / 2 = 150, centring
		// the cursor in the first 360-pixel slot.
		offset = (screenW / 3 - bmpW) / 2;
		Matrix matrix = new Matrix();
		// Shifts the cursor image right by offset so that it starts under the first tab.
		matrix.postTranslate(offset, 0);
		imageView.setImageMatrix(matrix);// 设置动画初始位置
	}

	/**
	 * 头标点击监听
	 */
	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		public void onClick(View v) {
			// Selecting the page also fires onPageSelected, which moves the cursor.
			viewPager.setCurrentItem(index);
		}
	};

	public void btnOnclick(View v) {
		switch (v.getId()) {
		case R.id.btn_main_search:
			String search_keyword = edt_main_search.getText().toString();
			// An empty keyword only shows a toast; otherwise the search opens with 0 as its second
			// argument, while list rows pass position + 1.
			if (search_keyword.equals("") || search_keyword == null) {
				MyToast.makeTextShort(mContext, "请输入要搜索的内容", true);
			} else {
				SearchActivity.launch(mContext, 0, search_keyword, search_keyword);
			}
			break;
		}
	}

	/**
	 * 页卡切换监听
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Distance between neighbouring tab centres; with the numbers above it is 150 × 2 + 60 =
		 * 360, exactly one third of the screen.
		 */
		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
		int two = one * 2;// 页卡1 -> 页卡3 偏移量

		public void onPageSelected(int arg0) {
			// Animates from the old slot to the new one, e.g. from page 0 to page 2 it moves from
			// 0 to 720 pixels; currIndex is updated before the next selection.
			Animation animation = new TranslateAnimation(one * currIndex, one * arg0, 0, 0);
			currIndex = arg0;
			// The cursor stays where the animation ends, and the next animation starts from one ×
			// currIndex, which matches that spot.
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			imageView.startAnimation(animation);
		}

		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

	}

	public void initSerach() {
		edt_main_search = (EditText) view1.findViewById(R.id.edt_main_search);
		imgview_001 = (ImageView) view1.findViewById(R.id.imgview_001);
		imgview_002 = (ImageView) view1.findViewById(R.id.imgview_002);
		lv_main_list = (ListView) view1.findViewById(R.id.lv_main_list);
		btn_main_search = (Button) view1.findViewById(R.id.btn_main_search);
		lv_main_list = (ListView) view1.findViewById(R.id.lv_main_list);
		SerachListViewAdapter slistadapter = new SerachListViewAdapter(mContext, listarry);
		lv_main_list.setAdapter(slistadapter);
		lv_main_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each row's text must contain "("; the part before the last "(" is the name, e.g.
				// "Food(12)" yields "Food".
				String str = (String) (listarry.get(position).get("stringitem"));
				String strName = str.substring(0, str.lastIndexOf("("));
				SearchActivity.launch(mContext, position + 1, null, strName);
			}
		});
		edt_main_search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clicking the field shows imgview_001 when it is empty and imgview_002 when it
				// has text.
				if (edt_main_search.getText() == null || "".equals(edt_main_search.getText().toString())) {
					imgview_001.setVisibility(View.VISIBLE);
					imgview_002.setVisibility(View.GONE);
				} else {
					imgview_001.setVisibility(View.GONE);
					imgview_002.setVisibility(View.VISIBLE);
				}

			}
		});

		imgview_002.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clears the keyword and restores the empty-field icon state.
				edt_main_search.setText("");
				imgview_001.setVisibility(View.VISIBLE);
				imgview_002.setVisibility(View.GONE);
			}
		});
	}

	public void initMy() {
		txt_username = (TextView) view3.findViewById(R.id.txt_username);
		rlayout_no = (RelativeLayout) view3.findViewById(R.id.rlayout_no);
		rlayout_yes = (RelativeLayout) view3.findViewById(R.id.rlayout_yes);
		btn_my_camera = (Button) view3.findViewById(R.id.btn_my_camera);
		rlayout_issue = (RelativeLayout) view3.findViewById(R.id.rlayout_issue);
		rlayout_message = (RelativeLayout) view3.findViewById(R.id.rlayout_message);
		rlayout_info = (RelativeLayout) view3.findViewById(R.id.rlayout_info);
		rlayout_collect = (RelativeLayout) view3.findViewById(R.id.rlayout_collect);
		rlayout_set = (RelativeLayout) view3.findViewById(R.id.rlayout_set);
		// This first pass checks only the id; onResume rechecks both id and user data each time
		// the activity comes back.
		if (UserDataInfo.getInstance().getId() == -1) {
			rlayout_no.setVisibility(View.VISIBLE);
			rlayout_yes.setVisibility(View.GONE);
		} else {
			rlayout_no.setVisibility(View.GONE);
			rlayout_yes.setVisibility(View.VISIBLE);
			txt_username.setText(UserDataInfo.getInstance().getUserData().getUsername());
		}
		// Here MyOnClickListener resolves to the View.OnClickListener field declared below, not to
		// the inner class with the same name; the field is set when the activity is constructed,
		// before onCreate runs.
		rlayout_no.setOnClickListener(MyOnClickListener);
		rlayout_yes.setOnClickListener(MyOnClickListener);
		btn_my_camera.setOnClickListener(MyOnClickListener);
		rlayout_issue.setOnClickListener(MyOnClickListener);
		rlayout_message.setOnClickListener(MyOnClickListener);
		rlayout_info.setOnClickListener(MyOnClickListener);
		rlayout_collect.setOnClickListener(MyOnClickListener);
		rlayout_set.setOnClickListener(MyOnClickListener);
	}

	public void initNearby() {
		gview_nearby_gridView = (GridView) view2.findViewById(R.id.gview_nearby_gridView);
		btn_near_menu = (Button) view2.findViewById(R.id.btn_near_menu);
		RelativeLayout rlayout_loction = (RelativeLayout) view2.findViewById(R.id.rlayout_loction);
		TextView txt_nearby_location = (TextView) view2.findViewById(R.id.txt_nearby_location);
		// A transparent selector removes the default pressed highlight on grid items.
		gview_nearby_gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mRank = 5;
		// The pager opens on page 0, so the cursor starts from the first slot.
		currIndex = 0;
		// currentPage is still 1 here, so the first response builds the adapter.
		initGridViewData(5);
		gview_nearby_gridView.setOnItemClickListener(new GridOnItemClick());
		// Shows the address read from preferences, which is empty if none was saved.
		txt_nearby_location.setText(addressStr);
		rlayout_loction.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, GaoMapActivity.class);
				startActivity(intent);
			}
		});
		btn_near_menu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});

	}

	/**
	 * 按排序方式加载当前页的附近商品
	 */
	public void initGridViewData(int rank) {
		// Form fields for the nearby request: coordinates, the one-based page number and the sort
		// value, all sent as strings.
		AjaxParams params = new AjaxParams();
		params.put("longit", longitStr);
		params.put("latit", latitStr);
		params.put("page", currentPage + "");
		params.put("rank", rank + "");
		FinalHttp fh = new FinalHttp();
		// The endpoint is the url_root string resource followed by url_nearby.
		fh.post(getResources().getString(R.string.url_root) + getResources().getString(R.string.url_nearby), params,
				new AjaxCallBack() {
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// A failed footer page is taken back, so the next pull asks for it again.
						if (currentPage > 1) {
							currentPage--;
						}
						// Both spinners are stopped because the callback cannot tell which gesture
						// started the request.
						pull.onHeaderRefreshComplete();
						pull.onFooterRefreshComplete();
						System.out.println("ffffffffdddddd" + strMsg);
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						pull.onHeaderRefreshComplete();
						pull.onFooterRefreshComplete();
						try {
							System.out.println("附近的==" + t);
							// Expects a body shaped like {"data": {"count": n, "commlist":
							// [...]}}; a missing key throws and is caught below.
							JSONObject json = new JSONObject((String) t).getJSONObject("data");
							int count = json.getInt("count");
							// Rounds the page count up at ten items per page: a count of 25 gives
							// 2, then 20 < 25 raises it to 3; 20 gives exactly 2; 0 gives 0, so
							// the footer stops at once.
							totalPage = count / 10;
							if (totalPage * 10 < count) {
								totalPage += 1;
							}
							Gson gson = new Gson();
							List<Product> proList = gson.fromJson(json.optString("commlist"),
									new TypeToken<List<Product>>() {
									}.getType());
							// Page 1 replaces the list and binds a new adapter to the grid,
							// dropping rows from any earlier load.
							if (currentPage == 1) {
								mProductList = new ArrayList<Product>();
								mProductList = proList;
								ngvadapter = new NearbyGridViewAdapter(mContext, mProductList, gview_nearby_gridView,
										1);
								gview_nearby_gridView.setAdapter(ngvadapter);
							} else {
								// Later pages are appended to the list handed to the adapter, then
								// the adapter is notified.
								mProductList.addAll(proList);
							}
							System.out.println("id====" + mProductList.get(0).getId());
							ngvadapter.notifyDataSetChanged();
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	private class GridOnItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// The clicked position indexes mProductList, so the grid and the list must stay in
			// step; the product id is passed as a string.
			ProDetailsActivity.launch(mContext, mProductList.get(arg2).getId() + "");
		}
	}

	/**
	 * 按钮监听事件
	 */
	private View.OnClickListener MyOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The info, collect, issue, message and camera entries need non-null user data with an
			// id other than -1; otherwise they show a toast and open LoginActivity.
			switch (v.getId()) {
			case R.id.rlayout_info:
				if (UserDataInfo.getInstance().getUserData() != null
						&& UserDataInfo.getInstance().getUserData().getId() != -1) {
					Intent intent_myinfo = new Intent();
					intent_myinfo.setClass(mContext, MyInfoActivity.class);
					startActivity(intent_myinfo);
				} else {
					Toast.makeText(MainActivity.this.mContext, "请先登陆", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.setClass(mContext, LoginActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.rlayout_collect:
				if (UserDataInfo.getInstance().getUserData() != null
						&& UserDataInfo.getInstance().getUserData().getId() != -1) {
					Intent intent_mycollect = new Intent();
					intent_mycollect.setClass(mContext, MyCollectActivity.class);
					startActivity(intent_mycollect);
				} else {
					Toast.makeText(MainActivity.this.mContext, "请先登陆", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.setClass(mContext, LoginActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.rlayout_issue:
				if (UserDataInfo.getInstance().getUserData() != null
						&& UserDataInfo.getInstance().getUserData().getId() != -1) {
					Intent intent_myissue = new Intent();
					intent_myissue.setClass(mContext, MyIssueActivity.class);
					startActivity(intent_myissue);
				} else {
					Toast.makeText(MainActivity.this.mContext, "请先登陆", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.setClass(mContext, LoginActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.rlayout_message:
				if (UserDataInfo.getInstance().getUserData() != null
						&& UserDataInfo.getInstance().getUserData().getId() != -1) {
					Intent intent_msgcenter = new Intent();
					intent_msgcenter.setClass(mContext, MsgCenterActivity.class);
					startActivity(intent_msgcenter);
				} else {
					Toast.makeText(MainActivity.this.mContext, "请先登陆", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.setClass(mContext, LoginActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.rlayout_set:
				Intent intent_setit = new Intent();
				intent_setit.setClass(mContext, SettingActivity.class);
				startActivity(intent_setit);
				break;
			// rlayout_no is visible only while signed out and always opens the login screen.
			case R.id.rlayout_no:
				Intent intent_my = new Intent();
				intent_my.setClass(mContext, LoginActivity.class);
				startActivity(intent_my);
				break;
			// rlayout_yes is visible only while signed in and opens SigninActivity.
			case R.id.rlayout_yes:
				Intent intent = new Intent();
				intent.setClass(mContext, SigninActivity.class);
				startActivity(intent);
				break;
			case R.id.btn_my_camera:
				if (UserDataInfo.getInstance().getUserData() != null
						&& UserDataInfo.getInstance().getUserData().getId() != -1) {
					Intent intent_camera = new Intent(mContext, CameraActivity.class);
					startActivity(intent_camera);
				} else {
					Toast.makeText(MainActivity.this.mContext, "请先登陆", Toast.LENGTH_SHORT).show();
					Intent intent_login = new Intent();
					intent_login.setClass(mContext, LoginActivity.class);
					startActivity(intent_login);
				}
				break;
			}
		}
	};

	/**
	 * 界面切换适配器,自己定义的一个适配器
	 * 
	 */
	public class MyViewPagerAdapter extends PagerAdapter {
		/**
		 * Views for the pages in order; each view is also returned as its own page key.
		 */
		private List<View> mListViews;

		public MyViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;// 构造方法，参数是我们的页卡
		}

		public void destroyItem(ViewGroup container, int position, Object object) { // 删除页卡
			// Detaches the page's view from the pager, which keeps it in the list so it can be
			// added again later.
			container.removeView(mListViews.get(position));// 删除页卡
		}

		public Object instantiateItem(ViewGroup container, int position) { // 这个方法用来实例化页卡
			// The view itself is returned as the key, so the identity comparison in
			// isViewFromObject matches it.
			container.addView(mListViews.get(position), 0);// 添加页卡
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();// 返回页卡的数量
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

	public void showDialog() {		
		// The layout is placed on the dialog's window after show(), so both buttons are looked up
		// from that window.
		final AlertDialog dlg = new AlertDialog.Builder(mContext).create();
		dlg.show();
		Window window = dlg.getWindow();            
		window.setContentView(R.layout.dialog_exit);
		Button btnsure = (Button) window.findViewById(R.id.btn_exit);
		Button btncancel = (Button) window.findViewById(R.id.btn_noexit);
		btnsure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Finishes the activity, then dismisses the dialog that belongs to it.
				mContext.finish();
				dlg.dismiss();
			}
		});
		btncancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
        
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The back key opens the exit confirmation dialog and is consumed, so only the dialog
		// decides whether to finish.
		case KeyEvent.KEYCODE_BACK:
			showDialog();
			return true;
		}
		// Keys other than back keep the default handling.
		return super.onKeyDown(keyCode, event);
	}
}
