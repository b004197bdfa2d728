/*
 * Keeps medical records in medialrecord, mapping each HealthPerview field to a column. SaveRecord
 * chooses how to write from the record's ids. A nonzero medical_id upserts by server_id; a zero
 * medical_id with a nonzero mid updates that local main_id row; zero for both inserts a new row.
 * getAllRecord reads one user's records newest created first and drops status 2. getLastTime gives
 * one more than the latest upload_time for a user, or 1 when there is none, and DeleteRecord
 * removes a row by its local main_id.
 */
package com.selnono.yisheng.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selnono.yisheng.net.bean.HealthPerview;

import java.util.ArrayList;
import java.util.List;

public class MedicalRecord {
	public static final String TABLE_NAME = "medialrecord";
	public static final String COLUMN_NAME_ID = "main_id";
	public static final String COLUMN_NAME_SERVERID="server_id";
	public static final String COLUMN_NAME_RETYPE="medical_record_type";
	public static final String COLUMN_NAME_UPLOADTIME="upload_time";
	public static final String COLUMN_NAME_CREATETIME="create_time";
	public static final String COLUMN_NAME_UID="user_id";
	public static final String COLUMN_NAME_HOSPNAME="hospital_name";
	public static final String COLUMN_NAME_DEPARTMENT="department";
	public static final String COLUMN_NAME_DOCNAME="doctor_name";
	public static final String COLUMN_NAME_DIAGNOSE="diagnose";
	public static final String COLUMN_NAME_SELFDES="self_description";
	public static final String COLUMN_NAME_SUGGEST="suggest";
	public static final String COLUMN_NAME_PATID="patient_id";
	public static final String COLUMN_NAME_DOCID="doctor_id";
	public static final String COLUMN_NAME_ISALLOWED="is_allowed_view";
	public static final String COLUMN_NAME_STATUS="status";
	public static final String COLUMN_NAME_CHATID="chat_id";
	public static final String COLUMN_NAME_RELATEFILE="relate_file";

	/**
	 * Shared singleton helper from DbOpenHelper.getInstance; every method here opens its database
	 * through it.
	 */
	private DbOpenHelper dbHelper;
	
	public MedicalRecord(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}
	
	
	public void SaveRecord(HealthPerview recorde){
		SQLiteDatabase db=dbHelper.getWritableDatabase();
		if(db.isOpen()){
			ContentValues value=new ContentValues();
			value.put(MedicalRecord.COLUMN_NAME_UID, recorde.getUser_id());
			value.put(MedicalRecord.COLUMN_NAME_SERVERID, recorde.getMedical_id());
			value.put(MedicalRecord.COLUMN_NAME_UPLOADTIME, recorde.getUpload_time());
			value.put(MedicalRecord.COLUMN_NAME_CREATETIME, recorde.getCreate_time());
			value.put(MedicalRecord.COLUMN_NAME_HOSPNAME, recorde.getHospital_name());
			value.put(MedicalRecord.COLUMN_NAME_DEPARTMENT, recorde.getDepartment());
			value.put(MedicalRecord.COLUMN_NAME_DOCNAME, recorde.getDoctor_name());
			value.put(MedicalRecord.COLUMN_NAME_DIAGNOSE, recorde.getDiagnose());
			value.put(MedicalRecord.COLUMN_NAME_SELFDES, recorde.getSelf_description());
			value.put(MedicalRecord.COLUMN_NAME_RELATEFILE, recorde.getRelate_file());
			value.put(MedicalRecord.COLUMN_NAME_STATUS, recorde.getStatus());
			value.put(MedicalRecord.COLUMN_NAME_PATID, recorde.getPatient_id());
			value.put(MedicalRecord.COLUMN_NAME_DOCID, recorde.getDoctor_id());
			value.put(MedicalRecord.COLUMN_NAME_RETYPE,recorde.getMedical_record_type());
			value.put(MedicalRecord.COLUMN_NAME_ISALLOWED, recorde.getIs_allowed_view());
			value.put(MedicalRecord.COLUMN_NAME_CHATID, recorde.getChat_id());
			value.put(MedicalRecord.COLUMN_NAME_SUGGEST, recorde.getSuggest());
			
			// Branch examples: medical_id 0 with mid 0 inserts a new row; medical_id 0 with mid 5
			// updates the row whose main_id is 5; medical_id 30 looks up server_id 30, then
			// updates that row or inserts a new one.
			if(recorde.getMedical_id()==0){
			   if(recorde.getMid()==0){
			      
			   db.insert(MedicalRecord.TABLE_NAME, null, value);
			   }else {
				   // With no server id, the record is matched by its local main_id. The values
				   // written include server_id 0, taken from getMedical_id.
				   db.update(MedicalRecord.TABLE_NAME, value,MedicalRecord.COLUMN_NAME_ID+" = ?",new String[]{ String.valueOf(recorde.getMid())});
			   }
			}else{
			// Lookup by server_id keeps a single row per server record. When a row exists,
			// UpdateRecord rewrites every column placed in value above.
			Cursor cursor = db.rawQuery("select * from "+MedicalRecord.TABLE_NAME+" where "+MedicalRecord.COLUMN_NAME_SERVERID+" =?", new String[]{String.valueOf(recorde.getMedical_id())});
		    if(cursor.moveToFirst()){
			   UpdateRecord(value, recorde.getMedical_id());
		   }else{
		   db.insert(MedicalRecord.TABLE_NAME, null, value);
		   }
		   cursor.close();
			}
		}
	}
	
	
	/**
	 * Updates every row whose server_id matches; columns not present in cv keep their stored
	 * values.
	 */
	public void UpdateRecord(ContentValues cv,int serverid){
		SQLiteDatabase db=dbHelper.getWritableDatabase();
		if(db.isOpen()){
		 db.update(MedicalRecord.TABLE_NAME, cv, MedicalRecord.COLUMN_NAME_SERVERID+" = ?", new String[]{String.valueOf(serverid)});
		}
	}
	
