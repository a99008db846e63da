/*
 * Shows local photos in a grid and lets the user check up to four of them. A background task fills
 * mLData, the adapter's backing list, from MediaManager's photo list, which it first builds from
 * the content resolver if that list is empty. Tapping a cell checks a photo and tapping its check
 * mark unchecks it. Each change updates mLData, imgpath_lists and the shared Constants.imgcount
 * together. Confirm runs BitmapUtil.getimage on each picked path off the UI thread and then
 * closes. Back and cancel subtract this screen's picks from the shared count before closing.
 */
package com.fenvafen.dealsub.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvafen.dealsub.R;
import com.fenvafen.dealsub.control.MediaManager;
import com.fenvafen.dealsub.dialog.DialogTools;
import com.fenvafen.dealsub.entity.MovieInfo;
import com.fenvafen.dealsub.other.App;
import com.fenvafen.dealsub.other.Constants;
import com.fenvafen.dealsub.utils.BitmapUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 类型图片展示界面
 * Grid screen for picking local photos; at most four may be checked, with the count kept in
 * Constants.imgcount so it is shared with other screens.
 */
public class PhotoActivity extends Activity{
	private Button btn_picture_back = null;
	private Button btn_picture_cancel = null;
	private List<MovieInfo> mLData = null;
	private GridView gridview;
	private LocalPagerAdater adapter ;
	private TextView tet_picture_title;
	private Context context;
	private FinalBitmap fb = null;
	private MovieInfo info;
	private App app = null;
	
