/*
 * Shows a paged list of referral doctors loaded from the server, with pull-to-refresh at both
 * ends. Each pull posts command 68 with the current page through PostMsg. handler merges
 * refer_list into listReferral and reads the user's own request (doctor_refer) into selfRerral.
 * pages is shared state: a pull-up raises it before the request, and handler lowers it again when
 * a later page fails or comes back empty, so it keeps pointing at the last page that loaded. Users
 * with Level 33 or higher also get the "my request" link and a prompt to write a request when they
 * have none.
 */
package com.selnono.yisheng.ui.online.referral;

import android.annotation.SuppressLint;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.R;
import com.selnono.yisheng.adapter.ReferralCenterAdapter;
import com.selnono.yisheng.domain.referral.BaseReferralDoc;
import com.selnono.yisheng.domain.referral.SelfReferral;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.referral.BaseReferralNet;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class ReferralCenterList extends BaseActivity implements OnClickListener{
	   /**
	    * Request codes; onActivityResult only acts on REFERRALEDIT.
	    */
	   private final int REFERRALDOCVIEW=1;
       private final int REFERRALEDIT=2;
	   private PullToRefreshListView ReferralList;
	   private List<BaseReferralDoc> listReferral;
	   ReferralCenterAdapter referralAdapter;
	   private TextView tvMy;//查看我的请求
	   private ImageView btSeach;//查询
	   private LinearLayout editGoto;//edittex来写下请求 
	   private SelfReferral selfRerral;
	   /**
	    * The 1-based page of the last request. Page 1 replaces the list and higher pages append to
	    * it.
	    */
	   private int pages=1;
	   /**
	    * Taken from the ACTION extra. A value of 1 makes a tap return the chosen doctor to the
	    * caller instead of opening the preview.
	    */
	   private int ACTIONTYPE=0;
	   
	  AppJsonNetComThread netComThread;
		
	   
	   
		Handler handler = new Handler(Looper.myLooper()) {
			@Override
			public void handleMessage(Message msg) {

				// Called first so the pull indicator stops on every outcome, including parse
				// failures that return early.
				ReferralList.onRefreshComplete();

                if(msg.what==0)
                {
                	CommonUtils.TostMessage(ReferralCenterList.this,"请求服务器失败 请检查网络连接");
                	// Rolls back a failed pull-up. At page 3 it returns to 2, so the next pull-up
                	// asks for page 3 again. Page 1 is never lowered.
                	if(pages>1)
                	{
                		pages-=1;
                	}
                }else if(msg.what==68)
                {
                	BaseError basedata;
                	
                	try{
                		basedata = JSON.parseObject(netComThread.getRetnString(),BaseError.class);
                	}catch(JSONException je)
                	{
                		CommonUtils.TostMessage(ReferralCenterList.this,"请求服务器失败 请检查网络连接");
                		return;
                	}
                	
                	
                	if(basedata.getErrcode()!=0)
        			{
        				CommonUtils.TostMessage(ReferralCenterList.this,basedata.getErrmsg());
        				if(pages>1)
        				{
        					pages-=1;
        				}
        			}else{
        				
        				// An empty response for a user who may edit shows the edit prompt and
        				// stops before any list parsing.
        				if(CommonUtils.stringIsNullOrEmpty(basedata.getResponse())&&Config.DOC_PERSON.Level>=33)//如果有编辑权限并且没有请求 提示填写信息
        				{
                	 		editGoto.setVisibility(View.VISIBLE);
        				   return;
        				}
        				
        				JSONObject ReferralJson=JSONObject.parseObject(basedata.getResponse());
    					if(ReferralJson!=null&&ReferralJson.containsKey("refer_list"))
    					{
    						
        					String referlist=ReferralJson.getString("refer_list");
        					if(CommonUtils.checkNetString(referlist))
        					{
        						
        						List<BaseReferralDoc> tempList=JSON.parseArray(referlist, BaseReferralDoc.class);
        						// A first page replaces the list. The adapter is created on the
        						// first load and only updated after that.
        						if(pages==1)
        						{
        							listReferral=tempList;
        							if(referralAdapter==null)
        							{
        								referralAdapter=new ReferralCenterAdapter(getApplicationContext(), listReferral);
            							ReferralList.setAdapter(referralAdapter);
        							}else{
        								referralAdapter.UpdateItem(listReferral);
        							}
        						}else{
        							// Later pages are appended, and the adapter gets the whole
        							// list again.
        							listReferral.addAll(tempList);
        							referralAdapter.UpdateItem(listReferral);
        						}
        					}else{
        						// An empty later page counts as the end of the data and undoes the
        						// increment. An empty first page leaves the current list as it is.
        						if(pages!=1)
        						{
        							CommonUtils.TostMessage(ReferralCenterList.this, "没有更多数据了");
        							pages-=1;
        						}
        					}
    					}else{
    						if(pages!=1)
    						{
    							CommonUtils.TostMessage(ReferralCenterList.this, "没有更多数据了");
    							pages-=1;
    						}
    					}
    					
    					// doctor_refer holds the current user's own referral request, which the
    					// "my request" and edit screens use.
    					if(ReferralJson!=null&&ReferralJson.containsKey("doctor_refer"))
    					{
    						String docrefer=ReferralJson.getString("doctor_refer");
    						if(!CommonUtils.stringIsNullOrEmpty(docrefer))
    						{
    							selfRerral=JSONObject.parseObject(docrefer,SelfReferral.class);
    						}
    					}
    					
    			    	
    					// The edit prompt is shown when the user has no request text, but only to
    					// users with Level 33 or higher.
    					if((selfRerral==null||CommonUtils.stringIsNullOrEmpty(selfRerral.getContents())))//如果是空的话 还是要提示编辑的
    					{  
    						if(Config.DOC_PERSON.Level>=33)//如果有编辑权限并且没有请求 提示填写信息
                			{
                	 		    editGoto.setVisibility(View.VISIBLE);
                			}
    					} 	
        			}
                }
			}
		};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.online_referral_center);
		
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null)
		{
		 ACTIONTYPE=bundle.getInt("ACTION",0);
		}
		// Starts non-null so the click handlers can pass its fields even before the first load.
		selfRerral=new SelfReferral();
		listReferral= new ArrayList<BaseReferralDoc>();
		ReferralList = (PullToRefreshListView) findViewById(R.id.zhuanzhen_center_list);
		// BOTH enables pull-down (reload page 1) and pull-up (next page).
		ReferralList.setMode(Mode.BOTH);
		tvMy=(TextView)findViewById(R.id.referral_center_my);
		btSeach=(ImageView)findViewById(R.id.zhuanzhen_btnSearch);
		editGoto=(LinearLayout)findViewById(R.id.zhuanzhen_edit_require);
		

		btSeach.setOnClickListener(this);
		editGoto.setOnClickListener(this);
		tvMy.setOnClickListener(this);
		
		ReferralList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
			try{
				// Positions are offset by one against listReferral, so position 1 maps to index 0.
				// Positions outside the list are ignored through the catch below.
				BaseReferralDoc  baseReferral=listReferral.get(position-1);
				if(baseReferral.getDoctor_id()==Config.APP_USERID)
				{
					CommonUtils.TostMessage(ReferralCenterList.this, "不能对自己进行转诊");
				}else{
					
					// In pick mode the caller receives the doctor's id, name and full JSON.
					if(ACTIONTYPE==1)
					{
						Intent data=new Intent();
						data.putExtra("DOCID",baseReferral.getDoctor_id());
						data.putExtra("DOCNAME", baseReferral.getReal_name());
						// The whole entry is passed as JSON so the receiving screen can rebuild
						// the BaseReferralDoc.
						data.putExtra("REFERRAL",JSON.toJSONString(baseReferral));
						setResult(RESULT_OK,data);
						finish();
					}else{
						Intent intent=new Intent(ReferralCenterList.this,ReferralDocPerview.class);
						intent.putExtra("REFERRAL", JSON.toJSONString(baseReferral));
						startActivityForResult(intent, REFERRALDOCVIEW);
					}
				}
			}catch(IndexOutOfBoundsException  ie){}
			}
		});
		
		ReferralList.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pages=1;
				BaseReferralNet  baseNet=new BaseReferralNet();
				baseNet.setToken(Config.APP_TOKEN);
				baseNet.setUser_id(Config.APP_USERID);
				baseNet.setPages(pages);
				PostMsg(68,JSON.toJSONString(baseNet), false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up is ignored until something has loaded, so pages is not raised without a
				// first page.
				if (listReferral.size() > 0) {
					pages+=1;
					BaseReferralNet  baseNet=new BaseReferralNet();
					baseNet.setToken(Config.APP_TOKEN);
					baseNet.setUser_id(Config.APP_USERID);
					baseNet.setPages(pages);
					PostMsg(68, JSON.toJSONString(baseNet), false);
				}else{
					ReferralList.onRefreshComplete();
				}
			}
		});
		

	}

    @Override
    protected void onResume() {
    	super.onResume();
    	// An empty list on resume starts a refresh from the top, which runs onPullDownToRefresh
    	// and loads page 1. On the first resume this is the initial load.
    	if(listReferral.size()==0)
    	{
    		pages=1;
    		ReferralList.setRefreshing(false);
    	}
    	
    	// The link is only ever made visible here. Lower levels keep whatever visibility the
    	// layout gives it.
    	if(Config.DOC_PERSON.Level>=33)//如果没有编辑权限 就没有这个编辑了
    	{
    		tvMy.setVisibility(View.VISIBLE);//可以查看我的求助
    	}
    	
    }

	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops queued replies so the handler does not touch the views of a destroyed activity.
		handler.removeCallbacksAndMessages(null);
	}


	private void PostMsg(final int cmdid,final String postring,boolean cancelAble)
	{

		// Each request gets a new thread and replaces netComThread, which handler then reads the
		// reply from.
		netComThread = new AppJsonNetComThread(handler);
		netComThread.setCmdIndex(cmdid);
		netComThread.SetJsonStr(postring);
		netComThread.start();
		
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		
		case R.id.referral_center_my://查看我的请求
			
			Intent intent=new Intent(ReferralCenterList.this,ReferralRequestDetails.class);
			
			// The contents and status may be null when no doctor_refer has been loaded yet.
			if(selfRerral!=null)
			{
				intent.putExtra("REQUSTSTR", selfRerral.getContents());
				intent.putExtra("STATUS", selfRerral.getStatus());
			}
			startActivityForResult(intent, REFERRALEDIT);
			break;
		case R.id.zhuanzhen_edit_require://控制编辑按钮的作用
			
			Intent intent_edit=new Intent(ReferralCenterList.this,ReferralRequestEdit.class);
			
			if(selfRerral!=null)
			{
				intent_edit.putExtra("REQUSTSTR", selfRerral.getContents());
			}
			startActivityForResult(intent_edit, REFERRALEDIT);
			break;
		// This case has no break and falls into default, which only breaks.
		case R.id.zhuanzhen_btnSearch:
			
			Intent intent_seacher=new Intent(this,ReferralCenterRerseach.class);
			startActivity(intent_seacher);
			
		default:
			break;
		}
		
	}


	/**
	 * Only results from the two request screens are applied. They update selfRerral in memory
	 * without reloading from the server.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK)
		{
			if(requestCode==REFERRALEDIT)
			{
				if(data!=null&&selfRerral!=null)
				{
					int status=data.getIntExtra("STATUS", -1);
					// STATUS is applied only when the extra is present, with -1 marking that it is
					// missing.
					if(status!=-1)
					{
						selfRerral.setStatus(status);
					}
					
					String cString=data.getStringExtra("CONTENTS");
					// Empty contents are ignored, so the previous request text stays.
					if(!CommonUtils.stringIsNullOrEmpty(cString))
					{
						selfRerral.setContents(cString);
					}
					
				}
				
			}
			
		}
		
		
	}
	
}
