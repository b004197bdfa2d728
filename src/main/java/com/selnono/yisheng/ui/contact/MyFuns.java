/*
 * Shows a paged, pull-to-refresh list of ClientPerson records fetched by posting a JSON request
 * with action 3 and a page number. Both refresh listeners set DownToRefresh and CurrPage before
 * calling SetFansStatus. The asynchronous callback reads those same fields to decide whether the
 * returned page replaces the list or is appended, and whether to step the page counter back.
 * Tapping a row either returns the person to the caller, opens a health preview whose OK result is
 * forwarded upward, or opens a consult or preview screen, depending on the "ACTION" extra.
 */
package com.selnono.yisheng.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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
import com.selnono.yisheng.adapter.my.my_funs_adapter;
import com.selnono.yisheng.domain.ClientPerson;
import com.selnono.yisheng.domain.MDGroups;
import com.selnono.yisheng.net.AppJsonCmdTransfer;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.FansOperator;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.ui.client.ClientConsultActivity;
import com.selnono.yisheng.ui.client.ClientHealthPerview;
import com.selnono.yisheng.ui.client.ClientPerview_Notall;
import com.selnono.yisheng.utils.CommonUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;

public class MyFuns extends BaseActivity {
	my_funs_adapter adapter;
	List<ClientPerson> clientList;
	PullToRefreshListView mPullRefreshListView;
	private RelativeLayout rlEmpty;
	/**
	 * True makes the next successful response replace clientList, and false makes it append. The
	 * callback reads this when the response arrives, not when the request is sent, so a second
	 * pull before the first reply changes how the first reply is handled.
	 */
	boolean DownToRefresh = true;
	/**
	 * One-based page number sent to the server. Pull-up raises it before sending, and failure or
	 * an empty page lowers it again, but never below 1.
	 */
	int CurrPage = 1;
	int MaxPage;
	/**
	 * Set from the "ACTION" extra. 1 means pick and return, 2 means open the health preview, and
	 * any other value, including the default 0, opens the consult or preview screen.
	 */
	int ACTION_TYPE = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
		setContentView(R.layout.my_funs_list);


		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			ACTION_TYPE = bundle.getInt("ACTION", 0);
		}

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.my_funs_list);
		rlEmpty = (RelativeLayout) findViewById(R.id.my_funs_empty);
		mPullRefreshListView.setMode(Mode.BOTH);
		clientList = new ArrayList<ClientPerson>();
		adapter = new my_funs_adapter(this, clientList);
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		actualListView.setAdapter(adapter);


		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions run one ahead of clientList indexes, so tapped position 1 reads
				// clientList index 0.
				int uid = clientList.get(position - 1).user_id;
				// Picker mode returns UID, UNAME and UTYPE 2 to the caller and closes this screen.
				if (ACTION_TYPE == 1) {
					Intent intent = new Intent();
					intent.putExtra("UID", uid);
					intent.putExtra("UNAME", clientList.get((int) position - 1).real_name);
					intent.putExtra("UTYPE", 2);
					setResult(RESULT_OK, intent);
					MyFuns.this.finish();
				} else if (ACTION_TYPE == 2) {
					Intent intent = new Intent(MyFuns.this, ClientHealthPerview.class);
					intent.putExtra("ID", clientList.get((int) position - 1).user_id);
					intent.putExtra("NAME", clientList.get((int) position - 1).real_name);
					intent.putExtra("TYPE", 1);
					// Request code 11 is matched in onActivityResult to pass the preview's OK
					// result further up.
					startActivityForResult(intent, 11);
				} else {
					MDGroups mdperson = MDApplication.getInstance().getPersonInfo(uid, 1);
					Intent intent;
					// Only a cached person with status 0 opens the consult screen. A missing
					// person, or any other status, opens the preview screen.
					if(mdperson != null && mdperson.status == 0){
						intent = new Intent(MyFuns.this, ClientConsultActivity.class);
					}else{
						intent = new Intent(MyFuns.this, ClientPerview_Notall.class);
					}
					intent.putExtra("ID", uid);
					startActivity(intent);

				}
			}
		});
		mPullRefreshListView.setRefreshing(false);
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				DownToRefresh = true;
				mPullRefreshListView.setRefreshing(false);
				CurrPage = 1;
				// Pull-down always reloads page 1, and the callback then replaces the whole list.
				SetFansStatus(3, CurrPage);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// CurrPage is advanced before the request and is stepped back if the request fails
				// or comes back empty.
				DownToRefresh = false;
				mPullRefreshListView.setRefreshing(false);
				CurrPage++;
				SetFansStatus(3, CurrPage);
			}
		});
		// The first load uses page 1 with DownToRefresh still at its initial true, so it fills the
		// list from empty.
		SetFansStatus(3, CurrPage);
	}

	/**
	 * 获取粉丝列表
	 *
	 * @param action_id
	 * @param pageid
	 */
	void SetFansStatus(int action_id, int pageid) {
		// The doctor id and the user id are both set to Config.APP_USERID. The JSON is escaped
		// with getEscString before posting to endpoint 42, and the reply is unescaped with
		// getEscDecString before parsing.
		FansOperator fans = new FansOperator();
		fans.setAction_id(action_id);
		fans.setDoctor_id(Config.APP_USERID);
		fans.setToken(Config.APP_TOKEN);
		fans.setUser_id(Config.APP_USERID);
		fans.setPage_id(pageid);
		RequestParams params = new RequestParams();
		try {
			// If the entity cannot be built, the exception is only printed and the request is
			// still sent without a body.
			params.setBodyEntity(new StringEntity(CommonUtils.getEscString(JSON.toJSONString(fans))));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, AppJsonCmdTransfer.getWebSite(42), params, true, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				CommonUtils.TostMessage(MyFuns.this, "获取失败 请检查网络连接");
				// Only a pull-up page is rolled back. For example, a pull-up from page 3 sends
				// page 4, and a failure sets CurrPage back to 3.
				if (!DownToRefresh && CurrPage > 1)
					CurrPage--;
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				mPullRefreshListView.onRefreshComplete();
				// The response wraps its payload as a string inside BaseError, which is parsed a
				// second time below as a JSON array.
				BaseError client = JSON.parseObject(CommonUtils.getEscDecString(arg0.result), BaseError.class);
				if (client.getErrcode() != 0) {
					// On a non-zero errcode the raw response text is shown as the message, and the
					// list and empty view are left as they were.
					CommonUtils.TostMessage(MyFuns.this, arg0.result);
					if (!DownToRefresh && CurrPage > 1)
						CurrPage--;

				} else {
					LogUtil.i("fans:", client.getResponse());
					// A payload of three characters or fewer, such as "[]", counts as no data.
					if (client.getResponse() != null && client.getResponse().length() > 3) {
						List<ClientPerson> cp = JSON.parseArray(client.getResponse(), ClientPerson.class);
						if (DownToRefresh) {
							clientList.clear();
							clientList.addAll(cp);
						} else {
							clientList.addAll(cp);
						}

						adapter.notifyDataSetChanged();


					} else {
						// An empty pull-down leaves the current list unchanged instead of clearing
						// it. Only an empty pull-up shows the "no more data" message and undoes
						// its page step.
						if (!DownToRefresh) {
							CommonUtils.TostMessage(MyFuns.this, "没有更多数据");
							if (CurrPage > 1)
								CurrPage--;
						}
					}
					// The empty view is only toggled on errcode 0, after any replace or append.
					if (clientList.size() <= 0) {
						rlEmpty.setVisibility(View.VISIBLE);
					} else {
						rlEmpty.setVisibility(View.GONE);
					}
				}
			}
		});


	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//直接返回上层会话
		if (resultCode == RESULT_OK && requestCode == 11) {
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
