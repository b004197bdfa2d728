/*
 * Shows one follow-up client as a two-page screen and lets the doctor remove that client. onCreate
 * looks the client up by the int extra "ID" and closes at once if there is no record or its status
 * is 2. Otherwise it sizes the sliding cursor and then builds the pager, with the profile fragment
 * on page 0 and the consult fragment on page 1. The tab buttons and MyOnPageChangeListener keep
 * the pager, the tab colours and the cursor in step, and currFragment records the selected page
 * for refresh(). Removal runs through two activity results: request 11 opens a confirmation
 * dialog, and request 12 posts a remove-member request whose success updates local state and
 * finishes the screen.
 */
package com.selnono.yisheng.ui.client;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.LogUtil;
import com.selnono.yisheng.MDApplication;
import com.selnono.yisheng.R;
import com.selnono.yisheng.adapter.DocPagerAdapter;
import com.selnono.yisheng.db.DocGroup;
import com.selnono.yisheng.domain.ClientPerson;
import com.selnono.yisheng.domain.MDGroups;
import com.selnono.yisheng.enums.GroupOperatorEnum;
import com.selnono.yisheng.net.AppJsonCmdTransfer;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.group.GroupBean;
import com.selnono.yisheng.ui.chat.AlertDialog;
import com.selnono.yisheng.ui.fragment.clientfragment.ClientConsultFragment;
import com.selnono.yisheng.ui.fragment.clientfragment.ClientPerviewFragment;
import com.selnono.yisheng.utils.CommonUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.entity.StringEntity;

public class ClientPerview extends FragmentActivity implements View.OnClickListener {
	private ViewPager mPager;//页卡内容
	private ArrayList<Fragment> fragmentList;
	/**
	 * Left margin that centres the blue-line bitmap inside the first half of the screen; it is set
	 * in InitImageView and read when the page listener is created.
	 */
	private int offset = 0;// 动画图片偏移量
	/**
	 * Index of the last page reported by onPageSelected; refresh() acts only while it is 1.
	 */
	private int currFragment = 0;// 当前页卡编号
	private int bmpW;// 动画图片宽度
	private ImageView cursor;// 动画图片

	private int clientid=0;
	private ClientPerviewFragment clientFragment;
	private ClientConsultFragment msgfragment;
	protected DocGroup docgroup;
	DocPagerAdapter pagerAdapter;
	private TextView moreOperation;//更多自操作按钮

