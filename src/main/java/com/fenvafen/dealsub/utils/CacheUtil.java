/*
 * Deletes every file under a directory tree, emptying subdirectories first so they can be deleted,
 * and keeps the top directory. A missing or unreadable path returns without doing anything.
 */
package com.fenvafen.dealsub.utils;

import android.os.Environment;

import java.io.File;

/**
 * 图片缓存目录（ListViewAsyncImageLoader 与 App 的图片加载器共用）
 */
public class CacheUtil {

	public static String cacheUrl = Environment.getExternalStorageDirectory() + "/mmb/file/";

	// 删除目录下的所有文件，目录本身保留
	public static void clearCache(String path) {
		File[] files = new File(path).listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				clearCache(f.getPath());
			}
			f.delete();
		}
	}

}
