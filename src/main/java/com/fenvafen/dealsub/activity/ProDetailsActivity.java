/*
 * Shows one product: onCreate reads the product id from the launching Intent, and initLayout binds
 * the views, builds four image pages and posts that id (plus the user id when someone is logged
 * in) to the details endpoint. The success callback fills the text views, the collect icon and the
 * four pages, and saves the seller's address, coordinates and name in the "postion_info"
 * preferences. It also replaces mProduct with the parsed Product, which the contact dialogs, the
 * chat launcher and the photo viewer read later. A page listener keeps four indicator bars in step
 * with the pager, and a gesture detector on the pager turns a single tap into opening the photo
 * viewer.
 */
package com.fenvafen.dealsub.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvafen.dealsub.R;
import com.fenvafen.dealsub.entity.Product;
import com.fenvafen.dealsub.impl.TalkManager;
import com.fenvafen.dealsub.other.App;
import com.fenvafen.dealsub.other.PreferenceUtils;
import com.fenvafen.dealsub.preferences.UserDataInfo;
import com.fenvafen.dealsub.utils.SaveAccount;
import com.fenvafen.dealsub.utils.ToastView;
import com.fenvafen.dealsub.widget.CircleImageView;
import com.fenvafen.dealsub.widget.ImageLoadingUtil;
import com.fenvafen.dealsub.widget.MyViewPager;
import com.fenvafen.dealsub.widget.ULog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 商品详情
 */
public class ProDetailsActivity extends Activity{
	/**
	 * Each screen reads its own id from the Intent that launch() builds, so a second product
	 * screen or a restored one keeps the right product.
	 */
	private String mPid = null;   //商品id
	/**
	 * Holds this activity itself, so inner classes and HTTP callbacks can build Toasts, dialogs
	 * and Intents without qualifying this.
	 */
	private ProDetailsActivity mContext = null;
	/**
	 * Stays null until initLayout runs, so every callback and listener that touches a view depends
	 * on initLayout having completed first.
	 */
	private ControlLayout cLayout = null;
	/**
	 * The four pager pages in fixed order; these are the same ImageView objects as img001..img004,
	 * so loading a picture into imgNNN changes the page the adapter shows.
	 */
	private ArrayList<View> ivList = null; //图片集合
	private ImageView img001 = null;
	private ImageView img002 = null;
	private ImageView img003 = null;
	private ImageView img004 = null;
	/**
	 * onPageSelected writes the same index into pos and position; setPosition reads pos, and
	 * position is only used by the pager case of the click toast.
	 */
	private int pos = 0;
	private int position = 0;
	
	/**
	 * Starts as an empty Product and is replaced as a whole by the parsed response, so handlers
	 * that fire before the response act on that empty object.
	 */
	private Product mProduct = null;
	
	private FinalBitmap mBitmap = null;
	/**
	 * Raw image field of the product, split on ";" into separate picture addresses.
	 */
	private String mImage = null;
	private App app = null;
	private Handler hander = new Handler();
	private Button btn_pro_pos = null;
	private Button btn_pro_link = null;
	
	private SaveAccount mSave = null;
	
