/*
 * Resolves the app's external photo directory, creating it on every call, and deletes its direct
 * entries; a non-empty subdirectory there is not removed.
 */
package com.fenvafen.dealsub.utils;

import android.content.Context;

import java.io.File;

/**
 * 发布商品时拍摄/选取的照片所在目录
 */
public class FileUtils {

	private Context mContext;

	public FileUtils(Context context) {
		mContext = context;
	}

	public File getPhotoDir() {
		File dir = new File(mContext.getExternalFilesDir(null), "photo");
		dir.mkdirs();
		return dir;
	}

	// 删除拍摄的照片
	public void deleteFile() {
		File[] files = getPhotoDir().listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			f.delete();
		}
	}

}
