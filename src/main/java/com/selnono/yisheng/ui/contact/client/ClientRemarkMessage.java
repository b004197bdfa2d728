/*
 * Edits the tag and the description of the contact whose id arrives in the "FID" extra, and
 * submits both to the server as command 60 on a background AppJsonNetComThread. onCreate prefills
 * the tag from the MDApplication cache, and onResume prefills the description from the local
 * DocGroup store. The submit click stores the edited values in clientTag and clientdesc, which the
 * handler reads when the reply arrives. After a zero errcode, the handler writes both values to
 * DocGroup and the cache, sets Config.UserListChange, and returns DESC and TAG to the caller with
 * RESULT_OK.
 */
package com.selnono.yisheng.ui.contact.client;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.MDApplication;
import com.selnono.yisheng.R;
import com.selnono.yisheng.db.DocGroup;
import com.selnono.yisheng.domain.MDGroups;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.user.UserDesc;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.utils.CommonUtils;

public class ClientRemarkMessage extends BaseActivity {
    private String clientdesc;
    protected  String clientTag;
    ProgressDialog progDialog;
    AppJsonNetComThread netComThread;
    private MDGroups mdinfo;
    private EditText edittag;
    private DocGroup docGroup;
    private EditText editText;
    /**
     * This stays 0 when the extra is missing, and onResume uses that value to skip loading the
     * description.
     */
    private int firend_id;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.client_remark_message);
        Bundle bundle = getIntent().getExtras();
        // With no extras the activity finishes without finding any views. onResume still runs, but
        // firend_id is 0, so it never touches the null editText.
        if (bundle == null) {
            finish();
        } else {
            firend_id = bundle.getInt("FID", 0);
            TextView submit = (TextView) findViewById(R.id.client_remark_specok);
            editText = (EditText) findViewById(R.id.client_remark_details);
            edittag = (EditText) findViewById(R.id.client_remark_tag);
            mdinfo = MDApplication.getInstance().getPersonInfo(firend_id, 3);
            if (mdinfo != null) {
                edittag.setText(mdinfo.usertag);
                // Moves the cursor to the end of the prefilled tag, so typing appends to it.
                edittag.setSelection(edittag.getText().toString().length());
            }
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The values are captured here, at click time. The success handler later saves
                    // these copies, not whatever the fields hold when the reply comes back.
                    clientTag = (edittag.getText().toString());
                    clientdesc = editText.getText().toString();
                    UserDesc userDesc = new UserDesc();
                    userDesc.setToken(Config.APP_TOKEN);
                    userDesc.setUser_id(Config.APP_USERID);
                    // The request carries type_id 1, while every local cache and DocGroup call in
                    // this class uses type 3.
                    userDesc.setType_id(1);
                    userDesc.setDesc(clientdesc);
                    userDesc.setFriend_id(firend_id);
                    userDesc.setRemark(clientTag);
                    // 60 is both the command index given to the thread and the msg.what value the
                    // handler checks for a server reply.
                    PostMsg(60, JSON.toJSONString(userDesc), false);
                }
            });


        }
    }

    /**
     * This runs every time the screen returns to the foreground, and a non-empty stored
     * description overwrites the text field each time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (firend_id > 0) {
            docGroup = new DocGroup(this);
            String desc = docGroup.getDesc(firend_id, 3, Config.APP_USERID);
            if (!CommonUtils.stringIsNullOrEmpty(desc)) {
                editText.setText(desc);
                editText.setSelection(desc.length());
            }
        }

    }

    /**
     * The dialog is created once and reused, so cancelAble only takes effect on the first call.
     * Each call starts a new thread and replaces netComThread, and the handler reads the reply
     * text from the newest thread.
     */
    private void PostMsg(int cmdid, String postring, boolean cancelAble) {

        if (progDialog == null) {
            progDialog = new ProgressDialog(this);
            progDialog.setCancelable(cancelAble);
        }
        netComThread = new AppJsonNetComThread(handler);
        netComThread.setCmdIndex(cmdid);
        netComThread.SetJsonStr(postring);
        netComThread.start();
        progDialog.show();

    }

    /**
     * The handler is bound to the looper of the thread that creates the activity. msg.what 0 means
     * the request failed and 60 means a reply arrived; any other value only dismisses the dialog.
     */
    Handler handler = new Handler(Looper.myLooper()) {
        public void handleMessage(Message msg) {
            progDialog.dismiss();
            if (msg.what == 0) {
                CommonUtils.TostMessage(ClientRemarkMessage.this, "请求服务器失败 请检查网络连接");
            } else if (msg.what == 60) {
                BaseError basedata = JSON.parseObject(netComThread.getRetnString(), BaseError.class);
                // A non-zero errcode shows the server's message and keeps the screen open, so the
                // user can retry.
                if (basedata.getErrcode() != 0) {
                    CommonUtils.TostMessage(ClientRemarkMessage.this, basedata.getErrmsg());
                } else {
                    CommonUtils.TostMessage(ClientRemarkMessage.this, "提交成功");
                    // docGroup is set only in onResume when firend_id > 0, so it is created here
                    // if that never happened.
                    if (docGroup == null) {
                        docGroup = new DocGroup(ClientRemarkMessage.this);
                    }
                    docGroup.UpdateReMarks(clientTag, firend_id, 3, Config.APP_USERID);
                    docGroup.UpdateDesc(clientdesc, firend_id, 3, Config.APP_USERID);
                    mdinfo = MDApplication.getInstance().getUpdatePersonTag(firend_id, 3, clientTag);
                    Config.UserListChange = true;
                    Intent intent = new Intent();
                    intent.putExtra("DESC", clientdesc);
                    intent.putExtra("TAG", clientTag);
                    // The result is set before finish so that the caller's onActivityResult
                    // receives RESULT_OK together with DESC and TAG.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }
    };


}
