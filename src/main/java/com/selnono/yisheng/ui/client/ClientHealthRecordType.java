/*
 * Lets the user pick a disease-course type from a list fetched from the server, or type a custom
 * one, and returns the choice to the caller as CHTYPE. getinfo posts id 0 and level 15 and shows
 * the results. It then appends an extra entry with id -1 to abNetList, so the last index is the
 * custom row. Tapping that row opens AlertDialog with a text field, and onActivityResult returns
 * its text. Any other row returns that entry's name at once.
 */
package com.selnono.yisheng.ui.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.selnono.yisheng.R;
import com.selnono.yisheng.adapter.Simple_list_adapter;
import com.selnono.yisheng.adapter.tele.TelPriceSettingAdapter;
import com.selnono.yisheng.net.AppJsonCmdTransfer;
import com.selnono.yisheng.net.bean.Adres;
import com.selnono.yisheng.net.bean.AdresBack;
import com.selnono.yisheng.net.bean.SimpleInfo;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.ui.chat.AlertDialog;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.widget.CustomProgressDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;

/**
 * ClientHealthRecordType
 * 
 * 健康档案:病程类型选择页
 */
public class ClientHealthRecordType extends BaseActivity {

	private Simple_list_adapter simpleAdapter;
	private List<AdresBack> abNetList;
	ListView listTypes;
	TelPriceSettingAdapter adapter;
	String typeString;
	CustomProgressDialog progDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		progDialog = new CustomProgressDialog(this);
		// Stops the loading dialog from being dismissed by an outside tap while the list loads.
		progDialog.setCanceledOnTouchOutside(false);
		progDialog.setMessage("\u83b7\u53d6\u4e2d \u8bf7\u7b49\u5f85");
		setContentView(R.layout.client_health_record_type);
		listTypes = (ListView) findViewById(R.id.list_service_record_type);
		getinfo(0);
		listTypes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The last index is the entry appended in onSuccess: if the server returns 4 types
				// the list holds 5, and index 4 opens the text dialog.
				if (arg2 == abNetList.size() - 1) {// 自定义
					Intent intent = new Intent(ClientHealthRecordType.this,
							AlertDialog.class);
					intent.putExtra("cancel", true);
					intent.putExtra("titleIsCancel", false);
					intent.putExtra("editTextShow", true);
					intent.putExtra("title", "\u81ea\u5b9a\u4e49\u75c5\u7a0b\u7c7b\u578b");
					// Passes 5 to AlertDialog as editTextlength.
					intent.putExtra("editTextlength", 5);
					startActivityForResult(intent, 1);
				} else {
					typeString = abNetList.get(arg2).getName();
					Intent intent = new Intent();
					intent.putExtra("CHTYPE", typeString);
					setResult(Activity.RESULT_OK, intent);
					ClientHealthRecordType.this.finish();
				}

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:
				// Shadows the field; null or empty text shows a hint and keeps this screen open so
				// the user can pick again.
				String typeString = data.getStringExtra("edittext");
				if (!CommonUtils.stringIsNullOrEmpty(typeString)) {
					Intent intent = new Intent();
					intent.putExtra("CHTYPE", typeString);
					setResult(Activity.RESULT_OK, intent);
					ClientHealthRecordType.this.finish();
				} else {
					CommonUtils.TostMessage(ClientHealthRecordType.this,
							"\u8bf7\u81ea\u5b9a\u4e49\u6216\u9009\u62e9\u5408\u9002\u7684\u75c5\u7a0b\u7c7b\u578b");
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Builds an Adres request with the given id and level 15 and posts the escaped JSON to
	 * getWebSite(4) with a 10000 ms timeout.
	 */
	public void getinfo(final int id) {
		Adres ad = new Adres();
		ad.setId(id);
		ad.setLevel(15);
		RequestParams params = new RequestParams();
		try {
			params.setBodyEntity(new StringEntity(CommonUtils.getEscString(JSON
					.toJSONString(ad))));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpUtils http = new HttpUtils(10000);
		http.send(HttpRequest.HttpMethod.POST,
				AppJsonCmdTransfer.getWebSite(4),
				params, true, new RequestCallBack<String>() {
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						// Closes the dialog as soon as progress is reported, before the response
						// is parsed.
						progDialog.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						CommonUtils.TostMessage(ClientHealthRecordType.this,
								"\u83b7\u53d6\u6570\u636e\u5931\u8d25 \u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5");
						progDialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						progDialog.dismiss();
						SimpleInfo sm = JSON.parseObject(
								CommonUtils.getEscDecString(arg0.result),
								SimpleInfo.class);
						// Only a positive errcode counts as failure; zero or negative goes on to
						// read the response.
						if (sm.getErrcode() > 0) {
							CommonUtils.TostMessage(ClientHealthRecordType.this,
									"\u83b7\u53d6\u4fe1\u606f\u5931\u8d25 \u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5");
							return;
						}
						abNetList = sm.getResponse();
						if (abNetList != null) {
							// The first response creates the adapter with the request id and level
							// 15; later ones pass the new list to updateTips.
							if (simpleAdapter == null) {
								simpleAdapter = new Simple_list_adapter(
										ClientHealthRecordType.this, abNetList,
										id, 15);
								listTypes.setAdapter(simpleAdapter);
							} else {
								simpleAdapter.updateTips(abNetList);
							}
						}
						if (abNetList == null) {
							return;
						}
						ArrayList<AdresBack> abResultsList = new ArrayList<AdresBack>();
						List<String> slist = new ArrayList<String>();
						for (int i = 0; i < abNetList.size(); i++) {
							slist.add(abNetList.get(i).getName());
						}
						// Appended after the list is handed to the adapter; the click handler
						// relies on it being last.
						AdresBack abBack = new AdresBack();
						abBack.setName("\u81ea\u5b9a\u4e49");
						abBack.setId(-1);
						abNetList.add(abBack);

					}
				});
		// Shown after the send call; onLoading, onFailure or onSuccess closes it.
		progDialog.show();
	}
}
