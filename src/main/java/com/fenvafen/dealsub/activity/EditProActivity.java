/*
 * Loads one product by id from the server, fills an edit form with its name, price, description,
 * category and condition, then posts the edited values back to update it. onCreate seeds the
 * location fields. initLayout then binds the views and listeners and starts the details request,
 * whose reply replaces the location and sets the form, type and newDegree. The confirm button
 * shows a waiting dialog and calls updatePro, which sends the form text plus the fields filled by
 * that load. The activity finishes on its own only when the server answers code 2.
 */
package com.fenvafen.dealsub.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.fenvafen.dealsub.entity.Product;
import com.fenvafen.dealsub.other.App;
import com.fenvafen.dealsub.preferences.UserDataInfo;
import com.fenvafen.dealsub.utils.ToastView;
import com.fenvafen.dealsub.widget.MyPopWindow;
import com.fenvafen.dealsub.widget.ULog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 修改商品
 *
 */
public class EditProActivity extends Activity {

	/**
	 * Kept so the anonymous click, pop-up and HTTP callbacks can reach the activity for toasts,
	 * dialogs and finish.
	 */
	private EditProActivity mContext = null;
	private String mPid;  // 商品id
	
	private EditText edt_proissue_proname_edit = null;
	private EditText edt_proissue_promoney_edit = null;
	private EditText edt_proissue_context_edit = null;
	
	private Spinner spinner_proissue_type_edit = null;
	/**
	 * Category code sent to the server: the spinner position plus one, so position 0 gives 1; it
	 * stays 0 until the spinner reports a selection.
	 */
	private int type;
	private TextView txt_neworold_edit = null;
	/**
	 * Condition code 1 to 4, set from the loaded product or from the pop-up; it is 0 if neither
	 * has happened.
	 */
	private int newDegree;
	
	private Button btn_issue_back = null;
	private Button btn_proissue_cancel_edit = null;
	private Button btn_proissue_confirm_edit = null;
	
	/**
	 * Location sent with the update; seeded from user_loc in onCreate, then overwritten by the
	 * loaded product.
	 */
	private String addressStr = null;
	private String longitStr = null;
	private String latitStr = null;
	
	/**
	 * Holds the loaded product; updatePro sends its seller name and mobile back unchanged.
	 */
	private Product mProduct = null;
	
