/*
 * Shows the ways to add a contact, with the layout and behaviour chosen by the integer "typeid"
 * extra: by search, from phone contacts, by QR scan, by department search or by inviting a peer.
 * Department searches and the initial peer list (typeid 2) go through AppJsonNetComThread. Its
 * reply reaches the handler, where the actiontype field, set just before each request, decides
 * whether to open OnLineDocActivity or fill the embedded list. Scanned QR text arrives in
 * onActivityResult and becomes a BaseGet posted by PostClientJson or PostPeerJson through xUtils
 * HttpUtils, and a successful reply opens a preview screen. Each sender shows the shared progress
 * dialog, and the callback that answers dismisses it.
 */
package com.selnono.yisheng.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListAdapter;
import android.widget.ListView;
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
import com.selnono.yisheng.MDApplication;
import com.selnono.yisheng.R;
import com.selnono.yisheng.adapter.ContactAddAdapter;
import com.selnono.yisheng.db.DbActionRelateFile;
import com.selnono.yisheng.domain.ActionRelateFileEntity;
import com.selnono.yisheng.domain.ClientPerson;
import com.selnono.yisheng.domain.MDGroups;
import com.selnono.yisheng.enums.ActionRelateEnum;
import com.selnono.yisheng.net.AppJsonCmdTransfer;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.BaseGet;
import com.selnono.yisheng.net.bean.group.GroupAddCline;
import com.selnono.yisheng.net.bean.group.GroupAddPeerBack;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.ui.chat.AlertDialog;
import com.selnono.yisheng.ui.client.ClientPerviewActivity;
import com.selnono.yisheng.ui.client.ClientPerview_Notall;
import com.selnono.yisheng.ui.contact.telcontacts.AddContact_Telnum;
import com.selnono.yisheng.ui.my.MyPreView;
import com.selnono.yisheng.ui.my.invitedoc.NoteInviteTonghang;
import com.selnono.yisheng.ui.my.updateinfo.MySignEdit;
import com.selnono.yisheng.ui.userinfo.SearchDepartment;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.widget.CustomProgressDialog;
import com.zxing.activity.CaptureActivity;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

