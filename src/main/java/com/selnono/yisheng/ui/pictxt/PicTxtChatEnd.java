package com.selnono.yisheng.ui.pictxt;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.R;
import com.selnono.yisheng.db.DocPTAnswer;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.pictxt.ChatCloseBean;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.ui.chat.AlertDialog;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.widget.CustomProgressDialog;

/**
 * 结束图文咨询
 */
public class PicTxtChatEnd extends BaseActivity {


    private int CHATID;
    private TextView btn_no;
    private Button btn_close;

    AppJsonNetComThread netComThread;
    CustomProgressDialog progDialog;
    /**
     * Created on the thread that builds the activity, so replies run on the UI thread and may
     * touch views and finish the activity.
     */
    Handler handler = new Handler(Looper.myLooper()) {

        @Override
        public void handleMessage(Message msg) {

            // The dialog always exists here, because PostMsg creates and shows it before starting
            // the request.
            progDialog.dismiss();

            if (msg.what == 0) {
                CommonUtils.TostMessage(PicTxtChatEnd.this, "请求服务器失败 请检查网络连接");
            } else if (msg.what == 47) {
                BaseError ub = JSON.parseObject(netComThread.getRetnString(),BaseError.class);
                if (ub.getErrcode() != 0) {
                    CommonUtils.TostMessage(PicTxtChatEnd.this, ub.getErrmsg());
                }else{
                    // The local chat row is set to status 2 before RESULT_OK is returned, so the
                    // caller reads the closed state from the store.
                    DocPTAnswer docPTAnswer = new DocPTAnswer(PicTxtChatEnd.this);
                    docPTAnswer.UpdateChatStatus(2, CHATID);
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.pictxt_ask_chat_end);

        Bundle bundle = getIntent().getExtras();
        // Without extras the screen closes and no buttons are wired.
        if(bundle == null)
        {
            this.finish();
        }else{

            // -1 marks a missing id, and in that case onActivityResult sends nothing after
            // confirmation.
            CHATID = bundle.getInt("CHATID", -1);

            btn_no = (TextView) findViewById(R.id.pictxt_ask_end_no);
            btn_no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            btn_close = (Button) findViewById(R.id.btn_pictxt_ask_end_yes);
            btn_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(PicTxtChatEnd.this, AlertDialog.class);
                    intent.putExtra("cancel", true);
                    intent.putExtra("titleIsCancel", true);
                    intent.putExtra("msg", "确定结束本次粉丝咨询？");
                    // 123 must match the request code checked in onActivityResult.
                    startActivityForResult(intent, 123);


                }
            });


        }


    }


    private void PostMsg(int cmdid, String postring, boolean cancelAble) {

        // The dialog is built only once, so cancelAble takes effect only on the first call.
        if (progDialog == null) {
            progDialog = new CustomProgressDialog(PicTxtChatEnd.this);
            progDialog.setCanceledOnTouchOutside(cancelAble);
        }
        // A new thread is made on each call, and the handler reads the reply from the latest one.
        netComThread = new AppJsonNetComThread(handler);
        netComThread.setCmdIndex(cmdid);
        netComThread.SetJsonStr(postring);
        netComThread.start();
        progDialog.show();

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {

            if (requestCode == 123) {

                //用户确定结束咨询
                if(CHATID > 0) {
                    ChatCloseBean chatClose = new ChatCloseBean();
                    chatClose.setChat_id(CHATID);
                    chatClose.setToken(Config.APP_TOKEN);
                    chatClose.setUser_id(Config.APP_USERID);

                    PostMsg(47, JSON.toJSONString(chatClose), false);
                }

            }

        }


    }
}