	/**
	 * Paths checked on this screen, in pick order. Its size is what recyclerestore subtracts from
	 * the shared count, so it must change in step with Constants.imgcount.
	 */
	private List<String> imgpath_lists = null;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.native_photo);
		imgpath_lists = new ArrayList<String>();
		app = (App) getApplicationContext();
		fb = app.getFinalBitmap();
		// Shown in each cell while fb loads the real thumbnail in getView.
		fb.configLoadingImage(R.drawable.icon_logo);
		// Makes app.imgpaths a list rather than null; nothing else in this class reads or writes
		// it.
		if (app.imgpaths == null) {
			app.imgpaths = new ArrayList<String>();
		}
		mLData = new ArrayList<MovieInfo>();
		gridview = (GridView) findViewById(R.id.gridview);
		btn_picture_back = (Button) findViewById(R.id.btn_picture_back);
		tet_picture_title = (TextView) findViewById(R.id.tet_picture_title);
		btn_picture_cancel = (Button) findViewById(R.id.btn_picture_cancel);
		// Binds the adapter to the still-empty mLData, so this must run before the task that fills
		// that list.
		initListView();
		// The media list loads off the UI thread; the task hands it to mLData on the UI thread, so
		// the adapter already bound to mLData shows it once the task reports success.
		GetpictrueListTask getlist = new GetpictrueListTask();
		getlist.execute();
		// The click handlers read context; they only fire after onCreate returns, by which point
		// this is set.
		context = this;
	}
	
	  public void btnOnclick(View v){
		  	switch (v.getId()) {
			case R.id.btn_picture_back:
				recyclerestore();
				break;
			case R.id.btn_picture_cancel: //取消
				recyclerestore();
				break;
			case R.id.btn_photo_confirm: //确定
				
				// The check reads the shared count, so photos picked on another screen let confirm
				// proceed even when none were picked here.
				if (Constants.imgcount == 0) {
					Toast.makeText(context, context.getResources().getString(R.string.one_check_picture), Toast.LENGTH_LONG).show();
				}else {
					new AsyncTask<String, String, String>() {
						protected void onPreExecute() {	
							super.onPreExecute(); 
							// The waiting dialog stays up until onPostExecute closes it, after
							// every picked path has been processed.
							DialogTools.showWaittingDialog(context,1);
						};
						@Override
						protected void onPostExecute(String result) {
							super.onPostExecute(result);
							DialogTools.closeWaittingDialog();
							if(imgpath_lists != null){
								imgpath_lists.clear();
								imgpath_lists = null;
							}
							((Activity) context).finish();
						}
						@Override
						protected String doInBackground(String... urls) {
							 // Any return value of getimage is discarded, so its effect must be
							 // kept by getimage or the App it receives.
							 for (int i = 0; i < imgpath_lists.size(); i++) {
								 BitmapUtil.getimage(app,imgpath_lists.get(i));
							 }
							return null;
						}
					  }.execute();
					
				
				}
				
				break;
			default:
				break;
			}
	  }
	
	   @Override
	    protected void onResume() {
	    	super.onResume();
	    	MobclickAgent.onResume(this);
	    }


	private void initListView() {
		adapter = new LocalPagerAdater(this, mLData);
		gridview.setAdapter(adapter);
		gridview.setFocusable(true);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				 // The limit is checked against the shared count, so picks made elsewhere use up
				 // slots. For example, with imgcount at 3 one more tap is accepted, and the next
				 // is refused.
				 if(Constants.imgcount >=  4){
					 Toast.makeText(context, context.getResources().getString(R.string.more_check_picture), Toast.LENGTH_LONG).show();
					 return;
				 }else{
					 MovieInfo info =  adapter.getItem(position);
					 // An item that is already checked stays as it is; its check mark undoes the
					 // pick.
					 if (info.checkd) {
						 return;
					 }
					 info.checkd = true;
					 // The adapter's list is mLData itself, so the new flag shows once
					 // notifyDataSetChanged redraws the grid.
					 mLData.set(position, info);
					 imgpath_lists.add(info.path);
					 Constants.imgcount ++;
					adapter.notifyDataSetChanged();
				 }
				
			}
		});
	}

	  @Override
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back undoes this screen's picks and closes; the other keys keep their default handling.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	recyclerestore();
	    }
	    // 是否触发按键为back键或者返回键
	    return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	  }
	  
	  /**
	   * Leaving without confirm undoes only this screen's picks: the shared count drops by the
	   * photos checked here, and the camera's image flags stay as they are.
	   */
	  public void recyclerestore(){
		    // Example: after two picks here and one elsewhere, imgcount is 3, and leaving drops it
		    // to 1.
		    Constants.imgcount -= imgpath_lists.size();
			finish();
	  }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	public void onPause(){
    	super.onPause();
    	MobclickAgent.onPause(this);
    }


	
	/**
	 * Returns 0 when the list was read and 2 when any exception was thrown. Only a result of 0
	 * changes the grid.
	 */
	protected class GetpictrueListTask extends
			AsyncTask<Integer, Integer, Integer> {
		// 后台读出的图片，回到主线程再交给列表
		private List<MovieInfo> loaded = new ArrayList<MovieInfo>();
		@Override
		protected void onPostExecute(Integer result) {
			if (result == 0) { 
				mLData.addAll(loaded);
				adapter.notifyDataSetChanged();
			} else if (result == 2) {
				Toast.makeText(PhotoActivity.this, R.string.msg_error_value,Toast.LENGTH_SHORT).show();
			}
		}
		@Override
		protected Integer doInBackground(Integer... params) {
			try {
				LinkedList<MovieInfo> photoList = MediaManager.getPhotoList();
				// The content resolver is queried only when the cached list is null or empty. If
				// the list is still null afterwards, the loop throws and the task reports 2.
				if (photoList == null || photoList.size() <= 0) {
					ContentResolver cr = getContentResolver();
					MediaManager.createMediaList(cr);
					photoList = MediaManager.getPhotoList();				
				} 
				for (int i = 0; i < photoList.size(); i++) {
					MovieInfo info = photoList.get(i);
					// Items come from MediaManager's cached list, whose objects were flagged on
					// earlier visits, so each screen starts with all items unchecked.
					info.checkd = false;
					loaded.add(info);
				}
				return 0;
			}catch (Exception e) {
				e.printStackTrace();
				return 2;
			}
		}
	}

	class LocalPagerAdater extends BaseAdapter {
		/**
		 * Kept separately from the outer context field, which is set only after the adapter is
		 * built.
		 */
		private Context context;
		private List<MovieInfo> imagelist ;
		HashMap<Integer, Boolean> state = new HashMap<Integer, Boolean>();
		MovieInfo item = null;
		private ContentResolver cr;

		public LocalPagerAdater(Context context, 
				List<MovieInfo> imagelist) {
			this.context = context;
			this.imagelist = imagelist;
			this.cr = context.getContentResolver();
		}

		public int getCount() {
			return imagelist.size();
		}

		public MovieInfo getItem(int position) {
			return imagelist.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.gridview_item, null);
				viewHolder = new ViewHolder();
			    viewHolder.imgview_photo_check = (ImageView) convertView.findViewById(R.id.imgview_photo_check);
				viewHolder.image = (ImageView) convertView.findViewById(R.id.imageview_item);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			item = null;
			item = imagelist.get(position); 
			// A fresh listener on each bind captures the current position, so a recycled view
			// unchecks the item it now shows.
			viewHolder.imgview_photo_check.setOnClickListener(new View.OnClickListener() {
        		 public void onClick(View v) {
        			 	MovieInfo item = imagelist.get(position);
        			  	item.checkd = false;
        			  	mLData.set(position, item); 
        			 	// The count is kept from dropping below zero.
        			 	if(Constants.imgcount > 0 ){
        			 		Constants.imgcount --;
        			 	}
        			 	// The path is removed by value, which takes out its first match in the
        			 	// pick list.
        			 	imgpath_lists.remove(item.path);
	                	adapter.notifyDataSetChanged();  
        		 }
       	 });
			// Only checked items show the check mark, which is also the only control for unpicking
			// them.
			viewHolder.imgview_photo_check.setVisibility(item.checkd ? View.VISIBLE : View.GONE);
			// The thumbnail loads asynchronously; the loading image from onCreate fills the cell
			// until it arrives.
			fb.display(viewHolder.image,item.path);
			return convertView;
		}

		class ViewHolder {
			public ImageView image;
			public ImageView imgview_photo_check;
		}
	}
}
