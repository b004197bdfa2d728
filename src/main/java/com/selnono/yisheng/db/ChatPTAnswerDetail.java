/*
 * Stores and reads the replies of picture-and-text chats in the chat_answer_detail table, through
 * the shared DbOpenHelper instance obtained in the constructor. Writes are upserts keyed by
 * msg_id, and read status is changed per chat. The readers select the rows of one chat whose
 * source_type is 1, 2 or 4, in ascending create_time order. The two Ex readers pass rows that have
 * attachments through ParseRelateFile, which turns one row into a text entry plus one entry per
 * image or name card, so a list can hold more entries than rows. getLastTime and hasNewAnser give
 * a sync timestamp and an unread flag over the same table.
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

/**
 * 图文会话获取回复
 *
 */
public class ChatPTAnswerDetail {

    public ChatPTAnswerDetail(Context context){
        dbHelper = DbOpenHelper.getInstance(context);
    }

    /**
     * Shared helper from DbOpenHelper.getInstance; every method opens its database through it, and
     * the methods close only their cursors, never the database.
     */
    private DbOpenHelper dbHelper;


    /**
     * The query methods look columns up by these names, so they must match the table's schema;
     * getColumnIndex returns -1 for a name that is not in the result.
     */
    public static final String TABLE_NAME = "chat_answer_detail";
    public static final String COLUMN_MSG_ID = "msg_id";
    public static final String COLUMN_CHAT_ID = "chat_id";
    public static final String COLUMN_SOURCE_TYPE = "source_type";
    public static final String COLUMN_DOCREAD_STATUS = "doc_read_status";
    public static final String COLUMN_PATREAD_STATUS = "pat_read_status";
    public static final String COLUMN_MESSAGE = "message";
    public static final String COLUMN_RELATEFILE = "relate_file";
    public static final String COLUMN_CREATE_TIME = "create_time";


