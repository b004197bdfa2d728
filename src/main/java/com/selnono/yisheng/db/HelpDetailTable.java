/*
 * Declares only string constants: the name helpdetail_table and the names of its eleven columns,
 * from chat_id to relatefile. It has no instance state and no methods, so it creates, reads and
 * writes nothing by itself.
 */
package com.selnono.yisheng.db;

public class HelpDetailTable {
    public static final String TABLE_NAME = "helpdetail_table";
    public static final String COLUMN_CHAT_ID = "chat_id";
    public static final String COLUMN_CREATE_TIME = "create_time";
    public static final String COLUMN_PAY_ID = "main_id";
    public static final String COLUMN_PATIENT_ID = "patient_id";
    public static final String COLUMN_DOCTOR_ID = "doctor_id";
    public static final String COLUMN_DOCTOR_INFO = "doctor_info";
    public static final String COLUMN_MESSAGE = "message";
    public static final String COLUMN_MSGTYPE = "msg_type";
    public static final String COLUMN_DOCREAD_STATUS = "doc_read_status";
    public static final String COLUMN_PATREAD_STATUS = "pat_read_status";
    public static final String COLUMN_RELATEFILE = "relatefile";


}
