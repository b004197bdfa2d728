/*
 * Shows one income record that the list screen passes as JSON under MYCOUNTINFO: amount, source,
 * time, and the inviter's name when one is present. When the record has a positive doctor_id,
 * onResume also asks the server, with command 93, for the related consultation. Handler shows the
 * question and answer rows only when the reply contains "ask". Without the extra, myIncome stays
 * null and nothing is filled in.
 */
package com.selnono.yisheng.ui.online.income;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.R;
import com.selnono.yisheng.domain.income.BaseMyIncome;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.income.InComeDetailNet;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.widget.CustomProgressDialog;

// 我的收益Item-收益详情
public class MyCountDetails extends BaseActivity {

    private TextView mMy_count_money;// 收益金额
    private TextView mCountdetails_fromtype;// 收益来源
    private TextView mCountdetails_time;// 收益发生时间
    private TextView mCountdetails_question;// 问诊-患者的问题
    private TextView mCountdetails_answer;// 问诊-回答
    private TextView mCountdetails_invitename;// 被邀请人姓名

    /**
     * Made visible only by handler when the detail reply includes "ask".
     */
    private RelativeLayout mLyout_countdetails_question;
    private RelativeLayout mLyout_countdetails_answer;
    /**
     * Shown only when the record carries a non-empty real_name.
     */
    private RelativeLayout mLyout_invite;

    /**
     * Parsed once in onCreate and read on every onResume.
     */
    BaseMyIncome myIncome;

    CustomProgressDialog progDialog;
    AppJsonNetComThread netComThread;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.income_my_count_details);

        mMy_count_money = (TextView) findViewById(R.id.my_count_money);
        mCountdetails_fromtype = (TextView) findViewById(R.id.countdetails_fromtype);
        mCountdetails_time = (TextView) findViewById(R.id.countdetails_time);

        mLyout_countdetails_question = (RelativeLayout) findViewById(R.id.lyout_countdetails_question);
        mCountdetails_question = (TextView) findViewById(R.id.countdetails_question);

        mLyout_countdetails_answer = (RelativeLayout) findViewById(R.id.lyout_countdetails_answer);
        mCountdetails_answer = (TextView) findViewById(R.id.countdetails_answer);

        mLyout_invite = (RelativeLayout) findViewById(R.id.lyout_invite);
        mCountdetails_invitename = (TextView) findViewById(R.id.invite_name);

        // MyCountList serializes the tapped BaseMyIncome with fastjson under this key.
        String infos = getIntent().getExtras().getString("MYCOUNTINFO");
        if (infos != null) {
            myIncome = JSON.parseObject(infos, BaseMyIncome.class);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (myIncome != null) {
            // Appending "" turns the price into text before it is displayed.
            mMy_count_money.setText(myIncome.getPrice() + "");
            mCountdetails_fromtype.setText(myIncome.getIncome_list());
            // create_time is in seconds and is scaled to milliseconds for formatting, e.g.
            // 1500000000 becomes 1500000000000.
            Long timeLong = Long.parseLong(myIncome.getCreate_time());
            String creatTime = CommonUtils.getFormatCurrnetTime(timeLong * 1000,
                    "yyyy-MM-dd HH:mm");
            mCountdetails_time.setText(creatTime);
            // The consultation lookup is sent only for records with a positive doctor_id. The
            // dialog is created lazily and reused if the activity resumes again.
            if (myIncome.getDoctor_id() > 0) {
                if (progDialog == null) {
                    progDialog = new CustomProgressDialog(this);
                }
                InComeDetailNet detailNet = new InComeDetailNet();
                detailNet.setToken(Config.APP_TOKEN);
                detailNet.setUser_id(Config.APP_USERID);
                detailNet.setDoctor_id(myIncome.getDoctor_id());
                detailNet.setOrder_sn(myIncome.getOrder_sn());
                detailNet.setProduct_type(myIncome.getProduct_type());
                // Sent on every resume, so returning to this screen fetches the question and
                // answer again.
                PostMsg(93,
                        JSON.toJSONString(detailNet));
            }
            // 邀请人不为空时显示邀请人信息
            if (!CommonUtils.stringIsNullOrEmpty(myIncome.getReal_name())) {
                mLyout_invite.setVisibility(View.VISIBLE);
                mCountdetails_invitename.setText(myIncome.getReal_name());
            }

        }

    }

    Handler handler = new Handler(Looper.myLooper()) {

        @Override
        public void handleMessage(Message msg) {

            // Replies exist only after PostMsg, which runs only after progDialog is created, so it
            // is set by the time this runs.
            progDialog.dismiss();
            if (msg.what == 0) {
                CommonUtils.TostMessage(MyCountDetails.this, "请求服务器失败 请检查网络连接");
                return;
            }
            if (msg.what == 93) {
                BaseError basedata = null;
                try {
                    basedata = JSON.parseObject(netComThread.getRetnString(),
                            BaseError.class);
                } catch (JSONException e) {
                    CommonUtils.TostMessage(MyCountDetails.this, "请求服务器失败 请检查网络连接");
                    return;
                }
                // Any nonzero errcode shows the server's errmsg and leaves the question rows
                // hidden.
                if (basedata.getErrcode() != 0) {
                    CommonUtils.TostMessage(MyCountDetails.this,
                            basedata.getErrmsg());
                    return;
                }
                if (basedata.getErrcode() >= 40004) {
                    CommonUtils.TostMessage(MyCountDetails.this, "操作失败");
                    return;
                }
                JSONObject ReferralJson = JSONObject.parseObject(basedata
                        .getResponse());
                // Both rows appear together once "ask" exists. fastjson's getString yields null if
                // "answer" is absent.
                if (ReferralJson != null && ReferralJson.containsKey("ask")) {
                    mLyout_countdetails_question.setVisibility(View.VISIBLE);
                    mLyout_countdetails_answer.setVisibility(View.VISIBLE);
                    String ask = ReferralJson.getString("ask");
                    mCountdetails_question.setText(ask);
                    String answer = ReferralJson.getString("answer");
                    mCountdetails_answer.setText(answer);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Pending replies are removed before super.onDestroy so none is handled on a finishing
        // activity.
        handler.removeCallbacksAndMessages(null);
        if (progDialog != null && progDialog.isShowing()) {
            progDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Unlike the other screens, this one has no cancel flag; it always shows the dialog after
     * starting the thread.
     */
    private void PostMsg(int cmdid, String postring) {
        netComThread = new AppJsonNetComThread(handler);
        netComThread.setCmdIndex(cmdid);
        netComThread.SetJsonStr(postring);
        netComThread.start();
        progDialog.show();
    }
}
