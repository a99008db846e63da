/*
 * Shows a one-to-one XMPP chat whose peer JID comes from the launching Intent's data. It loads
 * saved history from MyDataOperate and appends new lines as they arrive. onCreate builds the views
 * and the history list before opening the Smack chat, because both the message listener and the
 * send path write into mList and refresh mAdapter. Outgoing text is sent through mChat and stored
 * with direction 0. Incoming text reaches mMsgListener, from the chat created here or one the peer
 * opens, and is shown with direction 1 but not stored here.
 */
package com.fenvafen.dealsub.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvafen.dealsub.R;
import com.fenvafen.dealsub.db.MyDataOperate;
import com.fenvafen.dealsub.entity.MsgListEntity;
import com.fenvafen.dealsub.preferences.UserDataInfo;
import com.fenvafen.dealsub.utils.ToastView;
import com.fenvafen.dealsub.xmpp.XmppConnection;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 聊天界面，对方JID在Intent的data中
 */
public class ChatedActivity extends Activity {
	private ChatedActivity mContext = null;
	private Button btn_chat_back = null;
	private TextView ivTitleName = null;
	private ListView msg_listView = null;
	private EditText input = null;
	private Button send = null;
	/** 对方JID */
	private String mJid = null;
	private MyDataOperate mOpt = null;
	/** 聊天记录 */
	private List<MsgListEntity> mList = null;
	private ChatAdapter mAdapter = null;
	private ChatManager mChatManager = null;
	private Chat mChat = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chating);
		mContext = this;
		// The data Uri's string form is used as the JID unchanged, so it must be the same bare
		// address that mChatListener compares against.
		mJid = getIntent().getData().toString();
		initLayout();
		initChat();
	}

	private void initLayout() {
		mOpt = new MyDataOperate(mContext);
		btn_chat_back = (Button) findViewById(R.id.btn_chat_back);
		ivTitleName = (TextView) findViewById(R.id.ivTitleName);
		msg_listView = (ListView) findViewById(R.id.msg_listView);
		input = (EditText) findViewById(R.id.input);
		send = (Button) findViewById(R.id.send);
		ivTitleName.setText(getIntent().getStringExtra(ChatedActivity.class.getName() + ".username"));
		// The adapter reads straight from this list; later messages are added to it and then the
		// adapter is notified.
		mList = mOpt.queryMsg(mJid);
		mAdapter = new ChatAdapter();
		msg_listView.setAdapter(mAdapter);
		// Scrolls to the newest row at the bottom.
		msg_listView.setSelection(mList.size() - 1);
		btn_chat_back.setOnClickListener(MyOnClickListener);
		send.setOnClickListener(MyOnClickListener);
	}

	private void initChat() {
		mChatManager = XmppConnection.getConnection().getChatManager();
		// mMsgListener is attached to this chat at creation, so replies in it reach the screen
		// without going through mChatListener.
		mChat = mChatManager.createChat(mJid, mMsgListener);
		// 对方新开的会话也要显示
		mChatManager.addChatListener(mChatListener);
	}

	private View.OnClickListener MyOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_chat_back:
				finish();
				break;
			case R.id.send:
				sendMessage();
				break;
			default:
				break;
			}
		}
	};

	/** 发送消息，空消息不发 */
	private void sendMessage() {
		String content = input.getText().toString();
		// Whitespace-only text counts as empty: "  " trims to "" and is rejected before anything
		// is sent.
		if (content.trim().equals("")) {
			ToastView.showShort(mContext, "不能发送空消息");
			return;
		}
		try {
			// Sending comes first; if it throws, nothing is stored or shown and the typed text
			// stays in the box for another try.
			mChat.sendMessage(content);
			// Direction 0 marks an outgoing message; the entity returned by addMsg is what the
			// list shows.
			mList.add(mOpt.addMsg(mJid, content, 0));
			mAdapter.notifyDataSetChanged();
			msg_listView.setSelection(mList.size() - 1);
			input.setText("");
		} catch (Exception e) {
			ToastView.showShort(mContext, "发送失败，请检查网络");
		}
	}

	private ChatManagerListener mChatListener = new ChatManagerListener() {
		@Override
		public void chatCreated(Chat chat, boolean createdLocally) {
			// parseBareAddress drops the resource, e.g. "bob@host/phone" becomes "bob@host", so a
			// chat from any of the peer's resources matches mJid.
			if (StringUtils.parseBareAddress(chat.getParticipant()).equals(mJid)) {
				chat.addMessageListener(mMsgListener);
			}
		}
	};

	/** 显示收到的消息(XXService负责保存) */
	private MessageListener mMsgListener = new MessageListener() {
		@Override
		public void processMessage(Chat chat, Message message) {
			// Bodiless packets and error-type messages are skipped.
			if (message.getBody() != null && message.getType() != Message.Type.error) {
				// The timestamp is taken on this device at arrival, not from the packet; direction
				// 1 marks the message as received.
				final MsgListEntity entity = new MsgListEntity(mJid, message.getBody(), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), 1);
				// Smack calls listeners off the UI thread, so the list and view changes are posted
				// to it.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mList.add(entity);
						mAdapter.notifyDataSetChanged();
						msg_listView.setSelection(mList.size() - 1);
					}
				});
			}
		}
	};

	private class ChatAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mList.size();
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
		public int getViewTypeCount() {
			// Two layouts, left and right; getItemViewType returns msg_come directly, so every
			// entity's value must be 0 or 1 to stay within this count.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Because the type is keyed on direction, ListView only hands getView a recycled row
			// from the same side, so reusing convertView keeps the right layout.
			return mList.get(position).getMsg_come();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MsgListEntity entity = mList.get(position);
			// 收到的在左边，发出的在右边
			boolean come = entity.getMsg_come() == 1;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(come ? R.layout.chat_item_left : R.layout.chat_item_right, null);
			}
			TextView datetime = (TextView) convertView.findViewById(R.id.datetime);
			// The name field's id differs between the left and right layouts.
			TextView txt_userid = (TextView) convertView.findViewById(come ? R.id.txt_userid_left : R.id.txt_userid_right);
			TextView textView2 = (TextView) convertView.findViewById(R.id.textView2);
			datetime.setText(entity.getMsg_time());
			// Received rows show the JID's local part, e.g. "bob@host" gives "bob"; sent rows show
			// the logged-in user's name.
			txt_userid.setText(come ? StringUtils.parseName(mJid) : UserDataInfo.getInstance().getUsername());
			textView2.setText(entity.getMsg_content());
			return convertView;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing both listeners stops the shared connection from calling into this finished
		// activity.
		mChatManager.removeChatListener(mChatListener);
		mChat.removeMessageListener(mMsgListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng session tracking; must stay paired with the call in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
