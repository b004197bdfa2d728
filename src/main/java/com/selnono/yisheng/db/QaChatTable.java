/*
 * Keeps help-chat summaries in the qachat_table SQLite table, one row per chat_id, and converts
 * them to and from HelpMsg objects. InsertHelp is an upsert: it checks whether the chat_id exists,
 * then calls UpdateQa to overwrite that row or inserts a new one. Two readers rebuild HelpMsg
 * lists. getMyHelpList reads the table alone, ordered by the chat's create time. getMyHelpListEx
 * joins the detail table so chats are ordered by their latest detail activity and carry a read
 * status. getLastTime gives a time just past the newest stored update time.
 */
package com.selnono.yisheng.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selnono.yisheng.ui.helpcenter.HelpMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends DbOpenHelper, but every query goes through the helper returned by getInstance and kept
 * in dbHelper, not through this object itself.
 */
public class QaChatTable extends DbOpenHelper {

	public static final String TABLE_NAME = "qachat_table";
	public static final String COLUMN_ID = "main_id";
	public static final String COLUMN_CHAT_ID = "chat_id";
	public static final String COLUMN_PATIENT_ID = "patient_id";
	public static final String COLUMN_SEX = "sex";
	public static final String COLUMN_AGE = "age";
	public static final String COLUMN_LOGO = "logo";
	public static final String COLUMN_STAGE = "stage";
	public static final String COLUMN_MESSAGE = "message";
	public static final String COLUMN_RELATEFILE = "relatefile";
	public static final String COLUMN_EXTMESSAGE = "ext_message";
	public static final String COLUMN_PRICE = "price";
	public static final String COLUMN_BESTPRICE = "bestprice";
	public static final String COLUMN_UPDATE_TIME = "update_time";
	public static final String COLUMN_CREATE_TIME = "create_time";
	public static final String COLUMN_ANSWER_COUNT = "answer_count";
	private DbOpenHelper dbHelper;

	public QaChatTable(Context ctx) {
		super(ctx);
		dbHelper = DbOpenHelper.getInstance(ctx);
	}

	/**
	 * Empty, so no schema for qachat_table is created here; the table has to exist already in the
	 * database that dbHelper opens.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	/**
	 * Upserts one chat summary keyed by chat_id; main_id is never written here, and the existence
	 * check and the write run as separate statements.
	 */
	public void InsertHelp(HelpMsg message) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			ContentValues values = new ContentValues();
			values.put(COLUMN_CHAT_ID, message.getChat_id());
			values.put(COLUMN_PATIENT_ID, message.getPatient_id());
			values.put(COLUMN_SEX, message.getSex());
			values.put(COLUMN_AGE, message.getAge());
			values.put(COLUMN_LOGO, message.getLogo());
			values.put(COLUMN_PRICE, message.getPrice());
			values.put(COLUMN_STAGE, message.getStage());
			values.put(COLUMN_MESSAGE, message.getMessage());
			values.put(COLUMN_RELATEFILE, message.getRelate_file());
			values.put(COLUMN_EXTMESSAGE, message.getExt_message());
			values.put(COLUMN_ANSWER_COUNT, message.getAnswer_count());
			values.put(COLUMN_UPDATE_TIME, message.getUpdate_time());
			values.put(COLUMN_CREATE_TIME, message.getCreate_time());
			// bestprice holds the message's r_price, and both list readers map it back with
			// setR_price.
			values.put(COLUMN_BESTPRICE, message.getR_price());

