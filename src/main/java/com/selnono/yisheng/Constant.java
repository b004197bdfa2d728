package com.selnono.yisheng;

import com.selnono.yisheng.domain.system.SystemEventCOM;
import com.selnono.yisheng.domain.system.SystemEventSAQ;

import java.util.List;

/**
 * 全局常量数据
 *
 */
public class Constant {
	/**
	 * These identifiers are fixed, but the system-event fields below are not final and start null,
	 * so read them only after a null check.
	 */
	public static final String MIPUSHAPPID="YOUR_MIPUSH_APP_ID";
	public static final String MIPUSHAPPKEY="YOUR_MIPUSH_APP_KEY";
	
	  public final static String WeiXinAPPID="YOUR_WEIXIN_APP_ID";	
	/**
	 * 申请加入医生系统事件
	 */
	public static SystemEventSAQ SystemSaq = null;
	/**
	 * 在线存放
	 */
	public static List<SystemEventCOM> SystemOnline = null;
	/**
	 * 激活模板
	 */
	public static SystemEventCOM SystemActive = null;
	// 认证系统事件
	public static SystemEventCOM SystemDocAuthor = null;
	// 邀请
	public static SystemEventCOM  SysInviteDoc = null;
	//患者邀请
	public static SystemEventCOM SysInvitePat = null;
	/** 新的好友 */
	public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
	/** 群聊 */
	public static final String GROUP_USERNAME = "item_groups";
}
