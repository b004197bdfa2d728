/*
 * Shows an incoming follow-up request from a patient or a doctor, and lets the signed-in doctor
 * agree to it or ignore it. onCreate reads the ID, HID, MSG and CLIENTJSON extras and resolves the
 * person from the application's cached group list, falling back to the passed JSON. It then fills
 * in the profile and picks which buttons to show from the relation status and the message status.
 * Agree and ignore both go through PostFansControl, which posts the reply and on success updates
 * the stored message; on agree it also records the new group. When HID is positive, getHealthLast
 * loads one medical record whose images open in a gallery through StartGallyView.
 */
package com.selnono.yisheng.ui.chat;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.LogUtil;
import com.selnono.yisheng.MDApplication;
import com.selnono.yisheng.R;
import com.selnono.yisheng.adapter.GridViewAdapter;
import com.selnono.yisheng.db.DocGroup;
import com.selnono.yisheng.db.InviteMessgeDao;
import com.selnono.yisheng.domain.ClientPerson;
import com.selnono.yisheng.domain.DocPerson;
import com.selnono.yisheng.domain.InviteMessage;
import com.selnono.yisheng.domain.MDGroups;
import com.selnono.yisheng.net.AppJsonCmdTransfer;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.GetHealth;
import com.selnono.yisheng.net.bean.HealthPerview;
import com.selnono.yisheng.net.bean.HealthRelateList;
import com.selnono.yisheng.net.bean.send_invite;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.ui.GallyImageActivity;
import com.selnono.yisheng.ui.client.ClientPerviewActivity;
import com.selnono.yisheng.ui.client.ClientPerview_Notall;
import com.selnono.yisheng.ui.suifangchat.SfClientChat;
import com.selnono.yisheng.utils.BitmapHelp;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.widget.CustomProgressDialog;
import com.selnono.yisheng.widget.ExpandGridView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.entity.StringEntity;

public class MsgAskSuifang extends BaseActivity {

