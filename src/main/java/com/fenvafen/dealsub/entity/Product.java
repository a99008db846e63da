/*
 * Product record filled from server JSON by field name, so renaming a field breaks that mapping.
 * Price and coordinates stay strings as sent, while distance is a double. It is Serializable, so
 * instances can go through Java serialization, for example as an Intent extra.
 */
package com.fenvafen.dealsub.entity;

import java.io.Serializable;

/**
 * 商品（字段名与服务器 json 一致）
 */
public class Product implements Serializable {

	/**
	 * Kept fixed so serialized forms stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	private String price;
	private String context; // 描述
	private String type; // 类别编号
	private int newDegree; // 1 全新，2 九成新，3 八成新，4 八成以下
	private String address;
	private String longitude;
	private String latitude;
	private String sellerName;
	private String sellerMobile;
	private String publishTime;
	private String image; // 图片地址，以 ";" 分隔
	private double distance; // 距离（米）

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}

	public String getContext() {
		return context;
	}

	public String getType() {
		return type;
	}

	public int getNewDegree() {
		return newDegree;
	}

	public String getAddress() {
		return address;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getSellerName() {
		return sellerName;
	}

	public String getSellerMobile() {
		return sellerMobile;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public String getImage() {
		return image;
	}

	public double getDistance() {
		return distance;
	}

}
