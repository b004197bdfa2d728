/*
 * Shows the signed-in doctor's withdrawable balance, withdrawal count and withdrawal limits, and
 * routes to the withdrawal, income list and withdrawal history screens. The figures are fetched
 * again on every onResume. PostMsg starts a background request and shows a progress dialog. The
 * reply comes back to handler on the main thread, which fills the views and stores the balance and
 * the min/max limits in fields. The withdraw button later forwards those fields to
 * WithdrawOperate. All three entry points first check Config.DOC_PERSON.auth_status and, unless it
 * is 1, show an alert whose OK result opens MySignEdit.
 */
package com.selnono.yisheng.ui.online.income;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.R;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.income.BaseIncomelNet;
import com.selnono.yisheng.ui.BasePopwindowActivity;
import com.selnono.yisheng.ui.chat.AlertDialog;
import com.selnono.yisheng.ui.my.updateinfo.MySignEdit;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.widget.CustomProgressDialog;

import java.text.DecimalFormat;

/**
 * @Description:我的收益--主页
 * 余额每次从服务器获取
 */
public class MyCount extends BasePopwindowActivity {
    // 全部提现列表按钮
    private TextView countList;
    // 可提现金额
    private TextView countTotal, countTotal2;
    // 提现--按钮
    private Button withDrawBtn;
    // 提现记录
    private TextView countHistory;
    /**
     * The whole row is the tap target for the withdrawal list; countHistory inside it only
     * displays the count.
     */
    LinearLayout countHistoryLayout;
    // 服务器给的余额
    float balanceNum = 0;

    /**
     * Limits from the server reply. They stay 0 until a reply carries min_price/max_price and are
     * forwarded as MAXPRICE/MINPRICE when withdrawing.
     */
    int maxPrice = 0;
    int minprice = 0;

    /**
     * Never assigned in this class, so onResume always sends its default of 0 as create_time.
     */
    long begintime;

