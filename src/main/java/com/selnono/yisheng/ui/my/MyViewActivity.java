/*
 * Shows the signed-in doctor's profile and lets the user edit it. onCreate copies the shared
 * Config.DOC_PERSON into userDetail and fills the rows. Each edit, whether from an inline dialog
 * or from a result that reaches onActivityResult, changes userDetail, updates its row and usually
 * calls PostMsg. PostMsg sends userDetail as JSON on a new AppJsonNetComThread with command 5, and
 * handler receives the outcome. A reply with errcode 0 copies the edited fields back into
 * Config.DOC_PERSON and hands it to MDApplication, so userDetail can run ahead of the shared
 * profile until a save succeeds.
 */
package com.selnono.yisheng.ui.my;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.BitmapUtils;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.MDApplication;
import com.selnono.yisheng.R;
import com.selnono.yisheng.db.ResourceDB;
import com.selnono.yisheng.domain.DocPerson;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.RelateFileJson;
import com.selnono.yisheng.net.bean.user.UserInfoDetail;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.ui.GallyImageActivity;
import com.selnono.yisheng.ui.my.updateinfo.MyCommitHead;
import com.selnono.yisheng.ui.my.updateinfo.MyIntro;
import com.selnono.yisheng.ui.my.updateinfo.MySpecialty;
import com.selnono.yisheng.ui.userinfo.UserListInfo;
import com.selnono.yisheng.utils.BitmapHelp;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.utils.FileUtils;
import com.selnono.yisheng.widget.CustomProgressDialog;
import com.selnono.yisheng.widget.FlowLayout;

import java.util.ArrayList;
import java.util.List;

public class MyViewActivity extends BaseActivity {

	DocPerson docPerson;
	ResourceDB resdb;
	private TextView myNameTv, sexTv, hospitalTv, departmentTv, titleTv,
			 summaryTv,specialtyTv;
	RelativeLayout tvJianjie;
	private RelativeLayout specialtyLayout;
	private FlowLayout flowlayout;
	ImageView imlogo;
	ImageView imMore;
	ImageView mylogo;
	private RelativeLayout rllogo;
	TextView title;
	/**
	 * Parsed relate_file of the profile; its header_icon array supplies the image opened when
	 * imlogo is tapped.
	 */
	RelateFileJson filejson;

	/**
	 * Working copy sent on every save, seeded from Config.DOC_PERSON in onCreate and edited by the
	 * dialogs and returned results before the shared profile changes.
	 */
	UserInfoDetail userDetail;
	/**
	 * Index last tapped in the sex dialog, or -1 when none has been tapped since the dialog
	 * opened.
	 */
	int mSingleChoiceID = -1;
	/**
	 * Becomes true on the first GetDataAndView call and is never reset here, so from then on
	 * PostMsg shows no progress dialog and handler dismisses none.
	 */
	private boolean submitDepartment = false;

