/*
 * Search tab with a text field, a search button, a clear icon and a list of items. Tapping a list
 * item or pressing search opens SearchActivity through its launch method: list taps pass
 * position+1 with a null keyword and the item name, while a typed search passes 0 with the keyword
 * twice. The search icon and the clear icon swap according to whether the field held text when it
 * was tapped. The back key opens an exit dialog.
 */
package com.fenvafen.dealsub.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.fenvafen.dealsub.R;
import com.fenvafen.dealsub.adapter.SerachListViewAdapter;
import com.fenvafen.dealsub.utils.MyToast;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

public class MainSearchActivity extends Activity{

	private MainSearchActivity mContext = null;
	/**
	 * Each map holds the display text under the key "stringitem", which the list click handler
	 * reads.
	 */
	private List<Map<String,Object>> listarry;
	private EditText edt_main_search = null;
	private Button btn_main_search = null;
	private ImageView imgview_001 = null;
	private ImageView imgview_002 = null;
	private ListView lv_main_list = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_search1);
		mContext = this;
		initLayout();
	}
	
	private void initLayout() {
		edt_main_search = (EditText)findViewById(R.id.edt_main_search);
		imgview_001 = (ImageView)findViewById(R.id.imgview_001);
		imgview_002 = (ImageView)findViewById(R.id.imgview_002);
		lv_main_list = (ListView)findViewById(R.id.lv_main_list);
		btn_main_search = (Button)findViewById(R.id.btn_main_search);
		
		lv_main_list = (ListView)findViewById(R.id.lv_main_list);
		// The adapter is built over listarry as it is at this point.
		SerachListViewAdapter slistadapter = new SerachListViewAdapter(mContext,listarry);
		lv_main_list.setAdapter(slistadapter);
		lv_main_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,int postion, long arg3) {
				// The name is the text before the last "(", e.g. "Shoes(12)" gives "Shoes"; if
				// there is no "(", lastIndexOf returns -1 and substring throws.
				String item = (String) listarry.get(postion).get("stringitem");
				String strName = item.substring(0, item.lastIndexOf("("));
				SearchActivity.launch(mContext, postion+1, null, strName);
			}
		});
		
		edt_main_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Icons are updated only when the field is tapped, not as text is typed: with
				// text, the clear icon shows; when empty, the first icon shows.
				if (edt_main_search.getText()!=null && !"".equals(edt_main_search.getText().toString())) {
					imgview_001.setVisibility(View.GONE);
					imgview_002.setVisibility(View.VISIBLE);
				}else {
					imgview_001.setVisibility(View.VISIBLE);
					imgview_002.setVisibility(View.GONE);
				}
			}
		});
		
		imgview_002.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing empties the field and shows the first icon again.
				edt_main_search.setText("");
				imgview_001.setVisibility(View.VISIBLE);
				imgview_002.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * 搜索
	 */
	public void btnOnclick(View v){
		// Public with a single View parameter, the signature Android needs for a layout onClick
		// attribute.
		switch (v.getId()) {
		case R.id.btn_main_search:
			String search_keyword = edt_main_search.getText().toString();
			if (search_keyword.equals("") || search_keyword == null) {
				MyToast.makeTextShort(mContext, "请输入要搜索的内容", true);
			}else{
				// The typed text is passed both as the keyword and as the name.
				SearchActivity.launch(mContext, 0, search_keyword, search_keyword);
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause for session timing.
		MobclickAgent.onResume(this);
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
		// show() comes before setContentView so the dialog's own content is built before the
		// window gets dialog_exit.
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
