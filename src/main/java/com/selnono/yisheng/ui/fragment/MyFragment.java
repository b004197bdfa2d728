/*
 * Runs the "my" tab for the signed-in doctor: a profile header, entries for income, evaluations,
 * settings and help, and a plus icon that opens a popup menu. The view is inflated once and
 * reused. onActivityCreated looks up views through the host activity and wires their clicks. Each
 * onResume calls refresh to fill text from Config.DOC_PERSON, then sets the verification tag and
 * picks which of two header rows to show. Settings and the unverified-doctor dialog are started
 * for a result, and onActivityResult turns those results into a logout or a jump to signature
 * editing.
 */
package com.selnono.yisheng.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.Constant;
import com.selnono.yisheng.MDApplication;
import com.selnono.yisheng.MainActivity;
import com.selnono.yisheng.R;
import com.selnono.yisheng.adapter.my.my_list_adapter;
import com.selnono.yisheng.ui.WelcomeActivity;
import com.selnono.yisheng.ui.chat.AlertDialog;
import com.selnono.yisheng.ui.contact.AddContactActivity;
import com.selnono.yisheng.ui.my.MyEvaluateGrade;
import com.selnono.yisheng.ui.my.MyHelpCenterWebView;
import com.selnono.yisheng.ui.my.MyQrcode;
import com.selnono.yisheng.ui.my.MyViewActivity;
import com.selnono.yisheng.ui.my.changetel.CTLoginOut;
import com.selnono.yisheng.ui.my.invitedoc.NoteInviteTonghang;
import com.selnono.yisheng.ui.my.setting.MySetting;
import com.selnono.yisheng.ui.my.updateinfo.MySignEdit;
import com.selnono.yisheng.ui.online.income.MyCount;
import com.selnono.yisheng.ui.online.inveteclient.NoteInviteClient;
import com.selnono.yisheng.utils.BitmapHelp;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.utils.PreferenceUtils;

/**
 * 我的界面，显示个人信息
 */
public class MyFragment extends Fragment {

	/**
	 * Cached root view, so every onCreateView after the first returns the same inflated layout
	 * instead of inflating again.
	 */
	private View rootView ;

	String mspackname = "com.android.mms";
	RelativeLayout myNews ;
	// 显示认证的界面
	private RelativeLayout myNews_auth ;

	private TextView name_auth ;
	private ImageView avatar_auth ;
	private TextView status_tag ;
	private TextView auth_system ;
	
	private TextView name ;
	private TextView hospotia ;
	private TextView department ;
	private TextView title ;
	private ImageView avatar ;
	ImageView myV;
	
	my_list_adapter adapter ;
	// 评价的条数
	private int EVALUATE_GRADE_SIZE = 0;
	/**
	 * Badge that shows the stored evaluation count; refresh sets its text and visibility.
	 */
	private TextView gradeNum;
	
	
	private ImageView addAction ;
	/**
	 * Rebuilt on every showPopupWindow call; itemsOnClick dismisses it, so that listener must only
	 * fire from items inside a popup that is showing.
	 */
	private PopupWindow popupWindow;

	private LinearLayout add_myacode;
	private LinearLayout invite_doc;
	private LinearLayout add_clientlin;
	private LinearLayout add_scan_code;

