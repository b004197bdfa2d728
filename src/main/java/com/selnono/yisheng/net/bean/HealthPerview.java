/*
 * Carries one medical record as plain fields. Because it extends BasePostBean, the same object
 * serves both as a list item and as an upload body, with token and user_id set beside the record
 * fields. No field is checked or converted here, and every int or long that is never set reads as
 * 0.
 */
package com.selnono.yisheng.net.bean;

/**
 * A medical record; sent as is by file/upload_medical_record (medical_id 0 = new).
 * mid is the local row id.
 */
public class HealthPerview extends BasePostBean {

    /**
     * Local only: it names a stored row and is separate from the server's medical_id, so the two
     * must not be swapped.
     */
    private int mid;
    private int medical_id;
    /**
     * A free String, not an int code, so comparisons on it are text comparisons.
     */
    private String medical_record_type;
    /**
     * Two separate times: upload_time and create_time are both kept as longs, and neither is set
     * from the other here.
     */
    private long upload_time;
    private long create_time;
    private String hospital_name;
    private String department;
    private String doctor_name;
    private String diagnose;
    private String self_description;
    private String suggest;
    /**
     * Both patient_id and doctor_id are primitive ints, so a missing one reads as 0.
     */
    private int patient_id;
    private int doctor_id;
    /**
     * An int flag with no meaning mapped in this class.
     */
    private int is_allowed_view;
    private int status;
    /**
     * Links the record to a chat; it stays 0 when the record belongs to no chat.
     */
    private int chat_id;
    /**
     * Kept as raw text; nothing in this class parses it.
     */
    private String relate_file;

    public int getMid() {
        return mid;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public int getMedical_id() {
        return medical_id;
    }

    public void setMedical_id(int medical_id) {
        this.medical_id = medical_id;
    }

    public String getMedical_record_type() {
        return medical_record_type;
    }

    public void setMedical_record_type(String medical_record_type) {
        this.medical_record_type = medical_record_type;
    }

    public long getUpload_time() {
        return upload_time;
    }

    public void setUpload_time(long upload_time) {
        this.upload_time = upload_time;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public String getHospital_name() {
        return hospital_name;
    }

    public void setHospital_name(String hospital_name) {
        this.hospital_name = hospital_name;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getDoctor_name() {
        return doctor_name;
    }

    public void setDoctor_name(String doctor_name) {
        this.doctor_name = doctor_name;
    }

    public String getDiagnose() {
        return diagnose;
    }

    public void setDiagnose(String diagnose) {
        this.diagnose = diagnose;
    }

    public String getSelf_description() {
        return self_description;
    }

    public void setSelf_description(String self_description) {
        this.self_description = self_description;
    }

    public String getSuggest() {
        return suggest;
    }

    public void setSuggest(String suggest) {
        this.suggest = suggest;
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

    public int getIs_allowed_view() {
        return is_allowed_view;
    }

    public void setIs_allowed_view(int is_allowed_view) {
        this.is_allowed_view = is_allowed_view;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getChat_id() {
        return chat_id;
    }

    public void setChat_id(int chat_id) {
        this.chat_id = chat_id;
    }

    public String getRelate_file() {
        return relate_file;
    }

    public void setRelate_file(String relate_file) {
        this.relate_file = relate_file;
    }
}