    /**
     * Set to null in onDestroy, and handler returns early when it is null, so a reply that arrives
     * late does not touch the views.
     */
    CustomProgressDialog progDialog;
    /**
     * Replaced on each PostMsg. Handler reads the reply string from whichever thread is stored
     * here.
     */
    AppJsonNetComThread netComThread;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.income_my_count);
        countList = (TextView) findViewById(R.id.my_count_list);
        withDrawBtn = (Button) findViewById(R.id.income_withdraw_btn);
        countTotal = (TextView) findViewById(R.id.my_count_total);
        countTotal2 = (TextView) findViewById(R.id.my_count_total2);
        countHistory = (TextView) findViewById(R.id.my_count_history);
        countHistoryLayout = (LinearLayout) findViewById(R.id.rl_mucount_history);
        progDialog = new CustomProgressDialog(this);
        progDialog.setCanceledOnTouchOutside(false);

        // 提现
        withDrawBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Any auth_status other than 1 counts as unverified, including values not yet
                // loaded.
                if (Config.DOC_PERSON.auth_status != 1) {
                    toSignEdit();// 未认证，提示进行认证
                } else {
                    Intent intent = new Intent(MyCount.this,
                            WithdrawOperate.class);
                    // Carries the last parsed balance, or 0 after a failed fetch, so the
                    // withdrawal screen never receives the "--" shown on failure.
                    intent.putExtra("MONEY", balanceNum);
                    intent.putExtra("MAXPRICE", maxPrice);
                    intent.putExtra("MINPRICE", minprice);
                    startActivity(intent);
                }
            }
        });
        // 收益列表
        countList.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Config.DOC_PERSON.auth_status != 1) {
                    toSignEdit();// 未认证，提示进行认证
                } else {
                    Intent intent = new Intent(MyCount.this, MyCountList.class);
                    startActivity(intent);
                }
            }
        });

        // 提现记录
        countHistoryLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Config.DOC_PERSON.auth_status != 1) {
                    toSignEdit();// 未认证，提示进行认证
                } else {
                    Intent intent = new Intent(MyCount.this,
                            WithdrawList.class);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Built on every resume, so the balance is current again after returning from a withdrawal
        // screen.
        BaseIncomelNet baseNet = new BaseIncomelNet();
        baseNet.setToken(Config.APP_TOKEN);
        baseNet.setUser_id(Config.APP_USERID);
        baseNet.setCreate_time(begintime);
        baseNet.setAction_id(2);

        // The handler branches on msg.what 74, matching this command index. PostMsg ignores the
        // cancelAble flag.
        PostMsg(74,
                JSON.toJSONString(baseNet), false);// 获取我的可提现金额

    }

    /**
     * @Description: 提示未认证，确认后进入认证编辑界面
     */
    public void toSignEdit() {
        // The alert is started for a result. onActivityResult continues to MySignEdit only when it
        // returns RESULT_OK under request code 123.
        Intent intent = new Intent(this, AlertDialog.class);
        intent.putExtra("cancel", true);
        intent.putExtra("titleIsCancel", true);
        intent.putExtra("msg", "您是未认证医生，请进行实名医师认证");
        startActivityForResult(intent, 123);

    }

    /**
     * Bound to the looper of the thread building the activity (the main thread), so handleMessage
     * may update views directly.
     */
    Handler handler = new Handler(Looper.myLooper()) {

        @Override
        public void handleMessage(Message msg) {

            if (progDialog == null) {
                return;
            }
            // Dismissed before any branch so the spinner clears on both success and error.
            progDialog.dismiss();
            // what 0 means the request failed. The balance is zeroed and every figure shows "--"
            // instead of a stale value.
            if (msg.what == 0) {
                CommonUtils.TostMessage(MyCount.this, "请求服务器失败 请检查网络连接");
                balanceNum = 0;
                countTotal.setText("--");
                countTotal2.setText("--");
                countHistory.setText("--");
                return;
            }
            if (msg.what == 74) {
                BaseError basedata = null;
                try {
                    basedata = JSON.parseObject(netComThread.getRetnString(),
                            BaseError.class);
                } catch (JSONException e) {
                    CommonUtils.TostMessage(MyCount.this, "请求服务器失败 请检查网络连接");
                    balanceNum = 0;
                    countTotal.setText("--");
                    countTotal2.setText("--");
                    countHistory.setText("--");
                    return;
                }
                // Any nonzero errcode shows the server's errmsg and leaves the previously shown
                // figures and limits untouched.
                if (basedata.getErrcode() != 0) {
                    CommonUtils.TostMessage(MyCount.this, basedata.getErrmsg());
                    return;
                }
                if (basedata.getErrcode() >= 40004) {
                    CommonUtils.TostMessage(MyCount.this, "操作失败");
                    return;
                }
                // The response field holds a nested JSON string. Each key below is applied only if
                // present, so a missing key keeps its earlier value.
                JSONObject ReferralJson = JSONObject.parseObject(basedata
                        .getResponse());
                // 余额
                if (ReferralJson != null && ReferralJson.containsKey("balance")) {
                    String balanceStr = ReferralJson.getString("balance");
                    balanceNum = Float.parseFloat(balanceStr);
                    // The "0.00" pattern always shows two decimals, e.g. a balance of 12.5 becomes
                    // "12.50".
                    DecimalFormat decimalFormat = new DecimalFormat("0.00");
                    countTotal.setText(decimalFormat.format(balanceNum));
                    countTotal2.setText(decimalFormat.format(balanceNum));
                    // Also published to the global Config.Balance so other screens can read the
                    // latest server balance.
                    Config.Balance = balanceNum;// 更新全局余额
                }
                // 提现次数
                if (ReferralJson != null
                        && ReferralJson.containsKey("total_drawals")) {
                    String totalDrawals = ReferralJson
                            .getString("total_drawals");
                    countHistory.setText(totalDrawals);
                }
                // 最小提现金额
                if (ReferralJson != null
                        && ReferralJson.containsKey("min_price")) {
                    minprice = ReferralJson.getInteger("min_price");
                }
                // 最大提现金额
                if (ReferralJson != null
                        && ReferralJson.containsKey("max_price")) {
                    maxPrice = ReferralJson.getInteger("max_price");
                }

            }

        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK from the alert opened by toSignEdit leads on; cancelling stays on this
        // screen.
        if (resultCode == RESULT_OK && requestCode == 123) {
            Intent intent = new Intent(this, MySignEdit.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued replies so handler does not run after destroy; progDialog is nulled below
        // for the same reason.
        handler.removeCallbacksAndMessages(null);
        progDialog.dismiss();
        progDialog = null;
    }

    /**
     * The dialog is shown after the thread starts and is dismissed by handler on any reply.
     */
    private void PostMsg(int cmdid, String postring, boolean cancelAble) {
        netComThread = new AppJsonNetComThread(handler);
        netComThread.setCmdIndex(cmdid);
        netComThread.SetJsonStr(postring);
        netComThread.start();
        progDialog.show();
    }

}
