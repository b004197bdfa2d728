/*
 * Shows one medical record of a patient. onCreate reads the patient id, record id and display name
 * from the intent. For a positive record id it requests that record from the server while a
 * progress dialog is shown. The success callback fills in the title, creation date and
 * self-description, and when attached files are present it binds them to an ExpandGridView.
 * Tapping an image maps every entry to a server path and opens GallyImageActivity at the tapped
 * position.
 */
package com.selnono.yisheng.ui.contact.client;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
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
import com.selnono.yisheng.widget.ExpandGridView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;

public class ClientMsgRecord extends BaseActivity {

	ProgressDialog proDialog;
	ExpandGridView gridImage;
	InviteMessgeDao messgeDao;
	InviteMessage msg;
	private TextView self, createtime, title;
	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.client_health_deatil);
		proDialog = new ProgressDialog(this);
		title = (TextView) findViewById(R.id.blog_title);
		createtime = (TextView) findViewById(R.id.dt_hh_time);
		self = (TextView) findViewById(R.id.dt_hh_self);
		gridImage = (ExpandGridView) findViewById(R.id.dt_gv_bl);
		// 不显示按钮
		ImageButton btn = (ImageButton) findViewById(R.id.dt_hh_msg_transport);
		btn.setVisibility(View.GONE);
		Bundle bundle = this.getIntent().getExtras();
		int clientid = bundle.getInt("ID");
		int healthid = bundle.getInt("HID");
		name = bundle.getString("NAME");
		// A record id of 0 or less closes the screen without a request; this includes a missing
		// HID extra, which getInt reads as 0.
		if (healthid > 0) {
			getHealthLast(healthid, clientid);
			// The request is asynchronous, so showing the dialog after the call still happens
			// before either callback dismisses it.
			proDialog.show();
		} else {
			finish();
		}

	}

	/***
	 * 获取患者的指定病历
	 *****/
	public void getHealthLast(int hid, int clientid) {
		// Body fields: type 3 together with the patient and medical record ids, posted escaped to
		// getWebSite(20).
		GetHealth getheath = new GetHealth();
		getheath.setUser_id(Config.APP_USERID);
		getheath.setToken(Config.APP_TOKEN);
		getheath.setType(3);
		getheath.setPatient_id(clientid);
		getheath.setMedical_id(hid);

		RequestParams params = new RequestParams();
		try {
			params.setBodyEntity(new StringEntity(CommonUtils
					.getEscString(JSON.toJSONString(getheath))));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, AppJsonCmdTransfer.getWebSite(20), params,// url
				true, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						proDialog.dismiss();
						CommonUtils.TostMessage(ClientMsgRecord.this,
								"获取失败 请检查网络");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtil.i("get health", responseInfo.result);
						proDialog.dismiss();
						BaseError berror = JSON.parseObject(CommonUtils
								.getEscDecString(responseInfo.result),
								BaseError.class);
						// A non-zero errcode leaves the view empty and shows no message.
						if (berror.getErrcode() == 0) {
							// Responses shorter than 3 characters, such as the 2-character empty
							// array [], are treated as no record. Otherwise only the first element
							// of the parsed list is shown.
							if (!CommonUtils.stringIsNullOrEmpty(berror
									.getResponse())
									&& berror.getResponse().length() >= 3) {
								List<HealthPerview> helist = JSON
										.parseArray(berror.getResponse(),
												HealthPerview.class);
								HealthPerview hp = helist.get(0);
								if (CommonUtils.stringIsNullOrEmpty(name)) {
									title.setText("患者病历");
								} else {
									title.setText("患者 " + name);
								}
								// create_time is in seconds. Multiplying by 1000L keeps the
								// product in long arithmetic: 1,600,000,000 s becomes
								// 1,600,000,000,000 ms, which would overflow an int.
								createtime.setText(CommonUtils
										.getFormatCurrnetTime(
												hp.getCreate_time() * 1000L,
												"yyyy年-MM月-dd日"));
								self.setText(hp.getSelf_description());
								// relate_file holds a JSON string and must also be at least 3
								// characters before it is parsed. The grid is bound only when
								// medical_record has entries.
								if (hp.getRelate_file().length() >= 3) {
									final HealthRelateList hl = JSON
											.parseObject(hp.getRelate_file(),
													HealthRelateList.class);
									if (hl.getMedical_record().size() > 0) {
										GridViewAdapter medicalrecorder = new GridViewAdapter(
												ClientMsgRecord.this,
												hl.getMedical_record());
										gridImage.setAdapter(medicalrecorder);
										gridImage
												.setOnItemClickListener(new AdapterView.OnItemClickListener() {

													@Override
													public void onItemClick(
															AdapterView<?> parent,
															View view,
															int position, long id) {
														// hl is final, so the click listener can pass the
														// whole list along with the tapped position.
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
	 * Builds the URL list in the same order as the input, so postion still points at the tapped
	 * image. The list is passed as JSON under URL and the index under PT.
	 */
	void StartGallyView(List<String> md5list, int postion) {
		List<String> urllist = new ArrayList<String>();
		for (String s : md5list) {
			urllist.add(CommonUtils.GetServerPath(s, 0));
		}
		Intent it = new Intent(ClientMsgRecord.this, GallyImageActivity.class);
		it.putExtra("URL", JSON.toJSONString(urllist));
		it.putExtra("PT", postion);
		startActivity(it);
	}
}
