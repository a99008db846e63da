package com.fenvafen.dealsub.widget;

/**
 * 由可下拉/上拉的视图实现，决定是否允许下拉刷新或上拉加载。
 */
public interface Pullable
{
	/**
	 * 判断是否可以下拉，如果不需要下拉功能可以直接return false
	 * true表示显示下拉刷新，false表示不显示下拉刷新
	 * 
	 * @return
	 */
	public boolean canPullDown();

	/**
	 * 判断是否可以上拉，如果不需要上拉功能可以直接return false
	 * 
	 * @return
	 */
	public boolean canPullUp();
}
