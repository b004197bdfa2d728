/*
 * Stores answer records in the answertable SQLite table and reads them back as Answer objects.
 * Every method gets the database through the shared DbOpenHelper instance in dbHelper. When the
 * database is not open, a method does nothing and returns its empty or default result.
 * GetPatientid lists one Answer per distinct create_time within an issue. The patient id and
 * create_time of each entry can then be passed to getPatAnswer to fetch every row stored with that
 * exact timestamp.
 */
package com.selnono.yisheng.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selnono.yisheng.LogUtil;
import com.selnono.yisheng.domain.Answer;

import java.util.ArrayList;
import java.util.List;

public class AnswerTable extends DbOpenHelper {

	/**
	 * All reads and writes go through this shared instance, not through the helper state set up by
	 * super.
	 */
	private DbOpenHelper dbHelper;
	public static final String TABLE_NAME = "answertable";
	public static final String COLUMN_NAME_ID = "main_id";
	public static final String COLUMN_NAME_ISSUEID = "issue_id";
	public static final String COLUMN_NAME_QUESID = "question_id";
	public static final String COLUMN_NAME_PATIENTID = "patient_id";
	public static final String COLUMN_NAME_PATNAME = "user_name";
	public static final String COLUMN_NAME_ANSWER = "answer";
	public static final String COLUMN_NAME_CREATETIME = "create_time";
	public static final String COLUMN_NAME_USERTYPE = "user_type";

	public AnswerTable(Context dbhelper) {
		super(dbhelper);
		dbHelper = DbOpenHelper.getInstance(dbhelper);
	}

	/**
	 * Left empty, so this class creates no tables; answertable has to exist before any insert or
	 * query here.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	/**
	 * Writes one row from the Answer's getters. main_id is not supplied, so the table decides its
	 * value. The result of insert is discarded, so a failed insert goes unreported.
	 */
	public void InsertAnswer(Answer answer) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			ContentValues values = new ContentValues();
			values.put(COLUMN_NAME_ISSUEID, answer.getIssue_id());
			values.put(COLUMN_NAME_QUESID, answer.getQuestion_id());
			values.put(COLUMN_NAME_PATIENTID, answer.getPatient_id());
			values.put(COLUMN_NAME_ANSWER, answer.getAnswer());
			values.put(COLUMN_NAME_CREATETIME, answer.getCreate_time());
			values.put(COLUMN_NAME_PATNAME, answer.getUser_name());
			values.put(COLUMN_NAME_USERTYPE, answer.getUser_type());

			db.insert(TABLE_NAME, null, values);
		}
	}

	/**
	 * Applies cv to every row matching both the question id and the patient id, with the ids bound
	 * as strings; issue_id is not part of the match.
	 */
	public void UpdateAnswer(ContentValues cv, int qid, int pid) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.update(TABLE_NAME, cv, COLUMN_NAME_QUESID + " =? and "
					+ COLUMN_NAME_PATIENTID + "=?", new String[] {
					String.valueOf(qid), String.valueOf(pid) });
		}
	}

	/**
	 * Removes all answers of one issue and logs the count removed, which is zero when nothing
	 * matched.
	 */
	public void DelAnser(int issuid) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			int delrow = db.delete(TABLE_NAME, COLUMN_NAME_ISSUEID + " =? ",
					new String[] { String.valueOf(issuid) });
			LogUtil.i("answer del:", "del row:" + delrow);
		}
	}

	/**
	 * Finds the newest create_time by sorting in descending order and reading only the first row.
	 * It returns 1 for an empty table or a closed database and, unlike ChatPTAnswer.getLastTime,
	 * does not add 1.
	 */
	public long GetLastTime() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select *  from " + TABLE_NAME
					+ "  order by create_time desc limit 0,1", null);

			if (cursor.moveToFirst()) {
				long lasttime = cursor.getLong(cursor
						.getColumnIndex(COLUMN_NAME_CREATETIME));
				cursor.close();
				return lasttime;
			} else {
				cursor.close();
			}
		}
		return 1;
	}

	/**
	 * Requires an exact create_time match as well as the issue and patient ids. Returns an empty
	 * list, not null, when nothing matches.
	 */
	public List<Answer> getPatAnswer(int issuid, int pid, long create_time) {
		List<Answer> answers = new ArrayList<Answer>();

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select  * from " + TABLE_NAME
					+ " where issue_id=? and patient_id=? and create_time=?",
					new String[] { String.valueOf(issuid), String.valueOf(pid),
							String.valueOf(create_time) });

			while (cursor.moveToNext()) {
				Answer answer = new Answer();
				int mid = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_ID));
				int issid = cursor.getInt(cursor
						.getColumnIndex(COLUMN_NAME_ISSUEID));
				int qusid = cursor.getInt(cursor
						.getColumnIndex(COLUMN_NAME_QUESID));
				int patid = cursor.getInt(cursor
						.getColumnIndex(COLUMN_NAME_PATIENTID));
				String patname = cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_PATNAME));
				String awerString = cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_ANSWER));
				int usertype = cursor.getInt(cursor
						.getColumnIndex(COLUMN_NAME_USERTYPE));
				long ctime = cursor.getLong(cursor
						.getColumnIndex(COLUMN_NAME_CREATETIME));

				answer.setAnswer(awerString);
				answer.setCreate_time(ctime);
				answer.setIssue_id(issid);
				answer.setMain_id(mid);
				answer.setPatient_id(patid);
				answer.setQuestion_id(qusid);
				answer.setUser_name(patname);
				answer.setUser_type(usertype);

				answers.add(answer);
			}
			cursor.close();
		}
		return answers;
	}

	/**
	 * Groups by create_time and sorts newest first. With select * and GROUP BY, SQLite takes the
	 * non-grouped columns, such as question_id and answer, from one row of each group.
	 */
	public List<Answer> GetPatientid(int issuid) {
		List<Answer> answerlist = new ArrayList<Answer>();

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db
					.rawQuery(
							"select  * from "
									+ TABLE_NAME
									+ " where issue_id=? group by create_time order by create_time desc",
							new String[] { String.valueOf(issuid) });

			while (cursor.moveToNext()) {
				int patid = cursor.getInt(cursor
						.getColumnIndex(COLUMN_NAME_PATIENTID));

				Answer answer = new Answer();
				int mid = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_ID));
				int issid = cursor.getInt(cursor
						.getColumnIndex(COLUMN_NAME_ISSUEID));
				int qusid = cursor.getInt(cursor
						.getColumnIndex(COLUMN_NAME_QUESID));

				String awerString = cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_ANSWER));
				long ctime = cursor.getLong(cursor
						.getColumnIndex(COLUMN_NAME_CREATETIME));
				String patname = cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_PATNAME));
				int usertype = cursor.getInt(cursor
						.getColumnIndex(COLUMN_NAME_USERTYPE));

				answer.setAnswer(awerString);
				answer.setCreate_time(ctime);
				answer.setIssue_id(issid);
				answer.setMain_id(mid);
				answer.setPatient_id(patid);
				answer.setQuestion_id(qusid);
				answer.setUser_name(patname);
				answer.setUser_type(usertype);

				answerlist.add(answer);

			}

			cursor.close();
		}
		return answerlist;
	}
}
