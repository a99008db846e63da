/*
 * Stores chat messages in a local SQLite table and reads them back, tagging each row with the
 * username UserDataInfo reports at the moment of the call. addMsg inserts a row and returns a
 * matching MsgListEntity, queryMsg and queryMsgList read the current owner's rows through
 * readList, and deleteMstList removes that owner's rows. All access goes through one
 * SQLiteOpenHelper, which creates the table on first open. Because owner is looked up on every
 * call, switching users changes which rows are seen without reopening the database.
 */
package com.fenvafen.dealsub.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenvafen.dealsub.entity.MsgListEntity;
import com.fenvafen.dealsub.preferences.UserDataInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 聊天消息数据库，每条消息记在当前登录用户名下
 */
public class MyDataOperate {
	private static final String DB_NAME = "chatmsg.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE_NAME = "chat_msg";
	/**
	 * Created once per instance; each method asks it for the writable database, which the helper
	 * opens on first use and then reuses.
	 */
	private MsgDbHelper mHelper = null;

	public MyDataOperate(Context context) {
		mHelper = new MsgDbHelper(context);
	}

	private class MsgDbHelper extends SQLiteOpenHelper {
		public MsgDbHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// 收消息的服务和聊天界面可能同时第一次打开数据库
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (id INTEGER PRIMARY KEY AUTOINCREMENT, owner TEXT, jid TEXT, content TEXT, time TEXT, come INTEGER)");
		}

		/**
		 * Left empty, so raising DB_VERSION changes nothing in an existing table.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	/** 当前登录用户 */
	private String getOwner() {
		return UserDataInfo.getInstance().getUsername();
	}

	/**
	 * 保存一条消息，come：1 收到的，0 发出的
	 */
	public MsgListEntity addMsg(String jid, String content, int come) {
		// Wall-clock time at insert, stored as text; the queries order by id, not by this column.
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		ContentValues cv = new ContentValues();
		cv.put("owner", getOwner());
		cv.put("jid", jid);
		cv.put("content", content);
		cv.put("time", time);
		cv.put("come", come);
		// The insert result is not checked, and the returned entity is built from the inputs
		// either way.
		mHelper.getWritableDatabase().insert(TABLE_NAME, null, cv);
		return new MsgListEntity(jid, content, time, come);
	}

	/**
	 * 与某人的聊天记录，先发的在前
	 */
	public List<MsgListEntity> queryMsg(String jid) {
		// Rows come back in insert order because id is AUTOINCREMENT and the query sorts on it.
		Cursor cursor = mHelper.getWritableDatabase().rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE owner = ? AND jid = ? ORDER BY id",
				new String[] { getOwner(), jid });
		return readList(cursor);
	}

	/**
	 * 聊天列表：每个聊天对象一条(最新的消息)，最近的在前
	 */
	public List<MsgListEntity> queryMsgList() {
		String owner = getOwner();
		// The inner query keeps the largest id per jid for this owner, which is that contact's
		// newest message, and the outer query returns those rows newest first. Example: ids 3 and
		// 7 for contact a and id 5 for contact b give row 7, then row 5.
		Cursor cursor = mHelper.getWritableDatabase().rawQuery(
				"SELECT * FROM " + TABLE_NAME + " WHERE id IN (SELECT MAX(id) FROM " + TABLE_NAME + " WHERE owner = ? GROUP BY jid) ORDER BY id DESC",
				new String[] { owner });
		return readList(cursor);
	}

	/**
	 * 清空当前用户的聊天消息
	 */
	public void deleteMstList() {
		mHelper.getWritableDatabase().delete(TABLE_NAME, "owner = ?", new String[] { getOwner() });
	}

	/**
	 * Maps every remaining cursor row to an entity by column name, then closes the cursor, so
	 * callers must not reuse it; an empty cursor gives an empty list.
	 */
	private List<MsgListEntity> readList(Cursor cursor) {
		List<MsgListEntity> list = new ArrayList<MsgListEntity>();
		while (cursor.moveToNext()) {
			list.add(new MsgListEntity(cursor.getString(cursor.getColumnIndex("jid")), cursor.getString(cursor.getColumnIndex("content")),
					cursor.getString(cursor.getColumnIndex("time")), cursor.getInt(cursor.getColumnIndex("come"))));
		}
		cursor.close();
		return list;
	}
}
