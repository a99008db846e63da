/*
 * Home screen: it starts the XMPP service, then loads a four-page advertisement carousel and three
 * product grids (new, hot, recommended) from server endpoints whose URLs are built from string
 * resources. A waiting dialog covers these loads, and every response closes it. A self-reposting
 * Runnable advances the carousel every three seconds, and a page-change listener keeps the shared
 * position fields and the four indicator dots in step. While resumed, the activity binds to the
 * service, logs in with stored credentials if it is not yet authenticated, and receives network
 * broadcasts. Pulling down re-requests all four feeds after a three-second delay, and Back asks
 * for confirmation before finishing.
 */
package com.fenvafen.dealsub.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.fenvafen.dealsub.R;
import com.fenvafen.dealsub.adapter.HomeGridViewAdapter;
import com.fenvafen.dealsub.dialog.DialogTools;
import com.fenvafen.dealsub.entity.AdvEntity;
import com.fenvafen.dealsub.entity.Product;
import com.fenvafen.dealsub.preferences.UserDataInfo;
import com.fenvafen.dealsub.service.FragmentCallBack;
import com.fenvafen.dealsub.service.IConnectionStatusCallback;
import com.fenvafen.dealsub.service.XXBroadcastReceiver;
import com.fenvafen.dealsub.service.XXService;
import com.fenvafen.dealsub.utils.NetUtil;
import com.fenvafen.dealsub.utils.ToastView;
import com.fenvafen.dealsub.widget.ImageLoadingUtil;
import com.fenvafen.dealsub.widget.MyViewPager;
import com.fenvafen.dealsub.widget.PullToRefreshLayout;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class MainHomeActivity extends Activity implements IConnectionStatusCallback, XXBroadcastReceiver.EventHandler,FragmentCallBack,PullToRefreshLayout.OnRefreshListener{
     
	/**
	 * Self reference, used both as the Context and as the listener object passed to the refresh
	 * view, the broadcast receiver and the service.
	 */
	private MainHomeActivity mContext=null;
	
	private RelativeLayout rlayout_search=null;
	
	private Button  btn_flush=null;
	
	private MyViewPager  viewpager_adv=null;
	private ImageView img_posotion01=null;
	private ImageView img_posotion02=null;
	private ImageView img_posotion03=null;
	private ImageView img_posotion04=null;
	
	private ImageView  img001=null;
	private ImageView  img002=null;
	private ImageView  img003=null;
	private ImageView  img004=null;
	
	/**
	 * Index whose indicator dot setPosition highlights; it is kept equal to position by the
	 * page-change listener.
	 */
	private int pos=0;
	/**
	 * Page last reported by onPageSelected; the carousel Runnable reads it to choose the next
	 * page.
	 */
	private int position=0;
	
	/**
	 * Pre-built carousel pages. Their count (four) fixes the page count, which must match the four
	 * indicator dots and the wrap at index 3.
	 */
	private ArrayList<View> ivList=null;
	/**
	 * Drives the carousel loop on the thread that created the activity.
	 */
	private Handler hander=new Handler();
	
	private List<AdvEntity> mAdvList=null;
	
	private GridView gview_new = null;
	private GridView gview_hot = null;
	private GridView gview_tuijian = null;
	
	private HomeGridViewAdapter newAdapter = null;
	private HomeGridViewAdapter hotAdapter = null;
	private HomeGridViewAdapter recommendAdapter = null;
	
	/**
	 * Each list is indexed by its grid's click listener, so it must stay the same list the
	 * matching adapter was built from.
	 */
	private List<Product> newProList = null;
	private List<Product> hotProList = null;
	private List<Product> recommendProList = null;
	
	private ScrollView sview=null;
	
	private PullToRefreshLayout refresh_view;
	/**
	 * Set when the binding connects and cleared on disconnect, so it is null whenever the activity
	 * is not bound.
	 */
	private XXService mXxService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=this;
		// startService keeps the service running on its own, independent of the bind and unbind
		// calls made in onResume and onPause.
		startService(new Intent(mContext, XXService.class));//启动XMPP服务
		setContentView(R.layout.activity_home);
		initLayout();
	}
	
	private void initLayout(){		
		// Shown once for all four requests. Each success or failure callback closes it, so the
		// first response to arrive dismisses it.
		DialogTools.showWaittingDialog(mContext, 1);
		rlayout_search=(RelativeLayout)findViewById(R.id.rlayout_search);
		
		sview=(ScrollView)findViewById(R.id.sview) ;
		refresh_view=(PullToRefreshLayout)findViewById(R.id.refresh_view);
		btn_flush=(Button)findViewById(R.id.btn_flush);
		
		viewpager_adv=(MyViewPager)findViewById(R.id.viewpager_adv);
		img_posotion01=(ImageView)findViewById(R.id.img_posotion01);
		img_posotion02=(ImageView)findViewById(R.id.img_posotion02);
		img_posotion03=(ImageView)findViewById(R.id.img_posotion03);
		img_posotion04=(ImageView)findViewById(R.id.img_posotion04);
		
		gview_new = (GridView)findViewById(R.id.gview_new);
		gview_hot = (GridView)findViewById(R.id.gview_hot);
		gview_tuijian = (GridView)findViewById(R.id.gview_tuijian);
		
		gview_new.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gview_hot.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gview_tuijian.setSelector(new ColorDrawable(Color.TRANSPARENT));
		
		
		// Forces the scroll view back to the top, both animated and immediately.
		sview.smoothScrollTo(0, 0);
		sview.scrollTo(0, 0);
		
		// The three product requests are issued from a background thread, while the advertisement
		// request below is issued on the calling thread.
		Thread thread=new Thread(new Runnable() {
			
			@Override
			public void run() {
				getHomeNew();
				getHomeHot();
				getHomeRecommend();
			}
		});
		
		
	    thread.start();
		
		getHomeAdv();
		
		rlayout_search.setOnClickListener(MyOnClickListener);
		btn_flush.setOnClickListener(MyOnClickListener);
		// The activity itself handles pull-to-refresh through onRefresh and onLoadMore.
		refresh_view.setOnRefreshListener(mContext);
		
		gview_new.setOnItemClickListener(new MyNewItemClickListener());
		gview_hot.setOnItemClickListener(new MyHotItemClickListener());
		gview_tuijian.setOnItemClickListener(new MyRecommendItemClickListener());
		
		// Must run before setAdapter, because the adapter's getCount reads ivList and returns 0
		// while it is still null.
		initProPhotos();
		viewpager_adv.setAdapter(new MyPageAdapter());
        viewpager_adv.setOnPageChangeListener(new GuidePageChangeListener());    
        // The carousel advances one page every 3000 ms; runs reposts itself, so this single post
        // keeps the loop going until onDestroy removes it.
        hander.postDelayed(runs, 3000);  
		
	}
	
	/**
	 * Creates the four empty carousel pages, stretched to fill the pager. getHomeAdv later fills
	 * them with advertisement images.
	 */
	private void  initProPhotos(){
		ivList=new ArrayList<View>();
	    img001=new ImageView(mContext);
	    img002=new ImageView(mContext);
	    img003=new ImageView(mContext);
	    img004=new ImageView(mContext);
	    
	    img001.setScaleType(ImageView.ScaleType.FIT_XY);
	    img002.setScaleType(ImageView.ScaleType.FIT_XY);
	    img003.setScaleType(ImageView.ScaleType.FIT_XY);
	    img004.setScaleType(ImageView.ScaleType.FIT_XY);
	    
	    ivList.add(img001);
	    ivList.add(img002);
	    ivList.add(img003);
	    ivList.add(img004);
	}    
	     
	    /**
	     * One carousel step. It moves to the next page, wrapping from the last page (3) back to 0,
	     * then reposts itself so the loop continues.
	     */
	    private Runnable runs=new Runnable() {  
	        @Override  
	        public void run() {  
	            if (position==3) {  
	                viewpager_adv.setCurrentItem(0);  
	            }else{  
	                 viewpager_adv.setCurrentItem(position+1);
	                 pos=position;
	            }  
	            // The repost happens on every run, so removing the callback in onDestroy is the
	            // only thing that stops the loop.
	            hander.postDelayed(runs, 3000);  
	            setPosition();
	        }  
	    };  
	       
	 /**
	  * Keeps position and pos equal to the page now shown, whether the page was changed by the
	  * user or by the Runnable, and refreshes the dots.
	  */
	 class GuidePageChangeListener implements ViewPager.OnPageChangeListener{  
	        @Override  
	        public void onPageScrollStateChanged(int state) {  
	              
	        }  
	        @Override  
	        public void onPageScrolled(int position, float positionOffset,  
	                int positionOffsetPixels) {  

	        }  
	        @Override  
	        public void onPageSelected(int positions) {  
	              position=positions;  
	              pos=position;
	              // Only pages 0 to 3 exist, so any larger index is sent back to the first page.
	              if (positions>3) {
	            	  viewpager_adv.setCurrentItem(0); 
	            	  
	              }
	              setPosition();
	        }     
	    }  
	    public class  MyPageAdapter extends PagerAdapter{  
	        @Override  
	        public int getCount() {
	        	// Returns zero until initProPhotos has built the page list.
	        	return  (ivList==null?0:ivList.size());
	        }  
	        @Override  
	        public boolean isViewFromObject(View view, Object object) {  
	            // Pages are matched by identity, because instantiateItem returns the view itself
	            // as the page key.
	            return view==(View)object;  
	        }  
	        /**
	         * Adds the pre-built view for this index to the pager and returns it. destroyItem
	         * removes that same view, so the four views are reused rather than recreated.
	         */
	        @Override  
	        public Object instantiateItem(View v, int position) {  
	              ((ViewPager) v).addView(ivList.get(position));  
	            return ivList.get(position);  
	        }   
	        @Override  
	        public void destroyItem(View v, int position, Object object) {  
	             ((ViewPager) v).removeView(ivList.get(position));  
	        }     
	    }  
	    /**
	     * Gives the dot at index pos the selected drawable and the other three the normal one. Any
	     * pos outside 0 to 3 leaves the dots unchanged.
	     */
	    private void setPosition(){
			if (pos==0) {
				img_posotion01.setBackgroundResource(R.drawable.pro_photo_bar_p);
				img_posotion02.setBackgroundResource(R.drawable.pro_photo_bar_n);
				img_posotion03.setBackgroundResource(R.drawable.pro_photo_bar_n);
				img_posotion04.setBackgroundResource(R.drawable.pro_photo_bar_n);
				
			}else if (pos==1) {
				img_posotion01.setBackgroundResource(R.drawable.pro_photo_bar_n);
				img_posotion02.setBackgroundResource(R.drawable.pro_photo_bar_p);
				img_posotion03.setBackgroundResource(R.drawable.pro_photo_bar_n);
				img_posotion04.setBackgroundResource(R.drawable.pro_photo_bar_n);
			}else if (pos==2) {
				img_posotion01.setBackgroundResource(R.drawable.pro_photo_bar_n);
				img_posotion02.setBackgroundResource(R.drawable.pro_photo_bar_n);
				img_posotion03.setBackgroundResource(R.drawable.pro_photo_bar_p);
				img_posotion04.setBackgroundResource(R.drawable.pro_photo_bar_n);
			}else if (pos==3) {
				img_posotion01.setBackgroundResource(R.drawable.pro_photo_bar_n);
				img_posotion02.setBackgroundResource(R.drawable.pro_photo_bar_n);
				img_posotion03.setBackgroundResource(R.drawable.pro_photo_bar_n);
				img_posotion04.setBackgroundResource(R.drawable.pro_photo_bar_p);
			}
		}
		
		/**
		 * Posts an empty request to the advertisement endpoint. On status 1 it parses the "list"
		 * array into AdvEntity objects and loads the first four images into the carousel pages;
		 * any other status shows a failure toast.
		 */
		private void getHomeAdv(){
			AjaxParams params=new AjaxParams();
			FinalHttp fh=new FinalHttp();
			fh.post(getResources().getString(R.string.url_root)+
					getResources().getString(R.string.url_gethomeadv), 
					params, new AjaxCallBack<Object>() {
				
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
						System.out.println("首页广告=="+t);
						JSONObject json=new JSONObject((String)t);
						Type type=new TypeToken<List<AdvEntity>>(){}.getType();
						// Only status 1 counts as success. The JSON must also contain a "list"
						// field holding a JSON array string.
						if (json.getInt("status")==1) {
							Gson gosn=new Gson();
							List<AdvEntity> advList=gosn.fromJson(json.getString("list"), type);
							DisplayImageOptions options=ImageLoadingUtil.getImageOptions();
							mAdvList=advList;
							// With fewer than four entries, get throws. The generic catch below
							// only prints it, so the earlier pages keep their images and the later
							// ones stay empty.
							ImageLoadingUtil.loadingImg(img001, mAdvList.get(0).getImage(), options);
							ImageLoadingUtil.loadingImg(img002, mAdvList.get(1).getImage(), options);
							ImageLoadingUtil.loadingImg(img003, mAdvList.get(2).getImage(), options);
							ImageLoadingUtil.loadingImg(img004, mAdvList.get(3).getImage(), options);
						}else{
							ToastView.showShort(mContext, "获取失败");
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
		 * Posts to the new-products endpoint. With no status check, it parses "list" into Product
		 * objects and replaces the grid's adapter with one built on that list.
		 */
		private void getHomeNew(){
			AjaxParams params=new AjaxParams();
			FinalHttp fh=new FinalHttp();
			fh.post(getResources().getString(R.string.url_root)+
					getResources().getString(R.string.url_gethomenew), 
					params, new AjaxCallBack<Object>() {
				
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
						System.out.println("最新产品=="+t);
						JSONObject json=new JSONObject((String)t);
						Type type=new TypeToken<List<Product>>(){}.getType();
						Gson gosn=new Gson();
						newProList = gosn.fromJson(json.getString("list"), type);
						newAdapter = new HomeGridViewAdapter(mContext,newProList, gview_new, 0, 0);
						gview_new.setAdapter(newAdapter);
						// Each response creates a fresh adapter and list, so a refresh discards
						// the previous data rather than appending to it.
						newAdapter.notifyDataSetChanged();
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		
		/**
		 * Same flow as getHomeNew, but it fills the hot-products grid and list.
		 */
		private void getHomeHot(){
			AjaxParams params=new AjaxParams();
			FinalHttp fh=new FinalHttp();
			fh.post(getResources().getString(R.string.url_root)+
					getResources().getString(R.string.url_gethomehot), 
					params, new AjaxCallBack<Object>() {
				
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
						System.out.println("最新产品=="+t);
						JSONObject json=new JSONObject((String)t);
						Type type=new TypeToken<List<Product>>(){}.getType();
						Gson gosn=new Gson();
						hotProList = gosn.fromJson(json.getString("list"), type);
						hotAdapter = new HomeGridViewAdapter(mContext,hotProList, gview_hot, 0, 1);
						gview_hot.setAdapter(hotAdapter);
						hotAdapter.notifyDataSetChanged();
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		
		/**
		 * Same flow as getHomeNew, but it fills the recommended-products grid and list.
		 */
		private void getHomeRecommend(){
			AjaxParams params=new AjaxParams();
			FinalHttp fh=new FinalHttp();
			fh.post(getResources().getString(R.string.url_root)+
					getResources().getString(R.string.url_gethomerecommend), 
					params, new AjaxCallBack<Object>() {
				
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
						System.out.println("推荐产品=="+t);
						JSONObject json=new JSONObject((String)t);
						Type type=new TypeToken<List<Product>>(){}.getType();
						Gson gosn=new Gson();
						recommendProList = gosn.fromJson(json.getString("list"), type);
						recommendAdapter = new HomeGridViewAdapter(mContext,recommendProList, gview_tuijian, 0, 2);
						gview_tuijian.setAdapter(recommendAdapter);
						recommendAdapter.notifyDataSetChanged();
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
		// The binding lasts only while the activity is in the foreground and is released again in
		// onPause.
		bindXMPPService();
		// Registers for network-change events through the receiver's shared listener list. The
		// matching remove in onPause keeps a paused activity from receiving them.
		XXBroadcastReceiver.mListeners.add(mContext);
		MobclickAgent.onResume(mContext);
	}

	@Override
	public void onPause() {
		super.onPause();
		unbindXMPPService();
		XXBroadcastReceiver.mListeners.remove(mContext);
		MobclickAgent.onPause(mContext);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 停止广告轮播
		hander.removeCallbacks(runs);
	}
	
	/**
	 * Builds the exit confirmation. The custom layout is set on the dialog's window after show(),
	 * and both buttons are looked up from that layout.
	 */
	public void showDialog(){
		AlertDialog dlg=new AlertDialog.Builder(mContext).create();
		dlg.show();
		Window window=dlg.getWindow();
		window.setContentView(R.layout.dialog_exit);
		Button btn_exit=(Button)window.findViewById(R.id.btn_exit);
		Button btn_noexit=(Button)window.findViewById(R.id.btn_noexit);
		btn_exit.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Confirming finishes the activity and closes the dialog.
				mContext.finish();
				dlg.dismiss();
			}
		});
		btn_noexit.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
	}
	 /**
	  * Only the search bar has a case. btn_flush is also given this listener, but its id falls to
	  * the default branch, so clicking it does nothing.
	  */
	 private View.OnClickListener  MyOnClickListener=new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.rlayout_search: 
					Intent intent=new Intent();
					intent.setClass(mContext, SearchPageActivity.class);
					startActivity(intent);
					break;

				default:
					break;
				}
			}
		};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			switch(keyCode){
			case KeyEvent.KEYCODE_BACK:
		 		// Back never finishes directly; only the dialog's exit button calls finish.
		 		showDialog();
		 		// consume the key so the exit dialog decides whether to finish
		 		return true;
			}
			return super.onKeyDown(keyCode, event);
	 }
	 /**
	  * When connected, keeps the service and registers this activity for connection-status
	  * callbacks. If the service is not yet authenticated, it starts a login with the stored user
	  * name and password.
	  */
	 ServiceConnection mServiceConnection=new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mXxService=((XXService.XXBinder)service).getService();
				mXxService.registerConnectionStatusCallback(MainHomeActivity.this);
				//已经登录上XMPP服务器
				if(mXxService.isAuthenticated()){
					System.out.println("*********已经连接上服务器");
				}else{
					// Credentials come from the UserDataInfo singleton.
					String usr=UserDataInfo.getInstance().getUsername();
					String password=UserDataInfo.getInstance().getPassword();
					mXxService.Login(usr,password);
					}
			}
			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Unregisters the status callback before dropping the reference.
				mXxService.unRegisterConnectionStatusCallback();
				mXxService=null;
			}
		};
	  private void unbindXMPPService() {
			// unbindService throws IllegalArgumentException when nothing is bound; here that case
			// is only logged.
			try {
				unbindService(mServiceConnection);
				System.out.println("MainHomeActivity==[SERVICE] Unbind");
			} catch (IllegalArgumentException e) {
				System.out.println("MainHomeActivity==Service wasn't bound!");
			}
		}
	    private void bindXMPPService() {
			System.out.println("MainHomeActivity==[SERVICE] Unbind");
			//Bind to the service
			Intent mServiceIntent = new Intent(mContext, XXService.class);
			// BIND_AUTO_CREATE creates the service if it is not running, and the connection
			// callback above fires once it is available.
			bindService(mServiceIntent,mServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_DEBUG_UNBIND);
	     }
	@Override
	public XXService getService() {
		return null;
	}

	@Override
	public MainHomeActivity getMainUserActivity() {
		return null;
	}

	@Override
	public void onNetChange() {
		// Only the no-network state produces a message; other network changes are ignored.
		if (NetUtil.getNetworkState(this)==NetUtil.NETWORN_NONE) {
			// 网络不可用
			ToastView.showShort(this, "当前网络不可用，请检查你的网络设置");
		}
	}

	@Override
	public void connectionStatusChanged(int connectedState, String reason) {
		// States -1, 0 and 1 are only logged, and any other value is ignored, so the screen itself
		// does not react to connection changes.
		switch (connectedState) {
		case -1:
			System.out.println("***********已断开***************");
			break;
		case 0:
			System.out.println("***********已连接***************");
			break;
		case 1:
			System.out.println("***********连接中***************");
			break;
		default:
			break;
		}
	}

	
	/******************************下拉刷新，上拉加载更多************************************/
    
	  // 刷新
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// The Handler delivers its message after 3000 ms. It then re-issues all four requests and
		// immediately reports SUCCEED to the refresh view, without waiting for their responses.
		new Handler(){
			public void handleMessage(Message msg) {
				// 在这里执行刷新数据操作
				getHomeAdv();
				getHomeNew();
				getHomeHot();
				getHomeRecommend();
				// 千万别忘了告诉控件刷新完毕了哦！
				refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
			}
		}.sendEmptyMessageDelayed(0, 3000);
	
	}
	// 加载操作
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		
	}
	
	/******************************产品列表监听器************************************/
	/**
	 * @模块名称:新产品监听器 
	 */
	private class MyNewItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Looks up the product at the clicked index in the list behind this grid and passes
			// its id as a string to the details screen.
			ProDetailsActivity.launch(mContext, newProList.get(position).getId()+"");
		}
	}
	
	/**
	 * @模块名称: 热销监听器
	 */
	private class MyHotItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Same lookup as the new-products listener, using the hot list.
			ProDetailsActivity.launch(mContext, hotProList.get(position).getId()+"");
		}
	}
	
	/**
	 * @模块名称: 推荐产品监听器
	 */
	private class MyRecommendItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Same lookup as the new-products listener, using the recommended list.
			ProDetailsActivity.launch(mContext, recommendProList.get(position).getId()+"");
		}
	}  
}
