/*
 * Shows a list of blog entries held in a local database and pulls newer entries from a server.
 * When the activity is ready, the list is read through DocBlog and bound to a BlogAdapter.
 * UpdateBlog asks the server for entries after the last stored time and saves each one it gets
 * back. It then rebinds the list view. UpdateBlog uses the DocBlog instance created in
 * onActivityCreated, so it must run after that callback.
 */
package com.selnono.yisheng.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.selnono.yisheng.utils.CommonUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;

public class DocBlogFragment extends Fragment
{
	BlogAdapter adblog;
	/**
	 * Replaced on each load or refresh rather than changed in place, so whoever holds the old
	 * reference keeps the old list.
	 */
	List<BlogBean> listblog = new ArrayList<BlogBean>();
	ListView lvblog;
	DocBlog dbblog;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_docblog, container,
				false);// 关联布局
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		lvblog=(ListView)getActivity().findViewById(R.id.blog_list);
		dbblog=new DocBlog(getActivity());
		// Reads every stored entry again on each activity creation, so the view shows what the
		// database holds at that moment.
		listblog=dbblog.GetAllBlog();
		// The adapter is built whenever the list view has none, so a recreated view is bound to
		// the freshly loaded list.
		if (adblog==null || lvblog.getAdapter()!=adblog)
		{
			adblog=new BlogAdapter(getActivity(), listblog);
			lvblog.setAdapter(adblog);
		}
		
	}
	@Override
	public void onHiddenChanged(boolean hidden) 
	{
		super.onHiddenChanged(hidden);
		this.hidden=hidden;
		
		
	}
	private boolean hidden;
	@Override
    public void onResume() {
    	super.onResume();
    	
            
    }
	public void UpdateBlog() 
	{
		DownDBSync request=new DownDBSync();
		// The range starts 1000 past the last stored time, while the end is the current time in
		// whole seconds, e.g. 12,345 ms gives 12.
		long lasttime=dbblog.getLastTime()+1000L;
		request.setBegin_date(lasttime);
		request.setEnd_date(System.currentTimeMillis()/1000);
		request.setUser_id(Config.APP_USERID);
		request.setToken(Config.APP_TOKEN);
		RequestParams params = new RequestParams();
		try 
		{
			// The request is turned into JSON, escaped by CommonUtils, and sent as the raw POST
			// body; on an encoding error the body is left unset.
			StringEntity m_StringEntity=new StringEntity(CommonUtils.getEscString(JSON.toJSONString(request)));
			params.setBodyEntity(m_StringEntity);
		} catch (UnsupportedEncodingException e1)
		{
			e1.printStackTrace();
		}	
		HttpUtils http = new HttpUtils();
		// The call is asynchronous, so the callbacks below run after UpdateBlog has returned.
		http.send(HttpRequest.HttpMethod.POST, AppJsonCmdTransfer.getWebSite(8), params,true,new RequestCallBack<String>(){

			@Override
			public void onLoading(long total, long current, boolean isUploading)
			{

			}

			@Override
			public void onFailure(HttpException error, String msg)
			{
				CommonUtils.TostMessage(getActivity(), msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) 
			{
				// The reply is unescaped before parsing, mirroring the escaping of the request
				// body.
				BlogBeanList blogback = JSON.parseObject(CommonUtils.getEscDecString(arg0.result), BlogBeanList.class); 
				// An error code or an empty response leaves both the database and the list
				// untouched.
				if(blogback.getErrcode()==0&&blogback.getResponse().size()>0)
				{
					for(BlogBean bb:blogback.getResponse())
					{
						dbblog.InsertBlog(bb);
					}
					if(adblog==null)
					{
						// With no adapter yet, only the freshly received entries are shown.
						listblog=blogback.getResponse();
						adblog=new BlogAdapter(getActivity(),blogback.getResponse());
						lvblog.setAdapter(adblog);
					}
					else
					{
						// Otherwise all rows are reloaded, so older entries stay on screen along
						// with the new ones.
						listblog=dbblog.GetAllBlog();
						adblog=new BlogAdapter(getActivity(), listblog);
						lvblog.setAdapter(adblog);
						adblog.notifyDataSetChanged();
					}
					
					
				}
			}
			
		});
	}
}
