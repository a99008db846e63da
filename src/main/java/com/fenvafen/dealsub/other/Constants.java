/*
 * Static, mutable photo state shared across screens while a product is being published; the values
 * last for the process until something writes them.
 */
package com.fenvafen.dealsub.other;

/**
 * 发布商品时各界面共用的照片状态
 */
public class Constants {

	// 已选/已拍照片数（最多 4 张）
	public static int imgcount = 0;

	// 四个缩略图位置是否已有照片
	public static boolean imageview1flag = false;
	public static boolean imageview2flag = false;
	public static boolean imageview3flag = false;
	public static boolean imageview4flag = false;

}