	private TextView clientChat;// 随访信息
	private TextView clientPerview;// 随访自己相关
	/**
	 * Group record for this client, looked up with type 1; clientperson and the confirmation text
	 * both come from it.
	 */
	private MDGroups mdinfo=null;
	private ClientPerson clientperson;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_clientinfo);
		// The caller must supply the client id as an int extra "ID"; Bundle.getInt yields 0 when
		// the key is absent.
		clientid=getIntent().getExtras().getInt("ID");
		mdinfo=MDApplication.getInstance().getPersonInfo(clientid, 1);
		// Status 2 is also the value this screen passes to UpdateFirendState after a successful
		// removal.
		if(mdinfo==null||mdinfo.status==2){
			CommonUtils.TostMessage(ClientPerview.this, "对方不在您随访列表，请重新添加");
			// Returning here keeps InitImageView and InitViewPager from running on a finishing
			// activity, so clientperson stays null.
			finish();
			return;
		}
		clientperson=mdinfo.clientPersion;
		InitImageView();
		InitViewPager();

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/** 初始化页卡 */
	private void InitViewPager() {
		findViewById(R.id.fragment_client_chat_btn).setOnClickListener(this);
		findViewById(R.id.fragment_client_info_btn).setOnClickListener(this);
		clientChat = (TextView) findViewById(R.id.fragment_client_chat_txt);
		clientPerview = (TextView) findViewById(R.id.fragment_client_info_txt);
		mPager = (ViewPager) findViewById(R.id.vPager);
		fragmentList = new ArrayList<Fragment>();
		clientFragment = new ClientPerviewFragment();
		msgfragment = new ClientConsultFragment();
		// The order of adding sets the page indices: profile is 0 and consult is 1, which onClick
		// and onPageSelected both rely on.
		fragmentList.add(clientFragment);
		fragmentList.add(msgfragment);
		pagerAdapter = new DocPagerAdapter(getSupportFragmentManager(),
				fragmentList, mPager);
		// The listener reads offset and bmpW in its field initializer, so InitImageView has to run
		// before this line.
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		
		
		moreOperation = (TextView) findViewById(R.id.tv_more_operation);
		moreOperation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ClientPerview.this, ClientPerview_MoreAction.class);
				// Request code 11 is handled in onActivityResult, and only a RESULT_OK reply goes
				// on to the confirmation step.
				startActivityForResult(intent, 11);
			}
		});
	}

	/**
	 * 重置颜色
	 */
	@Override
	public void onClick(View v) {
		// The tab colours are set here directly as well as in onPageSelected, so the highlight is
		// right even before the page change is reported.
		if (v.getId() == R.id.fragment_client_chat_btn) {// 咨询
			mPager.setCurrentItem(1);
			clientChat.setTextColor(getResources().getColor(
					R.color.login_top_blue_press));
			clientPerview.setTextColor(getResources()
					.getColor(R.color.black));
		} else if (v.getId() == R.id.fragment_client_info_btn) {// 資料
			mPager.setCurrentItem(0);
			clientChat.setTextColor(getResources().getColor(
					R.color.black));
			clientPerview.setTextColor(getResources().getColor(
					R.color.login_top_blue_press));
		}
	}

	/**
	 * Forwards a refresh only when the consult page is the one shown; on the profile page it does
	 * nothing.
	 */
	public void refresh() {
		if (currFragment == 1) {
			msgfragment.onRefresh();
		}
	}

	private void InitImageView() {
		cursor = (ImageView) findViewById(R.id.cursor_client);
		ViewGroup.LayoutParams params = cursor.getLayoutParams();
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		// The cursor view is set to 5 px high and half the screen wide, one half for each tab.
		params.height = 5;
		params.width = width / 2;
		cursor.setLayoutParams(params);

		// The bitmap is decoded only to measure its width for the offset arithmetic.
		bmpW = BitmapFactory.decodeResource(getResources(),
				R.drawable.fragment_blue_line).getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// Example: on a 1080 px wide screen with a 300 px bitmap, offset = (540 - 300) / 2 = 120.
		offset = (screenW / 2 - bmpW) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);
	}

	/** 页卡切换监听 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Distance the cursor travels between the two tabs; with the numbers above it is 120 * 2 +
		 * 300 = 540, half the screen. It is fixed when the listener is constructed.
		 */
		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			currFragment = arg0;
			Animation animation = null;
			switch (arg0) {
			case 0:
				// Each animation starts from a fixed origin, and setFillAfter keeps the cursor at
				// the end point, so the cursor position holds only while moves alternate between
				// the two pages.
				animation = new TranslateAnimation(one, 0, 0, 0);
				clientPerview.setTextColor(getResources().getColor(
						R.color.login_top_blue_press));
				clientChat.setTextColor(getResources()
						.getColor(R.color.black));
				break;
			case 1:
				animation = new TranslateAnimation(0, one, 0, 0);
				clientPerview.setTextColor(getResources().getColor(
						R.color.black));
				clientChat.setTextColor(getResources()
						.getColor(R.color.login_top_blue_press));
				break;
			}
			animation.setFillAfter(true);
			animation.setDuration(300);
			cursor.startAnimation(animation);
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled reply from either the more-actions screen or the dialog ends the flow with
		// no request.
		if (resultCode==RESULT_OK) {
			switch (requestCode) {
			case 11:
				// The confirmation dialog shows the client's real name, and its answer comes back
				// as request 12.
				Intent intent=new Intent(ClientPerview.this, AlertDialog.class);
				intent.putExtra("cancel", true);
				intent.putExtra("titleIsCancel", true);
				intent.putExtra("msg", "确定删除随访患者:"+mdinfo.clientPersion.real_name);
				startActivityForResult(intent, 12);
				break;
			case 12:
				// When offline, only a toast is shown and nothing is sent.
				if ((!CommonUtils.isNetWorkConnected(this))) {
					CommonUtils.TostMessage(this, "请求服务器失败 请检查网络连接");
				} else {
					GroupBean gpBean = new GroupBean();
					gpBean.setToken(Config.APP_TOKEN);
					gpBean.setAction_id(GroupOperatorEnum.GROUP_ACTION_CODE_REMOVE_MEMBER.getIndex());
					gpBean.setOwner_id(Config.APP_USERID);
					// Type 1 selects the follow-up group, the same type used to look up mdinfo in
					// onCreate.
					gpBean.setType_id(1);// 随访组
					gpBean.setFriend_id(clientperson.user_id);
					PostGroupJson(gpBean, 1);
				}
				break;
			default:
				break;
			}
		}		
	}
	/**
	 * Serialises the bean with fastjson, escapes it through getEscString and POSTs it to endpoint
	 * 10. The response is unescaped and parsed as BaseError, where errcode 0 means success. The
	 * local group table, the user-list flag and the finish step run only when typeid is 1. Both
	 * callbacks dismiss the progress dialog.
	 */
	void PostGroupJson(GroupBean gpBean, final int typeid) {
		final ProgressDialog	pDialog = new ProgressDialog(this);
		pDialog.setMessage("正在删除...");
		RequestParams params = new RequestParams();
		try {
			StringEntity entitys = new StringEntity(
					CommonUtils.getEscString(JSON.toJSONString(gpBean)));
			params.setBodyEntity(entitys);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				AppJsonCmdTransfer.getWebSite(10),
				params, true,new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						pDialog.dismiss();
						CommonUtils.TostMessage(ClientPerview.this, arg1);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						pDialog.dismiss();
						LogUtil.i("addgroup", arg0.result);
						// getEscDecString undoes the escaping applied to the request body before
						// the JSON is parsed.
						BaseError basecode = JSON.parseObject(
								CommonUtils.getEscDecString(arg0.result),
								BaseError.class);
						if (basecode.getErrcode() == 0) {
							String userid = "";
							if (typeid == 1) {
								try {
									// The chat-side id is the user id with the "pat_" prefix, for
									// example user 42 becomes "pat_42".
									userid = "pat_" + clientperson.user_id;
								} catch (IndexOutOfBoundsException e) {
									return;
								}
								if (docgroup == null)
									docgroup = new DocGroup(ClientPerview.this);
								// Writes state 2 for this friend in group type 1, the same status
								// that onCreate treats as not in the list.
								docgroup.UpdateFirendState(
										clientperson.user_id, 1, 2);
								CommonUtils.GetUpdateFormHuanxinID(userid, 2);
								// Config.UserListChange tells other screens that the client list
								// changed, and RESULT_OK tells the caller that the removal
								// succeeded.
								Config.UserListChange = true;
								setResult(RESULT_OK);
								finish();
							}
						} else
							CommonUtils.TostMessage(ClientPerview.this, arg0.result);
					}
				});
		// The dialog is shown after send() is called, and both callbacks dismiss it.
		pDialog.show();

	}
	public void TitleGoBack(View view) {
		this.onBackPressed();
	}

}
