/*
 * Maps integer command codes to server endpoint URLs, and builds JSON request bodies for the few
 * commands that need one. getWebSite starts from the service base and passes it through host, so
 * the yisheng.server system property can replace the scheme and host. It then appends the endpoint
 * path chosen by the code. isValidateForCmd bounds-checks a code against APP_XML_CMD_MAX.
 * getRequstJsonByCmd reads fields from a ContentValues and delegates serialization to
 * AppJsonMerge. Nothing is cached: the property is read again on every URL build.
 */
package com.selnono.yisheng.net;

import android.content.ContentValues;

import com.selnono.yisheng.LogUtil;

public class AppJsonCmdTransfer {
	
	/**
	 * Ends with a slash, so the endpoint paths in getWebSite are appended without a leading slash.
	 */
	public static final String TARGET_WEBSITE =
			"http://app.clinic.example/service/";
	
	/**
	 * Used only for file upload; getWebSite adds "service/" after it so the upload path has the
	 * same shape as the main service paths.
	 */
	public static final String TARGET_WEBSITE_IMAGE =
			"http://resource.clinic.example/";
	// yisheng.server 设置时把 http(s) 地址的主机换成它（替身服务器），路径不变
	public static String host(String url){
		// Read on each call rather than cached, so setting or clearing the property changes every
		// URL built afterwards.
		String s = System.getProperty("yisheng.server");
		return s == null || !url.matches("^https?://.*") ? url : s.replaceAll("/+$", "") + url.replaceFirst("^https?://[^/]+", "");
	}
	/**
	 * The codes are declared out of numeric order, and their values are the only link to
	 * getWebSite's cases, so each must stay unique; two constants with the same value would make
	 * the switch fail to compile.
	 */
	public static final int APP_XML_SFCHAT_SYNC = 63;
	public static final int APP_XML_HELPCHATLIST = 89;
	public static final int APP_XML_HELP_CHATREAD = 92;
	public static final int APP_XML_HELPDETAIL = 88;
	public static final int APP_XML_HELPLIST = 87;
	public static final int APP_XML_HELPSUBMIT = 90;
	public static final int APP_XML_HELPSYNCMY = 91;
	public static final int APP_XML_VOICE_CODE_VERIFY = 86;
	/**
	 * Log tag taken from the class's simple name, used by getWebSite's URL log line.
	 */
	private static final String TAG = AppJsonCmdTransfer.class.getSimpleName();
	public static final int APP_XML_VOICE_CODE_REQUEST = 85;
	public static final int APP_XML_CHANGE_TELNUM = 84;
	public static final int APP_XML_INIT = 83;
	public static final int APP_XML_QUICK_APPLY = 82; // 快速成为医生的接口
	public static final int APP_XML_CLIENTCHAT_SUBMIT = 81; // 咨询窗口-提交咨询
	public static final int APP_XML_HEALTHDEL = 80; // 删除客户端的健康档案记录
	public static final int APP_XML_UPLOAD_MRECORD = 79; // 上传病历到服务器
	public static final int APP_XML_CASH = 78; // 获取医生余额
	public static final int APP_XML_BANKSAVE = 77; // 保存用户银行卡
	public static final int APP_XML_BANKGET = 76; // 获取用户银行卡
	public static final int APP_XML_DRAWALS = 75; // 获取医生提现记录
	public static final int APP_XML_MYINCOME = 74; // 获取医生收入列表
	public static final int APP_XML_REFERRALNUM = 73; // 获取会诊申请单份数
	public static final int APP_XML_DOWNREFERRAL = 72; // 获取会诊申请单内容详情
	public static final int APP_XML_REFERRALAPPLY = 71; // 填写会诊单
	public static final int APP_XML_DOCFRIENDCHECK = 70; // 获取医生今日TA动态未读数
	public static final int APP_XML_REFERRALMODIFY = 69; // 修改会诊单信息
	public static final int APP_XML_REFERRALCENTER = 68; // 获取转诊中心数据
	public static final int APP_XML_STARTPIC = 67; // 启动页图片获取
	public static final int APP_XML_DOC_AUTHINFO = 66; // 医生认证信息
	public static final int APP_XML_CHAT_REFUSE = 65; // 医生-拒绝单子
	public static final int APP_XML_CHECK_SMS = 64; // 查询并获取短信信息
	public static final int APP_XML_DOCINVIT_SUBMIT = 62; // 提交医生邀请
	public static final int APP_XML_CONATCT_UPLOAD = 61; // 上传通讯录
	public static final int APP_XML_DOCGROUP_UPDATE = 60; // 更新医生分组
	public static final int APP_XML_INVITATIONGET = 59; // 获取邀请列表
	public static final int APP_XML_SUIFANGCHAT_DOCREQUEST = 58; // 请求随访表单数据
	public static final int APP_XML_SUIFANGCHAT_CLOSE = 55; // 随访关闭医生咨询单
	public static final int APP_XML_SUIFANGCHAT_READCALLBACK = 56; // 随访记录回执
	public static final int APP_XML_SUIFANGCHAT_RECORDE = 54; // 上传聊天记录到服务器
	public static final int APP_XML_SUIFANGCHAT_SYNC = 53; // 同步聊天记录-随访

