/*
 * Lets the user pick a department from lists fetched from the server, possibly across two levels,
 * and returns the chosen name as this activity's result under "department". onCreate reads the
 * starting id and level from the intent extras and calls getinfo, which posts them and fills or
 * refreshes the list when the response arrives. A click records the name for the current level,
 * then either loads the next level or finishes through GoBack. The synthetic "other" entry instead
 * opens StepOtherActivity, whose typed text is returned the same way. The fields sid, leave,
 * department and sub_department are shared state that the click, back-key and response handlers
 * all change.
 */
package com.selnono.yisheng.ui.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.selnono.yisheng.LogUtil;
import com.selnono.yisheng.R;
import com.selnono.yisheng.adapter.Simple_list_adapter;
import com.selnono.yisheng.net.AppJsonCmdTransfer;
import com.selnono.yisheng.net.bean.Adres;
import com.selnono.yisheng.net.bean.AdresBack;
import com.selnono.yisheng.net.bean.SimpleInfo;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.widget.CustomProgressDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;

public class SearchDepartment extends BaseActivity {
	ListView lv;
	int sid;
	String department;
	String sub_department;
	int leave;
	int provinceid;
	String provincename;
	List<String> slist = new ArrayList<String>();
	/**
	 * Items currently shown in the list. The click handler indexes it by position, so it is
	 * replaced only together with the adapter's data in onSuccess.
	 */
	List<AdresBack> adback;
	/**
	 * Created on the first non-empty response; later responses reuse it through setlivelid and
	 * updateTips.
	 */
	Simple_list_adapter sd;
	private CustomProgressDialog progDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.simplelistview_ui);
		progDialog = new CustomProgressDialog(this);
		progDialog.setCancelable(true);
		progDialog.setMessage("获取中 请等待");
		Bundle bundle = this.getIntent().getExtras();
		sid = bundle.getInt("stype");
		leave = bundle.getInt("leave");
		
		TextView titlename = (TextView) this
				.findViewById(R.id.simple_list_title);
		titlename.setText("选择科室");
		
		lv = (ListView) this.findViewById(R.id.simple_listview);
		lv.setDivider(null);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Overwriting sid with the clicked item's id makes the next getinfo request that
				// item's children.
				sid = adback.get(position).getId();
				String name = adback.get(position).getName();
				if (leave == 10) {
					// Id -1 only comes from the synthetic entry added at level 10 in onSuccess, so
					// free text entry replaces a server choice here.
					if (sid == -1) {
						SearchDepartment department = SearchDepartment.this;
						Intent itgo = new Intent(SearchDepartment.this, StepOtherActivity.class);
						itgo.putExtra("title", "科室");
						startActivityForResult(itgo, 22);
						return;
					} else {
						department = name;
					}
				} else if (leave == 11) {
					sub_department = name;
				}
				// Next_level 1 means the item has children. For example, clicking id 5 at level 10
				// sends id 5 with level 11; any other value returns the selection at once.
				if (adback.get(position).getNext_level() == 1) {
					leave++;
					getinfo();
					progDialog.show();
				} else {
					GoBack();
				}
			}
		});

		getinfo();
		progDialog.show();
	}

	/*
	 * 按当前 sid 和 leave 请求科室列表
	 */
	public void getinfo() {
		Adres ad = new Adres();
		ad.setId(sid);
		ad.setLevel(leave);
		RequestParams params = new RequestParams();
		try {
			params.setBodyEntity(new StringEntity((CommonUtils
					.getEscString(JSON.toJSONString(ad)))));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				AppJsonCmdTransfer.getWebSite(4), params,
				true,
				new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtil.i("stepone", "onFailure");
						// On failure only the dialog is dismissed, so the previous list stays in
						// place.
						progDialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						progDialog.dismiss();
						LogUtil.i("stepone", "onSuccess");
						SimpleInfo sm = JSON.parseObject(
								CommonUtils.getEscDecString(responseInfo.result),
								SimpleInfo.class);
						// Any error code above zero is treated as a failed lookup and leaves the
						// list unchanged.
						if (sm.getErrcode() > 0) {
							CommonUtils.TostMessage(SearchDepartment.this,
									"获取信息失败 请检查网络连接");
						} else {
							LogUtil.i("ADS", "id:" + sid + ":levae" + leave
									+ responseInfo.result);
							adback = sm.getResponse();
							// An empty list means there is nothing more to choose, so the names
							// picked so far are returned.
							if (adback.size() == 0) {
								GoBack();
							} else {
								// The "other" entry is only appended at level 10, so only that
								// level offers free text entry.
								if (leave == 10) {
									AdresBack abBack = new AdresBack();
									abBack.setName("其他");
									abBack.setId(-1);
									adback.add(abBack);
								}
								if (sd == null) {
									sd = new Simple_list_adapter(
											SearchDepartment.this, adback, sid, leave);
									lv.setAdapter(sd);
								} else {
									sd.setlivelid(leave);
									sd.updateTips(adback);
								}
							}
						}
					}
				});
	}

	void GoBack() {
		// A sub-department name wins over the department. For example, picking A at level 10 and
		// then B at level 11 returns B.
		if (!CommonUtils.stringIsNullOrEmpty(sub_department)) {
			department = sub_department;
		}
		Intent itdata = new Intent();
		itdata.putExtra("department", department);
		SearchDepartment.this.setResult(RESULT_OK, itdata);
		// The dialog may still be showing here, because onActivityResult and the empty-list case
		// reach this with it open.
		progDialog.dismiss();
		SearchDepartment.this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back at level 11 reloads level 10 with sid 0 instead of closing the screen; at any other
		// level the default key handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && leave == 11) {
			leave--;
			sid = 0;
			getinfo();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a confirmed result from request 22 is used; a cancelled entry leaves this screen
		// open for another choice.
		if (resultCode == RESULT_OK) {
			if (requestCode == 22) {
				String spString = data.getStringExtra("data");
				department = spString;
				progDialog.show();
				GoBack();
			}
		}
	}
}
