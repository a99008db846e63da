package com.fenvafen.dealsub.xmpp;

import com.fenvafen.dealsub.other.PreferenceConstants;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;

/**
 * XMPP连接管理
 */
public class XmppConnection {
	/** 聊天服务器地址(本机) */
	private static final String SERVER_HOST = "127.0.0.1";
	private static final int SERVER_PORT = PreferenceConstants.DEFAULT_PORT_INT;
	/** 聊天服务器域名 */
	private static final String SERVER_NAME = "chat.example";
	private static XMPPConnection connection = null;

	/**
	 * 获取连接，没有时新建(未连接)
	 */
	public static synchronized XMPPConnection getConnection() {
		if (connection == null) {
			ConnectionConfiguration config = new ConnectionConfiguration(SERVER_HOST, SERVER_PORT, SERVER_NAME);
			// 服务器要求TLS
			config.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
			connection = new XMPPConnection(config);
		}
		return connection;
	}

	/**
	 * 断开并丢弃连接：断开后的连接收不到消息，也不能重新登录，下次取连接时新建
	 */
	public static synchronized void closeConnection() {
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
	}
}
