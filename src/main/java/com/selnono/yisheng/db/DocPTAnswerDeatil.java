/*
 * Stores and reads the individual messages of a conversation in the pay_answer_detail table,
 * mapping them to PicAnswerDetail objects. InsertPTDetail upserts one message by msg_id through
 * UpdatePTAnswer, updateReadStatus marks a whole conversation as read on the doctor side, and
 * hasNewAnser reports whether any such row is still unread. The two list readers return a
 * conversation's messages oldest first. getChatPTAnswerEx also passes each message whose
 * attachment text is accepted through ParseRelateFile, which fans it out into separate list
 * entries, and getLastTime yields a timestamp just past the newest message.
 */
package com.selnono.yisheng.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selnono.yisheng.domain.pictxt.PicAnswerDetail;
import com.selnono.yisheng.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class DocPTAnswerDeatil {
    public static final String TABLE_NAME = "pay_answer_detail";
    public static final String COLUMN_MSG_ID = "msg_id";
    public static final String COLUMN_CHAT_ID = "chat_id";
    public static final String COLUMN_CREATE_TIME = "create_time";
    public static final String COLUMN_DOCREAD_STATUS = "doc_read_status";
    public static final String COLUMN_PATREAD_STATUS = "pat_read_status";
    public static final String COLUMN_SOURCE_TYPE = "source_type";
    public static final String COLUMN_MESSAGE = "message";
    public static final String COLUMN_RELATEFILE = "relate_file";

    private DbOpenHelper dbHelper;

    public DocPTAnswerDeatil(Context context) {
        dbHelper = DbOpenHelper.getInstance(context);
    }

    /**
     * Upserts one message by msg_id: an existing row with that msg_id is overwritten with all
     * eight values below, otherwise a new row is inserted.
     */
    public void InsertPTDetail(PicAnswerDetail pd) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            ContentValues values = new ContentValues();
            values.put(COLUMN_MSG_ID, pd.getMsg_id());
            values.put(COLUMN_CHAT_ID, pd.getChat_id());
            values.put(COLUMN_SOURCE_TYPE, pd.getSource_type());
            values.put(COLUMN_DOCREAD_STATUS, pd.getDoc_read_status());
            values.put(COLUMN_PATREAD_STATUS, pd.getPat_read_status());

            values.put(COLUMN_MESSAGE, pd.getMessage());
            values.put(COLUMN_RELATEFILE, pd.getRelate_file());
            values.put(COLUMN_CREATE_TIME, pd.getCreate_time());

            Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + COLUMN_MSG_ID + "= ? ", new String[]{String.valueOf(pd.getMsg_id())});
            if (cursor.moveToFirst()) {
                UpdatePTAnswer(values, pd.getMsg_id());
            } else {
                db.insert(TABLE_NAME, null, values);
            }
            cursor.close();
        }
    }

    /**
     * Matches rows on msg_id rather than chat_id. Columns absent from cv stay untouched, and an
     * unknown msg_id updates nothing.
     */
    public void UpdatePTAnswer(ContentValues cv, int msgid) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            db.update(TABLE_NAME, cv, COLUMN_MSG_ID + " =? ", new String[]{String.valueOf(msgid)});
        }
    }

    /**
     * Sets doc_read_status to 1 on every message of the conversation at once, so hasNewAnser
     * returns false for it until a row with status 0 is stored again.
     */
    public void updateReadStatus(int chatid){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_DOCREAD_STATUS,1);
        if (db.isOpen()) {
            db.update(TABLE_NAME, values, COLUMN_CHAT_ID + " =? ", new String[]{String.valueOf(chatid)});
        }
    }
    /**
     * Returns the conversation's messages in ascending create_time order and leaves out rows whose
     * source_type is 10. relate_file is copied as stored, with no splitting. The list is empty
     * when the database is not open.
     */
    public List<PicAnswerDetail> getChatPTAnswer(int chatid) {
        List<PicAnswerDetail> ptaList = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + COLUMN_CHAT_ID + "=? and source_type !=10 order by " + COLUMN_CREATE_TIME, new String[]{String.valueOf(chatid)});
            while (cursor.moveToNext()) {
                PicAnswerDetail pad = new PicAnswerDetail();
                pad.setChat_id(cursor.getInt(cursor.getColumnIndex(COLUMN_CHAT_ID)));
                pad.setDoc_read_status(cursor.getInt(cursor.getColumnIndex(COLUMN_DOCREAD_STATUS)));
                pad.setPat_read_status(cursor.getInt(cursor.getColumnIndex(COLUMN_PATREAD_STATUS)));
                pad.setMessage(cursor.getString(cursor.getColumnIndex(COLUMN_MESSAGE)));
                pad.setSource_type(cursor.getInt(cursor.getColumnIndex(COLUMN_SOURCE_TYPE)));
                pad.setRelate_file(cursor.getString(cursor.getColumnIndex(COLUMN_RELATEFILE)));
                pad.setCreate_time(cursor.getLong(cursor.getColumnIndex(COLUMN_CREATE_TIME)));
                ptaList.add(pad);
            }
            cursor.close();
            return ptaList;
        }
        return ptaList;
    }

    /**
     * 读取会话消息，带附件的消息拆分成多条（文字、每张图片、名片各一条）
     *
     * @param chatid
     * @return
     */
    public List<PicAnswerDetail> getChatPTAnswerEx(int chatid) {
        List<PicAnswerDetail> ptaList = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + COLUMN_CHAT_ID + "=? and source_type !=10 order by " + COLUMN_CREATE_TIME, new String[]{String.valueOf(chatid)});
            while (cursor.moveToNext()) {
                PicAnswerDetail pad = new PicAnswerDetail();
                pad.setChat_id(cursor.getInt(cursor.getColumnIndex(COLUMN_CHAT_ID)));
                pad.setDoc_read_status(cursor.getInt(cursor.getColumnIndex(COLUMN_DOCREAD_STATUS)));
                pad.setPat_read_status(cursor.getInt(cursor.getColumnIndex(COLUMN_PATREAD_STATUS)));
                pad.setMessage(cursor.getString(cursor.getColumnIndex(COLUMN_MESSAGE)));
                pad.setSource_type(cursor.getInt(cursor.getColumnIndex(COLUMN_SOURCE_TYPE)));
                pad.setCreate_time(cursor.getLong(cursor.getColumnIndex(COLUMN_CREATE_TIME)));
                String relateString = cursor.getString(cursor.getColumnIndex(COLUMN_RELATEFILE));
                // When CommonUtils.checkNetString rejects the relate_file text, the row goes into
                // the list as a single entry; when it accepts the text, ParseRelateFile adds one
                // or more entries in its place.
                if (!CommonUtils.checkNetString(relateString)) {
                    ptaList.add(pad);
                } else {
                    ParseRelateFile(ptaList, pad, relateString);
                }
            }
            cursor.close();
            return ptaList;
        }
        return ptaList;
    }


    /**
     * Appends entries for one stored message to ptaList in a fixed order: first a text-only clone
     * when the message is non-empty, then the attachment entries, each a clone of pad with an
     * empty message. pad itself is never added, only clones. Example: message "hi" with
     * relate_file {"image":["a","b"]} yields three entries: "hi" with an empty relate_file, then
     * {"image":"a"}, then {"image":"b"}.
     */
    public void ParseRelateFile(List<PicAnswerDetail> ptaList, PicAnswerDetail pad, String relateString) {

        if (!CommonUtils.stringIsNullOrEmpty(pad.getMessage())) {
            PicAnswerDetail temp = pad.clone();
            temp.setRelate_file("");
            ptaList.add(temp);
        }

        // If the JSON has an image key, only the images are emitted and any name_card is ignored.
        // Without image, a name_card yields one entry, and any other object is passed through
        // whole as a single entry.
        if (CommonUtils.checkNetString(relateString)) {
            JSONObject relateJson = JSON.parseObject(relateString);
            if (!relateJson.containsKey("image")) {
                // A name_card value rejected by checkNetString produces no attachment entry.
                if (relateJson.containsKey("name_card")) {
                    String namecardString = relateJson.getString("name_card");
                    if (CommonUtils.checkNetString(namecardString)) {
                        PicAnswerDetail relatepd = pad.clone();
                        relatepd.setMessage("");
                        JSONObject imageJson = new JSONObject();
                        imageJson.put("name_card", namecardString);
                        relatepd.setRelate_file(imageJson.toJSONString());
                        ptaList.add(relatepd);
                    }
                } else {
                    PicAnswerDetail relatepd = pad.clone();
                    relatepd.setMessage("");
                    relatepd.setRelate_file(relateString);
                    ptaList.add(relatepd);
                }
            } else {
                String imageString = relateJson.getString("image");
                if (CommonUtils.checkNetString(imageString)) {
                    // The image value is parsed as a JSON array of strings. Each element becomes
                    // its own entry with relate_file rebuilt as a one-key object, so an array of
                    // three images gives three entries.
                    List<String> imagelist = JSON.parseArray(imageString, String.class);
                    for (String mm : imagelist) {
                        PicAnswerDetail relatepd = pad.clone();
                        relatepd.setMessage("");
                        JSONObject imageJson = new JSONObject();
                        imageJson.put("image", mm.toString());
                        relatepd.setRelate_file(imageJson.toJSONString());
                        ptaList.add(relatepd);
                    }
                }
            }
        }

    }

    /**
     * Returns true as soon as one row of this conversation has doc_read_status 0.
     */
    public boolean hasNewAnser(int chatid) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Also returns false when the database is not open.
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + COLUMN_CHAT_ID + "=? and " + COLUMN_DOCREAD_STATUS + "=0", new String[]{String.valueOf(chatid)});
            if (cursor.moveToNext()) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }

    /**
     * Returns the newest create_time across all conversations plus one, or 1 when the table is
     * empty or the database is not open. For example, a newest create_time of 2000 gives 2001.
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
