/*
 * Feeds category entries to a grid, each cell a single text view holding the category name.
 */
package com.fenvafen.dealsub.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.fenvafen.dealsub.R;
import com.fenvafen.dealsub.entity.TypeEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类界面，分类表格Adapter
 */
public class TypesGridViewAdapter extends BaseAdapter {
	private Context context;
	private List<TypeEntity> mlists = null;
	private GridView gv;

	public TypesGridViewAdapter(Context context, List<TypeEntity> list) {
		this.context = context;
		mlists = new ArrayList<TypeEntity>();
		// The empty list built just above is replaced by the caller's list, so the grid reads that
		// list object directly, and a null list yields an empty grid through getCount.
		mlists = list;
	}

	@Override
	public int getCount() {
		return mlists == null ? 0 : mlists.size();
	}

	@Override
	public Object getItem(int postion) {
		return mlists.get(postion);
	}

	@Override
	public long getItemId(int postion) {
		return postion;
	}

	@Override
	public View getView(final int postion, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new cell is inflated once and its text view kept in the tag; recycled cells reuse that
		// holder and only have their text reset.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.page_types_griditem, null);
			holder.txt_typename = (TextView) convertView.findViewById(R.id.txt_typename);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.txt_typename.setText(mlists.get(postion).getTypename());
		return convertView;
	}

	public final class ViewHolder {
		TextView txt_typename;
	}
}
