/*
 * Loads one help chat's answers and best answers and hands both to a NetCallBack. getDetail sends
 * a HelpDetailGet holding only token, user id and chat id, stores cmdid in postindex and starts an
 * AppJsonNetComThread that reports to handler. handleMessage treats what 0 as a network error. For
 * a reply tagged postindex, it checks the envelope and errcode, then reads "answer" into
 * HelpMsgDetail items and "best_answer" into HelpBest items. onDestory cancels the request but
 * keeps the handler, so getDetail can run again afterwards.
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

public class HelpDetailNet {
    Context context;
    NetCallBack netCallBack;
    int postindex;
    AppJsonNetComThread netComThread;
    /**
     * Runs on the looper of the thread that constructs this object, so the callback arrives there.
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

                // A nonzero errcode is passed on as the status, with neither list.
                if (basedata.getErrcode() != 0) {
                    netCallBack.CallBack(false, basedata.getErrcode(), null, null);
                    return;
                }
                // An empty response is reported as success with both lists null.
                if (!CommonUtils.checkNetString(basedata.getResponse())) {
                    // 服务器返回空值
                    netCallBack.CallBack(true, basedata.getErrcode(), null, null);
                    return;
                }
                try {

                    JSONObject JsonList = JSON.parseObject(basedata.getResponse());
                    List<HelpMsgDetail> listHelpMsgs = null;
                    // Each list stays null when its key is missing or its value empty, so a
                    // success callback may carry either list, both or neither.
                    List<HelpBest> listBest = null;
                    if (JsonList.containsKey("answer")) {
                        String listString = JsonList.getString("answer");
                        if (CommonUtils.checkNetString(listString))
                            listHelpMsgs = JSON.parseArray(listString, HelpMsgDetail.class);
                    }
                    if (JsonList.containsKey("best_answer")) {
                        String listString = JsonList.getString("best_answer");
                        if (CommonUtils.checkNetString(listString))
                            listBest = JSON.parseArray(listString, HelpBest.class);
                    }
                    // Answers go as the first data argument and best answers as the second.
                    netCallBack.CallBack(true, NetStatus.SUCCESS.getIndex(), listHelpMsgs, listBest);
                } catch (JSONException e) {
                    // 解析数据异常
                    netCallBack.CallBack(false, NetStatus.JSONEXCEPTION.getIndex(), null, null);
                }
            }
        }
    };

    public HelpDetailNet(Context ctx, NetCallBack nc) {
        context = ctx;
        netCallBack = nc;
    }

    public void getDetail(int cmdid, int chatid) {

        HelpDetailGet basepage = new HelpDetailGet();
        basepage.setToken(Config.APP_TOKEN);
        basepage.setUser_id(Config.APP_USERID);
        basepage.setChat_id(chatid);
        // postindex is set before start so that the reply's what matches in handleMessage.
        postindex = cmdid;
        netComThread = new AppJsonNetComThread(handler);
        netComThread.setCmdIndex(cmdid);
        netComThread.SetJsonStr(JSON.toJSONString(basepage));
        netComThread.start();
    }

    public void onDestory() {
        if (netComThread != null) {
            netComThread.cancel();
            // Queued messages are dropped, so a reply already posted never reaches netCallBack;
            // the handler itself is kept.
            handler.removeCallbacksAndMessages(null);
        }
    }
}
