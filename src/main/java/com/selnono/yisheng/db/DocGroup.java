package com.selnono.yisheng.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.selnono.yisheng.domain.ClientPerson;
import com.selnono.yisheng.domain.DocPerson;
import com.selnono.yisheng.domain.MDGroups;
import com.selnono.yisheng.net.bean.group.GroupSyncBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for the doctor_group table: the owner's named groups (friend_id 0) and one row per
 * patient or colleague relation, keyed by the server's main_id.
 */
public class DocGroup {
	public static final String TABLE_NAME = "doctor_group";
	public static final String COLUMN_MAIN_ID = "main_id";
	public static final String COLUMN_OWNER_ID = "owner_id";
	public static final String COLUMN_FRIEND_ID = "friend_id";
	public static final String COLUMN_TYPE_ID = "type_id";
	public static final String COLUMN_GROUP_NAME = "group_name";
	public static final String COLUMN_RELATE_FILE = "relate_file";
	public static final String COLUMN_STATUS = "status";
	public static final String COLUMN_USER_TAG = "user_tag";
	public static final String COLUMN_DESC = "desc";
	public static final String COLUMN_SF_PRICE = "sf_price";
	public static final String COLUMN_USER_TAG_IMG = "user_tag_img";
	public static final String COLUMN_UNREAD_MSG = "unread_msg";
	public static final String COLUMN_MSG_TIME = "msg_time";
	public static final String COLUMN_CREATE_TIME = "create_time";

	private DbOpenHelper dbHelper;

	public DocGroup(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}

