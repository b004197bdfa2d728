/*
 * Persists invitation messages in new_friends_msgs and reads them back for display. saveMessage
 * treats the sender/receiver pair as the key: it overwrites an existing row for that pair through
 * updateMessage, or inserts a new row, and returns the row id either way. Both list readers return
 * rows newest first by create_time and drop rows whose relatefile is shorter than three
 * characters; the filtered variant also excludes status 2 and selects by type. getLastTime returns
 * the newest stored create_time, and getContainsTime tests whether a given create_time is already
 * stored.
 */
package com.selnono.yisheng.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selnono.yisheng.domain.InviteMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 邀请消息的dao
 *
 */
public class InviteMessgeDao {
	public static final String TABLE_NAME = "new_friends_msgs";
	public static final String COLUMN_NAME_ID = "id";
	public static final String COLUMN_NAME_FROM = "send_id";
	public static final String COLUMN_NAME_STATUS = "status";
	public static final String COLUMN_NAME_RECIVE="recive_id";
	public static final String COLUMN_NAME_TIME = "create_time";
	public static final String COLUMN_NAME_TYPE = "type";
	public static final String COLUMN_NAME_RELATEFILE = "relatefile";

	public static final String COLUMN_NAME_REASON = "reason";

	/**
	 * Shared singleton helper from DbOpenHelper.getInstance; every method here opens its database
	 * through it.
	 */
	private DbOpenHelper dbHelper;