	/**
	 * 93 is the highest code defined in this class.
	 */
	public static final int APP_XML_MYINCOME_DETAILS = 93; // 获取医生的收入详情
	//UI user
	public static final int APP_XML_LOGIN = 0;          //apk登陆
	public static final int APP_XML_MSGRC = 1;			//短信验证
	public static final int APP_XML_REGISTER = 2;		//用户注册
	
	public static final int APP_XML_FILEUP = 3; 		//文件上传
	public static final int APP_XML_DOCMSG = 4;  		//获取地址
	public static final int APP_XML_DOCPSERON = 5;		//完成医生个人信息
	public static final int APP_XML_FORGETPWD = 6;		//忘记密码
	public static final int APP_XML_LOGINOUT = 7;		//apk注销登陆
	public static final int APP_XML_BLOG = 8;			//独自获取单条blog
	public static final int APP_XML_RESOURCE = 9;    	//资源下载
	public static final int APP_XML_GROUP = 10; 		//群组操作
	public static final int APP_XML_MODITYPWD = 11; 	//修改密码
	public static final int APP_XML_GROUPSYNC = 12;  	//同步群组数据
	public static final int APP_XML_ADDCLIENT = 13;     //查找患者
	public static final int APP_XML_ADDPEER = 14;       //查找医生
	public static final int APP_XML_MSGCENTER = 15;     //短信中心的请求
	public static final int APP_XML_BLOGPERSON = 16;    //个人博客
	public static final int APP_XML_GETDOCINFO = 17;    //获取医生个人信息
	public static final int APP_XML_GETCLIENTINFO = 18; //获取患者个人信息
	public static final int APP_XML_BLOGLIKE = 19;      //赞群组内文章
	public static final int APP_XML_HEALTHDC = 20;      //获取患者健康档案
	public static final int APP_XML_SYNCMSGCENT = 21;   //同步消息与通知
	public static final int APP_XML_VERSONCHECK = 22;   //检查版本更新
	public static final int APP_XML_REMARKS = 23;   	//完善备注信息
	/**
	 * Codes 24 to 26 have no constant here, so getWebSite returns just the service base for them.
	 */
	public static final int APP_XML_INDIFYUSER = 27;   	//获取用户的身份状态
	
	public static final int APP_XML_SAQDEL = 29; 		//删除问题
	public static final int APP_XML_SAQSYNC = 30;       //问题同步
	public static final int APP_XML_UPLOADSAQ = 28;     //上传问题
	
	public static final int APP_XML_DOCTIMESET = 31; 	//疑问、拒绝时间设置
	public static final int APP_XML_DOCTIMEGET = 32; 	//疑问、拒绝时间获取
	
