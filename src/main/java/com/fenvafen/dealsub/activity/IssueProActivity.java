/*
 * Publishes a product in one multipart POST. The form supplies name, price, description, category
 * and condition; the "user_loc" preferences supply the location; UserDataInfo supplies the seller
 * fields; and image paths collected in App.imgpaths are attached as files. Status 1 closes the
 * screen. recycle() resets the shared image state in App and Constants and runs
 * FileUtils.deleteFile after success, back or cancel, so the next publish starts with no images.
 */
package com.fenvafen.dealsub.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvafen.dealsub.R;
import com.fenvafen.dealsub.adapter.AbstractSpinerAdapter;
import com.fenvafen.dealsub.dialog.DialogTools;
import com.fenvafen.dealsub.entity.User;
import com.fenvafen.dealsub.other.App;
import com.fenvafen.dealsub.other.Constants;
import com.fenvafen.dealsub.preferences.UserDataInfo;
import com.fenvafen.dealsub.utils.FileUtils;
import com.fenvafen.dealsub.utils.ToastView;
import com.fenvafen.dealsub.widget.MyPopWindow;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 发布商品
 *
 */
public class IssueProActivity extends Activity {

	private IssueProActivity mContext = null;
	/**
	 * Held so this screen can read and clear the imgpaths list shared with other screens.
	 */
	private App app = null;

	private EditText edt_proissue_proname = null;
	private EditText edt_proissue_promoney = null;
	private EditText edt_proissue_context = null;

	private Spinner spinner_proissue_type = null;
	/**
	 * Category sent to the server: 0 until the spinner reports a selection, then the position plus
	 * one.
	 */
	private int type;
	private TextView txt_neworold = null;
	// 默认全新, 与布局上的文字一致
	private int newDegree = 1;

	private Button btn_issue_back = null;
	private Button btn_proissue_cancel = null;
	private Button btn_proissue_confirm = null;

	private String addressStr = null;
	private String longitStr = null;
	private String latitStr = null;

