/*
 * Keeps a local copy of the address book in contacts_table, keyed by the mobile_encrypt column.
 * The single and batch inserts both upsert on that key, and updateStatus and getStatus write and
 * read the user_status of one entry. The remaining readers list all entries, test for a plain
 * mobile number, or give a sync timestamp. Every method works through the shared DbOpenHelper
 * instance rather than through this object's own helper state.
 */
package com.selnono.yisheng.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selnono.yisheng.domain.ContactsEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录模块
 *
 */
public class ContactsDb extends DbOpenHelper {

	 /**
	  * Shared instance from DbOpenHelper.getInstance; getStatus and getAllContacts check it for
	  * null, while the other methods use it directly.
	  */
	 private DbOpenHelper dbHelper;
	public ContactsDb(Context context) {
		super(context);
		this.dbHelper = DbOpenHelper.getInstance(context);
	}

	public static final String TABLE_NAME = "contacts_table";
	
	public static final String COLUMN_LOGO = "logo";
	
	public static final String COLUMN_MOBILE = "mobile";

	/**
	 * The upserts, updateStatus and getStatus all match on this column rather than on the plain
	 * mobile column.
	 */
	public static final String COLUMN_MOBILE_ENCRYPT = "mobile_encrypt";
	/**用户状态*/
	public static final String COLUMN_STAUTS = "user_status";

	public static final String COLUMN_USERID = "doctor_id";
	
	public static final String COLUMN_CREATE_TIME = "create_time";
	
	
	public static final String COLUMN_NAME_LOCALID = "local_id";
	

