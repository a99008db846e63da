/*
 * Keeps a process-wide list of the device's images read from MediaStore, newest first.
 * createMediaList rebuilds the list and getPhotoList hands out whichever list is current.
 */
package com.fenvafen.dealsub.control;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import com.fenvafen.dealsub.entity.MovieInfo;

import java.util.LinkedList;

/**
 * 本地图片列表（系统媒体库）
 */
public class MediaManager {

	private static LinkedList<MovieInfo> photoList = new LinkedList<MovieInfo>();

	public static LinkedList<MovieInfo> getPhotoList() {
		// Returns the shared list itself, not a copy.
		return photoList;
	}

	// 从媒体库读取全部图片，新的在前
	public static void createMediaList(ContentResolver cr) {
		LinkedList<MovieInfo> list = new LinkedList<MovieInfo>();
		Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
				MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME,
				MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE,
				MediaStore.Images.Media.DATE_ADDED }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				MovieInfo info = new MovieInfo();
				// Indexes follow the projection order: 0 id, 1 name, 2 path, 3 size, 4 date added.
				info.id = cursor.getInt(0);
				info.displayName = cursor.getString(1);
				info.path = cursor.getString(2);
				info.size = cursor.getInt(3);
				info.addTime = cursor.getString(4);
				list.add(info);
			}
			cursor.close();
		}
		// The new list is swapped in only after the whole cursor is read, so callers keep the old
		// list until then; a null cursor installs an empty list.
		photoList = list;
	}

}
