/*
 * Lists the doctor's outpatient sessions, loaded from the server when the screen is created, and
 * lets the user open, add or delete them. onCreate posts request 33 through PostMsg; on message
 * code 13 the handler fills listOutPatient and listads from the reply and switches between the
 * list view and the empty view. Editing (413) and adding (414) launch MyOutCallAdd with the
 * current addresses and occupied times, and onActivityResult merges the returned sessions into
 * listOutPatient. Deleting goes through a confirmation activity (123), removes the entry locally,
 * and the handler puts it back if the server reports failure. After each local edit, add or
 * delete, the list is serialized into Config.DOC_PERSON.call_list.
 */
package com.selnono.yisheng.ui.online.outpatient;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.R;
import com.selnono.yisheng.adapter.my.MyOutCallAdapter;
import com.selnono.yisheng.domain.my.OutPatient;
import com.selnono.yisheng.enums.TelSettingEnum;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.tele.TeleServiceBean;
import com.selnono.yisheng.net.bean.user.UserOutPatientBean;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.ui.chat.AlertDialog;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**我的门诊
 */
public class MyOutCallOld extends BaseActivity{

    
    private RelativeLayout rl_empty;
    
    /**
     * Starts empty so the list handlers work before the server reply arrives. The handler replaces
     * it with the reply's call_list when that list is present.
     */
    private List<OutPatient> listOutPatient=new ArrayList<OutPatient>();

	MyOutCallAdapter adapter;

	private List<String> listads  = new ArrayList<String>();
	
	private ListView mylist;
	private TextView myAddBtn;
	private LinearLayout ll_list;
	private TextView img_outnotive_setting;

