/*
 * Shows a doctor's profile in a list through my_perview_adapter, with one action button whose
 * meaning depends on whose profile it is. onCreate reads the ID extra. For the signed-in user it
 * shows Config.DOC_PERSON and the button opens the edit screen. For anyone else it uses the cached
 * relationship from MDApplication, else the JSON in the DOC extra, else nothing, and then
 * refreshes the data through SeachDocPerson. The fields docid, dperson and status are shared by
 * onCreate, the click handler and the network callback. A status of 0 sends the click to chat; any
 * other value starts the add-contact flow. onResume and onActivityResult refresh the adapter after
 * the user edits their own profile.
 */
package com.selnono.yisheng.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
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
import com.selnono.yisheng.adapter.my.my_perview_adapter;
import com.selnono.yisheng.domain.DocPerson;
import com.selnono.yisheng.domain.MDGroups;
import com.selnono.yisheng.net.AppJsonCmdTransfer;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.BaseGet;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.ui.chat.AlertDialog;
import com.selnono.yisheng.ui.chat.ChatActivity;
import com.selnono.yisheng.ui.contact.SendCheckMsg;
import com.selnono.yisheng.ui.my.updateinfo.MySignEdit;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.widget.CustomProgressDialog;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

public class MyPreView extends BaseActivity {
	int docid;
	DocPerson dperson;
	ListView listPreView;
	my_perview_adapter adapterPerview;
	/**
	 * Starts at 1, meaning not yet a contact, and is set from the cached relationship when one
	 * exists; the click handler branches on it.
	 */
	int status = 1;
	private CustomProgressDialog progDialog = null;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_mainview);
		progDialog = new CustomProgressDialog(this);		
		TextView  txttip= (TextView) findViewById(R.id.my_mainview_tip);
		listPreView = (ListView) findViewById(R.id.my_mainview_list);
		
		Button btntlak=(Button) findViewById(R.id.btntalk);
		 // Without extras, nothing is bound and no click listener is set.
		 Bundle bundata = getIntent().getExtras();
		 if (null != bundata) {
		 	 docid =bundata.getInt("ID");
		 	 // For the user's own profile no server query is made; the data comes from the global
		 	 // cached person.
		 	 if (docid == Config.APP_USERID) {
		 		 txttip.setText("我的主页");
		 		 btntlak.setVisibility(View.VISIBLE);
		 		 btntlak.setText("编辑资料");
			 	 dperson = Config.DOC_PERSON;
			 	 adapterPerview = new my_perview_adapter(this, dperson);
			 	 listPreView.setAdapter(adapterPerview);
			 } else {
				 	MDGroups msate;
				 	// Looks up the relationship with type 2; a non-null result carries both the
				 	// cached person and the status.
				 	msate= MDApplication.getInstance().getPersonInfo(docid,2);
					if(msate!=null)
					{
						dperson= msate.docPerson;
						status=msate.status;
						if(status!=0)
						{
							btntlak.setText("添加同行");
						}else
							btntlak.setText("交流");
						 adapterPerview = new my_perview_adapter(this, dperson);
						 listPreView.setAdapter(adapterPerview);
						 // Cached data is shown at once and is replaced if the server returns
						 // details.
						 SeachDocPerson(docid);
					}
					else
					{
						String docinfo = bundata.getString("DOC");
						if(docinfo != null){
							dperson=JSON.parseObject(bundata.getString("DOC"),
									DocPerson.class);
							// docid takes the parsed user_id, so the query and the click handler
							// use the id from the passed object.
							docid=dperson.user_id;
							msate= MDApplication.getInstance().getPersonInfo(dperson.user_id,2);
							if(msate!=null&&msate.status==0)
							{
								status=msate.status;
								btntlak.setText("交流");
							}
							else
								btntlak.setText("添加同行");
							adapterPerview = new my_perview_adapter(this, dperson);
							listPreView.setAdapter(adapterPerview);
							SeachDocPerson(docid);
						}else
						{
							// With nothing to show yet, the dialog stays up until SeachDocPerson's
							// callback dismisses it, and status stays 1.
							btntlak.setText("添加同行");
							SeachDocPerson(docid);
							progDialog.setMessage("获取中 请等待");
							progDialog.show();
						}
					}
			 }
		 btntlak.setOnClickListener(new OnClickListener()
			 {
				 @Override
				 public void onClick(View arg0)
				 {
					 // Negative ids make the button do nothing.
					 if(docid<0)return;
					 if(docid==(int)Config.APP_USERID){			 
					    Intent myIntent= new Intent(MyPreView.this,MyViewActivity.class); 
					    startActivityForResult(myIntent, 344);
					 }
					 else
					 {
						 if(status==0)
						 {
							 Intent intent = new Intent(MyPreView.this, ChatActivity.class);
								 intent.putExtra("userId",  "doc_"+docid);
								 startActivity(intent); 
								 finish();
						 }
						 else
						 { 
							 // Adding a contact requires the signed-in doctor's auth_status to be
							 // 1. Otherwise a prompt opens with request code 123, and its OK
							 // result leads to MySignEdit in onActivityResult.
							 if(Config.DOC_PERSON.auth_status != 1) {
					             Intent intent = new Intent(MyPreView.this, AlertDialog.class);
					             intent.putExtra("cancel", true);
					             intent.putExtra("titleIsCancel", true);
					             intent.putExtra("msg", "您是未认证医生，请进行实名医师认证");
					             startActivityForResult(intent, 123);
								} else
								 {
								   Intent itAdd=new Intent(MyPreView.this,SendCheckMsg.class);
								   // The target person is handed on as JSON under the key "doc".
								   itAdd.putExtra("doc", JSON.toJSONString(dperson));
								   startActivity(itAdd);
								   finish();
								 }
						 }
					 }
				 }
				
			 });
		 }
		
	}
	 /**
	  * POSTs a BaseGet with the search id, token and user id as escaped JSON to endpoint 17. If
	  * the reply has errcode 0 and a response of at least 5 characters, it parses a DocPerson and
	  * rebuilds the adapter. Both failure and success dismiss the progress dialog, whether or not
	  * it was shown.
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
								CommonUtils.TostMessage(MyPreView.this,
										arg0.result);

							} else {
								// A response shorter than 5 characters is treated as holding no
								// person, and the current view stays as it is.
								if (client.getResponse().length() < 5) {

								} else {
									DocPerson dp = JSON.parseObject(client.getResponse(),
											DocPerson.class);
									if (dp !=null) {
										dperson=dp;
										adapterPerview = new my_perview_adapter(MyPreView.this,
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
        // Applies only to the user's own profile: it re-reads the global person, which the edit
        // screen may have changed.
        if(dperson!=null&&dperson.user_id==(int)Config.APP_USERID){
        	dperson = Config.DOC_PERSON;
        	adapterPerview.notifyDataSetChanged();
        }
    }
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
    	if (resultCode == RESULT_OK) {
    		// 344 is the edit screen that the button starts for the user's own profile.
    		if(requestCode == 344){
    			adapterPerview.notifyDataSetChanged();
    		}
    		else if(requestCode == 123){
    			Intent intent = new Intent(MyPreView.this, MySignEdit.class);
    			startActivity(intent);
    		}
    	}
	}
	
}
