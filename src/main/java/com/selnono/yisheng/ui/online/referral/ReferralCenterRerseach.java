/*
 * Runs a paged referral search: pressing the keyboard's search action sends page 1 of the typed
 * words as command 68 on a new network thread, and pulling past the list's end asks for the next
 * page. Each reply comes back to the handler, which checks it against the newest request and the
 * server error code. The handler then reads the "refer_list" array from the response, replacing
 * the list for page 1 and appending for later pages. The fields searchString, pages, netComThread
 * and listReferral are shared between the listeners and the handler. Tapping a row opens that
 * doctor's preview unless the doctor is the current user.
 */
package com.selnono.yisheng.ui.online.referral;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.R;
import com.selnono.yisheng.adapter.ReferralCenterAdapter;
import com.selnono.yisheng.domain.referral.BaseReferralDoc;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.referral.BaseReferralNet;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.utils.MessageUtils;
import com.selnono.yisheng.widget.CustomProgressDialog;

import java.util.List;

public class ReferralCenterRerseach extends BaseActivity {

	/**
	 * Kept from the last submitted search so that next-page requests reuse those words, not
	 * whatever is typed in the box now.
	 */
	private String searchString;
	
	private ImageView ivDeleteText;
	private EditText etSearch;
	private PullToRefreshListView seachList;
	private TextView btnback;
	/**
	 * One-based number of the last requested page. It is raised before a next-page request and
	 * lowered again when that request fails or returns nothing, so the next pull asks for the same
	 * page again.
	 */
	private int pages = 1;
	CustomProgressDialog progDialog;
	AppJsonNetComThread netComThread;
	
	
	
