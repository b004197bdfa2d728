/*
 * Holds a weekday number, a time id string and a special timestamp, as a standalone bean that does
 * not extend BasePostBean.
 */
package com.selnono.yisheng.net.bean.tele;

public class TeleTimeNonLaw {

    /**
     * Nothing here enforces the 1 to 7 range; a weekday that is never set stays 0.
     */
    private int weekday;  //从1-7，1 表示周一， 2表示周二...
    private String time_id; // 具体某个时间
    private long special_timestamp;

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

    public long getSpecial_timestamp() {
        return special_timestamp;
    }

    public void setSpecial_timestamp(long special_timestamp) {
        this.special_timestamp = special_timestamp;
    }
}
