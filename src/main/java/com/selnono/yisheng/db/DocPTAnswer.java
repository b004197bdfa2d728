/*
 * Reads and writes conversation rows in the pay_answer_conversation SQLite table, mapping them to
 * and from PicAnswer objects. Every method gets its database from the helper returned by
 * DbOpenHelper.getInstance, and does nothing or returns an empty or default result when that
 * database is not open. InsertPTAnswer is an upsert keyed by chat_id that hands existing rows to
 * UpdatePTAnswer. UpdateChatStatus rewrites only the status column, getPicAnswerList lists
 * conversations newest first, and getLastTime gives a timestamp just past the newest stored row.
 */
package com.selnono.yisheng.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selnono.yisheng.domain.pictxt.PicAnswer;

import java.util.ArrayList;
import java.util.List;

public class DocPTAnswer {
    public static final String TABLE_NAME = "pay_answer_conversation";
    public static final String COLUMN_CHAT_ID = "chat_id";
    public static final String COLUMN_CREATE_TIME = "create_time";
    public static final String COLUMN_CHAT_STATUS = "chat_status";
    public static final String COLUMN_PAY_ID = "main_id";

    public static final String COLUMN_PATIENT_ID = "patient_id";
    public static final String COLUMN_DOCTOR_ID = "doctor_id";
    public static final String COLUMN_PATIENT_INFO = "patient_info";

    public static final String COLUMN_DOCTOR_INFO = "doctor_info";

    public static final String COLUMN_EXTAR = "ext_status";
    public static final String COLUMN_PRICE = "price";
    public static final String COLUMN_CHAT_TYPE = "chat_type";
    public static final String COLUMN_FREE_CASE = "free_care";
    public static final String COLUMN_SOURC_TYPE = "source_type";
    private DbOpenHelper dbHelper;

    public DocPTAnswer(Context context) {
        dbHelper = DbOpenHelper.getInstance(context);
    }

    /**
     * Upserts one conversation by chat_id. It builds the column values first, then looks for a row
     * with the same chat_id: a hit is overwritten through UpdatePTAnswer and a miss is inserted,
     * so this method never adds a second row for a chat_id it has already stored. Only the nine
     * columns put below are written, and other columns of an existing row keep their values.
     */
    public void InsertPTAnswer(PicAnswer pAnswer) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            ContentValues values = new ContentValues();
            values.put(COLUMN_CHAT_ID, pAnswer.getChat_id());
            values.put(COLUMN_PATIENT_ID, pAnswer.getPatient_id());
            values.put(COLUMN_DOCTOR_ID, pAnswer.getDoctor_id());
            values.put(COLUMN_CHAT_STATUS, pAnswer.getChat_status());
            values.put(COLUMN_FREE_CASE, pAnswer.getFree_care());

            values.put(COLUMN_PATIENT_INFO, pAnswer.getPatient_info());
            values.put(COLUMN_DOCTOR_INFO, pAnswer.getDoctor_info());
            values.put(COLUMN_PRICE, pAnswer.getPrice());
            values.put(COLUMN_CREATE_TIME, pAnswer.getCreate_time());

            Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + COLUMN_CHAT_ID + "= ? ", new String[]{String.valueOf(pAnswer.getChat_id())});
            if (cursor.moveToFirst()) {
                UpdatePTAnswer(values, pAnswer.getChat_id());
            } else {
                db.insert(TABLE_NAME, null, values);
            }
            cursor.close();
        }
    }

    /**
     * Overwrites the columns present in cv on every row whose chat_id matches; a chat_id with no
     * row changes nothing.
     */
    public void UpdatePTAnswer(ContentValues cv, int chatid) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            db.update(TABLE_NAME, cv, COLUMN_CHAT_ID + " =? ", new String[]{String.valueOf(chatid)});
        }
    }

    /**
     * Changes only chat_status and leaves every other column of the matching row as it was.
     */
    public void UpdateChatStatus(int chatstatus, int chatid) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_CHAT_STATUS,chatstatus);
        if (db.isOpen()) {
            db.update(TABLE_NAME, values, COLUMN_CHAT_ID + " =? ", new String[]{String.valueOf(chatid)});
        }
    }

    public List<PicAnswer> getPicAnswerList() {
        List<PicAnswer> listPa = new ArrayList();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db.isOpen()) {
            // Lists conversations by create_time, newest first, and skips rows whose free_care is
            // 1. A row whose free_care is NULL also fails the != 1 test in SQLite and is skipped.
            // The list is empty when the database is not open or no row qualifies.
            Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where "+COLUMN_FREE_CASE+" != 1 order by " + COLUMN_CREATE_TIME + " desc ", null);
            while (cursor.moveToNext()) {
                PicAnswer gps = new PicAnswer();
                gps.setChat_id(cursor.getInt(cursor.getColumnIndex(COLUMN_CHAT_ID)));
                gps.setPatient_id(cursor.getInt(cursor.getColumnIndex(COLUMN_PATIENT_ID)));
                gps.setDoctor_id(cursor.getInt(cursor.getColumnIndex(COLUMN_DOCTOR_ID)));
                gps.setChat_status(cursor.getInt(cursor.getColumnIndex(COLUMN_CHAT_STATUS)));

                gps.setPatient_info(cursor.getString(cursor.getColumnIndex(COLUMN_PATIENT_INFO)));
                gps.setDoctor_info(cursor.getString(cursor.getColumnIndex(COLUMN_DOCTOR_INFO)));
                gps.setCreate_time(cursor.getLong(cursor.getColumnIndex(COLUMN_CREATE_TIME)));
                gps.setPrice(cursor.getInt(cursor.getColumnIndex(COLUMN_PRICE)));
                listPa.add(gps);
            }
            cursor.close();
            return listPa;
        }
        return listPa;
    }

    /**
     * Returns the newest create_time plus one, or 1 when the table is empty or the database is not
     * open. For example, a newest create_time of 1500 yields 1501, which is strictly later than
     * any stored row.
     */
    public long getLastTime(){
        long l = 1;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db.isOpen()){
            Cursor cursor = db.rawQuery("select *  from "+TABLE_NAME+" order by "
                    + COLUMN_CREATE_TIME+" desc limit 0,1",null);
            if (cursor.moveToFirst()){
                long lasttime = cursor.getLong(cursor.getColumnIndex(COLUMN_CREATE_TIME));
                cursor.close();
                return lasttime + l;
            }
            cursor.close();
            return l;
        }
        return l;
    }
}