			// Only whether a matching row exists matters; none of this cursor's columns are read.
			Cursor cursor = db.rawQuery("select * from " + TABLE_NAME
					+ " where " + COLUMN_CHAT_ID + "= ? ",
					new String[] { String.valueOf(message.getChat_id()) });
			if (cursor.moveToFirst()) {
				// For an existing row, every column put above, create_time included, is
				// overwritten with the incoming values.
				UpdateQa(values, message.getChat_id());
			} else {
				db.insert(TABLE_NAME, null, values);
			}
			// Closed on both branches; if the database is not open, the whole block is skipped and
			// nothing is written.
			cursor.close();
		}
	}

	/**
	 * Applies cv to every row whose chat_id equals chatid; columns missing from cv keep their
	 * values, and zero matching rows is a silent no-op.
	 */
	public void UpdateQa(ContentValues cv, int chatid) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.update(TABLE_NAME, cv, COLUMN_CHAT_ID + " =? ",
					new String[] { String.valueOf(chatid) });
		}
	}

	/**
	 * Lists all stored chats with the newest create_time first; returns null, not an empty list,
	 * when the table is empty or the database is not open, so callers must null-check.
	 */
	public List<HelpMsg> getMyHelpList() {
		List<HelpMsg> listMsg = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from " + TABLE_NAME
					+ " order by " + COLUMN_CREATE_TIME + " desc ", null);
			while (cursor.moveToNext()) {
				// The list is created lazily on the first row, which is why the empty case yields
				// null.
				if (listMsg == null) {
					listMsg = new ArrayList<HelpMsg>();
				}
				HelpMsg msg = new HelpMsg();
				// answer_count and update_time are stored by InsertHelp but not read back into the
				// message here.
				msg.setChat_id(cursor.getInt(cursor
						.getColumnIndex(COLUMN_CHAT_ID)));
				msg.setPatient_id(cursor.getInt(cursor
						.getColumnIndex(COLUMN_PATIENT_ID)));
				msg.setStage(cursor.getInt(cursor.getColumnIndex(COLUMN_STAGE)));
				msg.setAge(cursor.getString(cursor.getColumnIndex(COLUMN_AGE)));
				msg.setSex(cursor.getString(cursor.getColumnIndex(COLUMN_SEX)));
				msg.setLogo(cursor.getString(cursor.getColumnIndex(COLUMN_LOGO)));
				msg.setMessage(cursor.getString(cursor
						.getColumnIndex(COLUMN_MESSAGE)));
				msg.setCreate_time(cursor.getLong(cursor
						.getColumnIndex(COLUMN_CREATE_TIME)));
				msg.setExt_message(cursor.getString(cursor
						.getColumnIndex(COLUMN_EXTMESSAGE)));
				msg.setPrice(cursor.getInt(cursor.getColumnIndex(COLUMN_PRICE)));
				msg.setR_price(cursor.getInt(cursor.getColumnIndex(COLUMN_BESTPRICE)));
				msg.setRelate_file(cursor.getString(cursor
						.getColumnIndex(COLUMN_RELATEFILE)));
				listMsg.add(msg);
			}
			cursor.close();
		}
		return listMsg;
	}

	/**
	 * Lists only chats with at least one row in qachatdetail_table, because the comma join is an
	 * inner join; returns an empty list rather than null when nothing matches.
	 */
	public List<HelpMsg> getMyHelpListEx() {
		List<HelpMsg> listMsg = new ArrayList<HelpMsg>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			// Grouping by chat_id with MAX(d.create_time) makes SQLite take doc_read_status from
			// each chat's newest detail row. Groups are sorted by that newest detail time, so the
			// chat with the freshest detail comes first. The d_create_time alias is never read.
			Cursor cursor = db
					.rawQuery(
							"select c.*,d.doc_read_status,MAX(d.create_time) AS d_create_time from qachat_table as c, qachatdetail_table as d where c.chat_id = d.chat_id group by d.chat_id order by d.create_time desc",
							null);
			while (cursor.moveToNext()) {
				HelpMsg msg = new HelpMsg();
				msg.setChat_id(cursor.getInt(cursor
						.getColumnIndex(COLUMN_CHAT_ID)));
				msg.setPatient_id(cursor.getInt(cursor
						.getColumnIndex(COLUMN_PATIENT_ID)));
				msg.setStage(cursor.getInt(cursor.getColumnIndex(COLUMN_STAGE)));
				msg.setAge(cursor.getString(cursor.getColumnIndex(COLUMN_AGE)));
				msg.setSex(cursor.getString(cursor.getColumnIndex(COLUMN_SEX)));
				msg.setLogo(cursor.getString(cursor.getColumnIndex(COLUMN_LOGO)));
				msg.setMessage(cursor.getString(cursor
						.getColumnIndex(COLUMN_MESSAGE)));
				// create_time here is the chat row's own column from c.*, not the detail time.
				msg.setCreate_time(cursor.getLong(cursor
						.getColumnIndex(COLUMN_CREATE_TIME)));
				msg.setExt_message(cursor.getString(cursor
						.getColumnIndex(COLUMN_EXTMESSAGE)));
				msg.setPrice(cursor.getInt(cursor.getColumnIndex(COLUMN_PRICE)));
				msg.setR_price(cursor.getInt(cursor.getColumnIndex(COLUMN_BESTPRICE)));
				msg.setRelate_file(cursor.getString(cursor
						.getColumnIndex(COLUMN_RELATEFILE)));
				// This is the only field getMyHelpList does not fill, and it comes from the joined
				// detail row.
				msg.setDoc_read_status(cursor.getInt(cursor.getColumnIndex(QaChatDetailTable.COLUMN_DOCREAD_STATUS)));
				listMsg.add(msg);
			}
			cursor.close();
		}
		return listMsg;
	}

	/**
	 * Returns one past the newest update_time; for example, a newest value of 1000 yields 1001. An
	 * empty table or a closed database yields 1.
	 */
	public long getLastTime() {
		long findtime = 1;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			// limit 0,1 keeps only the first row of the descending order, which is the row with
			// the largest update_time.
			Cursor cursor = db.rawQuery("select *  from " + TABLE_NAME
					+ " order by " + COLUMN_UPDATE_TIME
					+ " desc limit 0,1", null);
			if (cursor.moveToFirst()) {
				long lasttime = cursor.getLong(cursor
						.getColumnIndex(COLUMN_UPDATE_TIME));
				findtime = lasttime + 1;
				cursor.close();
			} else {
				cursor.close();
			}
		}
		return findtime;
	}

}
