/*
 * Lets a doctor review and edit their certification profile, then submit it for review. The
 * profile covers the avatar, name, sex, real-name ID document, hospital, department and title.
 * onCreate fills the screen and a working UserInfoDetail from the shared Config.DOC_PERSON record,
 * then asks the server which fields must be updated. Each sub-screen is started with
 * startActivityForResult, and onActivityResult writes its result into userDetail. It also clears
 * that field's key from authList and hides the field's "needs update" marker. Network calls go
 * through PostMsg, and the replies come back on handler, which on a successful save writes the new
 * values back into Config.DOC_PERSON and persists them.
 */
package com.selnono.yisheng.ui.my.updateinfo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.BitmapUtils;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.MDApplication;
import com.selnono.yisheng.R;
import com.selnono.yisheng.db.DbActionRelateFile;
import com.selnono.yisheng.domain.ActionRelateFileEntity;
import com.selnono.yisheng.enums.ActionRelateEnum;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.BasePostBean;
import com.selnono.yisheng.net.bean.RelateFileJson;
import com.selnono.yisheng.net.bean.user.UserInfoDetail;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.ui.chat.AlertDialog;
import com.selnono.yisheng.utils.BitmapHelp;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

/********************************************
 * 医生认证修改页面
 *******************************************/
public class MySignEdit extends BaseActivity
{
	String USER_LOGO_PATH;
	String	USER_LOGO_PATH_ORGAIN;
	ImageView imlogo;
	String logomd5;
	AppJsonNetComThread netComThread;
	private RelativeLayout rlNameEdit;
	TextView tvName;
	private RelativeLayout rlSexEdit;
	TextView tvSex;
	private RelativeLayout rlCardEdit;
	private TextView cardStatus;
	private RelativeLayout btnHosptial,btndevement,btntitle;
	private Button btnsubmit;
	String CAPTURE_IMAGE_TARGET_PATH = Config.APP_TEMP_DIR + "caputure_temp.jpg";// 图片路径
	CustomProgressDialog progDialog = null;// 进度条对话框
	String thumb = "_thumb.jpg";
	String oragin="_origin.jpg";
	private ImageView transport_style;
	private TextView btn_example,tvhospital,tvdepartmen,tvzhicheng;
	private Context mContext = null;
	private TextView tv_change_hospital,tv_change_view_tip,
	tv_change_car,tv_change_keshi,tv_change_name,tv_change_logo,tv_change_zhicheng,tv_change_sex;
    /**
     * Server-supplied keys of fields that must be updated, such as "real_name", "hospital" or
     * "header_icon"; each successful edit removes its key, and a non-empty list makes submit ask
     * for confirmation first.
     */
    private List<String> authList = new ArrayList<String>();
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题栏
		setContentView(R.layout.my_auth_ui);// 填写界面
		mContext=this;
		progDialog = new CustomProgressDialog(this);
		// userDetail is the payload that SubmitUpLoad posts, so it starts from the current profile
		// values and later edits overwrite individual fields.
		userDetail=new UserInfoDetail();
		userDetail.setToken(Config.APP_TOKEN);
		userDetail.setUser_id(Config.APP_USERID);
		userDetail.setUser_type(1);
		userDetail.setReal_name(Config.DOC_PERSON.real_name);
		userDetail.setSex(Config.DOC_PERSON.sex);
		tv_change_view_tip=(TextView)findViewById(R.id.tv_change_view_tip);
		tv_change_logo=(TextView)findViewById(R.id.tv_change_logo);
		tv_change_name=(TextView)findViewById(R.id.tv_change_name);
		tv_change_sex=(TextView)findViewById(R.id.tv_change_sex);
		tv_change_car=(TextView)findViewById(R.id.tv_change_car);
		tv_change_hospital=(TextView)findViewById(R.id.tv_change_hospital);
		tv_change_keshi=(TextView)findViewById(R.id.tv_change_keshi);
		tv_change_zhicheng=(TextView)findViewById(R.id.tv_change_zhicheng);
		//姓名
		rlNameEdit=(RelativeLayout)findViewById(R.id.rl_name_edit);
		tvName=(TextView)findViewById(R.id.auth_name);
		//gender
		rlSexEdit=(RelativeLayout)findViewById(R.id.rl_sex_edit);
		tvSex=(TextView)findViewById(R.id.auth_sex);
		//实名认证
		rlCardEdit=(RelativeLayout)findViewById(R.id.rl_my_list_card);
		cardStatus=(TextView)findViewById(R.id.iv_my_play_book);
		btnsubmit=(Button)findViewById(R.id.btnmy_submit);
		transport_style = (ImageView) findViewById(R.id.transport_style);
		tvName.setText(Config.DOC_PERSON.real_name);
		// Sex is stored as an int, where 1 shows as 男 and any other value as 女.
		tvSex.setText(Config.DOC_PERSON.sex == 1 ? "男" : "女");
		btn_example = (TextView)findViewById(R.id.btn_exmple);
		btn_example.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showPopupWindow(v);
				MySignEdit.this.transport_style.setVisibility(View.VISIBLE);
				
			}
		});
		imlogo = (ImageView) findViewById(R.id.my_auth_logo);
		// A relate_file string of three characters or fewer is not parsed, so filejson stays null
		// and initCardStatus then leaves the ID status label unchanged.
		if(Config.DOC_PERSON.relate_file!=null&&Config.DOC_PERSON.relate_file.length()>3)
			filejson=JSON.parseObject(Config.DOC_PERSON.relate_file, RelateFileJson.class);
		imlogo.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(MySignEdit.this, MyCommitHead.class);
				startActivityForResult(intent, 355); 
			}

		});
		// An auth_status of 1 shows the ID as already certified; for other values the label comes
		// from whether filejson lists any work_card entries.
		if (Config.DOC_PERSON.auth_status == 1)
		{
			cardStatus.setTextColor(getResources().getColor(R.color.gray));
			cardStatus.setText("已认证");
		}
		else { 
			initCardStatus();
		}
		rlCardEdit.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Request code 356 is handled in onActivityResult, which re-parses relate_file and
				// refreshes the ID status label.
				Intent intent = new Intent(MySignEdit.this, MyCommitCert.class);// 跳转到实名认证页面
				intent.putExtra("CARDTYPE",1);//证件类型参数
				startActivityForResult(intent, 356);
			}
		});
		// The avatar URL is loaded only when it is longer than three characters; otherwise the
		// layout's default image stays.
		if (Config.DOC_PERSON.logo != null && Config.DOC_PERSON.logo.length() > 3)
		{
			BitmapUtils bitmapUtils = BitmapHelp.getBitmapUtils();
			bitmapUtils.display(imlogo, Config.DOC_PERSON.logo);
		}
		rlNameEdit.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The name can only be edited while not certified; the dialog returns the new text
				// in the "edittext" extra under request code 1.
				if (Config.DOC_PERSON.auth_status != 1)
				{
					Intent intent = new Intent(MySignEdit.this, AlertDialog.class);
					intent.putExtra("cancel", true);
					intent.putExtra("titleIsCancel", false);
					intent.putExtra("editTextShow", true);
					intent.putExtra("title", "请输入姓名");
					intent.putExtra("editTextStr", tvName.getText());
					intent.putExtra("editTextlength", 8);
					startActivityForResult(intent, 1);
				}
			}
		});
		rlSexEdit.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (Config.DOC_PERSON.auth_status != 1)
				{
					android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
							MySignEdit.this);
					// Resetting to -1 means pressing OK without tapping an item changes nothing,
					// because the OK handler only acts when mSingleChoiceID is 0 or more.
					mSingleChoiceID = -1;
					// Maps stored sex to list index: sex 1 (男) preselects index 0, and sex 0
					// preselects index 1.
					int sexId=userDetail.getSex()==1?0:1;
					final String[] items = {"男", "女"};
					builder.setTitle("选择性别");
					builder.setSingleChoiceItems(items, sexId,
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int whichButton)
								{
									mSingleChoiceID = whichButton;
								}
							}).setPositiveButton("确定",
							new DialogInterface.OnClickListener()
							{
								public void onClick(
										DialogInterface dialog,
										int whichButton)
								{								
			                        if (mSingleChoiceID >=0)
									{
			                        	// Reverses the mapping: index 0 stores sex 1 and index 1
			                        	// stores sex 0, and choosing sex also clears the pending
			                        	// "sex" update flag.
			                        	userDetail.setSex(mSingleChoiceID==0?1:0);
										tvSex.setText(items[mSingleChoiceID]);
										if(authList.contains("sex")){ 
											authList.remove("sex");
											tv_change_sex.setVisibility(View.GONE);
										}
									}
								}
							}).create().show();

				}
			}
		});
		btnsubmit.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// While some required updates remain, a confirmation dialog is shown under request
				// code 2; a RESULT_OK from it still submits through SubmitUpLoad.
				if(authList!=null&&authList.size()>0)
				{
					Intent intent = new Intent(MySignEdit.this, AlertDialog.class);
					intent.putExtra("cancel", true);
					intent.putExtra("titleIsCancel", true);
					intent.putExtra("msg", "您有资料需要更新，是否继续修改后再提交？");
					intent.putExtra("CANCEL", "不，现在提交");
					intent.putExtra("OK", "继续修改");
					intent.putExtra("changeboolean",true);
					startActivityForResult(intent, 2);
				}
				else {
					SubmitUpLoad();
				}
				
			}
		});
		btnHosptial=(RelativeLayout)findViewById(R.id.rl_my_list_hospital);
		btndevement=(RelativeLayout)findViewById(R.id.rl_my_list_keshi);
		btntitle=(RelativeLayout)findViewById(R.id.rl_my_list_zhicheng);
		tvhospital=(TextView)findViewById(R.id.iv_my_hospital);
		tvdepartmen=(TextView)findViewById(R.id.iv_my_keshi);
		tvzhicheng=(TextView)findViewById(R.id.iv_my_zhicheng);
		tv_myauth_hospital=(TextView)findViewById(R.id.tv_myauth_hospital);
		// When hospital, title and department are all empty, only the hospital row stays visible,
		// with a prompt; onActivityResult shows the other two rows once any of these values is
		// set.
		if(CommonUtils.stringIsNullOrEmpty(Config.DOC_PERSON.hospital)&&CommonUtils.stringIsNullOrEmpty(Config.DOC_PERSON.title)&&CommonUtils.stringIsNullOrEmpty(Config.DOC_PERSON.department))
		{	
			btndevement.setVisibility(View.GONE);
			btntitle.setVisibility(View.GONE);
			tv_myauth_hospital.setText("填写医院科室信息");
		}
		else 
		{
			tvhospital.setText(Config.DOC_PERSON.hospital);
			tvdepartmen.setText(Config.DOC_PERSON.department);
			tvzhicheng.setText(Config.DOC_PERSON.title);
			
			// Prefilling keeps the existing hospital, department and title in the submitted
			// payload when the user does not touch them.
			userDetail.setHospital(Config.DOC_PERSON.hospital);
			userDetail.setDepartment(Config.DOC_PERSON.department);
			userDetail.setTitle(Config.DOC_PERSON.title);
		}
		
		btnHosptial.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {  
				// Each picker row starts the same list screen with a different "leave" extra, and
				// the screen returns under request code 201; GetDataAndView reads the returned
				// "leave" and "DP" extras to decide which fields to copy.
				Intent itad=new Intent(MySignEdit.this, com.selnono.yisheng.ui.userinfo.UserListInfo.class);
				itad.putExtra("stype",0);  
				itad.putExtra("leave",1);  
				startActivityForResult(itad, 201);
				
			}
		});
		btntitle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {  
				Intent itad=new Intent(MySignEdit.this, com.selnono.yisheng.ui.userinfo.UserListInfo.class);
				itad.putExtra("stype",0);  
				itad.putExtra("leave",6);   
				startActivityForResult(itad, 201);
				
			}
		});
		btndevement.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {  
				Intent itad3=new Intent(MySignEdit.this, com.selnono.yisheng.ui.userinfo.UserListInfo.class);
				itad3.putExtra("stype",0); 
				itad3.putExtra("leave",4);
				// DP marks a department-only pick, which GetDataAndView handles before checking
				// the leave level.
				itad3.putExtra("DP",true);
				startActivityForResult(itad3, 201);
				
			}
		});
		// Only token and user id are sent; the reply that fills authList is parsed in the
		// handler's what == 22 branch.
		BasePostBean authbean=new BasePostBean();
		authbean.setToken(Config.APP_TOKEN);
		authbean.setUser_id(Config.APP_USERID);
		PostMsg(authbean, 66, "正在获取...");
	}
	/**
	 * Submission requires two things: a logo that is neither empty nor equal to the fixed url, and
	 * an ID status label reading 已上传. Only initCardStatus sets that text, when work_card is
	 * non-empty.
	 */
	void SubmitUpLoad()
	{
		String url="http://resource.app.example/media/images/0/d/7/d/0d7d0eea76f262942ff2fa07d8518b85_thumb.jpg";
		// If Config.DOC_PERSON is null this condition is false, so the check falls through to the
		// ID status test.
		if(Config.DOC_PERSON!=null&&(CommonUtils.stringIsNullOrEmpty(Config.DOC_PERSON.logo)||url.equals(Config.DOC_PERSON.logo)))
		{ 
			CommonUtils.TostMessage(MySignEdit.this, "请先上传头像信息");
		}
		else if(!cardStatus.getText().equals("已上传")){
			CommonUtils.TostMessage(MySignEdit.this, "请先完善实名认证信息");
		}
		else
		{
			// Token and user id are set again so the payload carries the current Config values at
			// submit time.
			userDetail.setToken(Config.APP_TOKEN);
			userDetail.setUser_id(Config.APP_USERID); 
			PostMsg(userDetail, 5, "正在保存...");
		}
	}
	/**
	 * Serializes the payload with fastjson, starts a new network thread for the given command
	 * index and shows a progress dialog. The handler later reads the reply from netComThread,
	 * which holds the most recently started thread.
	 */
	private void PostMsg(Object uf,int CmdIndex,String tipString)
	{
		netComThread = new AppJsonNetComThread(handler);
		netComThread.setCmdIndex(CmdIndex);
		netComThread.SetJsonStr(JSON.toJSONString(uf));
		netComThread.start();
		progDialog.setMessage(tipString);
		progDialog.show();
	}
	/**
	 * Bound to the looper of the thread that constructs the activity, so the reply handling below
	 * can update views directly.
	 */
	Handler handler = new Handler(Looper.myLooper())
	{
		public void handleMessage(Message msg)
		{
			// Every reply, including failures, closes the progress dialog shown by PostMsg.
			progDialog.dismiss();
			if (msg.what == 0)
			{
				CommonUtils.TostMessage(MySignEdit.this, "操作失败 请检查网络连接");
			}
			else if (msg.what == 5){ 
				// errcode 0 means the save succeeded, and the local profile is then brought in
				// line with what was submitted.
				BaseError errModel = JSON.parseObject(netComThread.getRetnString(),BaseError.class);
				if (errModel.getErrcode() == 0){
					// Records a SUBMIT_AUTHINFO action with status 1 for this user in the local
					// database.
					DbActionRelateFile db_action=new DbActionRelateFile(MySignEdit.this);
					ActionRelateFileEntity actionEntity=new ActionRelateFileEntity();
					actionEntity.setAction_id(ActionRelateEnum.SUBMIT_AUTHINFO.getIndex());
					actionEntity.setAction_status(1);
					actionEntity.setUser_id(Config.APP_USERID);
				    db_action.InsertRetl(actionEntity);
					Config.DOC_PERSON.real_name = userDetail.getReal_name();
					Config.DOC_PERSON.sex = userDetail.getSex();
					// auth_status 0 marks the profile as awaiting review, which also makes name
					// and sex editable again.
					Config.DOC_PERSON.auth_status=0;//代审
					// Hospital, department and title are overwritten only with non-empty values,
					// so the earlier values survive when the user left them blank.
					if (!CommonUtils.stringIsNullOrEmpty(userDetail.getHospital())){ 
						Config.DOC_PERSON.hospital=userDetail.getHospital();
					}
					// sub_department takes priority over department: with department "Internal"
					// and sub_department "Cardiology", the profile stores "Cardiology".
					if (!CommonUtils.stringIsNullOrEmpty(userDetail.getSub_department())){
						Config.DOC_PERSON.department = userDetail.getSub_department();
					}
					else if(!CommonUtils.stringIsNullOrEmpty(userDetail.getDepartment()))
					{
						Config.DOC_PERSON.department = userDetail.getDepartment();
					}
					if(!CommonUtils.stringIsNullOrEmpty(userDetail.getTitle()))
					{
						Config.DOC_PERSON.title=userDetail.getTitle();
					} 
					// Persists the updated profile as JSON through the application object before
					// the activity closes.
					MDApplication.getInstance().setDocPersonString(JSON.toJSONString(Config.DOC_PERSON));	 
					CommonUtils.TostMessage(MySignEdit.this, "提交成功，请耐心等待");
					finish();
				}
				else {
					CommonUtils.TostMessage(MySignEdit.this, "保存失败:" + errModel.getErrmsg());
				}
			}
			else if (msg.what == 22)
			{
			     // Handles the list of fields needing update.
			     BaseError errModel = JSON.parseObject(netComThread.getRetnString(), BaseError.class);
			     if(errModel.getErrcode()==0)
			     {
			    	 // Responses of three characters or fewer are ignored, leaving authList empty.
			    	 if(errModel.getResponse()!=null&&errModel.getResponse().length()>3)
			    	 {
			    		 
			    		 // Replaces authList with the parsed array, and each recognised key then
			    		 // shows its marker. header_icon instead recolours and retitles the logo
			    		 // label.
			    		 authList= JSON.parseArray(errModel.getResponse(),String.class);
			    		 if(authList.size()>0)
			    			 tv_change_view_tip.setVisibility(View.VISIBLE); 
			    		 if(authList.contains("header_icon"))
			    			 {
			    			 tv_change_logo.setText("需要更新");
			    			 tv_change_logo.setTextColor(getResources().getColor(R.color.orange_yellow));
			    			 }  
			    		 if(authList.contains("real_name"))
			    			 tv_change_name.setVisibility(View.VISIBLE); 
			    		 if(authList.contains("auth"))
			    			 tv_change_car.setVisibility(View.VISIBLE); 
			    		 if(authList.contains("hospital"))
			    			 tv_change_hospital.setVisibility(View.VISIBLE); 
			    		 if(authList.contains("department"))
			    			 tv_change_keshi.setVisibility(View.VISIBLE); 
			    		 if(authList.contains("title"))
			    			 tv_change_zhicheng.setVisibility(View.VISIBLE); 
			    		 if(authList.contains("sex"))
			    			 tv_change_sex.setVisibility(View.VISIBLE); 
			    	 }
			    	
			     }
			     else if(errModel.getErrcode()==40005){
			    	 // errcode 40005 gets a fixed message; other non-zero codes show the server's
			    	 // errmsg.
			    	 CommonUtils.TostMessage(MySignEdit.this, "参数格式错误");
			     }
			     else {
			    	 CommonUtils.TostMessage(MySignEdit.this,errModel.getErrmsg());  
			     }
			}
		}
	};
	UserInfoDetail userDetail;
	String provinceName, cityName; 
	/**
	 * Index picked in the sex dialog, or -1 when nothing has been picked since the dialog opened.
	 */
	int mSingleChoiceID = -1;
	private TextView tv_myauth_hospital;
	RelateFileJson filejson;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    	// Cancelled or failed sub-screens are ignored, and the data Intent is read only in this
    	// branch.
    	if(resultCode==RESULT_OK)
    	  {
    		if(requestCode==1)
    		{   
    			String name=data.getStringExtra("edittext");
    			if(!CommonUtils.stringIsNullOrEmpty(name)){ 
    				userDetail.setReal_name(name);		
    				tvName.setText(name);
    				if(authList.contains("real_name")){
    					authList.remove("real_name");
    					tv_change_name.setVisibility(View.GONE);
    				}
    			}
    		}
    		else if(requestCode==2)
    		{ 
    			SubmitUpLoad();
    		} 
    		else if(requestCode==355)
    		{  
    			// The logo is reloaded from Config.DOC_PERSON.logo rather than from the result
    			// Intent, and the logo marker is hidden only if "header_icon" was pending.
    			BitmapUtils bitmapUtils = BitmapHelp.getBitmapUtils();
    			bitmapUtils.display(imlogo, Config.DOC_PERSON.logo);
    			if(authList.contains("header_icon")){ 
    				authList.remove("header_icon");
    				tv_change_logo.setVisibility(View.GONE);
    			}
    		}
    		else if(requestCode==356)
    		{
    			// relate_file is re-read from Config.DOC_PERSON so initCardStatus reflects the
    			// newly uploaded document.
    			filejson=JSON.parseObject(Config.DOC_PERSON.relate_file, RelateFileJson.class); 
    			if(authList.contains("auth")){
    				authList.remove("auth");
    				tv_change_car.setVisibility(View.GONE);
    			}
    			initCardStatus();
    		}
    		else if (requestCode==201)
    		{
    			// A missing "leave" extra yields -1, and in that case nothing is applied.
    			int lv = data.getIntExtra("leave", -1); 
				if (lv >= 0)
				{
					 GetDataAndView(data,lv);  
					// Once any of hospital, title or department is set, the department and title
					// rows appear and the hospital row's prompt becomes a plain label.
					if(!CommonUtils.stringIsNullOrEmpty(userDetail.getHospital())||!CommonUtils.stringIsNullOrEmpty(userDetail.getTitle())||!CommonUtils.stringIsNullOrEmpty(userDetail.getDepartment()))
					{
						btndevement.setVisibility(View.VISIBLE);
						btntitle.setVisibility(View.VISIBLE);
						tv_myauth_hospital.setText("医院");
					}
				}
    		}
    		 
    	 }
    }
    //初始化
	private void initCardStatus() {
		// With filejson null the label keeps whatever text it already had; otherwise any work_card
		// entry counts as uploaded.
		if(filejson!=null)
		{
				if (filejson.getWork_card() != null && filejson.getWork_card().size() >0) {
					cardStatus.setTextColor(getResources().getColor(R.color.gray));
					cardStatus.setText("已上传");
				} else {
					cardStatus.setTextColor(getResources().getColor(R.color.red));
					cardStatus.setText("未认证");
				}
		}
	}
	
	/**
	 * Shows the example ID card as a centred focusable popup. The transport_style view, made
	 * visible by the caller, acts as an overlay whose click dismisses the popup; dismissal hides
	 * it again.
	 */
	private void showPopupWindow(View view)
	{
		// 一个自定义的布局，作为显示的内容
		View contentView = LayoutInflater.from(mContext).inflate(
				R.layout.my_car_example, null);
		final PopupWindow popupWindow = new PopupWindow(contentView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);

		popupWindow.setTouchable(true);

		popupWindow.setTouchInterceptor(new OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Returning false lets the touch reach the popup, so tapping outside can still
				// dismiss it.
				return false;
				// 这里如果返回true的话，touch事件将被拦截
				// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
			}
		});
		// 如果不设置PopupWindow的背景，无论是点击外部区域还是Back键都无法dismiss弹框
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.flowlayout));
		// 设置好参数之后再show
		popupWindow.setAnimationStyle(R.style.AnimAlpha);
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
		popupWindow.setOnDismissListener(new OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				MySignEdit.this.transport_style.setVisibility(View.GONE);

			}
		});
		// The listener is replaced on each call, so a click always dismisses the newest popup.
		transport_style.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				popupWindow.dismiss();
			}
		});
	}
	/**
	 * Copies the picker's result into userDetail and the labels, and clears the matching
	 * pending-update keys. Which fields are read depends first on the DP flag and then on the
	 * leave level.
	 */
	void	GetDataAndView(Intent data,int lv){
		boolean dp=data.getBooleanExtra("DP", false);
		// A department-only pick takes precedence over any leave value and ignores results with an
		// empty department.
		if(dp)
		{
			if(!CommonUtils.stringIsNullOrEmpty(data.getStringExtra("department")))
			{
				userDetail.setDepartment(data.getStringExtra("department"));
				userDetail.setSub_department(data.getStringExtra("sub_department"));
				if(CommonUtils.stringIsNullOrEmpty(userDetail.getSub_department()))
					tvdepartmen.setText(userDetail.getDepartment());
				else {
					// When a sub-department is returned it replaces department, so both the label
					// and the submitted department show the finer choice.
					userDetail.setDepartment(userDetail.getSub_department());
					tvdepartmen.setText(userDetail.getDepartment());
				}
				if(authList.contains("department")){
					authList.remove("department");
					tv_change_keshi.setVisibility(View.GONE);
				}
			}
		}
		else if (lv == 1)
		{   
			// Level 1 carries the full selection: city, province, hospital, department,
			// sub_department and title, and it clears all three related update flags.
			userDetail.setCity(data.getStringExtra("cityname")); 
			userDetail.setProvince(data.getStringExtra("provincename"));
			
			provinceName = data.getStringExtra("provincename");
			cityName = data.getStringExtra("cityname"); 
			
			userDetail.setHospital(data.getStringExtra("hospital"));
			userDetail.setDepartment(data.getStringExtra("department")); 
			 userDetail.setSub_department(data.getStringExtra("sub_department"));
			userDetail.setTitle(data.getStringExtra("doc_title"));
			if(CommonUtils.stringIsNullOrEmpty(userDetail.getSub_department()))
				tvdepartmen.setText(userDetail.getDepartment());
			else {
				tvdepartmen.setText(userDetail.getSub_department());
			}
			tvhospital.setText(userDetail.getHospital());
			tvzhicheng.setText(userDetail.getTitle());
			if(authList.contains("hospital")){
				authList.remove("hospital");
				tv_change_hospital.setVisibility(View.GONE);
			} 
			if(authList.contains("department")){
				authList.remove("department");
				tv_change_keshi.setVisibility(View.GONE);
			} 
			if(authList.contains("title")){
				authList.remove("title");
				tv_change_zhicheng.setVisibility(View.GONE);
			} 
			
		}
		else if (lv == 2)
		{
			// Level 2 changes only the title.
			userDetail.setTitle(data.getStringExtra("doc_title"));
			tvzhicheng.setText(userDetail.getTitle());
			if(authList.contains("title")){
				authList.remove("title");
				tv_change_zhicheng.setVisibility(View.GONE);
			} 
		}
		else if (lv == 3)
		{   
			 // Level 3 sets location, hospital and department without touching sub_department or
			 // title.
			 userDetail.setCity(data.getStringExtra("cityname")); 
			 userDetail.setProvince(data.getStringExtra("provincename"));
			 
			 provinceName = data.getStringExtra("provincename");
			 cityName = data.getStringExtra("cityname");
			
			 userDetail.setHospital(data.getStringExtra("hospital"));
			 userDetail.setDepartment(data.getStringExtra("department")); 
			 tvhospital.setText(userDetail.getHospital());
			 tvdepartmen.setText(userDetail.getDepartment()); 
			 if(authList.contains("hospital")){
					authList.remove("hospital");
					tv_change_hospital.setVisibility(View.GONE);
				} 
				if(authList.contains("department")){
					authList.remove("department");
					tv_change_keshi.setVisibility(View.GONE);
				} 
		} 
		else if (lv == 4)//科室
		{   
			 // Level 4 sets location, hospital, department and sub_department; the label prefers
			 // sub_department, but the hospital update flag is left pending.
			 userDetail.setCity(data.getStringExtra("cityname"));
			 userDetail.setProvince(data.getStringExtra("provincename"));
			 
			 provinceName = data.getStringExtra("provincename");
			 cityName = data.getStringExtra("cityname");
			 
			 userDetail.setHospital(data.getStringExtra("hospital"));
			 userDetail.setDepartment(data.getStringExtra("department"));
			 userDetail.setSub_department(data.getStringExtra("sub_department"));
			 tvhospital.setText(userDetail.getHospital());
			 if(CommonUtils.stringIsNullOrEmpty(userDetail.getSub_department()))
				 tvdepartmen.setText(userDetail.getDepartment());
			 else 
				 tvdepartmen.setText(userDetail.getSub_department());
			 
			 if(authList.contains("department")){
					authList.remove("department");
					tv_change_keshi.setVisibility(View.GONE);
				} 
		} 
	}
}
