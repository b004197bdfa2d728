/*
 * Runs one HTTP request per thread. run builds a JSON body from the command index, content values
 * and JSON string through AppJsonCmdTransfer, POSTs it to that command's URL, and reads the UTF-8
 * reply into a decoded result string. On HTTP 200 it posts a Message whose what comes from
 * getMessageNum and whose obj is this thread, so the receiver can call getRetnString and
 * getCmdIndex. On an exception it posts what 0 instead. The command index, values and JSON string
 * must be set before start, because run reads them once and without locking. cancel takes the same
 * mLocker as run, so once it returns no further message is sent.
 */
package com.selnono.yisheng.net;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Message;

import com.selnono.yisheng.LogUtil;
import com.selnono.yisheng.utils.CommonUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class AppJsonNetComThread extends Thread {

    private static final String TAG = "AppJsonNetComThread";
    /**
     * Cleared only by setThreadRunnable or cancel. Once it is false, run stops reading and skips
     * every message.
     */
    private volatile boolean isThreadRunnable = true; // 线程运行状态
    private Handler mHandler; // 消息处理句柄
    private int mCmdIndex; // 通讯代码
    private ContentValues mContentValues; // 参数列表
    /**
     * Sent as arg1 of the error message. Nothing in this class assigns it after its initial 0.
     */
    private int retnCode = 0; // 上传返回代码
    private String JsonStr;
    /**
     * Stays null if run fails before the response code is read. It becomes empty at that point,
     * and holds the decoded body only after a 200 reply.
     */
    private String mRetnString = null; // 返回服务器通讯结果值
    /**
     * Guards the run flag and the handler, so checking them and sending a message happen together
     * with respect to cancel.
     */
    private Object mLocker = new Object();

    /**
     * 15000 ms, applied separately to connecting and to reading, so a stalled server fails within
     * about 15 s per step.
     */
    private static int NET_TIMEOUT_TICK = 15 * 1000; // htpp链接超时时间

    public AppJsonNetComThread(Handler handler) {
        this.mHandler = handler;
    }

    public boolean getThreadRunnable() {
        synchronized (mLocker) {
            return isThreadRunnable;
        }
    }

    public void setThreadRunnable(boolean enable) {
        synchronized (mLocker) {
            isThreadRunnable = enable;
        }
    }

    public Handler getHandler() {
        synchronized (mLocker) {
            return mHandler;
        }
    }

    public void setHandler(Handler mHandler) {
        synchronized (mLocker) {
            this.mHandler = mHandler;
        }
    }

    public int getCmdIndex() {
        return mCmdIndex;
    }

    public void setCmdIndex(int mCmdIndex) {
        this.mCmdIndex = mCmdIndex;
    }

    public ContentValues getContentValues() {
        return mContentValues;
    }

    public void setContentValues(ContentValues mContentValues) {
        this.mContentValues = mContentValues;
    }

    public void SetJsonStr(String JsonStr) {
        this.JsonStr = JsonStr;
    }

    public String getRetnString() {
        return mRetnString;
    }

    @Override
    public void run() {

        // 获取请求包
        String strComm = AppJsonCmdTransfer.getRequstJsonByCmd(this.mCmdIndex,
                this.mContentValues, this.JsonStr);

        // No request body means no network call and no message to the handler at all, so a caller
        // waiting for a reply hears nothing.
        if (strComm == null)
            return;

        HttpURLConnection httpConnection = null;
        BufferedReader br = null;
        InputStreamReader isr = null;
        DataOutputStream dos = null;

        try {
            // 网络参数查询

            LogUtil.i(TAG, "Send XML Request, CMD Index : " + this.mCmdIndex);
            // Escaping happens before encoding, so the Content-Length below counts the bytes
            // actually sent; for example a single Chinese character counts as 3 UTF-8 bytes, not
            // 1.
            strComm = CommonUtils.getEscString(strComm);// 转码
            byte[] strCommByte = strComm.getBytes("UTF-8");
            // The endpoint is chosen per command, so mCmdIndex picks both the body and the URL.
            URL url = new URL(AppJsonCmdTransfer.getWebSite(this.mCmdIndex));
            httpConnection = (HttpURLConnection) url.openConnection();
            httpConnection.setDoOutput(true);
            httpConnection.setDoInput(true);
            httpConnection.setRequestMethod("POST");

            httpConnection.setConnectTimeout(NET_TIMEOUT_TICK); // 设置连接超时时间
            httpConnection.setReadTimeout(NET_TIMEOUT_TICK); // 设置读取超时时间

            httpConnection.setRequestProperty("Content-Type",
                    "application/json; charset=UTF-8");
            httpConnection.setRequestProperty("Content-Length",
                    String.valueOf(strCommByte.length));
            httpConnection.connect();

            dos = new DataOutputStream(
                    httpConnection.getOutputStream());
            dos.write(strCommByte);
            dos.flush();
            dos.close();
            // Nulled after closing so the finally block does not close the stream a second time.
            dos = null;

            // From here on, a non-200 reply or a read error leaves an empty string instead of
            // null.
            this.mRetnString = "";
            // Only 200 counts as success. Any other code, including other 2xx codes, is logged and
            // turned into an IOException to reach the error path.
            if (httpConnection.getResponseCode() == 200) {
                InputStream is = httpConnection.getInputStream();
                if (is != null) {
                    isr = new InputStreamReader(is, "UTF-8");
                    br = new BufferedReader(isr);

                    StringBuffer sb = new StringBuffer();

                    String line;
                    // The cancel flag is checked only between lines, so a readLine that is blocked
                    // is bounded by the read timeout, not by cancel. Each line gets a trailing
                    // newline, and the trim below removes the last one.
                    while (getThreadRunnable()) {
                        line = br.readLine();
                        if (line == null) {
                            break;
                        }
                        sb.append(line).append("\n");

                    }
                    // After a cancel the partial body is still decoded and stored, but the check
                    // below keeps it from being reported.
                    mRetnString = CommonUtils.getEscDecString(sb.toString().trim());// 转码

                    // Flag and handler are read under the same lock that cancel takes, so a cancel
                    // cannot null the handler between the check and sendMessage.
                    synchronized (mLocker) {
                        if (isThreadRunnable && mHandler != null) {
                            Message msg = new Message();
                            // Several commands map to the same what value (38 and 44 both give
                            // 17), so receivers can tell them apart only through the command index
                            // on msg.obj.
                            msg.what = getMessageNum(this.mCmdIndex);
                            // The reply carries its thread, so a screen with several requests in
                            // flight reads each result from the thread that sent it.
                            msg.obj = this;
                            this.mHandler.sendMessage(msg);
                        }
                    }
                } else {
                    LogUtil.e(TAG, "Download InputStream Error!");
                    throw new IOException();
                }

            } else {
                LogUtil.e(TAG, "httpURLConn Response Error! HttpURL Code:"
                        + httpConnection.getResponseCode());
                throw new IOException();
            }

        } catch (IOException e) {
            LogUtil.e(TAG, "Net Commucation Exception! CMD Index : "
                    + this.mCmdIndex);

            synchronized (mLocker) {
                if (isThreadRunnable && mHandler != null) {
                    // 发送异常返回信息
                    Message msg = new Message();
                    // Error replies carry no obj, and what is 0 for every command, so the receiver
                    // cannot tell from the message which request failed.
                    msg.what = 0; // APP_MSG_APP_NET_ERROR;
                    msg.arg1 = this.retnCode;
                    this.mHandler.sendMessage(msg);
                    LogUtil.e(TAG, "Net Commulication Error Number:"
                            + msg.what);
                }
            }
            e.printStackTrace();

        } catch (Exception e) {
            LogUtil.e(TAG, "Net Commucation Exception! CMD Index : "
                    + this.mCmdIndex);

            synchronized (mLocker) {
                if (isThreadRunnable && mHandler != null) {
                    // 发送异常返回信息
                    Message msg = new Message();
                    msg.what = 0; // APP_MSG_APP_NET_ERROR;
                    msg.arg1 = this.retnCode;
                    this.mHandler.sendMessage(msg);
                    LogUtil.e(TAG, "Net Commulication Error Number:"
                            + msg.what);
                }
            }

            e.printStackTrace();

        } finally {
            // The connection is disconnected first, then the readers are closed. Each close is
            // wrapped separately so one failing close does not skip the others.
            if (httpConnection != null) {
                httpConnection.disconnect();
            }

            if (br != null) {
                try {
                    br.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            if (isr != null) {
                try {
                    isr.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            if (dos != null) {
                try {
                    dos.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }

        LogUtil.i(TAG, "Return XML = " + this.mRetnString);
        if (this.mRetnString == null) {
            LogUtil.i(TAG, "Return is null, XML = " + this.mRetnString);
        }

    }

    /**
     * Does not interrupt the thread or close the connection; run finishes its current read and
     * then sends nothing. The handler is dropped so this thread no longer holds a reference to it.
     */
    public void cancel() {
        synchronized (mLocker) {
            isThreadRunnable = false;
            this.mHandler = null;
        }
        LogUtil.i(TAG, "Cancel Thread");
    }

    /**
     * 获取返回消息头
     */
    private int getMessageNum(int comIndex) {
        // Translates a command index into the what code of the success message; for example
        // command 0 returns APP_MSG_LOGIN_END, which is 1.
        switch (comIndex) {
            case 0:// 用户登陆
                return AppMessage.APP_MSG_LOGIN_END;
            case 1:// 获取本地版本信息
                return AppMessage.APP_MSG_VERMSG_END;
            case 2:// 获取用户注册验证码
                return AppMessage.APP_MSG_REGISTER_END;
            case 4:// 设置其他用户简要信息
                return AppMessage.APP_MSG_SIMPLEINFO_END;
            case 5:// 编辑医生信息
                return AppMessage.APP_MSG_DOCPERSON_EDN;
            case 13:
                return AppMessage.APP_MSG_ADDCLIENT_END;
            case 14:// 添加/删除好友
                return AppMessage.APP_MSG_ADDPEER_END;
            case 15:// 处理系统信息列表
                return AppMessage.APP_MSG_APPMSGCENTER_END;
            case 28:
                return 9;
            case 29:// 删除诊断信息
                return AppMessage.APP_MSG_SAQDEL_END;
            case 31:
                return 11;
            case 32:
                return 12;
            case 33:
                return 13;
            case 34:
                return AppMessage.APP_MSG_DOCSERVICESET_END;
            case 36:
                return AppMessage.APP_MSG_SYSTEMSAQGET_END;
            case 37:
                return AppMessage.APP_MSG_SYSTEMSAQSET_END;
            case 38:
                return 17;
            case 40:
                return 18;
            case 41:
                return 19;
            case 43:
                return 16;
            case 44:
                return 17;
            case 49:
                return 19;
            case 59:
                return 20;
            case 64:
                return 21;
            case 66:
                return 22;
            case 79:
                return 23;
            case 80:
                return 24;
            case 82:
                return 25;
            case 84:
                return 26;
            case 85:
                return 27;
            case 86:
                return 28;
        }
        // Unlisted commands fall through with their own index as the code, so command 3 is
        // reported with what 3.
        return comIndex;
    }

}
