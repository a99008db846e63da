/*
 * Base adapter for popup menus. It holds a list of items and a selected index, and draws each
 * item's toString() in a single TextView row. The selected row is red and the rest are black.
 * refreshData replaces the list and the selection together and redraws.
 */
package com.fenvafen.dealsub.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvafen.dealsub.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉菜单的适配器：每行显示一项的文字，选中的一项标红
 */
public abstract class AbstractSpinerAdapter<T> extends BaseAdapter {

	/**
	 * 菜单项选择监听
	 */
	public static interface IOnItemSelectListener {
		public void onItemClick(int pos);
	}

	private Context mContext;
	private List<T> mObjects = new ArrayList<T>();
	private int mSelectItem = 0;

	public AbstractSpinerAdapter(Context context) {
		mContext = context;
	}

	/**
	 * 刷新菜单数据
	 * 
	 * @param selIndex
	 *            选中的一项
	 */
	public void refreshData(List<T> objects, int selIndex) {
		// Keeps the caller's list itself, so later changes to it show after the next notify.
		mObjects = objects;
		mSelectItem = selIndex;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public Object getItem(int pos) {
		return mObjects.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup arg2) {
		TextView txt_item;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.page_spinner_item, null);
		}
		// The root of page_spinner_item must be a TextView, since the row view is cast directly.
		txt_item = (TextView) convertView;
		txt_item.setText(mObjects.get(pos).toString());
		// An index outside the list, such as -1, leaves every row black.
		txt_item.setTextColor(pos == mSelectItem ? Color.parseColor("#e82b2e") : Color.BLACK);
		return convertView;
	}

}
