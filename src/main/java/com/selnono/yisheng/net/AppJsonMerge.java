/*
 * Serializes login, verification-code and registration requests to JSON strings. Each method fills
 * a request bean through its setters and passes it to fastjson's JSON.toJSONString. The methods
 * are static and keep no state; AppJsonCmdTransfer.getRequstJsonByCmd calls them with values read
 * from a ContentValues.
 */
package com.selnono.yisheng.net;

import com.alibaba.fastjson.JSON;
import com.selnono.yisheng.LogUtil;
import com.selnono.yisheng.net.bean.user.UerRegister;
import com.selnono.yisheng.net.bean.user.UserLogin;
import com.selnono.yisheng.net.bean.user.VerifyMsg;

public class AppJsonMerge {
	private static final String TAG = AppJsonMerge.class.getSimpleName();
	public static String getLoginMessage(String em, String pwd,
			              int firstlogin, int first_notifymsg){
			    		UserLogin userLog = new UserLogin();
			    		userLog.setMobile(em);
			    		userLog.setPass(pwd);
			    		userLog.setFirst_login(firstlogin);
			    		userLog.setFirst_notice(first_notifymsg);
			        		
			    		// 请求体含密码，不写入日志
			    		LogUtil.i(TAG, TAG + " login");
			    		// fastjson builds the JSON from the bean's properties, so the bean's field
			    		// names set the request's key names.
			    		return JSON.toJSONString(userLog);
	}
	
	
	public static String getVerMessage(String nm, int tp, 
			           int messagetype, String uuid){
			    		VerifyMsg maessage = new VerifyMsg();
			    		maessage.setName(nm);
			    		maessage.setTemp_id(tp);
			    		maessage.setMsg_type(messagetype);
			    		maessage.setUuid(uuid);
	    		
			    		// The bean is serialized twice, once for the log and once for the return
			    		// value, and the logged body includes the number and uuid.
			    		LogUtil.i(TAG, TAG + "get verify:\n " + JSON.toJSONString(maessage));
			    		return JSON.toJSONString(maessage);
	}
	
	
	public static String getRegisterMeg(String ph, int vm, String pwd, 
			                                        String uuid, String invite_code, String realname){
			    		UerRegister uinfo = new UerRegister();
			    		uinfo.setMobile(ph);
			    		uinfo.setPass(pwd);
			    		// The int vm is stored as the verify_code field.
			    		uinfo.setVerify_code(vm);
			    		uinfo.setUuid(uuid);
			    		uinfo.setInvite_code(invite_code);
			    		uinfo.setReal_name(realname);
			    		// 请求体含密码，不写入日志
			    		LogUtil.i(TAG, TAG + "register");
			    		return JSON.toJSONString(uinfo);
	}
}
