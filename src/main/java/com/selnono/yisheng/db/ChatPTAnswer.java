/*
 * Keeps one row per picture-and-text consultation in chat_answer, keyed by chat_id, and maps rows
 * to and from PicAnswer. InsertPTAnswer checks whether the chat_id already exists; if so it
 * updates the row through UpdatePTAnswer, and otherwise it inserts a new one. The list queries
 * either leave out free consultations or join with chat_answer_detail, so a consultation appears
 * only when it has detail rows, ordered by the detail create_time. Every method uses the shared
 * DbOpenHelper instance. When the database is closed, a method skips its work and returns an empty
 * list, null or 1.
 */
package com.selnono.yisheng.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selnono.yisheng.domain.pictxt.PicAnswer;

import java.util.ArrayList;
import java.util.List;

public class ChatPTAnswer {
	/**
	 * 咨询id
	 */
	public static final String COLUMN_CHAT_ID = "chat_id";
	
	/**
	 * 患者id
	 */
	public static final String COLUMN_PATIENT_ID = "patient_id";
	
	/**
	 * 医生id
	 */
	public static final String COLUMN_DOCTOR_ID = "doctor_id";
	

	/**
	 * 图文咨询状态
	 */
	public static final String COLUMN_CHAT_STATUS = "chat_status";


	/**
	 * 健康管理状态
	 */
	public static final String COLUMN_EXT_STATUS = "ext_status";
	
	/**
	 * 患者的个人信息
	 */
	public static final String COLUMN_PATIENT_INFO = "patient_info";
	

	/**
	 * 医生信息
	 */
	public static final String COLUMN_DOCTOR_INFO = "doctor_info";
	
	/**
	 * 创建时间
	 */
	public static final String COLUMN_CREATE_TIME = "create_time";
	
	/**
	 * 是否为免费咨询
	 */
	public static final String COLUMN_FREE_CASE = "free_care";
	

	
	/**
	 * 该次咨询的问答记录id
	 */
	public static final String COLUMN_PAY_ID = "main_id";
	
	/**
	 * 价格
	 */
	public static final String COLUMN_PRICE = "price";
	
	/**
	 * "聊天来源 0 pc 1app 2推送"
	 */
	public static final String COLUMN_SOURC_TYPE = "source_type";
	
		
	public static final String COLUMN_STAGE = "stage";
	
	
	/**
	 * This class does not extend the helper, so it does no schema work of its own.
	 */
	private DbOpenHelper dbHelper;
	public static final String TABLE_NAME = "chat_answer";

	/**
	 * The Context is used only to fetch the shared helper instance.
	 */
	public ChatPTAnswer(Context dbhelper) {
		dbHelper = DbOpenHelper.getInstance(dbhelper);
	}

	public void InsertPTAnswer(PicAnswer pAnswer) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			ContentValues values = new ContentValues();
			
			// chat_id is the key that the existence check below relies on.
			values.put(COLUMN_CHAT_ID, pAnswer.getChat_id());
			values.put(COLUMN_PATIENT_ID, pAnswer.getPatient_id());
			values.put(COLUMN_DOCTOR_ID, pAnswer.getDoctor_id());
			values.put(COLUMN_CHAT_STATUS, pAnswer.getChat_status());
			
			values.put(COLUMN_FREE_CASE, pAnswer.getFree_care());
			
			values.put(COLUMN_PATIENT_INFO, pAnswer.getPatient_info());
			values.put(COLUMN_DOCTOR_INFO, pAnswer.getDoctor_info());
			
			values.put(COLUMN_PRICE, pAnswer.getPrice());
			values.put(COLUMN_CREATE_TIME, pAnswer.getCreate_time());
			values.put(COLUMN_SOURC_TYPE, pAnswer.getSource_type());
			values.put(COLUMN_EXT_STATUS, pAnswer.getExt_status());
			values.put(COLUMN_STAGE, pAnswer.getStage());
			