public class AddContactActivity extends BaseActivity {
				/**
				 * Created on the first peer-list reply and reused afterwards through UpdateItem,
				 * so the ListView keeps one adapter.
				 */
				ContactAddAdapter add_adapter;
				ListView listadd;
				/**
				 * Replaced on every PostMsg call; the handler reads the reply string from
				 * whichever thread was started last.
				 */
				private AppJsonNetComThread netComThread;
				private RelativeLayout btnSearch;
				private RelativeLayout rtlDepartSeach;
				private RelativeLayout inviteTonghang;
				private CustomProgressDialog progDialog = null;
				/**
				 * 2 puts the screen in peer mode and 3 in scan mode; any other value enables
				 * neither. getInt yields 0 when the key is missing.
				 */
				int type_id;
				/**
				 * Created lazily both here and in onActivityResult, whichever path needs it first.
				 */
				private DbActionRelateFile db_action;
				private TextView some_txttip;
				@Override
				protected void onCreate(Bundle savedInstanceState) {
								super.onCreate(savedInstanceState);
								this.requestWindowFeature(Window.FEATURE_NO_TITLE);
								this.setContentView(R.layout.activity_add_contact);
								progDialog = new CustomProgressDialog(this);
								// Read before any view setup because both the title text and the
								// initial request depend on it.
								type_id = this.getIntent().getExtras().getInt("typeid");
								TextView tvtitle = (TextView) findViewById(R.id.ct_addtype);
								some_txttip = (TextView) findViewById(R.id.contact_some_reseach_txttip);
								rtlDepartSeach = (RelativeLayout) findViewById(R.id.ct_add_findsecah);
								inviteTonghang =(RelativeLayout) findViewById(R.id.ct_add_tonghang);
								if (type_id == 2) {
												tvtitle.setText("添加同行");
												rtlDepartSeach.setVisibility(View.VISIBLE);// 同行可用科室搜索
								} else if (type_id == 3) {
												tvtitle.setText("扫一扫添加");
												rtlDepartSeach.setVisibility(View.VISIBLE);
												Intent openCameraIntent = new Intent(this, CaptureActivity.class);
												// In scan mode the camera opens at once with request
												// code 212; if the scan returns without RESULT_OK,
												// onActivityResult finishes this activity.
												startActivityForResult(openCameraIntent, 212);
								}
								RelativeLayout rtlbarcode = (RelativeLayout) findViewById(R.id.ct_add_qrcodeseach);
								listadd = (ListView) findViewById(R.id.ct_add_list);
								btnSearch = (RelativeLayout) findViewById(R.id.rl_Search);
								btnSearch.setOnClickListener(new View.OnClickListener() {
												public void onClick(View v) {
																Intent itadd = new Intent(AddContactActivity.this, AddContactSeach.class);
																itadd.putExtra("typeid", type_id);
																// Sets this activity's own result for its caller
																// before the search screen starts; the search screen
																// itself is not started for a result.
																setResult(RESULT_OK);
																startActivity(itadd);
												}
								});
								RelativeLayout rtltelnum = (RelativeLayout) findViewById(R.id.ct_add_telnum);
								rtltelnum.setOnClickListener(new View.OnClickListener() {
												public void onClick(View v) {
																if (db_action == null) {
																				db_action = new DbActionRelateFile(AddContactActivity.this);
																}
																// A status of -1 means no stored decision, so the
																// explanation dialog is shown first under request
																// code 123. Once the user accepts, a status of 1 is
																// stored and later taps go straight to the
																// phone-contact screen.
																if (db_action.getStatus(Config.APP_USERID, ActionRelateEnum.MYMOBILEPERMISE.getIndex()) == -1) {
																				// 尚未询问过通讯录权限，先弹出提示
																				Intent intent = new Intent(AddContactActivity.this, AlertDialog.class);
																				intent.putExtra("OK", "好的");
																				intent.putExtra("CANCEL", "以后再传");
																				intent.putExtra("msg", "添加手机联系人，需要访问您的手机通讯录。请在接下去的提示中选择允许，方便您添加好友。");
																				intent.putExtra("titleIsCancel", false);
																				intent.putExtra("cancel", true);
																				// If the dialog is cancelled nothing is stored, so
																				// the prompt appears again on the next tap.
																				startActivityForResult(intent, 123);
																} else {
																				Intent intent = new Intent(AddContactActivity.this, AddContact_Telnum.class);
																				startActivity(intent);
																}
												}
								});
								rtlbarcode.setOnClickListener(new View.OnClickListener() {
												public void onClick(View v) {
																// Only an auth_status of 1 may scan; any other value
																// shows a dialog whose OK result (request 12) opens
																// MySignEdit.
																if (Config.DOC_PERSON.auth_status == 1) {
																				Intent openCameraIntent = new Intent(AddContactActivity.this, CaptureActivity.class);
																				startActivityForResult(openCameraIntent, 212);
																} else {
																				Intent itadd = new Intent(AddContactActivity.this, AlertDialog.class);
																				itadd.putExtra("cancel", true);
																				itadd.putExtra("titleIsCancel", true);
																				itadd.putExtra("msg", "您是未认证医生，请进行实名医师认证");
																				startActivityForResult(itadd, 12);
																}
												}
								});
								rtlDepartSeach.setOnClickListener(new View.OnClickListener() {
												public void onClick(View v) {
																// Set before the department picker opens, so that
																// the handler later routes the search reply to
																// OnLineDocActivity with the department attached.
																actiontype = 1;
																Intent intent = new Intent(AddContactActivity.this, SearchDepartment.class);
																intent.putExtra("stype", 0);
																intent.putExtra("leave", 10);
																intent.putExtra("DP", true);
																startActivityForResult(intent, 201);
												}
								});
								inviteTonghang.setOnClickListener(new View.OnClickListener() {
											
											@Override
											public void onClick(View v) {
														Intent intent = new Intent(AddContactActivity.this, NoteInviteTonghang.class);
														startActivity(intent);
											}
								});
								// Peer mode loads its list immediately; actiontype 2 makes the
								// handler fill the embedded ListView instead of opening another
								// screen.
								if (type_id == 2) {
												actiontype = 2;
												GroupAddCline gclient = new GroupAddCline();
												gclient.setAction_id(8);
												gclient.setToken(Config.APP_TOKEN);
												gclient.setUser_id(Config.APP_USERID);
												PostMsg(JSON.toJSONString(gclient), 14);
								}
				}
				/**
				 * Selects the handler branch: 1 for a department search, 2 for the embedded peer
				 * list. It stays 0 unless one of those paths sets it.
				 */
				int actiontype = 0;
				@Override
				protected void onResume() {
								super.onResume();
								// Redraws rows when returning from a child screen, since those
								// screens may have changed what the rows display.
								if (add_adapter != null) {
												add_adapter.notifyDataSetChanged();
								}
				}
				/**
				 * Built with the looper of the thread that creates the activity, so replies from
				 * the network thread are handled on the UI thread and may touch views.
				 */
				Handler handler = new Handler(Looper.myLooper()) {
								@Override
								public void handleMessage(Message msg) {
												// msg.what 消息类型
												progDialog.dismiss();
												GroupAddPeerBack client;
												String returuString = netComThread.getRetnString();
												// 7 carries a reply to parse and 0 marks a failed
												// request; any other value only closes the dialog.
												if (msg.what == 7) {
																client = JSON.parseObject(returuString, GroupAddPeerBack.class);
																if (client.getErrcode() == 0) {
																				if (actiontype == 0) {
																								// An empty response list gives a toast and does not
																								// open OnLineDocActivity; the full raw reply string
																								// is passed on rather than the parsed object.
																								if (client.getResponse().size() <= 0) {
																												CommonUtils.TostMessage(AddContactActivity.this, "没有搜索到该医生");
																								} else {
																												Intent onlinedoc = new Intent(AddContactActivity.this, OnLineDocActivity.class);
																												onlinedoc.putExtra("actiontype", 2);
																												onlinedoc.putExtra("DOCINFO", returuString);
																												startActivity(onlinedoc);
																								}
																				} else if (actiontype == 1) {
																								if (client.getResponse().size() <= 0) {
																												CommonUtils.TostMessage(AddContactActivity.this, "没有所搜索到该科室的医生");
																								} else {
																												Intent onlinedoc = new Intent(AddContactActivity.this, OnLineDocActivity.class);
																												onlinedoc.putExtra("actiontype", 1);
																												onlinedoc.putExtra("DP", department);
																												onlinedoc.putExtra("DOCINFO", returuString);
																												startActivity(onlinedoc);
																								}
																				} else if (actiontype == 2) {

																								// The hint text is only ever made visible here,
																								// never hidden again; an empty list leaves it in its
																								// current state.
																								if (client.getResponse().size() > 0) {
																												some_txttip.setVisibility(View.VISIBLE);
																								}
																								if (add_adapter == null) {
																												add_adapter = new ContactAddAdapter(AddContactActivity.this, type_id, client.getResponse(), null);
																												listadd.setAdapter(add_adapter);
																								} else {
																												add_adapter.UpdateItem(client.getResponse(), null);
																								}
																								// Run after every update because the list's height
																								// is fixed to its content rather than scrolling on
																								// its own.
																								setListViewHeight(listadd);

																				}
																}
												} else if (msg.what == 0) {
																// error
																CommonUtils.TostMessage(AddContactActivity.this, "搜索失败");
												}
								};
				};