	public static final int APP_XML_DOCSERVICEGET = 33; 	//个人设置-医生服务|获取
	public static final int APP_XML_DOCSERVICESET = 34; 	//个人设置-医生服务|设置

	public static final int APP_XML_SYSTEM_EVENT = 35; 	//系统出统计获奖事件
	
	public static final int APP_XML_SYSTEMSAQGET = 36; 	//获取系统出题问卷调查以及设置
	public static final int APP_XML_SYSTEMSAQSET = 37; 	//上传或修改某一网站根据系统提给医生的问题，回答好的对应的答案
	public static final int APP_XML_MYCARDGET = 38; 	//提交医生名片
	public static final int APP_XML_GROUPOPERATOR = 39; 
	public static final int APP_XML_INCOMEGET = 40; 
	public static final int APP_XML_MYORDER = 41; 
	
	public static final int APP_XML_MYFNAS = 42; //粉丝操作
	public static final int APP_XML_MYESTIMATE = 43; //评论操作
	public static final int APP_XML_MYLETTERS = 44; //私信操作
	
	public static final int APP_XML_CHAT_SYNC = 45; //聊天记录同步
	public static final int APP_XML_CHAT_RECORDE = 46; //聊天记录上传
	public static final int APP_XML_CHAT_CLOSE = 47; //聊天记录关闭
	public static final int APP_XML_CHAT_READCALLBACK = 48; //消息阅读回执

	public static final int APP_XML_ONEKEY_REGISTER = 49; //一键注册 

	public static final int APP_XML_ADDPATINET = 50; //添加患者 
	public static final int APP_XML_USERCOMPATINT = 51; //工单操作 

	public static final int APP_XML_DESC_COMPLETE = 52; //医生完善信息api

	public static final int APP_XML_CHAT_SENDWX = 57; //医生-客户端点击发送微信号码
	
	/**
	 * Exclusive upper bound used only by isValidateForCmd; getWebSite never checks it, and it sits
	 * above the highest defined code of 93.
	 */
	public static final int APP_XML_CMD_MAX = 116; //命令编号上限