			// 已存在则更新，否则插入
			Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where "+ COLUMN_CHAT_ID+ "= ? ", new String[]{String.valueOf(pAnswer.getChat_id())});
			// Existence means the chat_id query returned at least one row. On a hit, every column
			// in values overwrites the stored row through UpdatePTAnswer, which opens the writable
			// database again. Otherwise a new row is inserted, so saving the same consultation
			// twice leaves one row rather than two.
			if(cursor.moveToFirst())
				UpdatePTAnswer(values, pAnswer.getChat_id());
			else
				db.insert(TABLE_NAME, null, values);
			
			cursor.close();
		}
	}

	/**
	 * Overwrites only the columns present in cv, for every row with this chat_id; the id is bound
	 * as a string.
	 */
	public void UpdatePTAnswer(ContentValues cv, int chatid) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.update(TABLE_NAME, cv, COLUMN_CHAT_ID + " =? ",
					new String[] { String.valueOf(chatid) });
		}
	}

	/**
	 * Changes only chat_status for the given chat and leaves the other columns as they are.
	 */
	public void UpdateChatStatus(int chatstatus, int chatid) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(COLUMN_CHAT_STATUS, chatstatus);
		if (db.isOpen()) {
			db.update(TABLE_NAME, values, COLUMN_CHAT_ID + " =? ",
					new String[] { String.valueOf(chatid) });
		}
	}
	
	/**
	 * 读取所有非免费的图文咨询，按创建时间倒序
	 * @return 返回数据列表
	 */
	public List<PicAnswer> getPicAnswerList(){
		
		List<PicAnswer> listPa = new ArrayList<PicAnswer>();
		
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			// The test != 1 keeps rows whose free_care is 0 or any other number. A NULL free_care
			// is dropped, because a comparison with NULL is never true.
			Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where "+ COLUMN_FREE_CASE+ " != 1 " +" order by " + ChatPTAnswer.COLUMN_CREATE_TIME + " desc ", null);
			// Every PicAnswer field is filled, and each column index is looked up by name for each
			// row.
			while (cursor.moveToNext()) {
				
				PicAnswer gps = new PicAnswer();
				gps.setChat_id(cursor.getInt(cursor.getColumnIndex(COLUMN_CHAT_ID)));
				gps.setPatient_id(cursor.getInt(cursor.getColumnIndex(COLUMN_PATIENT_ID)));
				gps.setDoctor_id(cursor.getInt(cursor.getColumnIndex(COLUMN_DOCTOR_ID)));
				gps.setChat_status(cursor.getInt(cursor.getColumnIndex(COLUMN_CHAT_STATUS)));
				gps.setPatient_info(cursor.getString(cursor.getColumnIndex(COLUMN_PATIENT_INFO)));
				gps.setDoctor_info(cursor.getString(cursor.getColumnIndex(COLUMN_DOCTOR_INFO)));
				gps.setCreate_time(cursor.getLong(cursor.getColumnIndex(COLUMN_CREATE_TIME)));
				gps.setFree_care(cursor.getInt(cursor.getColumnIndex(COLUMN_FREE_CASE)));
				gps.setPrice(cursor.getInt(cursor.getColumnIndex(COLUMN_PRICE)));
				
				gps.setSource_type(cursor.getInt(cursor.getColumnIndex(COLUMN_SOURC_TYPE)));
				gps.setExt_status(cursor.getInt(cursor.getColumnIndex(COLUMN_EXT_STATUS)));
				gps.setStage(cursor.getInt(cursor.getColumnIndex(COLUMN_STAGE)));
				listPa.add(gps);
			}
			cursor.close();
		}
		return listPa;
	}
	
	/**
	 * 分页读取来源为推送的图文咨询，每页50条
	 * @return 返回数据列表
	 */
	public List<PicAnswer> getPicAnswerList(int page){
		
		List<PicAnswer> listPa = new ArrayList<PicAnswer>();
		
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			// Takes pages of 50 distinct chat_ids from chat_answer_detail, newest detail first.
			// Page 0 is OFFSET 0 and page 2 is OFFSET 100. Although written as a left join, the
			// test c.source_type = 2 removes detail rows with no matching consultation, because
			// their c columns are NULL.
			Cursor cursor = db.rawQuery("select d.chat_id,c.* from chat_answer_detail d left join "+TABLE_NAME
					+" c on d.chat_id = c."+COLUMN_CHAT_ID
					+" where c."+COLUMN_SOURC_TYPE+" =2 group by d.chat_id order by d.create_time desc limit " + 50 + " Offset " + 50 * page,null);
			while (cursor.moveToNext()) {
				
				PicAnswer gps = new PicAnswer();
				// Fills the same fields as the unpaged list. The c.* columns provide everything
				// apart from the extra d.chat_id.
				gps.setChat_id(cursor.getInt(cursor.getColumnIndex(COLUMN_CHAT_ID)));
				gps.setPatient_id(cursor.getInt(cursor.getColumnIndex(COLUMN_PATIENT_ID)));
				gps.setDoctor_id(cursor.getInt(cursor.getColumnIndex(COLUMN_DOCTOR_ID)));
				gps.setChat_status(cursor.getInt(cursor.getColumnIndex(COLUMN_CHAT_STATUS)));
				gps.setPatient_info(cursor.getString(cursor.getColumnIndex(COLUMN_PATIENT_INFO)));
				gps.setDoctor_info(cursor.getString(cursor.getColumnIndex(COLUMN_DOCTOR_INFO)));
				gps.setCreate_time(cursor.getLong(cursor.getColumnIndex(COLUMN_CREATE_TIME)));
				gps.setFree_care(cursor.getInt(cursor.getColumnIndex(COLUMN_FREE_CASE)));
				gps.setPrice(cursor.getInt(cursor.getColumnIndex(COLUMN_PRICE)));
				
				gps.setSource_type(cursor.getInt(cursor.getColumnIndex(COLUMN_SOURC_TYPE)));
				gps.setExt_status(cursor.getInt(cursor.getColumnIndex(COLUMN_EXT_STATUS)));
				gps.setStage(cursor.getInt(cursor.getColumnIndex(COLUMN_STAGE)));
				
				listPa.add(gps);
			}
			cursor.close();
		}
		return listPa;
	}
	
	
	
	/**
	 * 传递患者id 返回该id下所有简易聊天列表
	 * @param clientid
	 * @return
	 */
	public List<PicAnswer> getUserSimpleList(int clientid) {
		// Only chat_id, patient_id and chat_status are selected and filled, so the other PicAnswer
		// fields keep their defaults.
		List<PicAnswer> listPa = new ArrayList<PicAnswer>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			// clientid is written into the SQL text as a number rather than bound. The implicit
			// join keeps only consultations with at least one detail row and leaves out free_care
			// = 1. It groups to one entry per chat, ordered by detail create_time with the newest
			// first.
			Cursor cursor = db
					.rawQuery(
							"select c."
									+ COLUMN_CHAT_ID + ",c."
									+ COLUMN_PATIENT_ID
									+ ",c."+COLUMN_CHAT_STATUS
									+ ",d.chat_id"
									+ " from  "
									+ TABLE_NAME
									+ " as c, chat_answer_detail"
									+ " as d where c."+COLUMN_PATIENT_ID+" = " + clientid
									+ " and c."+ COLUMN_FREE_CASE+ " != 1 "
									+ " and d.chat_id"
									+ " = c." + COLUMN_CHAT_ID
									+ " group by d.chat_id order by d.create_time"
									+ " desc ", null);

			while (cursor.moveToNext()) {

				PicAnswer gps = new PicAnswer();
				
				gps.setChat_id(cursor.getInt(cursor
						.getColumnIndex(COLUMN_CHAT_ID)));
				gps.setPatient_id(cursor.getInt(cursor
						.getColumnIndex(COLUMN_PATIENT_ID)));
				gps.setChat_status(cursor.getInt(cursor
						.getColumnIndex(COLUMN_CHAT_STATUS)));
								
				listPa.add(gps);
			}
			cursor.close();
		}
		return listPa;
	}
	
	/**
	 * 传递chatid返回单条数据
	 * @param chatid
	 * @return
	 */
	public PicAnswer getChat(int chatid) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Stays null when no row matches or the database is closed, so callers have to test the
		// result.
		PicAnswer gps = null;
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery(
					"select * from "
							+ TABLE_NAME
							+ " where chat_id= ? ",
					new String[] { String.valueOf(chatid) });
			// Only the first matching row is read, so any further rows with the same chat_id are
			// ignored.
			if (cursor.moveToFirst()) {
				gps = new PicAnswer();
				gps.setChat_id(cursor.getInt(cursor
						.getColumnIndex(ChatPTAnswer.COLUMN_CHAT_ID)));
				gps.setPatient_id(cursor.getInt(cursor
						.getColumnIndex(ChatPTAnswer.COLUMN_PATIENT_ID)));
				gps.setDoctor_id(cursor.getInt(cursor
						.getColumnIndex(ChatPTAnswer.COLUMN_DOCTOR_ID)));
				gps.setChat_status(cursor.getInt(cursor
						.getColumnIndex(ChatPTAnswer.COLUMN_CHAT_STATUS)));
				gps.setPatient_info(cursor.getString(cursor
						.getColumnIndex(ChatPTAnswer.COLUMN_PATIENT_INFO)));
				gps.setDoctor_info(cursor.getString(cursor
						.getColumnIndex(ChatPTAnswer.COLUMN_DOCTOR_INFO)));
				gps.setCreate_time(cursor.getLong(cursor
						.getColumnIndex(ChatPTAnswer.COLUMN_CREATE_TIME)));
				gps.setFree_care(cursor.getInt(cursor
						.getColumnIndex(ChatPTAnswer.COLUMN_FREE_CASE)));
				gps.setPrice(cursor.getInt(cursor
						.getColumnIndex(ChatPTAnswer.COLUMN_PRICE)));
				
				gps.setSource_type(cursor.getInt(cursor
						.getColumnIndex(ChatPTAnswer.COLUMN_SOURC_TYPE)));
				
				gps.setExt_status(cursor.getInt(cursor
						.getColumnIndex(COLUMN_EXT_STATUS)));
				
				gps.setStage(cursor.getInt(cursor
						.getColumnIndex(COLUMN_STAGE)));
			}
			cursor.close();
		}
		return gps;
	}
	
	
	/**
	 * 获取某次图文咨询的创建时间，无记录时返回1
	 * @param chat_id
	 * @return
	 */
	public long getSuifangTime(int chat_id) {
		// chat_id is concatenated into the SQL as an int. This returns the consultation's stored
		// create_time unchanged, without the +1 that getLastTime adds.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select *  from " + TABLE_NAME
					+ " where "+ COLUMN_CHAT_ID +" = " + chat_id , null);
			if (cursor.moveToFirst()) {
				long lasttime = cursor.getLong(cursor
						.getColumnIndex(COLUMN_CREATE_TIME));
				cursor.close();
				return lasttime;
			} else {
				cursor.close();
			}
		}
		return 1;
	}
	
	/**
	 * 获取最新图文应答的时间加1，无记录时返回1
	 * @return
	 */
	public long getLastTime() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Starting at 1 gives the no-record result. Example: a newest create_time of 1000 returns
		// 1001.
		long lasttime = 1;
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select *  from " + TABLE_NAME
					+ " order by " + ChatPTAnswer.COLUMN_CREATE_TIME
					+ " desc limit 0,1", null);

			if (cursor.moveToFirst()) {
				lasttime = cursor.getLong(cursor
						.getColumnIndex(ChatPTAnswer.COLUMN_CREATE_TIME));
				lasttime = lasttime + 1;
				cursor.close();
				
			} else {
				cursor.close();
			}
		}
		return lasttime;
	}
	
}
