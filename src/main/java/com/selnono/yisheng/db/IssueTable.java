/*
 * Caches follow-up issues in issuetable, with one row per issue_id. InsertIssue upserts by
 * issue_id through UpdateIssue, and DelIssue removes rows by the same key. GetLastTime reports the
 * newest create_time, or 1 when there are no rows. GetAllIssue returns every row except those with
 * status 2, highest main_id first. All work runs through the shared instance from
 * DbOpenHelper.getInstance rather than through this subclass.
 */
package com.selnono.yisheng.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selnono.yisheng.domain.Issue;

import java.util.ArrayList;
import java.util.List;

/**
 * 随访问题的表
 * 
 *
 */
public class IssueTable extends DbOpenHelper {
	public static final String TABLE_NAME = "issuetable";

	public static final String COLUMN_NAME_ID = "main_id";
	public static final String COLUMN_NAME_ISSUEID="issue_id";
	public static final String COLUMN_NAME_DOCTORID="doctor_id";
    public static final String COLUMN_NAME_TITLE="title";
    public static final String COLUMN_NAME_DES="description";
    public static final String COLUMN_NAME_QUESID="question_id";
    public static final String COLUMN_NAME_STATUS="status";
    public static final String COLUMN_NAME_CREATETIME="create_time";
	/**
	 * Shared helper used for every query; it is obtained in the constructor after the superclass
	 * is built.
	 */
	private DbOpenHelper dbHelper;
	
	public IssueTable(Context context) {
		super(context);
		dbHelper = DbOpenHelper.getInstance(context);
	}

	/**
	 * Creates nothing, so issuetable has to exist already in the database opened by the shared
	 * helper.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}
	
	public void InsertIssue(Issue qisue){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if(db.isOpen()){
			ContentValues value = new ContentValues();
			value.put(IssueTable.COLUMN_NAME_ISSUEID, qisue.getIssue_id());
			value.put(IssueTable.COLUMN_NAME_DOCTORID, qisue.getDoctor_id());
			value.put(IssueTable.COLUMN_NAME_TITLE, qisue.getTitle());
			value.put(IssueTable.COLUMN_NAME_DES, qisue.getDescription());
			value.put(IssueTable.COLUMN_NAME_QUESID, qisue.getQuestion_id());
			value.put(IssueTable.COLUMN_NAME_STATUS, qisue.getStatus());
			value.put(IssueTable.COLUMN_NAME_CREATETIME,qisue.getCreate_time());
			// This lookup by issue_id decides between update and insert, keeping a single row per
			// issue id. For example, issue 15 received twice is inserted once and then updated.
			Cursor cursor = db.rawQuery("select * from "+IssueTable.TABLE_NAME+" where "+IssueTable.COLUMN_NAME_ISSUEID+"= ? ", new String[]{String.valueOf(qisue.getIssue_id())});
			 if(cursor.moveToFirst()){
				   UpdateIssue(value, qisue.getIssue_id());
			   }else{
			   db.insert(IssueTable.TABLE_NAME, null, value);
			   }
			   cursor.close();
		}
	}
	
	
	/**
	 * Updates every row with the given issue_id; columns missing from cv keep their stored values.
	 */
	public void UpdateIssue(ContentValues cv,int issueid){
		SQLiteDatabase db=dbHelper.getWritableDatabase();
		if(db.isOpen()){
			db.update(IssueTable.TABLE_NAME,cv, IssueTable.COLUMN_NAME_ISSUEID+" =? ", new String[]{String.valueOf(issueid)});
		}
	}
	
	/**
	 * Deletes by issue_id, the id carried by the Issue object, not by the local main_id.
	 */
	public void DelIssue(int issueid){
		SQLiteDatabase db=dbHelper.getWritableDatabase();
		if(db.isOpen()){
			db.delete(IssueTable.TABLE_NAME, IssueTable.COLUMN_NAME_ISSUEID+" =? ", new String[]{String.valueOf(issueid)});
		}
	}
	
	public long GetLastTime(){
		SQLiteDatabase db=dbHelper.getReadableDatabase();
		if(db.isOpen()){
			 // Reads only the row with the largest create_time (offset 0, one row).
			 Cursor cursor=db.rawQuery("select *  from "+IssueTable.TABLE_NAME+"  order by "+IssueTable.COLUMN_NAME_CREATETIME +" desc limit 0,1", null);
			   if(cursor.moveToFirst()){
				  long lasttime= cursor.getLong(cursor.getColumnIndex(IssueTable.COLUMN_NAME_CREATETIME));
				  cursor.close();
				  return lasttime;
			   }
			   cursor.close();
		}
		
		// Returned when the table is empty or the database is not open, so callers receive 1
		// rather than 0.
		return 1;
	}

	public List<Issue> GetAllIssue(){
		List<Issue> allIssues=new ArrayList<Issue>();
		SQLiteDatabase db=dbHelper.getWritableDatabase();
		if(db.isOpen()){
			// List order follows main_id descending, not create_time.
			Cursor cursor=db.rawQuery("select  * from "+IssueTable.TABLE_NAME+" order by "+IssueTable.COLUMN_NAME_ID+" desc", null);
			while (cursor.moveToNext()) {
				Issue issue=new Issue();
				int mid=cursor.getInt(cursor.getColumnIndex(IssueTable.COLUMN_NAME_ID));
				int status=cursor.getInt(cursor.getColumnIndex(IssueTable.COLUMN_NAME_STATUS));
				// Status is read early so that rows with status 2 are skipped before their other
				// columns are read; the Issue already created for such a row is discarded.
				if(status==2){
					continue;
				}
				int sid=cursor.getInt(cursor.getColumnIndex(IssueTable.COLUMN_NAME_ISSUEID));
				int did=cursor.getInt(cursor.getColumnIndex(IssueTable.COLUMN_NAME_DOCTORID));
				String title=cursor.getString(cursor.getColumnIndex(IssueTable.COLUMN_NAME_TITLE));
				String des=cursor.getString(cursor.getColumnIndex(IssueTable.COLUMN_NAME_DES));
				// question_id is read as a String, while issue_id and doctor_id are read as ints.
				String quesidString=cursor.getString(cursor.getColumnIndex(IssueTable.COLUMN_NAME_QUESID));
				long ctime=cursor.getLong(cursor.getColumnIndex(IssueTable.COLUMN_NAME_CREATETIME));
				issue.setMain_id(mid);
				issue.setStatus(status);
				issue.setIssue_id(sid);
				issue.setDoctor_id(did);
				issue.setTitle(title);
				issue.setQuestion_id(quesidString);
				issue.setDescription(des);
				issue.setCreate_time(ctime);
				allIssues.add(issue);
			}
			  cursor.close();
		}
		return allIssues;
	}
}
