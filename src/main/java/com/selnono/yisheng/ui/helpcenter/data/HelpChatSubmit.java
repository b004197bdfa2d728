/*
 * Posts a user's chat message, with an optional related file and a begin time, and reports the
 * server's reply through a NetCallBack. Submit builds a HelpChatBean, stores cmdid in postindex
 * and starts an AppJsonNetComThread. The handler checks the reply envelope and errcode, parses the
 * response as a bare array of HelpMsgDetail, writes each item to QaChatDetailTable and then calls
 * back. SubReadStatus sends its request on a second thread that reports to the same handler, and
 * onDestory stops both threads.
 */
package com.selnono.yisheng.ui.helpcenter.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.db.QaChatDetailTable;
import com.selnono.yisheng.enums.NetStatus;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.NetCallBack;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.pictxt.ChatReadCallBack;
import com.selnono.yisheng.ui.helpcenter.HelpMsgDetail;
import com.selnono.yisheng.utils.CommonUtils;

import java.util.List;

public class HelpChatSubmit {
    Context context;
    NetCallBack netCallBack;
    int postindex;
    AppJsonNetComThread netComThread;
    AppJsonNetComThread readStatusThread;
    /**
     * Created on the first non-empty reply and reused for later ones.
     */
    QaChatDetailTable dbChatDetailTable;
    /**
     * Bound to the constructing thread's looper, so parsing, database inserts and callbacks all
     * run on that thread.
     */
    Handler handler = new Handler(Looper.myLooper()) {
        public void handleMessage(Message msg) {

            if (msg.what == 0) {// 数据请求失败
                CommonUtils.TostMessage(context, "请求数据失败 请检查网络连接");
                netCallBack.CallBack(false, NetStatus.NETERROR.getIndex(), null, null);
                return;
            }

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
                    netCallBack.CallBack(false, basedata.getErrcode(), null, null);
                    return;
                }
                // An empty response counts as success with no list, carrying errcode 0.
                if (!CommonUtils.checkNetString(basedata.getResponse())) {
                    // 服务器返回空值
                    netCallBack.CallBack(true, basedata.getErrcode(), null, null);
                    return;
                }
                try {
                    // Unlike the list and detail fetches, the response here is a JSON array, not
                    // an object with a named key.
                    List<HelpMsgDetail> listHelpMsgs = JSON.parseArray(basedata.getResponse(), HelpMsgDetail.class);
                    // An empty array stores nothing and makes no callback at all, so the caller
                    // hears nothing about that reply.
                    if (listHelpMsgs.size() > 0) {
                        if (dbChatDetailTable == null)
                            dbChatDetailTable = new QaChatDetailTable(context);
                        for (HelpMsgDetail hd : listHelpMsgs) {
                            // Every returned message is stored before the callback, so the table
                            // already holds them when the caller reacts.
                            dbChatDetailTable.insertDB(hd);
                        }
                        netCallBack.CallBack(true, NetStatus.SUCCESS.getIndex(), listHelpMsgs, null);
                    }
                } catch (JSONException e) {
                    // 解析数据异常
                    netCallBack.CallBack(false, NetStatus.JSONEXCEPTION.getIndex(), null, null);
                }
            }
        }
    };

    public HelpChatSubmit(Context ctx, NetCallBack nc) {
        context = ctx;
        netCallBack = nc;
    }

    public void Submit(int cmdid, int chatid, int pid, String message, String relString, long begintime) {
        HelpChatBean chatBean = new HelpChatBean();
        chatBean.setToken(Config.APP_TOKEN);
        chatBean.setUser_id(Config.APP_USERID);
        chatBean.setChat_id(chatid);
        chatBean.setPatient_id(pid);
        chatBean.setMessage(message);
        chatBean.setRelate_file(relString);
        // begintime is sent as begin_date, and relString goes unchanged as relate_file.
        chatBean.setBegin_date(begintime);
        postindex = cmdid;
        netComThread = new AppJsonNetComThread(handler);
        netComThread.setCmdIndex(cmdid);
        netComThread.SetJsonStr(JSON.toJSONString(chatBean));
        netComThread.start();
    }

    /**
     * Cancels the latest submit and read-status requests and drops queued messages. The handler
     * is then null, so no request may be started afterwards.
     */
    public void onDestory() {
        if (netComThread != null || readStatusThread != null) {
            if (netComThread != null)
                netComThread.cancel();
            if (readStatusThread != null)
                readStatusThread.cancel();
            // Clearing queued messages keeps a reply that was already posted from reaching
            // netCallBack after teardown.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Reports the chat as read with command 92. postindex is left unchanged, so its reply is
     * handled only if postindex already equals 92; otherwise only a failure (what 0) reaches
     * netCallBack. It runs on its own thread, which onDestory also cancels.
     */
    public void SubReadStatus(int chatid) {
        // The read report carries only the chat id, token and user id.
        ChatReadCallBack chatcallback = new ChatReadCallBack();
        chatcallback.setChat_id(chatid);
        chatcallback.setToken(Config.APP_TOKEN);
        chatcallback.setUser_id(Config.APP_USERID);
        readStatusThread = new AppJsonNetComThread(handler);
        readStatusThread.setCmdIndex(92);
        readStatusThread.SetJsonStr(JSON.toJSONString(chatcallback));
        readStatusThread.start();
    }
}