				/**
				 * Starts a fresh network thread for the command index and JSON body, and the
				 * handler receives the outcome. The dialog is shown after start(), but the handler
				 * cannot run until this UI-thread method returns, so show happens before dismiss.
				 */
				private void PostMsg(String jString, int cmdx) {
								netComThread = new AppJsonNetComThread(handler);
								netComThread.setCmdIndex(cmdx);
								netComThread.SetJsonStr(jString);
								netComThread.start();
								progDialog.setMessage("查找中 请等待");
								progDialog.show();
				}

				public void PostClientJson(String jsonstr) {
								RequestParams params = new RequestParams();
								try {
												// The JSON is escaped by CommonUtils.getEscString
												// before it is sent, and the reply is decoded with
												// getEscDecString in onSuccess.
												StringEntity entity = new StringEntity(CommonUtils.getEscString(jsonstr));
												params.setBodyEntity(entity);
								} catch (UnsupportedEncodingException e) {
												e.printStackTrace();
								}
								HttpUtils http = new HttpUtils();
								http.configResponseTextCharset("UTF-8");
								http.send(HttpRequest.HttpMethod.POST, AppJsonCmdTransfer.getWebSite(18), params, true, new RequestCallBack<String>() {
												@Override
												public void onFailure(HttpException error, String msg) {
																progDialog.dismiss();
																CommonUtils.TostMessage(AddContactActivity.this, msg);
												}

												@Override
												public void onSuccess(ResponseInfo<String> arg0) {
																progDialog.dismiss();
																BaseError client = JSON.parseObject(CommonUtils.getEscDecString(arg0.result), BaseError.class);
																if (client.getErrcode() != 0) {
																				CommonUtils.TostMessage(AddContactActivity.this, client.getErrmsg());
																} else {
																				// A response of three characters or fewer is treated
																				// as empty: nothing opens, though scan mode still
																				// finishes below.
																				if (client.getResponse() != null && client.getResponse().length() > 3) {
																								ClientPerson cp = JSON.parseObject(client.getResponse(), ClientPerson.class);
																								if (cp != null) {
																												MDGroups mdinfo = MDApplication.getInstance().getPersonInfo(cp.user_id, 1);
																												Intent intent;
																												// A locally known person with status 0 opens the
																												// full preview; an unknown person, or any other
																												// status, opens ClientPerview_Notall.
																												if (mdinfo != null && mdinfo.status == 0) {// 同行
																																intent = new Intent(AddContactActivity.this, ClientPerviewActivity.class);
																												} else {
																																intent = new Intent(AddContactActivity.this, ClientPerview_Notall.class);
																												}
																												intent.putExtra("ID", cp.user_id);
																												intent.putExtra("CLIENTJSON", client.getResponse());
																												startActivity(intent);
																								} else {
																												CommonUtils.TostMessage(AddContactActivity.this, "添加失败");
																								}
																				}
																				// The scan-mode screen exists only to handle one
																				// scan, so it closes after any successful reply.
																				if (type_id == 3) {
																								finish();
																				}
																}
												}
								});
								progDialog.setMessage("添加中 请等待");
								progDialog.show();
				}

