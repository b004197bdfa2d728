/*
 * Second registration step: it checks the code sent to the phone number passed in, for either
 * sign-up or password recovery. onCreate reads the phone and TEMPID extras, starts a countdown and
 * wires the resend and submit buttons. Each network call runs on a new AppJsonNetComThread that
 * reports back through the shared handler. The handler shows the countdown, reports errors, and
 * opens the next screen only after a successful code check. A receiver registered while the screen
 * is resumed fills the code box from matching incoming SMS.
 */
package com.selnono.yisheng.ui.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selnono.yisheng.MDApplication;
import com.selnono.yisheng.R;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.ChekSmsPostBean;
import com.selnono.yisheng.ui.userinfo.PassForgetActivity;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.widget.CustomProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.UUID;

/**
 * 短信验证注册第二步
 */
public class RegisterActivityTwo extends Activity {
	private EditText ediAuthcode;
	protected String verifycode;
	private String phone;
	/**
	 * Replaced on every request; the handler reads the reply from whichever thread was created
	 * last.
	 */
	private AppJsonNetComThread netComThread;//网络连接，发送验证码，验证验证码,
	private TextView regTitle;//标题
	private TextView tvPhone;//手机号码	
	private TextView back_time;//时间
	private TextView authcodeAgain;		
	private LinearLayout layoutbacktime;//时间
	/**
	 * Read by the back-key checks: a value of 1 or less means the countdown is over and leaving is
	 * allowed without asking.
	 */
	int waittime=30;//短信下次发送时间,默认30秒
	boolean waitflag=true;//时间倒计时
	/**
	 * Counts taps on the other-way link; it is incremented before being checked, so only the first
	 * tap (number becomes 2) offers a choice.
	 */
	int number=1;		
	private CustomProgressDialog progDialog = null ;//提示
	/**
	 * 1 means sign-up, 2 means password recovery; it is sent as vtype/temp_id and picks the next
	 * screen.
	 */
	private int tempid=1;//注册类型
	private TextView authcodeWay;
	/** The message receiver. */
	private MsgBroadcastReceiver msgReceiver;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register_aythcode_ui);	
		progDialog = new CustomProgressDialog(this);		
		progDialog.setCancelable(true);
		Bundle bundata = this.getIntent().getExtras();	
		// With no extras, no views are bound and no listeners are set, so the screen stays inert.
		if(bundata!=null){
			tempid=bundata.getInt("TEMPID",1);
			phone=bundata.getString("PHONE");	
			regTitle=(TextView)findViewById(R.id.register_two_title_text);
			tvPhone=(TextView)findViewById(R.id.tv_register_telenum);
			layoutbacktime=(LinearLayout)findViewById(R.id.backtime_contains);
			
			authcodeWay=(TextView)findViewById(R.id.authcode_another_way);			
			authcodeAgain=(TextView)findViewById(R.id.authcode_send_again);			
			 back_time=(TextView)findViewById(R.id.authcode_back_time);
			 ediAuthcode =(EditText)findViewById(R.id.register_authcode_num);					
			 tvPhone.setText(phone);			 
	        // The countdown starts right away because the code is assumed to have been sent by the
	        // previous step.
	        BackTime(phone);//倒计时			        
			if(tempid==2){
				regTitle.setText("找回密码");
			}	
			authcodeWay.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					number++;
					if(number<3){//前两次可选择语音或短信方式						
					new AlertDialog.Builder(RegisterActivityTwo.this).setTitle("验证码")
					.setMessage("我们可以将验证码，通过电话告知您,来电号码以400开头,是否接受验证码？")
					.setPositiveButton("好的", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {							
							authcodeAgain.setVisibility(View.GONE);
							// Clearing the code means the handler's success branch will not move
							// to the next screen when this resend request succeeds.
							verifycode=null;
							 netComThread = new AppJsonNetComThread(handler);
						        netComThread.setCmdIndex(1);//指定命令编号
						        ContentValues cv = new ContentValues();
						        cv.put("phone", phone);//手机号						     
						        cv.put("vtype", tempid);//注册或找回密码						       
						        // msg_type 2 asks for a voice call; the SMS branch below sends 1
						        // and keeps the resend link visible.
						        cv.put("msg_type", 2);//验证码方式						        
						        cv.put("uuid", getuniqueId());//唯一标识
						        netComThread.setContentValues(cv);
						        netComThread.start();	
						        BackTime(phone);//倒计时
						}
					}).setNegativeButton("不,请用短信发送", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {							
							authcodeAgain.setVisibility(View.VISIBLE);							
							verifycode=null;
							 netComThread = new AppJsonNetComThread(handler);
						        netComThread.setCmdIndex(1);//指定命令编号
						        ContentValues cv = new ContentValues();
						        cv.put("phone", phone);//手机号						     
						        cv.put("vtype", tempid);//注册或找回密码						       
						        cv.put("msg_type", 1);//验证码方式						        
						        cv.put("uuid", getuniqueId());//唯一标识
						        netComThread.setContentValues(cv);
						        netComThread.start();	
						        BackTime(phone);//倒计时
						}
					}).show();
					}else{//3次以上只提供语音验证码
					new AlertDialog.Builder(RegisterActivityTwo.this).setTitle("语音验证码")
					.setMessage("验证码将通过电话通知给您,来电号码以400开头,是否接受语音验证码")
					.setPositiveButton("好的", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {							
							authcodeAgain.setVisibility(View.GONE);
							verifycode=null;
							 netComThread = new AppJsonNetComThread(handler);
						        netComThread.setCmdIndex(1);//指定命令编号
						        ContentValues cv = new ContentValues();
						        cv.put("phone", phone);//手机号						     
						        cv.put("vtype", tempid);//注册或找回密码						       
						        cv.put("msg_type", 2);//验证码方式						        
						        cv.put("uuid", getuniqueId());//唯一标识
						        netComThread.setContentValues(cv);
						        netComThread.start();	
						        BackTime(phone);//倒计时
						}
					}).setNegativeButton("取消", null).show();					
					}
				}
			});		
            //注册提交事件
		    Button btnreg=(Button)findViewById(R.id.btn_register_authcode_submit);
				 btnreg.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {						
						verifycode=ediAuthcode.getText().toString().trim();						
						if(CommonUtils.stringIsNullOrEmpty(verifycode)){
							CommonUtils.TostMessage(RegisterActivityTwo.this ,"请输入验证码" );
						}else if(!CommonUtils.isNumber(verifycode) || verifycode.length() > 9){
							CommonUtils.TostMessage(RegisterActivityTwo.this ,"验证码输入不合法" );
						}else{
							MobclickAgent.onEvent(RegisterActivityTwo.this, "TryCode");
							ChekSmsPostBean chekBean=new ChekSmsPostBean();
							chekBean.setMobile(phone);
							chekBean.setTemp_id(tempid);
							chekBean.setUser_type(1);//医生类型
							chekBean.setVerify_code(Integer.parseInt(verifycode));
							netComThread = new AppJsonNetComThread(handler);
							// Command 64 checks the code; it gets a JSON body, while the resend
							// requests use ContentValues with command 1.
							netComThread.setCmdIndex(64);//验证验证码
							netComThread.SetJsonStr(JSON.toJSONString(chekBean));
						        netComThread.start();		
						        progDialog.setMessage("验证中 请等待");
						        progDialog.show();
						}
					}
				});
		
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		msgReceiver = new MsgBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        // A high priority lets this receiver see SMS broadcasts before most other apps' receivers.
        intentFilter.setPriority(999);
        registerReceiver(msgReceiver, intentFilter);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// The receiver is registered in onResume and unregistered here, so codes are only
		// auto-filled while the screen is in front.
		if (msgReceiver != null) {
			unregisterReceiver(msgReceiver);
		}
	}
	@Override
	protected void onDestroy() {
		// The countdown loop checks this flag on each pass, so the thread stops within about one
		// second after the screen closes.
		waitflag = false;
		super.onDestroy();
	}
	//-------倒计时
		private void BackTime(String phone){
			// Resets the counter for this request; it stays at 1 once the countdown ends.
			waittime=30;
			Thread thwaitThread=new Thread(new Runnable(){
				public void run(){
					// The loop sends a tick (what = 110) each second, starting from 29, and ends
					// after the tick for 1, about 29 seconds in all.
					while(waitflag){			
						waittime--;
						handler.sendEmptyMessage(110);
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						 if(waittime<=1){
							 break;
						 }
					}
				}					
			});
			thwaitThread.start();
		}
	/**
	 * Results come from the screen opened by the handler: 121 from password recovery and 122 from
	 * the registration step. On RESULT_OK this screen passes a result up and closes itself.
	 */
	public void  onActivityResult(int requestCode, int resultCode, Intent data){ 
		super.onActivityResult(requestCode, resultCode, data);
		if(Activity.RESULT_OK==resultCode){ 
		if(requestCode == 121){//密码忘记
			//密码忘记返回时直接关闭本页面
			setResult(Activity.RESULT_OK, new Intent().putExtra("OK","OK"));
			finish();
		}else if(requestCode == 122){//注册
			setResult(Activity.RESULT_OK, new Intent().putExtra("CLOSE",true));//注册成功后返回
			finish();
		}
		}
	}
	/**
	 * 回退键
	 * 
	 * @param keyCode
	 * @param event
	 * @return
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the countdown is still running, back asks before leaving; choosing to exit
		// finishes directly instead of going through the normal back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(waittime<=1){
    			return super.onKeyDown(keyCode, event);
    		}else{
    			new AlertDialog.Builder(this).setTitle("接收验证码需要一段时间，是否等待一下？")
				.setNegativeButton("退出", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {						
						finish();
					}
				}).setPositiveButton("等待", null).show();
    			return true;
    		}					
		}
		return super.onKeyDown(keyCode, event);
	}
	/*
	 * 返回键事件
	 */
	public void TitleGoBack(View view){
		if(waittime<=1){
			onBackPressed();
 		}else{
 			new AlertDialog.Builder(this).setTitle("接收验证码需要一段时间，是否等待一下？")
				.setNegativeButton("退出", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {						
						onBackPressed();
					}
				}).setPositiveButton("等待", null).show();
 		}
	}	
	/**
	 * 网络请求HANDLER
	 */
	Handler handler =new Handler(Looper.myLooper()){
		public void handleMessage(Message msg){			
			// 0x15 means the request completed. The body is parsed as BaseError, and errcode 0 is
			// success.
			if(msg.what==0x15){//命令命令执行成功后			
				progDialog.dismiss();
				String returuString=netComThread.getRetnString();				
				BaseError ub=JSON.parseObject(returuString,BaseError.class);				
				if(ub.getErrcode()!=0) {
					// Code 40015 gets its own message; any other error shows the server's errmsg
					// text.
					if(ub.getErrcode()==40015){											
						CommonUtils.TostMessage(RegisterActivityTwo.this, "验证码错误");
					}else{
						CommonUtils.TostMessage(RegisterActivityTwo.this, ub.getErrmsg());
					}
				}else if(verifycode!=null){					
					if(tempid==2){//密码找回
						Intent intent=new Intent(RegisterActivityTwo.this,PassForgetActivity.class);
		    		intent.putExtra("PHONE",phone);	
		    		intent.putExtra("VTYPE",verifycode);
		    		startActivityForResult(intent, 121);
					}else{//注册						
						Intent intent=new Intent(RegisterActivityTwo.this,RegisterActivityThree.class);
			    		intent.putExtra("PHONE",phone);
			    		intent.putExtra("VTYPE",verifycode);	        		
		        		startActivityForResult(intent, 122);
					}							
				}				
			}else if(msg.what==110){
           //倒计时UI显示
				if(waittime<=1){
					authcodeWay.setVisibility(View.VISIBLE);
					layoutbacktime.setVisibility(View.GONE);
				}else{
					back_time.setText(waittime+"");
					authcodeWay.setVisibility(View.GONE);
					layoutbacktime.setVisibility(View.VISIBLE);
				}
				
			}else if(msg.what==0x00){
				progDialog.dismiss();		
				CommonUtils.TostMessage(RegisterActivityTwo.this, "请求服务器失败 请检查网络连接");
			}
		}
	};
	/**
	 * Builds an ID for resend requests and keeps it in MDApplication, so later calls reuse the
	 * stored value. With nothing stored, the ANDROID_ID hash becomes the high 64 bits and the
	 * device ID and SIM serial hashes fill the low 64. Any exception, such as a missing ID, falls
	 * back to a random UUID. Because needsave is set before those calls, the fallback value is
	 * saved too.
	 */
	String getuniqueId() {
		String uuid = "";
		boolean needsave = false;
		try {
			// 获取用户使用过的UUID
			uuid = MDApplication.getInstance().getRegUUID();

			if (CommonUtils.stringIsNullOrEmpty(uuid)) {
				needsave = true;
				// 获得设备ID
				final TelephonyManager tm = (TelephonyManager) getBaseContext()
						.getSystemService(Context.TELEPHONY_SERVICE);
				final String deviceId = tm.getDeviceId();
				// 获得SIM卡的序列号
				final String simSerialNumber = tm.getSimSerialNumber();
				// 获得硬件设备的ANDROID_ID
				final String androidId = Settings.Secure.getString(getContentResolver(),
						Settings.Secure.ANDROID_ID);
				// 将以上的ID拼装成一个UUID
				UUID deviceUuid = new UUID(androidId.hashCode(),
						((long) deviceId.hashCode() << 32)
								| (simSerialNumber.hashCode() & 0xffffffffL));
				// Removing the hyphens leaves a 32-character hex string.
				uuid = deviceUuid.toString().replaceAll("-", "");
			}
		} catch (NullPointerException e) {
			// 直接生成
			uuid = UUID.randomUUID().toString().replaceAll("-", "");
		} catch (Exception e1) {
			// 直接生成
			uuid = UUID.randomUUID().toString().replaceAll("-", "");
		}
		if (needsave) {
			// 保存下使用过的ID
			MDApplication.getInstance().setRegUUID(uuid);
		}
		return uuid;
	}
/**
 * Auto-fills the code from SMS messages whose body starts with the fixed registration prefix.
 */
private class MsgBroadcastReceiver extends BroadcastReceiver {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();    // 获取数据包
            if (bundle != null) {
                Object[] smsObj = (Object[]) bundle.get("pdus");
                for (Object object : smsObj) {
                    String messageString = SmsMessage.createFromPdu((byte[]) object).getDisplayMessageBody();
                    if (messageString != null && messageString.indexOf("【麦豆随访】注册验证码") == 0) {
                        try {
                            // Takes the six characters after the first full-width colon. If the
                            // message is too short, the IndexOutOfBoundsException is swallowed and
                            // the field is left as it was.
                            String msgcode = messageString.substring(messageString.indexOf("：") + 1, messageString.indexOf("：") + 7);
                            ediAuthcode.setText(msgcode);//自动注入
                        } catch (IndexOutOfBoundsException e) {
                        }
                    }
                }
            }
        }
    }
}
