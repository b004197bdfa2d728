/*
 * Holds the what codes that network threads put on Handler messages, plus a helper that posts a
 * bare code. Code 0 marks a network error, and the others mark the end of a request. Several
 * constants share a value; for example APP_MSG_MYCARDGET_END and APP_MSG_MYLETTERS_END are both
 * 17. Such pairs cannot appear as separate case labels in one switch, so a handler must use other
 * data to tell them apart.
 */
package com.selnono.yisheng.net;

import android.os.Handler;
import android.os.Message;

/**
 * All values lie in 0 to 28, the same range that getMessageNum in the request thread returns for
 * its listed commands.
 */
public class AppMessage {
    /**
     * 网络错误
     */
    public final static int APP_MSG_APP_NET_ERROR = 0;// 请注意：网络通讯出错返回代码等于0

    /**
     * 用户登陆
     */
    public final static int APP_MSG_LOGIN_END = 1;

    // -------------------------------------------------------------
    // 系统参数设置返回包
    /**
     * 获取本地版本信息
     */
    public final static int APP_MSG_VERMSG_END = 2;
    /**
     * 获取用户注册验证码
     */
    public final static int APP_MSG_REGISTER_END = 3;
    /**
     * 设置其他用户简要信息
     */
    public final static int APP_MSG_SIMPLEINFO_END = 4;
    /**
     * 编辑医生信息
     */
    public final static int APP_MSG_DOCPERSON_EDN = 5;
    /**
     * 获取用户等级/好友列表
     */
    public final static int APP_MSG_ADDCLIENT_END = 6;
    /**
     * 添加/删除好友
     */
    public final static int APP_MSG_ADDPEER_END = 7;
    /**
     * 处理系统信息列表
     */
    public final static int APP_MSG_APPMSGCENTER_END = 8;
    /**
     * 医生上传诊断信息
     */
    public final static int APP_MSG_UPLOADSAQ_END = 9;
    /**
     * 删除诊断信息
     */
    public final static int APP_MSG_SAQDEL_END = 10;
    /**
     * 医生设置自己出诊时间
     */
    public final static int APP_MSG_DOCTIMESET_END = 11;
    /**
     * 获取出诊时间
     */
    public final static int APP_MSG_DOCTIMEGET_END = 12;
    /**
     * 获取个人套餐/服务包定价
     */
    public final static int APP_MSG_DOCSERVICEGET_END = 13;
    /**
     * 设置个人套餐/服务包定价
     */
    public final static int APP_MSG_DOCSERVICESET_END = 14;
    /**
     * 系统支持的银行列表
     */
    public final static int APP_MSG_SYSTEMSAQGET_END = 15;
    /**
     * 设置提现账号
     */
    public final static int APP_MSG_SYSTEMSAQSET_END = 16;
    /**
     * 获取可提现金额
     */
    public final static int APP_MSG_MYCARDGET_END = 17;
    /**
     * 回答支付用户咨询
     */
    public final static int APP_MSG_PAYANSWE_END = 18;
    /**
     * 获取历史收益记录
     */
    public final static int APP_MSG_MYESTIMATE_END = 16;
    /**
     * 获取收益记录
     */
    public final static int APP_MSG_INCOMEGET_END = 18;
    /**
     * 获取我的咨询下的会话列表
     */
    public final static int APP_MSG_MYLETTERS_END = 17;
    /**
     * 获取我的咨询下的会话列表
     */
    public final static int APP_MSG_MYORDER_END = 19;

    /**
     * 删除健康档案
     */
    public final static int APP_HEALTHDEL_END = 24;
    /**
     * 睿医生一键注册
     */
    public final static int APP_XML_ONEKEY_REGISTER_END = 19;
    /**
     * 上传电子病历
     */
    public final static int APP_XML_UPLOAD_MRECORD_END = 23;
    /**
     * 校验注册验证码
     */
    public final static int APP_XML_CHECK_SMS_END = 21;
    /**
     * Has no description; its value 22 is shared by no other constant here.
     */
    public final static int APP_XML_DOC_AUTHINFO_END = 22;
    /**
     * 获取我的邀请码和邀请记录
     */
    public final static int APP_XML_INVITATIONGET_END = 20;

    /**
     * 提交快速申请请求
     */
    public final static int APP_XML_QUICK_APPLY_END = 25;

    /**
     * 修改绑定手机号
     */
    public final static int APP_XML_CHANGE_TELNUM_END = 26;

    /**
     * 获取语音验证码
     */
    public final static int APP_XML_VOICE_CODE_REQUEST_END = 27;

    /**
     * 语音验证手机号
     */
    public final static int APP_XML_VOICE_CODE_VERIFY_END = 28;

    /**
     * 手机主消息循环处理器发送处理信息
     *
     * @param handler 消息句柄
     * @param msgCode 发送消息
     */

    public static void sendMessage(Handler handler, int msgCode) {
        // A null handler drops the code silently. obtainMessage takes a Message from the shared
        // pool rather than allocating a new one.
        if (handler != null) {
            Message msg = handler.obtainMessage();
            msg.what = msgCode;
            handler.sendMessage(msg);
        }
    }
}
