/*
 * Shows the signed-in user's saved products in a list where each row can be swiped open to delete
 * it. onCreate stores the activity and the user singleton, then initLayout starts the fetch in
 * initData, builds the adapter and wires up the item click, the back button and the swipe menu.
 * The fetch callback replaces mList and pushes the new list into the adapter. Item clicks and
 * swipe deletes read mList by position, so they depend on that callback having run. A swipe delete
 * calls deletePro, which removes the row only when the server replies with status 1.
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
import android.widget.Toast;

import com.fenvafen.dealsub.R;
import com.fenvafen.dealsub.adapter.MyCollectAdapter;
import com.fenvafen.dealsub.dialog.DialogTools;
import com.fenvafen.dealsub.entity.Product;
import com.fenvafen.dealsub.preferences.UserDataInfo;
import com.fenvafen.dealsub.utils.ToastView;
import com.fenvafen.dealsub.widget.SwipeMenu;
import com.fenvafen.dealsub.widget.SwipeMenuCreator;
import com.fenvafen.dealsub.widget.SwipeMenuItem;
import com.fenvafen.dealsub.widget.SwipeMenuListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectActivity extends Activity{
	private MyCollectActivity mContext =null;
	private Button btn_collect_back = null;
	private SwipeMenuListView lv_collect = null;
	/**
	 * Null until a fetch succeeds; the click and swipe handlers index it by row position, so it
	 * must stay in the same order as the adapter's rows.
	 */
	private List<Product> mList;
	private MyCollectAdapter mAdapter =null;
	private UserDataInfo userinfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_collect);
		mContext = this;
		userinfo = UserDataInfo.getInstance();
		initLayout();
	}

	private void initLayout(){
		// This call only sends the request; its callback uses mAdapter, which is assigned a few
		// lines below.
		initData();
		btn_collect_back = (Button)findViewById(R.id.btn_collect_back);
		lv_collect = (SwipeMenuListView)findViewById(R.id.lv_collect);
		// mList is still null here, so the adapter starts empty; rows arrive later through setData
		// in the fetch callback.
		mAdapter = new MyCollectAdapter(mContext, mList, lv_collect);
		lv_collect.setAdapter(mAdapter);
		//条目点击进入商品 详细
		lv_collect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View v,
					int position, long arg3) {
				// The row position indexes mList directly, and the product id is passed to the
				// detail screen as a string.
				ProDetailsActivity.launch(mContext, String.valueOf(mList.get(position).getId()));
			}
		});
		//返回
		btn_collect_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//滑动删除功能
		DialogTools.showWaittingDialog(mContext, 1);
				// step 1. create a MenuCreator
				SwipeMenuCreator creator = new SwipeMenuCreator() {

					@Override
					public void create(SwipeMenu menu) {
						// create "delete" item
						SwipeMenuItem deleteItem = new SwipeMenuItem(
								getApplicationContext());
						// set item background
						deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
								0x3F, 0x25)));
						// set item width
						deleteItem.setWidth(dp2px(80));
						// set a icon
						deleteItem.setIcon(R.drawable.ic_delete);
						// add to menu
						menu.addMenuItem(deleteItem);
					}
				};
				// set creator
				lv_collect.setMenuCreator(creator);

				// step 2. listener item click event
				lv_collect.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public void onMenuItemClick(int position, SwipeMenu menu, int index) {
						switch (index) {
						// The creator adds only one item, the delete button, so index 0 is the
						// only case handled; pos is passed on so the success callback can remove
						// that row.
						case 0:
							// delete
							int proid = mList.get(position).getId();
							int pos = position;
							deletePro(proid,pos);
							break;
						default:
							break;
						}
					}

				});
	}
	
	public void initData(){
		AjaxParams params = new AjaxParams();
		params.put("userid",String.valueOf(userinfo.getId()));
		FinalHttp fh = new FinalHttp();
		// Posts the user id to the root URL joined with the favourites-list path, both read from
		// string resources.
		fh.post(getResources().getString(R.string.url_root)+getResources().getString(R.string.url_get_enshrine),params,new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				DialogTools.closeWaittingDialog();
			}
			
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				DialogTools.closeWaittingDialog();
				String result = (String) t;
				// TypeToken keeps the List<Product> element type so Gson can build Product objects
				// from the JSON array.
				Type type = new TypeToken<List<Product>>(){}.getType();
				try {
					JSONObject json = new JSONObject(result);
					Gson gosn = new Gson();
					// The reply is read as {"data": {"list": [...], "message": ...}}; json is
					// reassigned to the inner data object, so both fields are read from it.
					json = json.getJSONObject("data");
					List<Product> list = gosn.fromJson(json.getString("list"), type);
					// If Gson yields null, the previous mList and adapter rows are kept.
					if(list != null){
						mList = list;
						mAdapter.setData(list);
						mAdapter.notifyDataSetChanged();
					}
					// The toast comes after the list update, so a missing message throws
					// JSONException but the new rows are already in place.
					Toast.makeText(mContext, json.getString("message"), Toast.LENGTH_LONG).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				DialogTools.closeWaittingDialog();
			}
		});
	}

	/**
	 * pos is final so the anonymous callback can capture it, and it must still match the row's
	 * adapter position when the reply arrives.
	 */
	public void deletePro(int proId,final int pos){
		AjaxParams params = new AjaxParams();
		params.put("userid",String.valueOf(UserDataInfo.getInstance().getId()));
		params.put("commid",String.valueOf(proId));
		FinalHttp fh = new FinalHttp();
		fh.post(mContext.getResources().getString(R.string.url_root)+mContext.getResources().getString(R.string.url_del_enshrine),params,new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				DialogTools.closeWaittingDialog();
				ToastView.showShort(mContext,"删除失败");
				System.out.println("ffffffffdddddd"+strMsg);
			}
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("删除商品==="+t);
				DialogTools.closeWaittingDialog();
				try {
					JSONObject json = new JSONObject((String)t);
					// Only status 1 counts as deleted; any other status shows the server's message
					// and leaves the row in the list.
					if(json.getInt("status")==1){
						ToastView.showShort(mContext, "删除成功");
						mAdapter.deleteItem(pos);
						mAdapter.notifyDataSetChanged();
					}else{
						ToastView.showShort(mContext, json.getString("message")+"");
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
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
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
