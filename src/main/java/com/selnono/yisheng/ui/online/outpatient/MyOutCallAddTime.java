/*
 * Lets the user toggle time slots in a grid and posts the chosen set to the server as an
 * outpatient setting. The starting selection comes from the TIMES extra as a JSON integer array.
 * Grid clicks add or remove the 1-based slot number and push the list to the adapter. The OK
 * button joins the list into a comma string and sends it through PostMsg on a background
 * AppJsonNetComThread. The handler reads that thread's reply string and closes the screen when the
 * error code is 0; it dismisses progDialog, so it relies on PostMsg having created the dialog
 * first.
 */
package com.selnono.yisheng.ui.online.outpatient;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.R;
import com.selnono.yisheng.adapter.gridviewadpter.gridViewAdapter2;
import com.selnono.yisheng.enums.TelSettingEnum;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.tele.TeleServiceBean;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.widget.CustomProgressDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyOutCallAddTime extends BaseActivity {

	private GridView gridview;

	private List<Integer> listTimes ;
	
	private gridViewAdapter2 adapter;
	
	CustomProgressDialog progDialog;
	
	AppJsonNetComThread netComThread;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_out_call_add_time);
		
		
		gridview = (GridView) findViewById(R.id.my_out_time_gridView);
		TextView tvok = (TextView) findViewById(R.id.my_out_time_ok);
		
		Bundle bundle = this.getIntent().getExtras();
		
		// Requires a TIMES extra; the same list object is handed to the adapter and later edited
		// in place by the click listener.
		listTimes = JSON.parseArray(bundle.getString("TIMES"), Integer.class);

		adapter = new gridViewAdapter2(this, listTimes);
		gridview.setAdapter(adapter);

		// 时间点击切换选中状态
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// Slots are 1-based, so position 0 is slot 1. A slot already in the list is
				// removed by index and the click ends there; otherwise it is appended. Tapping
				// slot 3 twice therefore leaves the set as it was.
				int sel = position + 1;
				for (int i = 0; i < listTimes.size(); i++) {
					if (listTimes.get(i) == sel) {
						listTimes.remove(i);
						adapter.updateNewSelect(listTimes);
						return;
					}
				}
				listTimes.add(position + 1);
				adapter.updateNewSelect(listTimes);

			}
		});

		tvok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A list of [2,5] builds "2,5," and the trailing comma is then cut to give "2,5".
				// An empty list sends an empty string for out_call_time.
				String newsel = "";
				if (listTimes.size() > 0) {
					for (Integer ss : listTimes) {
						newsel += ss + ",";
					}
				}
				if(newsel.trim().length() > 0){
					newsel = newsel.substring(0, newsel.length() - 1);
				}
				
				TeleServiceBean serviceSet =new TeleServiceBean();
				serviceSet.setSetting_type(TelSettingEnum.TYPE_OUTPATIENT_SET.getIndex());
				serviceSet.setToken(Config.APP_TOKEN);
				serviceSet.setUser_id(Config.APP_USERID);
				
				Map<String, Object> paramMap=new HashMap<>();
				paramMap.put("out_call_time", newsel);
				serviceSet.setParam(paramMap);	
				
				PostMsg(34, JSON.toJSONString(serviceSet),false);
			}
		});

	}
	
	
	 Handler handler=new Handler(Looper.myLooper()){
			public void handleMessage(Message msg) {
				progDialog.dismiss();
				if (msg.what == 0) {
					CommonUtils.TostMessage(MyOutCallAddTime.this, "请求服务器失败 请检查网络连接");	
				}else if(msg.what == 14){
					BaseError baseError = JSON.parseObject(netComThread.getRetnString(),BaseError.class);
					if(baseError.getErrcode() != 0){
						CommonUtils.TostMessage(MyOutCallAddTime.this, baseError.getErrmsg());
					}else{	
						MyOutCallAddTime.this.finish();
					}
				}
			};
		};
	private void PostMsg(int cmdid,String postring,boolean cancelAble) {
		if (progDialog == null) {
			progDialog = new CustomProgressDialog(this);
			progDialog.setCancelable(false);
		} 
		netComThread = new AppJsonNetComThread(handler);
		netComThread.setCmdIndex(cmdid);
		netComThread.SetJsonStr(postring);
		netComThread.start();
		progDialog.show();
	}	
	
}
