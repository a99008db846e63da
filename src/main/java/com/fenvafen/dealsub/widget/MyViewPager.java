/*
 * ViewPager subclass with no extra behaviour; both constructors pass straight through, and the
 * attrs one lets it be inflated from XML.
 */
package com.fenvafen.dealsub.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 图片轮播用的ViewPager
 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
