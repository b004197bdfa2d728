package com.selnono.yisheng.domain.pictxt;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selnono.yisheng.enums.MsgEnum;

/**
 * One message of a chat. source_type 1 doctor, 2 patient, 4 system; the screens add local rows
 * of 10 (system tip) and 11 (evaluation, score in msg_id). relate_file is a JSON object whose key
 * tells the kind of attachment: image, name_card, issue or record.
 */
public class PicAnswerDetail extends BaseMessage implements Cloneable {
    private int msg_id;
    private int chat_id;
    private int source_type;
    private int doc_read_status;
    private int pat_read_status;
    private String message;
    private String relate_file;
    private long create_time;

    /**
     * Set on the first row of a chat, which shows as the patient's question.
     */
    private boolean firstQuestion;

    public void setFirstQuestionType() {
        firstQuestion = true;
    }

    @Override
    public int MessageType() {
        if (firstQuestion)
            return MsgEnum.FIRSTQUESTION.getIndex();
        if (source_type == 10 || source_type == 4)
            return MsgEnum.SYSTEM.getIndex();
        if (source_type == 11)
            return MsgEnum.Estimate.getIndex();
        if (hasRelateFile()) {
            JSONObject json = JSON.parseObject(relate_file);
            if (json.containsKey("image"))
                return MsgEnum.IMAGE.getIndex();
            if (json.containsKey("name_card"))
                return MsgEnum.NAMECARD.getIndex();
            if (json.containsKey("issue"))
                return MsgEnum.ISSUE.getIndex();
            if (json.containsKey("record"))
                return MsgEnum.RECORD.getIndex();
        }
        return MsgEnum.TEXT.getIndex();
    }

    @Override
    public boolean IsSend() {
        return source_type == 1;
    }

    /**
     * System tips and evaluations show no avatar.
     */
    public boolean haveLogo() {
        int type = MessageType();
        return type != MsgEnum.SYSTEM.getIndex() && type != MsgEnum.Estimate.getIndex();
    }

    /**
     * The value of one key of relate_file as text, or null.
     */
    public String getStringAttribute(String key) {
        if (!hasRelateFile())
            return null;
        return JSON.parseObject(relate_file).getString(key);
    }

    /**
     * The rule of CommonUtils.checkNetString: shorter than 3 characters is no attachment.
     */
    private boolean hasRelateFile() {
        return relate_file != null && relate_file.trim().length() != 0 && relate_file.length() >= 3;
    }

    @Override
    public PicAnswerDetail clone() {
        try {
            return (PicAnswerDetail) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public int getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(int msg_id) {
        this.msg_id = msg_id;
    }

    public int getChat_id() {
        return chat_id;
    }

    public void setChat_id(int chat_id) {
        this.chat_id = chat_id;
    }

    public int getSource_type() {
        return source_type;
    }

    public void setSource_type(int source_type) {
        this.source_type = source_type;
    }

    public int getDoc_read_status() {
        return doc_read_status;
    }

    public void setDoc_read_status(int doc_read_status) {
        this.doc_read_status = doc_read_status;
    }

    public int getPat_read_status() {
        return pat_read_status;
    }

    public void setPat_read_status(int pat_read_status) {
        this.pat_read_status = pat_read_status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getRelate_file() {
        return relate_file;
    }

    public void setRelate_file(String relate_file) {
        this.relate_file = relate_file;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }
}
