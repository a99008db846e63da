/*
 * Lists the products the signed-in user has published, with a swipe menu to edit or delete each
 * one. initLayout finds the views, starts the fetch in initData and wires up item clicks, the back
 * button and a two-item swipe menu. The adapter is created only inside the fetch callback, when
 * the server reports a non-zero size, so mList and mAdapter stay null until then. Edit opens
 * EditProActivity for the product. Delete posts to the server through deletePro and removes the
 * row from the adapter once status 1 comes back.
 */
package com.fenvafen.dealsub.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.fenvafen.dealsub.R;
import com.fenvafen.dealsub.adapter.MyIssueAdapter;
import com.fenvafen.dealsub.dialog.DialogTools;
import com.fenvafen.dealsub.entity.Product;
import com.fenvafen.dealsub.preferences.UserDataInfo;
import com.fenvafen.dealsub.utils.MyToast;
import com.fenvafen.dealsub.utils.ToastView;
import com.fenvafen.dealsub.widget.SwipeMenu;
import com.fenvafen.dealsub.widget.SwipeMenuCreator;
import com.fenvafen.dealsub.widget.SwipeMenuItem;
import com.fenvafen.dealsub.widget.SwipeMenuListView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的发布
 */
public class MyIssueActivity extends Activity {

	private MyIssueActivity mContext = null;
	private Button btn_issue_back = null;
	private SwipeMenuListView lv_issue = null;
	/**
	 * Null until a non-empty reply arrives; the click and swipe handlers index it by row position.
	 */
	private List<Product> mList;
	/**
	 * Built anew on each successful non-empty fetch, not here or in initLayout.
	 */
	private MyIssueAdapter mAdapter =null;
	private UserDataInfo userinfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_issue);
		mContext = this;
		userinfo = UserDataInfo.getInstance();
		initLayout();
	}

	private void initLayout() {
		btn_issue_back = (Button) findViewById(R.id.btn_issue_back);
		lv_issue = (SwipeMenuListView) findViewById(R.id.lv_issue);
		// initData shows the waiting dialog itself, and its callbacks close it.
		initData();
		lv_issue.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
				// The row position indexes mList, and the product id is passed to the detail
				// screen as a string.
				ProDetailsActivity.launch(mContext, String.valueOf(mList.get(position).getId()));
			}
		});
		btn_issue_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 滑动功能
		// step 1. create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			// Items are added in a fixed order, edit first and delete second, and the click
			// listener below relies on that order.
			@Override
			public void create(SwipeMenu menu) {
				// create "edit" item
				SwipeMenuItem editItem = new SwipeMenuItem(getApplicationContext());
				editItem.setBackground(new ColorDrawable(Color.rgb(201, 201, 206)));// 背景色
				editItem.setWidth(dp2px(80));// 宽度
				editItem.setIcon(R.drawable.btn_info_bg);// 图标
				menu.addMenuItem(editItem);

				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				// set item width
				deleteItem.setWidth(dp2px(80));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		lv_issue.setMenuCreator(creator);

		// step 2. listener item click event
		lv_issue.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// The index follows the order in which create adds the items, so 0 is edit and 1
				// is delete; changing one place means changing the other too.
				switch (index) {
				case 0:// 编辑
					EditProActivity.launch(mContext, String.valueOf(mList.get(position).getId()));
					break;
				case 1:// 删除
					// pos is passed on so the success callback can remove the matching adapter
					// row.
					int proid = mList.get(position).getId();
					int pos = position;
					deletePro(proid, pos);
					break;
				}
			}
		});

	}

	public void initData() {
		DialogTools.showWaittingDialog(mContext, 1);
		AjaxParams params = new AjaxParams();
		params.put("userid", String.valueOf(userinfo.getId()));
		FinalHttp fh = new FinalHttp();
		// Posts the user id to the root URL joined with the my-issue path, both read from string
		// resources.
		fh.post(getResources().getString(R.string.url_root) + getResources().getString(R.string.url_get_myissue), params, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				DialogTools.closeWaittingDialog();
				System.out.println("ffffffffdddddd" + strMsg);
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				DialogTools.closeWaittingDialog();
				try {
					System.out.println("搜索" + t);
					JSONObject json = new JSONObject((String) t);
					json = json.getJSONObject("data");

					// 获取数据为空
					if (json.getString("size").equals("0")) {
						MyToast.makeTextShort(mContext, "暂时没有数据", true);

					} else { // 获取数据不为空
						Gson gson = new Gson();
						// TypeToken keeps the List<Product> element type so Gson builds Product
						// objects from the commList array.
						List<Product> productList = gson.fromJson(json.getString("commList"), new TypeToken<List<Product>>() {
						}.getType());
						mList = productList;
						// Each non-empty reply replaces any earlier adapter with one bound to the
						// new list and this list view.
						mAdapter = new MyIssueAdapter(mContext, mList, lv_issue);
						lv_issue.setAdapter(mAdapter);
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

	/**
	 * pos is final so the anonymous callback can capture it, and it must still match the row's
	 * adapter position when the reply arrives.
	 */
	public void deletePro(int proId, final int pos) {
		AjaxParams params = new AjaxParams();
		params.put("userid", String.valueOf(UserDataInfo.getInstance().getId()));
		params.put("commid", String.valueOf(proId));
		FinalHttp fh = new FinalHttp();
		// Sends userid and commid to the root URL joined with the closecomm path.
		fh.post(mContext.getResources().getString(R.string.url_root) + mContext.getResources().getString(R.string.url_closecomm), params, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				DialogTools.closeWaittingDialog();
				ToastView.showShort(mContext, "删除失败");
				System.out.println("ffffffffdddddd" + strMsg);
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("删除商品===" + t);
				DialogTools.closeWaittingDialog();
				try {
					JSONObject json = new JSONObject((String) t);
					// Only status 1 removes the row; any other status shows the server's message
					// and leaves the row in the list.
					if (json.getInt("status") == 1) {
						ToastView.showShort(mContext, "删除成功");
						mAdapter.deleteItem(pos);
						mAdapter.notifyDataSetChanged();
					} else {
						ToastView.showShort(mContext, json.getString("message") + "");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private int dp2px(int dp) {
		// applyDimension multiplies dp by the display density: at density 2.0, 80dp gives 160.0,
		// and the int cast drops any fraction.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	public void onResume() {
		super.onResume();
		// Tells Umeng analytics the page is in front; it is paired with the onPause call below.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
