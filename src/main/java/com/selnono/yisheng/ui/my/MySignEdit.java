/*
 * Shows and edits the doctor's verification data: name, avatar and the state of uploaded
 * credential files, all read from the shared Config.DOC_PERSON. Avatar and credential edits happen
 * in other activities opened for result with request codes 355 and 356. onActivityResult then
 * refreshes the avatar image, or reparses relate_file and updates the credential label. A name
 * typed in the dialog lives only in userDetail until the submit button posts it through PostMsg.
 * When the reply's error code is 0, the handler records a submit action in the local database,
 * copies the name into Config.DOC_PERSON, stores it and finishes with RESULT_OK.
 */
package com.selnono.yisheng.ui.my;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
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
import com.selnono.yisheng.net.bean.RelateFileJson;
import com.selnono.yisheng.net.bean.user.UserInfoDetail;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.ui.my.updateinfo.MyCommitHead;
import com.selnono.yisheng.ui.my.updateinfo.MyCommitzhiye;
import com.selnono.yisheng.utils.BitmapHelp;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.utils.FileUtils;
import com.selnono.yisheng.widget.RoundImageView;

/**
 * 认证信息编辑
 * 
 */
public class MySignEdit extends BaseActivity {

	RoundImageView imlogo;
	private RelativeLayout rlNameEdit, rlCardEdit;
	private TextView tvTip, tvTip2;
	private TextView btn_example;
	TextView tvName;
	private Button btnsubmit;
	private TextView cardStatus;
	/**
	 * Request object seeded with the current name in onCreate. The name dialog edits it, and
	 * submit adds the token and user id.
	 */
	UserInfoDetail userDetail;
	/**
	 * Parsed credential file lists. It stays null when relate_file is missing or too short, and
	 * then initCardStatus leaves the label unchanged.
	 */
	RelateFileJson filejson;
	AppJsonNetComThread netComThread;
	private RelativeLayout rllogo;
	String USER_LOGO_PATH, USER_LOGO_PATH_ORGAIN;
	String CAPTURE_IMAGE_TARGET_PATH = Config.APP_TEMP_DIR
			+ "caputure_temp.jpg";
	ProgressDialog progDialog = null;
	String logomd5, thumb = "_thumb.jpg", oragin = "_origin.jpg";

	private Context mContext = null;
	/**
	 * Same reply handling as the profile text editor. Every message dismisses the dialog, 0 is
	 * reported as a network failure, and 5 matches the command index PostMsg sets.
	 */
	Handler handler = new Handler(Looper.myLooper()) {
		public void handleMessage(Message msg) {
			progDialog.dismiss();
			if (msg.what == 0) {
				CommonUtils.TostMessage(MySignEdit.this, "保存失败 请检查网络连接");
			} else if (msg.what == 5) {
				BaseError error = JSON.parseObject(
						netComThread.getRetnString(), BaseError.class);
				if (error.getErrcode() != 0) {
					CommonUtils.TostMessage(MySignEdit.this, "保存失败:"
							+ error.getErrmsg());

				} else {

					// Once the server has accepted the submission, records a SUBMIT_AUTHINFO
					// action with status 1 for this user in the local table.
					DbActionRelateFile db_action = new DbActionRelateFile(
							MySignEdit.this);
					ActionRelateFileEntity actionEntity = new ActionRelateFileEntity();
					actionEntity.setAction_id(ActionRelateEnum.SUBMIT_AUTHINFO
							.getIndex());
					actionEntity.setAction_status(1);
					actionEntity.setUser_id(Config.APP_USERID);
					db_action.InsertRetl(actionEntity);

					// 修改并保存服务器成功，更新静态变量和本地缓存数据
					Config.DOC_PERSON.real_name = userDetail.getReal_name();
					MDApplication.getInstance().setDocPersonString(
							JSON.toJSONString(Config.DOC_PERSON));
					CommonUtils.TostMessage(MySignEdit.this, "提交成功，请耐心等待");
					setResult(RESULT_OK);
					finish();

				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_auth_ui);
		mContext = this;
		progDialog = new ProgressDialog(this);
		userDetail = new UserInfoDetail();
		userDetail.setReal_name(Config.DOC_PERSON.real_name);
		rlNameEdit = (RelativeLayout) findViewById(R.id.rl_name_edit);
		tvName = (TextView) findViewById(R.id.auth_name);
		rlCardEdit = (RelativeLayout) findViewById(R.id.rl_my_list_card);
		cardStatus = (TextView) findViewById(R.id.iv_my_play_book);
		btnsubmit = (Button) findViewById(R.id.btnmy_submit);
		tvTip = (TextView) findViewById(R.id.btnmy_tip);
		tvTip2 = (TextView) findViewById(R.id.btnmy_tip2);
		tvName.setText(Config.DOC_PERSON.real_name);
		btn_example = (TextView) findViewById(R.id.btn_exmple);
		btn_example.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopupWindow(v);
			}
		});

