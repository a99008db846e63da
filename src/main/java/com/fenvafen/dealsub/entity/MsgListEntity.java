/*
 * Immutable chat message as built by MyDataOperate, holding contact JID, text, time string and
 * direction flag. All four fields are set only through the constructor.
 */
package com.fenvafen.dealsub.entity;

/**
 * 聊天消息
 */
public class MsgListEntity {
	/** 对方JID */
	private String msg_jid;
	/** 内容 */
	private String msg_content;
	/** 时间 yyyy-MM-dd HH:mm:ss */
	private String msg_time;
	/** 1 收到的，0 发出的 */
	private int msg_come;

	public MsgListEntity(String msg_jid, String msg_content, String msg_time, int msg_come) {
		this.msg_jid = msg_jid;
		this.msg_content = msg_content;
		this.msg_time = msg_time;
		this.msg_come = msg_come;
	}

	public String getMsg_jid() {
		return msg_jid;
	}

	public String getMsg_content() {
		return msg_content;
	}

	public String getMsg_time() {
		return msg_time;
	}

	public int getMsg_come() {
		return msg_come;
	}
}
