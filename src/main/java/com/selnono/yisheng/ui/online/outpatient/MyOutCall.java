/*
 * Shows the doctor's outpatient schedule as a grid of times, plus the doctor's outpatient notice.
 * Each onResume posts a settings request (command 33) through a background network thread. The
 * handler, running on the UI thread, refreshes the grid, button label and notice from a what 13
 * reply; what 0 reports a failure and closes the screen. The button opens MyOutCallAddTime with
 * the current times, NoticeSetting opens MyOutNotice, and the notice text lives in the shared
 * Config.DOC_PERSON, which this screen both reads and writes.
 */
package com.selnono.yisheng.ui.online.outpatient;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.R;
import com.selnono.yisheng.adapter.gridviewadpter.gridViewAdapter1;
import com.selnono.yisheng.domain.my.OutPatient;
import com.selnono.yisheng.enums.TelSettingEnum;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.tele.TeleServiceBean;
import com.selnono.yisheng.net.bean.user.UserOutPatientBean;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyOutCall extends BaseActivity{

	private GridView gridView;
	private LinearLayout moticeEmptyLayout;
	private ImageView moticeImg;
	private TextView noticeDetails;
	private TextView addbtn;
	private ImageView imgOutEmpty;
	private LinearLayout layoutGridview;
	private List<OutPatient> listOutPatient = new ArrayList<OutPatient>();
	gridViewAdapter1 adapter;
	
	AppJsonNetComThread netComThread;
	CustomProgressDialog progDialog;
	String newSelString;
	/**
	 * Current schedule times; replaced as a whole from a reply and sent to the add-time screen as
	 * JSON.
	 */
	List<Integer> listTimes=new ArrayList<Integer>();

	/**
	 * Created on the looper of the thread that builds the activity, so replies run where views may
	 * be changed.
	 */
	Handler handler=new Handler(Looper.myLooper()){
         @Override
         public void handleMessage (Message msg) {
		    progDialog.dismiss();
	     
		   if(msg.what==0){
		      CommonUtils.TostMessage(MyOutCall.this, "请求服务器失败 请检查网络连接");
		      // A failed request closes this screen, returning the user to the previous one.
		      MyOutCall.this.finish();
		   }else if(msg.what==13){
			    BaseError baseError= JSON.parseObject(netComThread.getRetnString(),BaseError.class);
		      if(baseError.getErrcode()!=0){
		    	  CommonUtils.TostMessage(MyOutCall.this, baseError.getErrmsg());
		    	  //请求网络错误
		      }else {
		          // A response that fails checkNetString is handled like an empty schedule: the
		          // grid hides and the empty image shows.
		          if(CommonUtils.checkNetString(baseError.getResponse())){
				         UserOutPatientBean userOutPatientBean= JSON.parseObject(baseError.getResponse(), UserOutPatientBean.class);
				        // With a null time list, listTimes and the grid keep their previous
				        // contents.
				        if(userOutPatientBean.getOut_call_time()!=null){
				            listTimes=userOutPatientBean.getOut_call_time();
					        // The adapter gets the same list object that the button later sends as
					        // TIMES.
					        adapter=new gridViewAdapter1(MyOutCall.this,listTimes);
					        gridView.setAdapter(adapter);
					        //显示默认的文字描述
					        if(listTimes.size()==0){
					        	addbtn.setText("创建门诊安排");
					        	layoutGridview.setVisibility(View.GONE);
					        	imgOutEmpty.setVisibility(View.VISIBLE);
					        }else {
					        	addbtn.setText("修改门诊安排");
					        	layoutGridview.setVisibility(View.VISIBLE);
					        	imgOutEmpty.setVisibility(View.GONE);
					        }
				        }  
		        	  
		        		//显示通知属性
		         	  if(userOutPatientBean.getNotice_content()!=null){
			         	   // Writes to the shared Config.DOC_PERSON, so other screens read the new
			         	   // notice too. The text and the visibility of the notice section follow
			         	   // the new notice.
			         	   Config.DOC_PERSON.notice=userOutPatientBean.getNotice_content();
			         	   // The end time is stored in Config but not shown on this screen.
			         	   Config.DOC_PERSON.end_time=userOutPatientBean.getNotice_end_time();
			         	   noticeDetails.setText(Config.DOC_PERSON.notice);
			         	   boolean hasNotice=!CommonUtils.stringIsNullOrEmpty(Config.DOC_PERSON.notice);
			         	   moticeImg.setVisibility(hasNotice?View.VISIBLE:View.GONE);
			         	   noticeDetails.setVisibility(hasNotice?View.VISIBLE:View.GONE);
			         	   moticeEmptyLayout.setVisibility(hasNotice?View.GONE:View.VISIBLE);
		        	  }
		          }else {
		        	    addbtn.setText("创建门诊安排");
			        	layoutGridview.setVisibility(View.GONE);
			        	imgOutEmpty.setVisibility(View.VISIBLE);
				  }    
				
		      }
		      
		   }
	       
         }
    };
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.my_out_call);
		gridView=(GridView)findViewById(R.id.my_out_gridView);
		moticeImg=(ImageView)findViewById(R.id.manage_outnotice_setting);
		moticeEmptyLayout=(LinearLayout)findViewById(R.id.outnotice_empty_tip);
		noticeDetails=(TextView)findViewById(R.id.outnotice_details);
		addbtn=(TextView)findViewById(R.id.tv_my_out_addbtn);
		imgOutEmpty=(ImageView)findViewById(R.id.my_out_img);
		layoutGridview=(LinearLayout)findViewById(R.id.layout_my_out_gridview);

		
		//判断是否设置过上门通知内容
		if(!CommonUtils.stringIsNullOrEmpty(Config.DOC_PERSON.notice)){
		   // The first notice state comes from Config.DOC_PERSON before any reply; the handler and
		   // onActivityResult apply the same show or hide rule later.
		   noticeDetails.setText(Config.DOC_PERSON.notice);
		   moticeImg.setVisibility(View.VISIBLE);
	       noticeDetails.setVisibility(View.VISIBLE);
           moticeEmptyLayout.setVisibility(View.GONE);
		}else{
			 moticeImg.setVisibility(View.GONE);
		     noticeDetails.setVisibility(View.GONE);
	         moticeEmptyLayout.setVisibility(View.VISIBLE);
		}
		
		addbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//带过去当前的已经添加的列表
				Intent intent=new Intent(MyOutCall.this,MyOutCallAddTime.class);
				// fastjson writes the list as a JSON array, e.g. times 1 and 5 give "[1,5]".
				intent.putExtra("TIMES", JSON.toJSONString(listTimes));
				// Request code 414 has no branch in onActivityResult; onResume reloads the
				// schedule when this screen returns.
				startActivityForResult(intent, 414);
			}
		});
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, so each visit starts a new request and shows the
		// progress dialog.
		TeleServiceBean teleServiceBean=new TeleServiceBean();
		// The setting type selects the outpatient settings; the doctor's user id goes in both as
		// user_id and as the doctor_id parameter.
		teleServiceBean.setSetting_type(TelSettingEnum.TYPE_OUTPATIENT_SET.getIndex());
		teleServiceBean.setToken(Config.APP_TOKEN);
		teleServiceBean.setUser_id(Config.APP_USERID);
		Map<String, Object> paramMap=new HashMap<String, Object>();
        paramMap.put("doctor_id", Config.APP_USERID);
        teleServiceBean.setParam(paramMap);
		PostMsg(33, JSON.toJSONString(teleServiceBean));
	}
   /**
    * 设置上门通知
    * @param view
    */
	public void NoticeSetting(View view){
		Intent intent=new Intent(this,MyOutNotice.class);
		// Request code 1 is the only one onActivityResult reacts to.
		startActivityForResult(intent, 1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the notice screen redraws the notice, and the text is read again
		// from Config.DOC_PERSON, not from the returned Intent.
		if (resultCode == RESULT_OK&&requestCode==1) {
			 //重新记载数据
			 if(!CommonUtils.stringIsNullOrEmpty(Config.DOC_PERSON.notice)){
				   noticeDetails.setText(Config.DOC_PERSON.notice);
				   moticeImg.setVisibility(View.VISIBLE);
			       noticeDetails.setVisibility(View.VISIBLE);
		           moticeEmptyLayout.setVisibility(View.GONE);
				}else{
					 moticeImg.setVisibility(View.GONE);
				     noticeDetails.setVisibility(View.GONE);
			         moticeEmptyLayout.setVisibility(View.VISIBLE);
				}
		}
	}
	
	private void PostMsg(int cmdid,String postring){
        // The dialog is built once and reused; no cancelable flag is set here, so it keeps its
        // default.
        if(progDialog==null){
		    progDialog=new CustomProgressDialog(this);  
	    }
        // A new thread per call; the handler reads the reply through this field, so it must still
        // hold the thread that sent the message.
        netComThread= new AppJsonNetComThread(handler);  
		netComThread.setCmdIndex(cmdid);  
	    netComThread.SetJsonStr(postring);
        netComThread.start();
        // Shown after the thread starts; the handler dismisses it first on any message.
        progDialog.show();
	} 
	
}