				void PostPeerJson(String jsonstr) {
								RequestParams params = new RequestParams();
								try {
												StringEntity entity = new StringEntity(CommonUtils.getEscString(jsonstr));
												params.setBodyEntity(entity);
								} catch (UnsupportedEncodingException e) {
												e.printStackTrace();
								}
								HttpUtils http = new HttpUtils();
								http.send(HttpRequest.HttpMethod.POST, AppJsonCmdTransfer.getWebSite(17), params, true, new RequestCallBack<String>() {
												@Override
												public void onFailure(HttpException error, String msg) {
																progDialog.dismiss();
																CommonUtils.TostMessage(AddContactActivity.this, msg);
												}

												@Override
												public void onSuccess(ResponseInfo<String> arg0) {
																progDialog.dismiss();
																BaseError client = JSON.parseObject(CommonUtils.getEscDecString(arg0.result), BaseError.class);
																if (client.getErrcode() != 0) {
																				// The raw server text is shown here, unlike
																				// PostClientJson, which shows errmsg.
																				CommonUtils.TostMessage(AddContactActivity.this, arg0.result);
																} else {
																				if (client.getResponse() != null && client.getResponse().length() > 3) {
																								Intent itAdd = new Intent(AddContactActivity.this,MyPreView.class);
																								// -1 is passed as the ID and the profile travels as
																								// JSON in "DOC".
																								itAdd.putExtra("ID", -1);
																								itAdd.putExtra("DOC",client.getResponse());
																								startActivity(itAdd);
																				}
																				if (type_id == 3) {
																								finish();
																				}
																}
												}
								});
								progDialog.setMessage("添加中 请等待");
								progDialog.show();
				}

