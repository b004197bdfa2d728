/*
 * Shows blog entries from a local DocBlog store and then pulls newer ones from the server.
 * onCreate fills the list from the database first, so cached entries appear before any network
 * reply. UpdateBlog then asks for the entries between the last stored time and now, writes each
 * returned entry into the database and reloads the full list from it, so the adapter always reads
 * what the store holds.
 */
package com.selnono.yisheng.ui.blog;

import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.R;
import com.selnono.yisheng.adapter.BlogAdapter;
import com.selnono.yisheng.db.DocBlog;
import com.selnono.yisheng.net.AppJsonCmdTransfer;
import com.selnono.yisheng.net.bean.BlogBean;
import com.selnono.yisheng.net.bean.BlogBeanList;
import com.selnono.yisheng.net.bean.DownDBSync;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.utils.CommonUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;

public class BlogActivity extends BaseActivity {

	ListView lvblog;

	/**
	 * Replaced wholesale by GetAllBlog results; the new list reaches the existing adapter through
	 * updateItem rather than a new adapter.
	 */
	List<BlogBean> listblog = new ArrayList<>();
	BlogAdapter adblog;
	DocBlog dbblog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_docblog);
		lvblog = (ListView) findViewById(R.id.blog_list);
		dbblog = new DocBlog(BlogActivity.this);
		listblog = dbblog.GetAllBlog();
		adblog = new BlogAdapter(this, listblog);
		lvblog.setAdapter(adblog);
		// Runs after the adapter is attached, so a reply refreshes a list already on screen.
		UpdateBlog();

	}

	public void UpdateBlog() {

		DownDBSync request = new DownDBSync();
		// The window begins 1000 past the stored last time and ends at the current clock in
		// seconds.
		long lasttime = dbblog.getLastTime();
		lasttime = lasttime + 1000l;
		request.setBegin_date(lasttime);
		request.setEnd_date(System.currentTimeMillis() / 1000);
		request.setUser_id(Config.APP_USERID);
		request.setToken(Config.APP_TOKEN);
		
		RequestParams params = new RequestParams();

		try {
			StringEntity entity = new StringEntity(
					CommonUtils.getEscString(JSON.toJSONString(request)));
			params.setBodyEntity(entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, AppJsonCmdTransfer
				.getWebSite(8), params, true,
				new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						BlogBeanList blogback = JSON.parseObject(CommonUtils
								.getEscDecString(responseInfo.result),
								BlogBeanList.class);
						// Only a zero error code with at least one entry touches the database; an
						// error or an empty reply leaves the cached list on screen, as does
						// onFailure.
						if (blogback.getErrcode() == 0
								&& blogback.getResponse().size() > 0) {
							for(BlogBean bb:blogback.getResponse()){
								dbblog.InsertBlog(bb);
							}
							// Reloading from the store, rather than appending the reply, shows old
							// and new entries together exactly as GetAllBlog returns them.
							listblog = dbblog.GetAllBlog();
							adblog.updateItem(listblog);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}

}