	/**
	 * Index of the long-pressed row. It is read when the delete confirmation returns and again
	 * when a failed delete reinserts the entry.
	 */
	protected int listPosition = -1;
	/**
	 * Entry removed locally while its delete request is pending. It is set only when that request
	 * is sent and is cleared whenever code 14 arrives.
	 */
	private OutPatient pendingDelete;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_out_call);
		myAddBtn = (TextView) findViewById(R.id.tv_my_out_addbtn);
		mylist = (ListView) findViewById(R.id.my_out_list);
		ll_list = (LinearLayout) findViewById(R.id.my_out_list_no);
		rl_empty = (RelativeLayout) findViewById(R.id.my_out_empty);
		img_outnotive_setting = (TextView) findViewById(R.id.outnotice_details);
		
		mylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				OutPatient op = listOutPatient.get(position);
				
				Intent intent = new Intent(MyOutCallOld.this, MyOutCallAdd.class);
				intent.putExtra("MODE", 1);
				intent.putExtra("OP", JSON.toJSONString(op));
				intent.putExtra("ADS", JSON.toJSONString(listads));		
				if (listOutPatient.size() > 0) {// 已有的门诊时间
					// Collects each session's slot number; sessions at slots 2 and 5 give TIMES
					// "[2,5]".
					List<Integer> listTimes = new ArrayList<Integer>();
					for (OutPatient opt : listOutPatient) {
						listTimes.add(opt.getOut_call_time());
					}
					intent.putExtra("TIMES", JSON.toJSONString(listTimes));

					intent.putExtra("OUTPRS",
							JSON.toJSONString(listOutPatient));
				}				
				
				startActivityForResult(intent,413);
			}
		});
		
		mylist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position , long id) {
				// Remembered for the 123 result. Returning true consumes the long press, so the
				// normal item click does not also fire.
				listPosition=position;
				Intent intent=new Intent(MyOutCallOld.this,AlertDialog.class);
				intent.putExtra("cancel", true);
				intent.putExtra("titleIsCancel", true);
				intent.putExtra("msg", "确定删除该门诊信息?");
				startActivityForResult(intent, 123);
				return true;
			}
		});
		
		myAddBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyOutCallOld.this, MyOutCallAdd.class);
				intent.putExtra("MODE", 0);
				intent.putExtra("ADS", JSON.toJSONString(listads));
				// TIMES and OUTPRS are added only when sessions exist; with none, the add screen
				// gets neither extra.
				if (listOutPatient.size() > 0) {// 已有的门诊时间
					List<Integer> listTimes = new ArrayList<Integer>();
					for (OutPatient opt : listOutPatient) {
						listTimes.add(opt.getOut_call_time());
					}
					intent.putExtra("TIMES", JSON.toJSONString(listTimes));

					intent.putExtra("OUTPRS", JSON.toJSONString(listOutPatient));
				}

				startActivityForResult(intent, 414);			
			}
		});
		
		img_outnotive_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(MyOutCallOld.this,MyOutNotice.class);
				startActivity(intent);
			}
		});
		
		TeleServiceBean serviceSet =new TeleServiceBean();
		serviceSet.setSetting_type(TelSettingEnum.TYPE_OUTPATIENT_SET.getIndex());
		serviceSet.setToken(Config.APP_TOKEN);
		serviceSet.setUser_id(Config.APP_USERID);
		
		Map<String, Object> paramMap=new HashMap<>();
		paramMap.put("doctor_id", Config.APP_USERID);
		serviceSet.setParam(paramMap);	
		
		PostMsg(33, JSON.toJSONString(serviceSet));		
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	AppJsonNetComThread netComThread;
	CustomProgressDialog progDialog;
	Handler handler=new Handler(Looper.myLooper()){
		public void handleMessage(Message msg) {
			progDialog.dismiss();
			if (msg.what == 0) {
				CommonUtils.TostMessage(MyOutCallOld.this, "请求服务器失败 请检查网络连接");	
				finish();
			}else if(msg.what == 13){
				BaseError baseError = JSON.parseObject(netComThread.getRetnString(),BaseError.class);
				if(baseError.getErrcode() != 0){
					CommonUtils.TostMessage(MyOutCallOld.this, baseError.getErrmsg());
				}else{	
					UserOutPatientBean userOutPatientBean;
					// A response string of 3 characters or fewer, such as "[]", is not parsed,
					// which leaves the list and the adapter untouched.
					if(baseError.getResponse() != null && baseError.getResponse().length() > 3){
						userOutPatientBean = JSON.parseObject(baseError.getResponse(),UserOutPatientBean.class);
						if(userOutPatientBean.getCall_list() != null){
							listOutPatient = userOutPatientBean.getCall_list();
						}
						if(userOutPatientBean.getAddress() != null){
							listads = userOutPatientBean.getAddress();
						}
	
						// The adapter is created only here, so onActivityResult ignores every
						// result until a successful load has produced one.
						adapter = new MyOutCallAdapter(MyOutCallOld.this,listOutPatient);
						mylist.setAdapter(adapter);
					}
					if(listOutPatient != null && listOutPatient.size() > 0){
						rl_empty.setVisibility(View.GONE);
						ll_list.setVisibility(View.VISIBLE);
					}else{
						rl_empty.setVisibility(View.VISIBLE);
						ll_list.setVisibility(View.GONE);
					}
				}
			}else if(msg.what == 14){
				// Only failures are reported, and they put the locally removed entry back.
				BaseError baseError = JSON.parseObject(netComThread.getRetnString(),BaseError.class);
				if(baseError.getErrcode() != 0){
					CommonUtils.TostMessage(MyOutCallOld.this, baseError.getErrmsg());
					if(pendingDelete != null){
						// Reinserts the entry at the remembered index so the row returns to its
						// former place, and rewrites the cached call_list to match.
						listOutPatient.add(listPosition, pendingDelete);
						Config.DOC_PERSON.call_list = JSON.toJSONString(listOutPatient);
						rl_empty.setVisibility(View.GONE);
						ll_list.setVisibility(View.VISIBLE);
						adapter.notifyDataSetChanged();
					}
				}
				pendingDelete = null;
			}
		};
	};
	
	private void PostMsg(int cmdid,String postring) {
		if (progDialog == null) {
			progDialog = new CustomProgressDialog(this);
		}
		netComThread = new AppJsonNetComThread(handler);
		netComThread.setCmdIndex(cmdid);
		netComThread.SetJsonStr(postring);
		netComThread.start();
		progDialog.show();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled. An ADS extra, when present, replaces the address
		// list whatever the request code.
		if(resultCode == RESULT_OK){
			String addres = data.getStringExtra("ADS");
			if(addres != null){
				listads = JSON.parseArray(addres,String.class);
			}
			
			if(adapter != null){
				if(requestCode == 413){ //修改
					String opModifyString = data.getStringExtra("OP");
					OutPatient op = JSON.parseObject(opModifyString,OutPatient.class);
					// Matches on out_call_id and swaps the old entry for the edited one, which
					// moves it to the end of the list. Breaking right after the removal keeps the
					// for-each iterator from failing. When nothing matches, the list is unchanged
					// but call_list is still rewritten.
					for(OutPatient outp : listOutPatient){
						if(outp.getOut_call_id() == op.getOut_call_id()){
							listOutPatient.remove(outp);
							listOutPatient.add(op);
							adapter.notifyDataSetChanged();
							break;
						}
					}
					Config.DOC_PERSON.call_list = JSON.toJSONString(listOutPatient);
					return;
				}else if(requestCode == 414){ //新增
					String opString = data.getStringExtra("OP");
					String idStrings = data.getStringExtra("IDS");
					if(opString != null){
						// IDS is a JSON array of objects holding out_call_time and out_call_id, so
						// each new slot can find its server id. For example,
						// [{"out_call_time":3,"out_call_id":41}] maps 3 to 41.
						Map<Integer,Integer> idmap = new HashMap<Integer, Integer>();
						JSONArray idArray = JSON.parseArray(idStrings);
						for(int i=0;i < idArray.size(); i++){
							JSONObject id = idArray.getJSONObject(i);
							idmap.put(id.getInteger("out_call_time"), id.getInteger("out_call_id"));
						}
						OutPatient oplist = JSON.parseObject(opString,OutPatient.class);
						// One OP whose out_call_times is "3,5" becomes two list entries. Each
						// copies the address, price and type, and gets its own slot and the id
						// mapped for that slot.
						String[] timeStrings = oplist.getOut_call_times().split(",");
						for(String ss : timeStrings){
							OutPatient optemp = new OutPatient();
							optemp.setOut_call_id(idmap.get(Integer.parseInt(ss)));
							optemp.setAddress(oplist.getAddress());
							optemp.setOut_patient_price(oplist.getOut_patient_price());
							optemp.setOut_patient_type(oplist.getOut_patient_type());
							optemp.setOut_call_time(Integer.parseInt(ss));
							optemp.setOut_call_times("");
							listOutPatient.add(optemp);
						}	
						adapter.notifyDataSetChanged();
						rl_empty.setVisibility(View.GONE);
						ll_list.setVisibility(View.VISIBLE);
					}
					Config.DOC_PERSON.call_list = JSON.toJSONString(listOutPatient);
				}else if(requestCode ==123){
					
					// Without a connection the delete is abandoned and the row stays.
					if(!CommonUtils.isNetWorkConnected(this)){
						CommonUtils.TostMessage(MyOutCallOld.this, "请求服务器失败 请检查网络连接");	
					}else{
						TeleServiceBean serviceSet =new TeleServiceBean();
						serviceSet.setSetting_type(TelSettingEnum.TYPE_OUTPATIENT_SET.getIndex());
						serviceSet.setToken(Config.APP_TOKEN);
						serviceSet.setUser_id(Config.APP_USERID);
						
						Map<String, Object> paramMap=new HashMap<>();
						paramMap.put("out_call_id", listOutPatient.get(listPosition).getOut_call_id());
						paramMap.put("action_id", 1);
						
						serviceSet.setParam(paramMap);	
						
						PostMsg(34, JSON.toJSONString(serviceSet));	
						
						// The entry is removed after the request has started, using the same
						// listPosition for both steps. The removed entry is kept so a failed reply
						// can restore it.
						pendingDelete = listOutPatient.remove(listPosition);
						Config.DOC_PERSON.call_list = JSON.toJSONString(listOutPatient);
						
						
						if (listOutPatient != null && listOutPatient.size() > 0) {
							rl_empty.setVisibility(View.GONE);
							ll_list.setVisibility(View.VISIBLE);
						} else {
							rl_empty.setVisibility(View.VISIBLE);
							ll_list.setVisibility(View.GONE);
						}
						
						adapter.notifyDataSetChanged();
						
					}
				}
			}
		}

	}
}
