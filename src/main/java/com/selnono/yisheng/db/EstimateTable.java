/*
 * Keeps evaluation records in the EstimateTable SQLite table and maps them to Estimate objects.
 * The class extends DbOpenHelper and supplies an onCreate that creates the table, but every read
 * and write goes through the separate helper returned by DbOpenHelper.getInstance, not through
 * this instance. Writes are upserts keyed by esid, and reads return records newest first. The
 * no-argument getAllEstimate also looks up each record's conversation tables to fill in patient
 * details and the opening message, and getLastTime gives a timestamp just past the newest record.
 */
package com.selnono.yisheng.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selnono.yisheng.domain.Estimate;

import java.util.ArrayList;
import java.util.List;

public class EstimateTable extends DbOpenHelper {
    public static final String TABLE_NAME = "EstimateTable";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_ESID = "esid";
    public static final String COLUMN_PATIENTID = "patientid";
    public static final String COLUMN_DOCTORID = "doctorid";
    public static final String COLUMN_SERVICEID = "serviceid";
    public static final String COLUMN_ORDERID = "orderid";
    public static final String COLUMN_OVERALL = "overall";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_CREATETIME = "createtime";

    private DbOpenHelper dbHelper;

    /**
     * Both the superclass constructor and DbOpenHelper.getInstance receive context; only dbHelper
     * is used by the data methods below.
     */
    public EstimateTable(Context context) {
        super(context);
        dbHelper = DbOpenHelper.getInstance(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Creates the table if it is absent. id is an autoincrement primary key, while esid, the
        // key the upserts match on, carries no uniqueness constraint.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + COLUMN_ID + " INTEGER DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_ESID + " INTEGER, " + COLUMN_PATIENTID + " INTEGER, " + COLUMN_DOCTORID + " INTEGER, " + COLUMN_SERVICEID
                + " INTEGER, " + COLUMN_ORDERID + " INTEGER, " + COLUMN_OVERALL + " INTEGER, " + COLUMN_CONTENT + " TEXT, "
                + COLUMN_CREATETIME + " LONG" + " );");
    }

    /**
     * Upserts one estimate: a row with the same esid is overwritten through UpdateEstimeate on the
     * same database handle, otherwise a new row is inserted.
     */
    public void insertEstimeate(Estimate estimeate) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            ContentValues values = new ContentValues();
            values.put(COLUMN_ESID,estimeate.getEstimate_id());
            values.put(COLUMN_PATIENTID,estimeate.getPatient_id());
            values.put(COLUMN_DOCTORID,estimeate.getDoctor_id());
            values.put(COLUMN_SERVICEID,estimeate.getService_id());
            values.put(COLUMN_ORDERID,estimeate.getOrder_id());
            values.put(COLUMN_OVERALL,estimeate.getOverall());
            values.put(COLUMN_CONTENT, estimeate.getContent());
            values.put(COLUMN_CREATETIME, estimeate.getCreate_time());