	//为命令匹配web的接口接地址
	public static String getWebSite(int requestCmdIdx){
		// A fresh buffer is built on each call, so the result does not depend on earlier calls.
		StringBuffer webBase = new StringBuffer(host(TARGET_WEBSITE));
		// A code with no case falls through the switch and returns only the service base.
		switch (requestCmdIdx) {
			case APP_XML_SYSTEM_EVENT:
				webBase.append("web/setting/system_event.php");
				break;
			case APP_XML_LOGIN:
				webBase.append("web/user/login.php");
				break;
			case APP_XML_FILEUP:
				// Clears the service base already in the buffer so the upload goes to the image
				// host instead. That host also goes through host(), so the property redirects
				// uploads too; the result is the image base plus
				// "service/web/file/upload_file.php".
				webBase.setLength(0);
				webBase.append(host(TARGET_WEBSITE_IMAGE)).append("service/web/file/upload_file.php");
				break;
			case APP_XML_MSGRC:
				webBase.append("web/user/verify_code_request.php");
				break;
			case APP_XML_REGISTER:
				webBase.append("web/user/register.php");
				break;
			case APP_XML_FORGETPWD:
				webBase.append("web/user/password_forget.php");
				break;
			case APP_XML_LOGINOUT:
				webBase.append("web/user/logout.php");
				break;
			case APP_XML_DOCMSG:
				webBase.append("web/user/get_address.php");
				break;
			case APP_XML_BLOG:
				webBase.append("web/blog/download_blog.php");
				break;
			case APP_XML_RESOURCE:
				webBase.append("web/file/download_file.php");
				break;
			case APP_XML_BLOGLIKE:
				webBase.append("web/blog/like_blog.php");
				break;
			case APP_XML_BLOGPERSON:
				webBase.append("web/blog/download_my_blog.php");
				break;
			case APP_XML_HEALTHDC:
				webBase.append("web/search/search_medical_record.php");
				break;
			case APP_XML_ADDCLIENT:
				webBase.append("web/search/search_patient.php");
				break;
			case APP_XML_ADDPEER:
				webBase.append("web/search/search_doctor.php");
				break;
			case APP_XML_GETDOCINFO:
				webBase.append("web/search/get_doctor_info.php");
				break;
			case APP_XML_GETCLIENTINFO:
				webBase.append("web/search/get_patient_info.php");
				break;
			case APP_XML_MSGCENTER:
				webBase.append("web/search/send_invite.php");
				break;
			case APP_XML_SYNCMSGCENT:
				webBase.append("web/file/download_message_center.php");
				break;
			case APP_XML_VERSONCHECK:
				webBase.append("web/setting/check_version.php");
				break;
			case APP_XML_DOCPSERON:
				webBase.append("web/user/doctor_info_complete.php");
				break;
			case APP_XML_INDIFYUSER:
				webBase.append("web/user/get_user_status.php");
				break;
			case APP_XML_UPLOADSAQ:
				webBase.append("web/issue/submit_issue.php");
				break;
			case APP_XML_SAQSYNC:
				webBase.append("web/issue/download_issue.php");
				break;
			case APP_XML_SAQDEL:
				webBase.append("web/issue/delete_issue.php");
				break;
			case APP_XML_DOCTIMESET:
				webBase.append("web/phone/set_doctor_time.php");
				break;
				
			case APP_XML_DOCTIMEGET:
				webBase.append("web/phone/get_doctor_time.php");
				break;
				
			case APP_XML_DOCSERVICEGET:
				webBase.append("web/setting/get_service_setting.php");
				break;
			case APP_XML_DOCSERVICESET:
				webBase.append("web/setting/set_service_setting.php");
				break;
				
			case APP_XML_SYSTEMSAQGET:
				webBase.append("web/issue/download_event_issue.php");
				break;
			case APP_XML_SYSTEMSAQSET:
				webBase.append("web/issue/submit_event_answer.php");
				break;
			case APP_XML_MYCARDGET:
				webBase.append("web/setting/submit_doctor_card.php");
				break;
				
			case APP_XML_MODITYPWD:
				webBase.append("web/setting/reset_password.php");
				break;
				
			case APP_XML_GROUP:
				webBase.append("web/group/group_operator.php");
				break;
				
			case APP_XML_GROUPSYNC:
				webBase.append("web/file/download_group.php");
				break;
				
			case APP_XML_REMARKS:
				webBase.append("web/user/remarks_complete.php");
				break;
				
			case APP_XML_GROUPOPERATOR:
				webBase.append("web/group/chat_group_operator.php");
				break;
				
			case APP_XML_INCOMEGET:
				webBase.append("web/order/get_income_list.php");
				break;

			case APP_XML_MYORDER:
				webBase.append("web/order/search_order.php");
				break;
				
			case APP_XML_MYFNAS:
				webBase.append("web/group/fans_operator.php");
				break;
			case APP_XML_MYESTIMATE:
				webBase.append("web/setting/estimate_operator.php");
				break;	
			case APP_XML_MYLETTERS:
				webBase.append("web/setting/letters_operator.php");
				break;
				
			case APP_XML_CHAT_SYNC:
				webBase.append("web/file/download_chat_record.php");
				break;
				
			case APP_XML_CHAT_RECORDE:
				webBase.append("web/order/chat_order_submit.php");
				break;
				
			case APP_XML_CHAT_CLOSE:
				webBase.append("web/order/chat_record_close.php");
				break;
				
			case APP_XML_ONEKEY_REGISTER:
				webBase.append("web/user/onekey_register.php");
				break;

			case APP_XML_CHAT_READCALLBACK:
				webBase.append("web/order/chat_read_status_callback.php");
				break;
				
			case APP_XML_ADDPATINET:
				webBase.append("web/user/add_patient.php");
				break;

			case APP_XML_USERCOMPATINT:
				webBase.append("web/setting/user_complaint.php");
				break;	

			case APP_XML_DESC_COMPLETE:
				webBase.append("web/user/desc_complete.php");
				break;	
				
			case APP_XML_SUIFANGCHAT_SYNC:
				webBase.append("web/file/sf_download_chat_record.php");
				break;
			case APP_XML_SUIFANGCHAT_RECORDE:
				webBase.append("web/order/sf_chat_order_submit.php");
				break;
			case APP_XML_SUIFANGCHAT_CLOSE:
				webBase.append("web/order/sf_chat_record_close.php");
				break;
			case APP_XML_SUIFANGCHAT_READCALLBACK:
				webBase.append("web/order/sf_chat_read_status_callback.php");
				break;
			case APP_XML_CHAT_SENDWX:
				webBase.append("web/user/send_wx.php");
				break;
			case APP_XML_SUIFANGCHAT_DOCREQUEST:
				webBase.append("web/order/sf_chat_order_status.php");
				break;
			case APP_XML_INVITATIONGET:
				webBase.append("web/order/get_invitation_list.php");
				break;
			case APP_XML_DOCGROUP_UPDATE:
				webBase.append("web/user/doctor_group_update.php");
				break;
			case APP_XML_CONATCT_UPLOAD:
				webBase.append("web/user/doctor_contacts_upload.php");
				break;
			case APP_XML_DOCINVIT_SUBMIT:
				webBase.append("web/user/doctor_invitation_submit.php");
				break;
			case APP_XML_SFCHAT_SYNC:
				webBase.append("web/file/download_list_chat_record.php");
				break;
			case APP_XML_CHECK_SMS:
				webBase.append("web/setting/check_sms.php");
				break;
				
			case APP_XML_CHAT_REFUSE:
				webBase.append("web/order/sf_chat_order_refuse.php");
				break;
			case APP_XML_DOC_AUTHINFO:
				webBase.append("web/user/doctor_auth_info.php");
				break;

			case APP_XML_STARTPIC:
				webBase.append("web/setting/start_page_config.php");
				break;	
			case APP_XML_REFERRALCENTER:
				webBase.append("web/search/search_refers.php");
				break;
			case APP_XML_REFERRALMODIFY:
				webBase.append("web/user/add_refer.php");
				break;
			case APP_XML_DOCFRIENDCHECK:
				webBase.append("web/setting/check_refer.php");
				break;
			case APP_XML_REFERRALAPPLY:
				webBase.append("web/user/add_refer_apply.php");
				break;
			case APP_XML_DOWNREFERRAL:
				webBase.append("web/file/download_refer_apply.php");
				break;
			case APP_XML_REFERRALNUM:
				webBase.append("web/search/get_refer_num.php");
				break;
			case APP_XML_MYINCOME:
				webBase.append("web/order/get_myincome_list.php");
				break;

			case APP_XML_DRAWALS:
				webBase.append("web/order/get_drawals_list.php");
				break;
			case APP_XML_BANKGET:
				webBase.append("web/order/get_bank_card.php");
				break;
			case APP_XML_BANKSAVE:
				webBase.append("web/user/add_savings_card.php");
				break;
			case APP_XML_CASH:
				webBase.append("web/order/get_the_cash.php");
				break;	
			case APP_XML_UPLOAD_MRECORD:
				webBase.append("web/file/upload_medical_record.php");
				break;
			case APP_XML_HEALTHDEL:
				webBase.append("web/file/delete_medical_record.php");
				break;
				
			case APP_XML_CLIENTCHAT_SUBMIT:
				webBase.append("web/order/sf_isset_chat_order_submit.php");
				break;
			case APP_XML_QUICK_APPLY:
				webBase.append("web/user/quick_apply.php");
				break;
			case APP_XML_INIT:
				webBase.append("web/user/app_init.php");
				break;
			case APP_XML_CHANGE_TELNUM:
				webBase.append("web/user/change_phone_number.php");
				break;
			case APP_XML_VOICE_CODE_REQUEST:
				webBase.append("web/user/voice_code_request.php");
				break;
			case APP_XML_VOICE_CODE_VERIFY:
				webBase.append("web/user/voice_code_verify.php");
				break;
			case APP_XML_HELPLIST:
				webBase.append("web/pat_help/reward_list.php");
				break;
			case APP_XML_HELPDETAIL:
				webBase.append("web/pat_help/advice_detail.php");
				break;
			case APP_XML_HELPCHATLIST:
				webBase.append("web/pat_help/answer_detail.php");
				break;
			case APP_XML_HELPSUBMIT:
				webBase.append("web/pat_help/doctor_reply.php");
				break;
			case APP_XML_HELPSYNCMY:
				webBase.append("web/pat_help/my_answer.php");
				break;
			case APP_XML_HELP_CHATREAD:
			     webBase.append("web/pat_help/reward_chat_read_status_callback.php");
			     break;
			case APP_XML_MYINCOME_DETAILS:
				webBase.append("web/order/get_myincome_details.php");
				break;
		}
		// Logs every built URL at info level before returning the same string.
		LogUtil.i(TAG, "WebSite = " + webBase.toString());
		return webBase.toString();
	}
	
