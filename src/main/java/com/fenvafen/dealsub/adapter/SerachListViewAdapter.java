/*
 * Draws a list of maps as one text row each, using each map's "stringitem" value; a null list
 * yields zero rows.
 */
package com.fenvafen.dealsub.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvafen.dealsub.R;

import java.util.List;
import java.util.Map;

/**
 * 搜索列表：每行显示 "stringitem" 的文字
 */
public class SerachListViewAdapter extends BaseAdapter {

	private Context mContext;
	private List<Map<String, Object>> mList;

	/**
	 * 列表可以为null，此时没有行
	 */
	public SerachListViewAdapter(Context context, List<Map<String, Object>> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The inflated root must be a TextView, as the next line casts it directly.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.page_search_listitem, null);
		}
		((TextView) convertView).setText((String) mList.get(position).get("stringitem"));
		return convertView;
	}

}
