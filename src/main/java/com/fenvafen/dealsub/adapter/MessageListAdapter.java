/*
 * Draws the conversation list: each MsgListEntity becomes one row showing the peer name cut from
 * its JID, the message text and its time. Rows are recycled through a ViewHolder stored as the
 * view's tag, so findViewById runs only when a row is first inflated.
 */
package com.fenvafen.dealsub.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvafen.dealsub.R;
import com.fenvafen.dealsub.entity.MsgListEntity;

import java.util.List;

/**
 * 聊天列表：每个聊天对象一行，显示最新的消息
 */
public class MessageListAdapter extends BaseAdapter {

	private Context context;
	private List<MsgListEntity> mlists = null;

	public MessageListAdapter(Context context, List<MsgListEntity> list) {
		this.context = context;
		// The list is used as passed in; changes to it show after notifyDataSetChanged.
		mlists = list;
	}

	@Override
	public int getCount() {
		// A null list shows no rows instead of failing.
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
	public View getView(int postion, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.page_message_item, null);
			holder.txt_message_username = (TextView) convertView.findViewById(R.id.txt_message_username);
			holder.txt_message_context = (TextView) convertView.findViewById(R.id.txt_message_context);
			holder.txt_message_time = (TextView) convertView.findViewById(R.id.txt_message_time);
			// Later calls that get this recycled view read the holder back from the tag.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MsgListEntity entity = mlists.get(postion);
		// 显示JID中@前的用户名
		holder.txt_message_username.setText(entity.getMsg_jid().split("@")[0]);
		holder.txt_message_context.setText(entity.getMsg_content());
		holder.txt_message_time.setText(entity.getMsg_time());
		return convertView;
	}

	public final class ViewHolder {
		TextView txt_message_username;
		TextView txt_message_context;
		TextView txt_message_time;
	}
}
