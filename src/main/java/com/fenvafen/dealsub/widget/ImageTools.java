/*
 * Static helpers that pass image URLs to one shared ListViewAsyncImageLoader and put the result on
 * an ImageView, either as its image or as its background. Each setter first applies any drawable
 * that the loader returns from its memory cache. It then relies on the callback, which a Handler
 * delivers on the calling thread, to apply the drawable once the worker has fetched it. The loader
 * also posts the callback on a cache hit, so a cached image gets set twice.
 */
package com.fenvafen.dealsub.widget;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.ImageView;

import com.fenvafen.dealsub.utils.Util;

import java.io.File;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class ImageTools {
	/**
	 * Every method here shares this loader, so they all use the same memory cache, worker queue
	 * and lock state.
	 */
	private static ListViewAsyncImageLoader imagerLoader = new ListViewAsyncImageLoader();
	/**
	 * Prefetch only: the image goes into the loader's caches, and the callback just logs it. An
	 * empty URL does nothing.
	 */
	public static void loadImage2(final String url) {
		if(!TextUtils.isEmpty(url)){
			imagerLoader.loadDrawable(url, 0, new ListViewAsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					ULog.d("下载的图片:"+url+"本地路径"+imageUrl);
				}
			});
		}
		
	}
	
	public static void loadImage(final String url,ListViewAsyncImageLoader.ImageCallback imgcall) {
		if(!TextUtils.isEmpty(url)){
			imagerLoader.loadDrawable(url, 0,imgcall);
		}
		
	}
	/**
	 * Returns null for an empty URL. Returns the absolute path when a ".pn" file named by Util.md5
	 * of the URL exists in this folder. Otherwise returns "", which also covers unmounted storage.
	 * Creating the folder is a side effect.
	 */
	public static String getLocalImageFile(String url){
		if(TextUtils.isEmpty(url)){
			return null;
		}
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String FileUrl = Environment.getExternalStorageDirectory()+ "/baomihua/shuihulu/";
			File folder = new File(FileUrl);
			if (!folder.exists()) {
				folder.mkdirs();
			}
			 File f = new File(FileUrl+ Util.md5(url)+ ".pn");
			 if(f.exists()){
				return f.getAbsolutePath();
			 }
		}
		return "";
	}
	/**
	 * 异步加载图片
	 * @param iv 要加载图片的控件
	 * @param url 要加载的图片的地址
	 * @param default_img 加载失败时显示图片id
	 */
	public static void setImg(final ImageView iv, String url,int default_img) {
		// Position -1 lies outside the default load range of 0 to 0. Once lock() has cleared the
		// first-load flag, this request is fetched only if setLoadLimit covers -1.
		Drawable d = imagerLoader.loadDrawable(url, -1,new ListViewAsyncImageLoader.ImageCallback() {

			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				if (imageDrawable != null){
					iv.setImageDrawable(imageDrawable);
				}
			}
		});
		// A null return means the fetch is running in the background, so the default resource
		// stays until the callback replaces it.
		if (d != null) {
			iv.setImageDrawable(d);
		} else {
			iv.setImageResource(default_img);
		}
	}
	
	/**
	 * 异步加载图片,不显示默认图片
	 * @param iv
	 * @param url
	 */
	public static void setImageSrc(final ImageView iv, String url) {
		Drawable d = imagerLoader.loadDrawable(url, 0,new ListViewAsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				if (imageDrawable != null)
					iv.setImageDrawable(imageDrawable);
			}
		});
		if (d != null) {
			iv.setImageDrawable(d);
		}
	}
	
	/**
	 * 
	 * 功能描述：设置背景图
	 * @param iv
	 * @param url
	 */
	@SuppressWarnings("deprecation")
	public static void setImgBackgroud(final ImageView iv, String url) {
		Drawable d = imagerLoader.loadDrawable(url, 0,new ListViewAsyncImageLoader.ImageCallback() {	
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				if (imageDrawable != null){
					// setBackground exists from API 16; older releases only have
					// setBackgroundDrawable.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
						iv.setBackground(imageDrawable);
					else
						iv.setBackgroundDrawable(imageDrawable);
				}
			}
		});
		if (d != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				iv.setBackground(d);
			else
				iv.setBackgroundDrawable(d);
		}
	}
	
	
}