		imlogo = (RoundImageView) findViewById(R.id.my_auth_logo);
		// Only a string longer than three characters is parsed, so very short values leave
		// filejson null.
		if (Config.DOC_PERSON.relate_file != null
				&& Config.DOC_PERSON.relate_file.length() > 3) {
			filejson = JSON.parseObject(Config.DOC_PERSON.relate_file,
					RelateFileJson.class);
		}
		imlogo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MySignEdit.this, MyCommitHead.class);
				// Request code 355 tells onActivityResult to reload the avatar bitmap.
				startActivityForResult(intent, 355);

			}
		});

		// An authenticated doctor (auth_status 1) sees a fixed label and can neither open the
		// credential editor nor rename. For anyone else the label reflects the uploaded files.
		if (Config.DOC_PERSON.auth_status == 1) {
			cardStatus.setTextColor(getResources().getColor(R.color.gray));
			cardStatus.setText("已认证");
		} else {
			initCardStatus();
		}
		rlCardEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Config.DOC_PERSON.auth_status == 1) {
					CommonUtils.TostMessage(MySignEdit.this,
							"认证医师仅可修改认证信息中的头像");
				} else {
					Intent intent = new Intent(MySignEdit.this,
							MyCommitzhiye.class);
					// Request code 356 makes onActivityResult reparse relate_file and recompute
					// the label.
					intent.putExtra("CARDTYPE", 1);
					startActivityForResult(intent, 356);
				}

			}
		});
		// 初始化头像
		if (Config.DOC_PERSON.logo != null
				&& Config.DOC_PERSON.logo.length() > 3) {
			BitmapUtils bitmapUtils = BitmapHelp.getBitmapUtils();
			// 加载网络图片
			bitmapUtils.display(imlogo, Config.DOC_PERSON.logo);
		}

		// 姓名
		rlNameEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Config.DOC_PERSON.auth_status != 1) {
					// The dialog caps the name at 8 characters, and a blank entry is ignored so
					// the previous name is kept. Confirming only updates userDetail and the view,
					// not Config.DOC_PERSON.
					final EditText edsign = new EditText(MySignEdit.this);
					edsign.setSingleLine(true);
					edsign.setText(Config.DOC_PERSON.real_name);
					edsign.setSelection(Config.DOC_PERSON.real_name.length());
					edsign.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
							8) });
					new AlertDialog.Builder(MySignEdit.this)
							.setTitle("请输入姓名")
							.setIcon(android.R.drawable.ic_dialog_info)
							.setView(edsign)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											String name = edsign.getText()
													.toString();
											if (!CommonUtils
													.stringIsNullOrEmpty(name)) {
												userDetail.setReal_name(name);
												tvName.setText(name);
											}
										}
									}).setNegativeButton("取消", null).show();
				}
			}
		});

		btnsubmit.setVisibility(View.VISIBLE);
		btnsubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Submission is gated by the avatar URL in DOC_PERSON and by the label text
				// itself. Only the exact string 已完善 written by initCardStatus lets the request
				// through.
				if (CommonUtils.stringIsNullOrEmpty(Config.DOC_PERSON.logo)) {
					CommonUtils.TostMessage(MySignEdit.this, "请先上传头像信息");
				} else if (!cardStatus.getText().equals("已完善")) {
					CommonUtils.TostMessage(MySignEdit.this, "请先完善实名认证信息");
				} else {
					userDetail.setToken(Config.APP_TOKEN);
					userDetail.setUser_id(Config.APP_USERID);
					PostMsg(userDetail);
				}

			}
		});
		if (Config.DOC_PERSON.auth_status != 1) {
			tvTip.setVisibility(View.VISIBLE);
			tvTip2.setVisibility(View.VISIBLE);
		}

	}

	private void PostMsg(UserInfoDetail uf) {
		netComThread = new AppJsonNetComThread(handler);
		netComThread.setCmdIndex(5);
		netComThread.SetJsonStr(JSON.toJSONString(uf));
		netComThread.start();
		progDialog.setMessage("正在保存...");
		progDialog.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// 照片转换成功，用Bitmap接收，更新界面
			if (requestCode == 355) {
				// A null bitmap keeps the previous image.
				Bitmap bitlogo = FileUtils.getBitLogo();
				if (bitlogo != null) {
					imlogo.setImageBitmap(bitlogo);
				}
			} else if (requestCode == 356) {
				// 重新读取证件信息并刷新认证状态
				filejson = JSON.parseObject(Config.DOC_PERSON.relate_file,
						RelateFileJson.class);
				initCardStatus();

			}
		}
	}

	/**
	 * Marks the credentials as not verified (red) only when work cards, license and certificate
	 * are all null or empty. Any one being present gives the gray "已完善" label; for example, one
	 * work card with no license or certificate shows 已完善.
	 */
	private void initCardStatus() {
		if (filejson != null) {
			if ((filejson.getWork_card() == null || filejson.getWork_card().size() <= 0)
					&& (filejson.getLicense() == null || filejson.getLicense().length <= 0)
					&& (filejson.getCertificate() == null || filejson
							.getCertificate().length <= 0)) {
				cardStatus.setTextColor(getResources().getColor(R.color.red));
				cardStatus.setText("未认证");
			} else {
				cardStatus.setTextColor(getResources().getColor(R.color.gray));
				cardStatus.setText("已完善");
			}
		}
	}

	// 显示案例图
	private void showPopupWindow(View view) {

		View contentView = LayoutInflater.from(mContext).inflate(
				R.layout.my_car_example, null);
		WindowManager wm = this.getWindowManager();
		// The popup is the screen width minus 50 pixels by the screen height minus 100 pixels, and
		// is created focusable.
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();

		final PopupWindow popupWindow = new PopupWindow(contentView,
				width - 50, height - 100, true);
		popupWindow.setTouchable(true);
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets touches reach the popup content normally, so the close
				// button still receives its clicks.
				return false;
			}
		});
		// 关闭popupwindow
		ImageButton button = (ImageButton) contentView
				.findViewById(R.id.back_after_x);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.flowlayout));
		popupWindow.setAnimationStyle(R.style.AnimTop);
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

}
