/*
 * Edits one outpatient slot (MODE 1, with the slot as JSON in OP) or creates a new one (any other
 * MODE), then returns it to the caller. onCreate reads the extras into three shared fields:
 * outpatient, the known address list listads and the taken time ids listTimes. Time and address
 * are chosen in child screens (request codes 341 and 342), and onActivityResult merges their
 * results back into those fields; type and price are chosen in dialogs. Save checks the fields in
 * order, then PostMsg sends them on a network thread whose handler closes the screen on success.
 */
package com.selnono.yisheng.ui.online.outpatient;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.R;
import com.selnono.yisheng.domain.my.OutPatient;
import com.selnono.yisheng.enums.TelSettingEnum;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.tele.TeleServiceBean;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyOutCallAdd extends BaseActivity {
	private RelativeLayout time, type, money, address;
	private TextView timeResult, typeResult, moneyResult, addressResult;
	CustomProgressDialog progDialog = null; // 自定义等待提示框
	AppJsonNetComThread netComThread;
	private TextView btnsave;
	OutPatient outpatient;
	int ACTION_TYPE = 0;
	List<String> listads = new ArrayList<String>();
	List<Integer> listTimes = new ArrayList<Integer>();
	private Bundle bundle;
	String[] timeStrings = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_out_call_add);

		bundle = getIntent().getExtras();
		// Only value 1 loads the existing slot from OP; every other mode starts from an empty
		// OutPatient.
		ACTION_TYPE = bundle.getInt("MODE");
		if (ACTION_TYPE == 1)
			outpatient = JSON.parseObject(bundle.getString("OP"),
					OutPatient.class);
		else
			outpatient = new OutPatient();

		String ads = bundle.getString("ADS");
		// Length above 2 skips "[]" and shorter strings, so the list stays empty rather than being
		// replaced by a parsed empty list.
		if (ads != null && ads.length() > 2) {
			listads = JSON.parseArray(ads, String.class);
		}

		String timeIdString = bundle.getString("TIMES");
		if (timeIdString != null && timeIdString.length() > 2) {
			listTimes = JSON.parseArray(timeIdString, Integer.class);
		}

		// There are 21 labels, seven days by three periods; a time id n is shown as timeStrings[n
		// - 1], so id 1 shows index 0.
		timeStrings = new String[] { "周一上午", "周一下午", "周一晚上", "周二上午", "周二下午",
				"周二晚上", "周三上午", "周三下午", "周三晚上", "周四上午", "周四下午", "周四晚上", "周五上午",
				"周五下午", "周五晚上", "周六上午", "周六下午", "周六晚上", "周日上午", "周日下午", "周日晚上" };

		time = (RelativeLayout) this.findViewById(R.id.my_out_time);
		timeResult = (TextView) this.findViewById(R.id.my_out_time_right);
		type = (RelativeLayout) this.findViewById(R.id.my_out_type);
		typeResult = (TextView) this.findViewById(R.id.my_out_type_right);

		money = (RelativeLayout) this.findViewById(R.id.my_out_money);
		moneyResult = (TextView) this.findViewById(R.id.my_out_money_right);
		address = (RelativeLayout) this.findViewById(R.id.my_out_address);
		addressResult = (TextView) this.findViewById(R.id.my_out_address_right);

		btnsave = (TextView) this.findViewById(R.id.tv_my_out_addbtn);

		if (ACTION_TYPE == 1) {
			timeResult.setText(timeStrings[outpatient.getOut_call_time() - 1]);
			typeResult.setText(outpatient.getOut_patient_type());
			moneyResult.setText(outpatient.getOut_patient_price() + "");
			addressResult.setText(outpatient.getAddress());
		}

		time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyOutCallAdd.this,
						MyOutCallAddTime.class);
				// A single non-negative time is sent as SELECTID in zero-based form (id 4 is sent
				// as 3); otherwise the comma-separated multi-time string, if any, is sent as
				// SELECTIDS.
				if (outpatient.getOut_call_time() >= 0)
					intent.putExtra("SELECTID",
							outpatient.getOut_call_time() - 1);
				else {
					if (outpatient.getOut_call_times() != null) {
						intent.putExtra("SELECTIDS",
								outpatient.getOut_call_times());
					}
				}

				// OUTPRS is passed through unchanged from this screen's own extras, and the taken
				// ids go as JSON so the child can see them; 341 is matched in onActivityResult.
				intent.putExtra("OUTPRS", bundle.getString("OUTPRS"));
				intent.putExtra("TIMES", JSON.toJSONString(listTimes));
				startActivityForResult(intent, 341);
			}
		});

		type.setOnClickListener(new View.OnClickListener() {
			// A field of the listener, so the radio callback and the confirm button share the
			// chosen index; it is reset on every open.
			private int mSingleChoiceID;

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						MyOutCallAdd.this);
				mSingleChoiceID = 0;
				// Maps the current type to its radio index in items; any other value preselects
				// index 0.
				if (outpatient.getOut_patient_type().equals("专家"))
					mSingleChoiceID = 1;
				else if (outpatient.getOut_patient_type().equals("特需"))
					mSingleChoiceID = 2;
				final String[] items = new String[] { "普通", "专家", "特需" };
				builder.setTitle("选择门诊类型");
				builder.setSingleChoiceItems(items, mSingleChoiceID,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								mSingleChoiceID = whichButton;// begin from index
																// 0
							}
						});

				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								if (mSingleChoiceID >= 0) {
									typeResult.setText(items[mSingleChoiceID]);
									outpatient
											.setOut_patient_type(items[mSingleChoiceID]);
								}
							}
						});

				builder.create().show();
			}
		});
		money.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Digits only and at most 4 characters, so parseInt stays within 0..9999 and
				// cannot overflow; input such as "0000" parses to 0 and is rejected by the check
				// below.
				final EditText edprice = new EditText(MyOutCallAdd.this);
				edprice.setInputType(InputType.TYPE_CLASS_NUMBER);// 设置输入类型
				edprice.setLines(1);
				edprice.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
						4) });// 字符长度限制

				// Confirm is wired to the negative button and cancel to the positive one.
				AlertDialog.Builder builder = new AlertDialog.Builder(MyOutCallAdd.this)
						.setTitle("自定义价格").setView(edprice)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setNegativeButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String price = edprice.getText().toString()
										.trim();
								if (CommonUtils.stringIsNullOrEmpty(price))
									CommonUtils.TostMessage(MyOutCallAdd.this,
											"请自定义合适的价格");
								else {
									int privevalue = Integer.parseInt(price);
									if (privevalue <= 0)
										CommonUtils.TostMessage(
												MyOutCallAdd.this,
												"输入价格必须大于0");
									else {
										// Save only checks that this label no longer reads 未设置, so
										// the label text stands for whether a price was set.
										moneyResult.setText(privevalue + "元");
										if (outpatient != null)
											outpatient
													.setOut_patient_price(privevalue);
									}
								}
							}
						});
				builder.setPositiveButton("取消", null).show();
			}
		});
		address.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyOutCallAdd.this,
						MyOutCallAddAddress.class);
				intent.putExtra("ADS", JSON.toJSONString(listads));
				// The current label goes along so the address screen can show which address is
				// selected.
				intent.putExtra("ADS_SLECTE", addressResult.getText()
						.toString());
				startActivityForResult(intent, 342);
			}
		});

		btnsave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String monString = moneyResult.getText().toString();
				// Checks run in this order: time, type, price label, address; the first failure
				// shows a toast and nothing is sent. Time counts as set if the single id is
				// non-negative or the multi-time string is non-empty.
				if (outpatient.getOut_call_time() < 0
						&& CommonUtils.stringIsNullOrEmpty(outpatient
								.getOut_call_times())) {
					CommonUtils.TostMessage(MyOutCallAdd.this, "出诊时间不能为空");
				} else if (CommonUtils.stringIsNullOrEmpty(outpatient
						.getOut_patient_type())) {
					CommonUtils.TostMessage(MyOutCallAdd.this, "门诊类型不能为空");
				} else if (monString.equals("未设置")) {
					CommonUtils.TostMessage(MyOutCallAdd.this, "门诊价格不能为空");
				} else if (CommonUtils.stringIsNullOrEmpty(outpatient
						.getAddress())) {
					CommonUtils.TostMessage(MyOutCallAdd.this, "请选择门诊地址");
				} else {
					// Both the single and the multi-time fields are sent, along with the full
					// address list, so addresses added in the child screen are also sent.
					TeleServiceBean serviceSet = new TeleServiceBean();
					serviceSet
							.setSetting_type(TelSettingEnum.TYPE_OUTPATIENT_SET
									.getIndex());
					serviceSet.setToken(Config.APP_TOKEN);
					serviceSet.setUser_id(Config.APP_USERID);
					Map<String, Object> paramMap = new HashMap<String, Object>();
					paramMap.put("out_call_time",
							outpatient.getOut_call_time());
					paramMap.put("out_call_times",
							outpatient.getOut_call_times());
					paramMap.put("out_patient_type",
							outpatient.getOut_patient_type());
					paramMap.put("out_patient_price",
							outpatient.getOut_patient_price());
					paramMap.put("out_call_id", outpatient.getOut_call_id());
					paramMap.put("address", outpatient.getAddress());
					paramMap.put("address_list", listads);
					serviceSet.setParam(paramMap);
					PostMsg(34, JSON.toJSONString(serviceSet), false);
				}
			}
		});
	}

	/**
	 * Created with the looper of the thread that builds the activity, so handleMessage runs there
	 * and may touch views.
	 */
	Handler handler = new Handler(Looper.myLooper()) {
		public void handleMessage(Message msg) {
			// progDialog is never null here, because PostMsg creates it before starting the thread
			// that posts to this handler.
			progDialog.dismiss();
			if (msg.what == 0) {
				CommonUtils.TostMessage(MyOutCallAdd.this, "请求服务器失败 请检查网络连接");
			} else {
				// Only what 14 is parsed: errcode 0 returns the address list, the slot and the
				// server's response (as IDS) with RESULT_OK; any other errcode shows errmsg and
				// keeps the screen open.
				if (msg.what == 14) {
					BaseError baseError = JSON.parseObject(
							netComThread.getRetnString(), BaseError.class);
					if (baseError.getErrcode() != 0)
						CommonUtils.TostMessage(MyOutCallAdd.this,
								baseError.getErrmsg());
					else {
						Intent intent = new Intent();
						intent.putExtra("ADS", JSON.toJSONString(listads));
						intent.putExtra("OP", JSON.toJSONString(outpatient));
						intent.putExtra("IDS", baseError.getResponse());
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			}
		};
	};

	private void PostMsg(int cmdid, String postring, boolean cancelAble) {
		// The dialog is built once and reused; it cannot be cancelled, so the user waits for the
		// handler to dismiss it.
		if (progDialog == null) {
			progDialog = new CustomProgressDialog(this);
			progDialog.setCancelable(false);
		}
		// A new thread is made for every send; the handler reads the reply later through
		// netComThread, so this field must point at the latest thread.
		netComThread = new AppJsonNetComThread(handler);
		netComThread.setCmdIndex(cmdid);
		netComThread.SetJsonStr(postring);
		netComThread.start();
		progDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results that are not RESULT_OK are ignored, leaving outpatient unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == 341) {
				String timetipString = "";
				// A default of -1 sends the result into the multi-time branch.
				int timeid = data.getIntExtra("SELECTID", -1);
				if (timeid >= 0) {
					// Replacing one time frees the old id: with old id 3, new id 5 and listTimes
					// [3, 7], the list becomes [7, 5]. The Integer is unboxed, so values are
					// compared, not references.
					if (outpatient.getOut_call_time() >= 0) {
						for (int i = 0; i < listTimes.size(); i++) {
							if (listTimes.get(i) == outpatient
									.getOut_call_time()) {
								listTimes.remove(i);
								break;
							}
						}
					}
					listTimes.add(timeid);

					outpatient.setOut_call_time(timeid);
					timetipString = timeStrings[outpatient.getOut_call_time() - 1];
					timeResult.setText(timetipString);
				} else {
					String timeids = data.getStringExtra("SELECTIDS");

					if (timeids != null) {
						outpatient.setOut_call_times(timeids);
						// The label is taken from the first id and shows the count: "4,5,6" shows
						// timeStrings[3] followed by 等3个时间段.
						String[] times = timeids.split(",");
						int ac = Integer.parseInt(times[0]) - 1;
						timetipString = timeStrings[ac];
						if (times.length > 1)
							timetipString += "等" + times.length + "个时间段";
						timeResult.setText(timetipString);
					}
				}
			} else if (requestCode == 342) {
				// When the child closes through back it sends only ADDRESS_LIST, so address is
				// null. The label then falls back to 未设置, and the null address makes save ask for
				// an address again.
				String address = data.getStringExtra("ADDRESS");
				String ads_list = data.getStringExtra("ADDRESS_LIST");
				if (ads_list != null && ads_list.length() > 2) {
					listads = JSON.parseArray(ads_list, String.class);
				}

				if (CommonUtils.stringIsNullOrEmpty(address))
					addressResult.setText("未设置");
				else
					addressResult.setText(address);
				outpatient.setAddress(address);
			}
		}
	}
}