	/**
	 * Deletes by the local main_id, not by server_id.
	 */
	public void DeleteRecord(int mianid){
		SQLiteDatabase db=dbHelper.getWritableDatabase();
		if(db.isOpen()){
		db.delete(MedicalRecord.TABLE_NAME, MedicalRecord.COLUMN_NAME_ID+"=?", new String[]{ String.valueOf(mianid)});
		}
	}
	
	
	public  long getLastTime(int pid) {
		long last = 1;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			// Filters on the user_id column, not patient_id, with pid written directly into the
			// SQL text, and keeps only the row with the newest upload_time.
			Cursor cursor = db.rawQuery("select *  from "
					+ MedicalRecord.TABLE_NAME + " where "
					+ MedicalRecord.COLUMN_NAME_UID + " = " + pid
					+" " + " order by "
					+ MedicalRecord.COLUMN_NAME_UPLOADTIME + " desc limit 0,1",
					null);
			if (cursor.moveToFirst()) {
				long lasttime = cursor.getLong(cursor
						.getColumnIndex(MedicalRecord.COLUMN_NAME_UPLOADTIME));
				// Returns one past the stored value; for example, a latest upload_time of 1000
				// gives 1001. With no rows, or with the database not open, the initial 1 is
				// returned.
				last = lasttime + 1;
			}
			cursor.close();
		}
		return last;
	}
	
	public List<HealthPerview>  getAllRecord(int clientId){
		List<HealthPerview> lists=new ArrayList<HealthPerview>();
		SQLiteDatabase db=dbHelper.getWritableDatabase();
		if(db.isOpen()){
			// Matches clientId against user_id and orders by create_time, whereas getLastTime
			// orders by upload_time.
			Cursor cursor=db.rawQuery("select * from " + MedicalRecord.TABLE_NAME +" where "+MedicalRecord.COLUMN_NAME_UID+" = ? order by "+MedicalRecord.COLUMN_NAME_CREATETIME+ " desc", new String[]{String.valueOf(clientId)});
			while(cursor.moveToNext()){
				 HealthPerview hp=new HealthPerview();
				 hp.setStatus(cursor.getInt(cursor.getColumnIndex(MedicalRecord.COLUMN_NAME_STATUS)));
				 // Status is read first so that rows with status 2 are skipped before the
				 // remaining columns are copied into the object.
				 if(hp.getStatus()==2){
					 continue;
				 }
				 hp.setMid(cursor.getInt(cursor.getColumnIndex(MedicalRecord.COLUMN_NAME_ID)));
				 hp.setMedical_id(cursor.getInt(cursor.getColumnIndex(MedicalRecord.COLUMN_NAME_SERVERID)));
				 hp.setUser_id(cursor.getInt(cursor.getColumnIndex(MedicalRecord.COLUMN_NAME_UID)));
				 hp.setCreate_time(cursor.getLong(cursor.getColumnIndex(MedicalRecord.COLUMN_NAME_CREATETIME)));
				 hp.setUpload_time(cursor.getLong(cursor.getColumnIndex(MedicalRecord.COLUMN_NAME_UPLOADTIME)));
				 hp.setDepartment(cursor.getString(cursor.getColumnIndex(MedicalRecord.COLUMN_NAME_DEPARTMENT)));
				 hp.setDiagnose(cursor.getString(cursor.getColumnIndex(MedicalRecord.COLUMN_NAME_DIAGNOSE)));
				 hp.setDoctor_name(cursor.getString(cursor.getColumnIndex(MedicalRecord.COLUMN_NAME_DOCNAME)));
				 hp.setHospital_name(cursor.getString(cursor.getColumnIndex(MedicalRecord.COLUMN_NAME_HOSPNAME)));
				 hp.setRelate_file(cursor.getString(cursor.getColumnIndex(MedicalRecord.COLUMN_NAME_RELATEFILE)));
				 hp.setSelf_description(cursor.getString(cursor.getColumnIndex(MedicalRecord.COLUMN_NAME_SELFDES)));
				 hp.setPatient_id(cursor.getInt(cursor.getColumnIndex(MedicalRecord.COLUMN_NAME_PATID)));
				 hp.setDoctor_id(cursor.getInt(cursor.getColumnIndex(MedicalRecord.COLUMN_NAME_DOCID)));
				 hp.setMedical_record_type(cursor.getString(cursor.getColumnIndex(MedicalRecord.COLUMN_NAME_RETYPE)));
				 hp.setIs_allowed_view(cursor.getInt(cursor.getColumnIndex(MedicalRecord.COLUMN_NAME_ISALLOWED)));
				 hp.setChat_id(cursor.getInt(cursor.getColumnIndex(MedicalRecord.COLUMN_NAME_CHATID)));
				 hp.setSuggest(cursor.getString(cursor.getColumnIndex(MedicalRecord.COLUMN_NAME_SUGGEST)));
				 lists.add(hp);
			}
			cursor.close();
		}
		return lists;
	}
	
	

}
