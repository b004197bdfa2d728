/*
 * A plain data holder for a patient's evaluation of one consult, with a getter and setter per
 * field and no logic. It links patient, doctor, service and order by id and carries the score, the
 * text, the chat status, the patient's profile text and the problem.
 */
package com.selnono.yisheng.domain;

/**
 * A patient's evaluation of one consult (service_id 1 pic-text, 3 follow-up; order_id is the chat id).
 */
public class Estimate {

    private int estimate_id;
    private int patient_id;
    private int doctor_id;
    private int service_id;
    /**
     * For these consults this holds the chat id, not a separate order number.
     */
    private int order_id;
    /**
     * The setter does not enforce the 1..5 range; any int is stored.
     */
    private int overall; // 1..5
    private String content;
    private long create_time;
    private int chat_status;
    /**
     * Kept as raw JSON text; any parsing into ClientPerson happens outside this class.
     */
    private String patient_info; // ClientPerson JSON text
    private String problem;

    public int getEstimate_id() {
        return estimate_id;
    }

    public void setEstimate_id(int estimate_id) {
        this.estimate_id = estimate_id;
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

    public int getService_id() {
        return service_id;
    }

    public void setService_id(int service_id) {
        this.service_id = service_id;
    }

    public int getOrder_id() {
        return order_id;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }

    public int getOverall() {
        return overall;
    }

    public void setOverall(int overall) {
        this.overall = overall;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public int getChat_status() {
        return chat_status;
    }

    public void setChat_status(int chat_status) {
        this.chat_status = chat_status;
    }

    public String getPatient_info() {
        return patient_info;
    }

    public void setPatient_info(String patient_info) {
        this.patient_info = patient_info;
    }

    public String getProblem() {
        return problem;
    }

    public void setProblem(String problem) {
        this.problem = problem;
    }
}
