/*
 * Opens one SQLite database file per user id and defines its schema as CREATE TABLE IF NOT EXISTS
 * statements held in string constants. getInstance hands out a shared helper whose file name is
 * fixed from Config.APP_USERID when it is built. closeDB closes that database and clears the
 * shared helper, so the next getInstance call builds one for whichever user id is current then.
 * onCreate runs the table statements on a new file, while onUpgrade re-runs create statements and
 * then adds columns step by step according to the old version, with most ALTERs guarded by
 * checkColumnExist.
 */
package com.selnono.yisheng.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selnono.yisheng.Config;
import com.selnono.yisheng.LogUtil;
import com.selnono.yisheng.MDApplication;

public class DbOpenHelper extends SQLiteOpenHelper {

	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored version as
	 * oldVersion; the highest bound checked there is 12, so a file stored at 12 gets only the
	 * doctor_group message columns.
	 */
	private static final int DATABASE_VERSION = 13;

	/**
	 * Shared helper that stays bound to the file name chosen when it was built, until closeDB sets
	 * it back to null.
	 */
	private static DbOpenHelper instance;

	/**
	 * Builds the helper on the first call only, passing the application context so the static
	 * reference does not keep a shorter-lived context alive.
	 */
	public static DbOpenHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DbOpenHelper(context.getApplicationContext());
		}
		return instance;
	}

	public DbOpenHelper(final Context context) {
		// The file name is computed once per helper here, so a later change to Config.APP_USERID
		// has no effect on this instance.
		super(context, getUserDatabaseName(), null, DATABASE_VERSION);
	}

	/**
	 * Builds the per-user file name; for example a user id of 1024 gives "1024md_.db".
	 */
	private static String getUserDatabaseName() {
		LogUtil.i("getdataid",Config.APP_USERID+"");
		// An id of 0 is treated as not yet set and is replaced by the application's last login id,
		// which is written back into Config so later calls reuse it.
		if(Config.APP_USERID==0){
			Config.APP_USERID = MDApplication.getInstance().getLastLoinID();
		}
		return Config.APP_USERID + "md_.db";
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// onCreate runs only when the file does not exist yet, so each table gets its full current
		// column list here and none of the ALTER steps in onUpgrade are needed.
		db.execSQL(INIVTE_MESSAGE_TABLE_CREATE);
		db.execSQL(DOC_BLOG_TABLE);
		db.execSQL(DOC_Group_TABLE);
		db.execSQL(PAY_ANSWER);
		db.execSQL(PAY_ANSWER_DEATIL);		
		db.execSQL(ActionRelateFile);
		
		db.execSQL(SUIFANG_ANSWER);
		db.execSQL(SUIFANG_ANSWER_DEATIL);		
		db.execSQL(Taijianing);
		db.execSQL(ContactsTable);
		db.execSQL(CLIENT_MedicalRecord_TABLE);
		db.execSQL(EstimeateTable);
		db.execSQL(QaTable);
		db.execSQL(QaDetailTable);
		db.execSQL(ISSUE_TABLE);
		db.execSQL(QUESTION_TABLE);
		db.execSQL(ANSWER_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// These create statements run first on every upgrade so that a table missing from an older
		// file is made with all current columns; the checkColumnExist guards further down then
		// find those columns present and skip their ALTERs.
		db.execSQL(QaTable);
		db.execSQL(QaDetailTable);
		db.execSQL(SUIFANG_ANSWER);
		db.execSQL(SUIFANG_ANSWER_DEATIL);
		db.execSQL(ActionRelateFile);
		db.execSQL(PAY_ANSWER);
		db.execSQL(PAY_ANSWER_DEATIL);
		db.execSQL(Taijianing);
		db.execSQL(ContactsTable);
		// Each block runs for every old version at or below its bound, so blocks add up; for
		// example oldVersion 9 skips the blocks up to 8 and runs the ones for 9, 10 and 12.
		if (oldVersion <=3) {
			db.execSQL("ALTER TABLE answertable ADD COLUMN user_name TEXT");
			db.execSQL("ALTER TABLE answertable ADD COLUMN user_type INTEGER");
		}
		if (oldVersion <=4) {
			// For files at version 4 or below doctor_group is dropped and rebuilt, which discards
			// its rows but gives it every current column.
			db.execSQL("DROP TABLE IF EXISTS doctor_group");
			db.execSQL(DOC_Group_TABLE);
		}
		if (oldVersion <= 5) {
			// pay_answer_conversation may have just been created with price by PAY_ANSWER above,
			// so the column is added only when missing; under INTEGER affinity SQLite stores the
			// quoted '-1' default as the integer -1.
			if (!checkColumnExist(db, "pay_answer_conversation", "price")) {
				db.execSQL("ALTER TABLE pay_answer_conversation ADD COLUMN price INTEGER DEFAULT '-1' ");
			}
			if (!checkColumnExist(db, "doctor_group", "desc")) {
				db.execSQL("ALTER TABLE doctor_group ADD COLUMN desc TEXT");
			}
		}
		if (oldVersion <=6) {
			if (!checkColumnExist(db, "doctor_group", "sf_price")) {
				db.execSQL("ALTER TABLE doctor_group ADD COLUMN sf_price INTEGER DEFAULT '-1' ");
			}
		}
		// Versions 8 and below get these columns here; doctor_group for 4 and below was rebuilt
		// above, so its check skips the ALTER.
		if (oldVersion <=8) {
			// 表结构变化
			if (!checkColumnExist(db, "chat_answer", "chat_type")) {
				db.execSQL("ALTER TABLE chat_answer ADD COLUMN chat_type INTEGER DEFAULT '1' ");
			}

			if (!checkColumnExist(db, "pay_answer_conversation", "chat_type")) {
				db.execSQL("ALTER TABLE pay_answer_conversation ADD COLUMN chat_type INTEGER DEFAULT '2' ");
			}

			if (!checkColumnExist(db, "doctor_group", "user_tag_img")) {
				db.execSQL("ALTER TABLE doctor_group ADD COLUMN user_tag_img TEXT ");
			}
		}
		// These two tables must exist before the version 10 block below, which adds chat_id and
		// suggest to medialrecord.
		db.execSQL(CLIENT_MedicalRecord_TABLE);
		db.execSQL(EstimeateTable);
		if (oldVersion <=9) {
			if (!checkColumnExist(db, "chat_answer", "source_type")) {
				db.execSQL("ALTER TABLE chat_answer ADD COLUMN source_type INTEGER DEFAULT '0' ");
			}
			if (!checkColumnExist(db, "pay_answer_conversation", "source_type")) {
				db.execSQL("ALTER TABLE pay_answer_conversation ADD COLUMN source_type INTEGER DEFAULT '0' ");
			}
		}
		if (oldVersion <=10) {
			if (!checkColumnExist(db, "chat_answer", "ext_status")) {
				db.execSQL("ALTER TABLE chat_answer ADD COLUMN ext_status INTEGER DEFAULT '0' ");
			}
			if (!checkColumnExist(db, "chat_answer", "stage")) {
				db.execSQL("ALTER TABLE chat_answer ADD COLUMN stage INTEGER DEFAULT '1' ");
			}			
			if (!checkColumnExist(db, "pay_answer_conversation", "ext_status")) {
				db.execSQL("ALTER TABLE pay_answer_conversation ADD COLUMN ext_status INTEGER DEFAULT '0' ");
			}			

			if (!checkColumnExist(db, "medialrecord", "chat_id")) {
				db.execSQL("ALTER TABLE medialrecord ADD COLUMN chat_id INTEGER DEFAULT '0' ");
			}	
			
			if (!checkColumnExist(db, "medialrecord", "suggest")) {
				db.execSQL("ALTER TABLE medialrecord ADD COLUMN suggest TEXT ");
			}	
			
		}
		
		// A file stored at version 11 or 12 reaches only this block and the create statements at
		// the top of onUpgrade.
		if (oldVersion<=12) {
			// a recreated doctor_group table already has these columns
			if (!checkColumnExist(db, "doctor_group", "unread_msg")) {
				db.execSQL("ALTER TABLE doctor_group ADD COLUMN unread_msg INTEGER DEFAULT '0' ");
			}
			if (!checkColumnExist(db, "doctor_group", "msg_time")) {
				db.execSQL("ALTER TABLE doctor_group ADD COLUMN msg_time LONG DEFAULT '0' ");
			}
		}
	}
	/**
	 * Acts on the static instance rather than on the object it is called through, so the next
	 * getInstance call re-reads Config.APP_USERID and opens that user's file.
	 */
	public void closeDB(){
		if(instance!=null){
			try {
			// getWritableDatabase opens the file, running onCreate or onUpgrade first if needed,
			// and the returned handle is closed; a failure is only printed and the instance is
			// cleared either way.
			SQLiteDatabase db = instance.getWritableDatabase();
			db.close();
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
			instance = null;
		}
	}
	/**
	 * 检测数据库表中是否存在字段
	 */
	private boolean checkColumnExist(SQLiteDatabase db, String tableName, String columnName) {
		// A failed query, such as one on a table that does not exist, leaves result false, so
		// callers treat the column as missing and run their ALTER.
		boolean result = false;
		Cursor cursor = null;
		try {
			// LIMIT 0 reads no rows, but the cursor still carries the table's column names, which
			// is all getColumnIndex needs; it returns -1 for a name that is absent.
			cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
			result = cursor != null && cursor.getColumnIndex(columnName) != -1;
		} catch (Exception e) {
			// a failed query counts as a missing column
		} finally {
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
	}

	/** medical record表字段 */
	private static final String CLIENT_MedicalRecord_TABLE = "CREATE TABLE IF NOT EXISTS medialrecord (main_id INTEGER  DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT, server_id INTEGER, user_id INTEGER, department TEXT, diagnose TEXT, doctor_name TEXT, hospital_name TEXT, self_description TEXT, status INTEGER, relate_file TEXT, upload_time LONG, create_time LONG , patient_id INTEGER, doctor_id INTEGER, medical_record_type TEXT, is_allowed_view INTEGER, chat_id INTEGER, suggest TEXT );";

	/** pay answer conversation表字段 */
	protected static final String PAY_ANSWER = "CREATE TABLE IF NOT EXISTS pay_answer_conversation (main_id INTEGER  DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT, chat_id INTEGER, patient_id INTEGER, doctor_id INTEGER, chat_status INTEGER, free_care INTEGER, patient_info TEXT, doctor_info TEXT, price INTEGER DEFAULT '-1', chat_type INTEGER DEFAULT '2', source_type INTEGER DEFAULT '0', ext_status INTEGER DEFAULT '0', create_time LONG );";
	/**
	 * pay_answer_detail and chat_answer_detail share one column layout and no ALTER step touches
	 * either, so adding a column to an existing file needs a new onUpgrade step and a higher
	 * DATABASE_VERSION, because IF NOT EXISTS leaves an existing table unchanged.
	 */
	protected static final String PAY_ANSWER_DEATIL = "CREATE TABLE IF NOT EXISTS pay_answer_detail (msg_id INTEGER DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT, chat_id INTEGER, source_type INTEGER, doc_read_status INTEGER, pat_read_status INTEGER, message TEXT, relate_file TEXT, create_time LONG );";	
	
	/** relate action表字段 */
	protected static final String ActionRelateFile = "CREATE TABLE IF NOT EXISTS relateaction (main_id INTEGER DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT, user_id INTEGER, action_id INTEGER, action_mainid INTEGER, action_status INTEGER, relate_file TEXT );";
	
	
	
	/** chat answer表字段 */
	protected static final String SUIFANG_ANSWER = "CREATE TABLE IF NOT EXISTS chat_answer (main_id INTEGER  DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT, chat_id INTEGER, patient_id INTEGER, doctor_id INTEGER, chat_status INTEGER, free_care INTEGER, patient_info TEXT, doctor_info TEXT, price INTEGER DEFAULT '-1', chat_type INTEGER DEFAULT '1', source_type INTEGER DEFAULT '0', ext_status INTEGER DEFAULT '0', stage INTEGER DEFAULT '1', create_time LONG );";
	
	protected static final String SUIFANG_ANSWER_DEATIL = "CREATE TABLE IF NOT EXISTS chat_answer_detail (msg_id INTEGER DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT, chat_id INTEGER, source_type INTEGER, doc_read_status INTEGER, pat_read_status INTEGER, message TEXT, relate_file TEXT, create_time LONG );";		
	
	/**
	 * taijianing declares no primary key, so rows with the same main_id can sit side by side.
	 */
	protected static final String Taijianing = "CREATE TABLE IF NOT EXISTS taijianing (main_id INTEGER , min_weight FLOAT, max_weight FLOAT, before_surgery FLOAT, middle_surgery FLOAT, later_surgery FLOAT );";	
	
	/**
	 * This and the next three statements are instance fields; they are read only inside onCreate
	 * and onUpgrade, which run after construction, so they are set by then.
	 */
	protected final String ContactsTable = "CREATE TABLE IF NOT EXISTS contacts_table (local_id INTEGER DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT, logo TEXT, mobile TEXT, mobile_encrypt TEXT, user_status INTEGER, doctor_id INTEGER, create_time LONG );";

	/**
	 * onUpgrade re-runs this statement on every upgrade, but on an existing file EstimateTable
	 * keeps its old columns, so a new column needs a guarded ALTER as well.
	 */
	public final String EstimeateTable = "CREATE TABLE IF NOT EXISTS EstimateTable (id INTEGER DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT, esid INTEGER, patientid INTEGER, doctorid INTEGER, serviceid INTEGER, orderid INTEGER, overall INTEGER, content TEXT, createtime LONG );";

	/**
	 * qachat_table and its detail table are created at the start of every upgrade, and no ALTER
	 * step changes them.
	 */
	public final String QaTable = "CREATE TABLE IF NOT EXISTS qachat_table (main_id INTEGER DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT, chat_id INTEGER, patient_id INTEGER, sex TEXT, age TEXT, logo TEXT, price INTEGER, stage INTEGER, message TEXT, relatefile TEXT, ext_message TEXT, answer_count INTEGER, create_time LONG, update_time LONG, bestprice INTEGER );";

	public final String QaDetailTable = "CREATE TABLE IF NOT EXISTS qachatdetail_table (main_id INTEGER DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT, chat_id INTEGER, msg_id INTEGER, patient_id INTEGER, msg_type INTEGER, message TEXT, relatefile TEXT, doc_read_status INTEGER, pat_read_status INTEGER, create_time LONG );";

	/** 问卷、问题、答案表字段 (IssueTable, QuestionTable, AnswerTable) */
	protected static final String ISSUE_TABLE = "CREATE TABLE IF NOT EXISTS issuetable (main_id INTEGER DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT, issue_id INTEGER, doctor_id INTEGER, title TEXT, description TEXT, question_id TEXT, status INTEGER, create_time INTEGER);";

	protected static final String QUESTION_TABLE = "CREATE TABLE IF NOT EXISTS questiontable (main_id INTEGER DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT, question_id INTEGER, question_type INTEGER, title TEXT, cand_item TEXT);";

	/**
	 * answertable already lists user_name and user_type, the two columns the version 3 step adds
	 * by ALTER to older files.
	 */
	protected static final String ANSWER_TABLE = "CREATE TABLE IF NOT EXISTS answertable (main_id INTEGER DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT, issue_id INTEGER, question_id INTEGER, patient_id INTEGER, user_name TEXT, answer TEXT, create_time INTEGER, user_type INTEGER);";

	/** doc blog表字段 */
	private final String DOC_BLOG_TABLE = "CREATE TABLE IF NOT EXISTS doctor_blog (main_id INTEGER  DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT, blog_id INTEGER, doc_id INTEGER, name TEXT, department TEXT, article_title TEXT, front_cover TEXT, article_summary TEXT, article_content TEXT, permission INTEGER, list_count INTEGER, like_selected INTEGER DEFAULT 0, create_time LONG );";	
	
	/** doctor group表字段 */
	private static final String DOC_Group_TABLE = "CREATE TABLE IF NOT EXISTS doctor_group (client_id INTEGER  DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT, main_id INTEGER, owner_id INTEGER, friend_id INTEGER, type_id INTEGER, group_name TEXT, relate_file TEXT, status INTEGER, user_tag TEXT, desc TEXT, sf_price INTEGER DEFAULT '-1', user_tag_img TEXT, unread_msg INTEGER, msg_time LONG, create_time LONG );";	
	
	/** 邀请消息表字段 */
	private final String INIVTE_MESSAGE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS new_friends_msgs (id INTEGER PRIMARY KEY AUTOINCREMENT, send_id TEXT, reason TEXT, status INTEGER, recive_id TEXT, type INTEGER, relatefile TEXT, create_time TEXT); ";

}
