/*
 * Shows one locally picked image, chosen by the "imgcurrent" intent index into app.imgpaths,
 * decoded at reduced size. The delete button removes that path, decrements Constants.imgcount and
 * clears the four image-view flags. Back recycles the decoded bitmap before closing the screen.
 */
package com.fenvafen.dealsub.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.fenvafen.dealsub.R;
import com.fenvafen.dealsub.other.App;
import com.fenvafen.dealsub.other.Constants;
import com.umeng.analytics.MobclickAgent;

public class ShowPicActivity extends Activity {

	private ImageView ivPic = null;
	private App app = null;
	/**
	 * Kept so byte2Bitmap and the delete branch read the same "imgcurrent" index.
	 */
	private Intent intent = null;
	/**
	 * The last decoded bitmap, released by recyclebitmap.
	 */
	private Bitmap bitmap = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showpic);
		app = (App) getApplicationContext();

		ivPic = (ImageView) findViewById(R.id.ivPic);

		intent = getIntent();
		ivPic.setImageBitmap(byte2Bitmap());
	}

	public void setImageBitmap(byte[] datas) {
		Bitmap bmp = byte2Bitmap();
		ivPic.setImageBitmap(bmp);
	}

	public byte[] getImageFormBundle(Intent intent) {
		byte[] datas = intent.getExtras().getByteArray("bytes");
		return datas;
	}

	private Bitmap byte2Bitmap() {
		// Defaults to -1 when the extra is absent.
		int current = intent.getIntExtra("imgcurrent", -1);
		
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// 设置inJustDecodeBounds为true后，decodeFile并不分配空间，但可计算出原始图片的长度和宽度，即opts.outWidth和opts.outHeight。
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(app.imgpaths.get(current), opts);
		
		// 计算缩放比
		int scale = (int) (opts.outHeight / (float) 1000);
		if (scale <= 0) {
			scale = 1;
		}
		System.out.println("Scale=" + scale);
		opts.inSampleSize = scale;
		opts.inJustDecodeBounds = false;	// 此一定要返回false，否则无法显示图片
		bitmap = BitmapFactory.decodeFile(app.imgpaths.get(current), opts);
		return bitmap;
	}

	public void btnOnclick(View v) {
		switch (v.getId()) {
		case R.id.btn_camera_back:
			recyclebitmap();
			finish();
			break;
		case R.id.btn_camera_delete:
			// 删除指定位置图片
			int current = intent.getIntExtra("imgcurrent", -1);
			// A delete happens only with a valid index from the intent.
			if (current != -1) {
				app.imgpaths.remove(current);
				Constants.imgcount--;
				Constants.imageview1flag = false;
				Constants.imageview2flag = false;
				Constants.imageview3flag = false;
				Constants.imageview4flag = false;
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			recyclebitmap();
			finish();
		}
		// Every key is consumed, and only Back acts.
		return true;
	}

	public void recyclebitmap() {
		// Frees the pixel memory once. Nulling the field makes a second call do nothing.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Umeng page tracking, paired with onPause.
		MobclickAgent.onResume(this);  
	}
	
	@Override
	public void onPause() {
		super.onPause(); 
		MobclickAgent.onPause(this);
	}
	
}
