/*
 * Bound service that logs in to an XMPP server on a worker thread and saves incoming chat message
 * bodies to the local message table. Login reports progress through postConnectionStatus, which
 * switches to the main thread and calls the registered IConnectionStatusCallback, if there is one.
 * The chat listener attaches a message listener to each new chat, and that listener writes
 * received bodies through MyDataOperate with direction 1. The connection itself lives in
 * XmppConnection, which the service only closes, reopens and queries.
 */
package com.fenvafen.dealsub.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.fenvafen.dealsub.db.MyDataOperate;
import com.fenvafen.dealsub.xmpp.XmppConnection;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;

/**
 * XMPP服务：登录聊天服务器，保存收到的聊天消息
 */
public class XXService extends Service {
	private XXBinder mBinder = new XXBinder();
	/**
	 * Holds at most one callback; a new registration replaces the old one.
	 */
	private IConnectionStatusCallback mConnectionStatusCallback = null;
	/**
	 * Created in onCreate on the main thread, so Runnables posted from the login thread run there.
	 */
	private Handler mMainHandler = null;
	private MyDataOperate mOpt = null;

	public class XXBinder extends Binder {
		public XXService getService() {
			return XXService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mMainHandler = new Handler();
		mOpt = new MyDataOperate(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	public void registerConnectionStatusCallback(IConnectionStatusCallback cb) {
		mConnectionStatusCallback = cb;
	}

	public void unRegisterConnectionStatusCallback() {
		mConnectionStatusCallback = null;
	}

	public boolean isAuthenticated() {
		return XmppConnection.getConnection().isAuthenticated();
	}

	/**
	 * 登录聊天服务器(子线程)：1 连接中，0 已连接，-1 失败(原因)
	 */
	public void Login(final String account, final String password) {
		postConnectionStatus(1, "");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A class-level lock serialises overlapping Login calls, so one close, connect and
				// login sequence finishes before the next begins.
				synchronized (XXService.class) {
					// 换用户或重试都用新连接
					XmppConnection.closeConnection();
					XMPPConnection conn = XmppConnection.getConnection();
					try {
						conn.connect();
						// 先加监听再登录，登录时送达的离线消息才能保存
						conn.getChatManager().addChatListener(mChatListener);
						conn.login(account, password);
						postConnectionStatus(0, "");
					} catch (Exception e) {
						// On any failure the half-open connection is dropped so the next Login
						// starts from scratch; a null exception message is reported as the text
						// null.
						XmppConnection.closeConnection();
						postConnectionStatus(-1, String.valueOf(e.getMessage()));
					}
				}
			}
		}).start();
	}

	private void postConnectionStatus(final int connectedState, final String reason) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mConnectionStatusCallback != null) {
					mConnectionStatusCallback.connectionStatusChanged(connectedState, reason);
				}
			}
		});
	}

	private ChatManagerListener mChatListener = new ChatManagerListener() {
		@Override
		public void chatCreated(Chat chat, boolean createdLocally) {
			chat.addMessageListener(mMsgListener);
		}
	};

	/** 保存收到的消息 */
	private MessageListener mMsgListener = new MessageListener() {
		@Override
		public void processMessage(Chat chat, Message message) {
			// Only messages with a body and a non-error type are stored. The participant is
			// reduced to its bare JID, so all resources of one contact share one conversation.
			if (message.getBody() != null && message.getType() != Message.Type.error) {
				mOpt.addMsg(StringUtils.parseBareAddress(chat.getParticipant()), message.getBody(), 1);
			}
		}
	};
}
