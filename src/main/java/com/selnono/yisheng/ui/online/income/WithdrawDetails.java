/*
 * Shows one withdrawal record passed as JSON under DINFO: amount, update time, order number,
 * remaining balance, the card's last four digits, and a status label and icon. If the extra is
 * missing, every view keeps its layout default.
 */
package com.selnono.yisheng.ui.online.income;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selnono.yisheng.R;
import com.selnono.yisheng.domain.income.Drawals;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.utils.CommonUtils;

/**
 * @Description:我的收益--提现详情
 */
public class WithdrawDetails extends BaseActivity {

    private TextView mWithdraw_num;
    private TextView mWithdraw_time;
    private TextView mWithdraw_id;
    private TextView mWithdraw_bank;
    private TextView mWithdraw_balance;
    private ImageView Imgstatus;
    private TextView Tvstatus;
    private TextView failsTxt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.income_withdraw_details);
        mWithdraw_num = (TextView) findViewById(R.id.withdraw_details_num);
        mWithdraw_time = (TextView) findViewById(R.id.withdraw_details_time);
        mWithdraw_id = (TextView) findViewById(R.id.withdraw_details_id);
        mWithdraw_bank = (TextView) findViewById(R.id.withdraw_details_bank);
        mWithdraw_balance = (TextView) findViewById(R.id.withdraw_details_balance);
        Imgstatus = (ImageView) findViewById(R.id.img_withdraw_status);
        Tvstatus = (TextView) findViewById(R.id.tv_withdraw_status);
        failsTxt = (TextView) findViewById(R.id.tv_withdraw_failstxt);

        String infos = getIntent().getExtras().getString("DINFO");
        if (infos != null) {
            Drawals drawals = JSON.parseObject(infos, Drawals.class);
            // update_time is in seconds and is scaled to milliseconds, e.g. 1500000000 becomes
            // 1500000000000.
            Long timeLong = Long.parseLong(drawals.getUpdate_time());
            String creatTime = CommonUtils
                    .getFormatCurrnetTime(timeLong * 1000,
                            "yyyy-MM-dd HH:mm:ss");
            // 截取银行卡后四位
            String banknum =  drawals.getCard_number();
            // The bank row is filled only when a card number exists. It shows the last four
            // characters, so a number ending in 5678 shows 尾号5678.
            if(!CommonUtils.stringIsNullOrEmpty(banknum)){
                String bankStr = banknum.substring(
                        banknum.length() - 4, banknum.length());
                mWithdraw_bank.setText("尾号" + bankStr);
            }
        
            mWithdraw_num.setText(drawals.getPrice());
            mWithdraw_time.setText(creatTime);
            mWithdraw_balance.setText(drawals.getBalance());
            mWithdraw_id.setText(drawals.getOrder_sn());

            // Only statuses 1, 2 and 3 are mapped; any other value leaves the status text and icon
            // as the layout sets them.
            int statusStr = drawals.getStatus();
            if (statusStr == 1) {
                Tvstatus.setText("进行中");
                Imgstatus.setImageResource(R.drawable.status_ing);
            } else if (statusStr == 2) {
                Tvstatus.setText("已完成");
                Imgstatus.setImageResource(R.drawable.status_ed);
            } else if (statusStr == 3) {
                Tvstatus.setText("提现失败");
                Imgstatus.setImageResource(R.drawable.status_fails);
                // The failure note appears only for status 3.
                failsTxt.setVisibility(View.VISIBLE);
            }
        }
    }
}
