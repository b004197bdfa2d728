/*
 * Lets the user attach up to two work-card photos, view example popups and submit them for
 * authentication. onCreate seeds the base class's photoList and OldMd5List from the cached
 * profile's relate_file and binds the grid to photoList. The save button runs CertSubmit, which
 * hands photoList to the base-class upload. When no upload is pending, it passes the photo JSON
 * straight to onUpImageSuccess. onUpImageSuccess builds an "auth" UserInfoDetail and PostMsg sends
 * it on a background AppJsonNetComThread. The handler applies a successful reply to
 * Config.DOC_PERSON, persists it and finishes with RESULT_OK.
 */
package com.selnono.yisheng.ui.my.updateinfo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.MDApplication;
import com.selnono.yisheng.R;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.RelateFileJson;
import com.selnono.yisheng.net.bean.user.UserInfoDetail;
import com.selnono.yisheng.ui.BaseImageActivity;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.widget.ExpandGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * Function: 我要认证
 **/
public class MyCommitCert extends BaseImageActivity {
	private RelativeLayout addLayout;
	private ImageView addBtn;

	private ImageView workImage;
	private TextView workBtn;
	private LinearLayout certImage;
	private TextView certBtn;
	private ImageView transport_style;
	TextView tv_save;
	private ExpandGridView gridReferral;
	RelateFileJson filejson;
	private UserInfoDetail userDetail;
	AppJsonNetComThread netComThread;
	String thumb = "_thumb.jpg";
	String oragin = "_origin.jpg";
	private Context mContext = null;
	/** 当前认证资料 */
	List<String> wokeCards = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.commit_certificate);
		mContext = this;
		addLayout = (RelativeLayout) findViewById(R.id.image_btn_layout);
		addBtn = (ImageView) findViewById(R.id.imgbtn_commitcert);
		workImage = (ImageView) findViewById(R.id.work_card_imgbtn);
		workBtn = (TextView) findViewById(R.id.work_card_btn);
		certImage = (LinearLayout) findViewById(R.id.cert_card_imgbtn);
		certBtn = (TextView) findViewById(R.id.cert_card_btn);
		tv_save = (TextView) findViewById(R.id.commit_title_save);
		transport_style = (ImageView) findViewById(R.id.transport_style);
		workImage.setOnClickListener(itemListener);
		workBtn.setOnClickListener(itemListener);
		certImage.setOnClickListener(itemListener);
		certBtn.setOnClickListener(itemListener);
		tv_save.setOnClickListener(itemListener);
		addBtn.setOnClickListener(itemListener);
		// The length check skips values too short to hold data, such as "{}" (length 2), so
		// parsing runs only on a longer string.
		if (Config.DOC_PERSON.relate_file != null && Config.DOC_PERSON.relate_file.length() > 3) {
			filejson = JSON.parseObject(Config.DOC_PERSON.relate_file, RelateFileJson.class);
			if (filejson.getWork_card() != null && filejson.getWork_card().size() > 0) {
				// The same existing entries go into photoList, which backs the grid, and into the
				// base-class OldMd5List.
				photoList.addAll(filejson.getWork_card());
				OldMd5List.addAll(filejson.getWork_card());
			}
		}

		gridReferral = (ExpandGridView) findViewById(R.id.dt_gv_commitcert);
		// Both base-class counters are set to 2 before the GridAdapter is built over photoList.
		numPhoto = 2;
		maxPhoto = 2;
		gridImage = new GridAdapter(this, R.layout.grid2, photoList, 0);
		gridReferral.setAdapter(gridImage);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (filejson == null && Config.DOC_PERSON != null
			&& !CommonUtils.stringIsNullOrEmpty(Config.DOC_PERSON.relate_file)) {
			filejson = JSON.parseObject(Config.DOC_PERSON.relate_file, RelateFileJson.class);
		} else
			filejson = new RelateFileJson();
		// The add button shows only while photoList is empty; otherwise the grid shows. This is
		// re-checked on each resume, for example after returning from a picker.
		if (photoList.size() == 0) {
			addLayout.setVisibility(View.VISIBLE);
			gridReferral.setVisibility(View.GONE);
		} else {
			addLayout.setVisibility(View.GONE);
			gridReferral.setVisibility(View.VISIBLE);
		}

	}

	View.OnClickListener itemListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.commit_title_save:
					CertSubmit();
					break;
				case R.id.imgbtn_commitcert:
					PicSelectDialog();
					// Visibility is toggled right after the dialog opens, so it reflects photoList
					// at click time; onResume updates it again later.
					if (photoList.size() == 0) {
						addLayout.setVisibility(View.VISIBLE);
						gridReferral.setVisibility(View.GONE);
					} else {
						addLayout.setVisibility(View.GONE);
						gridReferral.setVisibility(View.VISIBLE);
					}
					break;
				case R.id.work_card_imgbtn:
					// markType 1 inflates the work-card example and 2 the certificate example;
					// transport_style is shown here and hidden by the popup's dismiss listener.
					showPopupWindow(workImage, 1);
					transport_style.setVisibility(View.VISIBLE);
					break;
				case R.id.work_card_btn:
					showPopupWindow(workBtn, 1);
					transport_style.setVisibility(View.VISIBLE);
					break;
				case R.id.cert_card_imgbtn:
					showPopupWindow(certImage, 2);
					transport_style.setVisibility(View.VISIBLE);
					break;
				case R.id.cert_card_btn:
					showPopupWindow(certBtn, 2);
					transport_style.setVisibility(View.VISIBLE);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * 认证提交
	 */
	void CertSubmit() {
		if (!CommonUtils.isNetWorkConnected(this)) {
			CommonUtils.TostMessage(this, "当前网络不可用  请检查网络连接");
		} else {
			// Called from a click handler, which already runs on the UI thread, so runOnUiThread
			// executes the Runnable immediately.
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// param is the base-class key under which the photo list is reported.
					param = "work_card";
					// 上传服务器图片
					if (photoList.size() > 0) {
						UpdateLoadRelateFile(photoList, "work_card");
						// When UPLOADFILECOUNT is nonzero after the call, only the progress
						// message is set here.
						if (UPLOADFILECOUNT != 0)
							progDialog.setMessage("资料提交中 请等待");
						else {
							// Nothing to upload, so the JSON is built locally. For example,
							// photoList ["a","b"] gives {"work_card":["a","b"]}.
							JSONObject imageObject = new JSONObject();
							imageObject.put(param, photoList);
							onUpImageSuccess(imageObject.toJSONString());
						}
					} else {
						// An empty list sends no request and only shows a toast.
						CommonUtils.TostMessage(MyCommitCert.this, "请提交认证资料");
					}

				}
			});
		}
	}

	@Override
	protected void onUpImageSuccess(String relatefile) {
		super.onUpImageSuccess(relatefile);
		// A fresh request object replaces any earlier one. The handler later reads relate_file
		// back from this field.
		userDetail = new UserInfoDetail();
		userDetail.setToken(Config.APP_TOKEN);
		userDetail.setUser_id(Config.APP_USERID);
		userDetail.setRelate_file(relatefile);
		userDetail.setModify_type("auth");
		PostMsg(userDetail);
	}

	/**
	 * The Handler is created during field initialization on the activity's thread, so replies from
	 * netComThread are handled on that thread.
	 */
	Handler handler = new Handler(Looper.myLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The progress dialog is dismissed for every message, whatever its code.
			if (progDialog != null)
				progDialog.dismiss();
			String returuString = netComThread.getRetnString();
			// Only code 5 is handled, the same index PostMsg sets on the thread.
			switch (msg.what) {
				case 5:
					BaseError error = JSON.parseObject(returuString, BaseError.class);
					// On errcode 0, the locally cached profile takes the relate_file that was sent
					// and is saved through the application. Otherwise the server's errmsg is shown
					// and the screen stays open.
					if (error.getErrcode() == 0 && Config.DOC_PERSON != null) {
						Config.DOC_PERSON.relate_file = userDetail.getRelate_file();
						MDApplication.getInstance().setDocPersonString(JSON.toJSONString(Config.DOC_PERSON));
						setResult(Activity.RESULT_OK);
						finish();
					} else
						CommonUtils.TostMessage(MDApplication.getInstance().getApplicationContext(), error.getErrmsg());
					break;
			}

		}
	};

	/**
	 * 提交认证
	 */
	private void PostMsg(UserInfoDetail userDetail) {
		// A new thread is created for each submit, and the field is replaced so the handler reads
		// the latest one's reply.
		netComThread = new AppJsonNetComThread(handler);
		netComThread.setCmdIndex(5);
		netComThread.SetJsonStr(JSON.toJSONString(userDetail));
		netComThread.start();
	}

	/** 展开填写个人认证资料示例弹出窗口 */
	private void showPopupWindow(View view, int markType) {
		View contentView;
		if (markType == 1) {
			contentView = LayoutInflater.from(mContext).inflate(R.layout.commit_certificate_work_eg, null);
		} else {
			contentView = LayoutInflater.from(mContext).inflate(R.layout.commit_certificate_cert_eg, null);
		}
		// The final true makes the popup focusable, so Back and outside touches reach it.
		final PopupWindow popupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			// 这里如果返回true的话，touch事件将被拦截
			// 拦截后 PoppweWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
			}
		});
		// 如果不设置PopupWindow的背景，无论是点击外部区域还是Back键都无法dismiss弹框
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.flowlayout));
		popupWindow.setAnimationStyle(R.style.AnimAlpha);
		// The popup is centred over the whole window; the anchor view only supplies the window
		// token.
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				transport_style.setVisibility(View.GONE);
			}
		});
		// This listener is rebound on each call, so tapping transport_style dismisses the most
		// recently shown popup.
		transport_style.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

	}

}
