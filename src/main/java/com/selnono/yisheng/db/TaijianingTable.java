/*
 * Stores weight-range rows in the taijianing table, each keyed by main_id and holding a min and
 * max weight plus three float values for before, middle and later surgery. InsertMebs upserts a
 * row using the caller-supplied main_id. getWeightMebs finds a row whose inclusive range contains
 * a given weight. getAllList returns every row ordered by main_id, and getHaveData reports whether
 * the table holds any row at all. All access goes through the helper from getInstance held in
 * dbHelper.
 */
package com.selnono.yisheng.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selnono.yisheng.utils.xlttools.mg_mebs;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends DbOpenHelper, but every query runs through dbHelper, not through this object.
 */
public class TaijianingTable extends DbOpenHelper {

	public static final String TABLE_NAME = "taijianing";
	public static final String COLUMN_NAME_ID = "main_id";
	public static final String COLUMN_NAME_MINWEIGHT = "min_weight";
	public static final String COLUMN_NAME_MAXWIGHT = "max_weight";
	public static final String COLUMN_NAME_BEFORE_SURGERY = "before_surgery";
	public static final String COLUMN_NAME_MIDDLE_SURGERY = "middle_surgery";
	public static final String COLUMN_NAME_LATER_SURGERY = "later_surgery";
	private DbOpenHelper dbHelper;

	public TaijianingTable(Context context) {
		super(context);
		dbHelper = DbOpenHelper.getInstance(context);
	}

	/**
	 * Upserts one range row. Unlike the other tables here, main_id comes from the caller and is
	 * both written and used as the lookup key, so calling this again with the same main_id
	 * replaces the stored range.
	 */
	public void InsertMebs(mg_mebs mebs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			ContentValues values = new ContentValues();
			values.put(COLUMN_NAME_ID, mebs.main_id);
			values.put(COLUMN_NAME_MINWEIGHT, mebs.min_weight);
			values.put(COLUMN_NAME_MAXWIGHT, mebs.max_weight);
			values.put(COLUMN_NAME_BEFORE_SURGERY, mebs.before_surgery);
			values.put(COLUMN_NAME_MIDDLE_SURGERY, mebs.middle_surgery);
			values.put(COLUMN_NAME_LATER_SURGERY, mebs.later_surgery);

			Cursor cursor = db.rawQuery("select * from " + TABLE_NAME
					+ " where " + COLUMN_NAME_ID + "= ? ",
					new String[] { String.valueOf(mebs.main_id) });
			if (cursor.moveToFirst()) {
				// Replaces all six columns, main_id included, with the same value it matched on.
				db.update(TABLE_NAME, values, COLUMN_NAME_ID + " = ? ",
						new String[] { String.valueOf(mebs.main_id) });
			} else {
				db.insert(TABLE_NAME, null, values);
			}
			cursor.close();
		}
	}

	/**
	 * Returns null when no range contains weight or the database is not open. Bounds are
	 * inclusive, so with ranges 0–10 and 10–20 a weight of 10 matches both. The first row returned
	 * wins, and since there is no order by, which row that is is not fixed.
	 */
	public mg_mebs getWeightMebs(float weight) {
		mg_mebs mebs = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from " + TABLE_NAME
					+ " where " + COLUMN_NAME_MINWEIGHT + " <=? and "
					+ COLUMN_NAME_MAXWIGHT + " >=? ",
					new String[] { String.valueOf(weight),
							String.valueOf(weight) });
			// The while combined with break behaves like an if: at most one row is read.
			while (cursor.moveToFirst()) {
				// Only the three surgery values are filled; main_id, min_weight and max_weight
				// stay at their defaults in the returned object.
				mebs = new mg_mebs();
				mebs.before_surgery = cursor.getFloat(cursor
						.getColumnIndex(COLUMN_NAME_BEFORE_SURGERY));
				mebs.middle_surgery = cursor.getFloat(cursor
						.getColumnIndex(COLUMN_NAME_MIDDLE_SURGERY));
				mebs.later_surgery = cursor.getFloat(cursor
						.getColumnIndex(COLUMN_NAME_LATER_SURGERY));
				break;
			}
			cursor.close();
		}
		return mebs;
	}

	/**
	 * Returns a fully filled object for each row in main_id order; an empty table or a closed
	 * database gives an empty list, not null.
	 */
	public List<mg_mebs> getAllList() {
		List<mg_mebs> mebs = new ArrayList<mg_mebs>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from " + TABLE_NAME
					+ " order by " + COLUMN_NAME_ID, null);
			while (cursor.moveToNext()) {
				mg_mebs mg=new mg_mebs();
				mg.main_id=cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_ID));
				mg.min_weight=cursor.getFloat(cursor.getColumnIndex(COLUMN_NAME_MINWEIGHT));
				mg.max_weight=cursor.getFloat(cursor.getColumnIndex(COLUMN_NAME_MAXWIGHT));
				mg.before_surgery=cursor.getFloat(cursor.getColumnIndex(COLUMN_NAME_BEFORE_SURGERY));
				mg.middle_surgery=cursor.getFloat(cursor.getColumnIndex(COLUMN_NAME_MIDDLE_SURGERY));
				mg.later_surgery=cursor.getFloat(cursor.getColumnIndex(COLUMN_NAME_LATER_SURGERY));
				mebs.add(mg);
			}
			cursor.close();
		}
		return mebs;
	}

	/**
	 * Reports whether at least one row exists, stopping at the first row found; a closed database
	 * reports false.
	 */
	public boolean getHaveData() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		boolean haveData = false;
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from " + TABLE_NAME
					+ " order by " + COLUMN_NAME_ID, null);
			while (cursor.moveToNext()) {
				haveData=true;
				break;
			}
			cursor.close();
		}
		return haveData;
	}
}
