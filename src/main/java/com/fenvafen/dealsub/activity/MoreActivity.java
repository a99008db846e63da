/*
 * Shows a paged grid of products that match a keyword and type handed over through launch, fetched
 * from the search endpoint together with the user's stored location. launch puts the keyword, type
 * and title in static fields before starting the activity, and initLayout and searchItemPro read
 * them later. Header pulls restart at page 1 and footer pulls advance currentPage until totalPage.
 * searchItemPro posts one page: page 1 replaces the grid's adapter and later pages are appended to
 * it. The sort popup chooses a rank, which mRank keeps so that later pulls request the same order.
 */
package com.fenvafen.dealsub.activity;

import android.annotation.SuppressLint;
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

@SuppressLint("WorldReadableFiles")
public class MoreActivity extends Activity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener
{
	/**
	 * Kept so that anonymous callbacks, where this is the callback object, can still pass the
	 * activity as a Context.
	 */
	private MoreActivity mContext = null;
	/** 返回按钮 */
	private Button btn_search_back = null;
	/** 标题 */
	private TextView txt_search_title = null;
	/** 数据GridView */
	private GridView gview__search = null;
	/** 数据列表 */
	private List<Product> mList = null;
	/** 没有数据 */
	private RelativeLayout rlayout_nodata = null;
	/** 菜单按钮 */
	private Button btn_menu = null;
	/** 商品菜单MyPopWindow */
	private MyPopWindow mPopWindow = null;
	/** PopWindow数据 */
	private List<String> nameList = null;
	/** 排序方式 */
	private int mRank = 0;
	/** 适配器 */
	private NearbyGridViewAdapter mAdapter;
	/** 地图信息 */
	private String addressStr = null;
	/**
	 * Read from the "user_loc" preferences in initLayout and sent with every search; they are
	 * empty strings when nothing is stored.
	 */
	private String longitStr = null;
	private String latitStr = null;
	/** 商品信息 */
	private static String mKeyWord = null;
	/**
	 * Static so that launch can set them before any instance exists; every instance shares them,
	 * so the most recent launch call decides what is searched.
	 */
	private static int mProType = 0;
	private static String mTitle = null;
	private PullToRefreshView pull;
	/** 当前页 */
	private int currentPage = 1;
	/** 总页数 */
	private int totalPage = 1;

	/**
	 * Used only to delay closing the footer when there is no further page.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_search);
		mContext = this;
		initLayout();
		// initLayout must have found the pull view and registered this activity as its header and
		// footer listener before the first refresh is requested.
		pull.refresh();
	}

	/**
	 * 进入搜索页
	 * 
	 * @param activity
	 * @param proType
	 * @param keyWord
	 * @param title
	 */
	public static void launch(Context activity, int proType, String keyWord, String title)
	{
		Intent intent = new Intent(activity, MoreActivity.class);
		// Assigned before startActivity so the new instance can pick them up in initLayout and
		// searchItemPro.
		mKeyWord = keyWord;
		mTitle = title;
		mProType = proType;
		activity.startActivity(intent);
	}

