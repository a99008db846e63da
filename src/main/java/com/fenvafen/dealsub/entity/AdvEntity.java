/*
 * Read-only holder for one advert's image string; nothing here sets it.
 */
package com.fenvafen.dealsub.entity;

/**
 * 首页广告
 */
public class AdvEntity {

	private String image;

	public String getImage() {
		return image;
	}

}
