/*
 * Reads consultation records of picture-and-text chats from the relation named by consultViewName
 * and maps each row into a PicAnswer. All four queries go through the shared DbOpenHelper
 * instance, not through this object's own helper state, and all of them drop rows whose free_care
 * is 1. They differ in filter and order: one pages through all chats oldest first, fifty rows at a
 * time; two select one patient's chats newest first, one of them with only identifying fields; and
 * one returns every chat with source_type 2, newest first.
 */
package com.selnono.yisheng.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selnono.yisheng.domain.pictxt.PicAnswer;

import java.util.ArrayList;
import java.util.List;

public class ConsultViewControl extends DbOpenHelper{

	/**
	 * Public, static and not final: every query reads it at call time, so assigning it redirects
	 * all of them.
	 */
	public static String consultViewName = "consultview4";
	 private DbOpenHelper dbHelper;
	 /**
	  * This object is itself a DbOpenHelper, yet the queries use the shared instance from
	  * DbOpenHelper.getInstance stored in dbHelper.
	  */
	 public ConsultViewControl(Context context) {
		super(context);
		this.dbHelper = DbOpenHelper.getInstance(context);
	}
	/**
	 * 图文问诊获取
	 * @param page 分页获取
	 * @return
	 */
	public List<PicAnswer> getPicAnswerList(int page){
		List<PicAnswer> listConsult = new ArrayList<PicAnswer>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()){
			// Pages hold 50 rows in ascending create_time order, starting at offset (page-1)*50,
			// so page 1 starts at row 0 and page 3 at row 100. The condition free_care != 1 also
			// drops rows whose free_care is NULL, because a comparison with NULL is never true in
			// SQL.
			Cursor cursor = db.rawQuery("select * from " +consultViewName+ "  where free_care != 1 order by create_time limit 50 Offset "+(page-1)*50 ,null);
			while (cursor.moveToNext()){
				PicAnswer gps = new PicAnswer();
				gps.setChat_id(cursor.getInt(cursor.getColumnIndex("chat_id")));
				gps.setPatient_id(cursor.getInt(cursor.getColumnIndex("patient_id")));
				gps.setDoctor_id(cursor.getInt(cursor.getColumnIndex("doctor_id")));
				gps.setChat_status(cursor.getInt(cursor.getColumnIndex("chat_status")));
				gps.setPatient_info(cursor.getString(cursor.getColumnIndex("patient_info")));
				gps.setDoctor_info(cursor.getString(cursor.getColumnIndex("doctor_info")));
				gps.setCreate_time(cursor.getLong(cursor.getColumnIndex("create_time")));
				gps.setChat_type(cursor.getInt(cursor.getColumnIndex("chat_type")));
				gps.setPrice(cursor.getInt(cursor.getColumnIndex("price")));
				gps.setSource_type(cursor.getInt(cursor.getColumnIndex("source_type")));
				gps.setExt_status(cursor.getInt(cursor.getColumnIndex("ext_status")));
				listConsult.add(gps);
			}
			cursor.close();
			return listConsult;
		}else {
			return listConsult;
		}
	}
	public List<PicAnswer> getUserPicAnswerList(int uid ){
		List<PicAnswer> listConsult = new ArrayList<PicAnswer>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()){
			// uid is an int concatenated into the SQL, so only digits and an optional minus sign
			// can reach the query text. Rows come newest first, the reverse of the paged list.
			Cursor cursor = db.rawQuery("select * from " +consultViewName+ "  where free_care != 1 and patient_id ="+uid+" order by create_time desc",null);
			while (cursor.moveToNext()){
				PicAnswer gps = new PicAnswer();
				gps.setChat_id(cursor.getInt(cursor.getColumnIndex("chat_id")));
				gps.setPatient_id(cursor.getInt(cursor.getColumnIndex("patient_id")));
				gps.setDoctor_id(cursor.getInt(cursor.getColumnIndex("doctor_id")));
				gps.setChat_status(cursor.getInt(cursor.getColumnIndex("chat_status")));
				gps.setPatient_info(cursor.getString(cursor.getColumnIndex("patient_info")));
				gps.setDoctor_info(cursor.getString(cursor.getColumnIndex("doctor_info")));
				gps.setCreate_time(cursor.getLong(cursor.getColumnIndex("create_time")));
				gps.setChat_type(cursor.getInt(cursor.getColumnIndex("chat_type")));
				gps.setPrice(cursor.getInt(cursor.getColumnIndex("price")));
				gps.setSource_type(cursor.getInt(cursor.getColumnIndex("source_type")));
				gps.setExt_status(cursor.getInt(cursor.getColumnIndex("ext_status")));
				listConsult.add(gps);
			}
			cursor.close();
			return listConsult;
		}else {
			return listConsult;
		}
	}


	/**
	 * 查询问诊id
	 * @param uid  患者id
	 * @return
	 */
	public List<PicAnswer> getUserSimpleList(int uid ){
		List<PicAnswer> listConsult = new ArrayList<PicAnswer>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()){
			// Selects the same rows in the same order as getUserPicAnswerList, but fills only
			// chat_id, patient_id, chat_type and chat_status; the other PicAnswer fields keep
			// their defaults.
			Cursor cursor = db.rawQuery("select * from " +consultViewName+ "  where free_care != 1 and patient_id ="+uid+" order by create_time desc",null);
			while (cursor.moveToNext()){
				PicAnswer gps = new PicAnswer();
				gps.setChat_id(cursor.getInt(cursor.getColumnIndex("chat_id")));
				gps.setPatient_id(cursor.getInt(cursor.getColumnIndex("patient_id")));

				gps.setChat_type(cursor.getInt(cursor.getColumnIndex("chat_type")));
				gps.setChat_status(cursor.getInt(cursor.getColumnIndex("chat_status")));

				listConsult.add(gps);
			}
			cursor.close();
			return listConsult;
		}else {
			return listConsult;
		}
	}

	public List<PicAnswer> getPicAnswerList(){
		List<PicAnswer> listConsult = new ArrayList<PicAnswer>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()){
			// Returns every chat with source_type 2 whose free_care is not 1, in one list with no
			// paging, newest first.
			Cursor cursor = db.rawQuery("select * from " +consultViewName+ "  where free_care != 1 and source_type = 2 order by create_time desc",null);
			while (cursor.moveToNext()){
				PicAnswer gps = new PicAnswer();
				gps.setChat_id(cursor.getInt(cursor.getColumnIndex("chat_id")));
				gps.setPatient_id(cursor.getInt(cursor.getColumnIndex("patient_id")));
				gps.setDoctor_id(cursor.getInt(cursor.getColumnIndex("doctor_id")));
				gps.setChat_status(cursor.getInt(cursor.getColumnIndex("chat_status")));
				gps.setPatient_info(cursor.getString(cursor.getColumnIndex("patient_info")));
				gps.setDoctor_info(cursor.getString(cursor.getColumnIndex("doctor_info")));
				gps.setCreate_time(cursor.getLong(cursor.getColumnIndex("create_time")));
				gps.setChat_type(cursor.getInt(cursor.getColumnIndex("chat_type")));
				gps.setPrice(cursor.getInt(cursor.getColumnIndex("price")));
				gps.setSource_type(cursor.getInt(cursor.getColumnIndex("source_type")));
				gps.setExt_status(cursor.getInt(cursor.getColumnIndex("ext_status")));
				listConsult.add(gps);
			}
			cursor.close();
			return listConsult;
		}else {
			return listConsult;
		}
	}
}
