/*
 * Stores questions in questiontable, one row per question_id, and reads them back as Question
 * objects. InsertQues upserts: it looks up the id, then overwrites that row through UpdateQues or
 * inserts a new one. DelQues and getQuesList accept a comma-separated id string. splitIds turns
 * that string into trimmed values, and placeholders builds a matching "?,?,?" list, so each id is
 * bound as a separate query argument instead of being pasted into the SQL.
 */
package com.selnono.yisheng.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selnono.yisheng.domain.Question;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends DbOpenHelper, but all database work goes through dbHelper, the instance returned by
 * getInstance.
 */
public class QuestionTable extends DbOpenHelper {
	private DbOpenHelper dbHelper;
	public static final String TABLE_NAME = "questiontable";
	public static final String COLUMN_NAME_ID = "main_id";
	public static final String COLUMN_NAME_QUESID = "question_id";
	public static final String COLUMN_NAME_QUSTYPE = "question_type";
	public static final String COLUMN_NAME_TITLE = "title";
	public static final String COLUMN_NAME_CANDITEM = "cand_item";

	public QuestionTable(Context ctx) {
		super(ctx);
		dbHelper = DbOpenHelper.getInstance(ctx);
	}

	/**
	 * Empty, so this class defines no schema for questiontable.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
       
	}

	/**
	 * The upsert key is question_id; main_id is not written here.
	 */
	public void InsertQues(Question qus) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			ContentValues values = new ContentValues();
			values.put(COLUMN_NAME_QUESID, qus.getQuestion_id());
			values.put(COLUMN_NAME_QUSTYPE, qus.getQuestion_type());
			values.put(COLUMN_NAME_TITLE, qus.getTitle());
			values.put(COLUMN_NAME_CANDITEM, qus.getCand_item());

			Cursor cursor = db.rawQuery("select * from " + TABLE_NAME
					+ " where " + COLUMN_NAME_QUESID + "= ? ",
					new String[] { String.valueOf(qus.getQuestion_id()) });
			// If a row with this question_id already exists, all four columns are replaced;
			// otherwise a new row is inserted.
			if (cursor.moveToFirst()) {
				UpdateQues(values,qus.getQuestion_id());
			} else {
				db.insert(TABLE_NAME, null, values);
			}
			cursor.close();
		}
	}
	
	/**
	 * Rewrites every row whose question_id equals qid; columns absent from cv are left alone.
	 */
	public void UpdateQues(ContentValues cv,int qid){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.update(TABLE_NAME, cv, COLUMN_NAME_QUESID + " =? ", new String[]{String.valueOf(qid)});
		}
	}

	/**
	 * Deletes every row whose question_id is in the list; for example, "3, 5,7" binds "3", "5" and
	 * "7" against "?,?,?".
	 */
	public void DelQues(String qusids) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			String[] ids = splitIds(qusids);
			db.execSQL("delete from " + TABLE_NAME + " where "
					+ COLUMN_NAME_QUESID + " in (" + placeholders(ids.length) + ")", ids);
		}
	}

	/**
	 * Opens the writable database even though it only reads; the rows come in whatever order
	 * SQLite returns, because the query has no order by, and the order of the ids is not kept.
	 */
	public List<Question> getQuesList(String qusids) {
		List<Question> allqus = new ArrayList<Question>();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			String[] ids = splitIds(qusids);
			Cursor cursor = db.rawQuery("select  * from " + TABLE_NAME
					+ " where " + COLUMN_NAME_QUESID + " in (" + placeholders(ids.length) + ")",
					ids);
			while (cursor.moveToNext()) {
				Question question = new Question();
				// main_id is filled here as well, so returned questions carry the database row id.
				int mid = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_ID));
				int qid = cursor.getInt(cursor
						.getColumnIndex(COLUMN_NAME_QUESID));
				int qtype = cursor
						.getInt(cursor.getColumnIndex(COLUMN_NAME_QUSTYPE));
				String title = cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_TITLE));
				String itemString = cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_CANDITEM));
				question.setMain_id(mid);
				question.setQuestion_id(qid);
				question.setQuestion_type(qtype);
				question.setTitle(title);
				question.setCand_item(itemString);
				allqus.add(question);
			}
			cursor.close();
		}
		return allqus;
	}

	// Splits a comma-separated id list into values bound as query arguments
	private static String[] splitIds(String qusids) {
		// null yields zero ids and an empty placeholder list; an empty string does not, because
		// split gives one blank element.
		if (qusids == null) {
			return new String[0];
		}
		String[] ids = qusids.split(",");
		for (int i = 0; i < ids.length; i++) {
			// Trimming lets "3, 5" match the stored "5"; without it the leading space would be
			// bound as part of the value.
			ids[i] = ids[i].trim();
		}
		return ids;
	}

	/**
	 * Builds count question marks separated by commas, e.g. 3 gives "?,?,?" and 0 gives "".
	 */
	private static String placeholders(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append("?");
		}
		return sb.toString();
	}
}