	/**
	 * Shared handler for the four popup items; it closes the popup first, then opens the screen
	 * for the tapped item.
	 */
	private OnClickListener itemsOnClick = new OnClickListener(){

		@Override
		public void onClick(View v) {
			popupWindow.dismiss();
			switch (v.getId()) {
			case R.id.ct_add_myacode:
				// 我的二维码
							Intent itlogin = new Intent(getActivity(), MyQrcode.class);
							startActivity(itlogin);
				break;
			case R.id.ct_invite_doc: {
				// 邀请同行
						Intent itadd = new Intent(getActivity(), NoteInviteTonghang.class);
						startActivity(itadd);
				break;
			}
			case R.id.ct_add_clientlin:
				// 邀请客户
					Intent intent = new Intent(getActivity(), NoteInviteClient.class);
					startActivity(intent);
				
				break;
			case R.id.ct_add_scan_code:
				// 扫描二维码
				if(Config.DOC_PERSON != null && Config.DOC_PERSON.auth_status == 1){
					Intent itadd = new Intent(getActivity(),  AddContactActivity.class);
					itadd.putExtra("typeid", 3);
					startActivity(itadd);
				}else{
					Intent itadd = new Intent(getActivity(),  AlertDialog.class);
					itadd.putExtra("cancel", true);
					itadd.putExtra("titleIsCancel", true);
					itadd.putExtra("msg", "您是未认证医生，请进行实名医师认证");
					startActivityForResult(itadd,123);
				}
				
				break;

			default:
				break;
			}
		}
	};
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate only once; later calls reuse rootView, which keeps its old view state.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frament_my, container, false);
		}
		// 因为共用一个Fragment视图，所以当前这个视图已被加载到Activity中，必须先清除后再加入Activity
		ViewGroup parent = (ViewGroup) rootView.getParent();
		// The cached view may still be attached to its previous parent, and adding a view that has
		// a parent throws, so it is detached here.
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// 显示认证的界面
		//===================authmyView==================================================
		myNews_auth = (RelativeLayout) getActivity().findViewById(R.id.rt_row_my_auth);
		// These lookups go through the activity rather than rootView; they work because the
		// fragment view is already attached to the activity by this point.
		name_auth = (TextView) getActivity().findViewById(R.id.frament_my_name_auth);
		avatar_auth = (ImageView) getActivity().findViewById(R.id.frament_my_avatar_auth);
		status_tag = (TextView) getActivity().findViewById(R.id.my_status_tag);
		auth_system = (TextView) getActivity().findViewById(R.id.frament_my_auth_system);
		// 正常获取到的界面==============
	      //===================myView==================================================
		myNews = (RelativeLayout) getActivity().findViewById(R.id.rt_row_my);
		name = (TextView) getActivity().findViewById(R.id.frament_my_name);
		avatar = (ImageView) getActivity().findViewById(R.id.frament_my_avatar);
		hospotia = (TextView) getActivity().findViewById(R.id.frament_my__hos);
		department = (TextView) getActivity().findViewById(R.id.frament_my_department);
		title = (TextView) getActivity().findViewById(R.id.frament_my_title);
		myV = (ImageView)getActivity().findViewById(R.id.my_mainview_v);
		
		// Opens signature editing from the unverified header; onResume turns this row's
		// clickability off while verification is pending (status 0).
		myNews_auth.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent itgo = new Intent(getActivity(),MySignEdit.class);
				startActivity(itgo);
			}
		});
		
		// 个人医生动态
		myNews.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
					Intent itgo = new Intent(getActivity(), MyViewActivity.class);
					startActivity(itgo);
			}
		});
		
		// 收益
		RelativeLayout myincome = (RelativeLayout) getActivity().findViewById(R.id.rl_my_income);
		myincome.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
					Intent intent = new Intent(getActivity(), MyCount.class);
					startActivity(intent);
			}
		});
		
		// 评价
		RelativeLayout gradeLayout = (RelativeLayout) getActivity().findViewById(R.id.layout_grade_evaluate);
		 gradeNum = (TextView) getActivity().findViewById(R.id.grade_evaluate_num);
		gradeLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent itgo = new Intent(getActivity(), MyEvaluateGrade.class);
				startActivity(itgo);
			}
		});
		
		// 设置
		RelativeLayout setting = (RelativeLayout) getActivity().findViewById(R.id.rl_my_setting);
		setting.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Request 110 is handled in onActivityResult as a logout when the settings screen
				// returns RESULT_OK.
				Intent itgo = new Intent((MainActivity) getActivity(), MySetting.class);
				startActivityForResult(itgo, 110);
			}
		});
		
		// 帮助中心
		RelativeLayout mySuggest = (RelativeLayout) getActivity().findViewById(R.id.rl_my_suggest);
		mySuggest.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent itgo = new Intent(getActivity(), MyHelpCenterWebView.class);
				startActivity(itgo);
			}
		});
		
		// 弹出操作的pop框
           // 加号的imgeView
				addAction = (ImageView) rootView.findViewById(R.id.add_more_action_img);
				// Unlike the lookups above, the plus icon is found through rootView; tapping it
				// shows the popup anchored under the icon.
				addAction.setOnClickListener(new View.OnClickListener(){
					
					@Override
					public void onClick(View v) {
							
							
							   showPopupWindow(v);
						
					}
				});
	}
	// 对于是否认证的情况
	public void refresh(){
		// With no profile loaded, nothing is filled in and the views keep whatever they showed
		// before.
		if(Config.DOC_PERSON == null){
			return;
		}
		name_auth.setText(Config.DOC_PERSON.real_name);
		
		name.setText(Config.DOC_PERSON.real_name);
		hospotia.setText(Config.DOC_PERSON.hospital);
		department.setText(Config.DOC_PERSON.department);
		title.setText(Config.DOC_PERSON.title);
			BitmapUtils bitmapUtils = BitmapHelp.getBitmapUtils();
			// The avatar is only loaded when a logo URL is present, so an empty logo leaves the
			// previous image in place.
			if(!CommonUtils.stringIsNullOrEmpty(Config.DOC_PERSON.logo)){
				bitmapUtils.display(avatar, Config.DOC_PERSON.logo);
				bitmapUtils.display(avatar_auth, Config.DOC_PERSON.logo);
			}
				// 获取评价的条数
				EVALUATE_GRADE_SIZE = PreferenceUtils.getInstance(getActivity()).getEvaluateSize();
				// A stored count of 5 shows "5"; 0 or less hides the badge with INVISIBLE, so it
				// still takes up its layout space.
				if(EVALUATE_GRADE_SIZE > 0){
					gradeNum.setText(new StringBuilder(String.valueOf(EVALUATE_GRADE_SIZE)).toString());
					gradeNum.setVisibility(View.VISIBLE);
				}else{
					gradeNum.setVisibility(View.INVISIBLE);
				}
	}
	@Override
	public void onResume() {
		super.onResume();
		// refresh runs before the status logic below so that the names and avatar are already set
		// when a header row becomes visible.
		refresh();
		if(Config.DOC_PERSON != null){
			 // 认证中 1 成功,2失败
			  if(Config.DOC_PERSON.auth_status == 0){
				  // Status 0, pending: gray tag.
				  status_tag.setText("认证中");
				  status_tag.setBackgroundResource(R.drawable.flowlayout_gray);
				  status_tag.setTextColor(getResources().getColor(R.color.gray_txt));
			  }else if(Config.DOC_PERSON.auth_status == 2){
				  // Status 2, rejected: red tag.
				  status_tag.setText("认证不通过");
				  status_tag.setBackgroundResource(R.drawable.flowlayout_red);
				  status_tag.setTextColor(getResources().getColor(R.color.orange_yellow));
			  }else if(Config.DOC_PERSON.auth_status == 3){
				  // Status 3, not yet submitted: blue tag prompting verification.
				  status_tag.setText("去实名认证");
				  status_tag.setBackgroundResource(R.drawable.flowlayout_blue);
				  status_tag.setTextColor(getResources().getColor(R.color.login_top_blue));
			  }else if(Config.DOC_PERSON.auth_status == 4){
				  // Status 4, profile changed: red tag asking for an update. Status 1 sets no tag
				  // because that header is hidden.
				  status_tag.setText("资料需要更新");
				  status_tag.setBackgroundResource(R.drawable.flowlayout_red);
				  status_tag.setTextColor(getResources().getColor(R.color.orange_yellow));
			  }
			  //认证状态：0为正在认证，1为认证通过，2为认证失败，3为待认证，4表示信息有变，需要更新
			 if(Config.DOC_PERSON != null && Config.DOC_PERSON.auth_status == 1){
					// Verified doctors see the normal header row, and the verification header is
					// removed from the layout.
					myNews.setVisibility(View.VISIBLE);
					myNews_auth.setVisibility(View.GONE);
			 }else{
					// While a review is pending (status 0), tapping the header does nothing; every
					// other unverified status lets the doctor open signature editing.
					if(Config.DOC_PERSON.auth_status == 0){
						// 认证状态
						myNews_auth.setClickable(false);
					}else{
						myNews_auth.setClickable(true);
					}
					myNews.setVisibility(View.GONE);
					myNews_auth.setVisibility(View.VISIBLE);
			 }
			// 设置不同的认证文字
			 if(Constant.SystemDocAuthor != null){
				 // The server-supplied verification wording takes priority; the fixed text is only
				 // a fallback when none was loaded.
				 auth_system.setText(Constant.SystemDocAuthor.getWords());
			 }else{
				 auth_system.setText("认证通过后可开通使用全部功能");
			 }
		}
	
	}

	@Override
	public void onDestroy() {
		
		super.onDestroy();
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored for both request codes.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 110){
				//退出登录
				MDApplication.getInstance().logout();
				// Without a result Intent, the flag stays false and the normal welcome screen is
				// used.
				boolean isChangeTel = false;
				if(data != null){
					isChangeTel = data.getBooleanExtra("ChangeTel", false);
				}
				Intent itlogin;
				if(isChangeTel){
					// When settings reports a phone-number change, the flow goes to the
					// change-phone logout screen instead of the welcome screen.
					itlogin = new Intent(getActivity(), CTLoginOut.class);
				}else{
				itlogin = new Intent(getActivity(), WelcomeActivity.class);
				}
				startActivity(itlogin);
				// Finishing the host activity after logout keeps the back button from returning to
				// the signed-in screens.
				getActivity().finish();
			}else if(requestCode == 123){
				// Reached when the doctor confirms the unverified-doctor dialog, whether it came
				// from the scan item or from toSignEdit.
				Intent intent = new Intent(getActivity(), MySignEdit.class);
				startActivity(intent);
				
			}
			
		}
	}
	
	/**
	 * Shows the same verification prompt as the scan item; because it uses this fragment's
	 * startActivityForResult, confirming it lands in onActivityResult with request 123.
	 */
	public void toSignEdit(){
		Intent intent = new Intent(getActivity(),  AlertDialog.class);
		intent.putExtra("cancel", true);
		intent.putExtra("titleIsCancel", true);
		intent.putExtra("msg", "您是未认证医生，请进行实名医师认证");
		startActivityForResult(intent,123);
	}
	
	private void showPopupWindow(View view) {  
	          
	        // Inflated without a parent, so the item layouts are sized by the PopupWindow created
	        // below.
	        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.contact_topadd_view, null);
	        
	               // The item views are kept in fields, but they are replaced each time the popup
	               // is built.
	               add_myacode = (LinearLayout) contentView.findViewById(R.id.ct_add_myacode);
	               invite_doc = (LinearLayout) contentView.findViewById(R.id.ct_invite_doc);
	               add_clientlin = (LinearLayout) contentView.findViewById(R.id.ct_add_clientlin);
	               add_scan_code = (LinearLayout) contentView.findViewById(R.id.ct_add_scan_code);
	        
	               // 添加事件
	               add_myacode.setOnClickListener(itemsOnClick);
	               invite_doc.setOnClickListener(itemsOnClick);
	               add_clientlin.setOnClickListener(itemsOnClick);
	               add_scan_code.setOnClickListener(itemsOnClick);
	        
	        // The final true makes the popup focusable, so it takes key events such as back while
	        // it is shown.
	        popupWindow = new PopupWindow(contentView,  
	                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);  
	      
	        popupWindow.setTouchable(true);  
	      
	        // Returning false never consumes a touch, so taps still reach the popup items.
	        popupWindow.setTouchInterceptor(new OnTouchListener() {  
	            @Override  
	            public boolean onTouch(View v, MotionEvent event) {  
	                return false;  
	            }  
	        });  
	      
	        // A value of zero is a fully transparent color; setting any background drawable lets
	        // taps outside the popup and the back key dismiss it on older platform versions.
	        ColorDrawable dw = new ColorDrawable(0x00000);  
	      
	        popupWindow.setBackgroundDrawable(dw);  
	      
	        // Anchored under the view that was tapped, which is the plus icon.
	        popupWindow.showAsDropDown(view);
	        
	    }  
	
}
