/*
 * Stores help-center messages in help_table, with one row per chat id. InsertHelp copies a HelpMsg
 * into ContentValues. If a row with the same chat_id already exists, it passes those values to
 * UpdatePTAnswer; otherwise it inserts a new row. Both methods write through the shared helper
 * returned by DbOpenHelper.getInstance, not through this subclass instance.
 */
package com.selnono.yisheng.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selnono.yisheng.ui.helpcenter.HelpMsg;

public class HelpTable extends DbOpenHelper {
	
	public static final String TABLE_NAME = "help_table";
	public static final String COLUMN_CHAT_ID="chat_id";
	public static final String COLUMN_PATIENT_ID="patient_id";
	public static final String COLUMN_PAY_ID="main_id";
	public static final String COLUMN_SEX="sex";
	public static final String COLUMN_AGE="age";
	public static final String COLUMN_PRICE="price";
	public static final String COLUMN_LOGO="logo";
	public static final String COLUMN_MESSAGE="message";
	public static final String COLUMN_BESTPRICE="bestprice";
	public static final String COLUMN_STAGE="stage";
	public static final String COLUMN_RELATEFILE="relatefile";
	public static final String COLUMN_EXTMESSAGE="ext_message";
	public static final String COLUMN_CREATE_TIME="create_time";
	public static final String COLUMN_UPDATE_TIME="update_time";
	public static final String COLUMN_ANSWER_COUNT="answer_count";

	/**
	 * Shared helper that every read and write in this class goes through; the inherited
	 * DbOpenHelper state of this object is not used for queries.
	 */
	private DbOpenHelper dbHelper;
    
    public HelpTable(Context context) {
		super(context);
		dbHelper = DbOpenHelper.getInstance(context);
	}

	/**
	 * Creates nothing, so help_table has to exist already in the database opened by the shared
	 * helper for the insert and update below to succeed.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
	}
	
	public void InsertHelp(HelpMsg msg){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if(db.isOpen()){
			ContentValues value = new ContentValues();
			value.put(COLUMN_CHAT_ID, msg.getChat_id());
			value.put(COLUMN_PATIENT_ID,msg.getPatient_id());
			value.put(COLUMN_SEX, msg.getSex());
			value.put(COLUMN_AGE, msg.getAge());
			value.put(COLUMN_PRICE, msg.getPrice());
			value.put(COLUMN_STAGE,msg.getStage());
			value.put(COLUMN_MESSAGE, msg.getMessage());
			value.put(COLUMN_RELATEFILE,msg.getRelate_file());
			value.put(COLUMN_EXTMESSAGE, msg.getExt_message());
			value.put(COLUMN_ANSWER_COUNT, msg.getAnswer_count());
			value.put(COLUMN_UPDATE_TIME,msg.getUpdate_time());
			value.put(COLUMN_CREATE_TIME, msg.getCreate_time());
			
			// This existence check on chat_id chooses between update and insert, so a repeated
			// chat id does not add a second row. For example, saving chat 42 twice inserts it the
			// first time and updates it the second time.
			Cursor cursor = db.rawQuery("select * from "+HelpTable.TABLE_NAME+" where "+HelpTable.COLUMN_CHAT_ID+"= ? ", new String[]{String.valueOf(msg.getChat_id())});
			if(cursor.moveToFirst()){
			   UpdatePTAnswer(value, msg.getChat_id());
		   }else{
		   db.insert(HelpTable.TABLE_NAME, null, value);
		   }
		   cursor.close();
		}
	}
	
	/**
	 * Overwrites every row whose chat_id matches with the given values; columns not present in cv
	 * keep their stored contents. Nothing is returned, so an update that matches no row goes
	 * unnoticed.
	 */
	public void UpdatePTAnswer(ContentValues cv,int chatid){
		SQLiteDatabase db=dbHelper.getWritableDatabase();
		if(db.isOpen()){
			db.update(HelpTable.TABLE_NAME, cv, HelpTable.COLUMN_CHAT_ID+" =? ", new String[]{String.valueOf(chatid)});
		}
	}

}
