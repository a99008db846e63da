/*
 * Thin wrapper over Universal Image Loader's singleton; ImageLoader must already be initialised,
 * or displayImage throws.
 */
package com.fenvafen.dealsub.widget;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 用 Universal Image Loader 加载网络图片(App 里已初始化 ImageLoader)
 */
public class ImageLoadingUtil {

	/**
	 * 内存和磁盘都缓存的显示选项
	 */
	public static DisplayImageOptions getImageOptions() {
		// Builds new options on every call. RGB_565 uses two bytes per pixel instead of four,
		// halving bitmap memory at the cost of transparency.
		return new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	public static void loadingImg(ImageView imageView, String url) {
		loadingImg(imageView, url, getImageOptions());
	}

	public static void loadingImg(ImageView imageView, String url, DisplayImageOptions options) {
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}

}
