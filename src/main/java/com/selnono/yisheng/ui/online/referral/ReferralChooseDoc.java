/*
 * Lists doctors returned by the server for the current user and hands the chosen one back to the
 * calling screen. Each onResume posts command 73 with the app token and user id through PostMsg,
 * which starts a network thread and shows a progress dialog. The thread reports back to the
 * handler, which parses the reply into two things: an online count for the referral-hall entry,
 * and a list of doctor ids for the list view. Tapping a doctor returns DOCID and DOCNAME to the
 * caller. The hall entry opens ReferralCenterList for a result that is passed straight through to
 * the caller.
 */
package com.selnono.yisheng.ui.online.referral;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.R;
import com.selnono.yisheng.adapter.GroupDocAdapter;
import com.selnono.yisheng.domain.DocPerson;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.BasePostBean;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.utils.GroupUtils;
import com.selnono.yisheng.widget.CustomProgressDialog;

import java.util.List;

/**
 * 选择医生
 */
public class ReferralChooseDoc extends BaseActivity{
	
	
	CustomProgressDialog progDialog = null;
	AppJsonNetComThread netComThread;
	private	ListView lvdoc;
	GroupDocAdapter docAdapter;
	List<DocPerson> dplist;
	private LinearLayout skipReferralCenter;
	private TextView  tvOnlieNum;
	/**
	 * Request code for the referral hall; onActivityResult acts only on a RESULT_OK carrying this
	 * code.
	 */
	private final int ONLINEDOCREF=1;
	int ACTION_TYPE=0;
	/**
	 * Set by PostMsg and cleared in the handler before any branch, so a failure reply (what 0)
	 * releases it as well as a success.
	 */
	private boolean requestPending = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.online_referral_chosedoc);
		ACTION_TYPE=getIntent().getIntExtra("ACTION_TYPE", 0);
		TextView tvCancel=(TextView)findViewById(R.id.docfriend_cancel);
		lvdoc=(ListView)findViewById(R.id.doc_friend_list);
		skipReferralCenter=(LinearLayout)findViewById(R.id.referral_skip_referral_center);
		tvOnlieNum=(TextView)findViewById(R.id.referral_doc_onlinenum);
		//返回所选医生
		lvdoc.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent();
				// position indexes dplist, the same list handed to the adapter, so each row
				// matches its entry.
				intent.putExtra("DOCID", dplist.get(position).user_id);
				intent.putExtra("DOCNAME", dplist.get(position).real_name);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		//跳转到转诊中心
		skipReferralCenter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ReferralChooseDoc.this,ReferralCenterList.class);
				intent.putExtra("ACTION", 1);
				startActivityForResult(intent, ONLINEDOCREF);
			}
		});
		tvCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	

	@Override
	protected void onResume() {
		super.onResume();
		BasePostBean basePostBean=new BasePostBean();
		basePostBean.setToken(Config.APP_TOKEN);
		basePostBean.setUser_id(Config.APP_USERID);
		// The request is sent on every resume unless one is still pending, so the count and list refresh after returning from
		// the hall. Command 73 must match the branch in the handler.
		PostMsg(73,JSON.toJSONString(basePostBean));
	}



	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode ==RESULT_OK&&requestCode==ONLINEDOCREF){
			 // The hall's result intent is forwarded as-is, so the caller receives whatever the
			 // hall put in it, and this screen closes.
			 setResult(RESULT_OK,data);
			 finish();
		}
	}



	Handler handler = new Handler(Looper.myLooper()) {
		public void handleMessage(Message msg) {
			// progDialog is created in PostMsg before the thread starts, so it exists by the time
			// a reply arrives.
			progDialog.dismiss();
			requestPending = false;
			if (msg.what == 0) {
				CommonUtils.TostMessage(ReferralChooseDoc.this, "请求服务器失败 请检查网络连接");
			} else if (msg.what == 73) {
				BaseError basedata = JSON.parseObject(netComThread.getRetnString(), BaseError.class);
				if (basedata.getErrcode() != 0) {
					CommonUtils.TostMessage(ReferralChooseDoc.this, basedata.getErrmsg());
				} else if (CommonUtils.checkNetString(basedata.getResponse())) {//获取转诊在线数
					JSONObject NumJson=JSON.parseObject(basedata.getResponse());
					if(NumJson.containsKey("num")){
						int num=NumJson.getIntValue("num");
						// A count of 0 or less leaves the hall entry's visibility untouched rather
						// than hiding it.
						if(num>0){//显示在在线转诊
							tvOnlieNum.setText("到转诊大厅看看("+num+"位医生在接受转诊)");
							skipReferralCenter.setVisibility(View.VISIBLE);
						}
					}
					if(NumJson.containsKey("user_id")){
						// user_id holds a JSON array of ints; for example, [12,34] yields two ids
						// that GroupUtils turns into DocPerson entries. An empty array keeps the
						// previous list and adapter.
						List<Integer> listdoc=JSON.parseArray(NumJson.getString("user_id"), Integer.class);
						if(listdoc.size()>0){
							dplist=GroupUtils.getDocList(listdoc);
							docAdapter=new GroupDocAdapter(ReferralChooseDoc.this, dplist, false);
							lvdoc.setAdapter(docAdapter);
						}
					}
				}
			}
		}
	};

	private void PostMsg(int cmdid, String postring) {
		// A call made while a reply is pending is dropped, not queued.
		if (requestPending)
			return;
		requestPending = true;
		if (progDialog == null)
			progDialog = new CustomProgressDialog(this);
		// A fresh thread is made per request; the handler reads the reply from this field, so it
		// must point at the current request.
		netComThread = new AppJsonNetComThread(handler);
		netComThread.setCmdIndex(cmdid);
		netComThread.SetJsonStr(postring);
		netComThread.start();
		progDialog.show();
	}

}
