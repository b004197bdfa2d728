/*
 * Lets the doctor choose specialties as toggle buttons in a FlowLayout and save them to the
 * server. Buttons come from three sources in order: the space-separated specialty string in the
 * stored profile, names the user types into a dialog, and suggestions fetched for the doctor's
 * department. listads holds every shown name and selecteds the chosen ones. The commit button
 * joins selecteds with single spaces and posts them through AppJsonNetComThread with command index
 * 5. The handler reads the reply and, on success, writes the new string into Config.DOC_PERSON,
 * persists the profile as JSON and finishes with RESULT_OK.
 */
package com.selnono.yisheng.ui.my;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.selnono.yisheng.MDApplication;
import com.selnono.yisheng.R;
import com.selnono.yisheng.net.AppJsonCmdTransfer;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.bean.Adres;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.user.UserInfoDetail;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.widget.FlowLayout;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;

public class MySpecialty extends BaseActivity {
	FlowLayout flowLayout;
	private Button add_btn;
	private TextView commit;
	/**
	 * Names taken from the stored profile, the server's suggestions or typed by the user. Typed
	 * names already in this list are ignored.
	 */
	List<String> listads = new ArrayList<String>();
	/**
	 * Names currently toggled on, in the order chosen; this order becomes the order of the saved
	 * string, and a name toggled off and on again moves to the end.
	 */
	List<String> selecteds = new ArrayList<String>();
	UserInfoDetail userDetail;
	// Toggles a specialty button between selected and unselected
	View.OnClickListener buttonClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Button btnSelect = (Button) v;
			// Selection state is kept only in selecteds, matched by the button's text, not in the
			// view itself.
			if (selecteds.contains(btnSelect.getText().toString())) {
				selecteds.remove(btnSelect.getText().toString());
				btnSelect.setBackgroundResource(R.drawable.flowlayout);
				btnSelect.setTextColor(getResources().getColor(R.color.gray));
			} else {
				selecteds.add(btnSelect.getText().toString());
				btnSelect
						.setBackgroundResource(R.drawable.flowlayout_select);
				btnSelect.setTextColor(getResources().getColor(R.color.white));
			}
		}
	};
	private ProgressDialog progDialog = null;
	private AppJsonNetComThread netComThread;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_specialty);
		progDialog = new ProgressDialog(this);
		flowLayout = (FlowLayout) findViewById(R.id.flow);
		add_btn = (Button) findViewById(R.id.my_flow_btn);
		commit = (TextView) findViewById(R.id.my_spec_ok);
		if (!CommonUtils.stringIsNullOrEmpty(Config.DOC_PERSON.specialty)) {
			// Splitting on single spaces yields empty pieces for repeated spaces, e.g. "a  b"
			// gives "a", "", "b", so the empty check below keeps just a and b.
			String[] str = Config.DOC_PERSON.specialty.split(" ");
			for (int i = 0; i < str.length; i++) {
				if (!CommonUtils.stringIsNullOrEmpty(str[i])) {
					listads.add(str[i]);
					selecteds.add(str[i]);
					CreateAddresButton(str[i]);
				}
			}
		}
		// Called after the profile buttons exist, so suggestions are appended after them and those
		// already in selecteds are skipped.
		getinfo();
		add_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final EditText edAddress = new EditText(MySpecialty.this);
				edAddress.setLines(2);
				// Typed names are capped at 16 characters.
				edAddress.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
						16) });
				AlertDialog ad = new AlertDialog.Builder(MySpecialty.this)
						.setTitle("疾病名称")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setView(edAddress)
						.setNegativeButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										String specially = edAddress.getText()
												.toString().trim();
										// The name is trimmed and added only if non-empty and not
										// already in listads; new names start selected.
										if (!CommonUtils
												.stringIsNullOrEmpty(specially) && 
												!listads.contains(specially)) {
											listads.add(specially);
											selecteds.add(specially);
											CreateAddresButton(specially);
										}
									}
								}).setPositiveButton("取消", null).show();
				// A trailing space commits the typed name and closes the dialog
				edAddress.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						// A trailing space commits at once, e.g. typing "abc " adds "abc" and
						// closes the dialog; input of only spaces fails the length check and is
						// ignored.
						if (s.toString().endsWith(" ") && s.toString().trim().length() > 0 && 
								!listads.contains(s.toString().trim())) {
							listads.add(s.toString().trim());
							selecteds.add(s.toString().trim());
							CreateAddresButton(s.toString().trim());
							ad.dismiss();
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {

					}
				});

			}
		});

		commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String spec = "";
				for (int i = 0; i < selecteds.size(); i++) {
					// Every name is followed by a space, e.g. "a", "b" gives "a b ", and the last
					// space is cut off below to give "a b".
					spec = spec+selecteds.get(i)+" ";
				}
				if (!CommonUtils.stringIsNullOrEmpty(spec)) {
					spec = spec.substring(0, spec.length()-1);
				}
				// Kept in a field so the handler can read the sent specialty back once the reply
				// arrives.
				userDetail = new UserInfoDetail();
				userDetail.setToken(Config.APP_TOKEN);
				userDetail.setUser_id(Config.APP_USERID);
				// With nothing selected spec stays empty, so a toast is shown and no request is
				// sent.
				if (CommonUtils.stringIsNullOrEmpty(spec)) {
					CommonUtils.TostMessage(MySpecialty.this, "专长不能为空");
				}else {
					userDetail.setSpecialty(spec);
					PostMsg(userDetail);
				}
			}
		});
	}

	Button CreateAddresButton(String nameString) {
		Button addresssView = new Button(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(10, 10, 10, 10);
		addresssView.setLayoutParams(layoutParams);
		// Profile and typed names are already in selecteds and appear selected; suggestions are
		// not added to it and appear unselected.
		if (selecteds.contains(nameString)) {
			addresssView.setBackgroundResource(R.drawable.flowlayout_select);
			addresssView.setTextColor(getResources().getColor(R.color.white));
		}else {
			addresssView.setBackgroundResource(R.drawable.flowlayout);
			addresssView.setTextColor(getResources().getColor(R.color.gray));
		}
		addresssView.setText(nameString);
		addresssView.setTextSize(17);
		addresssView.setSingleLine();
		addresssView.setEllipsize(TextUtils.TruncateAt.END); 
		flowLayout.addView(addresssView);
		addresssView.setSelected(true);
		addresssView.setOnClickListener(buttonClick);
		return addresssView;
	}

	/**
	 * Runs on the looper of the thread that builds the activity, so it may touch views. what 0
	 * means the request failed and 5 is the reply to command 5; for any other value it only
	 * dismisses the dialog.
	 */
	Handler handler = new Handler(Looper.myLooper()) {
		@Override
		public void handleMessage(Message msg) {
			progDialog.dismiss();
			if (msg.what == 0) {
				CommonUtils.TostMessage(MySpecialty.this, "保存失败 请检查网络连接");
			} else if (msg.what == 5) {
				// Reads the raw reply from the thread that the latest PostMsg started.
				BaseError error = JSON.parseObject(netComThread.getRetnString(),
						BaseError.class);
				if (error.getErrcode() != 0)
					CommonUtils.TostMessage(MySpecialty.this,
							"保存失败:" + error.getErrmsg());
				else {
					// Updating the in-memory profile and saving it as JSON lets the new
					// specialties show the next time this screen loads them.
					Config.DOC_PERSON.specialty = userDetail.getSpecialty();
					MDApplication.getInstance().setDocPersonString(
							JSON.toJSONString(Config.DOC_PERSON));
					CommonUtils.TostMessage(MySpecialty.this,
							"保存成功");
					setResult(RESULT_OK);
					finish();
				}
			}
		};
	};
	

	/**
	 * The thread is started before the dialog is shown, but its reply is handled on the handler's
	 * looper.
	 */
	private void PostMsg(UserInfoDetail uf) {
		netComThread = new AppJsonNetComThread(handler);
		netComThread.setCmdIndex(5);
		netComThread.SetJsonStr(JSON.toJSONString(uf));
		netComThread.start();
		progDialog.setMessage("正在保存...");
		progDialog.show();
	}

	// Loads suggested specialties for the doctor's department
	public void getinfo(){
		// The request body is the serialized Adres with id 0, level 9 and the department name,
		// escaped with getEscString; the reply is decoded with getEscDecString.
		Adres ad = new Adres();
		ad.setId(0);
		ad.setLevel(9);
		ad.setDepartment_name(Config.DOC_PERSON.department);
		RequestParams params = new RequestParams();
		try {
			params.setBodyEntity(new StringEntity(CommonUtils.getEscString(JSON
					.toJSONString(ad)), "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				AppJsonCmdTransfer.getWebSite(4),
				params, true, new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtil.i("stepone", "onFailure");
						progDialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						progDialog.dismiss();
						LogUtil.i("stepone", "onSuccess");
						BaseError sm = JSON.parseObject(
								CommonUtils.getEscDecString(info.result),
								BaseError.class);
						if (sm.getErrcode() != 0) {
							CommonUtils.TostMessage(MySpecialty.this,
									"获取信息失败 请检查网络连接");
						} else {
							final String returnString = sm.getResponse() == null ? null : sm.getResponse().trim();
							if (returnString != null && returnString.length() > 3) {
								// Replies of three characters or fewer are skipped, e.g. an empty
								// array "[]" has length 2.
								List<String> splist = JSON.parseArray(returnString,String.class);
								for (String ss : splist) {
									if (!selecteds.contains(ss)) {
										listads.add(ss);
										CreateAddresButton(ss);
									}
								}
							}
						}

					}
				});
	}
		
}