				@Override
				protected void onActivityResult(int requestCode, int resultCode, Intent data) {
								if (resultCode == RESULT_OK) {
												if (requestCode == 212) {
																String resultString = data.getStringExtra("result");
																// indexOf > 0 requires the host text to appear after
																// the first character, which holds for a
																// scheme-prefixed URL.
																if (resultString.indexOf("maidouyisheng.com") > 0) {
																				// Only the text after the last '?' is parsed; if the
																				// string has no '?', lastIndexOf gives -1 and the
																				// whole string is used.
																				String lastp = resultString.substring(resultString.lastIndexOf("?") + 1);
																				try {
																								int centp = lastp.lastIndexOf("_");
																								// The local type_id shadows the field. The type
																								// digits run from index 5 to the last underscore and
																								// the user id starts four characters after it. For
																								// example, "xxxxx2_xxx15" gives centp 6, type "2"
																								// and user id "15".
																								int type_id = Integer.parseInt(lastp.substring(5, centp));
																								int user_id = Integer.parseInt(lastp.substring(centp + 4));
																								BaseGet baseget = new BaseGet();
																								baseget.setSearch_id(user_id);
																								baseget.setToken(Config.APP_TOKEN);
																								baseget.setUser_id(Config.APP_USERID);
																								// Type 2 is looked up through PostClientJson and
																								// type 1 through PostPeerJson; any other type sends
																								// nothing and shows no message.
																								if (type_id == 2) {
																												PostClientJson(JSON.toJSONString(baseget));
																								} else if (type_id == 1) {
																												PostPeerJson(JSON.toJSONString(baseget));
																								}
																				} catch (NumberFormatException e) {
																								CommonUtils.TostMessage(AddContactActivity.this, "无法识别格式");
																				} catch (IndexOutOfBoundsException e) {
																								// Raised when the parameter is shorter than the
																								// fixed offsets expect, for example an underscore
																								// before index 5.
																								CommonUtils.TostMessage(AddContactActivity.this, "无法识别格式");
																				}
																} else if (resultString.indexOf("weixin.qq.com") > 0) {// 微信号
																				try {
																								BaseGet baseget = new BaseGet();
																								baseget.setToken(Config.APP_TOKEN);
																								baseget.setUser_id(Config.APP_USERID);
																								baseget.setWx_qrcode(resultString);
																								PostPeerJson(JSON.toJSONString(baseget));
																				} catch (NumberFormatException e) {
																								CommonUtils.TostMessage(AddContactActivity.this, "无法识别格式");
																				}
																} else {// 其他二维码
																				// Unrecognised QR content is shown to the user
																				// as-is.
																				CommonUtils.TostMessage(AddContactActivity.this, resultString);
																}
												} else if (requestCode == 201) {// 返回科室搜索信息传过来的
																// A null department skips the search, and the
																// earlier value is overwritten with null.
																department = data.getStringExtra("department");
																if (department != null) {
																				GroupAddCline gclient = new GroupAddCline();
																				gclient.setAction_id(3);
																				gclient.setParam(department);
																				gclient.setToken(Config.APP_TOKEN);
																				gclient.setUser_id(Config.APP_USERID);
																				PostMsg(JSON.toJSONString(gclient), 14);
																}
												} else if (requestCode == 123) {// 通讯录友情提示
																// 存储已经读取通信录
																ActionRelateFileEntity actionEntity = new ActionRelateFileEntity();
																actionEntity.setAction_id(ActionRelateEnum.MYMOBILEPERMISE.getIndex());
																actionEntity.setAction_status(1);
																actionEntity.setUser_id(Config.APP_USERID);
																if (db_action == null) {
																				db_action = new DbActionRelateFile(AddContactActivity.this);
																}
																db_action.InsertRetl(actionEntity);

																Intent intent = new Intent(AddContactActivity.this, AddContact_Telnum.class);
																startActivity(intent);
												} else if (requestCode == 12) { // 请进行认证
																Intent intent;
																intent = new Intent(AddContactActivity.this, MySignEdit.class);
																startActivity(intent);
												}
								}else{
												// A cancelled or failed scan closes the screen only
												// in scan mode; in other modes the user stays on the
												// menu.
												if(requestCode == 212       //二维码扫描
																&& type_id == 3){		//扫一扫失败返回的
															finish();
												}
								}
				}

				/**
				 * Starts as an empty string and holds the last department returned by the picker,
				 * which is passed to OnLineDocActivity as "DP".
				 */
				String department = "";

				/**
				 * Sets the ListView height to the sum of its rows plus the dividers between them,
				 * so that it can sit inside a scrolling parent without its own scrolling. For
				 * example, three 100px rows with a 2px divider give 300 + 2×2 = 304.
				 */
				private void setListViewHeight(ListView listView) {
								// 获取ListView对应的Adapter
								ListAdapter listAdapter = listView.getAdapter();
								int totalHeight = 0; // 初始化高度
								int count = listAdapter.getCount();
								for (int i = 0; i < count; i++) {
												View listItem = listAdapter.getView(i, null, listView);
												// A measure spec of 0 is UNSPECIFIED, so each row
												// reports its natural height. Rows are inflated with
												// no recycled view, which costs one view per item.
												listItem.measure(0, 0); // 计算子项View 的宽高
												totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
								}
								ViewGroup.LayoutParams params = listView.getLayoutParams();
								// Math.max keeps the divider count at 0 for an empty list instead
								// of -1.
								params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
								listView.setLayoutParams(params);
								// Asks for a new layout pass so that the new height takes effect.
								listView.requestLayout();
				}

}
