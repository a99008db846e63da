package com.fenvafen.dealsub.widget;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表一行左滑后露出的菜单，由 {@link SwipeMenuCreator} 填入菜单项。
 */
public class SwipeMenu {

	private List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return mItems;
	}

}
