/*
 * Fetches one user's blog entries straight from the server and shows them in a list, with an
 * empty-state panel for no entries or no connection. onCreate builds a request naming the current
 * user as both requester and search target, sends it through PostGropGet and shows a progress
 * dialog. The callback dismisses the dialog and chooses between the list, the empty panel or an
 * error toast. Nothing is stored locally, so each launch shows only what the server returns.
 */
package com.selnono.yisheng.ui.blog;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.selnono.yisheng.R;
import com.selnono.yisheng.adapter.BlogAdapter;
import com.selnono.yisheng.net.AppJsonCmdTransfer;
import com.selnono.yisheng.net.bean.BaseGet;
import com.selnono.yisheng.net.bean.BlogBean;
import com.selnono.yisheng.net.bean.BlogBeanList;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.widget.CustomProgressDialog;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.entity.StringEntity;

public class MyBlog extends BaseActivity {

	ListView lvblog;
	BlogAdapter blogadapter;
	List<BlogBean> listblog;
	/**
	 * Shown once the request is queued, and dismissed first thing in both the success and the
	 * failure callback.
	 */
	CustomProgressDialog progDialog;

	private RelativeLayout rlblogEmpty;
	private ImageView imgblogEmpty;
	private TextView tv1blogEmpty;
	private TextView tv2blogEmpty;
	private TextView tv3blogEmpty;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_dlog_list);
		progDialog = new CustomProgressDialog(this);
		lvblog = (ListView) findViewById(R.id.my_dlog_list);
		rlblogEmpty = (RelativeLayout) findViewById(R.id.my_dlog_list_empty);
		imgblogEmpty = (ImageView) findViewById(R.id.my_dlog_img);
		tv1blogEmpty = (TextView) findViewById(R.id.my_dlog_tv1);
		tv2blogEmpty = (TextView) findViewById(R.id.my_dlog_tv2);
		tv3blogEmpty = (TextView) findViewById(R.id.my_dlog_tv3);

		BaseGet bg = new BaseGet();
		bg.setToken(Config.APP_TOKEN);
		bg.setUser_id(Config.APP_USERID);
		// Searching by the user's own id is what limits the result to the current user's entries.
		bg.setSearch_id(Config.APP_USERID);
		PostGropGet(JSON.toJSONString(bg));
		progDialog.show();
	}

	/**
	 * Escapes the JSON body, posts it, and handles the reply on callbacks; if the body can't be
	 * encoded, the stack trace is printed and the send still happens.
	 */
	void PostGropGet(String jsonstr) {
		RequestParams params = new RequestParams();

		try {
			StringEntity entity = new StringEntity(
					CommonUtils.getEscString(jsonstr));
			params.setBodyEntity(entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, AppJsonCmdTransfer
				.getWebSite(16), params,
				true, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						progDialog.dismiss();
						BlogBeanList blogback = JSON.parseObject(CommonUtils
								.getEscDecString(responseInfo.result),
								BlogBeanList.class);
						// A nonzero error code shows the server's message as a toast and leaves
						// the views as the layout set them.
						if (blogback.getErrcode() != 0) {
							CommonUtils.TostMessage(MyBlog.this,
									blogback.getErrmsg());
						} else if (blogback.getResponse().size() > 0) {
							lvblog.setVisibility(View.VISIBLE);
							rlblogEmpty.setVisibility(View.GONE);
							// Each reply with entries gets a fresh adapter over the reply list
							// instead of updating an earlier one.
							listblog = blogback.getResponse();
							blogadapter = new BlogAdapter(MyBlog.this,
									listblog);
							lvblog.setAdapter(blogadapter);
							LogUtil.i("docpersonblog ", "getsuccess");
						} else {
							// Zero entries: the list is hidden and the empty panel is shown with
							// its layout's default image and texts.
							lvblog.setVisibility(View.GONE);
							rlblogEmpty.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						progDialog.dismiss();
						// Reuses the empty panel to report that there is no network connection: it
						// swaps in the load-failure image, sets the first line and hides the other
						// two.
						rlblogEmpty.setVisibility(View.VISIBLE);
						imgblogEmpty
								.setImageResource(R.drawable.web_load_empty);
						tv1blogEmpty.setText("当前无网络连接");
						tv2blogEmpty.setVisibility(View.GONE);
						tv3blogEmpty.setVisibility(View.GONE);
					}
				});
	}

}
