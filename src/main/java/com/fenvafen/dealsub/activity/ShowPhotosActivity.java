/*
 * Shows a product's images full screen in a swipeable ViewPager. The Product comes from the "pro"
 * intent extra. Its image string is split on ';' and loaded into exactly four ImageViews. The
 * pager always has four pages, so when there are fewer than four images, some are repeated.
 * CustomAdapter serves these fixed views by position.
 */
package com.fenvafen.dealsub.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.fenvafen.dealsub.R;
import com.fenvafen.dealsub.entity.Product;
import com.fenvafen.dealsub.widget.ImageLoadingUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 预览多张图片时的放大显示
 */
public class ShowPhotosActivity extends Activity{

	private Button btn_show_back = null;			// 完成
	private ViewPager viewpager = null;
	private ShowPhotosActivity mContext = null;
	
	/**
	 * Always holds the same four ImageViews, in page order.
	 */
	private List<View> imgList;						// 图片ImageView容器
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showpic);
		
		mContext = this;
		
		initLayout();
	}
	
	private void initLayout() {
		
		btn_show_back = (Button) findViewById(R.id.btn_show_back);
		
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		
		imgList = new ArrayList<View>();
		
		ImageView img001 = new ImageView(mContext);
		ImageView img002 = new ImageView(mContext);
		ImageView img003 = new ImageView(mContext);
		ImageView img004 = new ImageView(mContext);
		
		// The "pro" extra must be present; otherwise getImage is called on null.
		Product mProduct = (Product) getIntent().getSerializableExtra("pro");
		// For example, "a.jpg;b.jpg" gives 2 entries. An empty string still gives 1 entry, "".
		String[] image = mProduct.getImage().toString().split(";");	// 切分成几张图片
		
		for (int i = 0; i < image.length; i++) {
			System.out.println("图片===" + i);
		}
		
		// 根据图片个数来判断界面 （1张图片、2张图片、3张图片、4张图片）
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
		
		imgList.add(img001);
		imgList.add(img002);
		imgList.add(img003);
		imgList.add(img004);
		
		viewpager.setAdapter(new CustomAdapter());		// 设置滑动适配器
		
		btn_show_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * 适配器
	 */
	class CustomAdapter extends PagerAdapter {
		
		/** 删除滑动的条目 */
		@Override
		public void destroyItem(ViewGroup container, int position,Object object) {
			// The pager asks for a page's view to be detached once it scrolls out of range.
			container.removeView( imgList.get(position));
		}
		
		/** 获取条目的个数 */
		@Override
		public int getCount() {
			return imgList.size();
		}
		
		/** 初始化滑动条目 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The same view object is returned as the page key, which isViewFromObject compares by
			// identity.
			container.addView(imgList.get(position));
			return imgList.get(position);
		}
		
		/** view容器源 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		// Only Back is consumed; the other keys keep their default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
