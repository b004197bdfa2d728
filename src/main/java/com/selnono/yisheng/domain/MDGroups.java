/*
 * Public-field record that can point to one DocPerson and one ClientPerson, both null until a
 * caller assigns them.
 */
package com.selnono.yisheng.domain;

public class MDGroups {

	public int main_id;
	public int type_id;
	public int status=1;
	public int friend_id;
	public String groudp_name = "";
	public String relate_file = "";
	public String usertag = "";
	public String usertag_img = "";
	/**
	 * Starts at -1 rather than 0, so a stored price of 0 differs from the untouched default.
	 */
	public int sfprice = -1;
	public DocPerson docPerson;
	public ClientPerson clientPersion;

	public int unread_msg = 0;
	public long msg_time = 0;


}
