/*
 * Shows a client's health records from the local MedicalRecord store and pulls newer ones from the
 * server into that store on start. getHealthLast posts a request for records after the last stored
 * time, saves each returned record locally and reloads the list. Tapping a row either hands the
 * record back to the caller (TYPE 1) or opens ClientHealthDetail. When that screen reports a
 * delete, the record is dropped locally at once if its medical id is 0. Otherwise a delete command
 * runs on AppJsonNetComThread, and the handler removes the row only after a reply with what 24.
 * healthList, deletenum and adapter are shared by all these paths.
 */
package com.selnono.yisheng.ui.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.LogUtil;
import com.selnono.yisheng.R;
import com.selnono.yisheng.adapter.Health_perview_adapter;
import com.selnono.yisheng.db.MedicalRecord;
import com.selnono.yisheng.net.AppJsonCmdTransfer;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.GetHealth;
import com.selnono.yisheng.net.bean.HealthDelte;
import com.selnono.yisheng.net.bean.HealthListBack;
import com.selnono.yisheng.net.bean.HealthPerview;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.widget.CustomProgressDialog;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.entity.StringEntity;

public class ClientHealthPerview extends BaseActivity {
	private AppJsonNetComThread netComThread;
	private CustomProgressDialog progDialog = null;
	ListView lvhealth;
	List<HealthPerview> healthList;
	private Health_perview_adapter adapter;
	private ImageView addCHBtn;
	private RelativeLayout rlEmpty;
	MedicalRecord mRecord;
    int type=0;
	int clientid;
	int deletenum=-1;
	/**
	 * Built with the looper of the thread creating the activity, the main thread, so replies
	 * posted by AppJsonNetComThread are handled on the UI thread. Each message closes the progress
	 * dialog first; what values other than 24 and 0 do nothing else.
	 */
	Handler handler = new Handler(Looper.myLooper()) {
		@Override
		public void handleMessage(Message msg) {
			progDialog.dismiss();
			if (msg.what == 24) {
				BaseError error = JSON.parseObject(netComThread.getRetnString(),
						BaseError.class);
				if (error.getErrcode() != 0) {
					CommonUtils.TostMessage(ClientHealthPerview.this, error.getErrmsg());
					return;
				}
				// deletenum is the row index saved when the detail screen was opened; the row
				// leaves the store before the in-memory list so both stay in step.
				mRecord.DeleteRecord(healthList.get(deletenum).getMid());
				healthList.remove(deletenum);
				isEmpty();
				adapter.notifyDataSetChanged();
			}  else if (msg.what == 0) {
				CommonUtils.TostMessage(ClientHealthPerview.this, "\u64cd\u4f5c\u5931\u8d25  \u8bf7\u7a0d\u540e\u91cd\u8bd5");
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.client_health_perview);
		Bundle bundle = getIntent().getExtras();
		clientid = bundle.getInt("ID");
		type=bundle.getInt("TYPE",0);
		final String name = bundle.getString("NAME");
		lvhealth = (ListView) findViewById(R.id.health_list);
		rlEmpty = (RelativeLayout) findViewById(R.id.health_empty);
		addCHBtn = (ImageView) findViewById(R.id.chp_add);
		progDialog = new CustomProgressDialog(this);
		mRecord = new MedicalRecord(this);
		healthList = mRecord.getAllRecord(clientid);
         // 添加footer    listview
		final RelativeLayout hearderViewLayout = (RelativeLayout) LayoutInflater
				.from(ClientHealthPerview.this).inflate(
						R.layout.client_health_perview_footer, null);
		lvhealth.addFooterView(hearderViewLayout);
        
		// 选择模式下返回所选病历，否则打开详情
		lvhealth.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				
				Intent intent = new Intent();
				// The footer added above takes the position just past the records: with 3 records,
				// positions 0-2 are rows and 3 is the footer, which is ignored.
				if (position != healthList.size()) {
					// TYPE 1 comes from the launching intent and makes this screen a picker that
					// returns the chosen record instead of opening it.
					if(type==1){
						intent.putExtra("CLIENTID", clientid);
						intent.putExtra("HID",healthList.get(position).getMedical_id());
						intent.putExtra("DIANOS", healthList.get(position).getDiagnose());
						intent.putExtra("CNAME",name);
						 setResult(RESULT_OK, intent);
						 finish();
					}else{
					// Remembered so onActivityResult and the handler know which row a later delete
					// applies to.
					deletenum=position;
					Intent intent1 = new Intent(ClientHealthPerview.this,
							ClientHealthDetail.class);
					intent1.putExtra("INFO",
							JSON.toJSONString(healthList.get(position)));
					intent1.putExtra("NAME", name);
					intent1.putExtra("CLIENTID", clientid);
					// Request code 11 is the only one whose result is checked for a DELETE flag;
					// 12 from the add button only triggers the reload.
					startActivityForResult(intent1, 11);
					}

				}
			}
		});

		addCHBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ClientHealthPerview.this,
						ClientHealthEdit.class);
				intent.putExtra("CLIENTID", clientid);
				intent.putExtra("EDIT", false);
				startActivityForResult(intent, 12);
			}
		});
		// The request is asynchronous; its callback uses the adapter created on the next lines.
		getHealthLast();
		adapter = new Health_perview_adapter(this, healthList);
		lvhealth.setAdapter(adapter);
		isEmpty();
		// Shown after the request is sent; either HTTP callback dismisses it.
		progDialog.setMessage("\u52a0\u8f7d\u4e2d...");
		progDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// Any OK result, from edit or detail, reloads the whole list from the store, so new or
			// changed records appear without a server call.
			healthList = mRecord.getAllRecord(clientid);
			adapter.UpdateItem(healthList);
			isEmpty();
			if (requestCode == 11) {
				if (data == null) {
					return;
				}
				boolean isDelete = data.getBooleanExtra("DELETE", false);
				if (isDelete) {
					// Indexes the freshly reloaded list with the position saved at click time.
					HealthPerview  thp=healthList.get(deletenum);
					if (!CommonUtils.isNetWorkConnected(ClientHealthPerview.this)) {
						CommonUtils.TostMessage(ClientHealthPerview.this,
								"\u7f51\u7edc\u4e0d\u53ef\u7528\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5");
						return;
					}
					// A medical id of 0 is removed only from the store and list, with no server
					// call and no wait for the handler.
					if(thp.getMedical_id()==0){
						mRecord.DeleteRecord(thp.getMid());
						healthList.remove(deletenum);
						isEmpty();
						adapter.notifyDataSetChanged();
						return;
					}
					HealthDelte delte = new HealthDelte();
					delte.setMedical_id(thp.getMedical_id());
					delte.setToken(Config.APP_TOKEN);
					delte.setUser_id(Config.APP_USERID);
					// The row stays in the list until the handler gets what 24 with errcode 0.
					PostMsg(JSON.toJSONString(delte));
					progDialog.setMessage("\u64cd\u4f5c\u4e2d \u8bf7\u7b49\u5f85");
					progDialog.show();
				}
			} 

		}
	}

	/**
	 * Requests type 2 records of this patient newer than getLastTime; the JSON body is escaped
	 * with getEscString and the reply unescaped with getEscDecString before parsing.
	 */
	public void getHealthLast() {
		GetHealth getheath = new GetHealth();
		getheath.setUser_id(Config.APP_USERID);
		getheath.setToken(Config.APP_TOKEN);
		getheath.setType(2);
		getheath.setPatient_id(clientid);
		getheath.setMedical_time(mRecord.getLastTime(clientid));
		RequestParams params = new RequestParams();
		try {
			params.setBodyEntity(new StringEntity(CommonUtils.getEscString(JSON
					.toJSONString(getheath))));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				AppJsonCmdTransfer.getWebSite(20),
				params, true, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						progDialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						progDialog.dismiss();
						LogUtil.i("he", CommonUtils.getEscDecString(arg0.result));
						HealthListBack berror = JSON.parseObject(
								CommonUtils.getEscDecString(arg0.result),
								HealthListBack.class);
						// On an error code or an empty response the method returns before isEmpty,
						// leaving the current list and views as they are.
						if (berror.getErrcode() != 0) {
							return;
						}
						if (berror.getResponse() == null
								|| berror.getResponse().size() <= 0) {
							return;
						}
						
						if (berror.getResponse() != null
								&& berror.getResponse().size() > 0) {
							for (HealthPerview hp : berror.getResponse()) {
								mRecord.SaveRecord(hp);
							}
							// Reloads from the store rather than using the response, so rows
							// already held locally and newly saved rows appear together.
							healthList = mRecord.getAllRecord(clientid);
							adapter.UpdateItem(healthList);
						}
						isEmpty();
					}
				});
	}

	

	/**
	 * A new thread is made per call; it posts its result to handler, which reads getRetnString
	 * from this same instance.
	 */
	private void PostMsg(String jString) {
		netComThread = new AppJsonNetComThread(handler);
		netComThread.setCmdIndex(80);
		netComThread.SetJsonStr(jString);
		netComThread.start();
	}

	/**
	 * Keeps exactly one of the empty placeholder and the list visible, based on healthList; call
	 * it after every change to the list.
	 */
	private void isEmpty() {
		if (healthList.isEmpty()) {
			rlEmpty.setVisibility(View.VISIBLE);
			lvhealth.setVisibility(View.GONE);
		} else {
			rlEmpty.setVisibility(View.GONE);
			lvhealth.setVisibility(View.VISIBLE);
		}
	}
}