	public InviteMessgeDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}

	/**
	 * 保存message
	 * 
	 * @param message
	 */
	public synchronized Integer  saveMessage(InviteMessage message) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Stays -1 when the database is not open. Otherwise it ends as the id of the matched row,
		// or as the rowid of the row just inserted.
		int id = -1;
		if(db.isOpen()){
			ContentValues values = new ContentValues();
		     values.put(COLUMN_NAME_FROM, message.getFrom());
		     values.put(COLUMN_NAME_REASON, message.getReason());
		     values.put(COLUMN_NAME_TIME, message.getTime());
			values.put(COLUMN_NAME_STATUS, message.getStatus());
			values.put(COLUMN_NAME_RECIVE, message.getRecive());
			values.put(COLUMN_NAME_TYPE, message.getType());
			values.put(COLUMN_NAME_RELATEFILE,message.getRelate_file());
			// Matches on send_id and recive_id together, so one sender keeps a separate row for
			// each receiver. A second invitation from the same sender to the same receiver
			// replaces the first rather than adding a row.
			Cursor cursor = db.rawQuery("select * from "+InviteMessgeDao.TABLE_NAME+" where "+InviteMessgeDao.COLUMN_NAME_FROM+" =? and "+InviteMessgeDao.COLUMN_NAME_RECIVE+" =? ", new String[]{message.getFrom(),message.getRecive()});

			if(cursor.moveToFirst()){
				int msgId = cursor.getInt(cursor.getColumnIndex(InviteMessgeDao.COLUMN_NAME_ID));
				updateMessage(msgId, values);
				id = msgId;
			}else{
				db.insert(InviteMessgeDao.TABLE_NAME, null, values);
			}
			cursor.close();
			// last_insert_rowid() reports the most recent insert on this connection, which is the
			// insert above when no row matched. Its value is used only while id is still -1; for
			// example, the update path has already set id to 7 from the cursor and ignores this
			// result.
			Cursor cursor2 = db.rawQuery("select last_insert_rowid() from "+InviteMessgeDao.TABLE_NAME,null);
			if(id == -1 && cursor2.moveToFirst()){
				id = cursor2.getInt(0);
			}
			 cursor2.close();
		}
		return id;
	}


	/**
	 * Matches on the id column rather than send_id, and replaces only the columns present in
	 * values.
	 */
	public void updateMessage(int msgId, ContentValues values) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if(db.isOpen()){
			db.update(InviteMessgeDao.TABLE_NAME, values, COLUMN_NAME_ID + " = ?", new String[] { String.valueOf(msgId) });
		}
	}
	
	
	/**
	 * 获取message列表
	 * @return
	 */
	public List<InviteMessage> getMessagesList(){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<InviteMessage> msgs = new ArrayList<InviteMessage>();
		if (db.isOpen()){
		// Applies no status or type filter: every row is read, newest create_time first.
		Cursor cursor = db.rawQuery("select * from " + InviteMessgeDao.TABLE_NAME + " order by " + InviteMessgeDao.COLUMN_NAME_TIME+ " desc", null);
		while(cursor.moveToNext()){
			InviteMessage msg = new InviteMessage();
			int id = cursor.getInt(cursor.getColumnIndex(InviteMessgeDao.COLUMN_NAME_ID));
			String from = cursor.getString(cursor.getColumnIndex(InviteMessgeDao.COLUMN_NAME_FROM));
			String reason = cursor.getString(cursor.getColumnIndex(InviteMessgeDao.COLUMN_NAME_REASON));
			String relatefile=cursor.getString(cursor.getColumnIndex(InviteMessgeDao.COLUMN_NAME_RELATEFILE));
			int type = cursor.getInt(cursor.getColumnIndex(InviteMessgeDao.COLUMN_NAME_TYPE));
			// Skips the whole row when relatefile has fewer than three characters. For example,
			// "ab" (length 2) is dropped and "abc" is kept. The id, sender, reason and type
			// already read for that row are discarded.
			if(relatefile.length()<3){
				continue;
			}
			long time = cursor.getLong(cursor.getColumnIndex(InviteMessgeDao.COLUMN_NAME_TIME));
			int status = cursor.getInt(cursor.getColumnIndex(InviteMessgeDao.COLUMN_NAME_STATUS));
			msg.setId(id);
			msg.setFrom(from);
			msg.setReason(reason);
			msg.setTime(time);
			msg.setStatus(status);
			msg.setType(type);
			msg.setRelate_file(relatefile);
			msgs.add(msg);
		}
		cursor.close();
		}
		return msgs;
	}
	/**
	 * 按类型获取状态不为2的message列表
	 * @param msgtype 1取类型1和3，其他取类型2
	 * @return
	 */
	public List<InviteMessage> getMessagesList(int msgtype){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<InviteMessage> msgs = new ArrayList<InviteMessage>();
		if (db.isOpen()){
			Cursor cursor = null;
		// A msgtype of 1 selects types 1 and 3, and any other value selects type 2. Both queries
		// leave out status 2 and order newest first, and the relatefile length filter below still
		// applies.
		if(msgtype==1){
		 cursor = db.rawQuery("select * from new_friends_msgs where status!=2 and type in (1,3)  order by create_time desc", null);
		}else{
		 cursor = db.rawQuery("select * from new_friends_msgs where status!=2 and type=2 order by create_time desc", null);
		}
		while(cursor.moveToNext()){
			InviteMessage msg = new InviteMessage();
			int id = cursor.getInt(cursor.getColumnIndex(InviteMessgeDao.COLUMN_NAME_ID));
			String from = cursor.getString(cursor.getColumnIndex(InviteMessgeDao.COLUMN_NAME_FROM));
			String reason = cursor.getString(cursor.getColumnIndex(InviteMessgeDao.COLUMN_NAME_REASON));
			String relatefile=cursor.getString(cursor.getColumnIndex(InviteMessgeDao.COLUMN_NAME_RELATEFILE));
			int type = cursor.getInt(cursor.getColumnIndex(InviteMessgeDao.COLUMN_NAME_TYPE));
			if(relatefile.length()<3){
				continue;
			}
			long time = cursor.getLong(cursor.getColumnIndex(InviteMessgeDao.COLUMN_NAME_TIME));
			int status = cursor.getInt(cursor.getColumnIndex(InviteMessgeDao.COLUMN_NAME_STATUS));
			msg.setId(id);
			msg.setFrom(from);
			msg.setReason(reason);
			msg.setTime(time);
			msg.setStatus(status);
			msg.setType(type);
			msg.setRelate_file(relatefile);
			msgs.add(msg);
		}
		cursor.close();
		}
		return msgs;
	}

	/**
	 * Removes every row sent by from, across all receivers.
	 */
	public void deleteMessage(String from){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if(db.isOpen())
			db.delete(InviteMessgeDao.TABLE_NAME, InviteMessgeDao.COLUMN_NAME_FROM + " = ?", new String[]{from});
	}
	
	public long getLastTime(){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if(db.isOpen()){
			// limit 0,1 means offset 0 and a single row, so only the newest create_time is read.
			Cursor cursor=db.rawQuery("select *  from new_friends_msgs order by create_time desc limit 0,1", null);
			    if(cursor.moveToFirst()){
			    	long last=cursor.getLong(cursor.getColumnIndex("create_time"));
			    	cursor.close();
			    	return last;
			    }
			    cursor.close();
		}
		
		// Falls back to 1, not 0, when the table is empty or the database is not open.
		return 1;
	}
	
	/**
	 * 判断邀请消息是否存在
	 * @param creattime
	 * @return
	 */
	public boolean getContainsTime(long creattime){
		boolean flog=false;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if(db.isOpen()){
			// Exact match on create_time. flog becomes true when at least one stored message has
			// that timestamp, and the cursor is closed on both branches.
			Cursor cursor=db.rawQuery("select *  from new_friends_msgs where create_time = ? ", new String[]{String.valueOf(creattime)});
			if (cursor.moveToFirst()) {
				flog=true;
				cursor.close();
			}else {
				cursor.close();
			}
		}
		return flog;
	}

}
