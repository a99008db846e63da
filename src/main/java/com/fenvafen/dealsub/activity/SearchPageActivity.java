/*
 * Shows the information categories fetched from the server as a grid, plus a keyword box, and
 * opens SearchActivity with a category code, a keyword and a title. onCreate runs initLayout,
 * which binds the views, starts the category request and then attaches the listeners. The request
 * runs asynchronously, so mList stays null and the grid has no adapter until onSuccess parses the
 * reply. Both the grid listener and the search button read the keyword box when they are pressed.
 * Position p in mList is sent as category code p + 1.
 */
package com.fenvafen.dealsub.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.fenvafen.dealsub.R;
import com.fenvafen.dealsub.adapter.TypesGridViewAdapter;
import com.fenvafen.dealsub.dialog.DialogTools;
import com.fenvafen.dealsub.entity.TypeEntity;
import com.google.gson.JsonSyntaxException;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 可搜索所有种类的信息的 搜索页面
 */
public class SearchPageActivity extends Activity {

	/**
	 * Holds this activity. It is passed as the Context to SearchActivity.launch and to the grid
	 * adapter.
	 */
	private SearchPageActivity mContext = null;
	private Button btn_set_back = null;				// 返回
	
	private GridView gview_types = null;			// 信息类别数据
	private EditText edt_main_search = null;		// 输入关键的
	private Button btn_main_search = null;			// 搜索
	
	/**
	 * These two icons swap: imgview_001 shows while the box is empty, and imgview_002 (the clear
	 * icon) shows otherwise.
	 */
	private ImageView imgview_001 = null;
	private ImageView imgview_002 = null;
	
	/**
	 * Null until getSearchTypes succeeds. Its size and positions become the category codes sent to
	 * SearchActivity.
	 */
	private List<TypeEntity> mList = null;
	private TypesGridViewAdapter mAdpater = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchpage);
		mContext = this;
		
		initLayout();
		
	}
	
	private void initLayout() {
		
		edt_main_search = (EditText) findViewById(R.id.edt_main_search);
		imgview_001 = (ImageView) findViewById(R.id.imgview_001);
		imgview_002 = (ImageView) findViewById(R.id.imgview_002);
		btn_main_search = (Button) findViewById(R.id.btn_main_search);
		btn_set_back = (Button) findViewById(R.id.btn_set_back);
		gview_types = (GridView) findViewById(R.id.gview_types);
		
		// 重点:屏蔽gridview的默认点击效果 避免在条目处理OnItemClickListener时 影响效果
		gview_types.setSelector(new ColorDrawable(Color.TRANSPARENT));	
		
		// Only starts the request. The listeners below are attached before any category data has
		// arrived.
		getSearchTypes();		// 向服务器获取数据
		
		/**
		 * GridView的条目点击事件
		 */
		gview_types.setOnItemClickListener(new MyTypeItemClickListener());
		
		/**
		 * 根据EditText是否有输入 进行按钮的显示隐藏
		 */
		edt_main_search.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				
				// The icons are updated only when the field is tapped, not as the text changes.
				if( edt_main_search.getText() == null || "".equals(edt_main_search.getText().toString())){
					imgview_001.setVisibility(View.VISIBLE);
					imgview_002.setVisibility(View.GONE);
				} else {
					imgview_001.setVisibility(View.GONE);
					imgview_002.setVisibility(View.VISIBLE);
				}
			}
		});
		
		/**
		 * 清除文字
		 */
		imgview_002.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing the text also restores the empty-box icon state, so the pair stays
				// consistent.
				edt_main_search.setText("");
				imgview_001.setVisibility(View.VISIBLE);
				imgview_002.setVisibility(View.GONE);
			}
		});
		
		/**
		 * 搜索
		 */
		btn_main_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String search_keyword = edt_main_search.getText().toString();
				
				if( search_keyword.equals("") || search_keyword == null ){			// 默认的全部搜索
					// An empty keyword searches every category; the list size is passed as the
					// category code, matching what the "全部" grid item sends, or 0 (also every
					// category) while the categories have not arrived.
					SearchActivity.launch(mContext, mList == null ? 0 : mList.size(), "", "全部");
				} else {
					// A typed keyword on its own is sent with category code 0, and the keyword
					// doubles as the title.
					SearchActivity.launch(mContext,0, search_keyword, search_keyword + "");
				}
			}
		});
		
		/**
		 * 返回
		 */
		btn_set_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SearchPageActivity.this.finish();
			}
		});
	}
	
	/**
	 * 加载详细的搜索分类项目数据
	 */
	private void getSearchTypes(){
		
		AjaxParams params = new AjaxParams();
		FinalHttp fh = new FinalHttp();
		
		// The endpoint is the root URL resource followed by the category path resource. The POST
		// carries no parameters.
		String url = getResources().getString(R.string.url_root) + getResources().getString(R.string.url_getwetypes);
		
		fh.post(url, params, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// The waiting dialog is closed on both failure and success, so it cannot be left
				// open by this request.
				DialogTools.closeWaittingDialog();
			}
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				
				DialogTools.closeWaittingDialog();
				
				try {
					
					System.out.println("获取分类==" + t);
					
					// 将String转换成Json数据
					JSONArray json = new JSONArray((String) t);
					
					mList = new ArrayList<TypeEntity>();
					
					for ( int i = 0; i < json.length(); i++ ){
						
						TypeEntity type = new TypeEntity();
						
						// Missing fields default to typecode 0 and typename "". A non-object
						// element yields null here, and the resulting exception is caught below
						// with no adapter set.
						JSONObject obj = json.optJSONObject(i);
						int typecode = obj.optInt("typecode");
						String typename = obj.optString("typename");
						
						type.setTypecode(typecode);
						type.setTypename(typename);

						System.out.println("typecode==" + typecode);
						System.out.println("typename==" + typename);
						
						mList.add(type);
					}
					
					// 根据信息分类项目个数 定义分类项目布局
					mAdpater = new TypesGridViewAdapter(mContext, mList);
					// The grid becomes clickable only from here, so the item listener can index
					// mList without a null check.
					gview_types.setAdapter(mAdpater);
					
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Starts the Umeng analytics session for this page. It is paired with onPause.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	

	/**
	 * 信息类别项的点击事件
	 */
	private class MyTypeItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			String search_keyword = edt_main_search.getText().toString();
			
			if( search_keyword.equals("") || search_keyword == null ){			// 默认的全部搜索
				
				// No keyword: a category-only search, titled with the tapped type name.
				SearchActivity.launch(mContext,(position + 1) , "", mList.get(position).getTypename());
				
			} else {
				
				// 选择全部时 
				if( mList.get(position).getTypename().equals("全部") ){
					// With a keyword typed, the "全部" item drops the keyword and sends mList.size()
					// as the code. For example, 6 categories send code 6.
					SearchActivity.launch(mContext,  mList.size() , "", "全部");
				} else {			// 选择某一个时
					// The title joins the keyword and the type, for example "phone+Books".
					SearchActivity.launch(mContext,(position + 1) , search_keyword, search_keyword + "+" + mList.get(position).getTypename() );
				}
			}
			
		}
	}
}
