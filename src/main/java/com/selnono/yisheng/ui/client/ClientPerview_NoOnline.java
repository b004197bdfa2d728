/*
 * Shows an invited client's phone number, invite date, tag and remark, and lets the doctor edit
 * the remark or delete the client. onCreate reads the "ID" extra, takes the person and tag from
 * the app's cached MDGroups entry (type 3), and takes the remark from the local DocGroup store.
 * Remark edits come back through request 11. Deletion is a chain: the more-actions screen (12)
 * leads to a confirmation dialog (13), and only that OK posts the removal through PostGroupJson.
 * When the server accepts, local state is updated and the activity finishes with RESULT_OK.
 */
package com.selnono.yisheng.ui.client;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.BitmapUtils;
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
import com.selnono.yisheng.db.DocGroup;
import com.selnono.yisheng.domain.ClientPerson;
import com.selnono.yisheng.domain.MDGroups;
import com.selnono.yisheng.net.AppJsonCmdTransfer;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.group.GroupBean;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.ui.chat.AlertDialog;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.widget.CustomProgressDialog;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

public class ClientPerview_NoOnline extends BaseActivity {
	/**
	 * Stays null when the cache has no entry for this id; the view filling and the delete path
	 * both check for that.
	 */
	ClientPerson clientperson;
	DocGroup docgroup;
	private MDGroups mdinfo;
	private TextView teltime,telnum,remark_details;
	TextView txtnameTag;
	private TextView moreOperation;
	private RelativeLayout remark_totail;
	BitmapUtils bitmapUtils;
	int status = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.client_information_noonline);
		teltime = (TextView)findViewById(R.id.remark_invite_time);
		telnum = (TextView)findViewById(R.id.client_info_telnum_value);
		txtnameTag = (TextView) findViewById(R.id.remark_message_name);
		remark_details = (TextView) findViewById(R.id.remark_message_details);
		remark_totail = (RelativeLayout)findViewById(R.id.remark_message_totail);
		
		// The "ID" extra is required; the code reads it from getExtras() without a null check.
		final int clientid = getIntent().getExtras().getInt("ID");
		mdinfo = MDApplication.getInstance().getPersonInfo(clientid,3);
		if(mdinfo != null)
		{
			clientperson = mdinfo.clientPersion;
			if(!CommonUtils.stringIsNullOrEmpty(mdinfo.usertag))
			{
				txtnameTag.setText(mdinfo.usertag);
				txtnameTag.setVisibility(View.VISIBLE);
			}
		}
		
		docgroup = new DocGroup(this);
		// The remark comes from the local database, keyed by client id, type 3 and the logged-in
		// user, not from the cached entry.
		String userdesc = docgroup.getDesc(clientid, 3,Config.APP_USERID);
		if(!CommonUtils.stringIsNullOrEmpty(userdesc))
		{
			remark_details.setText(userdesc);
			remark_details.setVisibility(View.VISIBLE);
		}
		
		if(clientperson != null)
		{			
			telnum.setText(clientperson.mobile);
			// createtime holds seconds, and multiplying by the long 1000L gives milliseconds in
			// long arithmetic; for example, 1500 becomes 1,500,000.
			String time = CommonUtils.getFormatCurrnetTime(clientperson.createtime
					* 1000L, "yyyy-MM-dd");

			teltime.setText("已于" + time + "邀请");
		}
		
		remark_totail.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ClientPerview_NoOnline.this,
						ClientRemarkMessage.class);
				intent.putExtra("FID", clientid);
				// Request code 11 routes the edited remark and tag back to onActivityResult.
				startActivityForResult(intent,11);
			}
		});
		
		moreOperation = (TextView) findViewById(R.id.tv_noonline_more_operation);
		moreOperation.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ClientPerview_NoOnline.this,
						ClientPerview_MoreAction.class);
				startActivityForResult(intent, 12);
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled, so cancelling any screen launched from here leaves
		// the page unchanged.
		if(resultCode == this.RESULT_OK)
		{
			if(requestCode == 11)
			{
				if(data != null)
				{
		 			String userdesc = data.getStringExtra("DESC");
					String usertag = data.getStringExtra("TAG");
        			// An empty returned value hides the view rather than showing a blank line, so
        			// clearing a remark or tag removes it from the page.
        			if(!CommonUtils.stringIsNullOrEmpty(userdesc))
        			{
        				remark_details.setText(userdesc);
        				remark_details.setVisibility(View.VISIBLE);
        			}
        			else
        				remark_details.setVisibility(View.GONE);
        			if(!CommonUtils.stringIsNullOrEmpty(usertag))
        			{
        				txtnameTag.setText(usertag);
        				txtnameTag.setVisibility(View.VISIBLE);
        			}
        			else 
        				txtnameTag.setVisibility(View.GONE);
				}
			}else if(requestCode == 12){
				// Deletion needs two confirmations: OK from the more-actions screen opens this
				// dialog, and only its OK (request 13) sends the request.
				Intent intent = new Intent(this, AlertDialog.class);
				intent.putExtra("cancel", true);
				intent.putExtra("titleIsCancel", true);
				intent.putExtra("msg", "确定删除该随访患者？");
				startActivityForResult(intent,13);
			}else if(requestCode == 13){
				// Without a cached person there is no user_id to delete, so the request is skipped
				// without a message.
				if(clientperson == null)
					return;
				if(CommonUtils.isNetWorkConnected(this)){
					// Action 5 with type 3, sent on behalf of the current user, targets this
					// client's user_id; the typeid 3 passed along selects the local cleanup in
					// onSuccess.
					GroupBean gpBean = new  GroupBean();
					gpBean.setToken(Config.APP_TOKEN);
					gpBean.setAction_id(5);
					gpBean.setOwner_id(Config.APP_USERID);
					gpBean.setType_id(3);
					gpBean.setFriend_id(clientperson.user_id);
					PostGroupJson(gpBean, 3);
				}else{
					CommonUtils.TostMessage(this,"请求服务器失败 请检查网络连接");
				}
			}
		}
	}
	/**
	 * Posts the escaped JSON of gpBean to endpoint 10; on a zero error code with typeid 3, it
	 * removes the client locally and closes the screen.
	 */
	void PostGroupJson(GroupBean gpBean,final int typeid)
	{
		final CustomProgressDialog pDialog = new CustomProgressDialog(this);
		pDialog.setMessage("正在删除...");
		RequestParams params = new RequestParams();
		try {
			params.setBodyEntity(new StringEntity(CommonUtils.getEscString(JSON.toJSONString(gpBean))));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,AppJsonCmdTransfer.getWebSite(10), params,true, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String msg) {
				pDialog.dismiss();
				CommonUtils.TostMessage(ClientPerview_NoOnline.this, msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				pDialog.dismiss();
				LogUtil.i("addgroup", responseInfo.result);
				// The reply is unescaped before it is parsed into BaseError; a nonzero errcode
				// shows the raw reply text.
				BaseError basecode = JSON.parseObject(CommonUtils.getEscDecString(responseInfo.result), BaseError.class);
				if(basecode.getErrcode() == 0)
				{
					if(typeid == 3)
					{
						try{
				        String firend_id = "pat_"+clientperson.user_id;
						}catch(IndexOutOfBoundsException iex)
						{
							return;
						}
						if(docgroup == null)
							docgroup = new DocGroup(ClientPerview_NoOnline.this);
						// Local state changes only after the server accepts: first the friend
						// state in DocGroup, then the in-memory group list. Config.UserListChange
						// then tells other screens to reload, and RESULT_OK tells the caller.
						docgroup.UpdateFirendState(clientperson.user_id,3,2);
						MDApplication.getInstance().deleteGroupUser(clientperson.user_id, 3);
						Config.UserListChange = true;
						setResult(RESULT_OK);
						finish();
					}
				}
				else
					CommonUtils.TostMessage(ClientPerview_NoOnline.this,responseInfo.result);
			}
		});
		// The dialog is shown once the request is queued, and both callbacks dismiss it.
		pDialog.show();
	}
}
