/*
 * Stores and reads rows of the "relateaction" SQLite table through a DbOpenHelper obtained from
 * getInstance, each row linking a user and an action to a related file with a status. InsertRetl
 * either inserts the entity's fields or, when the entity carries a positive main_id that already
 * exists, hands them to updateRetl. Reads select rows by action_id together with action_mainid.
 * Status is changed either for one row by main_id or for every row of a user and action. Each
 * method fetches its own database handle from the helper rather than keeping one.
 */
package com.selnono.yisheng.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;

import com.selnono.yisheng.domain.ActionRelateFileEntity;

import java.util.ArrayList;
import java.util.List;

public class DbActionRelateFile {
	private DbOpenHelper dbHelper;
	public static final String TABLE_NAME = "relateaction";
	// id
	public static final String COLUMN_NAME_ID = "main_id";
	public static final String COLUMN_ACTION_ID = "action_id";
	public static final String COLUMN_UID = "user_id";
	public static final String COLUMN_ACTION_MAINID = "action_mainid";
	public static final String COLUMN_ACTION_STATUS = "action_status";
	public static final String COLUMN_RELATEFILE= "relate_file";

	public DbActionRelateFile(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}

	public void InsertRetl(ActionRelateFileEntity actionEntity) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			ContentValues values = new ContentValues();
			values.put(COLUMN_UID, actionEntity.getUser_id());
			values.put(COLUMN_ACTION_ID, actionEntity.getAction_id());
			values.put(COLUMN_ACTION_MAINID, actionEntity.getAction_mainid());
			values.put(COLUMN_ACTION_STATUS, actionEntity.getAction_status());
			values.put(COLUMN_RELATEFILE, actionEntity.getRelate_file());
			// Only a positive id is looked up; zero or a negative id always inserts. main_id is
			// never put into values, so an inserted row does not take the entity's id.
			if (actionEntity.getMain_id() > 0) {
				Cursor cursor = db.rawQuery("select * from " + TABLE_NAME
						+ " where " + COLUMN_NAME_ID + " = ? ",
						new String[] { String.valueOf(actionEntity.getMain_id()) });
				if (cursor.getCount() > 0) { // 如果已经存在，则更新内容
					// updateRetl opens its own writable handle from the helper and matches on
					// main_id, so the same values overwrite the found row.
					updateRetl(values, actionEntity.getMain_id());
				} else {
					db.insert(TABLE_NAME, null, values);
				}
				cursor.close();
			} else {
				db.insert(TABLE_NAME, null, values);
			}
		}
		
	}

	public void updateRetl(ContentValues cv, int mid) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.update(TABLE_NAME, cv, COLUMN_NAME_ID + "= ? ",
					new String[] { String.valueOf(mid) });
		}
	}
	
	/**
	 * True when at least one row matches both ids; false when none match or the database is not
	 * open.
	 */
	public boolean haveTempRelateFile(int actionid,int action_mainid){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from " + TABLE_NAME
					+ " where " + COLUMN_ACTION_ID + "= ? and "+
					COLUMN_ACTION_MAINID + "= ?",
					new String[] {			
					String.valueOf(actionid),
					String.valueOf(action_mainid)});
			if (cursor.getCount() > 0) {
				cursor.close();
				return true;
			}
			cursor.close();
		}
		return false;
	}

	public List<ActionRelateFileEntity> getActionRelate(int actionid,int action_mainid) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Stays null when no row matches or the database is not open, so callers receive null
		// rather than an empty list.
		List<ActionRelateFileEntity> ListrelateEntity = null;
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from " + TABLE_NAME
					+ " where " + COLUMN_ACTION_ID + "= ? and "+
					COLUMN_ACTION_MAINID + "= ?",
					new String[] {			
					String.valueOf(actionid),
					String.valueOf(action_mainid)});
			if (cursor.getCount() > 0) {
				ListrelateEntity = new ArrayList<ActionRelateFileEntity>();
			}
			while (cursor.moveToNext()) {
				ActionRelateFileEntity actionEntity = new ActionRelateFileEntity();
				// user_id is not read back, so entities returned here leave it unset.
				actionEntity.setMain_id(cursor.getInt(cursor
						.getColumnIndex(COLUMN_NAME_ID)));
				actionEntity.setAction_id(cursor.getInt(cursor
						.getColumnIndex(COLUMN_ACTION_ID)));
				actionEntity.setAction_status(cursor.getInt(cursor
						.getColumnIndex(COLUMN_ACTION_STATUS)));
				actionEntity.setAction_mainid(cursor.getInt(cursor
						.getColumnIndex(COLUMN_ACTION_MAINID)));
				actionEntity.setRelate_file(cursor.getString(cursor
						.getColumnIndex(COLUMN_RELATEFILE)));
				ListrelateEntity.add(actionEntity);
			}
			cursor.close();
			return ListrelateEntity;
		}
		return ListrelateEntity;
	}

	public void deleteActionRelate(int mid) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The int id is written straight into the statement text; an id with no row deletes
		// nothing.
		db.execSQL("delete from " + TABLE_NAME + " where " + COLUMN_NAME_ID + " = " + mid);
	}

	public void setStatus(int mid, int status) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_ACTION_STATUS, status);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.update(TABLE_NAME, values, COLUMN_NAME_ID + "= ? ",
					new String[] { String.valueOf(mid) });
		}
	}
	
	/**
	 * Changes the status of every row matching both the user and the action, not just one.
	 */
	public void setStatus(int uid, int actionid, int status) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_ACTION_STATUS, status);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.update(TABLE_NAME, values, COLUMN_UID + "= ? and " + COLUMN_ACTION_ID + "= ? ",
					new String[] { String.valueOf(uid), String.valueOf(actionid) });
		}
	}
	
	public int getStatus(int uid, int actionid) {
		// -1 means no matching row or a closed database, while 0 is returned when the query
		// throws, so callers can tell these apart.
		int resatus = -1;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			try {
				Cursor cursor = db.rawQuery("select * from " + TABLE_NAME
						+ " where " + COLUMN_UID + " = " + uid + " and " + COLUMN_ACTION_ID + "= " + actionid, null);
				// Only the first matching row is read; for example, with two rows holding statuses
				// 2 and 5, the result is whichever row the query returns first.
				if (cursor.moveToNext()) {
					resatus = cursor.getInt(cursor.getColumnIndex(COLUMN_ACTION_STATUS));
				}
				cursor.close();
			} catch (SQLiteCantOpenDatabaseException e) {
				return 0;
			} catch (Exception e) {
				return 0;
			}
		}
		return resatus;
	}

}
