/*
 * Stores BlogBean articles in the doctor_blog table through the shared DbOpenHelper and reads them
 * back. Writes look up blog_id first so each article keeps a single row. Reads build BlogBean
 * objects newest first, and getLastTime gives the newest create_time, or 0, as a point to sync
 * from. Each method returns without touching the table when the database it gets is not open.
 */
package com.selnono.yisheng.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selnono.yisheng.net.bean.BlogBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for the doctor_blog table, one row per article keyed by blog_id.
 */
public class DocBlog {
	public static final String TABLE_NAME = "doctor_blog";
	public static final String COLUMN_BLOG_ID = "blog_id";
	public static final String COLUMN_DOC_ID = "doc_id";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_DEPARTMENT = "department";
	public static final String COLUMN_TITLE = "article_title";
	public static final String COLUMN_FRONT_COVER = "front_cover";
	public static final String COLUMN_SUMMARY = "article_summary";
	public static final String COLUMN_CONTENT = "article_content";
	public static final String COLUMN_PERMISSION = "permission";
	/**
	 * The like count is stored in a column named "list_count", not "like_count"; queries must use
	 * this constant.
	 */
	public static final String COLUMN_LIKE_COUNT = "list_count";
	public static final String COLUMN_LIKE_SELECTED = "like_selected";
	public static final String COLUMN_CREATE_TIME = "create_time";

	/**
	 * Obtained through DbOpenHelper.getInstance in the constructor, so database access goes
	 * through that helper.
	 */
	private DbOpenHelper dbHelper;

	public DocBlog(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}

	/**
	 * Upsert keyed on blog_id: a stored article is overwritten, otherwise a row is added.
	 */
	public void InsertBlog(BlogBean bean) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			ContentValues values = new ContentValues();
			values.put(COLUMN_BLOG_ID, bean.getArticle_id());
			values.put(COLUMN_DOC_ID, bean.getDoctor_id());
			values.put(COLUMN_NAME, bean.getName());
			values.put(COLUMN_DEPARTMENT, bean.getDepartment());
			values.put(COLUMN_TITLE, bean.getArticle_title());
			values.put(COLUMN_FRONT_COVER, bean.getFront_cover());
			values.put(COLUMN_SUMMARY, bean.getArticle_summary());
			values.put(COLUMN_CONTENT, bean.getArticle_content());
			values.put(COLUMN_PERMISSION, bean.getPermission());
			values.put(COLUMN_LIKE_COUNT, bean.getLike_count());
			values.put(COLUMN_LIKE_SELECTED, bean.getLike_selected());
			values.put(COLUMN_CREATE_TIME, bean.getCreate_time());
			// The same argument array serves the lookup and the update, both matching on blog_id.
			String[] args = new String[]{String.valueOf(bean.getArticle_id())};
			Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + COLUMN_BLOG_ID + " = ? ", args);
			// A row found means the article is overwritten; otherwise a new row is inserted. The
			// cursor is closed in both cases.
			if (cursor.moveToFirst()) {
				db.update(TABLE_NAME, values, COLUMN_BLOG_ID + " = ? ", args);
			} else {
				db.insert(TABLE_NAME, null, values);
			}
			cursor.close();
		}
	}

	/**
	 * All stored articles, newest first; an empty list when none or the database is not open.
	 */
	public List<BlogBean> GetAllBlog() {
		List<BlogBean> list = new ArrayList<BlogBean>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			// Sorting create_time descending puts the newest article first.
			Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " order by " + COLUMN_CREATE_TIME + " desc", null);
			while (cursor.moveToNext()) {
				BlogBean bb = new BlogBean();
				// Columns are looked up by name, so the table's column order does not affect this
				// mapping.
				bb.setArticle_id(cursor.getInt(cursor.getColumnIndex(COLUMN_BLOG_ID)));
				bb.setDoctor_id(cursor.getInt(cursor.getColumnIndex(COLUMN_DOC_ID)));
				bb.setName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
				bb.setDepartment(cursor.getString(cursor.getColumnIndex(COLUMN_DEPARTMENT)));
				bb.setArticle_title(cursor.getString(cursor.getColumnIndex(COLUMN_TITLE)));
				bb.setFront_cover(cursor.getString(cursor.getColumnIndex(COLUMN_FRONT_COVER)));
				bb.setArticle_summary(cursor.getString(cursor.getColumnIndex(COLUMN_SUMMARY)));
				bb.setArticle_content(cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT)));
				bb.setPermission(cursor.getString(cursor.getColumnIndex(COLUMN_PERMISSION)));
				bb.setLike_count(cursor.getInt(cursor.getColumnIndex(COLUMN_LIKE_COUNT)));
				bb.setLike_selected(cursor.getInt(cursor.getColumnIndex(COLUMN_LIKE_SELECTED)));
				bb.setCreate_time(cursor.getLong(cursor.getColumnIndex(COLUMN_CREATE_TIME)));
				list.add(bb);
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * Newest create_time stored, or 0 when there is none.
	 */
	public long getLastTime() {
		// Stays 0 both when the table is empty and when the database is not open, so callers
		// cannot tell these apart.
		long last = 0;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			// "limit 0,1" skips no rows and takes one, so only the newest row is read.
			Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " order by " + COLUMN_CREATE_TIME + " desc limit 0,1", null);
			if (cursor.moveToFirst()) {
				last = cursor.getLong(cursor.getColumnIndex(COLUMN_CREATE_TIME));
			}
			cursor.close();
		}
		return last;
	}

	/**
	 * Stores this user's like state (1 liked, 0 not) and the new like count of one article.
	 */
	public void setLikeClicked(int blog_id, int doc_id, boolean selected, int count) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			ContentValues values = new ContentValues();
			// The boolean is stored as 1 or 0, which GetAllBlog reads back as an int.
			values.put(COLUMN_LIKE_SELECTED, selected ? 1 : 0);
			values.put(COLUMN_LIKE_COUNT, count);
			// Both blog_id and doc_id must match; if the stored doc_id differs, no row changes and
			// nothing is inserted.
			db.update(TABLE_NAME, values, COLUMN_BLOG_ID + " = ? and " + COLUMN_DOC_ID + " = ? ",
					new String[]{String.valueOf(blog_id), String.valueOf(doc_id)});
		}
	}
}
