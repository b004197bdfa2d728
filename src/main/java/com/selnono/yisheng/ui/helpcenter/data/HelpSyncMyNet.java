/*
 * Fetches help chats and their details from two given start times and saves them into the local
 * QaChatTable and QaChatDetailTable. getList fills a HelpSyncBean with both times, the user id and
 * the token, then runs it on an AppJsonNetComThread that reports back through handler. A reply is
 * first checked as a BaseError envelope. Its response is then read as an object whose chat_list
 * and detail_list arrays are parsed, written row by row into the tables and passed to the
 * NetCallBack as two lists. A network failure, a non-zero error code or bad JSON gives a failure
 * callback with no lists, and onDestory cancels the thread.
 */
package com.selnono.yisheng.ui.helpcenter.data;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.db.QaChatDetailTable;
import com.selnono.yisheng.db.QaChatTable;
import com.selnono.yisheng.enums.NetStatus;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.NetCallBack;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.ui.helpcenter.HelpMsg;
import com.selnono.yisheng.ui.helpcenter.HelpMsgDetail;
import com.selnono.yisheng.utils.CommonUtils;

import java.util.List;

public class HelpSyncMyNet {
  /**
   * Created lazily on the first non-empty chat_list and reused for later replies; chatDetailTable
   * follows the same rule for detail_list.
   */
  QaChatTable chatTable;
  QaChatDetailTable chatDetailTable;
  AppJsonNetComThread netComThread;
  NetCallBack netCallBack;
  Context context;
  /**
   * Command id of the latest request; handler parses only messages whose what equals it.
   */
  int postindex;

  /**
   * Bound to the looper of the creating thread; a what of 0 is the thread's network-failure
   * signal.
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
              basedata = JSON.parseObject(netComThread.getRetnString(), BaseError.class);
            } catch (JSONException e) {
              netCallBack.CallBack(false, NetStatus.JSONEXCEPTION.getIndex(), null, null);
              return;
            }
            if (basedata.getErrcode() != 0) {
              netCallBack.CallBack(false, basedata.getErrcode(), null, null);
            } else {
              // An error-free reply with no usable body counts as success but passes no lists.
              if (CommonUtils.checkNetString(basedata.getResponse()) == false) {
                netCallBack.CallBack(true, basedata.getErrcode(), null, null);
              } else {
                try {
                  JSONObject listJson = JSON.parseObject(basedata.getResponse());
                  List<HelpMsg> listMsg = null;
                  List<HelpMsgDetail> listDetal = null;
                  // Both keys are optional: a missing key, or a value that fails checkNetString,
                  // leaves that list null. The callback can therefore get a chat list with a null
                  // detail list, or the reverse.
                  if (listJson.containsKey("chat_list")) {
                    String chatString = listJson.getString("chat_list");
                    if (CommonUtils.checkNetString(chatString)) {
                      listMsg = JSON.parseArray(chatString,
                          HelpMsg.class);
                      if (listMsg.size() > 0) {
                        if (chatTable == null) {
                          chatTable = new QaChatTable(context);
                        }
                        // Chats are inserted before detail_list is parsed, so a JSON error in
                        // detail_list still leaves the chats stored while a failure is reported.
                        for (HelpMsg hm : listMsg) {
                          chatTable.InsertHelp(hm);
                        }
                      }
                    }
                  }

                  if (listJson.containsKey("detail_list")) {
                    String detailString = listJson.getString("detail_list");
                    if (CommonUtils.checkNetString(detailString)) {
                      listDetal = JSON.parseArray(detailString,
                          HelpMsgDetail.class);
                      if (listDetal.size() > 0) {
                        if (chatDetailTable == null) {
                          chatDetailTable = new QaChatDetailTable(context);
                        }
                        for (HelpMsgDetail hd : listDetal) {
                          chatDetailTable.insertDB(hd);
                        }
                      }
                    }
                  }
                  // objects[0] is the chat list and objects[1] the detail list, either of which
                  // may be null.
                  netCallBack.CallBack(true, NetStatus.SUCCESS.getIndex(), listMsg, listDetal);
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

  public HelpSyncMyNet(Context ctx, NetCallBack nc) {
    context = ctx;
    netCallBack = nc;

  }


  /**
   * qa_last_time becomes begin_date and detail_last_time becomes detail_begin_date; the command id
   * is also stored so handler can match the reply.
   */
  public void getList(int cmdid, long qa_last_time, long detail_last_time) {
    HelpSyncBean request = new HelpSyncBean();
    request.begin_date = qa_last_time;
    request.detail_begin_date = detail_last_time;
    request.setUser_id(Config.APP_USERID);
    request.setToken(Config.APP_TOKEN);

    postindex = cmdid;
    netComThread = new AppJsonNetComThread(handler);
    netComThread.setCmdIndex(cmdid);
    netComThread.SetJsonStr(JSON.toJSONString(request));
    netComThread.start();
  }

  public void onDestory() {
    if (netComThread != null) {
      netComThread.cancel();
      handler.removeCallbacksAndMessages(null);
      handler = null;
    }
  }

}
