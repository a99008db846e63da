/*
 * Shows a paged grid of nearby products fetched from the server for the location saved in the
 * "user_loc" preferences. onCreate reads the address and coordinates, wires the views and calls
 * pull.refresh(), which reaches onHeaderRefresh and from there initGridViewData. Each request
 * posts longitude, latitude, page and rank, and its callback closes both pull indicators, parses
 * data.commlist into Product objects, and either replaces the grid adapter (page 1) or appends to
 * it. currentPage, totalPage and mRank are shared by the pull callbacks, the sort popup and the
 * request callback, and the back key routes through an exit dialog.
 */
package com.fenvafen.dealsub.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvafen.dealsub.R;
import com.fenvafen.dealsub.adapter.AbstractSpinerAdapter.IOnItemSelectListener;
import com.fenvafen.dealsub.adapter.NearbyGridViewAdapter;
import com.fenvafen.dealsub.entity.Product;
import com.fenvafen.dealsub.other.App;
import com.fenvafen.dealsub.utils.ToastView;
import com.fenvafen.dealsub.widget.CircleImageView;
import com.fenvafen.dealsub.widget.MyPopWindow;
import com.fenvafen.dealsub.widget.PullToRefreshView;
import com.fenvafen.dealsub.widget.PullToRefreshView.OnFooterRefreshListener;
import com.fenvafen.dealsub.widget.PullToRefreshView.OnHeaderRefreshListener;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class MainLocalActivity extends Activity implements OnHeaderRefreshListener ,OnFooterRefreshListener {

	/**
	 * Kept so the anonymous listeners and the HTTP callback can use the activity as a Context and
	 * call finish on it.
	 */
	private MainLocalActivity mContext = null;
	private NearbyGridViewAdapter ngvadapter = null;
	private GridView gview_nearby_gridView = null;
	private List<Product> mProductList = null;
	private RelativeLayout rlayout_nodata = null;
	private Button btn_near_menu = null;
	private Button btn_local_menu = null;
	private MyPopWindow mPopWindow = null;
	private PullToRefreshView pull;
	private CircleImageView imgview_price,imgview_time,imgview_juliyj,imgview_julijy;
	 
	/**
	 * Rebuilt from the sort_item string array each time the sort popup is shown.
	 */
	private List<String> nameList = null;
	/**
	 * The three location strings are read once in onCreate and default to "" when the preference
	 * is absent; the two coordinates go into every request.
	 */
	private String addressStr = null;
	private String longitStr = null;
	private String latitStr = null;
	/**
	 * Page index starting at 1; header refresh and sort changes reset it to 1, a footer refresh
	 * adds one, and a failed request above page 1 takes it back.
	 */
	private int currentPage = 1;
	/**
	 * 20 while the last page was full, so a footer refresh may load the next page. After any
	 * response with fewer than 20 items it holds that count, so totalPage/20 drops to 0 and paging
	 * stops until a full page arrives again.
	 */
	private int totalPage = 20;
	/**
	 * Rank sent by header and footer refreshes; it is 0 until a sort item is chosen, after which
	 * it holds 5, 1 or 4.
	 */
	private int mRank = 0;
	
	/**
	 * Created with the field, so it posts to the thread that built the activity; used only to
	 * delay the end-of-list footer completion.
	 */
	private Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_local);
		// Preferences are read through the application instance rather than this activity, under
		// the file name "user_loc".
		SharedPreferences sp = App.getInstance().getSharedPreferences("user_loc", Context.MODE_PRIVATE);
		addressStr = sp.getString("address", "");
		longitStr = sp.getString("longitude", "");
		latitStr = sp.getString("latitude", "");
		mContext=this;
		initLayout();
		// Starts the first load; through onHeaderRefresh it sets currentPage to 1 and requests
		// with the current mRank, which is 0 here.
		pull.refresh();
	}
	
	/**
	 * 初始化界面数据和添加点击事件
	 */
	private void initLayout(){
		btn_local_menu = (Button)findViewById(R.id.btn_local_menu);
		gview_nearby_gridView=(GridView)findViewById(R.id.gview_nearby_gridView);
		btn_near_menu = (Button)findViewById(R.id.btn_near_menu);
		rlayout_nodata = (RelativeLayout)findViewById(R.id.rlayout_nodata);
		RelativeLayout rlayout_loction = (RelativeLayout)findViewById(R.id.rlayout_loction);
		TextView txt_nearby_location = (TextView)findViewById(R.id.txt_nearby_location);
		
		//点击网格消除点击背景
		gview_nearby_gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		//绑定点击事件
		gview_nearby_gridView.setOnItemClickListener(new GridOnItemClick());
		//初始化定位信息
		txt_nearby_location.setText(addressStr);
		//下拉刷新
		pull = (PullToRefreshView) findViewById(R.id.pull);
		// The header listener must be set before pull.refresh() in onCreate, otherwise the first
		// refresh has no handler.
		pull.setOnHeaderRefreshListener(this);
		pull.setOnFooterRefreshListener(this);
		
		//本地菜单点击事件
		btn_local_menu.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPopWindow();
			}
		});
		
		rlayout_loction.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The location label is set only from the address read in onCreate, so returning
				// from this screen does not update it.
				intent.setClass(mContext, GaoMapActivity.class);
				startActivity(intent);
			}
		});
		
		btn_near_menu.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
	}
	
	/**
	 * 初始化附近网格数据
	 */
	public void initGridViewData(int rank){
		// currentPage is read from the field, so callers set it before calling; the result arrives
		// later in the callback, not on return.
		AjaxParams params = new AjaxParams();
		params.put("longit", longitStr);
		params.put("latit", latitStr);
		params.put("page", currentPage+"");
		params.put("rank", rank+"");
		FinalHttp fh = new FinalHttp();
		// The URL is the url_root string resource followed by url_nearby, and a new FinalHttp is
		// built for each request.
		fh.post(getResources().getString(R.string.url_root)+getResources().getString(R.string.url_nearby), params, new AjaxCallBack(){
			
			//请求失败
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// A failed footer page is taken back, so the next pull asks for it again.
				if (currentPage > 1) {
					currentPage--;
				}
				// Both indicators are closed because the callback cannot tell whether a header or
				// a footer pull started the request.
				pull.onHeaderRefreshComplete();
				pull.onFooterRefreshComplete();
				System.out.println("ffffffffdddddd"+strMsg);
			}

			//请求成功
			@Override
			public void onSuccess(Object result) {
				super.onSuccess(result);
				pull.onHeaderRefreshComplete();
				pull.onFooterRefreshComplete();
				try {
					System.out.println("附近的=="+result);
					// The response is parsed as a JSON string with a "data" object holding "size"
					// and "commlist"; any parse error is caught below, leaving the grid as it was
					// with the indicators already closed.
					JSONObject json = new JSONObject((String) result);
					json = json.getJSONObject("data");
					// size is compared as the string "0"; in that case only a toast is shown, and
					// the grid and totalPage stay as they were.
					if(json.getString("size").equals("0")){
						ToastView.showShort(mContext, "您附近暂时没有商品");
					}else{
						Gson gson = new Gson();
						List<Product> proList = gson.fromJson(json.optString("commlist"), new TypeToken<List<Product>>(){}.getType());
						// Exactly 20 items means more pages may follow, so totalPage goes back
						// to 20 and later footer refreshes keep loading.
						if(proList.size() == 20){
							totalPage = 20;
							// Page 1 builds a new adapter so a header refresh or a new sort drops
							// the old items; later pages are appended with addList.
							if(currentPage == 1){
								mProductList = new ArrayList<Product>();
								mProductList = proList;
								ngvadapter = new NearbyGridViewAdapter(mContext,mProductList,gview_nearby_gridView,1);
								gview_nearby_gridView.setAdapter(ngvadapter);
							}else{
								ngvadapter.addList(proList);
							}
						}else{
							// For example 7 items sets totalPage to 7, so 7/20 is 0 and the next
							// footer pull shows the end toast instead of requesting.
							totalPage = proList.size();
							if(currentPage == 1){
								mProductList = proList;
								ngvadapter = new NearbyGridViewAdapter(mContext,mProductList,gview_nearby_gridView,1);
								gview_nearby_gridView.setAdapter(ngvadapter);
							}else{
								ngvadapter.addList(proList);
							}
						}
						// Runs after either branch so appended pages are drawn too.
						ngvadapter.notifyDataSetChanged();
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
	public void onFooterRefresh(PullToRefreshView view) {
		// Integer division: only a totalPage of 20 allows the next page. A shorter last page ends
		// paging until a header refresh or sort change brings a full page again.
		if (1 == (totalPage/20)) {
			currentPage++;
			initGridViewData(mRank);
		}else{
			// The footer indicator closes and the end toast appears one second after the pull,
			// with no request made.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					pull.onFooterRefreshComplete();
					ToastView.showShort(mContext,"亲,已经到底啦！");
				}
			}, 1000);
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Reloads from page 1 with the sort last chosen in the popup.
		currentPage = 1;
		initGridViewData(mRank);
	}
	
	/**
	 * 网格适配器的点击事件
	 */
	private class GridOnItemClick implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// position indexes mProductList, and the product id is passed to
			// ProDetailsActivity.launch as a string.
			ProDetailsActivity.launch(mContext,mProductList.get(position).getId()+"");
		}
	}
	
	/**
	 * 显示排序弹出框
	 */
	private void showPopWindow() {
		// Positions 0, 1 and 2 of sort_item map to ranks 5, 1 and 4 in the listener below; only
		// those three positions start a request.
		nameList = new ArrayList<String>();
		String[] names = getResources().getStringArray(R.array.sort_item);
		for (int i=0;i<names.length;i++){
			nameList.add(names[i]);
		}

		// A new popup is built on every tap rather than reused.
		mPopWindow = new MyPopWindow(mContext);
		// 刷新排序菜单数据
		mPopWindow.refreshData(nameList, 0);
		// 设置排序菜单监听事件
		mPopWindow.setItemListener(new IOnItemSelectListener() {
			@Override
			public void onItemClick(int pos) {
				// Page is reset first so the result replaces the grid; mRank is stored after the
				// call, which is fine because initGridViewData takes the rank as its argument, and
				// later pulls then use it.
				currentPage = 1;
				if (pos == 0) {
					initGridViewData(5);
					mRank = 5;
				} else if (pos == 1) {
					initGridViewData(1);
					mRank = 1;
				} else if (pos == 2) {
					initGridViewData(4);
					mRank = 4;
				}

			}
		});

		// The popup is four times the menu button's width and drops down below that button.
		mPopWindow.setWidth(btn_local_menu.getWidth()*4);
		mPopWindow.showAsDropDown(btn_local_menu);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause in onPause for session timing.
		MobclickAgent.onResume(this);       //统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The key is consumed, so only the exit dialog decides whether to finish.
			showDialog();
			return true;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 自定义弹出框
	 */
	public void showDialog(){
		// show() comes before setContentView so the AlertDialog has built its own content before
		// the window is given dialog_exit; the two buttons are then found on that window.
		final AlertDialog dlg = new AlertDialog.Builder(mContext).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_exit);
		Button btn_exit = (Button) window.findViewById(R.id.btn_exit);// 退出按钮
		Button btn_noexit = (Button) window.findViewById(R.id.btn_noexit);// 取消按钮

		btn_exit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishes the activity, then dismisses the dialog.
				mContext.finish();
				dlg.dismiss();

			}
		});

		btn_noexit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();

			}
		});
	}

}
