/*
 * Lists products matching a keyword and product type in a pull-to-refresh grid. launch stores the
 * keyword, title and type in static fields and then starts this screen, and onCreate asks the pull
 * view to refresh. searchItemPro posts the keyword, type, stored location, page and rank to the
 * server. Its callback either shows the empty view or builds or extends the grid adapter, and uses
 * the page size to decide whether pulling up may fetch more. Choosing a sort restarts at page 1
 * and stores the rank that later header and footer pulls reuse.
 */
package com.fenvafen.dealsub.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvafen.dealsub.R;
import com.fenvafen.dealsub.adapter.AbstractSpinerAdapter;
import com.fenvafen.dealsub.adapter.NearbyGridViewAdapter;
import com.fenvafen.dealsub.entity.Product;
import com.fenvafen.dealsub.other.App;
import com.fenvafen.dealsub.utils.ToastView;
import com.fenvafen.dealsub.widget.MyPopWindow;
import com.fenvafen.dealsub.widget.PullToRefreshView;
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

/**
 * 商品搜索列表界面
 * Product search grid with pull-down refresh, pull-up paging and a sort menu.
 */
public class SearchActivity extends Activity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private SearchActivity mContext = null;
	private Button btn_search_back =null;
	private TextView txt_search_title = null;
	private GridView gview__search = null;
	private List<Product> mList = null;
	private PullToRefreshView pull;
	private RelativeLayout rlayout_nodata = null;
	private Button btn_menu = null;
	private MyPopWindow mPopWindow = null;
	private List<String> nameList = null;
	/**
	 * Rank sent with header and footer pulls. It stays 0 until a sort is chosen, after which it is
	 * 5, 1 or 3.
	 */
	private int mRank = 0;
	private NearbyGridViewAdapter mAdapter;
	private String addressStr = null;
	private String longitStr = null;
	private String latitStr = null;
	/**
	 * One-based page number. The footer pull increments it before requesting, and a failed request
	 * takes it back.
	 */
	private int currentPage = 1;
	private Handler handler = new Handler();
	/**
	 * Doubles as a "more pages" flag: 20 means a full page arrived; a short page stores its item
	 * count, which is always below 20, until a full page arrives again.
	 */
	private int totalPage = 20;
	
	/**
	 * Static fields hold the values from the most recent launch call, shared by every instance,
	 * and are read when the layout and requests are built.
	 */
	private static String mKeyWord = null;
	private static String mTitle = null;
	private static int mProType = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		mContext = this;
		initLayout();
		pull.refresh();
	}
	
	public static void launch(Context activity, int proType, String keyWord, String title) {
		Intent intent = new Intent(activity, SearchActivity.class);
		mKeyWord = keyWord;
		mTitle = title;
		mProType = proType;
		activity.startActivity(intent);
	}
	
	private void initLayout() {
		// Location comes from the "user_loc" preferences. Values never saved become empty strings
		// and are sent as they are.
		SharedPreferences sp = App.getInstance().getSharedPreferences("user_loc", Context.MODE_PRIVATE);
		addressStr = sp.getString("address", "");
		longitStr = sp.getString("longitude", "");
		latitStr = sp.getString("latitude", "");
		
		rlayout_nodata = (RelativeLayout) findViewById(R.id.rlayout_nodata);
		gview__search = (GridView) findViewById(R.id.gview__search);
		btn_search_back = (Button) findViewById(R.id.btn_search_back);
		txt_search_title = (TextView) findViewById(R.id.txt_search_title);
		btn_menu = (Button) findViewById(R.id.btn_menu);
		pull = (PullToRefreshView) findViewById(R.id.pull);
		pull.setOnHeaderRefreshListener(this);
		pull.setOnFooterRefreshListener(this);
		
		//去掉点击后Item的黄色底
		gview__search.setSelector(new ColorDrawable(Color.TRANSPARENT));
		
		txt_search_title.setText(mTitle);
		
		gview__search.setOnItemClickListener(new MyItemClickListener());
		
		btn_search_back.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				SearchActivity.this.finish();
			}
		});
		
		btn_menu.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				showPopWindow();
			}
		});
	}
	
	//显示弹出层
	private void showPopWindow() {
		nameList = new ArrayList<String>();
		// Only menu positions 0 to 2 start a search; any other position just resets the page to 1.
		String[] names = getResources().getStringArray(R.array.sort_item);
		for(int i = 0; i < names.length; i++) {
			nameList.add(names[i]);
		}
		
		mPopWindow = new MyPopWindow(mContext);
		mPopWindow.refreshData(nameList, 0);
		mPopWindow.setItemListener(new AbstractSpinerAdapter.IOnItemSelectListener() {
			@Override
			public void onItemClick(int pos) {
				currentPage = 1;
				if(pos == 0) {
					// The request gets the new rank directly, so setting mRank afterwards does not
					// affect it.
					searchItemPro(5);
					mRank = 5;
				} else if(pos == 1) {
					searchItemPro(1);
					mRank = 1;
				} else if(pos == 2) {
					searchItemPro(3);
					mRank = 3;
				}
			}
		});
		// The popup is made four times as wide as the menu button it drops down from.
		mPopWindow.setWidth(btn_menu.getWidth()*4);
		mPopWindow.showAsDropDown(btn_menu);
	}
	
	/**
	 * 搜索项目
	 * @param rank 排序方式
	 */
	private void searchItemPro(int rank) {
		AjaxParams params = new AjaxParams();  
		params.put("keyword", mKeyWord);
		params.put("type", String.valueOf(mProType));
		params.put("longit", longitStr);
		params.put("latit", latitStr);
		params.put("page", String.valueOf(currentPage));
		params.put("rank", String.valueOf(rank));
		
		FinalHttp fh = new FinalHttp();
		fh.post(getResources().getString(R.string.url_root) + getResources().getString(R.string.url_search), params, new AjaxCallBack() {
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				System.out.println("ffffffffdddddd" + strMsg);
				// A failed footer page is taken back, so the next pull asks for it again.
				if (currentPage > 1) {
					currentPage--;
				}
				
				// The request may have come from either pull, so both are marked complete.
				pull.onHeaderRefreshComplete();
				pull.onFooterRefreshComplete();
			}
			
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				
				// Both pull states are finished before parsing, so a parse failure still leaves
				// the grid usable.
				pull.onHeaderRefreshComplete();
				pull.onFooterRefreshComplete();
				try {
					System.out.println("搜索" + t);
			    	   JSONObject json = new JSONObject((String) t);
			    	   // A size of "0" shows the empty view on the first page only; an empty later
			    	   // page keeps the results and ends paging.
			    	   if(json.getString("size").equals("0") && currentPage == 1) {
			    		   rlayout_nodata.setVisibility(View.VISIBLE);
			    		   gview__search.setVisibility(View.GONE);
			    	   } else {
			    		   rlayout_nodata.setVisibility(View.GONE);
			    		   gview__search.setVisibility(View.VISIBLE);
			    		   Gson gson = new Gson();
			    		   // The product array is read from the "commList" key. A missing key or
			    		   // bad JSON lands in the catch blocks, leaving the grid unchanged.
			    		   List<Product> productList = gson.fromJson(json.getString("commList"), 
			    					   new TypeToken<List<Product>>(){}.getType());
			    		   // A page of exactly 20 sets totalPage back to 20, so another page may
			    		   // be requested; a shorter page stores its count, which ends paging.
			    		   if(productList.size() == 20) {
			    			   totalPage = 20;
			    			   if(currentPage == 1) {
			    				   // Page 1 replaces the list and builds a new adapter, discarding
			    				   // results from an earlier sort or refresh.
			    				   mList = new ArrayList<Product>();
			    				   mList = productList;
			    				   mAdapter = new NearbyGridViewAdapter(mContext, mList, gview__search, 0);
			    				   gview__search.setAdapter(mAdapter);
			    			   } else {
			    				   // Later pages are appended to the existing adapter, which page
			    				   // 1 must already have created.
			    				   mAdapter.addList(productList);
			    			   }
			    		   } else {
			    			   totalPage = productList.size();
			    			   if(currentPage == 1) {
			    				   mList = productList;
			    				   mAdapter = new NearbyGridViewAdapter(mContext, mList, gview__search, 0);
			    				   gview__search.setAdapter(mAdapter);
			    			   } else {
			    				   mAdapter.addList(productList);
			    			   }
			    		   }
			    		   mAdapter.notifyDataSetChanged();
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
		// Integer division: totalPage 20 gives 1, so the next page is fetched. A short page such
		// as 7 gives 0, so the end toast is shown instead.
		if(1 == totalPage/20) {
			currentPage ++;
			searchItemPro(mRank);
		} else {
			// The one-second delay lets the footer animation show before it is closed.
			handler.postDelayed(new Runnable() {   
	            @Override
	                public void run() {
	                    pull.onFooterRefreshComplete();
	                    ToastView.showShort(SearchActivity.this,"亲,已经到底啦！");
				}
            }, 1000);   
		}
	}
	
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A header pull always restarts from page 1 with the current rank.
		currentPage = 1;
		searchItemPro(mRank);
	}
	
	private class MyItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position indexes mList, the list used to build the current adapter.
			ProDetailsActivity.launch(mContext, String.valueOf(mList.get(position).getId()));
		}
	}
	
	 @Override
	    public void onResume() {
	    	super.onResume();
	    	MobclickAgent.onResume(this);
	    }
	    
	    public void onPause(){
	    	super.onPause();
	    	MobclickAgent.onPause(this);
	    }
}