	/**
	 * Dispatches taps on the profile rows by view id. Name, sex, hospital and department are
	 * locked when auth_status is 1, while title, specialty and summary stay editable. Hospital,
	 * department and title all open UserListInfo with request code 4 and differ only in the leave
	 * extra (1, 4, 6) and, for department, the DP flag; GetDataAndView reads leave and DP back
	 * from the returned intent.
	 */
	View.OnClickListener itemclick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.rl_my_list_docname: {
				if (Config.DOC_PERSON.auth_status==1){
					CommonUtils.TostMessage(MyViewActivity.this,"实名认证后不能修改该信息，如需修改请联系小麦");
					return;
				}
				// The LengthFilter caps typing at 5 characters, and the cursor starts after the
				// current name.
				final EditText edname = new EditText(MyViewActivity.this);
				edname.setLines(2);
				edname.setText(Config.DOC_PERSON.real_name);
				int len=Config.DOC_PERSON.real_name.length();
				edname.setSelection(len);
				InputFilter[] filters = new InputFilter[1];
				int number = 5;
				filters[0] = new InputFilter.LengthFilter(number);
				edname.setFilters(filters);
				new AlertDialog.Builder(MyViewActivity.this)
						.setTitle("真实姓名")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setView(edname)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										String name = edname.getText().toString();
										// An empty entry only shows a toast: userDetail and the
										// row keep the old name and nothing is sent.
										if (CommonUtils.stringIsNullOrEmpty(name)){
											CommonUtils.TostMessage(MyViewActivity.this,"请填写您的真实姓名");
										}else{
											userDetail.setReal_name(name);
											myNameTv.setText(name);
											PostMsg(userDetail);
										}
									}
								}).setNegativeButton("取消", null).show();

			}
				break;
			case R.id.rl_my_list_sex: {
				if (Config.DOC_PERSON.auth_status==1){
					CommonUtils.TostMessage(MyViewActivity.this,"实名认证后不能修改该信息，如需修改请联系小麦");
					return;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(MyViewActivity.this);
				// Reset so that pressing OK without tapping an option changes nothing.
				mSingleChoiceID = -1;
				// 选项0为男（sex=1），选项1为女（sex=0）
				int which = userDetail.getSex() == 1 ? 0 : 1;
				final String[] items = { "男", "女" };
				builder.setTitle("选择性别");
				builder.setSingleChoiceItems(items, which,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								mSingleChoiceID = whichButton;
							}
						});
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Example: with current sex 0, option 1 is preselected; tapping
								// option 0 and then OK stores sex 1, shows 男 and saves.
								if (mSingleChoiceID >= 0) {
									userDetail
											.setSex(mSingleChoiceID == 0 ? 1
													: 0);
									sexTv.setText(mSingleChoiceID == 0 ? "男"
											: "女");
									PostMsg(userDetail);
								}
							}
						});
				AlertDialog dialog = builder.create();
				dialog.show();

			}
				break;
			case R.id.rl_my_list_hospital: {
				if (Config.DOC_PERSON.auth_status==1){
					CommonUtils.TostMessage(MyViewActivity.this,"实名认证后不能修改该信息，如需修改请联系小麦");
					return;
				}
				Intent itad = new Intent(MyViewActivity.this, UserListInfo.class);
				itad.putExtra("stype", 0);
				itad.putExtra("leave", 1); // 1
				startActivityForResult(itad, 4);// 4
			}
				break;
			case R.id.rl_my_list_department: {
				if (Config.DOC_PERSON.auth_status==1){
					CommonUtils.TostMessage(MyViewActivity.this,"实名认证后不能修改该信息，如需修改请联系小麦");
					return;
				}
				Intent itad = new Intent(MyViewActivity.this, UserListInfo.class);
				itad.putExtra("stype", 0);
				itad.putExtra("leave", 4);
				// DP makes GetDataAndView take its department-only branch regardless of leave, as
				// long as the result intent carries the flag.
				itad.putExtra("DP", true);
				startActivityForResult(itad, 4);// 4
			}
				break;
			case R.id.rl_my_list_title: {
				Intent itad = new Intent(MyViewActivity.this, UserListInfo.class);
				itad.putExtra("stype", 0);
				itad.putExtra("leave", 6);
				startActivityForResult(itad, 4);// 4
			}
				break;
			case R.id.rl_my_list_specialty: {
				// Passes the shared profile's department as dep_name. When request 1 returns OK,
				// the chips are rebuilt from Config.DOC_PERSON.specialty rather than from the
				// result intent, and no save is posted here.
				Intent intent0 = new Intent(MyViewActivity.this, MySpecialty.class);
				intent0.putExtra("stype", 0);
				intent0.putExtra("leave", 9); // 9
				intent0.putExtra("dep_name", Config.DOC_PERSON.department);
				startActivityForResult(intent0, 1);
			}
				break;
			case R.id.rl_my_list_summary: {
				Intent intent = new Intent(MyViewActivity.this, MyIntro.class);
				// When request 2 returns OK, only summaryTv is refreshed from
				// Config.DOC_PERSON.summary; this screen posts no save for it.
				intent.putExtra("type", "intr");
				startActivityForResult(intent, 2);
			}
				break;
			}
		}
	};

	private CustomProgressDialog progDialog = null;
	private AppJsonNetComThread netComThread;
	/**
	 * Created on the looper of the thread that constructs the activity, so replies are handled
	 * there and may touch views and show toasts. A message with what 0 is treated as a failed
	 * send, and what 5 carries the sending thread as obj.
	 */
	Handler handler = new Handler(Looper.myLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Skipped once submitDepartment is true, which matches PostMsg no longer showing the
			// dialog.
			if (!submitDepartment) {
				progDialog.dismiss();
			}
			if (msg.what == 0) {
				CommonUtils.TostMessage(MyViewActivity.this,
						"保存失败 请检查网络连接");
			} else if (msg.what == 5) { // ---------- 5保存信息
				// The reply is read from the thread that sent this message.
				BaseError error = JSON.parseObject(
						((AppJsonNetComThread) msg.obj).getRetnString(), BaseError.class);
				if (error.getErrcode() != 0) { // 错误码为0返回成功
					CommonUtils.TostMessage(MyViewActivity.this,
							"保存失败:" + error.getErrmsg());
				} else {
					// Copies back only name, sex, hospital, department, the two titles, email and
					// nickname. City, province and sub_department held in userDetail are not
					// written into the shared profile here.
					Config.DOC_PERSON.real_name = userDetail.getReal_name();
					Config.DOC_PERSON.sex = userDetail.getSex();
					Config.DOC_PERSON.hospital = userDetail.getHospital();
					Config.DOC_PERSON.department = userDetail.getDepartment();
					Config.DOC_PERSON.title = userDetail.getTitle();
					Config.DOC_PERSON.tech_title = userDetail.getTech_title();
					Config.DOC_PERSON.email = userDetail.getEmail();
					Config.DOC_PERSON.nickname = userDetail.getNickname();
					MDApplication.getInstance().setDocPersonString(
							JSON.toJSONString(Config.DOC_PERSON));
					CommonUtils.TostMessage(MyViewActivity.this, "保存成功");
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_listmydetail);
		progDialog = new CustomProgressDialog(this);
		// userDetail starts as a copy of the shared profile plus the token and user id, so every
		// save sends the full profile, not only the changed field.
		userDetail = new UserInfoDetail();
		userDetail.setToken(Config.APP_TOKEN);
		userDetail.setUser_id(Config.APP_USERID);
		userDetail.setReal_name(Config.DOC_PERSON.real_name);
		userDetail.setSex(Config.DOC_PERSON.sex);
		userDetail.setHospital(Config.DOC_PERSON.hospital);
		userDetail.setDepartment(Config.DOC_PERSON.department);
		userDetail.setTitle(Config.DOC_PERSON.title);
		userDetail.setSign(Config.DOC_PERSON.sign);
		userDetail.setSpecialty(Config.DOC_PERSON.specialty);
		userDetail.setTech_title(Config.DOC_PERSON.tech_title);
		userDetail.setNickname(Config.DOC_PERSON.nickname);
		userDetail.setEmail(Config.DOC_PERSON.email);

		title = (TextView) findViewById(R.id.my_title_text);
		title.setText("编辑资料");

		RelativeLayout myNameLayout = (RelativeLayout) findViewById(R.id.rl_my_list_docname);
		myNameTv = (TextView) findViewById(R.id.iv_my_docname);
		myNameTv.setText(Config.DOC_PERSON.real_name);
		RelativeLayout sexLayout = (RelativeLayout) findViewById(R.id.rl_my_list_sex);
		sexTv = (TextView) findViewById(R.id.iv_my_sex);
		sexTv.setText(Config.DOC_PERSON.sex == 1 ? "男" : "女");
		RelativeLayout hospitalLayout = (RelativeLayout) findViewById(R.id.rl_my_list_hospital);
		hospitalTv = (TextView) findViewById(R.id.iv_my_hospital);
		hospitalTv.setText(Config.DOC_PERSON.hospital);
		RelativeLayout departmentLayout = (RelativeLayout) findViewById(R.id.rl_my_list_department);
		departmentTv = (TextView) findViewById(R.id.iv_my_department);
		departmentTv.setText(Config.DOC_PERSON.department);
		RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.rl_my_list_title);
		titleTv = (TextView) findViewById(R.id.iv_my_title);
		titleTv.setText(Config.DOC_PERSON.title);

		specialtyLayout = (RelativeLayout) findViewById(R.id.rl_my_list_specialty);
		flowlayout = (FlowLayout) findViewById(R.id.my_specialty_layout);
		// Only tokens at split indexes 0 to 2 become chips, and empty tokens count toward that
		// index. Example: "A  B C" splits into A, "", B, C, so A and B appear and C is dropped.
		if (!CommonUtils.stringIsNullOrEmpty(Config.DOC_PERSON.specialty)) {
			String[] str = Config.DOC_PERSON.specialty.split(" ");
			for (int i = 0; i < str.length; i++) {
				if (!CommonUtils.stringIsNullOrEmpty(str[i])) {
					if (i <= 2) {
						CreateAddresButton(str[i]);
					}
				}
			}
		}

		RelativeLayout summaryLayout = (RelativeLayout) findViewById(R.id.rl_my_list_summary);
		summaryTv = (TextView) findViewById(R.id.iv_my_summary);
		// A null or empty summary shows the placeholder 待完善.
		summaryTv.setText(TextUtils.isEmpty(Config.DOC_PERSON.summary) ? "待完善"
				: Config.DOC_PERSON.summary);
		myNameLayout.setOnClickListener(itemclick);
		sexLayout.setOnClickListener(itemclick);
		hospitalLayout.setOnClickListener(itemclick);
		departmentLayout.setOnClickListener(itemclick);
		titleLayout.setOnClickListener(itemclick);
		specialtyLayout.setOnClickListener(itemclick);
		summaryLayout.setOnClickListener(itemclick);

		rllogo = (RelativeLayout) findViewById(R.id.mydeatiltop2);
		imlogo = (ImageView) findViewById(R.id.iv_my_authlogo);
		// A relate_file of 3 characters or fewer is not parsed here, and filejson stays null until
		// onResume.
		if (Config.DOC_PERSON.relate_file != null
				&& Config.DOC_PERSON.relate_file.length() > 3) {
			filejson = JSON.parseObject(Config.DOC_PERSON.relate_file,
					RelateFileJson.class);
		}
		rllogo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyViewActivity.this,
						MyCommitHead.class);
				startActivityForResult(intent, 6);
			}
		});
		imlogo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the gallery only when the profile has at least one header icon. The first
				// icon is turned into a server path and passed as a one-element JSON list. Request
				// 401 has no branch in onActivityResult.
				if (filejson != null && filejson.getHeader_icon() != null
						&& filejson.getHeader_icon().length > 0) {
					List<String> imlist = new ArrayList<String>();
					imlist.add(CommonUtils.GetServerPath(filejson.getHeader_icon()[0], 0));
					Intent intent = new Intent(MyViewActivity.this,
							GallyImageActivity.class);
					intent.putExtra("URL", JSON.toJSONString(imlist));
					intent.putExtra("PT", 0);
					startActivityForResult(intent, 401);
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs after onCreate and on every return from another screen, so filejson and the avatar
		// are refreshed each time. Unlike onCreate, relate_file is parsed here without a length
		// check.
		filejson = JSON.parseObject(Config.DOC_PERSON.relate_file,
				RelateFileJson.class);
		BitmapUtils bitmapUtils = BitmapHelp.getBitmapUtils();
		bitmapUtils.display(imlogo, Config.DOC_PERSON.logo);
	}

	/**
	 * Each call starts a new thread and replaces netComThread. The handler reads the reply from
	 * the thread that sent the message.
	 */
	private void PostMsg(UserInfoDetail uf) {
		// The thread starts before the dialog is shown. PostMsg runs from UI callbacks, so the
		// reply is handled on the same looper only after this method returns, and the dialog is
		// therefore up before handler dismisses it.
		netComThread = new AppJsonNetComThread(handler);
		netComThread.setCmdIndex(5);
		netComThread.SetJsonStr(JSON.toJSONString(uf));
		netComThread.start();
		if (!submitDepartment) {
			progDialog.setMessage("正在保存...");
			progDialog.show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored, so a cancelled picker leaves userDetail and
		// the rows untouched.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1) { // -------------------- 修改擅长
				userDetail.setSpecialty(Config.DOC_PERSON.specialty);
				flowlayout.removeAllViews();
				if (!CommonUtils
						.stringIsNullOrEmpty(Config.DOC_PERSON.specialty)) {
					String[] str = Config.DOC_PERSON.specialty.split(" ");
					for (int i = 0; i < str.length; i++) {
						if (!CommonUtils.stringIsNullOrEmpty(str[i])) {
							if (i <= 2) {
								CreateAddresButton(str[i]);
							}
						}
					}
				}
			} else if (requestCode == 2) { // 2 -------------------- 修改简介
				summaryTv.setText(TextUtils.isEmpty(Config.DOC_PERSON.summary) ? "待完善"
						: Config.DOC_PERSON.summary);
			} else if (requestCode == 4) { // 4-------------------------------更改资料
				// A missing leave extra gives -1, which skips GetDataAndView, so nothing is
				// posted.
				int lv = data.getIntExtra("leave", -1);
				if (lv >= 0) {
					GetDataAndView(data, lv);
				}
			} else if (requestCode == 6) { // 6 -------------------- 设置logo
				// The new logo bitmap is read from FileUtils rather than from the result intent; a
				// null bitmap leaves the current image in place.
				Bitmap bitlogo = FileUtils.getBitLogo();
				if (bitlogo != null) {
					imlogo.setImageBitmap(bitlogo);
				}
			}
		}
	}

	/**
	 * Applies a UserListInfo result to userDetail and the rows, then saves. DP true wins over
	 * leave. Otherwise leave selects which extras are read: 1 reads hospital data and title, 2
	 * reads title only, 3 reads hospital data without sub-department, 4 reads hospital data with
	 * sub-department, and 5 reads department only. Any other leave value reaches the save with
	 * userDetail unchanged. Only an empty department under DP or an empty title under leave 2
	 * returns before saving.
	 */
	void GetDataAndView(Intent data, int lv) {

		boolean dp = data.getBooleanExtra("DP", false);
		if (dp) {
			String departString = data.getStringExtra("department");
			String sub_departString = data.getStringExtra("sub_department");
			if (CommonUtils.stringIsNullOrEmpty(departString)) {
				return;
			}
			// A non-empty sub-department replaces the department as well. Example: department 内科
			// with sub 心内科 stores and shows 心内科. With no sub-department, the previous
			// sub_department in userDetail is kept.
			if (!CommonUtils.stringIsNullOrEmpty(sub_departString)) {
				userDetail.setDepartment(sub_departString);
				userDetail.setSub_department(sub_departString);
			} else {
				userDetail.setDepartment(departString);
			}
			departmentTv.setText(userDetail.getDepartment());
		} else if (lv == 1) { // 医院
			userDetail.setCity(data.getStringExtra("cityname"));
			userDetail.setProvince(data.getStringExtra("provincename"));
			userDetail.setHospital(data.getStringExtra("hospital"));
			userDetail.setDepartment(data.getStringExtra("department"));
			userDetail.setSub_department(data.getStringExtra("sub_department"));
			userDetail.setTitle(data.getStringExtra("doc_title"));

			hospitalTv.setText(userDetail.getHospital());
			// Applies the same preference as the DP branch, but sub_department was just
			// overwritten from the intent, so a missing extra clears the old value.
			if (CommonUtils.stringIsNullOrEmpty(userDetail.getSub_department())) {
				departmentTv.setText(userDetail.getDepartment());
			} else {
				userDetail.setDepartment(userDetail.getSub_department());
				departmentTv.setText(userDetail.getSub_department());
			}
			titleTv.setText(userDetail.getTitle());

		} else if (lv == 2) { // -------------------- 职称
			String title = data.getStringExtra("doc_title");
			if (CommonUtils.stringIsNullOrEmpty(title)) {
				return;
			}
			userDetail.setTitle(title);
			titleTv.setText(userDetail.getTitle());
		} else if (lv == 3) {
			userDetail.setCity(data.getStringExtra("cityname"));
			userDetail.setProvince(data.getStringExtra("provincename"));
			userDetail.setHospital(data.getStringExtra("hospital"));
			userDetail.setDepartment(data.getStringExtra("department"));

			hospitalTv.setText(userDetail.getHospital());
			departmentTv.setText(userDetail.getDepartment());
		} else if (lv == 4) { // 科室
			userDetail.setCity(data.getStringExtra("cityname"));
			userDetail.setProvince(data.getStringExtra("provincename"));
			userDetail.setHospital(data.getStringExtra("hospital"));
			userDetail.setDepartment(data.getStringExtra("department"));
			userDetail.setSub_department(data.getStringExtra("sub_department"));

			hospitalTv.setText(userDetail.getHospital());
			if (CommonUtils.stringIsNullOrEmpty(userDetail.getSub_department())) {
				departmentTv.setText(userDetail.getDepartment());
			} else {
				userDetail.setDepartment(userDetail.getSub_department());
				departmentTv.setText(userDetail.getSub_department());
			}
		} else if (lv == 5) { // 科室
			userDetail.setDepartment(data.getStringExtra("department"));
			userDetail.setSub_department(data.getStringExtra("sub_department"));
			if (CommonUtils.stringIsNullOrEmpty(userDetail.getSub_department())) {
				departmentTv.setText(userDetail.getDepartment());
			} else {
				userDetail.setDepartment(userDetail.getSub_department());
				departmentTv.setText(userDetail.getSub_department());
			}
		}
		// Set before PostMsg, so this save and every later one in this activity run without the
		// progress dialog.
		submitDepartment = true;
		PostMsg(userDetail);
	}

	/**
	 * Builds one specialty chip and appends it to flowlayout; callers ignore the returned view.
	 * Margins are 5 pixels on each side, text is 14 sp, and the width is limited to 4 ems on a
	 * single line that ends in an ellipsis when cut.
	 */
	TextView CreateAddresButton(String nameString) {
		TextView addresssView = new TextView(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(5, 0, 5, 0);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		addresssView.setLayoutParams(layoutParams);
		addresssView.setBackgroundResource(R.drawable.flowlayout_blue2);
		addresssView.setTextColor(getResources().getColor(R.color.blue_tint));
		addresssView.setText(nameString);
		addresssView.setTextSize(14);
		addresssView.setMaxEms(4);
		addresssView.setSingleLine();
		addresssView.setEllipsize(TextUtils.TruncateAt.END);
		flowlayout.addView(addresssView);
		addresssView.setSelected(false);
		return addresssView;
	}
}