	private MyPopWindow mPopWindow = null;
	private List<String> nameList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_proissue_introduce);
		mContext = this;
		app = (App) getApplication();

		// 商品位置取用户最近一次保存的定位
		SharedPreferences sp = App.getInstance().getSharedPreferences("user_loc", Context.MODE_PRIVATE);
		addressStr = sp.getString("address", "");
		longitStr = sp.getString("longitude", "");
		latitStr = sp.getString("latitude", "");

		initLayout();
	}

	private void initLayout() {
		edt_proissue_proname = (EditText) findViewById(R.id.edt_proissue_proname);
		edt_proissue_promoney = (EditText) findViewById(R.id.edt_proissue_promoney);
		edt_proissue_context = (EditText) findViewById(R.id.edt_proissue_context);
		txt_neworold = (TextView) findViewById(R.id.txt_neworold);
		spinner_proissue_type = (Spinner) findViewById(R.id.spinner_proissue_type);
		btn_issue_back = (Button) findViewById(R.id.btn_issue_back);
		btn_proissue_cancel = (Button) findViewById(R.id.btn_proissue_cancel);
		btn_proissue_confirm = (Button) findViewById(R.id.btn_proissue_confirm);

		btn_issue_back.setOnClickListener(MyOnClickListener);
		btn_proissue_confirm.setOnClickListener(MyOnClickListener);
		txt_neworold.setOnClickListener(MyOnClickListener);
		btn_proissue_cancel.setOnClickListener(MyOnClickListener);

		// The order of the procategory1 array fixes each type number, e.g. the third entry sends
		// type 3.
		String[] sa = getResources().getStringArray(R.array.procategory1);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
				android.R.layout.simple_spinner_item, sa);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_proissue_type.setAdapter(adapter);
		spinner_proissue_type
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// 服务器的类型从1开始
						type = position + 1;
					}
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
	}

	// 弹出新旧选择的popWindow
	private void showPopWindow() {
		// The list is rebuilt on every tap; the popup's item listener indexes this same list.
		nameList = new ArrayList<String>();
		String[] names = getResources().getStringArray(R.array.neworold_item);
		for (int i = 0; i < names.length; i++) {
			nameList.add(names[i]);
		}
		mPopWindow = new MyPopWindow(mContext);
		// Highlights the first entry each time the popup opens, whatever is currently chosen.
		mPopWindow.refreshData(nameList, 0);
		mPopWindow.setItemListener(new AbstractSpinerAdapter.IOnItemSelectListener() {

			@Override
			public void onItemClick(int pos) {
				// 位置0到3对应新旧程度1到4
				newDegree = pos + 1;
				txt_neworold.setText(nameList.get(pos));
			}
		});
		// Makes the popup as wide as the text it drops below.
		mPopWindow.setWidth(txt_neworold.getWidth());
		mPopWindow.showAsDropDown(txt_neworold);
	}

	private View.OnClickListener MyOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 返回
			case R.id.btn_issue_back:
				// Back and cancel both discard the pending images before closing.
				recycle();
				finish();
				break;

			// 新旧
			case R.id.txt_neworold:
				showPopWindow();
				break;

			// 取消
			case R.id.btn_proissue_cancel:
				recycle();
				finish();
				break;

			// 发布
			case R.id.btn_proissue_confirm:
				issuePro();
				break;

			default:
				break;
			}
		}
	};

	// 发布商品
	private void issuePro() {
		String strName = edt_proissue_proname.getText().toString();
		String strMoney = edt_proissue_promoney.getText().toString();
		String strContext = edt_proissue_context.getText().toString();
		// Only an exactly empty name or price stops the request; the description may be empty.
		if (strName.equals("") || strMoney.equals("")) {
			ToastView.showShort(mContext, "商品名称和价格不能为空");
			return;
		}

		User user = UserDataInfo.getInstance().getUserData();
		AjaxParams params = new AjaxParams();
		params.put("userid", String.valueOf(user.getId()));
		params.put("name", strName);
		params.put("price", strMoney);
		params.put("context", strContext);
		params.put("type", String.valueOf(type));
		params.put("newDegree", String.valueOf(newDegree));
		params.put("address", addressStr);
		params.put("longitude", longitStr);
		params.put("latitude", latitStr);
		params.put("sellerName", user.getUsername());
		params.put("sellerMobile", user.getMobile());
		// 拍照或选择的图片作为文件上传
		if (app.imgpaths != null) {
			for (int i = 0; i < app.imgpaths.size(); i++) {
				// Keys are numbered from 1: three paths are sent as image1, image2 and image3.
				params.put("image" + (i + 1), new File(app.imgpaths.get(i)));
			}
		}

		// The dialog opens only after validation, so the early return above never leaves it
		// showing; both callbacks close it.
		DialogTools.showWaittingDialog(mContext, 3);
		FinalHttp fh = new FinalHttp();
		fh.post(getResources().getString(R.string.url_root) + getResources().getString(R.string.url_issue), params, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				DialogTools.closeWaittingDialog();
				ToastView.showShort(mContext, "发布失败");
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				DialogTools.closeWaittingDialog();
				try {
					System.out.println("发布商品==" + t);
					JSONObject json = new JSONObject((String) t);
					// Only status 1 clears the images and closes; any other status keeps the form
					// and images for another try.
					if (json.getInt("status") == 1) {
						ToastView.showShort(mContext, "发布成功");
						recycle();
						mContext.finish();
					} else {
						ToastView.showShort(mContext, "发布失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 发布完成或放弃发布, 清掉本次的图片和计数
	private void recycle() {
		if (app.imgpaths != null) {
			// The list is cleared before the reference is dropped, so any other holder of the same
			// list also sees it empty.
			app.imgpaths.clear();
		}
		app.imgpaths = null;
		// Resets the image counter and the four per-slot flags kept in Constants.
		Constants.imgcount = 0;
		Constants.imageview1flag = false;
		Constants.imageview2flag = false;
		Constants.imageview3flag = false;
		Constants.imageview4flag = false;
		new FileUtils(mContext).deleteFile();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng session tracking, paired with onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
