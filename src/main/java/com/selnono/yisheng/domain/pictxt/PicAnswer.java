/*
 * Holder for one chat record: numeric ids, statuses and a price, two boolean flags, two
 * PicAnswerDetail references, a long creation time and two info strings. Every getter returns its
 * field unchanged and every setter overwrites it with no validation, so any value, including
 * negatives, is kept as given. On a new object all references and strings are null, numbers are 0
 * and both flags are false.
 */
package com.selnono.yisheng.domain.pictxt;

public class PicAnswer {
    private int chat_id;
    private int stage;
    private int ext_status;
    private int source_type;
    private int chat_type;

    private boolean hasNewAnswer;
    /**
     * The field is named isNeedDelte while its accessors are isNeedDelte and setNeedDelte, so
     * JavaBeans-style introspection sees a property called needDelte rather than the field name.
     */
    private boolean isNeedDelte;

    /**
     * lastAnswer and firstAnswer are separate references. Setting one never updates the other, and
     * either may be null or even point to the same object.
     */
    private PicAnswerDetail lastAnswer;
    private PicAnswerDetail firstAnswer;

    private int patient_id;
    private int doctor_id;
    private int chat_status;
    private int free_care;
    private int price;
    private long create_time;

    /**
     * Both info fields are kept as raw strings, and this class never parses or checks their
     * contents.
     */
    private String patient_info;
    private String doctor_info;

    public int getStage() {
        return stage;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }

    public int getExt_status() {
        return ext_status;
    }

    public void setExt_status(int ext_status) {
        this.ext_status = ext_status;
    }

    public int getSource_type() {
        return source_type;
    }

    public void setSource_type(int source_type) {
        this.source_type = source_type;
    }

    public int getChat_type() {
        return chat_type;
    }

    public void setChat_type(int chat_type) {
        this.chat_type = chat_type;
    }

    /**
     * The getter for hasNewAnswer uses the is prefix, so JavaBeans-style tools map isHasNewAnswer
     * to the property hasNewAnswer.
     */
    public boolean isHasNewAnswer() {
        return hasNewAnswer;
    }

    public void setHasNewAnswer(boolean hasNewAnswer) {
        this.hasNewAnswer = hasNewAnswer;
    }

    public boolean isNeedDelte() {
        return isNeedDelte;
    }

    /**
     * The parameter name differs from the field name, so the plain assignment needs no this
     * qualifier.
     */
    public void setNeedDelte(boolean needDelte) {
        isNeedDelte = needDelte;
    }

    public PicAnswerDetail getLastAnswer() {
        return lastAnswer;
    }

    public void setLastAnswer(PicAnswerDetail lastAnswer) {
        this.lastAnswer = lastAnswer;
    }

    public PicAnswerDetail getFirstAnswer() {
        return firstAnswer;
    }

    public void setFirstAnswer(PicAnswerDetail firstAnswer) {
        this.firstAnswer = firstAnswer;
    }

    public int getChat_id() {
        return chat_id;
    }

    public void setChat_id(int chat_id) {
        this.chat_id = chat_id;
    }

    public int getPatient_id() {
        return patient_id;
    }

    public void setPatient_id(int patient_id) {
        this.patient_id = patient_id;
    }

    public int getDoctor_id() {
        return doctor_id;
    }

    public void setDoctor_id(int doctor_id) {
        this.doctor_id = doctor_id;
    }

    public int getChat_status() {
        return chat_status;
    }

    public void setChat_status(int chat_status) {
        this.chat_status = chat_status;
    }

    public int getFree_care() {
        return free_care;
    }

    public void setFree_care(int free_care) {
        this.free_care = free_care;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public String getPatient_info() {
        return patient_info;
    }

    public void setPatient_info(String patient_info) {
        this.patient_info = patient_info;
    }

    public String getDoctor_info() {
        return doctor_info;
    }

    public void setDoctor_info(String doctor_info) {
        this.doctor_info = doctor_info;
    }
}
