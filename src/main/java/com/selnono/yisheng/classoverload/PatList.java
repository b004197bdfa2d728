/*
 * An ArrayList of ClientPerson that also carries one unread count for the whole list, kept apart
 * from the list's contents.
 */
package com.selnono.yisheng.classoverload;

import com.selnono.yisheng.domain.ClientPerson;

import java.util.ArrayList;

public class PatList extends ArrayList<ClientPerson> {

	/**
	 * 每个患者在该群组的消息数
	 */
	private int UnReadSize;

	public int getUnReadSize() {
		return UnReadSize;
	}

	public void setUnReadSize(int unReadSize) {
		UnReadSize = unReadSize;
	}

}
