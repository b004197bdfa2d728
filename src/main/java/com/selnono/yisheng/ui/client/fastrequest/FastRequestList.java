/*
 * Lists the user's quick replies in a pull-to-refresh list, loading them page by page with
 * condition 4 on command 82. Pulling down reloads page 1. Pulling up asks for the next page, and
 * the handler either appends it or rolls the page number back. In pick mode (actionType 1) a tap
 * returns the reply text as FASTTXT. In manage mode (2) a tap opens FastReEdit with request code
 * 1. onActivityResult then uses the DELETE, ADD and DETAILS extras to remove, reload or patch the
 * entry at clickPosition.
 */
package com.selnono.yisheng.ui.client.fastrequest;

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
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.R;
import com.selnono.yisheng.adapter.FastRequestListAdapter;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.QuickApplyBean;
import com.selnono.yisheng.net.bean.QuickApplyOperator;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class FastRequestList extends BaseActivity{

	private PullToRefreshListView fastList;
	private TextView settingBtn;
	private TextView title;
	private TextView finishBtn;
	private ImageButton backafter;
	
	private List<QuickApplyBean> listQA = new ArrayList<QuickApplyBean>();
	private AppJsonNetComThread netComThread;
	private FastRequestListAdapter adapter;
	/**
	 * The page number of the latest request. It is raised before a pull-up request and lowered
	 * again on failure or an empty page, so it points at the last page actually loaded.
	 */
	int pages=1;
	
	private int actionType = 1;//1是聊天选择状态 2是管理编辑状态
	/**
	 * The listQA index of the entry opened in FastReEdit, used when its result comes back.
	 */
	private int clickPosition = 0;
	
	Handler handler= new Handler(Looper.myLooper()) {
    	@Override
        public void handleMessage(Message msg){   
    		// Stops the pull indicator for every reply, whether it succeeded or failed.
    		fastList.onRefreshComplete();
    		if (msg.what == 25){//查询
    			BaseError error = JSON.parseObject(netComThread.getRetnString(), BaseError.class);
    			if (error.getErrcode() != 0){
            		CommonUtils.TostMessage(FastRequestList.this, error.getErrmsg());
            		if(pages > 1){
            			pages--;
            		}
            	}else{
            		// Responses of three characters or fewer count as no data. For example, on
            		// page 3 such a reply shows "no more data" and sets pages back to 2.
            		if(error.getResponse() != null && error.getResponse().length() > 3 ){
            			List<QuickApplyBean> tempList = JSON.parseArray(error.getResponse(), QuickApplyBean.class);
            			// Page 1 replaces the whole list, so a pull-down refresh discards entries
            			// loaded earlier. Later pages append.
            			if(pages == 1){
            				listQA.clear();
            				listQA.addAll(tempList);
            				adapter.UpdateItem(listQA, actionType);
            			}else{
            				listQA.addAll(tempList);
            				adapter.UpdateItem(listQA, actionType);
            			}
            		}else{
            			if(pages != 1){
            				CommonUtils.TostMessage(FastRequestList.this, "没有更多数据了"); 
            				pages--;
            			}
            		}
            	}
    		}else if(msg.what == 0){
    			CommonUtils.TostMessage(FastRequestList.this, "获取失败  请稍后重试"); 
    			if(pages > 1){
    				pages--;
    			}
    		}
    	}
    	
	};
    
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fast_request_list);
        
        fastList = (PullToRefreshListView) findViewById(R.id.fast_request_list);
        // Enables both pull-down refresh and pull-up loading.
        fastList.setMode(Mode.BOTH);
        
        settingBtn = (TextView) findViewById(R.id.fast_request_setting);
        title = (TextView) findViewById(R.id.fast_request_list_title);
        finishBtn = (TextView) findViewById(R.id.fast_request_finish);
        backafter = (ImageButton) findViewById(R.id.back_after);
        
        adapter = new FastRequestListAdapter(FastRequestList.this,listQA,actionType);
		fastList.setAdapter(adapter);
		
		fastList.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				
				pages = 1;
				QuickApplyOperator baseget = new QuickApplyOperator();
				baseget.setCondition(4);//1 添加 2编辑 3删除 4查询 
				baseget.setUser_id(Config.APP_USERID);
				baseget.setToken(Config.APP_TOKEN);
				baseget.setPages(pages);
				PostMsg(JSON.toJSONString(baseget));
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

				// With nothing loaded there is no next page to ask for, so the indicator is just
				// stopped.
				if(listQA.size() > 0){
					pages++;
					QuickApplyOperator baseget = new QuickApplyOperator();
					baseget.setCondition(4);//1 添加 2编辑 3删除 4查询
					baseget.setUser_id(Config.APP_USERID);
					baseget.setToken(Config.APP_TOKEN);
					baseget.setPages(pages);
					PostMsg(JSON.toJSONString(baseget));
				}else{
					fastList.onRefreshComplete();
				}
			}
		});
		
		fastList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				if(actionType == 1){
					Intent intent = new Intent();
					// List positions are offset by one from listQA, hence position-1.
					intent.putExtra("FASTTXT", listQA.get(position-1).getContents());
            		setResult(RESULT_OK, intent);
            		FastRequestList.this.finish();
				}else{
					clickPosition = position-1;
					Intent intent = new Intent(FastRequestList.this,FastReEdit.class);
					intent.putExtra("details", JSON.toJSONString(listQA.get(position-1)));
					FastRequestList.this.startActivityForResult(intent, 1);
				}
			}
		});
		
		settingBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// In pick mode the button switches to manage mode. In manage mode it opens
				// FastReEdit without extras, which is its add mode.
				if(actionType == 1){
					actionType = 2;
					changListener();
				}else{
					Intent intent = new Intent(FastRequestList.this,FastReEdit.class);
					FastRequestList.this.startActivityForResult(intent, 1);
				}
			}
		});
		
		finishBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns to pick mode. changListener runs even if already in pick mode, which
				// just redraws the same state.
				if(actionType == 2){
					actionType = 1;
				}
				changListener();
			}
		});
		
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		// Loads on first display and whenever the list is empty on return. pages is reset first so
		// the triggered refresh asks for page 1.
		if(listQA.size() == 0){
			pages = 1;
			fastList.setRefreshing(false);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
	}
	
	/** 转变监听器 */
	public void changListener(){
		// Sets title, button text and back/finish visibility for the current mode, then passes the
		// mode to the adapter so rows redraw.
		if(actionType == 1){//选择
			title.setText("选择一个快速回复");
			settingBtn.setText("设置");
			backafter.setVisibility(View.VISIBLE);
			finishBtn.setVisibility(View.GONE);
		}else{
			title.setText("管理快速回复");
			settingBtn.setText("添加");
			backafter.setVisibility(View.GONE);
			finishBtn.setVisibility(View.VISIBLE);
		}
		adapter.UpdateItem(listQA, actionType);
	}
	
	/**
	 * No handler message follows when offline, so this branch itself undoes the page increment and
	 * stops the indicator.
	 */
	private void PostMsg(String jString)
    {				
    	if(!CommonUtils.isNetWorkConnected(this)){
    		CommonUtils.TostMessage(this,  "网络不可用，请检查网络连接");
    		if(pages > 1){
    			pages--;
    		}
    		fastList.onRefreshComplete();
    	}else{    		
	    	netComThread = new AppJsonNetComThread(handler); 
	        netComThread.setCmdIndex(82);
	        netComThread.SetJsonStr(jString);
	        netComThread.start();
    	}
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 covers both editing a tapped entry and adding a new one.
		if(resultCode == RESULT_OK && requestCode == 1){
			// A delete removes the entry at clickPosition locally. An add reloads from page 1,
			// since the new entry is not in listQA. An edit copies DETAILS into the entry without
			// a request.
			boolean isDelete = data.getExtras().getBoolean("DELETE",false);
			if(isDelete){//删除了数据
				listQA.remove(clickPosition);
			}else{//编辑跟新数据
				boolean isAdd = data.getExtras().getBoolean("ADD",false);
				String details = data.getExtras().getString("DETAILS");
				if(isAdd){
					pages = 1;
					fastList.setRefreshing(false);
				}else {					
					listQA.get(clickPosition).setContents(details);
				}
			}
			adapter.UpdateItem(listQA, actionType);
		}
	}
}
