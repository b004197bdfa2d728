/*
 * Fetches the message list of one chat and hands it to a NetCallBack. getChatList builds a
 * HelpDetailGet request, stores cmdid in postindex and starts an AppJsonNetComThread that reports
 * to handler. handleMessage turns what 0 into a network-error callback. A reply tagged postindex
 * goes through, in order, an envelope parse, an errcode check, an empty-response check and a parse
 * of the "detail" array. onDestory cancels the request and clears the handler.
 */
package com.selnono.yisheng.ui.helpcenter.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.enums.NetStatus;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.NetCallBack;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.ui.helpcenter.HelpMsgDetail;
import com.selnono.yisheng.utils.CommonUtils;

import java.util.List;

/**
 * 聊天记录列表
 */
public class HelpChatListNet {
    Context context;
    NetCallBack netCallBack;
    int postindex;
    AppJsonNetComThread netComThread;
    /**
     * Bound to the looper of the thread that constructs this object, so parsing and callbacks run
     * on that thread.
     */
    Handler handler = new Handler(Looper.myLooper()) {
        public void handleMessage(Message msg) {

            if (msg.what == 0) {// 数据请求失败
                CommonUtils.TostMessage(context, "请求数据失败 请检查网络连接");
                netCallBack.CallBack(false, NetStatus.NETERROR.getIndex(), null, null);
                return;
            }

            // Messages whose what is neither 0 nor postindex are dropped.
            if (msg.what == postindex) {
                BaseError basedata;
                try {
                    basedata = JSON.parseObject(netComThread.getRetnString(), BaseError.class);
                } catch (JSONException e) {
                    // 解析数据异常
                    netCallBack.CallBack(false, NetStatus.JSONEXCEPTION.getIndex(), null, null);
                    return;
                }

                if (basedata.getErrcode() != 0) {
                    // A nonzero errcode is passed on as the status, with no data.
                    netCallBack.CallBack(false, basedata.getErrcode(), null, null);
                    return;
                }
                // An empty response counts as success with a null list, carrying errcode, which is
                // 0 at this point.
                if (!CommonUtils.checkNetString(basedata.getResponse())) {
                    // 服务器返回空值
                    netCallBack.CallBack(true, basedata.getErrcode(), null, null);
                    return;
                }
                try {

                    JSONObject JsonList = JSON.parseObject(basedata.getResponse());
                    // Stays null when "detail" is missing or empty, so a success callback may
                    // still deliver no list.
                    List<HelpMsgDetail> listHelpMsgs = null;
                    if (JsonList.containsKey("detail")) {
                        String listString = JsonList.getString("detail");
                        if (CommonUtils.checkNetString(listString))
                            listHelpMsgs = JSON.parseArray(listString, HelpMsgDetail.class);
                    }
                    netCallBack.CallBack(true, NetStatus.SUCCESS.getIndex(), listHelpMsgs, null);
                } catch (JSONException e) {
                    // 解析数据异常
                    netCallBack.CallBack(false, NetStatus.JSONEXCEPTION.getIndex(), null, null);
                }
            }
        }
    };

    public HelpChatListNet(Context ctx, NetCallBack nc) {
        context = ctx;
        netCallBack = nc;
    }

    public void getChatList(int cmdid, int chatid, int pid, int docid) {

        HelpDetailGet basepage = new HelpDetailGet();
        basepage.setToken(Config.APP_TOKEN);
        basepage.setUser_id(Config.APP_USERID);
        basepage.setChat_id(chatid);
        basepage.setPatient_id(pid);
        basepage.setDoctor_id(docid);
        // postindex is set before start so that the reply's what can be matched in handleMessage.
        postindex = cmdid;
        netComThread = new AppJsonNetComThread(handler);
        netComThread.setCmdIndex(cmdid);
        netComThread.SetJsonStr(JSON.toJSONString(basepage));
        netComThread.start();
    }

    public void onDestory() {
        if (netComThread != null) {
            netComThread.cancel();
            handler.removeCallbacksAndMessages(null);
            // The handler is null from here on, so no request may be started after this.
            handler = null;
        }
    }
}
