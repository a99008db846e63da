/*
 * Shrinks camera bytes or a gallery file to at most MAX_PIXELS pixels and writes the result as a
 * JPEG in the photo directory. Both entry points decode the bounds only, pick a sample size with
 * computeSampleSize, decode again scaled down, then hand the bitmap to save, which names the file,
 * compresses it and recycles the bitmap.
 */
package com.fenvafen.dealsub.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fenvafen.dealsub.other.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩：拍照和选取的照片缩小后存成文件，供发布商品上传
 */
public class BitmapUtil {

	// 压缩后的最大像素数
	private static final int MAX_PIXELS = 800 * 800;

	/**
	 * 相机拍到的 JPEG 数据 → 压缩后的文件，返回路径
	 */
	public static String compression(Context context, byte[] data) throws IOException {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		// Example: a 3264x2448 photo gives ceil(sqrt(7990272 / 640000)) = 4, already a power of
		// two, so 816x612 is decoded.
		opts.inSampleSize = computeSampleSize(opts, -1, MAX_PIXELS);
		opts.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		return save(context, bitmap);
	}

	/**
	 * 相册选取的图片 → 压缩后的文件，路径加入 app.imgpaths
	 */
	public static String getimage(App app, String srcPath) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, opts);
		opts.inSampleSize = computeSampleSize(opts, -1, MAX_PIXELS);
		opts.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, opts);
		try {
			String path = save(app, bitmap);
			// The path is added only after a successful save; on IOException nothing is added and
			// null is returned.
			app.imgpaths.add(path);
			return path;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String save(Context context, Bitmap bitmap) throws IOException {
		// Millisecond time plus a random number makes two saves in the same millisecond unlikely
		// to clash.
		File f = new File(new FileUtils(context).getPhotoDir(), System.currentTimeMillis() + "_"
				+ (int) (Math.random() * 10000) + ".jpg");
		FileOutputStream out = new FileOutputStream(f);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		} finally {
			out.close();
		}
		// Recycled after writing, so the caller must not use this bitmap afterwards.
		bitmap.recycle();
		return f.getAbsolutePath();
	}

	/**
	 * 采样率：至少缩到像素数不超过 maxNumOfPixels；在短边不小于 minSideLength 时可再缩小
	 * （-1 表示不限）。不超过 8 时取 2 的幂，否则取 8 的倍数
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		int sample = maxNumOfPixels == -1 ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		if (minSideLength != -1) {
			sample = Math.max(sample, (int) Math.floor(Math.min(w, h) / minSideLength));
		}
		if (sample <= 8) {
			int size = 1;
			while (size < sample) {
				size <<= 1;
			}
			return size;
		}
		// Above 8 the value rounds up to a multiple of 8: 9 becomes 16 and 17 becomes 24.
		return (sample + 7) / 8 * 8;
	}

}
