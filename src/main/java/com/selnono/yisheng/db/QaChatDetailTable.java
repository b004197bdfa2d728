package com.selnono.yisheng.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selnono.yisheng.Config;
import com.selnono.yisheng.ui.helpcenter.HelpMsgDetail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds help-chat messages with one row per msg_id. All reads and writes go through the shared
 * helper from DbOpenHelper.getInstance, not through this instance.
 */
public class QaChatDetailTable extends DbOpenHelper {

	public static final String TABLE_NAME = "qachatdetail_table";
	public static final String COLUMN_ID = "main_id";
	public static final String COLUMN_CHAT_ID = "chat_id";
	public static final String COLUMN_MSGID = "msg_id";
	public static final String COLUMN_PATIENT_ID = "patient_id";
	public static final String COLUMN_MSGTYPE = "msg_type";
	public static final String COLUMN_MESSAGE = "message";
	public static final String COLUMN_RELATEFILE = "relatefile";
	public static final String COLUMN_DOCREAD_STATUS = "doc_read_status";
	public static final String COLUMN_PATREAD_STATUS = "pat_read_status";
	public static final String COLUMN_CREATE_TIME = "create_time";
	private DbOpenHelper dbHelper;

	public QaChatDetailTable(Context ctx) {
		super(ctx);
		dbHelper = DbOpenHelper.getInstance(ctx);
	}

	/**
	 * Creates nothing, because this subclass declares no tables of its own.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	/**
	 * Upserts by msg_id. If a row with the same msg_id exists, every column is overwritten;
	 * otherwise a new row is inserted. Storing one message twice therefore leaves a single row.
	 */
	public void insertDB(HelpMsgDetail hd) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			ContentValues values = new ContentValues();
			values.put(COLUMN_CHAT_ID, hd.getChat_id());
			values.put(COLUMN_MSGID, hd.getMsg_id());
			values.put(COLUMN_PATIENT_ID, hd.getPatient_id());
			values.put(COLUMN_MSGTYPE, hd.getMsg_type());
			values.put(COLUMN_MESSAGE, hd.getMessage());
			values.put(COLUMN_RELATEFILE, hd.getRelate_file());
			values.put(COLUMN_DOCREAD_STATUS, hd.getDoc_read_status());
			values.put(COLUMN_PATREAD_STATUS, hd.getPat_read_status());
			values.put(COLUMN_CREATE_TIME, hd.getCreate_time());

			// This lookup only tests for a match. It must run before the write, and the cursor is
			// closed after the write.
			Cursor cursor = db.rawQuery("select * from " + TABLE_NAME
					+ " where " + COLUMN_MSGID + "= ? ",
					new String[] { String.valueOf(hd.getMsg_id()) });
			if (cursor.moveToFirst()) {
				UpdateDetail(values, hd.getMsg_id());
			} else {
				db.insert(TABLE_NAME, null, values);
			}
			cursor.close();
		}
	}

	public void UpdateDetail(ContentValues cv, int msgid) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.update(TABLE_NAME, cv, COLUMN_MSGID + " =? ",
					new String[] { String.valueOf(msgid) });
		}
	}

	/**
	 * Sets doc_read_status to 1 on every message of the chat, whatever its msg_type.
	 */
	public void updateReadStatus(int chatid) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(COLUMN_DOCREAD_STATUS, 1);
		if (db.isOpen()) {
			db.update(TABLE_NAME, values, COLUMN_CHAT_ID + " =? ",
					new String[] { String.valueOf(chatid) });
		}
	}

	/**
	 * Counts rows with doc_read_status 0, leaving out msg_type 2. Returns 0 when the database is
	 * not open.
	 */
	public int getUnreadCount() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		int unreadcount=0;
		if (db.isOpen()) {
			Cursor cursor=db.rawQuery("select count(*) from "+TABLE_NAME+" where "+COLUMN_DOCREAD_STATUS+"=0 "+" and "+COLUMN_MSGTYPE+" !=2", null);
			if (cursor.moveToFirst()) {
				unreadcount=cursor.getInt(0);
			}
		}
		return unreadcount;
	}

	/**
	 * Returns the chat's messages with the oldest create_time first. msg_id and the read statuses
	 * are not read back. The doctor fields come from Config and are left unset when
	 * Config.DOC_PERSON is null.
	 */
	public List<HelpMsgDetail> getAll(int chatid) {
		List<HelpMsgDetail> listMsg = new ArrayList<HelpMsgDetail>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from " + TABLE_NAME
					+ " where chat_id =" + chatid + "  order by "
					+ COLUMN_CREATE_TIME, null);
			while (cursor.moveToNext()) {
				HelpMsgDetail hd=new HelpMsgDetail();
				hd.setChat_id(cursor.getInt(cursor
						.getColumnIndex(COLUMN_CHAT_ID)));
				hd.setPatient_id(cursor.getInt(cursor
						.getColumnIndex(COLUMN_PATIENT_ID)));
				hd.setMessage(cursor.getString(cursor
						.getColumnIndex(COLUMN_MESSAGE)));
				hd.setMsg_type(cursor.getInt(cursor
						.getColumnIndex(COLUMN_MSGTYPE)));
				hd.setRelate_file(cursor.getString(cursor
						.getColumnIndex(COLUMN_RELATEFILE)));
				hd.setCreate_time(cursor.getLong(cursor
						.getColumnIndex(COLUMN_CREATE_TIME)));
				if (Config.DOC_PERSON != null) {
					hd.setLogo(Config.DOC_PERSON.logo);
					hd.setTitle(Config.DOC_PERSON.title);
					hd.setDepartment(Config.DOC_PERSON.department);
					hd.setReal_name(Config.DOC_PERSON.real_name);
				}
				hd.setDoctor_id(Config.APP_USERID);
				listMsg.add(hd);
			}
			cursor.close();
		}
		return listMsg;
	}
	

	/**
	 * Only msg_type 1 rows count, and the query gives one grouped row per chat_id. Only chats
	 * whose row has doc_read_status 0 go into the map, each mapped to 0. A missing chat_id
	 * therefore means no unread entry was found.
	 */
	public HashMap<Integer, Integer> getAllStatus() {
		HashMap<Integer, Integer> listMap = new HashMap<Integer, Integer>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select chat_id,"+COLUMN_DOCREAD_STATUS+" from " + TABLE_NAME
					+ " where "+COLUMN_MSGTYPE+" =1 group by "+COLUMN_CHAT_ID+" order by "
					+ COLUMN_CREATE_TIME+" desc ", null);
			while (cursor.moveToNext()) {
				int chatid = cursor.getInt(cursor.getColumnIndex(COLUMN_CHAT_ID));
				int docstatus = cursor.getInt(cursor.getColumnIndex(COLUMN_DOCREAD_STATUS));
				if(docstatus==0){
					listMap.put(chatid, 0);
				}
			}
			cursor.close();
		}
		return listMap;
	}
	
	
	/**
	 * Returns one past the newest create_time, so the stored newest row falls outside the value.
	 * For example, 1700 gives 1701. An empty table gives 1.
	 */
	public long getLastTime() {
		long findtime = 1;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select *  from " + TABLE_NAME
					+ " order by " + COLUMN_CREATE_TIME + " desc limit 0,1",
					null);
			if (cursor.moveToFirst()) {
				long lasttime = cursor.getLong(cursor
						.getColumnIndex(COLUMN_CREATE_TIME));
				findtime = lasttime + 1;
				cursor.close();
			} else {
				cursor.close();
			}
		}
		return findtime;
	}

}
