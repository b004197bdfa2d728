/*
 * Holds a target id and two begin times, one for summaries and one for details, on top of
 * BasePostBean.
 */
package com.selnono.yisheng.net.bean.pictxt;

import com.selnono.yisheng.net.bean.BasePostBean;

public class ChatDocReqBean extends BasePostBean {

	private int target_id;
	/**
	 * Both begin times are longs that start at 0 until set; the class only stores them and checks
	 * nothing.
	 */
	private long summary_begin_date;
	private long detail_begin_date;

	public int getTarget_id() {
		return target_id;
	}
	public void setTarget_id(int target_id) {
		this.target_id = target_id;
	}

	public long getSummary_begin_date() {
		return summary_begin_date;
	}
	public void setSummary_begin_date(long summary_begin_date) {
		this.summary_begin_date = summary_begin_date;
	}
	public long getDetail_begin_date() {
		return detail_begin_date;
	}
	public void setDetail_begin_date(long detail_begin_date) {
		this.detail_begin_date = detail_begin_date;
	}

}