	private void initLayout()
	{
		SharedPreferences sp = App.getInstance().getSharedPreferences("user_loc", Context.MODE_PRIVATE);
		addressStr = sp.getString("address", "");
		longitStr = sp.getString("longitude", "");
		latitStr = sp.getString("latitude", "");
		rlayout_nodata = (RelativeLayout) this.findViewById(R.id.rlayout_nodata);
		gview__search = (GridView) this.findViewById(R.id.gview__search);
		btn_search_back = (Button) this.findViewById(R.id.btn_search_back);
		txt_search_title = (TextView) this.findViewById(R.id.txt_search_title);
		btn_menu = (Button) this.findViewById(R.id.btn_menu);
		pull = (PullToRefreshView) this.findViewById(R.id.pull);
		pull.setOnHeaderRefreshListener(this);
		pull.setOnFooterRefreshListener(this);
		gview__search.setSelector(new ColorDrawable(Color.TRANSPARENT));

		// Shows the title that launch stored, not a value from the Intent.
		txt_search_title.setText(mTitle);

		gview__search.setOnItemClickListener(new MyItemClickListener());

		btn_search_back.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				MoreActivity.this.finish();
			}
		});

		btn_menu.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				showPopWindow();
			}
		});
	}

	/**
	 * 显示PopWindow
	 */
	private void showPopWindow()
	{
		nameList = new ArrayList<String>();
		String[] names = getResources().getStringArray(R.array.sort_item);
		for (int i = 0; i < names.length; i++)
		{
			nameList.add(names[i]);
		}
		// The popup and its list are rebuilt on each tap from the sort_item array, with position 0
		// preselected.
		mPopWindow = new MyPopWindow(mContext);
		mPopWindow.refreshData(nameList, 0);
		mPopWindow.setItemListener(new AbstractSpinerAdapter.IOnItemSelectListener()
		{
			public void onItemClick(int pos)
			{
				// Resetting to page 1 makes the sorted result replace the grid instead of being
				// appended to it.
				currentPage = 1;
				// Popup position 0 maps to rank 5, position 1 to rank 1 and position 2 to rank 3;
				// any other position does nothing. mRank is stored so later header and footer
				// pulls keep this rank.
				if (pos == 0)
				{
					searchItemPro(5);
					mRank = 5;
				}
				else if (pos == 1)
				{
					searchItemPro(1);
					mRank = 1;
				}
				else if (pos == 2)
				{
					searchItemPro(3);
					mRank = 3;
				}
			}
		});
		// The popup is four times as wide as the menu button and opens below it.
		mPopWindow.setWidth(btn_menu.getWidth() * 4);
		mPopWindow.showAsDropDown(btn_menu);
	}

	/**
	 * 获取搜索商品
	 */
	private void searchItemPro(int rank)
	{
		// The page parameter is read from currentPage when this runs, so callers must set
		// currentPage before calling.
		AjaxParams params = new AjaxParams();
		params.put("keyword", mKeyWord);
		params.put("type", mProType + "");
		params.put("longit", longitStr);
		params.put("latit", latitStr);
		params.put("page", currentPage + "");
		params.put("rank", rank + "");
		FinalHttp fh = new FinalHttp();
		fh.post(getResources().getString(R.string.url_root) + getResources().getString(R.string.url_search), params, new AjaxCallBack()
		{
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg)
			{
				super.onFailure(t, errorNo, strMsg);
				System.out.println("ffffffffdddddd" + strMsg);
				// A failed footer page is taken back, so the next pull asks for it again.
				if (currentPage > 1)
				{
					currentPage--;
				}
				pull.onHeaderRefreshComplete();
				pull.onFooterRefreshComplete();
			}

			@Override
			public void onSuccess(Object t)
			{
				super.onSuccess(t);
				// Both indicators are completed because the response does not record whether a
				// header or a footer pull started it.
				pull.onHeaderRefreshComplete();
				pull.onFooterRefreshComplete();
				try
				{
					System.out.println("搜索" + t);
					JSONObject json = new JSONObject((String) t);
					int count = json.getInt("count");
					// 每页20条
					totalPage = count / 20;
					if (totalPage * 20 < count)
						totalPage++;
					// A "size" of "0" hides the grid and shows the no-data layout; the page count
					// above is still updated.
					if (json.getString("size").equals("0"))
					{
						rlayout_nodata.setVisibility(View.VISIBLE);
						gview__search.setVisibility(View.GONE);
					}
					else
					{
						rlayout_nodata.setVisibility(View.GONE);
						gview__search.setVisibility(View.VISIBLE);
						// 获取到的数据量
						Gson gson = new Gson();
						List<Product> productList = gson.fromJson(json.getString("commList"), new TypeToken<List<Product>>()
						{
						}.getType());
						// 刷新
						if (currentPage == 1)
						{
							mList = new ArrayList<Product>();
							mList = productList;
							mAdapter = new NearbyGridViewAdapter(mContext, mList, gview__search, 0);
							gview__search.setAdapter(mAdapter);
							mAdapter.notifyDataSetChanged();
						}
						// 分页加载
						else
						{
							mAdapter.addList(productList);
						}
					}
				}
				catch (JsonSyntaxException e)
				{
					e.printStackTrace();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
	}

	private class MyItemClickListener implements AdapterView.OnItemClickListener
	{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Opens the details screen with the tapped product's id as a string, looked up in
			// mList by the grid position.
			ProDetailsActivity.launch(mContext, mList.get(position).getId() + "");
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view)
	{
		// The next page is requested only while pages remain. At the last page the footer is
		// closed after 1000 ms and the end-of-list toast is shown. With totalPage 3 and
		// currentPage 3, nothing is fetched.
		if (currentPage < totalPage)
		{
			currentPage++;
			searchItemPro(mRank);
		}
		else
		{
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					pull.onFooterRefreshComplete();
					ToastView.showShort(MoreActivity.this, "亲,已经到底啦！");
				}
			}, 1000);
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view)
	{
		// A header pull always restarts at page 1 with the last chosen rank, which is 0 until a
		// sort option has been picked.
		currentPage = 1;
		searchItemPro(mRank);
	}

	@Override
	public void onResume()
	{ // 统计时长
		super.onResume();
		// Paired with onPause so the analytics agent can measure how long the page was shown.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
