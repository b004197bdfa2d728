package com.selnono.yisheng.net.bean.tele;

/**
 * A weekly phone-service time: weekday 1-7 and its time ids.
 */
public class TeleTimeLaw {

    private int weekday;
    private String time_id;

    public int getWeekday() {
        return weekday;
    }

    public void setWeekday(int weekday) {
        this.weekday = weekday;
    }

    public String getTime_id() {
        return time_id;
    }

    public void setTime_id(String time_id) {
        this.time_id = time_id;
    }
}
