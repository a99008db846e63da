/*
 * User record whose field names match the server JSON. All eleven fields are set through one
 * constructor and exposed only through getters, so an instance does not change after it is built.
 */
package com.fenvafen.dealsub.entity;

/**
 * 用户（字段名与服务器 json 一致）
 */
public class User {

	private int id;
	private String username;
	private String password;
	private String mobile;
	private String email;
	private String longitude;
	private String latitude;
	private String qq;
	private int experience; // 签到天数
	private String appellation; // 称号
	private String signTime; // 上次签到时间

	/**
	 * Argument order follows field order. The two ints are id and experience and the rest are
	 * strings, so swapping two neighbouring string arguments still compiles and silently stores
	 * wrong values.
	 */
	public User(int id, String username, String password, String mobile, String email, String longitude,
			String latitude, String qq, int experience, String appellation, String signTime) {
		this.id = id;
		this.username = username;
		this.password = password;
		this.mobile = mobile;
		this.email = email;
		this.longitude = longitude;
		this.latitude = latitude;
		this.qq = qq;
		this.experience = experience;
		this.appellation = appellation;
		this.signTime = signTime;
	}

	public int getId() {
		return id;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getMobile() {
		return mobile;
	}

	public String getEmail() {
		return email;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getQq() {
		return qq;
	}

	public int getExperience() {
		return experience;
	}

	public String getAppellation() {
		return appellation;
	}

	public String getSignTime() {
		return signTime;
	}

}