	/**
	 * Receives the pager's touch events from the OnTouchListener set in initLayout.
	 */
	private GestureDetector tapGestureDetector;
	/**
	 * Singleton captured once in onCreate; add_Eenshrine reads the user id from it.
	 */
	private UserDataInfo userinfo;
	private CircleImageView imgview_chat;
	private CircleImageView imgview_call;
	private CircleImageView imgview_sms;
	private TalkManager talkManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pro_details);
		mContext = this;
		// If the Intent lacks the extra, mPid stays null, and that null is what getProInfo and
		// add_Eenshrine send as commid.
		mPid = getIntent().getStringExtra("pid");
		userinfo  =UserDataInfo.getInstance();
		talkManager=new TalkManager(this);
		// Must follow setContentView, because initLayout's findViewById calls need the inflated
		// layout; it also needs mPid set, since it starts the request.
		initLayout();
	}
	
	/**
	 * Static entry point for other screens; the caller passes only the id and this activity
	 * fetches everything else itself.
	 */
	public static void launch(Context activity, String pid) {
		Intent intent = new Intent(activity, ProDetailsActivity.class);
		// onCreate reads the id back before initLayout calls getProInfo(mPid).
		intent.putExtra("pid", pid);
		activity.startActivity(intent);
	}
	
	/**
	 * 初始化组件
	 */
	private void initLayout() {
		mSave = new SaveAccount(mContext);
		cLayout = new ControlLayout();
		// Non-null placeholder until getProInfo's response replaces it.
		mProduct = new Product();
		
		// The cast assumes the manifest's application class is App; any other class throws
		// ClassCastException here.
		app = (App)mContext.getApplicationContext();
		mBitmap = app.getFinalBitmap();
		
		cLayout.btn_pro_back = (Button)findViewById(R.id.btn_pro_back);
		cLayout.viewpager_pro = (MyViewPager)findViewById(R.id.viewpager_pro);
		cLayout.txt_pro_name = (TextView)findViewById(R.id.txt_pro_name);
		cLayout.txt_pro_price = (TextView)findViewById(R.id.txt_pro_price);
		cLayout.txt_pro_sellname = (TextView)findViewById(R.id.txt_pro_sellname);
		cLayout.txt_pro_sellphone = (TextView)findViewById(R.id.txt_pro_sellphone);
		cLayout.img_pro_collect = (ImageView)findViewById(R.id.img_pro_collect);
		cLayout.txt_pro_des = (TextView)findViewById(R.id.txt_pro_des);
		cLayout.txt_pro_time = (TextView)findViewById(R.id.txt_pro_time);
		cLayout.txt_pro_adress = (TextView)findViewById(R.id.txt_pro_adress);
		cLayout.txt_pro_neworold = (TextView)findViewById(R.id.txt_pro_neworold);
		
		btn_pro_pos = (Button)findViewById(R.id.btn_pro_pos);
		btn_pro_link = (Button)findViewById(R.id.btn_pro_link);
		
		// Shows "not collected" until the response's isEnshrine value sets the real state.
		cLayout.img_pro_collect.setBackgroundResource(R.drawable.pro_collect_no);
		
		cLayout.img_posotion01 = (ImageView)findViewById(R.id.img_posotion01);
		cLayout.img_posotion02 = (ImageView)findViewById(R.id.img_posotion02);
		cLayout.img_posotion03 = (ImageView)findViewById(R.id.img_posotion03);
		cLayout.img_posotion04 = (ImageView)findViewById(R.id.img_posotion04);
		
		// Must run before setAdapter, because getCount reads ivList.size(), and before the
		// response arrives, because the callback loads pictures into img001..img004.
		initProPhotos();
		// The request is asynchronous, so the listeners and adapter below are wired before any
		// product data is shown.
		getProInfo(mPid);
		
		cLayout.btn_pro_back.setOnClickListener(MyOnClickListener);
		btn_pro_link.setOnClickListener(MyOnClickListener);
		btn_pro_pos.setOnClickListener(MyOnClickListener);
		cLayout.img_pro_collect.setOnClickListener(MyOnClickListener);
		
		cLayout.viewpager_pro.setAdapter(new MyPageAdapter());
		cLayout.viewpager_pro.setOnPageChangeListener(new GuidePageChangeListener());
		
		tapGestureDetector = new GestureDetector(mContext, new TapGestureListener());
		// The listener returns false, so the pager still handles every event and swiping keeps
		// working; the detector only observes the events to spot single taps.
		cLayout.viewpager_pro.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				tapGestureDetector.onTouchEvent(event);
				return false;
			}
		});
	}
	/**
	 * 初始化图片
	 */
	private void initProPhotos() {
		// Always builds exactly four pages; FIT_XY stretches each picture to fill its page,
		// whatever its aspect ratio.
		ivList = new ArrayList<View>();
		img001 = new ImageView(this);
		img002 = new ImageView(this);
		img003 = new ImageView(this);
		img004 = new ImageView(this);
		
		
		img001.setScaleType(ScaleType.FIT_XY);
		img002.setScaleType(ScaleType.FIT_XY);
		img003.setScaleType(ScaleType.FIT_XY);
		img004.setScaleType(ScaleType.FIT_XY);
		
		ivList.add(img001);
		ivList.add(img002);
		ivList.add(img003);
		ivList.add(img004);
	}
	
	/**
	 * 页面选择index 改变
	 */
	class GuidePageChangeListener implements OnPageChangeListener {
		
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int positions) {
			// With four pages the index is 0..3, so the reset to page 0 runs only if the adapter
			// reports more than four pages.
			position = positions;
			pos = position;
			if (positions > 3) {
				cLayout.viewpager_pro.setCurrentItem(0);
			}
			setPosition(); 
		}
	}
	
	/**
	 * 设置位置
	 */
	private void setPosition() {
		if (pos == 0) {
			cLayout.img_posotion01.setBackgroundResource(R.drawable.pro_photo_bar_p);
			cLayout.img_posotion02.setBackgroundResource(R.drawable.pro_photo_bar_n);
			cLayout.img_posotion03.setBackgroundResource(R.drawable.pro_photo_bar_n);
			cLayout.img_posotion04.setBackgroundResource(R.drawable.pro_photo_bar_n);
		} else if (pos == 1) {
			cLayout.img_posotion01.setBackgroundResource(R.drawable.pro_photo_bar_n);
			cLayout.img_posotion02.setBackgroundResource(R.drawable.pro_photo_bar_p);
			cLayout.img_posotion03.setBackgroundResource(R.drawable.pro_photo_bar_n);
			cLayout.img_posotion04.setBackgroundResource(R.drawable.pro_photo_bar_n);
		} else if (pos == 2) {
			cLayout.img_posotion01.setBackgroundResource(R.drawable.pro_photo_bar_n);
			cLayout.img_posotion02.setBackgroundResource(R.drawable.pro_photo_bar_n);
			cLayout.img_posotion03.setBackgroundResource(R.drawable.pro_photo_bar_p);
			cLayout.img_posotion04.setBackgroundResource(R.drawable.pro_photo_bar_n);
		} else if (pos == 3) {
			cLayout.img_posotion01.setBackgroundResource(R.drawable.pro_photo_bar_n);
			cLayout.img_posotion02.setBackgroundResource(R.drawable.pro_photo_bar_n);
			cLayout.img_posotion03.setBackgroundResource(R.drawable.pro_photo_bar_n);
			cLayout.img_posotion04.setBackgroundResource(R.drawable.pro_photo_bar_p);
		}
	}
	/**
	 * 商品图片适配器
	 */
	public class MyPageAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return ivList.size();
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public Object instantiateItem(View v, int position) {
			((ViewPager) v).addView(ivList.get(position));
			return ivList.get(position);
		}
		
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(ivList.get(position));
		}
	}
	
	/**
	 * 声明
	 */
	private class ControlLayout {
		private Button btn_pro_back = null;   //返回
		private MyViewPager viewpager_pro = null; //ViewPager图片显示
		private TextView txt_pro_name = null; //名字
		private TextView txt_pro_price = null; //价格
		private TextView txt_pro_sellname = null; //卖家
		private TextView txt_pro_sellphone = null; //卖家电话
		private ImageView img_pro_collect = null; //收藏
		private TextView txt_pro_des = null;  //描述
		private TextView txt_pro_time = null; //时间
		private TextView txt_pro_adress = null; //发布地址
		private TextView txt_pro_neworold = null; //新旧程度
		
		private ImageView img_posotion01 = null; //定位01
		private ImageView img_posotion02 = null; //定位02
		private ImageView img_posotion03 = null; //定位03
		private ImageView img_posotion04 = null; //定位04
	}
	
	/**
	 * 点击事件
	 */
	private OnClickListener MyOnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_pro_back: //返回
				finish();
				break;
			case R.id.img_pro_collect: //收藏
				// Counts as logged in only when user data exists and its id is not -1, the same
				// test getProInfo uses to decide whether to send userid; otherwise it shows a
				// "please log in" toast and opens LoginActivity.
				if (UserDataInfo.getInstance().getUserData() != null && UserDataInfo.getInstance().getUserData().getId() != -1) {
					add_Eenshrine();
				} else {
					Toast.makeText(mContext, "请先登陆", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.setClass(mContext,LoginActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.viewpager_pro: //ViewPager图片显示
				ToastView.showShort(mContext, "position===" + position);
				break;
			case R.id.btn_pro_link:  //联系
				showMenuDialog();
				break;
			case R.id.btn_pro_pos: //地址
				// No extras are attached; the seller location for this product is what getProInfo
				// last stored in the "postion_info" preferences.
				Intent intent = new Intent();
				intent.setClass(mContext,UserMapActivity.class);
				startActivity(intent);
				break;
			}
		}
	};
	
	/**
	 * dialog 显示
	 */
	private void showDialog() {
		// show() runs before the window's content is set, so the custom layout replaces the
		// AlertDialog's default content instead of being overwritten when the dialog is first
		// shown.
		final AlertDialog dlg = new AlertDialog.Builder(mContext).create();
		dlg.show();// 显示对话框
		Window window = dlg.getWindow(); // 得到对话框
		window.setContentView(R.layout.dialog_layout);
		Button btn_colse = (Button) window.findViewById(R.id.btn_colse); //关闭
		TextView txt_phone = (TextView) window.findViewById(R.id.txt_phone); //电话
		Button btn_phone = (Button) window.findViewById(R.id.btn_phone); //电话
		Button btn_sms = (Button) window.findViewById(R.id.btn_sms); //短信
		
		txt_phone.setText("卖家电话：" + mProduct.getSellerMobile());
		
		//关闭
		btn_colse.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});

		//电话
		btn_phone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL opens the dialer with the number filled in but does not place the
				// call, so no call permission is involved.
				Uri uri = Uri.parse("tel:" + mProduct.getSellerMobile());
				Intent intent = new Intent(Intent.ACTION_DIAL, uri);
				mContext.startActivity(intent); 
			}
		});
		
		//短信
		btn_sms.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri smsToUri = Uri.parse("smsto:"+ mProduct.getSellerMobile());
				// ACTION_SENDTO with an smsto: URI opens a message composer addressed to the
				// seller, with an empty body prefilled.
				Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);  
		        mIntent.putExtra("sms_body", "");  
		        startActivity(mIntent); 
			}
		});
	}
	
	/**
	 * 
	 * 获得商品信息
	 */
	private void getProInfo(String proId) {
		
		// Sends commid and, for a logged-in user, userid; the response carries isEnshrine, status
		// and, on status 1, the product text under "comm".
		AjaxParams params = new AjaxParams();
		
		params.put("commid",proId);
		if (UserDataInfo.getInstance().getUserData() != null && UserDataInfo.getInstance().getUserData().getId() != -1) {
			params.put("userid",UserDataInfo.getInstance().getUserData().getId()+"");
		} 
		
		FinalHttp fh = new FinalHttp();
		// The full address is the root string resource followed by the details path resource.
		fh.post(getResources().getString(R.string.url_root) + getResources().getString(R.string.url_product_details), params,
				new AjaxCallBack<Object>() {
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						try {
							System.out.println("商品详情==" + t);
							// A response that is not a String fails this cast, and the
							// ClassCastException lands in the generic catch below.
							JSONObject json = new JSONObject((String)t);
							// isEnshrine is read before status, so a response without that key
							// throws JSONException, which is caught below, and nothing on screen
							// changes.
							if (json.getInt("isEnshrine") == 1) {
								cLayout.img_pro_collect.setBackgroundResource(R.drawable.pro_collect_yes);
							} else {
								cLayout.img_pro_collect.setBackgroundResource(R.drawable.pro_collect_no);
							}
							// Only status 1 fills the screen; status 0 and -1 just show a toast,
							// and any other value does nothing.
							if (json.getInt("status") == 1) {
								Gson gosn = new Gson();
								// The "comm" value, taken as text, is parsed a second time by Gson
								// into a Product.
								Product pro = gosn.fromJson(json.getString("comm"), Product.class);
								mProduct = pro;
								
								cLayout.txt_pro_name.setText(mProduct.getName()); //名字
								cLayout.txt_pro_price.setText("￥：" + mProduct.getPrice()); //价格
								cLayout.txt_pro_sellname.setText(mProduct.getSellerName()); //卖家
								cLayout.txt_pro_sellphone.setText(mProduct.getSellerMobile()); //卖家电话
								cLayout.txt_pro_des.setText("产品介绍：" + mProduct.getContext());
								cLayout.txt_pro_time.setText("发布时间：" + mProduct.getPublishTime());
								cLayout.txt_pro_adress.setText("发布地址：" + mProduct.getAddress());
								
								// Seller address, coordinates and name are stored as strings in
								// private preferences; commit writes them synchronously before the
								// images load.
								SharedPreferences preference= App.getInstance().getSharedPreferences("postion_info", Activity.MODE_PRIVATE);
								Editor editor = preference.edit();
								editor.putString("pos_address",mProduct.getAddress());
								editor.putString("pos_latitude",mProduct.getLatitude()+"");
								editor.putString("pos_longitude",mProduct.getLongitude()+"");
								editor.putString("pos_username",mProduct.getSellerName());
								editor.commit();
								ULog.d("111111111"+mProduct.getAddress()+"======="+mProduct.getLatitude()+"===="+mProduct.getLongitude());
								System.out.println("111111111"+mProduct.getAddress()+"======="+mProduct.getLatitude()+"===="+mProduct.getLongitude());
								
								// Maps newDegree 1 to brand new, 2 to ninety percent, 3 to eighty
								// percent and 4 to below eighty percent; other values leave the
								// view's text as it was.
								if (mProduct.getNewDegree() == 4) {
									cLayout.txt_pro_neworold.setText("新旧程度：八成以下");
								} else if (mProduct.getNewDegree() == 3) {
									cLayout.txt_pro_neworold.setText("新旧程度：八成新");
								} else if (mProduct.getNewDegree() == 2) {
									cLayout.txt_pro_neworold.setText("新旧程度：九成新");
								} else if (mProduct.getNewDegree() == 1) {
									cLayout.txt_pro_neworold.setText("新旧程度：全新");
								}
								// A null image field throws here; the outer catch swallows it
								// after the text fields have already been filled.
								mImage = mProduct.getImage().toString();
								String[]  image = mImage.split(";");
								for (int i = 0; i < image.length; i++) {
									System.out.println("图片===" + i);
								}
								
								// 不足四张时重复已有图片填满四页
								switch (image.length) {
								case 1:
									ImageLoadingUtil.loadingImg(img001, image[0]);
									ImageLoadingUtil.loadingImg(img002, image[0]);
									ImageLoadingUtil.loadingImg(img003, image[0]);
									ImageLoadingUtil.loadingImg(img004, image[0]);
									break;
								case 2:
									ImageLoadingUtil.loadingImg(img001, image[0]);
									ImageLoadingUtil.loadingImg(img002, image[1]);
									ImageLoadingUtil.loadingImg(img003, image[0]);
									ImageLoadingUtil.loadingImg(img004, image[1]);
									break;
								case 3:
									ImageLoadingUtil.loadingImg(img001, image[0]);
									ImageLoadingUtil.loadingImg(img002, image[1]);
									ImageLoadingUtil.loadingImg(img003, image[2]);
									ImageLoadingUtil.loadingImg(img004, image[0]);
									break;
								case 4:
									ImageLoadingUtil.loadingImg(img001, image[0]);
									ImageLoadingUtil.loadingImg(img002, image[1]);
									ImageLoadingUtil.loadingImg(img003, image[2]);
									ImageLoadingUtil.loadingImg(img004, image[3]);
									break;
								}
								
								
							} else if (json.getInt("status") == 0) {
								ToastView.showShort(mContext, "获取成功");
							} else if (json.getInt("status") == -1) {
								ToastView.showShort(mContext, "参数错误");
							}
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						} catch (Exception e){
							e.printStackTrace();
						}
					}
				});
	}
	
	/**
	 * Posts the product id and the user's id; on status 1 it marks the icon collected and shows a
	 * success toast, and otherwise it shows the server's "message". onFailure only calls super, so
	 * a network error gives the user no feedback.
	 */
	private void add_Eenshrine() {
		AjaxParams params = new AjaxParams();
		params.put("commid", mPid);
		params.put("userid", String.valueOf(userinfo.getId()));
		FinalHttp fh = new FinalHttp();
		fh.post(
				getResources().getString(R.string.url_root)
						+ getResources().getString(
								R.string.url_add_enshrine), params,
				new AjaxCallBack<Object>() {
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						String result = (String)t;
						System.out.println("收藏==" + t);
						// Text without "status" is skipped before any JSON parsing is tried, so
						// such replies change nothing.
						if (result != null && result.contains("status")) {
							try {
								JSONObject json = new JSONObject(result);
								if (json.getInt("status") == 1) {
									
									cLayout.img_pro_collect.setBackgroundResource(R.drawable.pro_collect_yes);
									ToastView.showShort(mContext, "收藏成功");
								} else {
									ToastView.showShort(mContext,
											json.getString("message"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
						
						
					}

				});
	}
	
	/**
	 * Builds a fresh dialog with chat, call and SMS icons on each call and overwrites the three
	 * icon fields; each icon starts its action and then dismisses the dialog.
	 */
	public void showMenuDialog() {
		final Dialog dialog = new Dialog(mContext,R.style.dialog);
		dialog.setContentView(R.layout.dialog_menu);
		imgview_chat = (CircleImageView) dialog.findViewById(R.id.imgview_chat);
		imgview_call = (CircleImageView) dialog.findViewById(R.id.imgview_call);
		imgview_sms = (CircleImageView) dialog.findViewById(R.id.imgview_sms);
		imgview_chat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chat address is the seller name plus a fixed domain suffix; the plain seller
				// name is passed separately for display.
				String userStr=mProduct.getSellerName()+"@chat.example";
				startChatedActivity(userStr,mProduct.getSellerName());
				dialog.dismiss();
			}
		});
		imgview_call.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("tel:" + mProduct.getSellerMobile());
				Intent intent = new Intent(Intent.ACTION_DIAL, uri);
				mContext.startActivity(intent); 
				dialog.dismiss();
			}
		});
		imgview_sms.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//短信
				Uri smsToUri = Uri.parse("smsto:" + mProduct.getSellerMobile());
				Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);  
		        mIntent.putExtra("sms_body", "");  
		        startActivity(mIntent); 
			
		        dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 打开与卖家的聊天界面
	 */
	private void startChatedActivity(String userJid, String userName) {
		Intent chatIntent = new Intent(mContext, ChatedActivity.class);
		Uri userNameUri = Uri.parse(userJid);
		chatIntent.setData(userNameUri);
		chatIntent.putExtra(ChatedActivity.class.getName() + ".username",userName);
		
		String nameStr = PreferenceUtils.getPrefString(mContext,UserDataInfo.getInstance().getUsername(), "");
		chatIntent.putExtra("FRIENDID", userJid);
		chatIntent.putExtra("user", userJid);
		chatIntent.putExtra("nameuser", nameStr);
		chatIntent.putExtra("USERID", userName);
		startActivity(chatIntent);
	}
	
	
	/**
	 * onSingleTapConfirmed fires only once a double tap has been ruled out, so swipes and double
	 * taps on the pager do not open the viewer.
	 */
	class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			Intent intent = new Intent(mContext, ShowPhotosActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("pro", mProduct);
			intent.putExtra("pro", "pro");
			// putExtras runs after putExtra with the same key, so the receiver finds the
			// serialized Product, not the string, under "pro".
			intent.putExtras(bundle);
			startActivity(intent);
			return false;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking is paired per activity: onResume starts timing this screen
		// and onPause stops it.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
