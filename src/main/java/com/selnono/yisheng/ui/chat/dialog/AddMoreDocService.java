/*
 * A dialog-style activity offering three chat service choices and returning the chosen one to the
 * caller. The choice is sent through the result extra ACTION. The list's bottom padding comes from
 * the caller's HEIGHT extra.
 */
package com.selnono.yisheng.ui.chat.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.selnono.yisheng.R;
import com.selnono.yisheng.ui.BaseActivity;

public class AddMoreDocService extends BaseActivity {
    private String height;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_service);
        Bundle bundle = this.getIntent().getExtras();

        // With no extras the buttons get no listeners, so only a touch that closes the screen does
        // anything.
        if (bundle != null) {
            height = bundle.getString("HEIGHT");
            RelativeLayout viewList= (RelativeLayout) findViewById(R.id.docservice_list_height);
            // HEIGHT must be a decimal integer string. For example, "120" gives a bottom padding
            // of 130 pixels.
            viewList.setPadding(0,0,0,Integer.parseInt(height)+10);
            findViewById(R.id.service_list_referral).setOnClickListener(itemclick);
            findViewById(R.id.service_list_send_pic).setOnClickListener(itemclick);
            findViewById(R.id.service_list_send_car).setOnClickListener(itemclick);
        }

    }
    // a touch outside the service list closes the dialog
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // No result is set here, so the caller receives RESULT_CANCELED and no ACTION.
        finish();
        return true;
    }
    View.OnClickListener itemclick=new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            // Each button returns RESULT_OK with its ACTION code: service_list_send_pic gives 1,
            // service_list_send_car gives 2 and service_list_referral gives 3.
            switch (v.getId()) {
                case R.id.service_list_send_pic:
                    intent.putExtra("ACTION", 1);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                case R.id.service_list_send_car:
                    intent.putExtra("ACTION", 2);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                case R.id.service_list_referral:
                    intent.putExtra("ACTION", 3);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
            }
        }
    };


}