	/**
	 * Invite message parsed from the MSG extra. The ignore branch treats a status of 2 as ignored,
	 * and after a successful reply its status is overwritten with the chosen operation.
	 */
	InviteMessage msg;
	ClientPerson clientperson;
	/**
	 * Created lazily the first time a reply succeeds.
	 */
	InviteMessgeDao messgeDao;
	MDGroups mdinfo;
	/**
	 * Relation status; 0 makes the screen show the start-follow-up button. It stays 1 when the
	 * person is not in the cached group list.
	 */
	int status = 1;
	DocGroup docgroup;
	TextView txtname;
	private ImageView imgSex;
	BitmapUtils bitmapUtils;
	TextView timedetail, docqus;
	ExpandGridView gridImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.msg_ask_suifang_client);
		RelativeLayout rlperson = (RelativeLayout) findViewById(R.id.rl_person_news_top);
		ImageView imlogo = (ImageView) findViewById(R.id.ask_suifang_logo);
		txtname = (TextView) findViewById(R.id.ask_suifang_name);

		TextView txtage = (TextView) findViewById(R.id.ask_suifang_age);
		TextView txtads = (TextView) findViewById(R.id.ask_suifang_adr);
		imgSex = (ImageView) findViewById(R.id.ask_suifang_sex);
		timedetail = (TextView) findViewById(R.id.ask_suifang_timedetail);
		docqus = (TextView) findViewById(R.id.ask_suifang_doc_question);
		Button btnCancel = (Button) findViewById(R.id.btntalk_no);
		Button btnSure = (Button) findViewById(R.id.btntalk_yes);
		gridImage = (ExpandGridView) findViewById(R.id.msg_hh_grid);
		Button btnTalk = (Button) findViewById(R.id.client_info_btntalk);
		LinearLayout btnTalkGroup = (LinearLayout) findViewById(R.id.ll_btn_group);
		Bundle bundle1 = getIntent().getExtras();
		// HID goes through Integer.parseInt, so a missing or non-numeric extra throws
		// NumberFormatException and onCreate fails.
		final int clientid = bundle1.getInt("ID");
		final int healthid = Integer.parseInt(bundle1.getString("HID"));
		
		msg = JSON.parseObject(bundle1.getString("MSG"), InviteMessage.class);

		// If the cached group list has no entry, the person comes from CLIENTJSON, and the
		// activity closes when that does not parse.
		mdinfo = MDApplication.getInstance().getPersonInfo(clientid, 1);
		if (mdinfo == null) {
			String clientjson = bundle1.getString("CLIENTJSON");
			clientperson = JSON.parseObject(clientjson, ClientPerson.class);
			if (clientperson == null) {
				finish();
				return;
			}
			status = 1;
			txtname.setText(clientperson.real_name);
		} else {
			status = mdinfo.status;
			clientperson = mdinfo.clientPersion;
			txtname.setText(clientperson.real_name);
		}
		// Pending requests show the agree/ignore pair. An accepted relation or an ignored message
		// shows a single button instead, and status 0 wins the label choice even if the message is
		// also marked 2.
		if (status == 0
				|| msg.getStatus() == 2) {
			btnTalkGroup.setVisibility(View.GONE);
			btnTalk.setVisibility(View.VISIBLE);

			if (status == 0) {
				btnTalk.setText("已同意申请 开始随访");
			} else {
				btnTalk.setText("已忽略请求");
				btnTalk.setBackgroundColor(Color.parseColor("#f0f0f0"));
				btnTalk.setTextColor(Color.GRAY);
			}
		} else {
			btnTalkGroup.setVisibility(View.VISIBLE);
			btnTalk.setVisibility(View.GONE);
		}

		if (clientperson == null) {
			finish();
			return;
		}

		// birthday is in seconds; the 1000L multiplier turns it into milliseconds and keeps the
		// arithmetic in long.
		Date date = new Date(clientperson.birthday * 1000L);

		// A future birthday is clamped to 0, and an age of 0 leaves the age text unset.
		int age = CommonUtils.getAge(date, new Date(System.currentTimeMillis()));
		if (age < 0) {
			age = 0;
		}
		if (age > 0) {
			txtage.setText(age + "岁");
		}

		// Only a sex value of 1 gets the boy image; any other value gets the girl image.
		imgSex.setImageResource(clientperson.sex == 1 ? R.drawable.my_qrcode_boy
				: R.drawable.my_qrcode_girl);

		txtads.setText(clientperson.province + clientperson.city);

		BitmapDisplayConfig bigPicDisplayConfig = new BitmapDisplayConfig();
		bigPicDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
		bigPicDisplayConfig.setBitmapMaxSize(BitmapCommonUtils
				.getScreenSize(this));

		bitmapUtils = BitmapHelp.getBitmapUtils();
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_avatar);
		bitmapUtils.display(imlogo, clientperson.logo);

		rlperson.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent;
				// The relation is read again at click time, so a request accepted after the screen
				// opened still leads to the full preview. Only a cached status of 0 does that.
				MDGroups mdinfo = MDApplication.getInstance().getPersonInfo(clientid, 1);
				if (mdinfo != null
						&& mdinfo.status == 0) {
					intent = new Intent(MsgAskSuifang.this,
							ClientPerviewActivity.class);

				} else {
					intent = new Intent(MsgAskSuifang.this,
							ClientPerview_Notall.class);

				}
				intent.putExtra("ID", clientid);
				intent.putExtra("CLIENTJSON",
						JSON.toJSONString(clientperson));
				startActivity(intent);

			}
		});

		btnTalk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// In the ignored state the single button is visible but clicking it does nothing.
				if (status == 0) {
					Intent intent = new Intent(MsgAskSuifang.this,
							SfClientChat.class);

					intent.putExtra("PATID", clientid);
					intent.putExtra("CLIENTPERSON",
							JSON.toJSONString(clientperson));
					startActivity(intent);

					finish();

					finish();

				}
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Operation 2 ignores the request.
				PostFansControl(2);
			}
		});

		btnSure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Operation 0 agrees to the request.
				PostFansControl(0);
			}
		});

		// A zero or negative record id skips the record fetch, leaving the time, description and
		// image grid empty.
		if(healthid>0){
			getHealthLast(healthid);
		}
	}

	/**
	 * 随访控制
	 * 
	 * @param opType
	 */
	void PostFansControl(final int opType) {
		// With no network the method returns before the dialog is created, so nothing is posted.
		if (!CommonUtils.isNetWorkConnected(this)) {
			CommonUtils.TostMessage(this,
					"当前网络不可用,请检查网络连接");
			return;
		}
		// The dialog is shown at the end of this method, after the worker thread is started. Every
		// callback path dismisses it.
		final CustomProgressDialog pd = new CustomProgressDialog(this);
		pd.setMessage((opType == 0) ? "正在同意..."
				: "正在忽略");
		pd.setCanceledOnTouchOutside(false);

		new Thread(new Runnable() {
			public void run() {
				try {
					MsgAskSuifang.this
							.runOnUiThread(new Runnable() {
								public void run() {
									// 构造消息体
									send_invite msgInvite = new send_invite();
									// Timestamp in seconds.
									msgInvite
											.setCreate_time(System
													.currentTimeMillis() / 1000);
									// The reply is addressed as coming from the original sender
									// and going to this doctor's "doc_"-prefixed id, mirroring the
									// request.
									msgInvite.setRecv_id("doc_"
											+ Config.APP_USERID);
									msgInvite.setSend_id(msg.getFrom());

									msgInvite.setToken(Config.APP_TOKEN);

									msgInvite.setType(msg.getType());
									msgInvite.setStatus(opType);

									RequestParams params = new RequestParams();
									try {
										// The JSON body is passed through getEscString. If the
										// encoding fails, the body is left unset and the request
										// is still sent.
										params.setBodyEntity(new StringEntity(
												CommonUtils.getEscString(JSON
														.toJSONString(msgInvite))));
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}

									HttpUtils http = new HttpUtils();

									http.send(HttpRequest.HttpMethod.POST, AppJsonCmdTransfer.getWebSite(15),
											params, true,
											new RequestCallBack<String>() {

												@Override
												public void onFailure(HttpException error,
														String msg) {
													pd.dismiss();
													Toast.makeText(
															MsgAskSuifang.this,
															"操作失败: " + msg,
															Toast.LENGTH_LONG)
															.show();
												}

												@Override
												public void onSuccess(ResponseInfo<String> arg0) {
													pd.dismiss();
													// The reply is decoded with getEscDecString before
													// parsing. A nonzero errcode shows the server's
													// message and leaves the local message and database
													// untouched.
													BaseError resultError = JSON.parseObject(
															CommonUtils.getEscDecString(arg0.result),
															BaseError.class);
													if (resultError.getErrcode() != 0) {
														CommonUtils.TostMessage(MsgAskSuifang.this,
																resultError.getErrmsg());
														return;
													}
													// The in-memory message and its database row, found
													// by id, both take the chosen operation as their
													// status.
													msg.setStatus(opType);
													ContentValues values = new ContentValues();
													values.put(
															"status",
															opType);
													if (messgeDao == null) {
														messgeDao = new InviteMessgeDao(
																MsgAskSuifang.this);
													}
													messgeDao.updateMessage(
															msg.getId(), values);

													// Ignoring closes the screen at once; agreeing goes
													// on to record the new group.
													if (opType == 2) {
														finish();
													}
													else{
														DocGroup docgroup = new DocGroup(
																MsgAskSuifang.this);
														int userid = CommonUtils
																.getPersonID(msg
																		.getFrom());

														// A negative id from getPersonID skips the group
														// step. The screen then stays open with the dialog
														// already dismissed.
														if (userid >= 0) {
															BaseError baseError = JSON.parseObject(
																			CommonUtils
																					.getEscDecString(arg0.result),
																			BaseError.class);
															if (baseError
																	.getErrcode() == 0) {
																// The response field holds a JSON object whose
																// main_id and create_time identify the newly created
																// group.
																JSONObject messageObject = JSONObject
																		.parseObject(baseError
																				.getResponse());
																int main_id = messageObject
																		.getIntValue("main_id");
																long create_time = messageObject
																		.getLongValue("create_time");
																MDGroups mp = new MDGroups();
																mp.main_id = main_id;
																mp.friend_id = userid;
																mp.status = 0;
																// The sender prefix picks the group type: "doc_"
																// stores type 2 with a DocPerson parsed from
																// relate_file, and "pat_" stores type 1 with a
																// ClientPerson. With any other prefix no row is
																// inserted and the entry keeps no type.
																if(msg.getFrom().startsWith("doc_")){
																	docgroup.InsertGroup(main_id,
																			Config.APP_USERID,
																			userid,
																			2,
																			"",
																			msg.getRelate_file(),
																			create_time,
																			0);
																	mp.type_id =2;
																	mp.docPerson = JSON.parseObject(msg.getRelate_file(), DocPerson.class);
																}else
																		if(msg.getFrom().startsWith("pat_")){
																			docgroup.InsertGroup(main_id,
																					Config.APP_USERID,
																					userid,
																					1,
																					"",
																					msg.getRelate_file(),
																					create_time,
																					0);
																			mp.type_id =1;
																			mp.clientPersion = JSON.parseObject(msg.getRelate_file(), ClientPerson.class);

																	}
																//如果已经是好友就不添加
																if(CommonUtils.GetPersonFromHuanxinID(msg.getFrom())!=null){
																	// The existing entry's status is set to 0 instead of
																	// adding a duplicate.
																	CommonUtils.GetUpdateFormHuanxinID(msg.getFrom(),0);
																}else
																MDApplication
																			.getInstance()
																			.getGropList().add(mp);
																// Flag read elsewhere to learn that the group list
																// changed.
																Config.UserListChange = true;
																
																finish();
															} else
																CommonUtils
																		.TostMessage(
																				MsgAskSuifang.this,
																				baseError.getErrmsg());
														}
													}
												}
											});
								}

							});
				} catch (final Exception e) {

					// Exceptions caught here come only from posting the work to the UI thread.
					// They dismiss the dialog and show a failure toast.
					MsgAskSuifang.this.runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							Toast.makeText(MsgAskSuifang.this,
									"同意失败: " + e.getMessage(),
									Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();

		pd.show();
	}

	/**
	 * 获取最后一条病历
	 */
	public void getHealthLast(int hid) {

		// Request type 3 asks for one record by patient id and record id. clientperson must
		// already be set, which onCreate guarantees before calling this.
		GetHealth getheath = new GetHealth();
		getheath.setUser_id(Config.APP_USERID);
		getheath.setToken(Config.APP_TOKEN);
		getheath.setType(3);
		getheath.setPatient_id(clientperson.user_id);
		getheath.setMedical_id(hid);

		RequestParams params = new RequestParams();
		try {
			params.setBodyEntity(new StringEntity(CommonUtils
					.getEscString(JSON.toJSONString(getheath))));
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}

		HttpUtils http = new HttpUtils();

		http.send(HttpRequest.HttpMethod.POST, AppJsonCmdTransfer.getWebSite(20), params, true,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						CommonUtils
								.TostMessage(MsgAskSuifang.this, msg);

					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						
						LogUtil.i("get health", arg0.result);
						BaseError berror = JSON.parseObject(
								CommonUtils.getEscDecString(arg0.result),
								BaseError.class);

						// The length check of at least 3 skips an empty array such as "[]" (2
						// characters). Only the first element of the parsed array is shown.
						if (berror.getErrcode() == 0 && !CommonUtils.stringIsNullOrEmpty(berror.getResponse())
								&& berror.getResponse().length() >= 3) {

							final HealthPerview hp = JSON.parseArray(berror.getResponse(),
									HealthPerview.class).get(0);
							// create_time is in seconds and is scaled to milliseconds before
							// formatting as a date.
							timedetail.setText(CommonUtils.getFormatCurrnetTime(
									hp.getCreate_time() * 1000L, "yyyy-MM-dd"));
							docqus.setText(hp.getSelf_description());
							// The same guard skips trivial attachments such as "{}", and the grid
							// is filled only when medical_record has at least one entry.
							if (hp.getRelate_file().length() >= 3) {

								final HealthRelateList hl = JSON.parseObject(
										hp.getRelate_file(),
										HealthRelateList.class);
								if (hl.getMedical_record().size() > 0) {
									GridViewAdapter medicalrecorder = new GridViewAdapter(
											MsgAskSuifang.this,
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
													// The gallery opens at the tapped image's position.
													StartGallyView(
															hl.getMedical_record(),
															position);
												}
											});
								}
							}
						}

					}

				});
	}

	/**
	 * 打开浏览图片
	 * 
	 * @param md5list
	 * @param postion
	 */
	void StartGallyView(List<String> md5list, int postion) {

		// Each stored identifier maps in order to a server URL through GetServerPath, so the list
		// index still matches the tapped position. The list goes to the gallery as a JSON string
		// under URL, with the start index under PT.
		List<String> urllist = new ArrayList<String>();
		for (String s : md5list) {
			urllist.add(CommonUtils.GetServerPath(s, 0));
		}
		Intent intent = new Intent(MsgAskSuifang.this, GallyImageActivity.class);

		intent.putExtra("URL", JSON.toJSONString(urllist));
		intent.putExtra("PT", postion);
		startActivity(intent);
	}
}
