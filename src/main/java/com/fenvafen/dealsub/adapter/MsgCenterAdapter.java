/*
 * Feeds message entries to a list view, showing each one as an HTML-styled sentence with a time
 * line beneath it. The adapter keeps the caller's list reference rather than a copy, and clearList
 * drops that reference, after which getCount reports zero rows.
 */
package com.fenvafen.dealsub.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvafen.dealsub.R;
import com.fenvafen.dealsub.entity.MessageEntity;

import java.util.List;

/**
 * 消息中心
 */
public class MsgCenterAdapter extends BaseAdapter {

	private Context context;
	private List<MessageEntity> mlists = null;

	public MsgCenterAdapter(Context context, List<MessageEntity> list) {
		this.context = context;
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

	public void clearList() {
		mlists = null;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int postion, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means there is no row to recycle, so one is inflated and its two text
		// views are cached in a holder stored as the view's tag; recycled rows then skip the
		// findViewById lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.page_msg_item, null);
			holder.txt_msg_time = (TextView) convertView.findViewById(R.id.txt_msg_time);
			holder.txt_msg_001 = (TextView) convertView.findViewById(R.id.txt_msg_001);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Html.fromHtml turns the font tags into styled spans, so the item name, the viewer name
		// and the view count show in red inside the sentence.
		holder.txt_msg_001.setText(Html.fromHtml("<html>" + "你发布的 " + "<font color='#ff0000' >" + mlists.get(postion).getCommName() + "</font>" + "被 "
				+ "<font color='#ff0000' >" + mlists.get(postion).getLookName() + "</font>" + "查看了" + "<font color='#ff0000' > " + mlists.get(postion).getCount()
				+ "</font>" + "次" + "</html>"));
		// Time text is shown exactly as the entity stores it, with no reformatting.
		holder.txt_msg_time.setText(mlists.get(postion).getTime());
		return convertView;
	}

	public final class ViewHolder {
		TextView txt_msg_time;
		TextView txt_msg_001;
	}
}