    /**
     * Checks only the numeric range, not whether a constant exists for the value.
     */
    public static boolean isValidateForCmd(int iValue){
    	// Example: 0 and 115 pass, 116 and -1 fail, and 24 passes although no constant uses it.
    	if((iValue >= 0) && (iValue < APP_XML_CMD_MAX))
    		return true;
    	else return false; 
    }
    
    // 只为登录、短信验证、注册拼装请求体；DOCMSG 直接取 simplejson，其余命令原样返回传入的 json
    public static String getRequstJsonByCmd(int requestCmdIdx, ContentValues resultCv, String simpleJson){
    	// Starts from the caller's string, so every command except the four cases below returns
    	// simpleJson unchanged, including null.
    	String reBody = simpleJson;
    	switch (requestCmdIdx) {
		// resultCv must be non-null in these four cases; the other commands never read it.
		case APP_XML_LOGIN:{
			String mb = resultCv.getAsString("mobile");
			String pass = resultCv.getAsString("pwd");
			// Both Integers are unboxed into AppJsonMerge's int parameters, so a missing or
			// unconvertible "firstlogin" or "first_notice" (getAsInteger gives null) throws
			// NullPointerException.
			Integer ferLogin = resultCv.getAsInteger("firstlogin");
			Integer firstnotifymsg = resultCv.getAsInteger("first_notice");
			reBody = AppJsonMerge.getLoginMessage(mb, pass, ferLogin, firstnotifymsg);
		}	
			break;
			
		case APP_XML_MSGRC:{
			// This command reads the number from "phone", while login and register read it from
			// "mobile".
			String mb = resultCv.getAsString("phone");
			Integer version = resultCv.getAsInteger("vtype");
			Integer templateid = resultCv.getAsInteger("msg_type");
			String luid = resultCv.getAsString("uuid");
			// "vtype" and "msg_type" are unboxed into int parameters, so both keys must be
			// present.
			reBody = AppJsonMerge.getVerMessage(mb, version, templateid, luid);
		}	
			break;
			
		case APP_XML_REGISTER:{
			String mb = resultCv.getAsString("mobile");
			// "vtype" is unboxed into the int that AppJsonMerge stores as verify_code, so it must
			// be present; the String fields may be null.
			Integer vm = resultCv.getAsInteger("vtype");
			String pass = resultCv.getAsString("pwd");
			String uuid = resultCv.getAsString("uuid");
			String invite_code = resultCv.getAsString("invite_code");
			String realname = resultCv.getAsString("real_name");
			reBody = AppJsonMerge.getRegisterMeg(mb, vm, pass,uuid, invite_code, realname);
		}	
			break;
			
		case APP_XML_DOCMSG:
			// Takes the body from resultCv's "simplejson" key and ignores the simpleJson argument;
			// an absent key yields null.
			reBody = resultCv.getAsString("simplejson");
			break;
		}
    	return reBody;
    }
}
