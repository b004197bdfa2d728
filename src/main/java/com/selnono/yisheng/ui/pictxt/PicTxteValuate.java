package com.selnono.yisheng.ui.pictxt;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Window;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.R;
import com.selnono.yisheng.domain.UserEstimate;
import com.selnono.yisheng.enums.ServiceEnum;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.widget.CustomProgressDialog;

public class PicTxteValuate extends BaseActivity {

    private TextView gradeText;
    private TextView detail;
    private RatingBar rowrb;
    private int CHATID;
    private CustomProgressDialog progDialog;
    private AppJsonNetComThread netComThread;

    /**
     * Runs on the thread that built the activity, so it can write to the rating views directly.
     */
    Handler handler = new Handler(Looper.myLooper()) {

        @Override
        public void handleMessage(Message msg) {

            // Reached only after the connected branch of PostMsg, which always creates the dialog.
            progDialog.dismiss();

            if (msg.what == 16) {

                BaseError error = JSON.parseObject(netComThread.getRetnString(),BaseError.class);

                // A non-zero errcode shows nothing.
                if (error.getErrcode() == 0) {


                    // A response shorter than 3 characters leaves the views untouched.
                    if (error.getResponse().length() >= 3) {

                        JSONObject estimeObject = JSON.parseObject(error.getResponse());
                        int stats=estimeObject.getIntValue("overall");
                        String contentString =estimeObject.getString("content");

                        rowrb.setProgress(stats);
                        // Values 1 to 5 map to labels. Any other value still sets the bar but
                        // keeps the label's current text.
                        if(stats == 1){
                            gradeText.setText("很不满意");
                        }else if(stats == 2){
                            gradeText.setText("不满意");
                        }else if(stats == 3){
                            gradeText.setText("一般");
                        }else if(stats == 4){
                            gradeText.setText("满意");
                        }else if(stats == 5){
                            gradeText.setText("很满意");
                        }
                        // A null content keeps the text the layout already shows.
                        if(contentString!=null){
                            detail.setText(contentString);
                        }
                    }
                }
            } else if (msg.what == 0) {
                CommonUtils.TostMessage(PicTxteValuate.this, "获取失败  请稍后重试");
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pic_txt_evaluate);

        Bundle bundle =getIntent().getExtras();
        if(bundle!=null){
            // Without extras CHATID stays 0, and the request below is still sent with order id 0.
            CHATID =bundle.getInt("CHATID",0);
        }

        gradeText = (TextView)findViewById(R.id.pictxt_evaluate_grade);
        detail = (TextView)findViewById(R.id.pictxt_evaluate_txt);
        rowrb=(RatingBar)findViewById(R.id.pictxt_evaluate_rowrb);

        // The views are bound before this because the reply writes to them. The request goes out
        // as soon as the screen is created.
        UserEstimate estimate = new UserEstimate();
        estimate.setAction_id(2);
        estimate.setUser_id(Config.APP_USERID);
        estimate.setToken(Config.APP_TOKEN);
        estimate.setService_id(ServiceEnum.CHAT.getIndex());
        estimate.setOrder_id(CHATID);
        PostMsg(JSON.toJSONString(estimate));
    }

    private void PostMsg(String jString) {
        // When offline only a toast is shown. No dialog appears and no request is made, so the
        // handler never runs.
        if (!CommonUtils.isNetWorkConnected(PicTxteValuate.this)) {
            CommonUtils.TostMessage(PicTxteValuate.this, "网络不可用，请检查网络连接");
        } else {
            if (progDialog == null) {
                progDialog = new CustomProgressDialog(PicTxteValuate.this);
                progDialog.setCanceledOnTouchOutside(false);
            }

            netComThread= new AppJsonNetComThread(handler);
            netComThread.setCmdIndex(43);
            netComThread.SetJsonStr(jString);
            netComThread.start();

            progDialog.setMessage("提交中 请等待");
            progDialog.show();

        }
    }
}
