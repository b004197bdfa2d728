/*
 * Shows one medical record read-only: onCreate reads the patient id, record id and name from the
 * extras and hides the edit, forward and record-type views. If the record id is positive it posts
 * a request to getWebSite(20) with a progress dialog; otherwise the screen closes. The success
 * callback decodes the response into HealthPerview entries and fills the title, date, description,
 * optional type and advice, and a grid of attachments. Tapping an attachment opens the gallery
 * through StartGallyView.
 */
package com.selnono.yisheng.ui.client;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.selnono.yisheng.adapter.GridViewAdapter;
import com.selnono.yisheng.db.InviteMessgeDao;
import com.selnono.yisheng.domain.InviteMessage;
import com.selnono.yisheng.net.AppJsonCmdTransfer;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.GetHealth;
import com.selnono.yisheng.net.bean.HealthPerview;
import com.selnono.yisheng.net.bean.HealthRelateList;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.ui.GallyImageActivity;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.widget.CustomProgressDialog;
import com.selnono.yisheng.widget.ExpandGridView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;

public class ClientMsgRecord extends BaseActivity {

	private TextView title;

	private TextView createtime;

	private TextView self;

	ExpandGridView gridImage;

	InviteMessgeDao messgeDao;
	InviteMessage msg;

	private String name;

	private TextView recordType;
	
	private RelativeLayout recordTypeLayout ;
	
	private LinearLayout linadvice ;

	/**
	 * Shown after the request is queued and dismissed in both the failure and success callbacks.
	 */
	CustomProgressDialog proDialog;// 添加进度

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.client_health_deatil);

		proDialog = new CustomProgressDialog(this);

		title = (TextView) findViewById(R.id.blog_title);

		createtime = (TextView) findViewById(R.id.dt_hh_time);

		self = (TextView) findViewById(R.id.dt_hh_self);

		gridImage = (ExpandGridView) findViewById(R.id.dt_gv_bl);

		ImageButton msg_transport = (ImageButton) findViewById(R.id.dt_hh_msg_transport);

		recordTypeLayout = (RelativeLayout) findViewById(R.id.layout_ask_record_type) ;
		
		recordType = (TextView)findViewById(R.id.dt_hh_record_type) ;
		
		Button btnModify = (Button)findViewById(R.id.msg_client_health_update_btn) ;
		
		// Editing and forwarding are hidden for good; the record-type row may be shown again once
		// data arrives.
		btnModify.setVisibility(View.GONE);
		
		linadvice = (LinearLayout)findViewById(R.id.line_hh_advice);
		
		msg_transport.setVisibility(View.GONE);

		recordTypeLayout.setVisibility(View.GONE);
		
		Bundle bundle = getIntent().getExtras();
		int clientid = bundle.getInt("ID"); // 患者id
		int healthid = bundle.getInt("HID");// 病历id

		name = bundle.getString("NAME"); // 患者姓名
		// Bundle.getInt returns 0 for a missing "HID", so a record id of 0 or less closes the
		// screen without a request.
		if (healthid > 0) {
			getHealthLast(healthid, clientid);
			proDialog.show();
		} else {
			finish();
		}
	}
	/*
	 * 获取病历信息
	 */
	public void getHealthLast(int hid, int clientid) {

		GetHealth getheath = new GetHealth();
		getheath.setUser_id(Config.APP_USERID);
		getheath.setToken(Config.APP_TOKEN);
		getheath.setType(3);
		getheath.setPatient_id(clientid);
		getheath.setMedical_id(hid);
		
		RequestParams params = new RequestParams();
		try {
			params.setBodyEntity(new StringEntity(
					CommonUtils.getEscString(JSON.toJSONString(getheath))));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				AppJsonCmdTransfer.getWebSite(20), params, true,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						proDialog.dismiss();
						CommonUtils.TostMessage(ClientMsgRecord.this, "获取失败 请检查网络");
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						LogUtil.i("get health", response.result);
						proDialog.dismiss();
						// 返回病历
						BaseError berror = JSON.parseObject(
								CommonUtils.getEscDecString(response.result),
								BaseError.class);
						if (berror.getErrcode() == 0) {
							// The response must have at least 3 characters before it is parsed, so
							// an empty array "[]" (two characters) is skipped and hplist.get(0) is
							// not reached.
							if (!CommonUtils
									.stringIsNullOrEmpty(berror.getResponse()))
								if (berror.getResponse().length() >= 3) {
									List<HealthPerview> hplist = JSON
											.parseArray(berror.getResponse(), // 转换成列表
													HealthPerview.class);
									// Only the first entry of the returned list is displayed.
									HealthPerview hp = hplist.get(0);

									if (CommonUtils.stringIsNullOrEmpty(name))
										title.setText("患者病历");
									else
										title.setText("患者 " + name);
									
									// The record-type row appears only when doctor_id is positive.
									if(hp.getDoctor_id() > 0 ){
										recordTypeLayout.setVisibility(View.VISIBLE);
										recordType.setText(hp.getMedical_record_type());
									}
									//是否有建议
									if(hp.getChat_id() > 0){
										linadvice.setVisibility(View.VISIBLE);
										TextView tvadvice= (TextView)findViewById(R.id.tv_hh_advice);
										if(hp.getSuggest()!=null)
										    tvadvice.setText(hp.getSuggest());
									}

									// create_time is multiplied by 1000L to turn seconds into
									// milliseconds, e.g. 1500 becomes 1500000, and the long
									// literal keeps the product a long.
									createtime
											.setText(CommonUtils
													.getFormatCurrnetTime(
															hp.getCreate_time() * 1000L,
															"yyyy年-MM月-dd日"));

									self.setText(hp.getSelf_description());

									// relate_file holds a JSON object whose medical_record list
									// names the attachments, and it is checked with the same
									// three-character threshold.
									if (hp.getRelate_file().length() >= 3){

										final HealthRelateList hl = JSON
												.parseObject(hp.getRelate_file(),
														HealthRelateList.class);

										// The grid and its click handler are set only when there
										// is at least one attachment.
										if (hl.getMedical_record().size() > 0) {

											final GridViewAdapter medicalrecorder = new GridViewAdapter(
													ClientMsgRecord.this,
													hl.getMedical_record());

											gridImage.setAdapter(medicalrecorder);
											gridImage
													.setOnItemClickListener(new AdapterView.OnItemClickListener() {

														@Override
														public void onItemClick(
																AdapterView<?> parent,
																View view,
																int position,
																long id) {
															StartGallyView(
																	hl.getMedical_record(),
																	position);
														}
													});
										}
									}
								}
						}
					}
				});
	}

	/**
	 * Turns each stored attachment name into a server path with GetServerPath(s, 0), then passes
	 * the whole list as JSON under "URL" and the tapped index under "PT", so the gallery opens at
	 * the image that was tapped.
	 */
	void StartGallyView(List<String> md5list, int postion) {
		List<String> urllist = new ArrayList<String>();
		for (String s : md5list) {
			urllist.add(CommonUtils.GetServerPath(s, 0));
		}

		Intent intent = new Intent(ClientMsgRecord.this,
				GallyImageActivity.class);
		intent.putExtra("URL", JSON.toJSONString(urllist));
		intent.putExtra("PT", postion);
		startActivity(intent);
	}
}
