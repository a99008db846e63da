/*
 * Read-only record of a product-view notice: which item, who looked, how many times and when; it
 * has no setters or constructor.
 */
package com.fenvafen.dealsub.entity;

/**
 * 商品消息：你发布的 commName 被 lookName 查看了 count 次
 */
public class MessageEntity {

	private String commName;
	private String lookName;
	private int count;
	private String time;

	public String getCommName() {
		return commName;
	}

	public String getLookName() {
		return lookName;
	}

	public int getCount() {
		return count;
	}

	public String getTime() {
		return time;
	}

}
