/*
 * Collects a doctor's business-card request. The form is prefilled from Config.DOC_PERSON, a
 * two-page ViewPager shows the inflated papercar layouts, and the save button checks the fields
 * and posts a MyCardRequest with command index 38 on an AppJsonNetComThread. The thread reports to
 * the handler field, which dismisses the progress dialog first and then shows an error on code 0
 * or on a nonzero errcode under code 17. On success it closes the activity.
 */
package com.selnono.yisheng.ui.my;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.R;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.MyCardRequest;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.widget.CustomProgressDialog;

import java.util.ArrayList;

public class MyAskPapercar extends BaseActivity {
	/**
	 * The first six fields are prefilled from the stored profile, and the user types the rest.
	 */
	EditText etMyname, etMyHos, etMyadpter, etMytitle, etMytelnum, etMyaddress,
			etMoreZhicheng, etTeleNum, etAnotherAsk,etMoreAdress;
	TextView save;
	private ViewPager viewpager;
	
	private AppJsonNetComThread netComThread;
	private CustomProgressDialog progDialog = null;
	
	/**
	 * These are set during a save click and sent in the card, and only moreAdress must be
	 * non-empty.
	 */
	String moreZhicheng, teleNum, anotherAsk,moreAdress;
	private ArrayList<View> pageview;
	/**
	 * Runs on the UI looper, and PostMsg shows the dialog on that same thread before it returns,
	 * so dismiss here can never run before show.
	 */
	Handler handler = new Handler(Looper.myLooper()) {

		@Override
		public void handleMessage(Message msg) {
			progDialog.dismiss();
			if (msg.what == 0) {
				CommonUtils.TostMessage(MyAskPapercar.this, "保存失败 请检查网络连接");
			} else if (msg.what == 17) { // 发送名片
				BaseError error = JSON.parseObject(netComThread.getRetnString(),
						BaseError.class);
				// A server error code gets the same text as a network failure, and the activity
				// stays open so the user can retry.
				if (error.getErrcode() != 0)
					CommonUtils.TostMessage(MyAskPapercar.this, "保存失败 请检查网络连接");
				else {
					CommonUtils.TostMessage(MyAskPapercar.this, "提交成功");
					finish();
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_ask_papercar);
		progDialog = new CustomProgressDialog(this);

		etMyname = (EditText) findViewById(R.id.et_ask_paper_myname);
		etMyHos = (EditText) findViewById(R.id.et_ask_paper_myhos);
		etMyadpter = (EditText) findViewById(R.id.et_ask_paper_myadapt);
		etMytitle = (EditText) findViewById(R.id.et_ask_paper_myzhicheng);
		etMytelnum = (EditText) findViewById(R.id.et_ask_paper_myphone);
		etMyaddress = (EditText) findViewById(R.id.et_ask_paper_myaddress);
		etMoreZhicheng = (EditText) findViewById(R.id.ask_paper_morezhicheng);
		etTeleNum = (EditText) findViewById(R.id.ask_paper_telenum);
		etAnotherAsk = (EditText) findViewById(R.id.ask_paper_anotherask);
		etMoreAdress = (EditText) findViewById(R.id.et_ask_paper_more_address);
		save = (TextView) findViewById(R.id.my_ask_papercar_save);
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		
		etMyname.setText(Config.DOC_PERSON.real_name);
		etMyHos.setText(Config.DOC_PERSON.hospital);
		etMyadpter.setText(Config.DOC_PERSON.department);
		etMytitle.setText(Config.DOC_PERSON.title);
		etMytelnum.setText(Config.DOC_PERSON.mobile);
		// Province and city are joined with no separator, so province "A" and city "B" give "AB",
		// and this text is later sent as the card's city.
		etMyaddress.setText(Config.DOC_PERSON.province + Config.DOC_PERSON.city);
		
		// set adapter
		View view2, view1;
		LayoutInflater inflater = getLayoutInflater();
		// papercar2 is added first, so it is page 0 and papercar1 is page 1.
		view1 = inflater.inflate(R.layout.papercar2, null);
		view2 = inflater.inflate(R.layout.papercar1, null);
		pageview = new ArrayList<View>();
		pageview.add(view1);
		pageview.add(view2);

		// The adapter serves the two views built above instead of inflating one per position.
		// instantiateItem attaches the stored view and returns that same view as the page key,
		// which is why isViewFromObject can compare by identity.
		PagerAdapter mPagerAdapter = new PagerAdapter() {
			@Override
			// 这个方法用来返回ViewPager中views的数量
			public int getCount() {
				return pageview.size();
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			// Only detaches the view from the pager. The view stays in pageview and is added again
			// when its page comes back into range.
			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(pageview.get(position));
			}

			@Override
			// 这个方法用来实例化页卡
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(pageview.get(position));
				return pageview.get(position);
			}
		};

		viewpager.setAdapter(mPagerAdapter);
		// Declared final so the click listener can read it, and it is checked like the other
		// required fields.
		final EditText my_zhuanchang = (EditText)findViewById(R.id.my_zhuanchang);
		
		my_zhuanchang.setText(Config.DOC_PERSON.specialty);

		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Required fields are checked in form order, and the first empty one stops the
				// save with its own message, so at most one toast appears per tap. A blank form
				// reports only the name.
				String name = etMyname.getText().toString();
				if (CommonUtils.stringIsNullOrEmpty(name)) {
					CommonUtils.TostMessage(MyAskPapercar.this, "姓名不能为空");
					return;
				}
				String hos = etMyHos.getText().toString();
				if (CommonUtils.stringIsNullOrEmpty(hos)) {
					CommonUtils.TostMessage(MyAskPapercar.this, "医院不能为空");
					return;
				}
				String depart = etMyadpter.getText().toString();
				if (CommonUtils.stringIsNullOrEmpty(depart)) {
					CommonUtils.TostMessage(MyAskPapercar.this, "科室不能为空");
					return;
				}
				
				String title = etMytitle.getText().toString();
				if (CommonUtils.stringIsNullOrEmpty(title)) {
					CommonUtils.TostMessage(MyAskPapercar.this, "职称不能为空");
					return;
				}
				String spectial = my_zhuanchang.getText().toString();
				if (CommonUtils.stringIsNullOrEmpty(spectial)) {
					CommonUtils.TostMessage(MyAskPapercar.this, "专长不能为空");
					return;
				}
				
				String mobile = etMytelnum.getText().toString();
				if (CommonUtils.stringIsNullOrEmpty(mobile)) {
					CommonUtils.TostMessage(MyAskPapercar.this, "电话不能为空");
					return;
				}
				
				moreAdress = etMoreAdress.getText().toString();
				if (CommonUtils.stringIsNullOrEmpty(moreAdress)) {
					CommonUtils.TostMessage(MyAskPapercar.this, "详细地址不能为空");
					return;
				}
				// These three are optional and may be sent as empty strings.
				moreZhicheng = etMoreZhicheng.getText().toString();
				teleNum = etTeleNum.getText().toString();
				anotherAsk = etAnotherAsk.getText().toString();

				MyCardRequest card = new MyCardRequest();
				// The address text is sent without a check, including the prefilled
				// province-plus-city value, and the user id and token come from Config.
				card.setCity(etMyaddress.getText().toString());
				card.setDepartment(depart);
				card.setEmail(teleNum);
				card.setHospital(hos);
				card.setMobile(mobile);
				card.setMore_title(moreZhicheng);
				card.setReal_name(name);
				card.setRemark(anotherAsk);
				card.setSpecialty(spectial);
				card.setStreet(moreAdress);
				card.setTitle(title);
				card.setUser_id(Config.APP_USERID);
				card.setToken(Config.APP_TOKEN);
				PostMsg(card);
			}

		});
	}

	/**
	 * Each save builds a new thread because a started thread cannot be reused, and netComThread is
	 * replaced before start so the handler reads the reply of the latest request.
	 */
	private void PostMsg(MyCardRequest mycard) {
		netComThread = new AppJsonNetComThread(handler);
		netComThread.setCmdIndex(38);
		netComThread.SetJsonStr(JSON.toJSONString(mycard));
		netComThread.start();
		progDialog.show();
	}
}