	private MyPopWindow mPopWindow = null;
	private List<String> nameList = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editpro);
		mContext = this;
		mPid = getIntent().getStringExtra("pid");
		
		// The user's last saved location is only the start value: once the product loads, its own
		// address and coordinates replace it, so an update keeps the product where it was.
		SharedPreferences sp = App.getInstance().getSharedPreferences("user_loc", Context.MODE_PRIVATE);
		addressStr = sp.getString("address", "");
		longitStr = sp.getString("longitude", "");
		latitStr = sp.getString("latitude", "");
		
		initLayout();
	}
	
	/**
	 * Helper for other screens: starts this activity with the product id under the pid extra that
	 * onCreate reads.
	 */
	public static void launch(Context activity,String pid){
		Intent intent = new Intent(activity, EditProActivity.class);
		// The id travels in the Intent, so a restored screen still has it.
		intent.putExtra("pid", pid);
		activity.startActivity(intent);
	}
	
	private void initLayout() {
		// A blank Product, so updatePro has an object to read seller fields from even if the
		// details request never succeeds.
		mProduct = new Product();
		
		edt_proissue_proname_edit = (EditText) findViewById(R.id.edt_proissue_proname_edit);
		edt_proissue_promoney_edit = (EditText) findViewById(R.id.edt_proissue_promoney_edit);
		edt_proissue_context_edit = (EditText) findViewById(R.id.edt_proissue_context_edit);
		txt_neworold_edit = (TextView) findViewById(R.id.txt_neworold_edit);
		spinner_proissue_type_edit = (Spinner) findViewById(R.id.spinner_proissue_type_edit);
		btn_issue_back = (Button) findViewById(R.id.btn_issue_back);
		btn_proissue_cancel_edit = (Button) findViewById(R.id.btn_proissue_cancel_edit);
		btn_proissue_confirm_edit = (Button) findViewById(R.id.btn_proissue_confirm_edit);	
		
		btn_issue_back.setOnClickListener(MyOnClickListener);
		btn_proissue_confirm_edit.setOnClickListener(MyOnClickListener);
		txt_neworold_edit.setOnClickListener(MyOnClickListener);
		btn_proissue_cancel_edit.setOnClickListener(MyOnClickListener);
		
		// The order of the procategory1 array must match the server's type codes, since position p
		// is sent as type p + 1 and type t is shown at index t - 1.
		String[] sa = getResources().getStringArray(R.array.procategory1);
		ArrayAdapter<String> adapter =new ArrayAdapter<String>(mContext,
				 android.R.layout.simple_spinner_item,sa);
		 //设置下拉列表的风格  
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);	
		 //将adapter 添加到spinner中  
		spinner_proissue_type_edit.setAdapter(adapter);
		spinner_proissue_type_edit
		  .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {  
		      public void onItemSelected(AdapterView<?> parent, View view,  
		          int position, long id) {  
		        parent.getItemAtPosition(position).toString();  
		        type = position +1;
		      }   
		      public void onNothingSelected(AdapterView<?> parent) {
		      }   
		  });  
		
		// Called last, after the views and the spinner adapter exist, because its reply writes
		// into them.
		getProInfo();
	}
	
	// 弹出新旧选择的popWindow
	private void showPopWindow(){
		// The list and the pop-up are rebuilt on every tap, so the pop-up shows the current
		// neworold_item array.
		nameList = new ArrayList<String>();
		String[] names = getResources().getStringArray(R.array.neworold_item);
		for (int i=0; i<names.length; i++){
			nameList.add(names[i]);
		}
		mPopWindow = new MyPopWindow(mContext);
		mPopWindow.refreshData(nameList, 0);
		mPopWindow.setItemListener(new AbstractSpinerAdapter.IOnItemSelectListener() {
			
			@Override
			public void onItemClick(int pos) {
				// Position p maps to newDegree p + 1. For example, tapping the second item (pos 1)
				// sets 2 and shows that item's label; positions past 3 change nothing.
				if (pos == 0){
					newDegree = 1;
					txt_neworold_edit.setText(nameList.get(0));
				}
				else if (pos == 1){
					newDegree = 2;
					txt_neworold_edit.setText(nameList.get(1));
				}
				else if (pos == 2){
					newDegree = 3;
					txt_neworold_edit.setText(nameList.get(2));
				}
				else if (pos == 3){
					newDegree = 4;
					txt_neworold_edit.setText(nameList.get(3));
				}
			}
		});
		// The width is matched to the text view so the list opens directly under it at the same
		// size.
		mPopWindow.setWidth(txt_neworold_edit.getWidth());
		mPopWindow.showAsDropDown(txt_neworold_edit);
	}
	
	private View.OnClickListener MyOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// Back and cancel both finish without sending anything.
			switch (v.getId()) {
			// 返回
			case R.id.btn_issue_back:
				finish();
				break;
				
			// 新旧
			case R.id.txt_neworold_edit:
				showPopWindow();
				break;
				
			// 取消
			case R.id.btn_proissue_cancel_edit:
				finish();
				break;
				
			// 确认修改
			case R.id.btn_proissue_confirm_edit:
				// Either updatePro callback closes this dialog, so it stays up until the server
				// answers or the request fails.
				DialogTools.showWaittingDialog(mContext, 3);
				updatePro();
				break;
				
			default:
				break;
			}
		}
	};
	
	// 修改商品
	private void updatePro() {
		// Name, price and description are sent as typed; the price goes as text.
		final String strName = this.edt_proissue_proname_edit.getText().toString();
		final String strMoney = this.edt_proissue_promoney_edit.getText().toString();
		final String strContext = this.edt_proissue_context_edit.getText().toString();
		
		// newDegree comes from the loaded product or from the pop-up.
		final int intNeworld = newDegree;
		final int intType = type;
		AjaxParams params = new AjaxParams();
		params.put("id", mPid);
		params.put("name", strName);
		params.put("longitude", longitStr);
		params.put("latitude", latitStr);
		params.put("sellerName", mProduct.getSellerName());
		params.put("sellerMobile", mProduct.getSellerMobile());
		params.put("type", String.valueOf(intType));
		params.put("context", strContext);
		params.put("address", addressStr);
		params.put("price", strMoney);
		params.put("newDegree", String.valueOf(intNeworld));

		// The URL is url_root joined with url_updatepro; the callbacks run after the request ends.
		FinalHttp fh = new FinalHttp();
		fh.post(getResources().getString(R.string.url_root)+getResources().getString(R.string.url_updatepro), params, new AjaxCallBack<Object>() {
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// A failed request only closes the dialog; the form stays open with the user's
				// edits.
				DialogTools.closeWaittingDialog();
			}
		    
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				DialogTools.closeWaittingDialog();
				
				try {
					System.out.println("修改商品=="+t);
					
					// The reply must be a JSON string with an integer code. 1 means no such
					// product, 2 means success and closes the screen, 3 means failure, and any
					// other code shows nothing. A missing code or a non-string reply throws and is
					// only logged.
					JSONObject json = new JSONObject((String) t);
					if (json.getInt("code") == 1) {
						ToastView.showShort(mContext, "商品不存在");
					}
					else if (json.getInt("code") == 2) {
						ToastView.showShort(mContext, "修改成功");
						mContext.finish();
					}
					else if (json.getInt("code") == 3) {
						ToastView.showShort(mContext, "修改失败");
					}
				} 
				catch (JsonSyntaxException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}		
			} 
		});
	}
	
	// 获取商品详情
	private void getProInfo() {
		// Closed in both callbacks below, whichever way the request ends.
		DialogTools.showWaittingDialog(mContext, 1);
		AjaxParams params = new AjaxParams();
		params.put("commid", mPid);
		// The user id is added only when user data exists and its id is not -1; otherwise commid
		// is sent alone.
		if (UserDataInfo.getInstance().getUserData() != null && UserDataInfo.getInstance().getUserData().getId() != -1){
			params.put("userid", String.valueOf(UserDataInfo.getInstance().getUserData().getId()));
		}		

		FinalHttp fh = new FinalHttp();
		fh.post(getResources().getString(R.string.url_root)+getResources().getString(R.string.url_product_details), params, new AjaxCallBack<Object>() {
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				DialogTools.closeWaittingDialog();
			}
		    
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				DialogTools.closeWaittingDialog();
				
				try {
					System.out.println("商品详情=="+t);
					
					JSONObject json = new JSONObject((String) t);
					// Status 1 carries the product as JSON under comm, which Gson turns into a
					// Product that replaces the blank one.
					if (json.getInt("status") == 1) {
						Gson gosn = new Gson();
						Product pro = gosn.fromJson(json.getString("comm"), Product.class);
						mProduct = pro;
						// 修改时保留商品原来的位置
						addressStr = mProduct.getAddress();
						longitStr = mProduct.getLongitude();
						latitStr = mProduct.getLatitude();
						edt_proissue_proname_edit.setText(mProduct.getName());
						// Appending an empty string turns the price into text whatever its numeric
						// type.
						edt_proissue_promoney_edit.setText(mProduct.getPrice()+"");
						edt_proissue_context_edit.setText(mProduct.getContext());
						// The spinner index is type minus one, the reverse of onItemSelected's
						// position + 1. A non-numeric type throws here, and the catch below
						// swallows it, so the remaining fields and the saved position are skipped.
						spinner_proissue_type_edit.setSelection(Integer.valueOf(mProduct.getType())-1);
						// The labels for conditions 4 down to 1 follow the pop-up's codes. Any
						// other value leaves the text unchanged, but newDegree is still set to it
						// below.
						if (mProduct.getNewDegree() == 4) {
							txt_neworold_edit.setText("八成以下");
						}
						else if (mProduct.getNewDegree() == 3) {
							txt_neworold_edit.setText("八成新");
						}
						else if (mProduct.getNewDegree() == 2) {
							txt_neworold_edit.setText("九成新");
						}
						else if (mProduct.getNewDegree() == 1) {
							txt_neworold_edit.setText("全新");
						}
						newDegree = mProduct.getNewDegree();
						
						// Records the product's address, coordinates and seller name under pos_
						// keys in postion_info; commit writes them before it returns.
						SharedPreferences.Editor editor = App.getInstance().getSharedPreferences("postion_info", Context.MODE_PRIVATE).edit();
						editor.putString("pos_address", mProduct.getAddress());
						editor.putString("pos_latitude", mProduct.getLatitude()+"");
						editor.putString("pos_longitude", mProduct.getLongitude()+"");
						editor.putString("pos_username", mProduct.getSellerName());
						editor.commit();
						
						ULog.d("111111111"+mProduct.getAddress()+"======="+mProduct.getLatitude()+"===="+mProduct.getLongitude());
						System.out.println("111111111"+mProduct.getAddress()+"======="+mProduct.getLatitude()+"===="+mProduct.getLongitude());
					}
					else if (json.getInt("status") == 0) {
						ToastView.showShort(mContext, "获取成功");
					}
					else if (json.getInt("status") == -1) {
						ToastView.showShort(mContext, "参数错误");
					}
				} 
				catch (JsonSyntaxException e) {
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
		// The MobclickAgent onResume and onPause calls are paired with the activity lifecycle, so
		// each time this screen is visible is counted.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