            Cursor cursor = db.rawQuery("select * from "+TABLE_NAME+" where "+COLUMN_ESID+"= ? ",new String[]{String.valueOf(estimeate.getEstimate_id())});
            if(cursor.moveToFirst()){
                UpdateEstimeate(db,values,estimeate.getEstimate_id());
            }else{
                db.insert(TABLE_NAME,null,values);
            }
            cursor.close();
        }
    }

    /**
     * Upserts each element in list order, with one lookup and one write per element. If two
     * elements share an esid, the first inserts the row and the second overwrites it. An empty
     * list writes nothing.
     */
    public void insertEstimeate(List<Estimate> ListEstimeate) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            for (Estimate estimeate : ListEstimeate) {
                ContentValues values = new ContentValues();
                values.put(COLUMN_ESID,estimeate.getEstimate_id());
                values.put(COLUMN_PATIENTID,estimeate.getPatient_id());
                values.put(COLUMN_DOCTORID,estimeate.getDoctor_id());
                values.put(COLUMN_SERVICEID,estimeate.getService_id());
                values.put(COLUMN_ORDERID,estimeate.getOrder_id());
                values.put(COLUMN_OVERALL,estimeate.getOverall());
                values.put(COLUMN_CONTENT, estimeate.getContent());
                values.put(COLUMN_CREATETIME, estimeate.getCreate_time());
                Cursor cursor = db.rawQuery("select * from "+TABLE_NAME+" where "+COLUMN_ESID+"= ? ",new String[]{String.valueOf(estimeate.getEstimate_id())});
                if(cursor.moveToFirst()){
                    UpdateEstimeate(db,values,estimeate.getEstimate_id());
                }else{
                    db.insert(TABLE_NAME,null,values);
                }
                cursor.close();
            }
        }
    }

    /**
     * A positive type_id restricts the result to rows whose serviceid equals it, and zero or a
     * negative value returns all rows. Either way, rows come newest createtime first, and the list
     * is empty when the database is not open.
     */
    public List<Estimate> getAllEstimate(int type_id) {
        List<Estimate> listEsa = new ArrayList();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db.isOpen()) {
            Cursor cursor;
            if (type_id > 0)
                cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + COLUMN_SERVICEID + " = " + type_id + " order by " + COLUMN_CREATETIME + " desc ", null);
            else
                cursor = db.rawQuery("select * from " + TABLE_NAME + " order by " + COLUMN_CREATETIME + " desc ", null);
            while (cursor.moveToNext()) {
                Estimate estimate = new Estimate();
                estimate.setOrder_id(cursor.getInt(cursor.getColumnIndex(COLUMN_ORDERID)));
                estimate.setPatient_id(cursor.getInt(cursor.getColumnIndex(COLUMN_PATIENTID)));
                estimate.setDoctor_id(cursor.getInt(cursor.getColumnIndex(COLUMN_DOCTORID)));
                estimate.setService_id(cursor.getInt(cursor.getColumnIndex(COLUMN_SERVICEID)));
                estimate.setOverall(cursor.getInt(cursor.getColumnIndex(COLUMN_OVERALL)));
                estimate.setContent(cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT)));
                estimate.setCreate_time(cursor.getLong(cursor.getColumnIndex(COLUMN_CREATETIME)));
                listEsa.add(estimate);
            }
            cursor.close();
            return listEsa;
        }
        return listEsa;
    }


    /**
     * Returns enriched estimates, newest first, keeping only those for which a conversation lookup
     * leaves patient_info non-null.
     */
    public List<Estimate> getAllEstimate() {
        List<Estimate> listEsa = new ArrayList();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + "  order by " + COLUMN_CREATETIME + " desc ", null);
            while (cursor.moveToNext()) {
                Estimate estimate = new Estimate();
                estimate.setOrder_id(cursor.getInt(cursor.getColumnIndex(COLUMN_ORDERID)));
                estimate.setPatient_id(cursor.getInt(cursor.getColumnIndex(COLUMN_PATIENTID)));
                estimate.setDoctor_id(cursor.getInt(cursor.getColumnIndex(COLUMN_DOCTORID)));
                estimate.setService_id(cursor.getInt(cursor.getColumnIndex(COLUMN_SERVICEID)));
                estimate.setOverall(cursor.getInt(cursor.getColumnIndex(COLUMN_OVERALL)));
                estimate.setContent(cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT)));
                estimate.setCreate_time(cursor.getLong(cursor.getColumnIndex(COLUMN_CREATETIME)));
                // For service_id 1, the record's order_id is used as a chat_id into
                // pay_answer_conversation and pay_answer_detail. The implicit inner join with
                // order by d.create_time limit 1 picks the earliest message as the problem text.
                // Example: order_id 42 reads conversation 42 and its oldest detail row. A
                // conversation with no detail rows yields no join row, so nothing is filled in.
                if (estimate.getService_id() == 1){
                    Cursor r = db.rawQuery("select c.patient_info,c.chat_status,d.message from pay_answer_conversation as c,"
                            + "pay_answer_detail as d where c.chat_id="
                            + estimate.getOrder_id() + " and d.chat_id = " + estimate.getOrder_id() + " order by d.create_time limit 1 ", null);
                    if (r.moveToFirst()){
                        estimate.setChat_status(r.getInt(r.getColumnIndex("chat_status")));
                        estimate.setPatient_info(r.getString(r.getColumnIndex("patient_info")));
                        estimate.setProblem(r.getString(r.getColumnIndex("message")));
                    }
                    r.close();
                }

                else if (estimate.getService_id() == 3){
                    Cursor r = db.rawQuery("select c.patient_info,c.chat_status,d.message from chat_answer as c,"
                            + "chat_answer_detail as d where c.chat_id="
                            + estimate.getOrder_id() + " and d.chat_id = " + estimate.getOrder_id() + " order by d.create_time limit 1 ", null);
                    if (r.moveToFirst()){
                        estimate.setChat_status(r.getInt(r.getColumnIndex("chat_status")));
                        estimate.setPatient_info(r.getString(r.getColumnIndex("patient_info")));
                        estimate.setProblem(r.getString(r.getColumnIndex("message")));
                    }
                    r.close();
                }
                // An estimate whose patient_info is still null after the lookups is not returned.
                // A null problem is replaced by an empty string, so every returned estimate
                // carries non-null problem text.
                if (estimate.getPatient_info() != null){
                    if (estimate.getProblem()==null){
                        estimate.setProblem("");
                    }
                    listEsa.add(estimate);
                }
            }
            cursor.close();
            return listEsa;
        }
        return listEsa;
    }

    /**
     * Returns the newest row matching both serviceid and orderid, or null when none matches or the
     * database is not open. If several rows match, only the first in descending createtime order
     * is read.
     */
    public Estimate getEstimate(int orderid, int type_id) {
        Estimate estimate = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + COLUMN_SERVICEID + " = " + type_id + " and "+ COLUMN_ORDERID +" = " + orderid+ " order by " + COLUMN_CREATETIME + " desc ", null);
            if (cursor.moveToFirst()) {
                estimate = new Estimate();
                estimate.setOrder_id(cursor.getInt(cursor.getColumnIndex(COLUMN_ORDERID)));
                estimate.setPatient_id(cursor.getInt(cursor.getColumnIndex(COLUMN_PATIENTID)));
                estimate.setDoctor_id(cursor.getInt(cursor.getColumnIndex(COLUMN_DOCTORID)));
                estimate.setService_id(cursor.getInt(cursor.getColumnIndex(COLUMN_SERVICEID)));
                estimate.setOverall(cursor.getInt(cursor.getColumnIndex(COLUMN_OVERALL)));
                estimate.setContent(cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT)));
                estimate.setCreate_time(cursor.getLong(cursor.getColumnIndex(COLUMN_CREATETIME)));
            }
            cursor.close();
        }
        return estimate;
    }

    /**
     * Package-private. It takes the caller's open database rather than fetching its own, and
     * overwrites every row with the given esid.
     */
    void UpdateEstimeate(SQLiteDatabase db, ContentValues values,int esid){
        db.update(TABLE_NAME,values,COLUMN_ESID+ " =? ",new String[]{String.valueOf(esid)});
    }

    /**
     * Returns the newest createtime plus one, or 1 when the table is empty or the database is not
     * open. For example, a newest createtime of 7000 gives 7001.
     */
    public long getLastTime(){
        long l = 1;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db.isOpen()){
            Cursor cursor = db.rawQuery("select *  from "+TABLE_NAME+" order by "
                    + COLUMN_CREATETIME+" desc limit 0,1",null);
            if (cursor.moveToFirst()){
                long lasttime = cursor.getLong(cursor.getColumnIndex(COLUMN_CREATETIME));
                cursor.close();
                return lasttime + l;
            }
            cursor.close();
            return l;
        }
        return l;
    }
}
