/*
 * Loads the doctor's thank-you letters from the server and lists them, or shows an empty view when
 * there are none. onCreate builds a request object, serialises it to JSON and hands it to PostMsg.
 * PostMsg starts a background network thread and shows a progress dialog. The thread reports back
 * through the handler, which reads the reply from the same thread object and fills the list. When
 * more letters come back than the stored count on Config.DOC_PERSON, uploadInfo saves the new
 * count.
 */
package com.selnono.yisheng.ui.my;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.MDApplication;
import com.selnono.yisheng.R;
import com.selnono.yisheng.adapter.my.my_letterslist_adapter;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.LettersOperator;
import com.selnono.yisheng.net.bean.user.UserLetters;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.widget.CustomProgressDialog;

import java.util.List;

/*
 * 感谢信列表
 */
public class MyThanksLetter extends BaseActivity {
    /**
     * Stays null until a reply with a response longer than three characters is parsed.
     */
    List<UserLetters> listUserLetters;
    my_letterslist_adapter adapter;
    ListView letterlist;
    private RelativeLayout letterempty;
    CustomProgressDialog progDialog;
    /**
     * Bound to the Looper of the thread that builds the activity, so the view updates in
     * handleMessage run on that thread.
     */
    Handler handler = new Handler(Looper.myLooper()) {

        public void handleMessage(Message msg) {
            // Dismissed for every message, so the dialog closes whether the request succeeded,
            // failed or reported an error code.
            progDialog.dismiss();
            if (msg.what == 17) {
                BaseError baseError = JSON.parseObject(netComThread.getRetnString(), BaseError.class);
                if (baseError.getErrcode() == 0) {
                    // A response of three characters or fewer, such as "[]" with two, skips
                    // parsing and leaves the list as before, which leads to the empty view when
                    // nothing was loaded.
                    if (baseError.getResponse() != null && baseError.getResponse().length() > 3) {
                        listUserLetters = JSON.parseArray(baseError.getResponse(), UserLetters.class);
                        adapter = new my_letterslist_adapter(MyThanksLetter.this, listUserLetters);
                        letterlist.setAdapter(adapter);
                        // Updates only when the count grows; a smaller or equal count leaves the
                        // stored number unchanged.
                        if (listUserLetters != null && listUserLetters.size() > Config.DOC_PERSON.letter_num) {
                            uploadInfo(listUserLetters.size());
                        }
                    }
                    if (listUserLetters == null || listUserLetters.size() <= 0) {
                        letterempty.setVisibility(View.VISIBLE);
                        letterlist.setVisibility(View.GONE);
                    } else {
                        letterempty.setVisibility(View.GONE);
                        letterlist.setVisibility(View.VISIBLE);
                    }
                } else {
                    CommonUtils.TostMessage(MyThanksLetter.this, baseError.getErrmsg());
                }

            } else if (msg.what == 0) {
                CommonUtils.TostMessage(MyThanksLetter.this, "获取失败  请稍后重试");
            }
        }


    };
    /**
     * Assigned in PostMsg before the thread starts, so the handler can read the reply text from
     * it.
     */
    private AppJsonNetComThread netComThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.my_thanks_letter_list);
        progDialog = new CustomProgressDialog(this);
        letterlist = (ListView) findViewById(R.id.my_thanks_letter_list);
        letterempty = (RelativeLayout) findViewById(R.id.my_thanks_letter_empty);
        LettersOperator baseget = new LettersOperator();
        baseget.setAction_id(2);
        baseget.setUser_id(Config.APP_USERID);
        baseget.setToken(Config.APP_TOKEN);
        PostMsg(JSON.toJSONString(baseget));
    }

    private void PostMsg(String jString) {
        // When offline, no thread is started and no dialog is shown, so the list stays as the
        // layout set it.
        if (!CommonUtils.isNetWorkConnected(MyThanksLetter.this)) {
            CommonUtils.TostMessage(MyThanksLetter.this, "网络不可用，请检查网络连接");
        } else {
            netComThread = new AppJsonNetComThread(handler);
            netComThread.setCmdIndex(44);
            netComThread.SetJsonStr(jString);
            netComThread.start();// 开启线程
            progDialog.setMessage("获取中 请等待");
            progDialog.show();
        }
    }

    private void uploadInfo(int letterNum) {
        // Changes the shared profile in memory first, then saves it as JSON through the
        // application object so the new count is stored too.
        Config.DOC_PERSON.letter_num = letterNum;
        MDApplication.getInstance().setDocPersonString(JSON.toJSONString(Config.DOC_PERSON));
    }

}
