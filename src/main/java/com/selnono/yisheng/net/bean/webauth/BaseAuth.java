package com.selnono.yisheng.net.bean.webauth;

import com.selnono.yisheng.net.bean.BasePostBean;

/**
 * Shared fields for web auth post beans. Every instance starts with from set to 2 until setFrom
 * changes it.
 */
public class BaseAuth extends BasePostBean{
	int from=2;
	int action_id;
	int doc_id;//医生用户ID
	String ran_str;
	String rand;
	public int getFrom() {
		return from;
	}
	public void setFrom(int from) {
		this.from = from;
	}
	public int getAction_id() {
		return action_id;
	}
	public void setAction_id(int action_id) {
		this.action_id = action_id;
	}
	
	public int getDoc_id() {
		return doc_id;
	}
	public void setDoc_id(int doc_id) {
		this.doc_id = doc_id;
	}
	public String getRan_str() {
		return ran_str;
	}
	public void setRan_str(String ran_str) {
		this.ran_str = ran_str;
	}
	public String getRand() {
		return rand;
	}
	public void setRand(String rand) {
		this.rand = rand;
	}
}
