/*
 * Loads a patient's health records from the server and lists them, showing an empty view when none
 * come back. Tapping a row works in one of two ways depending on the TYPE extra. With TYPE 1 the
 * screen acts as a picker: it returns the chosen record's ids, diagnosis and patient name to the
 * caller with RESULT_OK. Otherwise it opens ClientHealthDetail with the record serialised as JSON.
 * getHealthLast fills healthList in its success callback, and rows exist only after that.
 */
package com.selnono.yisheng.ui.contact.client;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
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
import com.selnono.yisheng.net.AppJsonCmdTransfer;
import com.selnono.yisheng.net.bean.GetHealth;
import com.selnono.yisheng.net.bean.HealthListBack;
import com.selnono.yisheng.net.bean.HealthPerview;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.utils.CommonUtils;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.entity.StringEntity;

public class ClientHealthPerview extends BaseActivity {
	ListView lvhealth;
	private RelativeLayout rlEmpty;
	List<HealthPerview> healthList;
	int clientid;
	private ProgressDialog progDialog = null;
	/**
	 * 1 means picker mode, where the selection is returned to the caller; any other value,
	 * defaulting to 0, opens the detail screen.
	 */
	int type=0;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.client_health_perview);
		Bundle bundle=this.getIntent().getExtras();
		// The patient id arrives under "ID" here, but it is passed on as "CLIENTID".
		clientid=bundle.getInt("ID");
		type=bundle.getInt("TYPE",0);
		final String name=bundle.getString("NAME");
		
		lvhealth= (ListView) findViewById(R.id.health_list);
		rlEmpty = (RelativeLayout) findViewById(R.id.health_empty);
		progDialog = new ProgressDialog(this);
		
		lvhealth.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// These keys match those that ClientHealthDetail sends to ClientMedicalTransport,
				// so the caller receives a record in the same form.
				Intent intent=new Intent();
				if(type==1){
					intent.putExtra("CLIENTID", clientid);
					intent.putExtra("HID", healthList.get(position).getMedical_id());
					intent.putExtra("DIANOS", healthList.get(position).getDiagnose());
					intent.putExtra("CNAME", name);
					setResult(RESULT_OK, intent);
					finish();
				}else{
					Intent intent1=new Intent(ClientHealthPerview.this,ClientHealthDetail.class);
					intent1.putExtra("INFO", JSON.toJSONString(healthList.get(position)));
					intent1.putExtra("NAME", name);
					intent1.putExtra("CLIENTID", clientid);
					startActivity(intent1);
				}
				
				
			}
		});
		getHealthLast();
		progDialog.setMessage("加载中...");
		// The progress dialog is dismissed in both the success and failure callbacks.
		progDialog.show();
	}
	/**
	 *  请求最新健康病历列表
	 */
	public void getHealthLast() {

		// The body carries the stored user id and token, type 2 and the patient id.
		GetHealth getheath = new GetHealth();
		getheath.setUser_id(Config.APP_USERID);
		getheath.setToken(Config.APP_TOKEN);
		getheath.setType(2);
		getheath.setPatient_id(clientid);
		
		
		RequestParams params = new RequestParams();
		StringEntity entity;
		try {

			// The JSON is encoded with getEscString, and the reply is decoded with the matching
			// getEscDecString before parsing.
			entity = new StringEntity(CommonUtils.getEscString(JSON
					.toJSONString(getheath)));
			params.setBodyEntity(entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				AppJsonCmdTransfer.getWebSite(20), params,
				true, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						progDialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						progDialog.dismiss();			
						LogUtil.i("he", arg0.result);
					
						HealthListBack berror = JSON.parseObject(CommonUtils.getEscDecString(arg0.result),
								HealthListBack.class);
						// A nonzero errcode leaves the screen blank; an errcode of 0 with a null
						// or empty list shows the empty view.
						if (berror.getErrcode() == 0) {
							// 返回健康病历列表
							if (berror.getResponse() != null&&berror.getResponse().size()>0) {
								healthList=berror.getResponse();
								if(healthList!=null&&healthList.size()>0){
									// Setting the adapter here is what enables row clicks, since
									// the click handler indexes healthList.
									Health_perview_adapter adapter=new Health_perview_adapter(ClientHealthPerview.this, healthList);
									lvhealth.setAdapter(adapter);
								}else {
									rlEmpty.setVisibility(View.VISIBLE);
							}								
							}
							else{
								rlEmpty.setVisibility(View.VISIBLE);
							}
						}
						
					}
				});
	}

}