	/**
	 * Upsert keyed on main_id. Returns 0 when a new row was inserted, -1 when an existing row was
	 * overwritten, and 1 when the database is not open and nothing was written. unread_msg and
	 * msg_time are not touched.
	 */
	public int InsertGroup(GroupSyncBean bean) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (!db.isOpen()) {
			return 1;
		}
		ContentValues values = new ContentValues();
		values.put(COLUMN_MAIN_ID, bean.getMain_id());
		values.put(COLUMN_OWNER_ID, bean.getOwner_id());
		values.put(COLUMN_FRIEND_ID, bean.getFriend_id());
		values.put(COLUMN_TYPE_ID, bean.getType_id());
		values.put(COLUMN_GROUP_NAME, bean.getGroup_name());
		values.put(COLUMN_RELATE_FILE, bean.getRelate_file());
		values.put(COLUMN_STATUS, bean.getStatus());
		values.put(COLUMN_USER_TAG, bean.getUser_tag());
		values.put(COLUMN_DESC, bean.getDesc());
		values.put(COLUMN_SF_PRICE, bean.getSf_price());
		values.put(COLUMN_USER_TAG_IMG, bean.getUser_tag_img());
		values.put(COLUMN_CREATE_TIME, bean.getCreate_time());
		String[] args = new String[]{String.valueOf(bean.getMain_id())};
		Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + COLUMN_MAIN_ID + " = ? ", args);
		boolean exists = cursor.moveToFirst();
		cursor.close();
		if (exists) {
			db.update(TABLE_NAME, values, COLUMN_MAIN_ID + " = ? ", args);
			return -1;
		}
		db.insert(TABLE_NAME, null, values);
		return 0;
	}

	/**
	 * Same upsert for a relation made on this device, with no tag, description or price.
	 */
	public void InsertGroup(int main_id, int owner_id, int friend_id, int type_id, String group_name,
			String relate_file, long create_time, int status) {
		GroupSyncBean bean = new GroupSyncBean();
		bean.setMain_id(main_id);
		bean.setOwner_id(owner_id);
		bean.setFriend_id(friend_id);
		bean.setType_id(type_id);
		bean.setGroup_name(group_name);
		bean.setRelate_file(relate_file);
		bean.setCreate_time(create_time);
		bean.setStatus(status);
		InsertGroup(bean);
	}

	/**
	 * Every stored row as MDGroups, in insertion order. A relation row whose relate_file is empty
	 * or shorter than 3 characters is left out, as the sync tasks leave it out of memory: types 1
	 * and 3 carry a ClientPerson, type 2 a DocPerson.
	 */
	public List<MDGroups> getAllGroup() {
		List<MDGroups> list = new ArrayList<MDGroups>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (!db.isOpen()) {
			return list;
		}
		Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " order by client_id", null);
		while (cursor.moveToNext()) {
			MDGroups group = new MDGroups();
			group.main_id = cursor.getInt(cursor.getColumnIndex(COLUMN_MAIN_ID));
			group.friend_id = cursor.getInt(cursor.getColumnIndex(COLUMN_FRIEND_ID));
			group.type_id = cursor.getInt(cursor.getColumnIndex(COLUMN_TYPE_ID));
			group.status = cursor.getInt(cursor.getColumnIndex(COLUMN_STATUS));
			group.groudp_name = cursor.getString(cursor.getColumnIndex(COLUMN_GROUP_NAME));
			group.relate_file = cursor.getString(cursor.getColumnIndex(COLUMN_RELATE_FILE));
			group.usertag = cursor.getString(cursor.getColumnIndex(COLUMN_USER_TAG));
			group.usertag_img = cursor.getString(cursor.getColumnIndex(COLUMN_USER_TAG_IMG));
			group.sfprice = cursor.getInt(cursor.getColumnIndex(COLUMN_SF_PRICE));
			group.unread_msg = cursor.getInt(cursor.getColumnIndex(COLUMN_UNREAD_MSG));
			group.msg_time = cursor.getLong(cursor.getColumnIndex(COLUMN_MSG_TIME));
			if (group.friend_id != 0) {
				if (group.relate_file == null || group.relate_file.length() < 3) {
					continue;
				}
				if (group.type_id == 1 || group.type_id == 3) {
					group.clientPersion = JSON.parseObject(group.relate_file, ClientPerson.class);
					group.clientPersion.usertag = group.usertag;
					if (group.type_id == 3) {
						group.clientPersion.createtime = cursor.getLong(cursor.getColumnIndex(COLUMN_CREATE_TIME));
					}
				} else if (group.type_id == 2) {
					group.docPerson = JSON.parseObject(group.relate_file, DocPerson.class);
				}
			}
			list.add(group);
		}
		cursor.close();
		return list;
	}

	public void UpdateFirendState(int friend_id, int type_id, int status) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_STATUS, status);
		update(values, COLUMN_FRIEND_ID + " = ? and " + COLUMN_TYPE_ID + " = ? ",
				new String[]{String.valueOf(friend_id), String.valueOf(type_id)});
	}

	public void UpdateReMarks(String tag, int friend_id, int type_id, int owner_id) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_USER_TAG, tag);
		updateFriend(values, friend_id, type_id, owner_id);
	}

	public void UpdateDesc(String desc, int friend_id, int type_id, int owner_id) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_DESC, desc);
		updateFriend(values, friend_id, type_id, owner_id);
	}

	/**
	 * Tag text, description and the tag images' md5 list (JSON text) together.
	 */
	public void UpdateExtarInfo(String tag, String desc, String tagimg, int friend_id, int type_id, int owner_id) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_USER_TAG, tag);
		values.put(COLUMN_DESC, desc);
		values.put(COLUMN_USER_TAG_IMG, tagimg);
		updateFriend(values, friend_id, type_id, owner_id);
	}

	/**
	 * The stored description, or null when there is none.
	 */
	public String getDesc(int friend_id, int type_id, int owner_id) {
		String desc = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + COLUMN_FRIEND_ID + " = ? and "
					+ COLUMN_TYPE_ID + " = ? and " + COLUMN_OWNER_ID + " = ? ",
					new String[]{String.valueOf(friend_id), String.valueOf(type_id), String.valueOf(owner_id)});
			if (cursor.moveToFirst()) {
				desc = cursor.getString(cursor.getColumnIndex(COLUMN_DESC));
			}
			cursor.close();
		}
		return desc;
	}

	/**
	 * Follow-up price of one patient (type 1).
	 */
	public void updateClientUserPrice(int price, int friend_id, int owner_id) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_SF_PRICE, price);
		updateFriend(values, friend_id, 1, owner_id);
	}

	/**
	 * Moves one relation row into the named group.
	 */
	public void updateGroupName(int main_id, String group_name) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_GROUP_NAME, group_name);
		update(values, COLUMN_MAIN_ID + " = ? ", new String[]{String.valueOf(main_id)});
	}

	/**
	 * Renames a group: every row of the owner and type under oldname gets newname. With isDelete
	 * the group's own row (friend_id 0) is deleted first, so only its members move to newname.
	 */
	public void updateGroupName(String oldname, String newname, int owner_id, int type_id, boolean isDelete) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (!db.isOpen()) {
			return;
		}
		String where = COLUMN_GROUP_NAME + " = ? and " + COLUMN_OWNER_ID + " = ? and " + COLUMN_TYPE_ID + " = ? ";
		String[] args = new String[]{oldname, String.valueOf(owner_id), String.valueOf(type_id)};
		if (isDelete) {
			db.delete(TABLE_NAME, where + "and " + COLUMN_FRIEND_ID + " = 0 ", args);
		}
		ContentValues values = new ContentValues();
		values.put(COLUMN_GROUP_NAME, newname);
		db.update(TABLE_NAME, values, where, args);
	}

	public void updateUnreadMsg(int main_id, int unread_msg, long msg_time) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_UNREAD_MSG, unread_msg);
		values.put(COLUMN_MSG_TIME, msg_time);
		update(values, COLUMN_MAIN_ID + " = ? ", new String[]{String.valueOf(main_id)});
	}

	/**
	 * Newest create_time in the table, or 1 when the table is empty or the database is not open.
	 */
	public long getLastTime() {
		long last = 1;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " order by " + COLUMN_CREATE_TIME + " desc limit 0,1", null);
			if (cursor.moveToFirst()) {
				last = cursor.getLong(cursor.getColumnIndex(COLUMN_CREATE_TIME));
			}
			cursor.close();
		}
		return last;
	}

	private void updateFriend(ContentValues values, int friend_id, int type_id, int owner_id) {
		update(values, COLUMN_FRIEND_ID + " = ? and " + COLUMN_TYPE_ID + " = ? and " + COLUMN_OWNER_ID + " = ? ",
				new String[]{String.valueOf(friend_id), String.valueOf(type_id), String.valueOf(owner_id)});
	}

	private void update(ContentValues values, String where, String[] args) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.update(TABLE_NAME, values, where, args);
		}
	}
}