	public void InsertContact(ContactsEntity contactsEntity){

		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()){
			
			ContentValues values = new ContentValues();
			values.put(COLUMN_MOBILE, contactsEntity.getMobile());
			values.put(COLUMN_MOBILE_ENCRYPT, contactsEntity.getMobile_md5());
			values.put(COLUMN_LOGO, contactsEntity.getLogo());
			values.put(COLUMN_STAUTS, contactsEntity.getUser_status());
			values.put(COLUMN_USERID, contactsEntity.getUser_id());
			values.put(COLUMN_CREATE_TIME, contactsEntity.getCreate_time());


			// A row with the same mobile_encrypt is overwritten column by column; otherwise a new
			// row is inserted, so calling this twice with the same value leaves one row.
			Cursor cursor = db.rawQuery("select * from " +TABLE_NAME+ " where mobile_encrypt= ? ",new String[]{String.valueOf(contactsEntity.getMobile_md5())});
			if (cursor.moveToFirst()){
				db.update(TABLE_NAME,values,COLUMN_MOBILE_ENCRYPT +" = ? "
						,new String[]{String.valueOf(contactsEntity.getMobile_md5())});
			}else {
				db.insert(TABLE_NAME, null, values);
			}
			cursor.close();
		}
	}

	/**
	 * Runs the same upsert as the single-entry method for each entry, on one database handle. Each
	 * entry is looked up and written on its own, so a later duplicate in celist overwrites an
	 * earlier one.
	 */
	public void InsertContact(List<ContactsEntity> celist){

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()){

			for (ContactsEntity contactsEntity:celist){
				ContentValues values = new ContentValues();
				values.put(COLUMN_MOBILE, contactsEntity.getMobile());
				values.put(COLUMN_MOBILE_ENCRYPT, contactsEntity.getMobile_md5());
				values.put(COLUMN_LOGO, contactsEntity.getLogo());
				values.put(COLUMN_STAUTS, contactsEntity.getUser_status());
				values.put(COLUMN_USERID, contactsEntity.getUser_id());
				values.put(COLUMN_CREATE_TIME, contactsEntity.getCreate_time());


				Cursor cursor = db.rawQuery("select * from " +TABLE_NAME+ " where mobile_encrypt= ? ",new String[]{String.valueOf(contactsEntity.getMobile_md5())});
				if (cursor.moveToFirst()){
					db.update(TABLE_NAME,values,COLUMN_MOBILE_ENCRYPT +" = ? "
							,new String[]{String.valueOf(contactsEntity.getMobile_md5())});
				}else {
					db.insert(TABLE_NAME, null, values);
				}
				cursor.close();
			}
		}
	}
	/**
	 * Changes only user_status; an md5 with no matching row is ignored and nothing is inserted.
	 */
	public void updateStatus(String md5,int status){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()){
			ContentValues values = new ContentValues();
			values.put(COLUMN_STAUTS, status);
			db.update(TABLE_NAME, values, COLUMN_MOBILE_ENCRYPT + " = ? ",new String[]{md5} );
		}
	}

	// 根据md5 获取好友状态，未找到时返回-1
	public int getStatus(String mobile_md5){
		// Returns -1 when no row matches, when the helper is null or when the database is not
		// open, so callers cannot tell these cases apart.
		int status = -1;
		if (dbHelper!=null){
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			if (db.isOpen()){
				Cursor cursor = db.rawQuery("select * from " +TABLE_NAME+ " where mobile_encrypt= ? ",new String[]{mobile_md5});
				if (cursor.moveToFirst()){
					status = cursor.getInt(cursor.getColumnIndex(COLUMN_STAUTS));
				}
				cursor.close();
			}
		}
		return  status;
	}


	/**
	 * 获取通讯录中的全部联系人
	 */
	public List<ContactsEntity> getAllContacts(){
		// Stays null unless the database opens. Callers therefore get null for a null helper or an
		// unopened database, and otherwise a list that may be empty; create_time is not read into
		// the entities.
		List<ContactsEntity>  list = null;
		if (dbHelper==null){
			return null;
		}else {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			if (db.isOpen()){
				list = new ArrayList<ContactsEntity>();
				Cursor cursor = db.rawQuery("select * from "+TABLE_NAME,null);
				while(cursor.moveToNext()){
					ContactsEntity ce = new ContactsEntity();
					ce.setLogo(cursor.getString(cursor.getColumnIndex(COLUMN_LOGO)));
					ce.setMobile(cursor.getString(cursor.getColumnIndex(COLUMN_MOBILE)));
					ce.setMobile_md5(cursor.getString(cursor.getColumnIndex(COLUMN_MOBILE_ENCRYPT)));
					ce.setUser_status(cursor.getInt(cursor.getColumnIndex(COLUMN_STAUTS)));
					ce.setUser_id(cursor.getInt(cursor.getColumnIndex(COLUMN_USERID)));
					list.add(ce);
				}
				cursor.close();
				return list;
			}
		}
		return list;
	}



	/**
	 * 查看通讯录是否包含该手机号
	 * @param mobile
	 * @return
	 */
	public boolean getContainsPhone(String mobile){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()){
			// Matches on the plain mobile column, not on mobile_encrypt; any matching row gives
			// true.
			Cursor cursor = db.rawQuery("select * from "+TABLE_NAME+" where mobile= ?",new String[]{mobile});
			if (cursor.moveToFirst()){
				cursor.close();
				return true;
			}else {
				cursor.close();
				return false;
			}
		}else {
			return false;
		}
	}

	/**
	 * Returns one more than the newest create_time in the table, or 1 when the table is empty or
	 * the database is not open. Example: a newest create_time of 2000 gives 2001.
	 */
	public long getLastUpateTime(){
		long lasttime = 1;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()){
			Cursor cursor = db.rawQuery("select *  from "+TABLE_NAME+" order by create_time desc limit 0,1",null);
			if (cursor.moveToFirst()){
				lasttime = cursor.getLong(cursor.getColumnIndex(COLUMN_CREATE_TIME));
				lasttime+=1;
				cursor.close();
			}else {
				cursor.close();
			}
		}
		return lasttime;
	}
}