    /**
     * 插入一条图文会话详情，如果数据已经存在则进行更新
     * @param pd
     */
    public void InsertPTDetail(PicAnswerDetail pd){

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen() ){

            ContentValues values = new ContentValues();
            values.put(COLUMN_MSG_ID, pd.getMsg_id());
            values.put(COLUMN_CHAT_ID, pd.getChat_id());
            values.put(COLUMN_SOURCE_TYPE,pd.getSource_type());
            values.put(COLUMN_DOCREAD_STATUS,pd.getDoc_read_status());
            values.put(COLUMN_PATREAD_STATUS,pd.getPat_read_status());
            values.put(COLUMN_MESSAGE,pd.getMessage());
            values.put(COLUMN_RELATEFILE,pd.getRelate_file());
            values.put(COLUMN_CREATE_TIME,pd.getCreate_time());

            // The existence check on msg_id decides between update and insert, so a message saved
            // twice keeps one row, with all columns overwritten by the newer values.
            Cursor cursor = db.rawQuery("select * from " +TABLE_NAME+ " where msg_id= ? ",new String[]{String.valueOf(pd.getMsg_id())});
            if (cursor.moveToFirst()){
                // Passes the same values to UpdatePTAnswer, which rewrites every column of the
                // matching row, msg_id included.
                UpdatePTAnswer(values ,pd.getMsg_id());
            }else {
                db.insert(TABLE_NAME, null, values);
            }
            cursor.close();
        }
    }


    /**
     * Overwrites the columns present in cv on every row whose msg_id equals msgid; when no row
     * matches, nothing is written, so a row that must be created has to go through InsertPTDetail.
     */
    public void UpdatePTAnswer(ContentValues cv , int msgid){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()){
            db.update(TABLE_NAME,cv,COLUMN_MSG_ID +" =? ",new String[]{String.valueOf(msgid)});
        }
    }

    /**
     * 将某个会话的全部回复设置为医生已读
     * @param chatid
     */
    public void updateReadStatus(int chatid){
        // Sets doc_read_status to 1 on every reply of the chat, whatever its source_type, so
        // hasNewAnser returns false for that chat until a row with status 0 is stored again.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_DOCREAD_STATUS,1);

        if (db.isOpen()){
            db.update(TABLE_NAME,values,COLUMN_CHAT_ID +" =? ",new String[]{String.valueOf(chatid)});
        }
    }

    /**
     * 通过chat_id 获取所有图文会话的回复内容
     * @param chatid
     * @return
     */
    public List<PicAnswerDetail> getChatPTAnswer(int chatid){

        List<PicAnswerDetail> ptaList = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()){
            // Only source_type 1, 2 and 4 are returned, oldest first; rows of other source types
            // are left out. An unopened database yields an empty list rather than null.
            Cursor cursor = db.rawQuery("select * from " +TABLE_NAME+ " where chat_id=? and source_type in (1,2,4) order by create_time ",
                    new String[]{String.valueOf(chatid)});
            while (cursor.moveToNext()){
               PicAnswerDetail pad = new PicAnswerDetail();

               pad.setChat_id(cursor.getInt(cursor.getColumnIndex(COLUMN_CHAT_ID)));
               pad.setDoc_read_status(cursor.getInt(cursor.getColumnIndex(COLUMN_DOCREAD_STATUS)));
               pad.setPat_read_status(cursor.getInt(cursor.getColumnIndex(COLUMN_PATREAD_STATUS)));
               pad.setMessage(cursor.getString(cursor.getColumnIndex(COLUMN_MESSAGE)));
               pad.setSource_type(cursor.getInt(cursor.getColumnIndex(COLUMN_SOURCE_TYPE)));
               pad.setCreate_time(cursor.getLong(cursor.getColumnIndex(COLUMN_CREATE_TIME)));
               pad.setRelate_file(cursor.getString(cursor.getColumnIndex(COLUMN_RELATEFILE)));

               ptaList.add(pad);
            }
            cursor.close();
            return ptaList;
        }else {
            return ptaList;
        }
    }
    /**
     * 通过chat_id 获取所有图文会话的回复内容，文字和附件拆分为单独的条目
     * @param chatid
     * @return
     */
    public List<PicAnswerDetail> getChatPTAnswerEx(int chatid){

        List<PicAnswerDetail> ptaList = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()){
            Cursor cursor = db.rawQuery("select * from " +TABLE_NAME+ " where chat_id=? and source_type in (1,2,4) order by create_time ",
                    new String[]{String.valueOf(chatid)});
            while (cursor.moveToNext()){
                PicAnswerDetail pad = new PicAnswerDetail();

                pad.setChat_id(cursor.getInt(cursor.getColumnIndex(COLUMN_CHAT_ID)));
                pad.setDoc_read_status(cursor.getInt(cursor.getColumnIndex(COLUMN_DOCREAD_STATUS)));
                pad.setPat_read_status(cursor.getInt(cursor.getColumnIndex(COLUMN_PATREAD_STATUS)));
                pad.setMessage(cursor.getString(cursor.getColumnIndex(COLUMN_MESSAGE)));
                pad.setSource_type(cursor.getInt(cursor.getColumnIndex(COLUMN_SOURCE_TYPE)));
                pad.setCreate_time(cursor.getLong(cursor.getColumnIndex(COLUMN_CREATE_TIME)));
                // relate_file is read into a local variable instead of onto pad, so an entry
                // carries an attachment only when ParseRelateFile sets one.
                String relate = cursor.getString(cursor.getColumnIndex(COLUMN_RELATEFILE));
                // Rows whose relate_file fails CommonUtils.checkNetString stay as one entry; the
                // rest are split by ParseRelateFile. It appends its entries directly to ptaList,
                // so the list keeps create_time order.
                if (!CommonUtils.checkNetString(relate)){
                    ptaList.add(pad);
                }else {
                    ParseRelateFile(ptaList,pad,relate);
                }
            }
            cursor.close();
            return ptaList;
        }else {
            return ptaList;
        }
    }
    /**
     * 通过chat_id 获取所有图文会话的回复内容，第一条保留原附件，其余拆分
     * @param chatid
     * @return
     */
    public List<PicAnswerDetail> getChatPTAnswerEx2(int chatid){

        List<PicAnswerDetail> ptaList = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()){
            Cursor cursor = db.rawQuery("select * from " +TABLE_NAME+ " where chat_id=? and source_type in (1,2,4) order by create_time ",
                    new String[]{String.valueOf(chatid)});
            // Zero only while the first row is handled; it is set to 1 after each row, so only the
            // oldest reply keeps its attachment unsplit.
            int postion = 0;   //初始位置
            while (cursor.moveToNext()){
                PicAnswerDetail pad = new PicAnswerDetail();

                pad.setChat_id(cursor.getInt(cursor.getColumnIndex(COLUMN_CHAT_ID)));
                pad.setDoc_read_status(cursor.getInt(cursor.getColumnIndex(COLUMN_DOCREAD_STATUS)));
                pad.setPat_read_status(cursor.getInt(cursor.getColumnIndex(COLUMN_PATREAD_STATUS)));
                pad.setMessage(cursor.getString(cursor.getColumnIndex(COLUMN_MESSAGE)));
                pad.setSource_type(cursor.getInt(cursor.getColumnIndex(COLUMN_SOURCE_TYPE)));
                pad.setCreate_time(cursor.getLong(cursor.getColumnIndex(COLUMN_CREATE_TIME)));
                String  relate = cursor.getString(cursor.getColumnIndex(COLUMN_RELATEFILE));
                // 第一条不拆分附件
                if (!CommonUtils.checkNetString(relate) || postion ==0){
                    pad.setRelate_file(relate);
                    ptaList.add(pad);   //保留原附件
                }else {
                    ParseRelateFile(ptaList,pad,relate);  // 拆分附件
                }
                postion = 1;
            }
            cursor.close();
            return ptaList;
        }else {
            return ptaList;
        }
    }


    /**
     * 解析relate file,将文字和多媒体文件分开
     * @param ptaList 结果数据
     * @param pad 当前内容
     * @param relatefile 多媒体文件（json字符串，可包含image图片列表或name_card名片）
     *
     */
    public void ParseRelateFile(List<PicAnswerDetail> ptaList, PicAnswerDetail pad ,String relatefile){

        // 显示文字
        if (!CommonUtils.stringIsNullOrEmpty(pad.getMessage())){
            // The text entry is a clone with relate_file emptied, and the attachment entries below
            // get an empty message, so neither the text nor the attachment is shown twice.
            PicAnswerDetail clonetest = pad.clone();
            clonetest.setRelate_file("");
            ptaList.add(clonetest);
        }
        // relatefile is parsed as a JSON object and the image key is checked first, so an object
        // holding both image and name_card is split only by its images.
        if (CommonUtils.checkNetString(relatefile)){  //引用不为空，取道需要的东西
            JSONObject jsonObject = JSON.parseObject(relatefile);
            if (jsonObject.containsKey("image")){
                // The image value is taken as JSON text and parsed back as a list of strings; each
                // string becomes its own entry with an empty message and relate_file {"image":
                // that string}. Example: message "hi" with {"image":["a","b"]} yields three
                // entries: "hi", {"image":"a"} and {"image":"b"}.
                String imgfilelist = jsonObject.getString("image");
                if (CommonUtils.checkNetString(imgfilelist)){
                    List<String> imagelist = JSON.parseArray(imgfilelist ,String.class);

                    for (String mm: imagelist){
                        PicAnswerDetail relatecontent = pad.clone();  //克隆
                        relatecontent.setMessage("");
                        JSONObject relatemm =new JSONObject();
                        relatemm.put("image",mm);
                        relatecontent.setRelate_file(relatemm.toJSONString());
                        ptaList.add(relatecontent);
                    }
                }
            }else if (jsonObject.containsKey("name_card")){
                // A name card yields one entry whose relate_file holds only the name_card value;
                // any other keys of the original object are dropped.
                String namecardfile = jsonObject.getString("name_card");
                if (CommonUtils.checkNetString(namecardfile)){
                    PicAnswerDetail relatecontent = pad.clone();
                    relatecontent.setMessage("");
                    JSONObject namecardmm = new JSONObject();
                    namecardmm.put("name_card",namecardfile);
                    relatecontent.setRelate_file(namecardmm.toJSONString());
                    ptaList.add(relatecontent);
                }
            }else {  // 其他可能，直接显示，
                // An object with neither key is passed through unchanged, as one attachment entry
                // with an empty message.
                PicAnswerDetail relatecontent = pad.clone();
                relatecontent.setMessage("");
                relatecontent.setRelate_file(relatefile);
                ptaList.add(relatecontent);
            }
        }

    }

    /**
     * 是否有新回复
     * @param chatid
     * @return
     */
    public boolean hasNewAnser(int chatid){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()){
            // Any row of the chat with doc_read_status 0 counts, whatever its source_type. The
            // first match is enough, so the cursor is closed and true is returned at once.
            Cursor cursor = db.rawQuery("select * from "+TABLE_NAME+" where chat_id=? and "+COLUMN_DOCREAD_STATUS+"=0",new String[]{String.valueOf(chatid)});
            if (cursor.moveToNext()){
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }

    /**
     * Returns one more than the newest create_time across all chats, or 1 when the table is empty
     * or the database is not open. Example: a newest create_time of 1500 gives 1501.
     */
    public long getLastTime(){
        long result = 1;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db.isOpen()){
            Cursor cursor = db.rawQuery("select *  from "+TABLE_NAME+" order by create_time desc limit 0,1",null);
            if (cursor.moveToFirst()){
                long lasttime = cursor.getLong(cursor.getColumnIndex(COLUMN_CREATE_TIME));
                result = lasttime+1;
                cursor.close();
            }else {
                cursor.close();
            }
        }
        return result;
    }
}
