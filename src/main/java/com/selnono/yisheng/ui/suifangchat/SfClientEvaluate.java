/*
 * Loads and shows the rating and written feedback left for one follow-up chat. onCreate reads
 * CHATID from the intent, builds a UserEstimate request with the logged-in user id and token, and
 * passes its JSON to PostMsg. PostMsg runs the request on an AppJsonNetComThread that reports to
 * the handler. The handler closes the progress dialog and fills the rating bar and the two labels.
 * The handler depends on PostMsg having set netComThread and progDialog before a message arrives.
 */
package com.selnono.yisheng.ui.suifangchat;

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

/**
 * 详细评价
 */
public class SfClientEvaluate extends BaseActivity{
	/**
	 * 评价等级和评价内容
	 */
	private TextView gradeText, detail;
	private RatingBar rowrb;
	private AppJsonNetComThread netComThread;
	private CustomProgressDialog progDialog;
	/**
	 * Stays 0 when the intent has no extras or no "CHATID" key, and is then sent as the order id.
	 */
	private int CHATID;
	/**
	 * Bound to the looper of the thread that builds the activity, so handleMessage can touch views
	 * directly.
	 */
	Handler handler = new Handler(Looper.myLooper()){
		@Override
		public void handleMessage(Message msg) {
			progDialog.dismiss();
			// Only codes 16 and 0 are handled; any other code just closes the dialog.
			switch (msg.what) {
			case 16:
				BaseError error = JSON.parseObject(netComThread.getRetnString(), BaseError.class);
				// A response shorter than 3 characters counts as no evaluation and leaves the
				// layout's defaults in place; for example "{}" has length 2 and is skipped.
				if(error.getErrcode() == 0 && error.getResponse().length()>=3){
					JSONObject estimeObject = JSON.parseObject(error.getResponse());
					int stats =  estimeObject.getIntValue("overall");
					String contentString = estimeObject.getString("content");
					// The bar takes the raw overall value, but only values 1 to 5 get a label; any
					// other value leaves gradeText unchanged.
					rowrb.setProgress(stats);
					if (stats == 1) {
						gradeText.setText("很不满意");
					} else if (stats == 2) {
						gradeText.setText("不满意");
					} else if (stats == 3) {
						gradeText.setText("一般");
					} else if (stats == 4) {
						gradeText.setText("满意");
					} else if (stats == 5) {
						gradeText.setText("很满意");
					}
					// A missing content field keeps the layout's text instead of clearing it.
					if(contentString!=null){
						detail.setText(contentString);
					}
				}
				break;
				case 0:
					CommonUtils.TostMessage(SfClientEvaluate.this, "获取失败  请稍后重试");
					break;
			}
		}
	};
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pic_txt_evaluate);
		
		Bundle bundle = getIntent().getExtras();
		if(bundle!= null){
			CHATID = bundle.getInt("CHATID", 0);
		}
		gradeText = (TextView) findViewById(R.id.pictxt_evaluate_grade);
		detail = (TextView) findViewById(R.id.pictxt_evaluate_txt);
		rowrb = (RatingBar) findViewById(R.id.pictxt_evaluate_rowrb);
		
		UserEstimate estimate = new UserEstimate();
		estimate.setAction_id(2);
		estimate.setUser_id(Config.APP_USERID);
		estimate.setToken(Config.APP_TOKEN);
		estimate.setService_id(ServiceEnum.SFCAHT.getIndex());
		estimate.setOrder_id(CHATID);
		PostMsg(JSON.toJSONString(estimate));
	}
	private void PostMsg(String jString) {
		// When offline, no thread is started and no dialog is shown, so the handler never runs for
		// this call.
		if (CommonUtils.isNetWorkConnected(SfClientEvaluate.this)) {
		
			// The dialog is created once and reused by later calls.
			if (progDialog == null)
				{
				progDialog = new CustomProgressDialog(SfClientEvaluate.this);
				progDialog.setCanceledOnTouchOutside(false);
				}
			// A new thread is built on each call because a Thread can only be started once.
			netComThread = new AppJsonNetComThread(handler);
			netComThread.setCmdIndex(43);
			netComThread.SetJsonStr(jString);
			netComThread.start();
			progDialog.setMessage("获取中 请等待");
			progDialog.show();
		}
		else{
			CommonUtils.TostMessage(SfClientEvaluate.this, "网络不可用，请检查网络连接");
		}
	}
}
