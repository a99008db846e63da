package com.fenvafen.dealsub.widget;

/**
 * A menu creator, used to fill in a {@link SwipeMenu}.
 * 
 */
public interface SwipeMenuCreator {

	/**
	 * 调用时向传入的菜单中填充菜单项。
	 */
	void create(SwipeMenu menu);

}
