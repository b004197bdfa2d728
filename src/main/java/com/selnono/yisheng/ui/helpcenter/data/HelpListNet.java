/*
 * Sends a paged list request for the current user on a background AppJsonNetComThread and turns
 * the reply into one NetCallBack call. getList builds a BasePageBean with the app token, user id
 * and page, remembers the command id and starts the thread. The thread reports through handler: a
 * what of 0 means a network failure, and a what equal to that command id means a reply is ready.
 * The reply is read on the UI thread, first as a BaseError envelope and then, when its response
 * string passes checkNetString, as a list of HelpMsg. onDestory cancels the thread and drops
 * pending messages.
 */
package com.selnono.yisheng.ui.helpcenter.data;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.enums.NetStatus;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.NetCallBack;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.BasePageBean;
import com.selnono.yisheng.ui.helpcenter.HelpMsg;
import com.selnono.yisheng.utils.CommonUtils;

import java.util.List;

public class HelpListNet {
  AppJsonNetComThread netComThread;
  NetCallBack netCallBack;
  Context context;
  /**
   * Command id of the latest getList call; only handler messages whose what equals it are parsed
   * as replies.
   */
  int postindex;

  /**
   * Bound to the looper of the thread that creates this object, so that thread must already have a
   * looper.
   */
  Handler handler = new Handler(Looper.myLooper()) {
    @Override
    public void handleMessage(Message msg) {
      if (msg.what == 0) {
        CommonUtils.TostMessage(context, "请求服务器失败 请检查网络连接");
        netCallBack.CallBack(false, NetStatus.NETERROR.getIndex(), null, null);
        return;

      } else if (msg.what == postindex) {

        ((Activity) context).runOnUiThread(new Runnable() {
          @Override
          public void run() {
            BaseError basedata = null;
            try {
              basedata =
                  JSON.parseObject(netComThread.getRetnString(), BaseError.class);
            } catch (JSONException e) {
              netCallBack.CallBack(false, NetStatus.JSONEXCEPTION.getIndex(), null, null);
              return;
            }
            if (basedata.getErrcode() != 0) {
              netCallBack.CallBack(false, basedata.getErrcode(), null, null);
            } else {
              // A reply with no error code but no usable response body still reports success, with
              // a null list.
              if (CommonUtils.checkNetString(basedata.getResponse()) == false) {
                netCallBack.CallBack(true, basedata.getErrcode(), null, null);
              } else {
                try {

                  // The response field is itself a JSON array string, parsed a second time into
                  // HelpMsg objects.
                  List<HelpMsg> listHelpMsgs = JSON.parseArray(basedata.getResponse(), HelpMsg.class);
                  netCallBack.CallBack(true, NetStatus.SUCCESS.getIndex(), listHelpMsgs, null);
                } catch (JSONException e) {
                  netCallBack.CallBack(false, NetStatus.JSONEXCEPTION.getIndex(), null, null);
                }
              }
            }
          }
        });
      }
    }
  };

  public HelpListNet(Context ctx, NetCallBack nc) {
    context = ctx;
    netCallBack = nc;

  }


  public void getList(int cmdid, int page) {
    BasePageBean basepage = new BasePageBean();
    basepage.setToken(Config.APP_TOKEN);
    basepage.setUser_id(Config.APP_USERID);
    basepage.setPages(page);
    postindex = cmdid;
    netComThread = new AppJsonNetComThread(handler);
    netComThread.setCmdIndex(cmdid);
    netComThread.SetJsonStr(JSON.toJSONString(basepage));
    netComThread.start();
  }

  /**
   * Does nothing until a request has been started; after it runs, handler is null.
   */
  public void onDestory() {
    if (netComThread != null) {
      netComThread.cancel();
      handler.removeCallbacksAndMessages(null);
      handler = null;
    }
  }

}
