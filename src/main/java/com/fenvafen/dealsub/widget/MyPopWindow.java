/*
 * Drop-down popup holding a ListView backed by NormalSpinerAdapter. refreshData hands the strings
 * and the selected index to the adapter, and a tap dismisses the popup before passing the tapped
 * position to the listener set with setItemListener.
 */
package com.fenvafen.dealsub.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.fenvafen.dealsub.R;
import com.fenvafen.dealsub.adapter.AbstractSpinerAdapter;
import com.fenvafen.dealsub.adapter.NormalSpinerAdapter;

import java.util.List;

/**
 * 下拉选择框：列出文字，点一项回调监听器并关闭
 */
public class MyPopWindow extends PopupWindow implements AdapterView.OnItemClickListener {

	private NormalSpinerAdapter mAdapter;
	private AbstractSpinerAdapter.IOnItemSelectListener mItemSelectListener;

	public MyPopWindow(Context context) {
		super(context);
		// The inflated layout's root is cast to ListView, so page_pop must have a ListView as its
		// root element.
		ListView mListView = (ListView) LayoutInflater.from(context).inflate(R.layout.page_pop, null);
		mAdapter = new NormalSpinerAdapter(context);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		setContentView(mListView);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 点外面关闭
		setFocusable(true);
		setOutsideTouchable(true);
		// A background drawable is needed for outside touches to dismiss the popup on older
		// platform versions; a transparent one keeps the list's own look.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void setItemListener(AbstractSpinerAdapter.IOnItemSelectListener listener) {
		mItemSelectListener = listener;
	}

	/**
	 * 刷新菜单数据
	 * 
	 * @param selIndex
	 *            选中的一项
	 */
	public void refreshData(List<String> list, int selIndex) {
		mAdapter.refreshData(list, selIndex);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int pos, long arg3) {
		// Dismissed before the callback, so a listener that reopens or refreshes the popup starts
		// from a closed state; with no listener the tap just closes it.
		dismiss();
		if (mItemSelectListener != null) {
			mItemSelectListener.onItemClick(pos);
		}
	}

}
