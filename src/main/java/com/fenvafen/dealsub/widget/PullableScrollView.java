package com.fenvafen.dealsub.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可放进 PullToRefreshLayout 的 ScrollView(首页的内容)：滚到顶部时可以下拉刷新。
 */
public class PullableScrollView extends ScrollView implements Pullable
{

	public PullableScrollView(Context context)
	{
		super(context);
	}

	public PullableScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public boolean canPullDown()
	{
		return getScrollY() == 0;
	}

	@Override
	public boolean canPullUp()
	{
		// 首页没有上拉加载(onLoadMore为空)，不显示上拉
		return false;
	}
}
