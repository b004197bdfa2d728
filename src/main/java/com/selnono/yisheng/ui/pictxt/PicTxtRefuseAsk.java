package com.selnono.yisheng.ui.pictxt;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.R;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.pictxt.ChatRefuse;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.widget.CustomProgressDialog;

public class PicTxtRefuseAsk extends BaseActivity {


    private EditText Refuse_txt;
    private Button Refuse_btn;

    ChatRefuse chatRefuse;
    AppJsonNetComThread netComThread;
    CustomProgressDialog progDialog;
    /**
     * Created on the UI thread, so replies may touch views and finish the activity.
     */
    Handler handler = new Handler(Looper.myLooper()) {

        @Override
        public void handleMessage(Message msg) {

            // PostMsg always creates the dialog before a reply can arrive.
            progDialog.dismiss();

            if (msg.what == 0) {
                CommonUtils.TostMessage(PicTxtRefuseAsk.this, "请求服务器失败 请检查网络连接");
            } else if (msg.what == 65) {

                // 65 is the command index sent from the submit button.
                BaseError basedata = JSON.parseObject(netComThread.getRetnString(), BaseError.class);
                if (basedata.getErrcode() != 0) {
                    CommonUtils.TostMessage(PicTxtRefuseAsk.this, basedata.getErrmsg());
                }else{
                    // RESULT_OK is returned only when errcode is 0. On an error the screen stays
                    // open for another try.
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pictxt_ask_refuse_chat);

        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            this.finish();
        } else {

            // Missing keys read as 0.
            int chatid = bundle.getInt("CHATID");
            int serviceid = bundle.getInt("SERVICEID");

            chatRefuse = new ChatRefuse();
            chatRefuse.setChat_id(chatid);
            chatRefuse.setService_id(serviceid);

            Refuse_txt = (EditText) findViewById(R.id.refuse_ask_txt);
            Refuse_btn = (Button) findViewById(R.id.btn_refuse_ask_submit);
            Refuse_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String conString = Refuse_txt.getText().toString();
                    // Empty text sends nothing and shows no message.
                    if (!CommonUtils.stringIsNullOrEmpty(conString)) {

                        chatRefuse.setMessage(conString);
                        // Token, user id and doctor name are read at submit time, not when the
                        // screen opens.
                        chatRefuse.setToken(Config.APP_TOKEN);
                        chatRefuse.setUser_id(Config.APP_USERID);
                        chatRefuse.setDoctor_name(Config.DOC_PERSON.real_name);

                        PostMsg(65, JSON.toJSONString(chatRefuse));

                    }
                }
            });

        }


    }

    private void PostMsg(int cmdid, String postring) {

        if (progDialog == null) {
            progDialog = new CustomProgressDialog(PicTxtRefuseAsk.this);
            // Touching outside does not dismiss the dialog while a request runs.
            progDialog.setCanceledOnTouchOutside(false);
        }
        netComThread = new AppJsonNetComThread(handler);
        netComThread.setCmdIndex(cmdid);
        netComThread.SetJsonStr(postring);
        netComThread.start();
        progDialog.show();


    }
}
