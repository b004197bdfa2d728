/*
 * Sends a JSON string for a command index on an AppJsonNetComThread while a progress dialog is
 * shown. The reply comes back through handler, which dismisses the dialog and, for a reply, parses
 * it into BaseError. It returns early on a parse error or a nonzero errcode.
 */
package com.selnono.yisheng.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.selnono.yisheng.R;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.widget.CustomProgressDialog;

public class NetTempActivity extends BaseActivity {

    CustomProgressDialog progDialog;
    AppJsonNetComThread netComThread;

    Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Dismissed before what is checked, so handler relies on PostMsg having created the
            // dialog.
            progDialog.dismiss();
            if (msg.what == 0) {

            } else if (msg.what == 1) {
                BaseError basedata;
                try {
                    basedata = JSON.parseObject(netComThread.getRetnString(), BaseError.class);
                } catch (JSONException e) {
                    return;
                }

                if (basedata.getErrcode() != 0) {
                    return;
                }

            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simplelistview_ui);

    }

    /**
     * The dialog is created on the first call only, so the Cancelable value of later calls is
     * ignored.
     */
    private void PostMsg(int cmdid, String postring, boolean Cancelable) {
        if (progDialog == null) {
            progDialog = new CustomProgressDialog(this);
            progDialog.setCancelable(Cancelable);
        }
        netComThread = new AppJsonNetComThread(handler);
        netComThread.setCmdIndex(cmdid);
        netComThread.SetJsonStr(postring);
        netComThread.start();

        progDialog.show();
    }
}
