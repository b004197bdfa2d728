/*
 * Loads the saved specialty string into buttons. getinfo then fetches suggestions for the doctor's
 * department over xUtils HttpUtils and adds those not already selected as unselected buttons. The
 * add button opens AlertDialog, and its typed name returns through onActivityResult under request
 * code 1. Commit joins the selected names, and PostMsg sends them on an AppJsonNetComThread; on
 * success handler stores them in Config.DOC_PERSON and finishes.
 */
package com.selnono.yisheng.ui.my.updateinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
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
import com.selnono.yisheng.net.AppJsonCmdTransfer;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.bean.Adres;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.user.UserInfoDetail;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.ui.chat.AlertDialog;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.widget.CustomProgressDialog;
import com.selnono.yisheng.widget.FlowLayout;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;

/**
 * Edits the doctor's specialty. It is stored as one space-separated string and shown as toggle
 * buttons. listads holds stored, suggested and typed entries, and selecteds holds the highlighted ones, which
 * are the ones that get saved.
 */
public class MySpecialty extends BaseActivity{
	private Button add_btn;
	private TextView commit;
	UserInfoDetail userDetail;
	FlowLayout flowLayout;
	List<String> listads=new ArrayList<String>();
	/**
	 * Commit joins names in this list's order, so a name toggled off and on again moves to the end
	 * of the saved string.
	 */
	List<String > selecteds=new ArrayList<String>();
	private AppJsonNetComThread netComThread;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_specialty);
		progDialog = new CustomProgressDialog(this);
		flowLayout=(FlowLayout)findViewById(R.id.flow);
		add_btn=(Button)findViewById(R.id.my_flow_btn);
		commit=(TextView)findViewById(R.id.my_spec_ok);
		
		if(!CommonUtils.stringIsNullOrEmpty(Config.DOC_PERSON.specialty))
		{
			// Splitting on one space gives empty pieces for repeated spaces, e.g. "A  B" gives
			// ["A","","B"], so empties are skipped.
			String[] str=Config.DOC_PERSON.specialty.split(" ");
			for(int i=0;i<str.length;i++)
			{
				if(!CommonUtils.stringIsNullOrEmpty(str[i])){
				listads.add(str[i]);
				// Added to selecteds before CreateAddresButton so the button is created
				// highlighted.
				selecteds.add(str[i]);
				CreateAddresButton(str[i]);
				}
			}
		}
		// Runs after stored names are in selecteds, so getinfo can skip suggestions already shown.
		getinfo();
		add_btn.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v) {
				Intent i=new Intent(MySpecialty.this, AlertDialog.class);
				i.putExtra("cancel", true);
				i.putExtra("titleIsCancel", false);
				i.putExtra("editTextShow", true);
				i.putExtra("title", "疾病名称");
				// These extras set up AlertDialog for text entry, passing 16 as editTextlength;
				// request code 1 is what onActivityResult checks.
				i.putExtra("editTextlength",16);
				i.putExtra("isspecialty", true);
				startActivityForResult(i, 1);
			}
		});
		commit.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
			String spec="";
			// Example: selecteds ["A","B"] builds "A B ", and the substring drops the trailing
			// space to give "A B".
			for(int i=0;i<selecteds.size();i++)
			{
				spec+=selecteds.get(i)+" ";
			}
			if(!CommonUtils.stringIsNullOrEmpty(spec))
			{
			spec=spec.substring(0,spec.length()-1);
			}
			userDetail=new UserInfoDetail();
			userDetail.setToken(Config.APP_TOKEN);
			userDetail.setUser_id(Config.APP_USERID);
			// With nothing selected, spec stays "" and no request is sent.
			if (CommonUtils.stringIsNullOrEmpty(spec)) {
				CommonUtils.TostMessage(MySpecialty.this, "专长不能为空");
			} else {
				userDetail.setSpecialty(spec);
				PostMsg(userDetail);
			}
			}
		});
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && requestCode == 1) {
			String s = data.getStringExtra("edittext");
			// Empty entries and entries already in listads are ignored. Shown server suggestions
			// are in listads.
			if (!CommonUtils.stringIsNullOrEmpty(s)&&!listads.contains(s)) {
				listads.add(s);
				selecteds.add(s);
				CreateAddresButton(s);
			}
		}
	}

	/**
	 * Toggling changes only selecteds, never listads, so a deselected button stays on screen and
	 * can be selected again.
	 */
	View.OnClickListener buttonClick = new View.OnClickListener() {
		// button的点击事件
		public void onClick(View v) {
			Button btnSelect = (Button) v;
			if(selecteds.contains(btnSelect.getText().toString())){
				selecteds.remove(btnSelect.getText().toString());
				btnSelect.setBackgroundResource(R.drawable.flowlayout);
				btnSelect.setTextColor(getResources().getColor(R.color.gray));
			}else{
				selecteds.add(btnSelect.getText().toString());
				btnSelect.setBackgroundResource(R.drawable.flowlayout_select);
				btnSelect.setTextColor(getResources().getColor(R.color.white));
			}
		}
	};

	/**
	 * The style depends on whether the name is in selecteds when the button is created, so callers
	 * add a name there first if it should start highlighted. The button text is the key
	 * buttonClick toggles by, so it must be the exact name.
	 */
	Button CreateAddresButton(String nameString) {
		Button addresssView = new Button(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(10, 10, 10, 10);
		addresssView.setLayoutParams(lp);
		if(selecteds.contains(nameString)){
			addresssView.setBackgroundResource(R.drawable.flowlayout_select);
			addresssView.setTextColor(getResources().getColor(R.color.white));
		}else{
			addresssView.setBackgroundResource(R.drawable.flowlayout);
			addresssView.setTextColor(getResources().getColor(R.color.gray));
		}
		addresssView.setText(nameString);
		addresssView.setTextSize(17);
		addresssView.setSingleLine();
        addresssView.setEllipsize(TextUtils.TruncateAt.END);
		flowLayout.addView(addresssView);
		
		addresssView.setSelected(true);
		addresssView.setOnClickListener(buttonClick);
		return addresssView;
	}
	private CustomProgressDialog progDialog = null;
	/**
	 * what 0 means the save could not reach the server; what 5 means netComThread holds the reply,
	 * parsed as BaseError with errcode 0 as success.
	 */
	Handler handler = new Handler(Looper.myLooper()) {
		@Override
		public void handleMessage(Message msg) {
			progDialog.dismiss();
			if (msg.what == 0) {
				CommonUtils.TostMessage(MySpecialty.this, "保存失败 请检查网络连接");
			}
			else if (msg.what == 5) {
				BaseError baseError =JSON.parseObject(netComThread.getRetnString(), BaseError.class);

				if (baseError.getErrcode() != 0) {
					CommonUtils.TostMessage(MySpecialty.this, "保存失败:" + baseError.getErrmsg());
				} else {
					// userDetail is the request just posted, so the joined string the server
					// accepted becomes the local copy.
					Config.DOC_PERSON.specialty = userDetail.getSpecialty();
					
					MDApplication.getInstance().setDocPersonString(JSON.toJSONString(Config.DOC_PERSON));
					
					CommonUtils.TostMessage(MySpecialty.this, "保存成功");
					MySpecialty.this.setResult(Activity.RESULT_OK);
					finish();
				}
			}
		}
	};
	
private void PostMsg(UserInfoDetail uf)
{
	netComThread = new AppJsonNetComThread(handler);
	netComThread.setCmdIndex(5);
	netComThread.SetJsonStr(JSON.toJSONString(uf));
	netComThread.start();
	progDialog.setMessage("正在保存...");
	progDialog.show();
}
/**
 * Asks for suggestions for the doctor's department. The Adres body is turned into JSON, escaped
 * with getEscString and posted to getWebSite(4), and the reply is unescaped with getEscDecString
 * before parsing.
 */
public void getinfo() {
	Adres ad=new Adres();
	ad.setId(0);
	ad.setLevel(9);
	ad.setDepartment_name(Config.DOC_PERSON.department);
	RequestParams params = new RequestParams();
	try {
		params.setBodyEntity(new StringEntity(CommonUtils
				.getEscString(JSON.toJSONString(ad)), "UTF-8"));
	} catch (UnsupportedEncodingException e) {
		e.printStackTrace();
	}
	HttpUtils http = new HttpUtils();
	http.send(HttpRequest.HttpMethod.POST,
			AppJsonCmdTransfer.getWebSite(4), params, true,
			new RequestCallBack<String>() {

				@Override
				public void onLoading(long total, long current,
						boolean isUploading) {
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					LogUtil.i("stepone", "onFailure");
					progDialog.dismiss();
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					progDialog.dismiss();
					LogUtil.i("stepone", "onSuccess");
					BaseError sm =JSON.parseObject(CommonUtils
							.getEscDecString(arg0.result), BaseError.class);
					if (sm.getErrcode() != 0) {
						CommonUtils.TostMessage(MySpecialty.this, "获取信息失败 请检查网络连接");
					} else {
						String returnString= sm.getResponse()==null?null:sm.getResponse().trim();
						// Only a trimmed response longer than three characters is parsed as a JSON
						// array of strings; e.g. "[]" has length 2 and is skipped.
						if(returnString!=null&&returnString.length()>3)
						{
							List<String> splist=JSON.parseArray(returnString, String.class);
							for(String ss:splist)
							{
								// Suggestions matching a selected name are skipped so they are not
								// shown twice. Added ones go into listads only, so they start
								// unselected.
								if(!selecteds.contains(ss))
								{
									listads.add(ss);
									CreateAddresButton(ss);
								}
							}
						}
					}
				}

			});
}

}