	private LinearLayout skipXiaomai;
	private TextView skipXiaomai_empty;
	private RelativeLayout emptyLayout;
	
	
	/**
	 * This is the object handed to the adapter on the first results. Later page-one replies clear
	 * and refill it instead of replacing it, so the adapter keeps showing it.
	 */
	private List<BaseReferralDoc> listReferral;
	ReferralCenterAdapter referralAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.online_referral_center_reseach);

		btnback=(TextView) findViewById(R.id.referral_btnback);
		ivDeleteText = (ImageView) findViewById(R.id.referral_ivDeleteText);
		etSearch = (EditText) findViewById(R.id.referral_etSearch);
		skipXiaomai = (LinearLayout) findViewById(R.id.referral_skip_xiaomai);
		skipXiaomai_empty = (TextView) findViewById(R.id.referral_skip_xiaomai_empty);
		emptyLayout = (RelativeLayout)findViewById(R.id.skip_xiaomai_empty);
		seachList = (PullToRefreshListView) findViewById(R.id.list_referral_seach_detail);
		// Only a pull past the end triggers a refresh, which becomes a next-page request; the
		// pull-down callback does nothing.
		seachList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		
		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Trimmed, so text made only of spaces also hides the clear icon.
				String tempstr = s.toString().trim();
				if (tempstr.length() == 0) {
					ivDeleteText.setVisibility(View.GONE);
				} else {
					ivDeleteText.setVisibility(View.VISIBLE);
				}
			}
		});
		
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search key starts a search, and blank queries send nothing; returning
				// false leaves the action unconsumed.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					searchString = etSearch.getText().toString().trim();
					if (!CommonUtils.stringIsNullOrEmpty(searchString)) {
						cancelInput();
						// Going back to page 1 makes the handler replace the list rather than
						// append, and makes PostMsg show the progress dialog.
						pages = 1;
						BaseReferralNet baseNet = new BaseReferralNet();
						baseNet.setToken(Config.APP_TOKEN);
						baseNet.setUser_id(Config.APP_USERID);
						baseNet.setSearch_words(searchString);
						baseNet.setPages(pages);
						PostMsg(68, JSON.toJSONString(baseNet), false);
					}
				}
				return false;
			}
		});

		seachList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
			//下一页
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// More is requested only after some results exist; otherwise the refresh indicator
				// is stopped here, because no reply would come to stop it.
				if (listReferral != null && listReferral.size() > 0) {
					// For example, with pages 1 and 2 loaded, this asks for page 3.
					pages += 1;
					BaseReferralNet baseNet = new BaseReferralNet();
					baseNet.setToken(Config.APP_TOKEN);
					baseNet.setUser_id(Config.APP_USERID);
					baseNet.setSearch_words(searchString);
					baseNet.setPages(pages);
					PostMsg(68, JSON.toJSONString(baseNet), false);
				} else {
					seachList.onRefreshComplete();
				}
			}

		});

		btnback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ivDeleteText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				etSearch.setText("");
			}
		});

		skipXiaomai.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MessageUtils.sendXiaoMaiMessage(ReferralCenterRerseach.this);
			}
		});

		skipXiaomai_empty.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MessageUtils.sendXiaoMaiMessage(ReferralCenterRerseach.this);
			}
		});
		
		seachList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				Intent intent = new Intent(ReferralCenterRerseach.this,ReferralDocPerview.class);
				try{
					// The row position is one above the matching index in listReferral. When the
					// shifted index falls outside the list, the catch returns without opening
					// anything.
					BaseReferralDoc baseReferral = listReferral.get(position - 1);
					// Tapping the current user's own entry shows a toast and opens no preview.
					if (baseReferral.getDoctor_id() == Config.APP_USERID) {
						CommonUtils.TostMessage(ReferralCenterRerseach.this, "不能对自己进行转诊");
						return;
					}else{
						intent.putExtra("REFERRAL", JSON.toJSONString(baseReferral));
					}
				}catch(IndexOutOfBoundsException e){
					 return;
				}
				startActivity(intent);
			}
		});
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending replies are dropped, so the handler never touches views after the activity is
		// destroyed.
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Looper.myLooper() runs while the activity is constructed, so messages that the network
	 * thread sends are handled on that thread, where the views are updated.
	 */
	Handler handler = new Handler(Looper.myLooper()) {
		public void handleMessage(Message msg) {
			// PostMsg creates progDialog before it starts any thread, so it is set here. The
			// dialog dismissal and refresh completion run for every message, including failed and
			// outdated ones.
			progDialog.dismiss();
			// 更新下拉和上拉标记
			seachList.onRefreshComplete();
			// A what of 0 means the network request failed. A what of 68 means the search reply is
			// waiting in netComThread; a reply from an earlier request, which a newer search has
			// replaced, is dropped.
			if (msg.what == 0) {
				CommonUtils.TostMessage(ReferralCenterRerseach.this, "请求服务器失败 请检查网络连接");
				// For example, if a pull for page 3 fails, pages returns to 2 and the next pull
				// asks for page 3 again.
				if (pages > 1) {
					pages -= 1;
				}
			} else if (msg.what == 68 && msg.obj == netComThread) {
				BaseError basedata = JSON.parseObject(netComThread.getRetnString(), BaseError.class);
				// A non-zero error code shows the server's message and rolls back the page count
				// in the same way as a network failure.
				if (basedata.getErrcode() != 0) {
					CommonUtils.TostMessage(ReferralCenterRerseach.this, basedata.getErrmsg());
					if (pages > 1) {
						pages -= 1;
					}
				} else {
					if (!CommonUtils.stringIsNullOrEmpty(basedata.getResponse())) {
						JSONObject ReferralJson = JSONObject.parseObject(basedata.getResponse());
						if (ReferralJson.containsKey("refer_list")) {
							String referlist = ReferralJson.getString("refer_list");
							if (CommonUtils.checkNetString(referlist)) {
								emptyLayout.setVisibility(View.GONE);
								skipXiaomai.setVisibility(View.VISIBLE);
								List<BaseReferralDoc> tempList = JSON.parseArray(referlist, BaseReferralDoc.class);
								// On page 1 the adapter is created the first time and only
								// notified afterwards, since it holds the same list object.
								if (pages == 1) {
									if (listReferral != null) {
										listReferral.clear();
										listReferral.addAll(tempList);
									} else {
										listReferral = tempList;
									}
									if (referralAdapter == null) {
										referralAdapter = new ReferralCenterAdapter(getApplicationContext(), listReferral);
										seachList.setAdapter(referralAdapter);
									} else {
										referralAdapter.notifyDataSetChanged();
									}
								} else {
									// listReferral is set here because a next page is requested
									// only while the list is non-empty.
									listReferral.addAll(tempList);
									referralAdapter.UpdateItem(listReferral);
								}
							} else {
								// When refer_list is empty, a later page means the end was
								// reached. Page 1 means the search found nothing, so the list is
								// cleared and the empty layout is shown.
								if (pages != 1) {
									CommonUtils.TostMessage(ReferralCenterRerseach.this, "没有更多数据了");
									pages -= 1;
								} else {
									if (listReferral != null) {
										listReferral.clear();
									}
									if (referralAdapter != null) {
										referralAdapter.notifyDataSetChanged();
									}
									emptyLayout.setVisibility(View.VISIBLE);
									skipXiaomai.setVisibility(View.GONE);
								}
							}
						} else {
							// A response without refer_list is handled exactly like an empty one.
							if (pages != 1) {
								CommonUtils.TostMessage(ReferralCenterRerseach.this, "没有更多数据了");
								pages -= 1;
							} else {
								if (listReferral != null) {
									listReferral.clear();
								}
								if (referralAdapter != null) {
									referralAdapter.notifyDataSetChanged();
								}
								emptyLayout.setVisibility(View.VISIBLE);
								skipXiaomai.setVisibility(View.GONE);
							}
						}
					}
				}
			}
		}
	};

	void cancelInput() {
		try {
			// The NullPointerException caught below arises when nothing has focus and
			// getCurrentFocus() returns null.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null)
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		} catch (NullPointerException localNullPointerException) {
		}
	}

	/**
	 * cancelAble takes effect only when the dialog is first created; later calls reuse that dialog
	 * unchanged.
	 */
	private void PostMsg(int cmdid, String postring, boolean cancelAble) {
		if (progDialog == null) {
			progDialog = new CustomProgressDialog(this);
			progDialog.setCanceledOnTouchOutside(cancelAble);
		}
		// Each request uses a new thread. netComThread always points to the latest one, and the
		// handler reads only its reply.
		netComThread = new AppJsonNetComThread(handler);
		netComThread.setCmdIndex(cmdid);
		netComThread.SetJsonStr(postring);
		netComThread.start();
		// The dialog shows only for page 1; later pages rely on the pull indicator, which the
		// handler completes.
		if (pages == 1) {
			progDialog.show();
		}
	}
}
