/*
 * Shows a withdrawal-finished screen stamped with the current time in "yyyy-MM-dd  HH:mm" form,
 * and closes itself when the finish button is tapped.
 */
package com.selnono.yisheng.ui.online.income;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.selnono.yisheng.R;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.utils.CommonUtils;

public class WithdrawFinish extends BaseActivity {

    private TextView wTime;
    private TextView finishbtn;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.income_withdraw_finish);
        wTime = (TextView) findViewById(R.id.income_finish_time);
        // The time comes from the clock when this screen is created, not from the caller, so it
        // shows when the screen opened.
        wTime.setText(CommonUtils.getFormatCurrnetTime(System.currentTimeMillis(), "yyyy-MM-dd  HH:mm"));
        finishbtn = (TextView) findViewById(R.id.withdraw_finishbtn);
        finishbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WithdrawFinish.this.finish();
            }
        });
    }

}
