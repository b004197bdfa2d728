/*
 * Shows another doctor's profile from an invitation and lets the user accept it. onCreate fills
 * dperson from the cached relationship, else the DOC extra, else a server query, following the
 * same order as the profile screen. It wires the button to acceptInvitation with the InviteMessage
 * from the MSG extra. acceptInvitation posts the acceptance to endpoint 15. When the reply's
 * errcode is 0, it marks the stored invite as status 0 and, for a non-negative sender id, updates
 * the contact data, flags Config.UserListChange and closes the screen.
 */
package com.selnono.yisheng.ui.my;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.MDApplication;
import com.selnono.yisheng.R;
import com.selnono.yisheng.adapter.my.my_perview_adapter;
import com.selnono.yisheng.db.DocGroup;
import com.selnono.yisheng.db.InviteMessgeDao;
import com.selnono.yisheng.domain.DocPerson;
import com.selnono.yisheng.domain.InviteMessage;
import com.selnono.yisheng.domain.MDGroups;
import com.selnono.yisheng.net.AppJsonCmdTransfer;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.BaseGet;
import com.selnono.yisheng.net.bean.send_invite;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.widget.CustomProgressDialog;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

public class MyPreViewAgreen extends BaseActivity {
	int docid;
	DocPerson dperson;
	ListView listPreView;
	my_perview_adapter adapterPerview;
	int status = 1;
	/**
	 * Local store of received invitations; the accept path updates the row that matches the
	 * message's id.
	 */
	private InviteMessgeDao messgeDao;
	private CustomProgressDialog progDialog = null;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_mainview);
		progDialog = new CustomProgressDialog(this);
		messgeDao = new InviteMessgeDao(this);
		TextView  txttip= (TextView) findViewById(R.id.my_mainview_tip);
		listPreView = (ListView) findViewById(R.id.my_mainview_list);
		Button btntlak=(Button) findViewById(R.id.btntalk);

		 Bundle bundata = getIntent().getExtras();

		 if (null != bundata) {
		 	 docid =bundata.getInt("ID");
		 	 
		 	 // When ID is the signed-in user, the profile lookup is skipped and the list stays
		 	 // empty, but the accept button is still wired.
		 	 if (docid != (int)Config.APP_USERID) 
		 	 {
			 	MDGroups msate;
			 	msate= MDApplication.getInstance().getPersonInfo(docid,2);
				if(msate!=null)
				{
				 dperson= msate.docPerson;
				 status=msate.status;
				 btntlak.setText("同意添加");
				 adapterPerview = new my_perview_adapter(this, dperson);
				 listPreView.setAdapter(adapterPerview);
				 SeachDocPerson(docid);
				}
				else
				{
					String docinfo = bundata.getString("DOC");
					if(docinfo != null){
						dperson=JSON.parseObject(bundata.getString("DOC"),
								DocPerson.class);
						// docid takes the parsed user_id, so the query uses the id from the passed
						// object.
						docid=dperson.user_id;
						btntlak.setText("同意添加");
						adapterPerview = new my_perview_adapter(this, dperson);
						listPreView.setAdapter(adapterPerview);
						SeachDocPerson(docid);
					}else
					{
						// With no person to show, the dialog stays up until SeachDocPerson's
						// callback dismisses it.
						btntlak.setText("同意添加");
						SeachDocPerson(docid);
						progDialog.setMessage("获取中 请等待");
						progDialog.show();
					}
				}
		 	 }
		 	 
			 
			// Read once here and captured by the listener; it is used only when the button is
			// pressed.
			final InviteMessage inviteMsg =(InviteMessage) bundata.getSerializable("MSG");
			btntlak.setOnClickListener(new OnClickListener()
			 {
				 @Override
				 public void onClick(View arg0)
				 {
					 acceptInvitation(inviteMsg);
				 }
				
			 });
		
	}
	}

	/**
	 * Sends the same query as the profile screen: a BaseGet POSTed to endpoint 17. Only errcode 0
	 * with a response of at least 5 characters replaces dperson and rebuilds the adapter; both
	 * callbacks dismiss the dialog.
	 */
	void SeachDocPerson(int docid) {
		BaseGet baseget = new BaseGet();
		baseget.setSearch_id(docid);
		baseget.setToken(Config.APP_TOKEN);
		baseget.setUser_id(Config.APP_USERID);
		RequestParams params = new RequestParams();
		try {
			params.setBodyEntity(new StringEntity(CommonUtils
					.getEscString(JSON.toJSONString(baseget))));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				AppJsonCmdTransfer.getWebSite(17), params, true, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						progDialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						progDialog.dismiss();
						BaseError client = JSON.parseObject(
								CommonUtils.getEscDecString(arg0.result),
								BaseError.class);
						if (client.getErrcode() != 0) {
							CommonUtils.TostMessage(MyPreViewAgreen.this,
									arg0.result);

						} else {
							if (client.getResponse().length() < 5) {

							} else {
								DocPerson dp = JSON.parseObject(client.getResponse(),
										DocPerson.class);
								if (dp !=null) {
									dperson=dp;
									adapterPerview = new my_perview_adapter(MyPreViewAgreen.this,
											dperson);
									listPreView.setAdapter(adapterPerview);
									
								}
							}

						}
					}

				});
	}
    @Override
    public void onResume(){
        super.onResume();
        // Applies only when the shown person is the signed-in user: it re-reads the global person.
        if(dperson!=null&&dperson.user_id==(int)Config.APP_USERID){
        	dperson = Config.DOC_PERSON;
        	adapterPerview.notifyDataSetChanged();
        }
    }
	/**
	 * Checks connectivity first; with no network, only a toast appears and no dialog is shown.
	 * Otherwise a worker thread posts straight back to the UI thread, where the request is built
	 * and sent, and the xUtils callbacks handle the result. The catch block covers exceptions
	 * thrown while posting, and it reports them on the UI thread.
	 */
	private void acceptInvitation(final InviteMessage msg) {
		
		final CustomProgressDialog pd = new CustomProgressDialog(this);
		pd.setMessage("正在同意...");
		pd.setCanceledOnTouchOutside(false);

		if(!CommonUtils.isNetWorkConnected(this)){
			CommonUtils.TostMessage(MyPreViewAgreen.this, "当前网络不可用,请检查网络连接");
		}else{
			new Thread(new Runnable() {
				public void run() {
					try {
						runOnUiThread(new Runnable(){
									public void run() {
									//调用后台，告诉服务器已经同意添加
										send_invite msgInvite=new send_invite();
										// The time is sent in whole seconds; for example, 12345 ms
										// becomes 12.
										msgInvite.setCreate_time(System.currentTimeMillis()/1000);
										// The signed-in user is the receiver and the invite's
										// original sender is the sender. Status 0 marks
										// acceptance, the same value that is later written to the
										// local row.
										msgInvite.setRecv_id("doc_"+Config.APP_USERID);
										msgInvite.setSend_id(msg.getFrom());
										msgInvite.setToken(Config.APP_TOKEN);
										msgInvite.setType(msg.getType());
										msgInvite.setStatus(0);
									RequestParams params = new RequestParams();
									try {
										params.setBodyEntity(new StringEntity(
												CommonUtils.getEscString(JSON.toJSONString(msgInvite))));
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
									HttpUtils http = new HttpUtils();
									http.send(
											HttpRequest.HttpMethod.POST,
											AppJsonCmdTransfer.getWebSite(15), params, true,
											new RequestCallBack<String>() {

												@Override
												public void onFailure(HttpException arg0, String arg1) {

													pd.dismiss();
													Toast.makeText(MyPreViewAgreen.this, "操作失败: "+arg1, Toast.LENGTH_LONG).show();
												}

												@Override
												public void onSuccess(ResponseInfo<String> arg0) {

													pd.dismiss();
													// The stored invite is updated only once the reply's
													// errcode shows the server accepted it.
													BaseError baseError = JSON.parseObject(
															CommonUtils.getEscDecString(arg0.result), 
															BaseError.class);
													if (baseError.getErrcode() != 0) {
														CommonUtils.TostMessage(MyPreViewAgreen.this, 
															baseError.getErrmsg());
														return;
													}
													// The in-memory message and its stored row are both
													// set to status 0, the row found by the message id.
													msg.setStatus(0);
													ContentValues values = new ContentValues();
													values.put("status", 0);
													messgeDao.updateMessage(msg.getId(), values);
													//更新通讯录
													DocGroup docgroup = new DocGroup(MyPreViewAgreen.this);
													// A negative id skips the contact update and the
													// finish, so the screen stays open.
													int userid = CommonUtils.getPersonID(msg.getFrom());
													if (userid >= 0) {
														if (baseError.getErrcode() != 0) {
															CommonUtils.TostMessage(MyPreViewAgreen.this, 
																baseError.getErrmsg());
													
														} else {
															// main_id comes from the server reply's JSON and
															// keys both the stored row and the in-memory entry.
															int main_id = JSONObject.parseObject(baseError.getResponse()).getIntValue("main_id");
															MDGroups mp = new MDGroups();
															mp.main_id = main_id;
															mp.friend_id = userid;
															mp.status = 0;
															// Only senders with the doc_ prefix are stored
															// locally as type 2. The invite's relate_file JSON
															// is used as the person data and is also parsed into
															// mp.docPerson.
															if (msg.getFrom().startsWith("doc_")) {
																docgroup.InsertGroup(main_id,(int)Config.APP_USERID,userid, 2, "",msg.getRelate_file(),docgroup.getLastTime(),0);
																mp.type_id = 2;
																mp.docPerson = JSON.parseObject(
																		msg.getRelate_file(),
																		DocPerson.class);

															}

															// If the sender is already in the contact list, its
															// status is set to 0 in place; otherwise the new
															// entry is appended, which avoids a second entry for
															// a known sender.
															if(CommonUtils.GetPersonFromHuanxinID(msg.getFrom())!=null)
																CommonUtils.GetUpdateFormHuanxinID(msg.getFrom(), 0);
															else
																MDApplication.getInstance().getGropList().add(mp);
															// Signals that the contact list has changed; the
															// screen closes only on this successful path.
															Config.UserListChange = true;															
															finish();
														}

													}
												}

											});
										}
									});
						} catch (final Exception e) {
							// Runs on the worker thread, so the dismiss and the toast are posted
							// to the UI thread.
							runOnUiThread(new Runnable() {
								public void run() {
									pd.dismiss();
									Toast.makeText(MyPreViewAgreen.this, "同意失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
								}
							});
						}
					}
				}).start();
				// Shown right after the thread starts; each request callback and the error path
				// dismiss it.
				pd.show();
		}
	}
}
